/*
 * Loads a semicolon-separated results file the way the results viewer does: a title line, column
 * names, units, then data rows. scanFileForData fills FileAttributes, and a FileLoadOperation in a
 * Report runs into a new ReportGUI. The tests then apply sort, filter, column and save operations
 * to the GUI's dataSetView and gridControl. setUp loads RESULTS before each test, and load can be
 * called again to replace gui with one built from other text. air reads back the shown Air column,
 * so each check sees the rows as sorted and filtered.
 */
package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.DataRow;

import gov.zenleza.trim.component.ScenarioGUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import junit.framework.TestCase;

/**
 * The TRIM results viewer as ScenarioGUI "Run Results" opens it: a results file loaded into the
 * viewer's data set, then sorted, filtered, totalled and saved. Saving measures the grid's font,
 * so that test needs a display.
 */
public class ResultsViewerTest extends TestCase {

    /**
     * In file order, Air is 1.5, 3.0, 2.5, 0.5 and Soil is 4, 1, 3, 5. The units line supplies the
     * "moles" seen in the totals table.
     */
    static final String RESULTS =
        "Results for scenario Base, in moles\n"
        + "Date;Time;TimeZone;Air;Soil\n"
        + "n/a;n/a;n/a;moles;moles\n"
        + "01/01/1990;00:00:00;EST;1.5;4.0\n"
        + "01/02/1990;00:00:00;EST;3.0;1.0\n"
        + "01/03/1990;00:00:00;EST;2.5;3.0\n"
        + "01/04/1990;00:00:00;EST;0.5;5.0\n";

    File file;
    ReportGUI gui;

    protected void setUp() throws Exception {
        // A new file for each test; tearDown deletes it.
        file = File.createTempFile("results", ".txt");
        load(RESULTS);
    }

    /** Writes text to the file and loads it into a new viewer. */
    void load(String text) throws Exception {
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
        FileAttributes attr = new FileAttributes();
        // The ";" delimiter must match the file, since the attributes found here drive the load.
        ScenarioGUI.scanFileForData(file, ";", attr);
        Report report = new Report();
        report.addOperation(new FileLoadOperation(null, file.getAbsolutePath(), attr));
        gui = new ReportGUI(report, null);
        report.setReportGUI(gui);
        // execute runs the queued load operation into the GUI's data set and grid, after the
        // report has been given its GUI.
        report.execute(gui.getDataSet(), gui.gridControl);
    }

    protected void tearDown() {
        file.delete();
    }

    /** Air values of the shown rows, in order. */
    List air() {
        List values = new ArrayList();
        // One DataRow is reused; getDataRow copies row i of the view into it, in the current sort
        // and filter order.
        DataRow row = new DataRow(gui.dataSetView);
        for (int i = 0; i < gui.dataSetView.getRowCount(); i++) {
            gui.dataSetView.getDataRow(i, row);
            values.add(String.valueOf(row.getDouble("Air")));
        }
        return values;
    }

    public void testSortFilterAndTotals() throws Exception {
        assertEquals(4, gui.gridControl.getRowCount());
        // Here true sorts descending, giving Air 3.0, 2.5, 1.5, 0.5.
        new SortOperation(null, new String[] {"Air"}, new boolean[] {true}, false,
                          gui.dataSetView).perform(gui.dataSetView, gui.gridControl);
        assertEquals("[3.0, 2.5, 1.5, 0.5]", air().toString());

        FilterOperation filter = new FilterOperation(gui.dataSetView, null);
        // Soil >= 3 keeps the rows of 01/01, 01/03 and 01/04, and the date test drops 01/01. That
        // leaves Air 2.5 and 0.5, still in sorted order.
        filter.setFilterString("'Soil' >= 3 & 'Date' > 01/01/1990");
        filter.perform(gui.dataSetView, gui.gridControl);
        assertEquals("[2.5, 0.5]", air().toString());

        // Totals cover only the shown rows: Air 2.5 + 0.5 = 3.0 and Soil 3 + 5 = 8.0. Text columns
        // show "n/a", and units appear on the second row.
        gui.doUpdateTotals();
        assertEquals("3.0", gui.tblTotals.getValueAt(0, 3).toString());
        assertEquals("8.0", gui.tblTotals.getValueAt(0, 4).toString());
        assertEquals("n/a", gui.tblTotals.getValueAt(0, 1));
        assertEquals("moles", gui.tblTotals.getValueAt(1, 4));
    }

    public void testLoadSkipsTrailingBlankLine() throws Exception {
        // The extra newline gives an empty last line, which must not become a fifth row.
        load(RESULTS + "\n");
        assertEquals("[1.5, 3.0, 2.5, 0.5]", air().toString());
    }

    public void testEditedLoadKeepsOneEntryPerFile() throws Exception {
        FileLoadOperation load = new FileLoadOperation(null, file.getAbsolutePath(), new FileAttributes());
        // Rebuilding the operation from its edit dialog must not add a second copy of the one file
        // or of its attributes.
        new FileLoadGUI(load, null).getReportOperation(null);
        assertEquals(1, load.getFileNames().size());
        assertEquals(1, load.getFileAttributes().size());
    }

    public void testShowTopRows() throws Exception {
        // false sorts ascending: Soil 1, 3, 4, 5 puts Air 3.0 and 2.5 first.
        SortOperation sort = new SortOperation(null, new String[] {"Soil"}, new boolean[] {false},
                                               false, gui.dataSetView);
        sort.setNumRowsToShow(2);
        sort.perform(gui.dataSetView, gui.gridControl);
        assertEquals("[3.0, 2.5]", air().toString());
    }

    public void testShowMoreTopRowsThanThereAre() throws Exception {
        SortOperation sort = new SortOperation(null, new String[] {"Soil"}, new boolean[] {false},
                                               false, gui.dataSetView);
        // A limit of 9, above the four rows there are, shows them all.
        sort.setNumRowsToShow(9);
        sort.perform(gui.dataSetView, gui.gridControl);
        assertEquals("[3.0, 2.5, 1.5, 0.5]", air().toString());
    }

    /** A cutoff value the formula parser cannot parse, or cannot even read, fails the row limit. */
    public void testShowTopRowsFailsWhenTheCutoffCannotBeRead() throws Exception {
        // Two sets of Size values holding inch marks. For each set, the sort with a row limit must
        // throw ReportException; fail is reached only if it does not.
        String[] sizes = {"1\";1.0\n2\"-3\";3.0\n4\";2.0\n", "1\" long;1.0\n2\" long;3.0\n4\" long;2.0\n"};
        for (int i = 0; i < sizes.length; i++) {
            load("Pipe sizes\nSize;Air\nn/a;moles\n" + sizes[i]);
            SortOperation sort = new SortOperation(null, new String[] {"Size"}, new boolean[] {true},
                                                   false, gui.dataSetView);
            sort.setNumRowsToShow(2);
            try {
                sort.perform(gui.dataSetView, gui.gridControl);
                fail("the row limit was not applied to " + sizes[i]);
            } catch (ReportException expected) {
            }
        }
    }

    public void testSaveDataWritesShownRowsAndTotals() throws Exception {
        JFrame frame = new JFrame();
        // The grid goes into a packed frame so that it has a font to measure when saving.
        frame.getContentPane().add(gui.gridControl);
        frame.pack();
        try {
            // TimeZone is removed, so the saved header must read Date, Time, Air, Soil.
            ColumnOrderOperation delete = new ColumnOrderOperation(ColumnOrderOperation.DELETE, null);
            delete.setColumnName("TimeZone");
            delete.perform(gui.dataSetView, gui.gridControl);
            new SortOperation(null, new String[] {"Soil"}, new boolean[] {false}, false,
                              gui.dataSetView).perform(gui.dataSetView, gui.gridControl);
            File out = File.createTempFile("saved", ".txt");
            FileSaveOperation save = new FileSaveOperation(null, out.getAbsolutePath(),
                                                           new FileAttributes());
            save.perform(gui.dataSetView, gui.gridControl);

            List lines = new ArrayList();
            BufferedReader r = new BufferedReader(new FileReader(out));
            for (String line = r.readLine(); line != null; line = r.readLine())
                lines.add(fields(line));
            r.close();
            out.delete();
            // Seven lines: the header, four rows sorted by Soil, then two more lines with the
            // totals last. The totals are Air 7.5 = 1.5+3.0+2.5+0.5 and Soil 13 = 4+1+3+5, written
            // in six-digit E notation.
            assertEquals(7, lines.size());
            assertEquals("[Date, Time, Air, Soil]", lines.get(0).toString());
            assertEquals("[01/02/1990, 00:00:00, 3.000000E0, 1.000000E0]", lines.get(1).toString());
            assertEquals("[01/04/1990, 00:00:00, 5.000000E-1, 5.000000E0]", lines.get(4).toString());
            assertEquals("[n/a, n/a, 7.500000E0, 1.300000E1]", lines.get(6).toString());
        } finally {
            frame.dispose();
        }
    }

    static List fields(String line) {
        List fields = new ArrayList();
        // split drops trailing empty fields, and each kept field is trimmed of its padding.
        String[] parts = line.split(";");
        for (int i = 0; i < parts.length; i++)
            fields.add(parts[i].trim());
        return fields;
    }
}
