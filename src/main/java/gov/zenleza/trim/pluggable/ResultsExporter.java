/*
 * Copies and sums up the results files of each scenario's last fate simulation. The file-based
 * exportObjects loops over the scenarios. It reads each results file of the chosen kinds into a
 * Table with read and writes it back out with write, which can transpose it. summary reads the
 * mass or mole files again and builds one Table with one total column per chemical file. The GUI
 * overload only opens an ExporterDialog that is handed this exporter and the objects. Output files
 * are written with FileWriter, which replaces any existing file of the same name.
 */
package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.util.ExporterDialog;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Exports the results of a scenario's last simulation as ';'-delimited spreadsheets in a
 * directory: a copy of each results file of the chosen kinds (mass, moles, concentration) and a
 * summary, the total of each chemical over all compartments at each time step, by mass or by
 * moles. Time steps are the rows, or the compartments are (the tables are transposed).
 */
public class ResultsExporter extends Exporter {

    /**
     * Used both to split cells when reading and to join them when writing, so the output keeps the
     * input's delimiter.
     */
    private static final String DELIMITER = ";";

    /** Kinds of results files, as Simulation.getResultsFileNames numbers them. */
    private static final int MOLES = 1, MASS = 2, CONC = 3;

    /** A results file: the lines before the column names, then the rows of cells. */
    private static class Table {
        /**
         * header holds the text lines, written back unchanged. rows holds a String[] per line, and
         * row 0 is the line of column names.
         */
        Array header = new Array();
        Array rows = new Array();
    }

    public ResultsExporter() {
        super("Results Exporter");
    }

    /**
     * GUI export: opens the dialog that asks for the directory and the options.
     */
    public boolean exportObjects(String initialDir, Array objects) throws Exception {
        // Writes nothing itself and always returns true. The dialog gets the directory, this
        // exporter and the objects.
        ExporterDialog dialog = new ExporterDialog("Results Exporter", initialDir, this, objects, null);
        MainGUI.addDesktopComponent(dialog);
        return true;
    }

    /**
     * Writes the spreadsheets of each scenario into dir.
     *
     * @return the names of the files written
     * @throws TRIMException if an object is not a scenario or has no results
     */
    public Array exportObjects(Array objects, File dir, boolean timeStepsAsRows, boolean mass, boolean moles,
                               boolean conc, boolean summaryByMass) throws Exception {
        Array written = new Array();
        for (ArrayIterator i = objects.begin(); !i.atEnd(); i.advance()) {
            // The export stops at the first object that is not a scenario, and files already
            // written for earlier scenarios stay in dir.
            if (!(i.get() instanceof Scenario))
                throw new TRIMException("Results can be exported for scenarios only.");
            Scenario scenario = (Scenario) i.get();
            Simulation sim = scenario.getFateSimulation();
            // ALL is used only to test that the simulation left any results at all.
            if (sim == null || sim.getResultsFileNames(Simulation.ALL).length == 0)
                throw new TRIMException("The scenario '" + scenario.getName()
                        + "' has no results to export: run it first.");
            // kinds and chosen are parallel arrays: entry k of one goes with entry k of the other.
            // Files are therefore written mass first, then moles, then concentration.
            int[] kinds = { MASS, MOLES, CONC };
            boolean[] chosen = { mass, moles, conc };
            for (int k = 0; k < kinds.length; k++) {
                String[] files = chosen[k] ? sim.getResultsFileNames(kinds[k]) : new String[0];
                for (int f = 0; f < files.length; f++) {
                    // Checked before each file. Thread.interrupted also clears the flag, and files
                    // written before the abort stay in place.
                    if (Thread.interrupted())
                        throw new InterruptedException("Export aborted");
                    // Only the file's own name is kept, so a later file with the same name
                    // replaces an earlier one in dir.
                    File out = new File(dir, new File(files[f]).getName());
                    write(read(files[f]), out, timeStepsAsRows);
                    written.add(out.getName());
                }
            }
            // The summary is named from the scenario's file name plus its kind; for example,
            // "lake" with summaryByMass gives "lake_summary_mass.txt".
            File out = new File(dir, scenario.getFileName() + "_summary_" + (summaryByMass ? "mass" : "moles") + ".txt");
            // Written even when no kind is chosen. The files are read again rather than reusing
            // the tables copied above.
            write(summary(sim.getResultsFileNames(summaryByMass ? MASS : MOLES)), out, timeStepsAsRows);
            written.add(out.getName());
        }
        return written;
    }

    /**
     * Sums, for each results file (one chemical), the compartment columns of each row.
     */
    private static Table summary(String[] files) throws Exception {
        Table summary = new Table();
        for (int f = 0; f < files.length; f++) {
            // Average files are skipped, so they get no total column.
            if (CommonExportHelper.isAverageFile(files[f]))
                continue;
            Table t = read(files[f]);
            for (int r = 0; r < t.rows.size(); r++) {
                String[] cells = (String[]) t.rows.at(r);
                String total;
                // Row 0 holds the column names. Its total cell is the file name without its
                // extension: "Nitrate.txt" gives "Total Nitrate", and a name with no dot is kept
                // whole.
                if (r == 0) {
                    String name = new File(files[f]).getName();
                    total = "Total " + name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.'));
                } else if (r == 1) {
                    // Row 1 is not summed: its fourth cell is copied as it is, or left empty if
                    // the row has no fourth cell.
                    total = cells.length > 3 ? cells[3] : "";
                } else {
                    double sum = 0.0;
                    // The first three columns are never summed. From index 3 on, each cell that
                    // parses is added and other cells are skipped. For example, "a;b;c;3.5;x;1.5"
                    // sums to 5.0.
                    for (int c = 3; c < cells.length; c++) {
                        try {
                            sum += Double.parseDouble(cells[c]);
                        } catch (NumberFormatException exc) {
                            // not a value
                        }
                    }
                    total = String.valueOf(sum);
                }
                // Rows are matched by index only. The first file gives each row its first three
                // cells, so every row needs at least three cells or an
                // ArrayIndexOutOfBoundsException ends the export. Each later file appends one
                // total, so after n files a row has 3 + n cells.
                if (summary.rows.size() <= r)
                    summary.rows.add(new String[] { cells[0], cells[1], cells[2], total });
                else {
                    String[] old = (String[]) summary.rows.at(r);
                    // A Java array cannot grow, so a copy one cell longer replaces the old row
                    // through put.
                    String[] longer = new String[old.length + 1];
                    System.arraycopy(old, 0, longer, 0, old.length);
                    longer[old.length] = total;
                    summary.rows.put(r, longer);
                }
            }
        }
        return summary;
    }

    /**
     * Reads a results file: lines before the one starting with "Date" are header lines.
     */
    private static Table read(String fileName) throws Exception {
        Table t = new Table();
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Once any row exists, no later line counts as a header. The "Date;" test
                // therefore only decides where the first data line is. Lines before it, blank ones
                // included, are header lines, and blank lines after it are dropped.
                if (t.rows.isEmpty() && !line.startsWith("Date" + DELIMITER)) {
                    t.header.add(line);
                } else if (line.trim().length() > 0) {
                    // The limit -1 keeps trailing empty cells: "a;b;;" gives four cells, not two.
                    String[] row = line.split(DELIMITER, -1);
                    for (int c = 0; c < row.length; c++)
                        row[c] = row[c].trim();
                    t.rows.add(row);
                }
            }
        } finally {
            reader.close();
        }
        return t;
    }

    private static void write(Table t, File file, boolean rowsAreTimeSteps) throws Exception {
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            for (int h = 0; h < t.header.size(); h++) {
                writer.write((String) t.header.at(h));
                writer.newLine();
            }
            // Width is the longest row. Shorter rows are padded with empty cells so every line has
            // the same number of cells.
            int width = 0;
            for (int r = 0; r < t.rows.size(); r++)
                width = Math.max(width, ((String[]) t.rows.at(r)).length);
            // When transposed, output line l is column l taken across all rows. For example, 3
            // rows of 4 cells become 4 lines of 3 cells. Header lines are written unchanged either
            // way.
            int lines = rowsAreTimeSteps ? t.rows.size() : width;
            int cells = rowsAreTimeSteps ? width : t.rows.size();
            for (int l = 0; l < lines; l++) {
                for (int c = 0; c < cells; c++) {
                    String[] row = (String[]) t.rows.at(rowsAreTimeSteps ? l : c);
                    int index = rowsAreTimeSteps ? c : l;
                    if (c > 0)
                        writer.write(DELIMITER);
                    writer.write(index < row.length ? row[index] : "");
                }
                writer.newLine();
            }
        } finally {
            writer.close();
        }
    }

    public String getFileExtension() {
        return "txt";
    }

    public String getFileTypeDescription() {
        return "TRIM results spreadsheets";
    }
}
