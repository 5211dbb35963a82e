/*
 * Builds a window of read-only tables, either from the rows of a JDBC ResultSet or from delimited
 * text files, one tab per file. For a file, every line is split into fields, and the most common
 * field count of lines with two or more fields sets the table width. The table starts at the first
 * line with that width: its first headerLines lines name the columns, and later lines of that
 * width become rows. All other non-blank lines are shown as notes above the table. Each
 * constructor ends by sizing, centering and showing the window.
 */
package gov.zenleza.mims.analysisengine.table;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;
import gov.zenleza.mims.analysisengine.gui.ScreenUtils;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * A window that shows tables: the rows of a ResultSet, or delimited text files, one tab per
 * file. The window shows itself when made.
 */
public class TableApp extends JFrame
{
    /**
     * Shows the rows of a ResultSet (read to its end here).
     */
    public TableApp(ResultSet resultSet, String title)
    {
        super(title);
        try
        {
            ResultSetMetaData meta = resultSet.getMetaData();
            Vector names = new Vector();
            // JDBC columns are numbered from 1, and their labels become the column names.
            for (int c = 1; c <= meta.getColumnCount(); c++)
            {
                names.add(meta.getColumnLabel(c));
            }
            Vector rows = new Vector();
            // Every row is read into memory, each value as the object JDBC returns for its column.
            while (resultSet.next())
            {
                Vector row = new Vector();
                for (int c = 1; c <= names.size(); c++)
                {
                    row.add(resultSet.getObject(c));
                }
                rows.add(row);
            }
            getContentPane().add(tablePanel(new ReadOnlyModel(rows, names), null));
        }
        catch (SQLException e)
        {
            // The error is reported to the user, and the window is still shown, without a table.
            DefaultUserInteractor.get().notifyOfException(null, "Cannot read the table", e, UserInteractor.ERROR);
        }
        display();
    }

    /**
     * Shows delimited text files. In each file the table is the run of lines with the most
     * common number of fields; its first lines are the column headers, the other lines of the
     * file (titles, notes) are shown above it.
     * @param files the names of the files
     * @param delimiter the string that separates the fields
     * @param headerLines the number of lines that head the columns (e.g. names and units)
     */
    public TableApp(String[] files, String title, String delimiter, int headerLines)
    {
        super(title);
        // A file that cannot be read is reported and skipped; the other files still get tabs.
        JTabbedPane tabs = new JTabbedPane();
        for (int i = 0; i < files.length; i++)
        {
            File file = new File(files[i]);
            try
            {
                StringBuffer notes = new StringBuffer();
                DefaultTableModel model = readTable(file, delimiter, headerLines, notes);
                tabs.addTab(file.getName(), tablePanel(model, notes.toString()));
                tabs.setToolTipTextAt(tabs.getTabCount() - 1, file.getAbsolutePath());
            }
            catch (IOException e)
            {
                DefaultUserInteractor.get().notifyOfException(null, "Cannot read " + file, e, UserInteractor.ERROR);
            }
        }
        getContentPane().add(tabs);
        display();
    }

    /**
     * Reads the table of a delimited text file. Fields may be in double quotes. A delimiter at
     * the end of a line is ignored.
     * @param notes gets the lines that are not part of the table, one per line
     * @return the table, its columns named after the header lines (joined by spaces)
     */
    static DefaultTableModel readTable(File file, String delimiter, int headerLines,
        StringBuffer notes) throws IOException
    {
        ArrayList lines = new ArrayList();
        // FileReader decodes the file with the platform's default charset.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                lines.add(split(line, delimiter));
            }
        }
        finally
        {
            reader.close();
        }

        // The width of the table is the most common number of fields (of lines with two or more).
        HashMap counts = new HashMap();
        // Starts at 1, so if no line has two or more fields, the table begins at the first
        // single-field line.
        int width = 1;
        int best = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            int n = ((String[]) lines.get(i)).length;
            if (n < 2)
            {
                continue;
            }
            Integer key = new Integer(n);
            int count = (counts.containsKey(key) ? ((Integer) counts.get(key)).intValue() : 0) + 1;
            counts.put(key, new Integer(count));
            // Ties go to the wider count: field counts 1, 3, 3, 5, 5 give 3 and 5 twice each, and
            // the width becomes 5.
            if (count > best || (count == best && n > width))
            {
                best = count;
                width = n;
            }
        }

        int start = 0;
        // No line before start has the table width, so no rows can come from before it.
        while (start < lines.size() && ((String[]) lines.get(start)).length != width)
        {
            start++;
        }
        Vector names = new Vector();
        for (int c = 0; c < width; c++)
        {
            StringBuffer name = new StringBuffer();
            // Non-blank trimmed fields of the header lines are joined by spaces, so "Flow" over
            // "m3/s" names the column "Flow m3/s"; header lines past the end of the file are
            // skipped.
            for (int h = start; h < start + headerLines && h < lines.size(); h++)
            {
                String[] fields = (String[]) lines.get(h);
                if (c < fields.length && fields[c].trim().length() > 0)
                {
                    name.append(name.length() > 0 ? " " : "").append(fields[c].trim());
                }
            }
            names.add(name.toString());
        }
        Vector rows = new Vector();
        for (int i = 0; i < lines.size(); i++)
        {
            String[] fields = (String[]) lines.get(i);
            // Header lines are skipped whatever their number of fields, since they already went
            // into the column names.
            if (i >= start && i < start + headerLines)
            {
                continue;
            }
            // From start on, only lines of exactly the table width become rows, with their fields
            // trimmed.
            if (i >= start && fields.length == width)
            {
                Vector row = new Vector();
                for (int c = 0; c < width; c++)
                {
                    row.add(fields[c].trim());
                }
                rows.add(row);
            }
            else if (fields.length > 1 || fields[0].trim().length() > 0)
            {
                for (int c = 0; c < fields.length; c++)
                {
                    notes.append(c > 0 ? delimiter : "").append(fields[c]);
                }
                notes.append('\n');
            }
        }
        return new ReadOnlyModel(rows, names);
    }

    /**
     * Splits a line at the delimiter, outside double quotes; the quotes are removed.
     */
    private static String[] split(String line, String delimiter)
    {
        ArrayList fields = new ArrayList();
        StringBuffer field = new StringBuffer();
        boolean quoted = false;
        // A double quote only toggles the quoted state and is never kept, so a delimiter inside
        // quotes stays part of the field.
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (c == '"')
            {
                quoted = !quoted;
            }
            else if (!quoted && delimiter.length() > 0 && line.startsWith(delimiter, i))
            {
                fields.add(field.toString());
                field.setLength(0);
                // Skips the rest of a delimiter longer than one character.
                i += delimiter.length() - 1;
            }
            else
            {
                field.append(c);
            }
        }
        // A trailing delimiter adds no empty last field: "a,b," gives {"a", "b"}. An empty line
        // still gives {""}, so every line has at least one field, which readTable relies on when
        // it reads the first field.
        if (field.length() > 0 || fields.isEmpty())
        {
            fields.add(field.toString());
        }
        return (String[]) fields.toArray(new String[fields.size()]);
    }

    private static JPanel tablePanel(DefaultTableModel model, String notes)
    {
        JPanel panel = new JPanel(new BorderLayout());
        JTable table = new JTable(model);
        // With more than 8 columns, the columns keep their own widths and the table scrolls
        // sideways instead of squeezing them.
        table.setAutoResizeMode(model.getColumnCount() > 8 ? JTable.AUTO_RESIZE_OFF
            : JTable.AUTO_RESIZE_ALL_COLUMNS);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        if (notes != null && notes.length() > 0)
        {
            JTextArea area = new JTextArea(notes.trim());
            area.setEditable(false);
            // The notes area shows at most 5 lines and scrolls for the rest.
            area.setRows(Math.min(5, area.getLineCount()));
            panel.add(new JScrollPane(area), BorderLayout.NORTH);
        }
        return panel;
    }

    private void display()
    {
        // Closing this window disposes only the window and leaves the application running.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(750, 500);
        setLocation(ScreenUtils.getPointToCenter(this));
        setVisible(true);
    }

    private static class ReadOnlyModel extends DefaultTableModel
    {
        ReadOnlyModel(Vector rows, Vector names)
        {
            super(rows, names);
        }

        /**
         * Every cell is read-only, so the tables can only be viewed.
         */
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    }
}
