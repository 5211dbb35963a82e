// Stand-in for Borland JBCL com.borland.jbcl.control.DatasetColumnView: a grid column view bound
// to a data set column.
package com.borland.jbcl.control;

import com.borland.dx.dataset.Column;
import com.borland.jbcl.view.ColumnView;

public class DatasetColumnView extends ColumnView {
  public DatasetColumnView(Column column) {
    setName(column.getColumnName());
    setCaption(column.getCaption());
  }
}
