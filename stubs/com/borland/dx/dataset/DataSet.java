// Stand-in for Borland DataExpress com.borland.dx.dataset.DataSet: the rows of a StorageDataSet
// as this data set shows them, i.e. through its row filter and its sort. Row numbers are
// positions in that filtered, sorted order. Only the members the project calls.
package com.borland.dx.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.Vector;

public abstract class DataSet extends ReadWriteRow {

  RowFilterListener rowFilterListener;
  SortDescriptor sort;
  /** Shown row -> row of the storage. */
  int[] index = new int[0];
  Vector dataChangeListeners = new Vector();
  Vector openListeners = new Vector();

  public abstract StorageDataSet getStorageDataSet();

  Column[] rowColumns() {
    StorageDataSet storage = getStorageDataSet();
    return storage == null ? new Column[0] : storage.columns;
  }

  /** As a row, a data set reads its first shown row. */
  Variant[] rowValues() {
    if (index.length == 0)
      throw new DataSetException("The data set has no rows.");
    return storageRow(0);
  }

  Variant[] storageRow(int row) {
    if (row < 0 || row >= index.length)
      throw new DataSetException("Row " + row + " is out of range 0.." + (index.length - 1) + ".");
    return (Variant[]) getStorageDataSet().rows.get(index[row]);
  }

  public Column[] getColumns() {
    return rowColumns().clone();
  }

  public int getRowCount() {
    return index.length;
  }

  /** Copies the values of the given shown row into dataRow, for the columns dataRow has. */
  public void getDataRow(int row, DataRow dataRow) {
    Variant[] values = storageRow(row);
    Column[] cols = rowColumns();
    for (int i = 0; i < dataRow.columns.length; i++) {
      int ordinal = -1;
      for (int j = 0; j < cols.length && ordinal < 0; j++)
        if (cols[j] == dataRow.columns[i])
          ordinal = j;
      if (ordinal < 0)
        ordinal = getOrdinal(dataRow.columns[i].getColumnName());
      dataRow.values[i].setVariant(values[ordinal]);
    }
  }

  /** Sorts the shown rows by the descriptor's keys; null shows them in storage order. */
  public void setSort(SortDescriptor sort) {
    this.sort = sort;
    refilter();
  }

  /** Only one row filter at a time, as in DataExpress; adding a second one throws. */
  public void addRowFilterListener(RowFilterListener listener) throws TooManyListenersException {
    if (rowFilterListener != null && rowFilterListener != listener)
      throw new TooManyListenersException("A row filter is already set on this data set.");
    rowFilterListener = listener;
  }

  public void removeRowFilterListener(RowFilterListener listener) {
    if (rowFilterListener == listener)
      rowFilterListener = null;
  }

  /** Runs the row filter over every stored row again, sorts, and tells the listeners. */
  public void refilter() {
    buildIndex();
    fireDataChanged();
  }

  public void addDataChangeListener(DataChangeListener listener) {
    dataChangeListeners.add(listener);
  }

  public void addOpenListener(OpenListener listener) {
    openListeners.add(listener);
  }

  public void close() {
    fireOpen(2);
    index = new int[0];
    fireOpen(3);
  }

  void buildIndex() {
    StorageDataSet storage = getStorageDataSet();
    List rows = storage == null ? new ArrayList() : storage.rows;
    List shown = new ArrayList();
    StorageRow row = new StorageRow();
    RowFilterResponse response = new RowFilterResponse();
    for (int i = 0; i < rows.size(); i++) {
      response.keep = true;
      if (rowFilterListener != null) {
        row.values = (Variant[]) rows.get(i);
        rowFilterListener.filterRow(row, response);
      }
      if (response.keep)
        shown.add(new Integer(i));
    }
    if (sort != null && sort.keys != null && sort.keys.length > 0)
      Collections.sort(shown, new RowComparator(rows));
    index = new int[shown.size()];
    for (int i = 0; i < index.length; i++)
      index[i] = ((Integer) shown.get(i)).intValue();
  }

  void fireDataChanged() {
    DataChangeEvent event = new DataChangeEvent(this);
    Object[] listeners = dataChangeListeners.toArray();
    for (int i = 0; i < listeners.length; i++)
      ((DataChangeListener) listeners[i]).dataChanged(event);
  }

  /** 0 opening, 1 opened, 2 closing, 3 closed. */
  void fireOpen(int what) {
    Object[] listeners = openListeners.toArray();
    for (int i = 0; i < listeners.length; i++) {
      OpenListener l = (OpenListener) listeners[i];
      switch (what) {
        case 0: l.opening(this); break;
        case 1: l.opened(this); break;
        case 2: l.closing(this); break;
        default: l.closed(this);
      }
    }
  }

  /** A stored row seen through the storage's columns, as handed to the row filter. */
  class StorageRow extends ReadRow {
    Variant[] values;
    Column[] rowColumns() { return DataSet.this.rowColumns(); }
    Variant[] rowValues() { return values; }
  }

  /** Orders stored rows by the sort keys; values of no type come first. */
  class RowComparator implements Comparator {
    List rows;
    int[] ordinals;

    RowComparator(List rows) {
      this.rows = rows;
      ordinals = new int[sort.keys.length];
      for (int k = 0; k < ordinals.length; k++)
        ordinals[k] = getOrdinal(sort.keys[k]);
    }

    public int compare(Object o1, Object o2) {
      Variant[] a = (Variant[]) rows.get(((Integer) o1).intValue());
      Variant[] b = (Variant[]) rows.get(((Integer) o2).intValue());
      for (int k = 0; k < ordinals.length; k++) {
        int c = compare(a[ordinals[k]], b[ordinals[k]]);
        if (sort.descending != null && k < sort.descending.length && sort.descending[k])
          c = -c;
        if (c != 0)
          return c;
      }
      return 0;
    }

    int compare(Variant a, Variant b) {
      if (a.type == 0 || b.type == 0)
        return (a.type == 0 ? 0 : 1) - (b.type == 0 ? 0 : 1);
      switch (a.type) {
        case Variant.DOUBLE: return Double.compare(a.d, b.d);
        case Variant.DATE: return a.millis < b.millis ? -1 : (a.millis == b.millis ? 0 : 1);
        default:
          String x = a.s == null ? "" : a.s, y = b.s == null ? "" : b.s;
          return sort.caseSensitive ? x.compareTo(y) : x.compareToIgnoreCase(y);
      }
    }
  }
}
