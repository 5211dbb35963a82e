// Stand-in for Borland DataExpress com.borland.dx.dataset.DataRow: a detached row buffer with
// all or some of a data set's columns, filled by DataSet.getDataRow.
package com.borland.dx.dataset;

public class DataRow extends ReadWriteRow {
  Column[] columns;
  Variant[] values;

  /** All the columns of dataSet, in its order. */
  public DataRow(DataSet dataSet) {
    this(dataSet, dataSet.getColumns());
  }

  /** The named columns of dataSet, in the order given. */
  public DataRow(DataSet dataSet, String[] columnNames) {
    this(dataSet, lookUp(dataSet, columnNames));
  }

  private DataRow(DataSet dataSet, Column[] columns) {
    this.columns = columns;
    values = new Variant[columns.length];
    for (int i = 0; i < values.length; i++)
      values[i] = new Variant();
  }

  private static Column[] lookUp(DataSet dataSet, String[] names) {
    Column[] cols = new Column[names.length];
    for (int i = 0; i < names.length; i++)
      cols[i] = dataSet.getColumn(names[i]);
    return cols;
  }

  Column[] rowColumns() { return columns; }
  Variant[] rowValues() { return values; }
}
