// Stand-in for Borland JBCL com.borland.jbcl.model.MatrixLocation: a cell of a grid.
package com.borland.jbcl.model;

public class MatrixLocation {
  public int row;
  public int column;

  public MatrixLocation(int row, int column) {
    this.row = row;
    this.column = column;
  }
}
