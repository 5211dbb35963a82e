/*
 * Exercises the eco risk module in two ways. Three tests build a throwaway MySQL database,
 * ecotest_a, through paneOn and drive one panel of the tab pane against it. The last test writes a
 * control file from the state object and compares its lines. paneOn keeps its connection in the
 * conn field, and tearDown drops the database, closes that connection and resets the static
 * DBSelectorPanel.oralIntake flag, so each test starts from nothing.
 */
package gov.zenleza.trim.risk.eco;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

import junit.framework.TestCase;

/**
 * The eco risk control file written from the state object's settings, and the eco risk panels
 * reading a small output or fate database.
 */
public class EcoControlFileTest extends TestCase {

    /**
     * Holds the connection of the current test; it stays null in the control file test, which
     * tearDown checks before dropping anything.
     */
    private Connection conn;

    /** A tab pane whose output and fate connections use database ecotest_a, made from sql. */
    private EcoRiskTabPane paneOn(String[] sql) throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        HashMap params = new HashMap();
        // User and password come from system properties, falling back to root and an empty
        // password, and the same map feeds both the JDBC login and the state object.
        params.put("MYSQL_USER", System.getProperty("MYSQL_USER", "root"));
        params.put("MYSQL_PASSWORD", System.getProperty("MYSQL_PASSWORD", ""));
        conn = DriverManager.getConnection("jdbc:mysql://localhost/", (String) params.get("MYSQL_USER"),
                                           (String) params.get("MYSQL_PASSWORD"));
        // Dropping first lets a database left behind by an interrupted run be replaced instead of
        // making create database fail.
        conn.createStatement().execute("drop database if exists ecotest_a");
        conn.createStatement().execute("create database ecotest_a");
        // Setting the catalog makes the unqualified table names in sql resolve to ecotest_a.
        conn.setCatalog("ecotest_a");
        for (int i = 0; i < sql.length; i++) conn.createStatement().execute(sql[i]);
        EcoRiskObject obj = new EcoRiskObject();
        obj.specifyParameterValues(params);
        EcoRiskTabPane pane = new EcoRiskTabPane(obj, null);
        // The pane's connections are overwritten after construction, so its panels query the test
        // database whatever the state object named.
        pane.myConnMan.OutputDBConn = conn;
        pane.myConnMan.TRIMDBConn = conn;
        return pane;
    }

    protected void tearDown() throws Exception {
        // The flag is static and is set by testAveragedOnlyFateDatabaseOffersItsTimes, so it is
        // put back here for every test that follows.
        DBSelectorPanel.oralIntake = false;
        if (conn != null) {
            conn.createStatement().execute("drop database if exists ecotest_a");
            conn.close();
        }
    }

    public void testReceptorAssistantRowHoldsOnlyDoseAndBodyBurdenRecords() throws Exception {
        // Both records share this tail and differ only in RecordID, BenchmarkID and AbbrevBM, SED
        // against D; only record 2 should make a row.
        String row = ", 3, 'Mink', 0, 'Mammal', 'Mammals', 2, 'VE1', 5, 'Otter', 9, 'Mercury', 0, 1, 0, 0, 0)";
        EcoRiskTabPane pane = paneOn(new String[] {
            "create table tblgui_comp_rec_chem_bm (RecordID int, BenchmarkID int, AbbrevBM varchar(5), "
            + "CompID int, CompName varchar(50), IsPAC tinyint, Category varchar(100), Taxon varchar(50), "
            + "VEID int, VEName varchar(100), RecID int, RecName varchar(50), ChemID int, ChemName varchar(50), "
            + "IsExactMatch tinyint, IsMatchByTaxon tinyint, IsMatchByMedia tinyint, IsShowable tinyint, "
            + "IsSelected tinyint)",
            "insert into tblgui_comp_rec_chem_bm values (1, 7, 'SED'" + row,
            "insert into tblgui_comp_rec_chem_bm values (2, 8, 'D'" + row});
        pane.myRecepAssistPanel.populateRecsByTaxaTblModData();
        Vector rows = pane.myRecepAssistPanel.RecsByTaxaTblModData;
        assertEquals(1, rows.size());
        RecMatchTblModelRow r = (RecMatchTblModelRow) rows.elementAt(0);
        // The benchmark type and the list of record IDs are checked together: Oral Intake followed
        // by [2].
        assertEquals("Oral Intake [2]", r.getBMType() + " " + r.getRecordIDs());
    }

    /** A benchmark that cannot be read fails the save, which leaves the selections unsaved. */
    public void testFailedBenchmarkSaveLeavesSelectionsUnsaved() throws Exception {
        EcoRiskTabPane pane = paneOn(new String[] {
            "create table tblgui_comp_rec_chem_bm (BenchmarkID int, CompID int, isSelected tinyint)",
            "insert into tblgui_comp_rec_chem_bm values (7, 5, 1)",
            "create table tbl_benchmarks (BenchmarkID int)", "insert into tbl_benchmarks values (7)"});
        // The eco effects connection is pointed at the same database, whose tbl_benchmarks holds
        // only an ID column.
        pane.myConnMan.EcoEffDBConn = conn;
        // Every 200 ms any visible JDialog is hidden, so a message the failed save raises on the
        // event thread does not wait for a user to close it.
        Timer closer = new Timer(200, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i] instanceof JDialog && windows[i].isVisible()) windows[i].setVisible(false);
                }
            }
        });
        closer.start();
        try {
            pane.myBenchmarkPanel.actionPerformed(new ActionEvent(save(pane.myBenchmarkPanel), 0, "Save"));
        } finally {
            // Stopping in finally keeps the timer from closing dialogs in later tests even when
            // the save throws.
            closer.stop();
        }
        assertFalse(pane.myBenchmarkPanel.canAdvance);
    }

    /**
     * Depth-first search for the first JButton labelled Save; on a match inside a nested container
     * that container is searched again to return the button, and null means none exists.
     */
    private static JButton save(Container c) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof JButton && "Save".equals(((JButton) cs[i]).getText())) return (JButton) cs[i];
            if (cs[i] instanceof Container && save((Container) cs[i]) != null) return save((Container) cs[i]);
        }
        return null;
    }

    public void testAveragedOnlyFateDatabaseOffersItsTimes() throws Exception {
        // The fate database has steady state off and one variable, averaged over a duration of 24,
        // with two result times a day apart.
        EcoRiskTabPane pane = paneOn(new String[] {
            "create table objectprops (PropName varchar(50), Value varchar(50))",
            "insert into objectprops values ('simulateSteadyState', 'false')",
            "create table variables (VarID int, Avg_or_Inst varchar(4), Duration varchar(10))",
            "insert into variables values (1, 'avg', '24')",
            "create table results (VarID int, Time datetime)",
            "insert into results values (1, '2000-01-01 00:00:00'), (1, '2000-01-02 00:00:00')"});
        DBSelectorPanel.oralIntake = true;
        pane.myTimePointPanel.triggerActionsTimeDataPanel();
        // Both result times must land in the first averaged list.
        assertEquals(2, pane.myTimePointPanel.getMyTimeData().DateTimeListsAvg[0].size());
    }

    public void testControlFileFromStateObject() throws Exception {
        EcoRiskObject obj = new EcoRiskObject();
        HashMap params = new HashMap();
        params.put("ECORISK_OUT_DB", "ecoout");
        params.put("FATE_DB", "fate");
        // Two parameters are given and the call returns 2.
        assertEquals(2, obj.specifyParameterValues(params));
        obj.changeParamValues("isScreen", Boolean.TRUE);
        obj.changeParamValues("nRealizations", new Integer(250));

        File ctrl = File.createTempFile("ecoctrl", ".txt");
        assertTrue(obj.writeControlFile(ctrl));
        Vector lines = new Vector();
        BufferedReader br = new BufferedReader(new FileReader(ctrl));
        for (String l = br.readLine(); l != null; l = br.readLine()) {
            // Blank lines and comment lines starting with # are skipped, and the Vector keeps the
            // rest in file order for the comparison; FATE_DB produces no line in the expected
            // output.
            if (l.trim().length() > 0 && !l.startsWith("#")) lines.add(l);
        }
        br.close();
        ctrl.delete();
        assertEquals("[Ecological Risk Output Database=ecoout, Screening Analysis=true, "
                     + "Probabilistic Analysis=false, Number of realizations=250]", lines.toString());
    }
}
