// Stand-in for Borland DataExpress com.borland.dx.dataset.TableDataSet: a plain in-memory
// StorageDataSet.
package com.borland.dx.dataset;

public class TableDataSet extends StorageDataSet {
  public TableDataSet() {}
}
