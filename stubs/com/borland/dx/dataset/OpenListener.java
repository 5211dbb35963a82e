// Stand-in for Borland DataExpress com.borland.dx.dataset.OpenListener.
package com.borland.dx.dataset;

public interface OpenListener extends java.util.EventListener {
  void opening(DataSet dataSet);
  void opened(DataSet dataSet);
  void closing(DataSet dataSet);
  void closed(DataSet dataSet);
}
