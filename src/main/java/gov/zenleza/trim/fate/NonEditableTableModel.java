/*
 * Table model for the results window that keeps DefaultTableModel's row storage but reports every
 * cell as not editable, so rows can only be selected.
 */
package gov.zenleza.trim.fate;

import javax.swing.table.DefaultTableModel;

final class NonEditableTableModel extends DefaultTableModel {
  final SimulationOutcomeGUI gui;
  NonEditableTableModel(SimulationOutcomeGUI gui, Object[] columnNames, int rowCount) {
    super(columnNames, rowCount);
    this.gui = gui;
  }
	public boolean isCellEditable(int row, int col) { return false; }
}
