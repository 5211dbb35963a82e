package gov.zenleza.trim.util;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * <p>Title: ComboTable</p>
 *
 * <p>Description: ComboTable is much like a JTable, except it has 2 columns (instead
 * of n columns).  The first column can store any string (generally representing
 * a label, width field header, etc.) and the second column can only contain
 * selections from the provided list of Strings.</p>
 *
 */

public class ComboTable extends JTable
{
    /**
     * Set once in the constructor; every row is added and removed through this model.
     */
    protected DefaultTableModel model = null;

    protected boolean canEditName = true;           // determines whether or not the name column can be edited
    
    /**
     * Create a new ComboTable.
     * @param column1 The name of the first column.
       @param column2 The name of the second column.
       @param options The list of drop down options for the second column.
     */
    public ComboTable(String column1, String column2, String[] options)
    {
        // Both names are needed because the columns are looked up by header name further down.
        if ((column1 == null) || (column2 == null))
        {
            throw new IllegalArgumentException("Column1 and Column2 must both have names in ComboTable()!");
        }

        // The combo editor needs at least one choice.
        if ((options == null) || (options.length == 0))
        {
            throw new IllegalArgumentException("options cannot be empty in ComboTable()!");
        }

        String[] columns = {column1, column2};
        // The table starts with no rows; rows only come from addRow.
        model = new DefaultTableModel(columns, 0);
        this.setModel(model);

        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        TableColumn col = getColumn(column1);
        col.setMaxWidth(100);
        col = getColumn(column2);
        col.setMaxWidth(100);

        TableColumn tc = getColumn(column2);
        JComboBox cb = new JComboBox(options);
        DefaultCellEditor ed = new DefaultCellEditor(cb);
        // A single click opens the drop-down instead of the default two clicks.
        ed.setClickCountToStart(1);
        tc.setCellEditor(ed);
    }

    /**
     * Returns the values from the selected options column of the table as an array of Strings.
     * @return Selected values.
     */
    public String[] getSelectedOptions()
    {
        int numRows = getRowCount();
        String[] values = new String[numRows];

        for (int i=0; i < numRows; i++)
        {
            // Column 1 holds the chosen option; a row added with a null value gives null here.
            values[i] = (String) getValueAt(i, 1);
        }

        return values;
    }

    /**
     * Returns the first column of the table as an array of Strings (generally
     * labels, header names, file names, etc.)
     * @return Label Values.
     */
    public String[] getLabels()
    {
        int numRows = getRowCount();
        String[] labels = new String[numRows];
        for (int i=0; i < numRows; i++)
        {
            labels[i] = (String) getValueAt(i, 0);
        }
        return labels;
    }

    /**
     * The Name column is editable to user (unless canEditName has been
     * set to false), but the Selected Options column is editable using a
     * combo box.
     * @param row Row number.
     * @param col Column number.
     * @return true or false.
     */
    public boolean isCellEditable(int row, int col)
    {
        // Column 0 is the name column and honours canEditName; column 1 is always editable through
        // the combo box.
        if (col == 0)
        {
            return canEditName;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns the class of the Object in the given column.
     * @param col Column of interest.
     * @return String Class.
     */
    public Class getColumnClass(int col)
    {
        return String.class;
    }

    /**
     * Adds a new row to the table with the given items in the first two columns.
     * The name value cannot be empty, but the value isn't checked for validity.
     * @param name The name value (column 1).
     * @param value The "selected option" value (column 2).
     */
    public void addRow(String name, String value)
    {
        if ((name == null) || (name.length() == 0))
        {
            throw new IllegalArgumentException("name cannot be empty in " +
                                               "ComboTable.addRow()!");
        }

        // The value is not checked against the options list, so any string can appear in column 1.
        Object[] obj = {name, value};

        model.addRow(obj);
    }

    /**
     * Removes all rows from the table.
     */
    public void clear()
    {
        int numRows = model.getRowCount();

        // Row 0 is removed numRows times, and deleteRow fires one event per row.
        for (int i = numRows - 1; i >= 0; i--)
        {
            deleteRow(0);
        }

        model.fireTableRowsDeleted(0,numRows);
    }

    /**
     * Removes the specified row from the table.
     * @param row Row number.
     */
    public void deleteRow(int row)
    {
        // Only indices at or past the end are ignored; a negative index still reaches the model.
        if (row < model.getRowCount())
        {
            model.removeRow(row);
        }
    }

    /**
     * Removes all selected rows from the table.
     */
    public void deleteSelectedRows()
    {
        int[] indices = this.getSelectedRows();

        if (indices.length > 0)
        {
            // Rows are removed from the highest selected index down so earlier removals don't
            // shift rows still to be removed. For example, with {2, 5} selected, removing 2 first
            // would move row 5 to 4.
            for (int i = indices.length - 1; i >= 0; i--)
            {
                model.removeRow(indices[i]);
            }

            model.fireTableRowsDeleted(indices[0], indices[indices.length-1]);

            // Keep selections in the same row position as they were before the
            // deletion.
            if (model.getRowCount() != 0)
            {
                int numRows = model.getRowCount();
                // If the first removed index is now past the end, the last row is selected. For
                // example, with 5 rows and 3-4 removed, 3 rows remain, so row 2 is selected.
                if (indices[0] >= numRows)
                {
                    this.setRowSelectionInterval(numRows-1, numRows-1);
                }
                else
                {
                    this.setRowSelectionInterval(indices[0], indices[0]);
                }
            }
        }
    }

    /**
     * Sets the value of the CanEditName property.  If canEditName is true,
     * the first column of the ComboTable is user-editable.
     * @param newValue New value of canEditName.
     */
    public void setCanEditName(boolean newValue)
    {
        canEditName = newValue;
    }
}
