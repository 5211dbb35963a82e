/*
 * Sorts a table's rows when its column headers are clicked. The listener added to the table header
 * turns the click's x position into a view column, then into a model column, and passes that
 * column to sortByColumn inherited from TableSorter. The last column is never sorted.
 */
package gov.zenleza.trim.risk.eco;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class GUITableSorter extends TableSorter {
    
    public GUITableSorter(TableModel aTableModel) {
        super(aTableModel);
        
    }
    
    public void addMouseListenerToHeaderInTable(
            JTable table) {
        final TableSorter sorter = this;
        final JTable tableView = table;
        tableView.setColumnSelectionAllowed(false);
        MouseAdapter listMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int col = tableView.getColumnModel().getColumnCount();
                TableColumnModel columnModel =
                        tableView.getColumnModel();
                // When x lies past every column this gives -1, which differs from col - 1. It then
                // survives the conversion as -1 and is stopped by the column != -1 test below.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                if(viewColumn != (col -1)) {
                    // don't try to sort last "Select?" column
                    int column = tableView.convertColumnIndexToModel(
                            viewColumn);
                    // A double click skips sorting but still repaints the header.
                    if (e.getClickCount() == 1 && column != -1) {
                        // A plain click sorts ascending and a shift-click sorts descending. For
                        // example, a shift-click on model column 2 calls sortByColumn(2, false).
                        int shiftPressed = e.getModifiers()&InputEvent.SHIFT_MASK;
                        boolean ascending = (shiftPressed == 0);
                        sorter.sortByColumn(column, ascending);
                    }
                    tableView.getTableHeader().repaint();
                }
            }
        };
        JTableHeader th = tableView.getTableHeader();
        th.addMouseListener(listMouseListener);
        
        
    }
}
