/*
 * Checks that TableApp.readTable turns a delimited text file into a Swing table model and collects
 * the lines outside the table into a notes buffer. The header-line count passed in decides how
 * many lines above the rows become column names. One test reads a results resource with two header
 * lines. The other writes a temporary file with no header lines.
 */
package gov.zenleza.mims.analysisengine.table;

import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;

import javax.swing.table.DefaultTableModel;

import junit.framework.TestCase;

public class AnalysisEngineTableAppTest extends TestCase
{
    /**
     * A TRIM results file: title lines, then column names and units over the rows, then a note.
     */
    public void testModelOfResultsFile() throws Exception
    {
        // getFile returns a URL-encoded path, so it is decoded first; otherwise a directory with
        // spaces would appear as %20 and no file would be found.
        File file = new File(URLDecoder.decode(
            getClass().getResource("results.txt").getFile(), "UTF-8"));
        StringBuffer notes = new StringBuffer();
        // With two header lines (names, then units), each column name is the two joined by a
        // space, as in "Air Ozone ppb".
        DefaultTableModel model = TableApp.readTable(file, ";", 2, notes);

        assertEquals(5, model.getColumnCount());
        assertEquals("Date", model.getColumnName(0));
        assertEquals("Air Ozone ppb", model.getColumnName(3));
        assertEquals("Water Ozone mg/L", model.getColumnName(4));
        assertEquals(2, model.getRowCount());
        assertEquals("01:00:00", model.getValueAt(0, 1));
        assertEquals("0.5", model.getValueAt(1, 4));
        // Lines before and after the table go to the notes in order, each ending with a newline.
        assertEquals("TRIM.FaTE Results File\nScenario: Test\nEnd of results\n", notes.toString());
    }

    /**
     * With no header lines, the first line of the table is a row like the others.
     */
    public void testNoHeaderLines() throws Exception
    {
        File file = File.createTempFile("table", ".txt");
        try
        {
            FileWriter out = new FileWriter(file);
            out.write("1;2\n3;4\n");
            out.close();
            StringBuffer notes = new StringBuffer();
            DefaultTableModel model = TableApp.readTable(file, ";", 0, notes);
            assertEquals(2, model.getRowCount());
            assertEquals("1", model.getValueAt(0, 0));
            assertEquals("", notes.toString());
        }
        finally
        {
            // Runs in finally so the temporary file is removed even when an assertion fails.
            file.delete();
        }
    }
}
