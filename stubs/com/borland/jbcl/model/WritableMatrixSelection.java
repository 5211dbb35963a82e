// Stand-in for Borland JBCL com.borland.jbcl.model.WritableMatrixSelection: the selected cells of
// a grid.
package com.borland.jbcl.model;

public interface WritableMatrixSelection {
  MatrixLocation[] getAll();
}
