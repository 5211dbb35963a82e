/*
 * Lists the databases whose type can be looked up in a two-column, read-only Swing table and lets
 * callers filter it by type and read back the selected row. The constructor first loads every
 * database name and its type once into two parallel vectors, then builds the displayed rows from
 * them for the given type filter. Later calls to updateTable re-filter those same cached vectors
 * without querying DBManager again. Listeners, selection reads and row selection all go through
 * the single JTable built in the constructor.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 *
 * This class created to list all the databases (available for a context and aggregation
 * method) and selection of data gets to be plot.
 * Panel created with database name and database types, user can select a row from the
 * table and can get selected databaseName/DatabaseType as required.
 * User can seach for trim databases and get a list
 * of all databases available with organized inforamtion like : databaseName, databseType.
 */

public class ListDatabaseTable extends JPanel {
    private JTable table;
    private DefaultTableModel tableModel;
    /**
     * Holds names at the same index as their types in trimDbTypes; both are filled together in
     * storeDBDataObject.
     */
    private Vector trimDbNames; //vector stores the avilable trimDatabase full name
    private Vector trimDbTypes; //vector stores the avilable trimDatabase full type
    /**
     * Rows currently shown, each a Vector of name then type; rebuilt by loadTableDataObject and
     * used by setRowSelection(String) to find row indexes.
     */
    private Vector tableDataObject;
    private Dimension panelSize = new Dimension(400, 200);
    private String selectedDbName = null;
    private final int COLUMN_ONE_WIDTH = 300;
    private final int COLUMN_TWO_WIDTH = 400;


    /**
     * Constructor
     * Panel created and table displays list of connected databases
     * with its contexts and aggregation method.
     */
    public ListDatabaseTable(String dbType) {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 30, 5, 30));

        // create vector to hold the table column names
        Vector columnNames = new Vector();
        columnNames.add("Database Name");
        columnNames.add("Database Type");

        //collect all the database names
        storeDBDataObject();

        //load table
        loadTableDataObject(dbType);

        // Cells are never editable, and removeRow ignores an out-of-range index instead of
        // throwing, so removing from an empty model does nothing.
        tableModel = new DefaultTableModel(tableDataObject, columnNames) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            public void removeRow(int row) {
                if (row >= 0 && row < dataVector.size()) {
                    dataVector.remove(row);
                    fireTableRowsDeleted(row, row);
                }
            }

        };

        table = new JTable(tableModel);
        // Single selection means the getSelected methods only ever read one row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getColumnModel().getColumn(0).setPreferredWidth(COLUMN_ONE_WIDTH);
        table.getColumnModel().getColumn(1).setPreferredWidth(COLUMN_TWO_WIDTH);
        JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(panelSize);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Adds a listener for instances of ListSelectionEvent.
     */
    public void addListSelectionListener(ListSelectionListener e) {
        ListSelectionModel listModel = table.getSelectionModel();
        listModel.addListSelectionListener(e);
    }

    /**
     * Adds a listener for instances of MouseEvent.
     */
    public void addMouseListener(MouseAdapter ma) {
        table.addMouseListener(ma);
    }


    private void storeDBDataObject() {
        trimDbNames = new Vector();
        trimDbTypes = new Vector();
        String[] dbNames = null;

        try {
            // On failure the user is notified and dbNames stays null, which the check below turns
            // into an empty list.
            dbNames = DBManager.getDatabaseNames();
        } catch (SQLException se) {
            DefaultUserInteractor.get().notifyOfException(this,
                "SQL Exception getting database names", se,
                2);
        } catch (Exception e) {
            DefaultUserInteractor.get().notifyOfException(this,
                "Exception getting database names", e,
                2);
        }

        // no names could be fetched, leave the lists empty
        if (dbNames == null) {
            return;
        }

        for (int i = 0; i < dbNames.length; i++) {
            try {
                // A name whose type lookup returns null or throws is dropped, so both vectors
                // always grow together and stay index-aligned.
                String databaseType = DBManager.findDatabaseType(dbNames[i]);
                if (databaseType != null) {
                    trimDbNames.add(dbNames[i]);
                    trimDbTypes.add(databaseType);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Re-filters the cached names for dbType, then replaces all table rows with the new result.
     */
    public void updateTable(String dbType) {
        loadTableDataObject(dbType);
        int rowCount = tableModel.getRowCount();

        for (int i = 0; i < rowCount; i++) {
            // Each removal shifts the remaining rows up, so removing row 0 rowCount times empties
            // the model.
            tableModel.removeRow(0);
        }

        for (int i = 0; i < tableDataObject.size(); i++) {
            Vector rowData = (Vector) tableDataObject.get(i);
            tableModel.insertRow(i, rowData);
        }
    }

    /**
     * Builds a fresh row list; a null dbType yields no rows.
     */
    private void loadTableDataObject(String dbType) {
        tableDataObject = new Vector();

        if (dbType != null) {
            for (int i = 0; i < trimDbTypes.size(); i++) {
                Vector rowData = new Vector();
                String storedDbType = (String) trimDbTypes.get(i);
                String storedDbName = (String) trimDbNames.get(i);

                // Matching ignores case: with stored types X and Y, a filter of "x" keeps only the
                // first row, while "all trim databases" keeps both.
                if (dbType.compareToIgnoreCase(storedDbType) == 0) {
                    rowData.add(storedDbName);
                    rowData.add(storedDbType);
                    tableDataObject.add(rowData);
                } else if (dbType.compareToIgnoreCase("All TRIM Databases") ==
                           0) {
                    rowData.add(storedDbName);
                    rowData.add(storedDbType);
                    tableDataObject.add(rowData);
                }
            }
        }

    }

    /**
     * Applies the same filter as loadTableDataObject but returns only the names; it returns null,
     * not an empty Vector, when dbType is null.
     */
    public Vector getDatabaseNames(String dbType) {
        Vector dbNames = null;
        if (dbType != null) {
            dbNames = new Vector();
            for (int i = 0; i < trimDbTypes.size(); i++) {
                String storedDbType = (String) trimDbTypes.get(i);

                if (dbType.compareToIgnoreCase("All TRIM Databases") == 0) {
                    dbNames.add( (String) trimDbNames.get(i));
                } else if (dbType.compareToIgnoreCase(storedDbType) == 0) {
                    storedDbType = (String) trimDbNames.get(i);
                    dbNames.add(storedDbType);
                }
            }
        }

        return dbNames;
    }

    /**
     * Load table content with input vector
     */
    public void loadListTable(Vector dataObject) {
        // tempTableModel is the same object as tableModel, so rows are inserted into the current
        // model and setModel below re-installs it.
        DefaultTableModel tempTableModel = tableModel;

        for (int i = 0; i < dataObject.size(); i++) {
            Vector rowData = (Vector) dataObject.get(i);
            // Rows go in at positions 0, 1, 2 and so on, ahead of any rows already present.
            tableModel.insertRow(i, rowData);
        }

        table.setModel(tempTableModel);
    }

    /**
     * Returns the name of the selected database
     */
    public String getSelectedDatabaseName() {
        // getSelectedRow returns -1 when nothing is selected; the last selected name is then
        // returned from the field, or null if none was ever selected.
        int row = table.getSelectedRow();
        if (row >= 0) {
            selectedDbName = (String) table.getValueAt(row, 0);
        }
        return selectedDbName;
    }

    /**
     * Returns selected database Type
     */
    public String getSelectedDatabaseType() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            return (String) table.getValueAt(row, 1);
        }
        return null;
    }

    /**
     * Selects a row for higlight in image
     */
    public void setRowSelection(int rowNo) {
        // Only rows below the model's row count are selected; larger numbers are ignored.
        if (table.getModel().getRowCount() > rowNo) {
            table.setRowSelectionInterval(rowNo, rowNo);
        }
    }

    public void setRowSelection(String dbName) {
        // Indexes here come from tableDataObject, so they line up with table rows while the table
        // holds exactly what the constructor or updateTable put there. If several names match, the
        // last match ends up selected.
        for (int i = 0; i < tableDataObject.size(); i++) {
            Vector rowData = (Vector) tableDataObject.get(i);
            String adbName = (String) rowData.get(0);

            if (dbName.equalsIgnoreCase(adbName)) {
                table.setRowSelectionInterval(i, i);
            }
        }
    }

    /**
     * for testing start the application
     */
    public static void main(String[] arg) {
        String dbType = "All TRIM Databases";

        Vector rowData1 = new Vector();
        rowData1.add("1");
        rowData1.add("One");

        Vector rowData2 = new Vector();
        rowData2.add("2");
        rowData2.add("Two");

        Vector rowObject = new Vector();
        rowObject.add(rowData1);
        rowObject.add(rowData2);

        final JFrame frame;
        ListDatabaseTable dbTable = null;

        // The "All TRIM Databases" filter shows every database whose type was found.
        dbTable = new ListDatabaseTable(dbType);

        frame = new JFrame();
        frame.getContentPane().add(dbTable);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Closing the window disposes the frame and ends the program.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                frame.dispose();
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
    }


}
