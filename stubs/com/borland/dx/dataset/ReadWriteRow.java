// Stand-in for Borland DataExpress com.borland.dx.dataset.ReadWriteRow: a row whose values can
// be set by column name.
package com.borland.dx.dataset;

public abstract class ReadWriteRow extends ReadRow {

  public void setDouble(String name, double value) {
    value(getOrdinal(name), Variant.DOUBLE).setDouble(value);
  }

  public void setString(String name, String value) {
    value(getOrdinal(name), Variant.STRING).setString(value);
  }
}
