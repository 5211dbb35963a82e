// Stand-in for Borland DataExpress com.borland.dx.dataset.DataChangeEvent.
package com.borland.dx.dataset;

public class DataChangeEvent extends java.util.EventObject {
  public DataChangeEvent(Object source) { super(source); }
}
