// Stand-in for Borland DataExpress com.borland.dx.dataset.Resolver: writes a data set back out
// when StorageDataSet.saveChanges is called.
package com.borland.dx.dataset;

public abstract class Resolver {
  public abstract void resolveData(DataSet dataSet);
}
