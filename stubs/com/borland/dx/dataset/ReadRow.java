// Stand-in for Borland DataExpress com.borland.dx.dataset.ReadRow: read access to one row of
// values by column name or by position in the row's own column list.
package com.borland.dx.dataset;

public abstract class ReadRow {

  /** The columns of this row, in this row's order. */
  abstract Column[] rowColumns();

  /** The values of this row, parallel to rowColumns(). */
  abstract Variant[] rowValues();

  public Column getColumn(String name) {
    return rowColumns()[getOrdinal(name)];
  }

  public Column getColumn(int ordinal) {
    return rowColumns()[ordinal];
  }

  public int getColumnCount() {
    return rowColumns().length;
  }

  /** The names of the first count columns. */
  public String[] getColumnNames(int count) {
    Column[] cols = rowColumns();
    String[] names = new String[count];
    for (int i = 0; i < count; i++)
      names[i] = cols[i].getColumnName();
    return names;
  }

  /** Position of the named column in this row; names are matched ignoring case. */
  int getOrdinal(String name) {
    Column[] cols = rowColumns();
    for (int i = 0; i < cols.length; i++)
      if (cols[i].getColumnName().equalsIgnoreCase(name))
        return i;
    throw new DataSetException("Column '" + name + "' not found.");
  }

  Variant value(int ordinal, int type) {
    Column c = rowColumns()[ordinal];
    if (c.getDataType() != type)
      throw new DataSetException("Column '" + c.getColumnName() + "' is not of type " + type + ".");
    return rowValues()[ordinal];
  }

  public double getDouble(int ordinal) { return value(ordinal, Variant.DOUBLE).getDouble(); }
  public double getDouble(String name) { return getDouble(getOrdinal(name)); }

  public String getString(int ordinal) { return value(ordinal, Variant.STRING).getString(); }
  public String getString(String name) { return getString(getOrdinal(name)); }

  public java.sql.Date getDate(int ordinal) { return value(ordinal, Variant.DATE).getDate(); }
  public java.sql.Date getDate(String name) { return getDate(getOrdinal(name)); }

  public void getVariant(int ordinal, Variant value) {
    value.setVariant(rowValues()[ordinal]);
  }
}
