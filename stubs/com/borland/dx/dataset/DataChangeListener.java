// Stand-in for Borland DataExpress com.borland.dx.dataset.DataChangeListener.
package com.borland.dx.dataset;

public interface DataChangeListener extends java.util.EventListener {
  void dataChanged(DataChangeEvent event);
  void postRow(DataChangeEvent event);
}
