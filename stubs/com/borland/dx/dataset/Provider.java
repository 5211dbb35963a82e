// Stand-in for Borland DataExpress com.borland.dx.dataset.Provider: fills a StorageDataSet when
// it opens.
package com.borland.dx.dataset;

public abstract class Provider {
  public abstract void provideData(StorageDataSet dataSet, boolean toOpen);

  public boolean hasMoreData(StorageDataSet dataSet) { return false; }
}
