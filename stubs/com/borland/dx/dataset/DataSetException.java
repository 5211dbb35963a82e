// Stand-in for Borland DataExpress com.borland.dx.dataset.DataSetException; unchecked, since the
// project calls data set methods outside try blocks.
package com.borland.dx.dataset;

public class DataSetException extends RuntimeException {
  public DataSetException(String message) { super(message); }
}
