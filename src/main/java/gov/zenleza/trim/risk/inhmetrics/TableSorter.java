/*
 * Adds header-click sorting to the inherited sorting model, choosing the direction from its
 * sortColumn and ascending fields and calling sortByColumn.
 */
package gov.zenleza.trim.risk.inhmetrics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorting table model of the multi display table: a click on a column header
 * sorts on that column, a second click on the same column reverses the order.
 */
public class TableSorter extends gov.zenleza.trim.risk.eco.TableSorter {

    public TableSorter(TableModel aModel) {
        super(aModel);
    }

    public void setTableHeader(final JTableHeader header) {
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // getColumnIndexAtX gives -1 for a click past the last column, which is ignored;
                // the view index is then mapped to the model so sorting hits the right column
                // after columns are dragged.
                int viewColumn = header.getColumnModel().getColumnIndexAtX(e.getX());
                if (viewColumn < 0) {
                    return;
                }
                int column = header.getTable().convertColumnIndexToModel(viewColumn);
                // A click on the current sort column flips the direction; any other column starts
                // ascending.
                sortByColumn(column, column == sortColumn ? !ascending : true);
                header.repaint();
            }
        });
    }
}
