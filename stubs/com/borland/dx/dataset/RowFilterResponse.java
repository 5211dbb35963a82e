// Stand-in for Borland DataExpress com.borland.dx.dataset.RowFilterResponse: a filter listener's
// keep/drop answer for one row.
package com.borland.dx.dataset;

public class RowFilterResponse {
  boolean keep = true;

  RowFilterResponse() {}

  public void add() { keep = true; }
  public void ignore() { keep = false; }
}
