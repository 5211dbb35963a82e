// Stand-in for Borland DataExpress com.borland.dx.dataset.LoadCancel.
package com.borland.dx.dataset;

public interface LoadCancel {
  void cancelLoad();
}
