/*
 * Runs DAVE's database jobs against a live server. setUp builds RISK_DB from the hapem5_risk.sql
 * resource, and makeDatabase records each database it creates in databases so that tearDown closes
 * its connection and drops it. Tests set up the risk dimensions, query them through
 * RiskDataProvider, format and write tables, fill label placeholders, export files and open the
 * NAAQS viewers. Viewer results are read back from their window by shownRows, which finds the
 * frame by title and then its first JTable with findTable.
 */
package gov.zenleza.trim.dave;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import junit.framework.TestCase;

/**
 * The DAVE jobs on a MariaDB/MySQL server (DBManager.HOST_NAME, user MYSQL_USER): databases made
 * here from the scripts beside this class and dropped at the end.
 */
public class DaveDatabaseTest extends TestCase {

    private static final String RISK_DB = "p11_dave_risk";
    /**
     * Names of the databases made by makeDatabase, in creation order, for tearDown to drop.
     */
    private List databases = new ArrayList();

    protected void setUp() throws Exception {
        makeDatabase(RISK_DB, "hapem5_risk.sql");
    }

    protected void tearDown() throws Exception {
        for (int i = 0; i < databases.size(); i++) {
            // The connection to the database is closed before the drop, which is issued through
            // the connection opened with an empty name.
            DBManager.closeConnection((String) databases.get(i));
            DBManager.openConnection("").createStatement().executeUpdate(
                "DROP DATABASE IF EXISTS " + databases.get(i));
        }
    }

    private void makeDatabase(String name, String script) throws Exception {
        Statement statement = DBManager.openConnection("").createStatement();
        // A leftover from an earlier run is dropped first, so that CREATE does not fail.
        statement.executeUpdate("DROP DATABASE IF EXISTS " + name);
        statement.executeUpdate("CREATE DATABASE " + name);
        // The name is recorded right after creation, so tearDown drops the database even if the
        // script below fails.
        databases.add(name);
        // USE makes the script's unqualified table names land in the new database.
        statement.executeUpdate("USE " + name);
        BufferedReader in = new BufferedReader(new InputStreamReader(
            getClass().getResourceAsStream(script), "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            // Only lines ending in ";" run, with the semicolon cut off; all other lines are
            // skipped. Each statement must therefore fit on one line, and blank or comment lines
            // are ignored.
            if (line.endsWith(";")) {
                statement.executeUpdate(line.substring(0, line.length() - 1));
            }
        }
        in.close();
    }

    /** The dimensions EntryFrame.setUpDimensions makes for a HAPEM5 risk database. */
    private Vector riskDimensions() {
        // Order matters: chooseDimensions pairs its values with these by index. Persons and Start
        // Years take their values through the dependent variable at index 0.
        Vector dims = new Vector();
        dims.add(new DependentVariable(RISK_DB, "Health Endpoints",
            DaveConstants.HEALTH_ENDPOINTS_VALUES, DaveConstants.HEALTH_ENDPOINTS_LOCATIONS,
            new String[] {"per ug/m3", "unitless"}));
        dims.add(new IndependentVariable(RISK_DB, "Chemicals", "chemicals", "ChemName", "chemical_num"));
        dims.add(new IndependentVariable(RISK_DB, "Persons", (DependentVariable) dims.get(0), "person_num"));
        dims.add(new IndependentVariable(RISK_DB, "Start Years", (DependentVariable) dims.get(0), "year_num"));
        dims.add(new IndependentVariable(RISK_DB, "Source Types", "sourcetypes", "SourceTypeName", "SourceTypeID"));
        dims.add(new IndependentVariable(RISK_DB, "Counties", "counties", "county_name", "county_id"));
        return dims;
    }

    /** Chooses one value of each dimension, but for the persons, which get the given option. */
    private Vector chooseDimensions(String personsOption) throws Exception {
        Vector dims = riskDimensions();
        // One value per dimension, in riskDimensions order; null marks Persons.
        String[] values = {"Cancer Risk", "Benzene", null, "1990", "Major", "Alamance"};
        for (int i = 0; i < dims.size(); i++) {
            DataDimension dim = (DataDimension) dims.get(i);
            if (values[i] == null) {
                // Persons select every available value. As the tests below show, "Mean" averages
                // them into one value, while "All" leaves them as a remaining dimension.
                dim.setSelectValues(dim.getAvailValues());
                dim.setSelectOption(personsOption, false);
            } else {
                dim.setSelectedValue(values[i]);
                // Every other dimension gets the option "One" with its single chosen value.
                dim.setSelectOption("One", false);
            }
        }
        return dims;
    }

    public void testDatabaseOfOneTypeIsFoundAndListed() throws Exception {
        // The type is found from the tables present. Once counties is deleted, it no longer
        // matches, and findDatabaseType gives null.
        assertEquals(DaveConstants.HH_RISK_HAPEM, DBManager.findDatabaseType(RISK_DB));
        Vector listed = new ListDatabaseTable(DaveConstants.HH_RISK_HAPEM)
            .getDatabaseNames(DaveConstants.HH_RISK_HAPEM);
        assertTrue(listed.toString(), listed.contains(RISK_DB));

        DBManager.deleteTable(RISK_DB, "counties");
        assertNull(DBManager.findDatabaseType(RISK_DB));
    }

    public void testSingleValueIsTheAverageOfTheRows() throws Exception {
        RiskDataProvider provider = new RiskDataProvider(chooseDimensions("Mean"),
            DaveConstants.BASIC_TABLE);
        // With Mean for persons, no dimension is left, and the query yields one row.
        assertEquals(0, provider.getRemainingDimensions().size());
        ResultSet rs = provider.executeQuery(RISK_DB, (String) provider.getQueries());
        assertTrue(rs.next());

        // The same average, computed in SQL over the script's rows for the chosen chemical, source
        // type and county. It is 2.0E-6, and the provider must match it to within 1e-15.
        ResultSet sql = DBManager.openConnection(RISK_DB).createStatement().executeQuery(
            "SELECT AVG(risk_value) FROM cancer_risk WHERE chemical_num = 1 "
                + "AND SourceTypeID = 1 AND county_id = 37001");
        sql.next();
        assertEquals(2.0E-6, sql.getDouble(1), 1e-15);
        assertEquals(sql.getDouble(1), rs.getDouble(1), 1e-15);
    }

    /** As DaveMainGUI makes a basic table of one multi-value variable. */
    public void testBasicTableFile() throws Exception {
        RiskDataProvider provider = new RiskDataProvider(chooseDimensions("All"),
            DaveConstants.BASIC_TABLE);
        Vector remaining = provider.getRemainingDimensions();
        ((IndependentVariable) remaining.get(0)).setOrder("Y0");
        PlotDataFormatter formatter = new PlotDataFormatter(remaining,
            provider.executeQuery(RISK_DB, (String) provider.getQueries()));
        // populateHash fills the formatter from the result set before createDataSets reads it.
        formatter.populateHash();
        DaveDataSets dataSets = formatter.createDataSets(provider.getValueColumn(), "TableOutput");

        TableDialogModel model = new TableDialogModel();
        model.setTitleText("Cancer Risk");
        model.setRowLabel("Persons");
        model.setColumnLabel("Cancer Risk");
        File file = File.createTempFile("p11-basic", ".csv");
        file.deleteOnExit();
        new TableCreator(file, ',', 2, model, remaining.size()).printToFile(dataSets);

        List lines = readLines(file);
        assertTrue(lines.toString(), lines.contains("\"Persons\",\"Cancer Risk\""));
        // The rows for persons 1, 2 and 3 follow each other: 1.00E-06, 3.00E-06 and 2.00E-06.
        // These average to the 2.0E-6 expected by the Mean test.
        int row = lines.indexOf("\"1\",\"1.00E-06\"");
        assertTrue(lines.toString(), row > 0);
        assertEquals("\"2\",\"3.00E-06\"", lines.get(row + 1));
        assertEquals("\"3\",\"2.00E-06\"", lines.get(row + 2));
    }

    /** As DaveMainGUI makes one table for each county: the chosen values go into every label. */
    public void testLabelsTakeTheChosenValues() throws Exception {
        // Keys are dimension names, used as ${...} placeholders.
        HashMap chosen = new HashMap();
        chosen.put("Chemicals", "Benzene");
        chosen.put("Counties", "Alamance");
        TableDialogModel model = new TableDialogModel();
        model.setTitleText("Cancer Risk in ${Counties}");
        model.setSubtitleText("${Chemicals} in ${Counties}");
        model.setFooterText("County: ${Counties}");
        model.setFileName("risk_${Counties}.csv");
        // checkAllLabels is true here, where every placeholder has a value in chosen.
        // updateAllLabels then replaces the placeholders in the title, subtitle, footer and file
        // name.
        assertTrue(model.checkAllLabels(chosen));
        model.updateAllLabels();
        assertEquals("Cancer Risk in Alamance", model.getTitleText());
        assertEquals("Benzene in Alamance", model.getSubtitleText());
        assertEquals("County: Alamance", model.getFooterText());
        assertEquals("risk_Alamance.csv", model.getFileName());
    }

    /** A variable built from the database: each row's unit goes with that row's ID. */
    public void testDatabaseBuiltVariableGivesTheUnitOfTheChosenValue() throws Exception {
        // Units are given per row of chemicals.chemical_num, and "Formaldehyde, total" takes the
        // second one, "ug/m3".
        DependentVariable risk = new DependentVariable(RISK_DB, "Cancer Risk", "cancer_risk.risk_value",
            "chemicals.ChemName", "chemicals.chemical_num", new String[] {"per ug/m3", "ug/m3"});
        risk.setSelectedValue("Formaldehyde, total");
        assertEquals("ug/m3", risk.getUnits());
    }

    /** The persons' values come from the table of the health endpoint, which is not chosen yet. */
    public void testVariablePanelIsBuiltWhenItsValuesCannotBeRead() throws Exception {
        DependentVariable endpoints = (DependentVariable) riskDimensions().get(0);
        // Persons reads its values through the health endpoints variable, which has nothing
        // selected, so the values cannot be read. The panel must still build and show "All".
        DataDimensionGUI gui = new DataDimensionGUI(
            new IndependentVariable(RISK_DB, "Persons", endpoints, "person_num"), null);
        assertEquals("All", gui.getSelectedText());
    }

    public void testExportQuotesFieldsAndWritesAllForNull() throws Exception {
        File file = File.createTempFile("p11-export", ".csv");
        file.deleteOnExit();
        // run returns false for this export. Null source types come out as "ALL", and every field
        // is quoted, so the comma in "Formaldehyde, total" stays inside one field.
        assertFalse(Export.run(null, RISK_DB, DaveConstants.HH_RISK_HAPEM, ',', file.getPath(),
            "cancer_risk"));
        List lines = readLines(file);
        // The header plus four data rows.
        assertEquals(5, lines.size());
        assertEquals("\"Run No.\",\"Person No.\",\"Year\",\"Home Sector\",\"Chemical No.\",\"CAS\","
            + "\"Chemical Name\",\"SourceTypeID\",\"SourceType\",\"CountyID\",\"County\","
            + "\"Risk Value\",\"Units\"", lines.get(0));
        assertTrue(lines.toString(), lines.contains("\"1\",\"4\",\"1990\",\"2\",\"2\",\"50-00-0\","
            + "\"Formaldehyde, total\",\"ALL\",\"ALL\",\"37003\",\"Alexander\",\"0.000006\",\"per ug/m3\""));
    }

    public void testExportOfAhqWritesEachColumnUnderItsLabel() throws Exception {
        Statement statement = DBManager.openConnection(RISK_DB).createStatement();
        // The tables the ahq export reads, mostly left empty; only ahq_risk and metrics get a row.
        String[] tables = {"ahq_risk (person_num INT, StudyAreaID INT, FacilityID INT, SourceTypeID INT, "
            + "chemical_num INT, organ_num INT, risk_value DOUBLE, year_num INT)",
            "ahq (person_num INT, age INT, gender CHAR(1), RaceID INT, hsect INT)",
            "sectors (hsect INT, sectorName VARCHAR(20), RType CHAR(2))",
            "races (RaceID INT, raceDesc VARCHAR(20), RType CHAR(2))",
            "dave_organs (organ_num INT, organ_name VARCHAR(20), cas_list TEXT)",
            "dave_studyareas (StudyAreaID INT, StudyAreaName VARCHAR(20))",
            "dave_facilities (FacilityID INT, FacilityName VARCHAR(20))",
            "metrics (metric_desc VARCHAR(20), units VARCHAR(20))"};
        for (int i = 0; i < tables.length; i++) {
            statement.executeUpdate("CREATE TABLE " + tables[i]);
        }
        // Person 7, study area 3, facility 4, source type 1, chemical 1, organ 0, risk 0.5, year
        // 1990.
        statement.executeUpdate("INSERT INTO ahq_risk VALUES (7, 3, 4, 1, 1, 0, 0.5, 1990)");
        statement.executeUpdate("INSERT INTO metrics VALUES ('ahq', 'unitless')");
        File file = File.createTempFile("p11-ahq", ".txt");
        file.deleteOnExit();
        assertFalse(Export.run(null, RISK_DB, "Human Health Risk Metrics (HAPEM5)", ';',
            file.getPath(), "ahq"));
        List lines = readLines(file);
        // Only the line ends are compared, since the leading person, study area and facility
        // columns find no rows in the empty tables.
        assertTrue(lines.get(0).toString(), lines.get(0).toString().endsWith(
            ";Source Type ID;Source Type Name;Chemical ID;CAS;Chemical Name;Organ ID;Organ Name;"
            + "CAS List;Risk Value;Units;Year"));
        // Source type 1 and chemical 1 come from the script's tables as Major and 71-43-2 Benzene.
        // Organ 0, with no dave_organs row, gives ALL twice, and the units come from the metrics
        // row.
        assertTrue(lines.get(1).toString(), lines.get(1).toString().endsWith(
            ";1;Major;1;71-43-2;Benzene;0;ALL;ALL;0.5;unitless;1990"));
    }

    public void testNaaqsViewerShowsTheResultsOfAScenario() throws Exception {
        // Made through makeDatabase so that tearDown drops it along with RISK_DB.
        makeDatabase("p11_dave_naaqs", "naaqs.sql");
        DaveNaaqs naaqs = new DaveNaaqs();
        List valid = new ArrayList();
        // The new NAAQS database is listed and the risk database is not.
        Collections.addAll(valid, naaqs.getDatabases(DBManager.HOST_NAME));
        assertTrue(valid.contains("p11_dave_naaqs"));
        assertFalse(valid.contains(RISK_DB));
        naaqs.setDatabase("p11_dave_naaqs");
        // generateResults opens a window titled "DAVE-NAAQS", which shownRows reads and closes;
        // rows are compared sorted, as strings.
        naaqs.generateResults("Current", "All", "All");
        assertEquals("[[Boston, Mortality, Smith, 2000, 30, 99, Ref A, Abstract A, D24HourMean, 10.0, 10.0, 8.0, 12.0, 1000.0, 0.01], "
            + "[Denver, Hospital Admissions, Jones, 2001, 65, 99, Ref B, Abstract B, D24HourMean, 20.0, 20.0, 15.0, 25.0, 2000.0, 0.02]]",
            shownRows("DAVE-NAAQS"));
    }

    public void testNaaqsExposureViewerGivesEachResultItsOwnPercentiles() throws Exception {
        makeDatabase("p11_dave_naaqs_expo", "naaqs_expo.sql");
        DaveNaaqsExpo naaqs = new DaveNaaqsExpo();
        naaqs.setDatabase("p11_dave_naaqs_expo");
        naaqs.generateResults("PersonsAffected", "Linear", "Children", "Current", "All", "Lung Function");
        // Each city has its own pair of values, 100/150 and 200/260, rather than one pair shared
        // by both.
        assertEquals("[[Boston, 100.0, 150.0], [Denver, 200.0, 260.0]]", shownRows("DAVE-NAAQS-Exposure"));
    }

    /** The rows of the table window with the title, sorted; the window is closed. */
    private String shownRows(String title) {
        // The first displayable frame with exactly this title is used; its table model is still
        // read after the frame is disposed.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i].isDisplayable() && title.equals(frames[i].getTitle())) {
                TableModel model = findTable(frames[i]).getModel();
                frames[i].dispose();
                List rows = new ArrayList();
                for (int r = 0; r < model.getRowCount(); r++) {
                    List row = new ArrayList();
                    for (int c = 0; c < model.getColumnCount(); c++) {
                        row.add(model.getValueAt(r, c));
                    }
                    rows.add(row.toString());
                }
                // Sorting the rows' string forms makes the result independent of display order.
                Collections.sort(rows);
                return rows.toString();
            }
        }
        // fail throws, so the null return only satisfies the compiler.
        fail("No window " + title);
        return null;
    }

    private JTable findTable(Container container) {
        // Depth-first search: a JTable is returned as soon as it is met, before any later
        // siblings; the result is null if there is none.
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JTable) {
                return (JTable) components[i];
            }
            if (components[i] instanceof Container) {
                JTable table = findTable((Container) components[i]);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }

    private static List readLines(File file) throws Exception {
        List lines = new ArrayList();
        BufferedReader in = new BufferedReader(new FileReader(file));
        for (String line; (line = in.readLine()) != null;) {
            lines.add(line);
        }
        in.close();
        return lines;
    }
}
