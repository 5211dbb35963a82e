/*
 * Shows a fixed two-row table, totals in row 0 and units in row 1, with one column per caption
 * given to the model. TotalsModel keeps three parallel vectors of equal length, one each for
 * captions, totals and units. setColumnNames rebuilds all three with "n/a" in every cell and fires
 * a structure change. setTotals and setUnits then overwrite cells in place and need arrays exactly
 * as long as the current column count. Every cell is drawn by one shared centered label renderer.
 */
package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.DataSetView;
import com.borland.jbcl.control.GridControl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * A TotalsTable is a JTable whose columns correspond to those of a GridControl,
 * and contains a set of totals and units for each numeric property of a
 * DataBaseView.
 *
 */
public class TotalsTable extends JTable
{
    //Table showing totals for a group of property values.  Uses columns of 
    //grid.
    protected TotalsTable.TotalsModel model = new TotalsTable.TotalsModel(this);
    protected GridControl grid = null;
    protected DataSetView dataSet = null;
    protected JScrollPane scrollPane = null;
  
    /**
     * The model field is already built by its initializer when this body runs, so setModel
     * installs that same instance.
     */
    public TotalsTable(GridControl grid, DataSetView dataSet)
    {
        super();
        setModel(model);
        this.grid = grid;
        this.dataSet = dataSet;
        // AbstractTableModel reports Object.class for every column, so registering the renderer
        // for Object routes all cells through TotalsCellRenderer.
        setDefaultRenderer(java.lang.Object.class, 
            new TotalsTable.TotalsCellRenderer(this));
    }

    /**
     * Get the row headers to display for the rows.
     * @return The String[] with row header captions.
     */
     
    public String[] getRowHeaders()
    {
        // Captions follow model row order: index 0 is the totals row and index 1 the units row, as
        // getValueAt maps them.
        String[] result = {"Total", "Units"};
        return result;
    }
    
    public Dimension getPreferredScrollableViewportSize()
    {
        // The height allows three rows although the model has two; with a row height of 16 this
        // asks for 48 pixels.
        return new Dimension(getColumnModel().getTotalColumnWidth(), 
            3 * getRowHeight());
    }
    
    public void setColumnNames(String[] newNames)
    {
        model.setColumnNames(newNames);
    }
    
    public void setTotals(Double[] newTotals)
    {
        model.setTotals(newTotals);
    }
    
    public void setUnits(String[] newUnits)
    {
        model.setUnits(newUnits);
    }
    
    /**
     * Set the preferred widths of the columns (in pixels).  widths[i] is
     * applied to column i.
     *
     * @param widths Array of column widths in pixels.
     */
    public void setWidths(int[] widths)
    {
        TableColumnModel tcm = getColumnModel();
        // A widths array longer than the column count fails at getColumn, while a shorter one
        // leaves the remaining columns at their current widths.
        for (int i = widths.length - 1; i >= 0; i--)
        {
            tcm.getColumn(i).setPreferredWidth(widths[i]);
        }
    }
        
    static class TotalsModel extends AbstractTableModel
    {
        /**
         * These three vectors must stay the same length, since getValueAt and setValueAt index
         * totals and units by the column number.
         */
        Vector columnNames = null;
        Vector totals = null;
        Vector units = null;
        final TotalsTable totalsTable;
    
        TotalsModel(TotalsTable table)
        {
            super();
            totalsTable = table;
            columnNames = new Vector();
            totals = new Vector();
            units = new Vector();
        }
    
        public void addColumn(String caption)
        {
            columnNames.addElement(caption);
            // A new column starts with "n/a" in both rows, like columns built by setColumnNames.
            totals.addElement("n/a");
            units.addElement("n/a");
        }
    
        public void deleteColumn()
        {
            // Only the last column is removed; with no columns the index is -1 and Vector throws.
            int index = columnNames.size() - 1;
            columnNames.removeElementAt(index);
            totals.removeElementAt(index);
            units.removeElementAt(index);
        }
    
        public int getColumnCount()
        {
            return columnNames.size();
        }
    
        public String getColumnName(int col)
        { 
            return (String) columnNames.elementAt(col);    
        }
    
        public int getRowCount()
        {
            // The row count is fixed, so row indexes other than 0 and 1 reach the exceptions
            // below.
            return 2;
        }
    
        public Object getValueAt(int row, int col)
        {
            if (row == 0)
            {
                return totals.elementAt(col);
            }
            else if (row == 1)
            {
                return units.elementAt(col);
            }
            else
            {
                throw new IllegalArgumentException(
                    "TotalsTable has only 2 rows!");
            }
        }
        
        public boolean isCellEditable(int row, int col)
        {
            return false;
        }
    
        public void setColumnCount(int numCols)
        {
            // All existing totals and units are discarded, and the new columns get empty captions.
            columnNames.clear();
            totals.clear();
            units.clear();
            for (int i = 0; i < numCols; i++)
            {
                columnNames.addElement("");
                totals.addElement("n/a");
                units.addElement("n/a");
            }
            // A structure change makes the JTable rebuild its columns from the new count and
            // captions.
            fireTableStructureChanged();
        }
    
        public void setColumnNames(String[] names)
        {
            // Replacing the captions also resets every total and unit to "n/a".
            columnNames.clear();
            totals.clear();
            units.clear();
            for (int i = 0; i < names.length; i++)
            {
                columnNames.addElement(names[i]);
                totals.addElement("n/a");
                units.addElement("n/a");
            }
            fireTableStructureChanged();
        }
    
        public void setTotals(Double[] totalValues)
        {
            // Totals must match the column count exactly; for example, three columns with two
            // totals throws before any cell changes.
            if (columnNames.size() != totalValues.length)
                throw new IllegalArgumentException("totalValues must have the " +
                    "same length  as columnNames in TotalsTableModel.setTotals" +
                    "()!");
            for (int i = totalValues.length - 1; i >= 0; i--)
            {
                // A null entry shows "n/a"; otherwise the Double itself is stored and rendered by
                // toString, so 12.5 appears as "12.5".
                if (totalValues[i] != null)
                {
                    totals.setElementAt(totalValues[i], i);
                }
                else
                {
                totals.setElementAt("n/a", i);
                }
            }
            fireTableDataChanged();
        }
    
        public void setUnits(String[] newUnits)
        {
            if (columnNames.size() != newUnits.length)
                throw new IllegalArgumentException("newUnits must have the " +
                    "same length  as columnNames in TotalsTableModel." +
                    "setUnits()!");
            for (int i = newUnits.length - 1; i >= 0; i--)
            {
                // Both null and empty unit strings fall back to "n/a".
                if (newUnits[i] != null && newUnits[i].length() > 0)
                {
                    units.setElementAt(newUnits[i], i);
                }
                else
                {
                    units.setElementAt("n/a", i);
                }
            }
            fireTableDataChanged();
        }
    
        public void setValueAt(Object obj, int row, int col)
        {
            if (row == 0)
            {
                // No type check is made here, so any object can replace a total or unit, and its
                // toString is what gets shown.
                totals.setElementAt(obj, col);
            }
            else if (row == 1)
            {
                units.setElementAt(obj, col);
            }
            else
            {
                throw new IllegalArgumentException("TotalsTable has only 2 " +
                    "rows!");    
            }
            // only need to update this model; JTable part is backed by this model,
            // so changes will get shown automatically
            fireTableDataChanged();
        }
    }
    
    static class TotalsCellRenderer extends JLabel 
        implements TableCellRenderer
    {
        final TotalsTable totalsTable;
        
        public TotalsCellRenderer(TotalsTable table)
        {
            super();
            totalsTable = table;
            setBackground(Color.white);
            setHorizontalAlignment(SwingConstants.CENTER);
        }
    
        public Component getTableCellRendererComponent(JTable table, 
            Object value, boolean isSelected, boolean hasFocus, int row, int col)
        {
            // A null value renders as blank text rather than "null".
            if (value != null)
                setText(value.toString());
            else
                setText("");
        
            // One label instance is returned for every cell. It is only re-texted per call, so
            // selection and focus leave its look unchanged.
            return this;
        }
    }
}
