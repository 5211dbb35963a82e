// Stand-in for Borland DataExpress com.borland.dx.dataset.Variant (a typed value holder);
// only the members the project calls, written from its callers.
package com.borland.dx.dataset;

public class Variant {
  /** Type codes; the project's own code uses the literals 7, 13 and 16. */
  public static final int DOUBLE = 7;
  public static final int DATE = 13;
  public static final int STRING = 16;

  int type = 0;          // 0 = no value assigned
  double d;
  String s;
  long millis;

  public Variant() {}

  public int getType() { return type; }
  public boolean isNull() { return type == 0; }

  public void setDouble(double value) { type = DOUBLE; d = value; }
  public void setString(String value) { type = STRING; s = value; }
  /** value is milliseconds since the epoch. */
  public void setDate(long value) { type = DATE; millis = value; }

  public double getDouble() {
    check(DOUBLE);
    return d;
  }
  public String getString() {
    check(STRING);
    return s;
  }
  public java.sql.Date getDate() {
    check(DATE);
    return type == 0 ? null : new java.sql.Date(millis);
  }

  void setVariant(Variant v) {
    type = v.type; d = v.d; s = v.s; millis = v.millis;
  }

  private void check(int wanted) {
    if (type != wanted && type != 0)
      throw new DataSetException("Value of type " + type + " read as type " + wanted + ".");
  }

  public String toString() {
    switch (type) {
      case DOUBLE: return String.valueOf(d);
      case STRING: return s;
      case DATE: return new java.sql.Date(millis).toString();
      default: return "";
    }
  }
}
