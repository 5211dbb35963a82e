/*
 * Drives the inhalation risk metrics setup end to end against a local server reached through the
 * MySQL driver. setUp first runs tearDown to clear leftovers, then creates four small databases
 * and a temporary description file; tearDown drops all five names in DBS and deletes the file. The
 * tests open the setup panel on a state object from metricsObject and finish the database step.
 * They then click choices found by their labels through the recursive button, list and
 * multiDisplay searches, validate, write the control file and check its lines as a set. The first
 * test also serializes the state object and checks that a new window shows the same choices.
 */
package gov.zenleza.trim.risk.inhmetrics;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.JList;

import junit.framework.TestCase;

/**
 * The inhalation risk metrics setup on small HAPEM-based databases in MariaDB: selections made in
 * the panels are validated, written to a control file, and come back after the state object is
 * saved and loaded.
 */
public class InhMetricsSessionTest extends TestCase {

    /**
     * setUp never creates inhmt_out; it is the metrics database named in the parameters, and it is
     * listed here so tearDown removes it whenever it exists.
     */
    private static final String[] DBS = {"inhmt_risk", "inhmt_hapem", "inhmt_tox", "inhmt_res", "inhmt_out"};

    /**
     * A fresh temporary file per test, passed as INH_RISK_METRICS_TXT and deleted in tearDown.
     */
    private File descFile;

    /**
     * No database is named in the URL, so every statement run through sql must qualify table names
     * with their database, as setUp does.
     */
    private Connection server() throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        return DriverManager.getConnection("jdbc:mysql://localhost/", System.getProperty("MYSQL_USER"),
                                           System.getProperty("MYSQL_PASSWORD"));
    }

    /**
     * Opens a new connection per call and runs the statements in order on one Statement before
     * closing the connection.
     */
    private void sql(String[] statements) throws Exception {
        Connection c = server();
        Statement st = c.createStatement();
        for (int i = 0; i < statements.length; i++) {
            st.execute(statements[i]);
        }
        c.close();
    }

    protected void setUp() throws Exception {
        // The defaults are stored as system properties so that server and metricsObject read the
        // same user and password.
        if (System.getProperty("MYSQL_USER") == null) System.setProperty("MYSQL_USER", "root");
        if (System.getProperty("MYSQL_PASSWORD") == null) System.setProperty("MYSQL_PASSWORD", "");
        // Clearing leftovers first keeps create database from failing on a database an earlier run
        // did not drop.
        tearDown();
        // The control table points the micro database at inhmt_hapem, whose AgeBins give groups 0
        // to 17, 18 to 64, and 65 with no end; the cancer and noncancer rows differ only in source
        // type, Major against Area.
        sql(new String[] {
            "create database inhmt_risk", "create database inhmt_hapem", "create database inhmt_tox",
            "create database inhmt_res",
            "create table inhmt_risk.control (control_info varchar(40), control_value varchar(40))",
            "insert into inhmt_risk.control values ('micro model','hapem'), ('micro database','inhmt_hapem')",
            "create table inhmt_risk.cancer_risk (year_num int, person_num int, state_id int, sourcetypeid int, chemical_num int)",
            "insert into inhmt_risk.cancer_risk values (1999, 1, 48, 1, 1)",
            "create table inhmt_risk.noncancer_risk like inhmt_risk.cancer_risk",
            "insert into inhmt_risk.noncancer_risk values (1999, 1, 48, 2, 1)",
            "create table inhmt_risk.chemicals (chemical_num int, ChemName varchar(40))",
            "insert into inhmt_risk.chemicals values (1, 'Benzene')",
            "create table inhmt_risk.states (state_name varchar(40), state_id int)",
            "insert into inhmt_risk.states values ('Texas', 48)",
            "create table inhmt_risk.sourcetypes (SourceTypeName varchar(40), SourceTypeID int)",
            "insert into inhmt_risk.sourcetypes values ('Major', 1), ('Area', 2)",
            "create table inhmt_hapem.races (RaceID int, RaceDesc varchar(40))",
            "insert into inhmt_hapem.races values (1, 'White'), (2, 'Black')",
            "create table inhmt_hapem.AgeBins (agebin int, start_age int, end_age int)",
            "insert into inhmt_hapem.AgeBins values (1, 0, 17), (2, 18, 64), (3, 65, null)",
            "create table inhmt_tox.hhbenchmark (ChemName varchar(40))",
            "insert into inhmt_tox.hhbenchmark values ('Benzene')",
            "create table inhmt_tox.hheffects (ChemName varchar(40))",
            "insert into inhmt_tox.hheffects values ('Benzene')",
            "create table inhmt_res.res_period (years int)", "insert into inhmt_res.res_period values (12)"});
        descFile = File.createTempFile("inhmtdesc", ".txt");
    }

    protected void tearDown() throws Exception {
        for (int i = 0; i < DBS.length; i++) {
            sql(new String[] {"drop database if exists " + DBS[i]});
        }
        // descFile is still null when setUp calls tearDown before creating the file, since JUnit
        // makes a new test object for each test.
        if (descFile != null) descFile.delete();
    }

    /** Opens the setup window contents on a state object, as InhMetricsObject.showGUI does. */
    private MainInhMetricsPane open(InhMetricsObject obj) {
        InhMetricsFrame frame = new InhMetricsFrame(obj);
        frame.setStateObject(obj);
        return frame.myInhMetricsPanel;
    }

    /**
     * Depth-first search for the first button whose text equals text exactly, HTML labels
     * included; returns null when none matches.
     */
    private static AbstractButton button(Container c, String text) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof AbstractButton && text.equals(((AbstractButton) cs[i]).getText())) {
                return (AbstractButton) cs[i];
            }
            if (cs[i] instanceof Container) {
                AbstractButton b = button((Container) cs[i], text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * Returns the first JList met depth first, so in a panel with several lists only the earliest
     * one is reached.
     */
    private static JList list(Container c) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof JList) return (JList) cs[i];
            if (cs[i] instanceof Container) {
                JList l = list((Container) cs[i]);
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Same depth-first search for a MultiDisplayPanel; on a match inside a child container, that
     * child is searched a second time to return it.
     */
    private static MultiDisplayPanel multiDisplay(Container c) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof MultiDisplayPanel) return (MultiDisplayPanel) cs[i];
            if (cs[i] instanceof Container && multiDisplay((Container) cs[i]) != null) return multiDisplay((Container) cs[i]);
        }
        return null;
    }

    /** Selects the first entry, "Each", of every list in c. */
    private static void selectEach(Container c) {
        // The search does not look inside a JList, but it does look inside any other container, so
        // lists nested at any depth are reached.
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof JList) ((JList) cs[i]).setSelectedIndex(0);
            else if (cs[i] instanceof Container) selectEach((Container) cs[i]);
        }
    }

    /** The lines of a written control file, which is then deleted. */
    private static HashSet linesOf(File ctrl) throws Exception {
        // Lines are kept as a set, so their order and any duplicates are lost and tests can only
        // check presence.
        HashSet lines = new HashSet();
        BufferedReader br = new BufferedReader(new FileReader(ctrl));
        for (String l = br.readLine(); l != null; l = br.readLine()) lines.add(l);
        br.close();
        ctrl.delete();
        return lines;
    }

    /** The module with the settings a scenario gives it: the test databases and the description file. */
    private InhMetricsObject metricsObject() throws Exception {
        InhMetricsObject obj = new InhMetricsObject();
        HashMap params = new HashMap();
        params.put("MYSQL_USER", System.getProperty("MYSQL_USER"));
        params.put("MYSQL_PASSWORD", System.getProperty("MYSQL_PASSWORD"));
        params.put("INH_RISK_DB", "inhmt_risk");
        params.put("HH_TOX_DB", "inhmt_tox");
        params.put("RES_PER_DB", "inhmt_res");
        // inhmt_out does not exist yet when the tests run.
        params.put("INH_RISK_METRICS_DB", "inhmt_out");
        params.put("INH_RISK_METRICS_TXT", descFile.getPath());
        obj.specifyParameterValues(params);
        return obj;
    }

    public void testSelectionsValidatedWrittenSavedAndLoaded() throws Exception {
        InhMetricsObject obj = metricsObject();

        MainInhMetricsPane pane = open(obj);
        pane.myDatabasePanel.doneButton_actionPerformed(null);
        // A null event is passed, and after this step the tab at index 1 must be enabled.
        assertTrue(pane.isEnabledAt(1));
        // the HAPEM age groups come from the micro database
        pane.myIndividualPanel.readAllValues();
        // readAllValues must run before the getters: max1 is 17, the end of the first AgeBins row,
        // and min3 is 65, the start of the third, returned as text.
        assertEquals(17, pane.myIndividualPanel.getMax1());
        assertEquals("65", pane.myIndividualPanel.getMin3());

        File ctrl = File.createTempFile("inhmtctrl", ".txt");
        // Any exception counts, because writing has to fail before the selections are validated.
        try {
            obj.writeControlFile(ctrl);
            fail("an unvalidated session must not write a control file");
        } catch (Exception expected) {
        }
        // The labels must match the panels' button texts exactly; these clicks set the choices
        // checked in the file below.
        button(pane.myGroupingPanel, "Across all chemicals").doClick();
        button(pane.myGroupingPanel, "Females").doClick();
        list(pane.myGroupingPanel).setSelectedValue("Black", false);
        button(pane.myIndividualPanel, "95th").doClick();
        button(pane.myIndividualPanel, "Minimum age of group").doClick();
        button(pane.myPopulationPanel, "Hazard Bin Frequency Counts").doClick();
        // On failure the text of the validation box becomes the assertion message.
        assertTrue(pane.myControlFilePanel.ValidationMessageBox.getText(),
                   pane.myControlFilePanel.validateSelections());
        assertTrue(obj.writeControlFile(ctrl));

        HashSet lines = linesOf(ctrl);
        // Each expected line must be present, and other lines are allowed: Black is written as
        // race=2, its RaceID, and Females as gender=F.
        String[] expected = {"micro model=hapem", "micro database=inhmt_risk", "risk metrics database=inhmt_out",
            "analysis year=each", "gender=F", "race=2", "chemical aggregation_all=true",
            "chemical aggregation_woe=false", "max age 1=17", "max age 2=64", "max age 5=69",
            "individual percentile=95", "population percentile=95", "individual res_percentile_lifetime=true",
            "individual starting age for agegroups=min", "hbf=true", "rbf=false", "noncancer bin 1=0.001"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(expected[i] + " in " + lines, lines.contains(expected[i]));
        }

        // save (as the standalone launcher does) and load into a new window
        obj.closeGUI();
        // The GUI is closed first, then the object is written to a byte array and read back from
        // it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        oos.writeObject(obj);
        oos.close();
        InhMetricsObject loaded = (InhMetricsObject) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // A new window on the read-back object must show every choice made above.
        MainInhMetricsPane pane2 = open(loaded);
        assertTrue(button(pane2.myGroupingPanel, "Across all chemicals").isSelected());
        assertTrue(button(pane2.myGroupingPanel, "Females").isSelected());
        assertEquals("Black", list(pane2.myGroupingPanel).getSelectedValue());
        assertTrue(button(pane2.myIndividualPanel, "95th").isSelected());
        assertTrue(button(pane2.myIndividualPanel, "Minimum age of group").isSelected());
        assertTrue(button(pane2.myPopulationPanel, "Hazard Bin Frequency Counts").isSelected());
        pane2.myIndividualPanel.readAllValues();
        // max2 is 64, the end of the second age group, read again through the reloaded object.
        assertEquals(64, pane2.myIndividualPanel.getMax2());
    }

    /** Urban/rural sub-totals checked on the subsets screen and validated, then unchecked, are not asked for. */
    public void testUncheckedUrbanRuralSubsetIsNotRequested() throws Exception {
        InhMetricsObject obj = metricsObject();
        MainInhMetricsPane pane = open(obj);
        pane.myDatabasePanel.doneButton_actionPerformed(null);
        button(pane.myGroupingPanel, "Across all chemicals").doClick();
        // The label is HTML and must match character for character, spaces included.
        button(pane.myGroupingPanel, "<html>Select a subset of study areas, facilities (where applicable),"
               + " sources and chemicals<br>      in chosen TRIM.Risk Database.</html>").doClick();
        button(pane.myGroupingPanel, "Subsets").doClick();
        MultiDisplayPanel subsets = multiDisplay(pane.myGroupingPanel);
        // Every list on the subsets screen is set to its first entry.
        selectEach(subsets);
        AbstractButton urbanRural = button(subsets, "Derive urban and rural sub-totals for all metrics");
        // The urban and rural box is turned on and validated, then turned off and validated again;
        // after that the file must not ask for the sub-totals.
        urbanRural.doClick();
        assertTrue(pane.myControlFilePanel.validateSelections());
        urbanRural.doClick();
        assertTrue(pane.myControlFilePanel.validateSelections());
        File ctrl = File.createTempFile("inhmtctrl", ".txt");
        assertTrue(obj.writeControlFile(ctrl));
        HashSet lines = linesOf(ctrl);
        // The assertion message lists every line read.
        assertTrue(lines.toString(), lines.contains("urban_rural_sum=false"));
    }
}
