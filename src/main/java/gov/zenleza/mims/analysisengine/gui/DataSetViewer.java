/*
 * Builds a read-only table from data sets by reading each one in turn, between its open and close.
 * Column 0 numbers the rows. Each data set then adds its values, preceded by a key column when it
 * has labels or dates. The longest data set fixes the row count, and shorter ones leave empty
 * cells. Along the way the dialog title is built from the names and a heading from the content
 * descriptions.
 */
package gov.zenleza.mims.analysisengine.gui;

import gov.zenleza.mims.analysisengine.tree.DataSetIfc;
import gov.zenleza.mims.analysisengine.tree.DateDataSetIfc;
import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows data sets in a table: a row per element, with its label or date, and a column of values
 * per data set.
 */
public class DataSetViewer extends JPanel
{
    /**
     * Reads the data sets (each is opened and closed here).
     * @param owner the dialog the viewer is shown in; it is titled after the data sets
     * @throws Exception if a data set cannot be read
     */
    public DataSetViewer(Dialog owner, DataSetIfc[] dataSets) throws Exception
    {
        super(new BorderLayout());
        ArrayList columns = new ArrayList();
        ArrayList names = new ArrayList();
        // Placeholder for the row-number column, which is filled in below; it keeps the indexes of
        // columns and names in step.
        columns.add(null);
        names.add("#");
        StringBuffer title = new StringBuffer();
        StringBuffer description = new StringBuffer();
        int rows = 0;
        for (int d = 0; d < dataSets.length; d++)
        {
            DataSetIfc dataSet = dataSets[d];
            // The data set is opened before anything is read, and the finally block closes it even
            // when reading throws.
            dataSet.open();
            try
            {
                int n = dataSet.getNumElements();
                // The table gets as many rows as the longest data set: with lengths 5 and 3 there
                // are 5 rows, and rows 4 and 5 of the shorter set stay empty.
                rows = Math.max(rows, n);
                Object[] keys = null;
                // A key column is added just before the value column of its data set, so labels or
                // dates sit to the left of their values.
                if (dataSet instanceof LabeledDataSetIfc || dataSet instanceof DateDataSetIfc)
                {
                    keys = new Object[n];
                    names.add(dataSet instanceof DateDataSetIfc ? "Date" : "Label");
                    columns.add(keys);
                }
                Object[] values = new Object[n];
                for (int i = 0; i < n; i++)
                {
                    values[i] = new Double(dataSet.getElement(i));
                    // Dates are checked first, so a data set that is both labeled and dated shows
                    // its dates.
                    if (dataSet instanceof DateDataSetIfc)
                    {
                        keys[i] = ((DateDataSetIfc) dataSet).getDate(i);
                    }
                    else if (keys != null)
                    {
                        keys[i] = ((LabeledDataSetIfc) dataSet).getLabel(i);
                    }
                }
                String units = dataSet.getUnits();
                // Headers read "name (units)", for example "Ozone (ppb)"; null or empty units give
                // just the name.
                names.add(dataSet.getName() + ((units == null || units.length() == 0)
                    ? "" : " (" + units + ")"));
                columns.add(values);
                // The dialog title joins the data set names with ", ".
                title.append(d > 0 ? ", " : "").append(dataSet.getName());
                String content = dataSet.getContentDescription();
                if (content != null && content.length() > 0)
                {
                    // Non-empty content descriptions are joined with "; "; if none are present, no
                    // heading label is added.
                    description.append(description.length() > 0 ? "; " : "").append(content);
                }
            }
            finally
            {
                dataSet.close();
            }
        }

        // With no data sets or only empty ones, rows is 0 and the table shows headers only.
        Object[][] cells = new Object[rows][columns.size()];
        for (int r = 0; r < rows; r++)
        {
            // Row numbers start at 1.
            cells[r][0] = new Integer(r + 1);
            for (int c = 1; c < columns.size(); c++)
            {
                Object[] column = (Object[]) columns.get(c);
                cells[r][c] = (r < column.length) ? column[r] : null;
            }
        }
        JTable table = new JTable(new DefaultTableModel(cells, names.toArray())
        {
            // Every cell refuses edits, so the table only displays the data.
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
        if (description.length() > 0)
        {
            add(new JLabel(description.toString()), BorderLayout.NORTH);
        }
        // A null owner is allowed; then no title is set.
        if (owner != null)
        {
            owner.setTitle(title.toString());
        }
    }
}
