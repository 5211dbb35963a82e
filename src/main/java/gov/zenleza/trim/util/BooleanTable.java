package gov.zenleza.trim.util;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Multi-column JTable where each row has a name, but each row belonging that name
 * has a true or false checkbox for whatever column you want.
 * Two columns here.
 *
 */
public class BooleanTable
    extends JTable {
  /**
   * Both headers are required because the columns are looked up by header name below.
   */
  public BooleanTable(String labelHeader, String selectHeader) {
    super();

    if (labelHeader == null || selectHeader == null) {
      throw new IllegalArgumentException(
          "Column1 and Column2 must both have values in BooleanTable()!");
    }

    String[] header = {
        labelHeader, selectHeader
    };

    this.model = new DefaultTableModel(header, 0);
    this.setModel(model);
    // Single-interval selection keeps getSelectedRows contiguous, which lets deleteSelectedRows
    // fire one deleted range.
    this.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    this.setCellSelectionEnabled(false);
    this.setColumnSelectionAllowed(false);

    TableColumn col = this.getColumn(labelHeader);
    col.setMaxWidth(100);
    col = this.getColumn(selectHeader);
    col.setMaxWidth(100);

    // The Boolean class is cached in a static field that getColumnClass also uses.
    Class c = booleanClass;
    if (c == null) {
      try {
        c = Class.forName("java.lang.Boolean");
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      booleanClass = c;
    }

    // The Boolean column's editor toggles on a single click.
    DefaultCellEditor ed = (DefaultCellEditor) this.getDefaultEditor(c);
    ed.setClickCountToStart(1);
  }

  /**
   * get the 'true' or 'false' values of the second column of each row.
   * @return boolean[]
   */
  public boolean[] getBooleans() {

    int numRows = this.getRowCount();
    boolean[] values = new boolean[numRows];
    Boolean curValue;

    for (int i = 0; i < numRows; i++) {
      // Every row's second column must hold a Boolean, as addRow stores it; a null there would
      // throw.
      curValue = (Boolean) this.getValueAt(i, 1);
      values[i] = curValue.booleanValue();
    }
    return values;
  }

  /**
   * Get the 'name' values of the first column of each row.
   * @return String[]
   */
  public String[] getLabels() {

    int numRows = this.getRowCount();

    String[] labels = new String[numRows];
    String curLabel;
    for (int i = 0; i < numRows; i++) {
      curLabel = (String) getValueAt(i, 0);
      labels[i] = curLabel;
    }
    return labels;
  }

  /**
   * the name column is editable only if canEditName is set;
   * the boolean column is always editable.
   * @param row int
   * @param col int
   * @return boolean
   */
  public boolean isCellEditable(int row, int col) {
    if (col == 0) {
      return canEditName;
    }
    else {
      return true;
    }
  }

  /**
   * return the class (Boolean or String) of the class each column should be 'in'.
   * @param col int
   * @return Class
   */
  public Class getColumnClass(int col) {

    if (col == 0) {
      Class c = stringClass;
      if (c == null) {
        try {
          c = Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        stringClass = c;
      }
      return c;
    }
    else {
      Class c = booleanClass;
      if (c == null) {
        try {
          c = Class.forName("java.lang.Boolean");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        booleanClass = c;
      }
      return c;
    }
  }

  /**
   * Add a row to the table with the given name and boolean value.
   * @param name String
   * @param booleanField boolean
   */
  public void addRow(String name, boolean booleanField) {

    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException(
          "name cannot be empty in BooleanTable.addRow()!");
    }
    Object[] obj = {
        name, new Boolean(booleanField)};

    this.model.addRow(obj);
  }

  /**
   * remove all rows.
   */
  public void clear() {

    int numRows = this.model.getRowCount();

    // Always removes row 0, once per original row.
    for (int i = numRows - 1; i >= 0; i--) {
      deleteRow(0);
    }

    model.fireTableRowsDeleted(0, numRows);
  }

  /**
   * delete the row with the given index.
   * @param rowIndex int
   */
  public void deleteRow(int rowIndex) {
    // An index at or past the row count is ignored.
    if (rowIndex < this.model.getRowCount()) {
      this.model.removeRow(rowIndex);
    }
  }

  /**
   * remove all selected rows, and then select the row now at the first removed
   * index, or the last row if that index is past the end.
   */
  public void deleteSelectedRows() {

    int[] selectedRows = this.getSelectedRows();
    if (selectedRows.length > 0) {
      //reverse order to ensure index values do not become misaligned.
      for (int i = selectedRows.length - 1; i >= 0; i--) {
        model.removeRow(selectedRows[i]);
      }
      // getSelectedRows is in ascending order, so these are the first and last removed indices.
      this.model.fireTableRowsDeleted(selectedRows[0], selectedRows[
                                      selectedRows.length - 1]);
      if (model.getRowCount() == 0) {
        return;
      }
      int numRows = model.getRowCount();
      // Example: with rows 0 to 4, deleting 3 and 4 leaves 3 rows; 3 >= 3, so row 2 is selected.
      if (selectedRows[0] >= numRows) {
        this.setRowSelectionInterval(numRows - 1, numRows - 1);
      }
      else {
        this.setRowSelectionInterval(selectedRows[0], selectedRows[0]);
      }
    }
  }

  protected DefaultTableModel model = null;
  protected boolean canEditName = false;
  static Class booleanClass;
  static Class stringClass;
}
