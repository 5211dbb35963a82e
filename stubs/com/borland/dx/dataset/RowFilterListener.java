// Stand-in for Borland DataExpress com.borland.dx.dataset.RowFilterListener.
package com.borland.dx.dataset;

public interface RowFilterListener extends java.util.EventListener {
  void filterRow(ReadRow row, RowFilterResponse response);
}
