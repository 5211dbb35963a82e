/*
 * Checks the export of scenario data to a local MySQL-compatible server over JDBC in four ways: a
 * direct MySQLExporter export of a tiny unrun scenario, a full run in a second JVM started through
 * Main's command line, an in-process run, and MySQLDataRowAcceptor logging in as the user named by
 * system properties. setUp creates a temporary directory and replaces Main.TRIMPreferences with a
 * fresh Properties naming the database user and password. These come from the MYSQL_USER and
 * MYSQL_PASSWORD system properties, or else root with an empty password. tearDown drops the two
 * export databases, restores the old preferences, and empties and removes the directory. The run
 * tests build their data with f4Scenario, hgCompartments, addVE and link, adding each new property
 * type and algorithm to the library as they go.
 */
package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.fate.SimulationOutcome;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.Parcel;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.util.MySQLDataRowAcceptor;
import gov.zenleza.trim.util.complgeom.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * Scenario window Export to MySQL (MySQLExporter) against the MariaDB server of this machine, as
 * the TRIM preferences name its user (MYSQL_USER, MYSQL_PASSWORD).
 */
public class PluggableMySQLExportTest extends TestCase {

    /**
     * dir receives the library, the project, the preferences file, the results and the child
     * process log.
     */
    private File dir;
    /**
     * oldPreferences is restored in tearDown; preferences is the set this test's own connections
     * use.
     */
    private Properties oldPreferences, preferences;

    protected void setUp() throws Exception {
        // A temporary file is created only to get a unique name, then replaced by a directory at
        // the same path.
        dir = File.createTempFile("mysql", "");
        dir.delete();
        dir.mkdir();
        oldPreferences = Main.TRIMPreferences;
        Main.TRIMPreferences = preferences = new Properties();
        preferences.setProperty("MYSQL_USER", System.getProperty("MYSQL_USER", "root"));
        preferences.setProperty("MYSQL_PASSWORD", System.getProperty("MYSQL_PASSWORD", ""));
    }

    protected void tearDown() throws Exception {
        // An empty database name connects to the server alone, which the DROP statements need.
        Connection c = connect("");
        c.createStatement().execute("DROP DATABASE IF EXISTS P13ExportDB");
        c.createStatement().execute("DROP DATABASE IF EXISTS F4ExpoDB");
        c.close();
        Main.TRIMPreferences = oldPreferences;
        // Only the files directly inside dir are deleted before dir itself.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
            files[i].delete();
        dir.delete();
    }

    /**
     * Credentials come from the preferences field, not Main.TRIMPreferences, so connecting still
     * works while f4Scenario has set the global to null.
     */
    private Connection connect(String db) throws Exception {
        return DriverManager.getConnection("jdbc:mysql://localhost/" + db, preferences.getProperty("MYSQL_USER"),
                preferences.getProperty("MYSQL_PASSWORD"));
    }

    private static void set(PropertiedObject o, String name, String value) throws Exception {
        o.setProperty(o.getProperty(name).cloneAndSetValue(value));
    }

    /** Gives the object a new property type of real numbers (kept in the library) with this value. */
    private static void add(Library lib, PropertiedObject o, String name, String chem, String value) throws Exception {
        // The type is added to the library before the property is made, so it is stored with the
        // library when that is saved. chem is passed to createNewProperty as its first argument;
        // callers pass "Hg" or "".
        PropertyType type = new PropertyType(name, "", "Double", "", "N/A", "", "");
        lib.addCmd(new Object[] { type }, Boolean.FALSE);
        o.setProperty(Property.createNewProperty(chem, type, false).cloneAndSetValue(value));
    }

    private static Algorithm algorithm(Library lib, String name, String category, String from, String to) throws Exception {
        // Every algorithm covers All chemical categories and has a plain transferFactor of 0.1. It
        // is added to the library at once, so a later smartLinkCmd can choose it.
        Algorithm a = new Algorithm(name);
        set(a, "category", category);
        set(a, "chemicalCategory", "All");
        set(a, "sendingCompartmentCategory", from);
        set(a, "receivingCompartmentCategory", to);
        set(a, "transferFactor", "0.1");
        lib.addCmd(new Object[] { a }, Boolean.FALSE);
        return a;
    }

    /** Adds a volume element over the 1 km square at x, between bottom and top. */
    private static VerticalSidedVolumeElement addVE(OutdoorEnvironment oe, String name, Compartment c, double x,
            String top, String bottom) throws Exception {
        // The same 1000 m square as in the other tests, offset by x; top and bottom are given as
        // strings, for example "0" and "-5" for a lake 5 m deep.
        Array vertices = new Array();
        vertices.add(new Point(x, 0));
        vertices.add(new Point(x, 1000));
        vertices.add(new Point(x + 1000, 1000));
        vertices.add(new Point(x + 1000, 0));
        VerticalSidedVolumeElement ve = new VerticalSidedVolumeElement(name, c, oe, new Parcel(name, vertices));
        oe.addVolumeElementCmd(ve, Boolean.FALSE, new Integer(0));
        set(ve, "top", top);
        set(ve, "bottom", bottom);
        return ve;
    }

    /** Adds Hg to the scenario; returns its air, surface soil and surface water compartments. */
    private static Compartment[] hgCompartments(Library lib, OutdoorEnvironment oe) throws Exception {
        Chemical hg = new Chemical("Hg");
        set(hg, Chemical.CAS, "7439-97-6");
        set(hg, Chemical.MOLECULAR_WEIGHT, "200");
        set(hg, "category", "metal");
        oe.addChemicalCmd(hg, Boolean.FALSE, new Integer(-1));
        Compartment air = new Compartment("Air"), soil = new Compartment("Soil"), water = new Compartment("SW");
        set(air, "category", "abiotic | air");
        // Air starts with an Hg value of 1e-6 through the library's standard
        // initialConcentration_g_per_m3 property.
        air.setProperty(Library.getStandardProperty("initialConcentration_g_per_m3", "Hg").cloneAndSetValue("1e-6"));
        add(lib, air, "FractionMass_vapor", "Hg", "0.9");
        add(lib, air, "VolumeFraction_vapor", "", "0.99");
        set(soil, "category", "abiotic | soil | Surface Soil");
        add(lib, soil, "wetConcOutputFactor", "", "2");
        set(water, "category", "abiotic | Surface Water");
        // With FractionMass_Dissolved 0.5 and VolumeFraction_Liquid 1, the dissolved surface water
        // value is expected to be 0.5 / 1 = half the total, the ratio both run tests check.
        add(lib, water, "FractionMass_Dissolved", "Hg", "0.5");
        add(lib, water, "VolumeFraction_Liquid", "", "1");
        return new Compartment[] { air, soil, water };
    }

    /**
     * Scenario F4Expo, with these settings, of a new project P that uses lib, saved as f4.trl in
     * dir. Leaves Main.TRIMPreferences null: there is no preferences file here to note the library
     * and project in.
     */
    private Scenario f4Scenario(Library lib, String[] settings) throws Exception {
        Main.TRIMPreferences = null;
        File libFile = new File(dir, "f4.trl");
        lib.saveAsCmd(libFile);
        // Project("P", "dummy") comes with its own scenario; F4Expo is a second one added here,
        // and the export database is named after it as F4ExpoDB.
        Project project = new Project("P", "dummy");
        project.addLibrariesCmd(new File[] { libFile });
        Scenario scenario = new Scenario("F4Expo", project);
        project.addScenariosCmd(new Scenario[] { scenario });
        // settings alternates names and values; an odd length would read past the end at
        // settings[i + 1].
        for (int i = 0; i < settings.length; i += 2)
            set(scenario, settings[i], settings[i + 1]);
        return scenario;
    }

    /** Deposition from air to soil and water, runoff and erosion from the land to the water, then links them. */
    private static void link(Library lib, OutdoorEnvironment oe, Array ves, VerticalSidedVolumeElement land)
            throws Exception {
        // The dry-vapor-to-soil algorithm also carries fractionDepositionToSoil 1; the other three
        // carry only what algorithm() sets.
        add(lib, algorithm(lib, "dry vapor to soil", "Deposition | Dry | Vapor", "abiotic | air",
                "abiotic | soil | Surface Soil"), "fractionDepositionToSoil", "", "1");
        algorithm(lib, "dry vapor to water", "Deposition | Dry | Vapor", "abiotic | air", "abiotic | Surface Water");
        algorithm(lib, "soil runoff", "Transport", "abiotic | soil | Surface Soil", "abiotic | Surface Water");
        algorithm(lib, "soil erosion", "Transport", "abiotic | soil | Surface Soil", "abiotic | Surface Water");
        oe.smartLinkCmd(ves, null);
        // The first output link of the land's compartment is taken as the runoff link, and both
        // FractionofTotalRunoff and FractionofTotalErosion are set to 1 on it.
        Link runoff = (Link) land.getPrimaryAbioticCompartment().getOutputLinks().at(0);
        add(lib, runoff, "FractionofTotalRunoff", "", "1");
        add(lib, runoff, "FractionofTotalErosion", "", "1");
    }

    private static String rows(Connection c, String query) throws Exception {
        StringBuffer sb = new StringBuffer();
        ResultSet rs = c.createStatement().executeQuery(query);
        // Each row becomes column 1, then "|" and column 2 only if the query has more than one
        // column, then ";". Later columns are never read, and an empty result gives "". For
        // example, ObjType and ObjName give "Scenario|P13Export;".
        while (rs.next())
            sb.append(rs.getString(1)).append(rs.getMetaData().getColumnCount() > 1 ? "|" + rs.getString(2) : "").append(';');
        return sb.toString();
    }

    public void testSmallScenarioFillsTheTables() throws Exception {
        // Project("P", "P13Export") brings a first scenario named P13Export, whose export goes
        // into the database P13ExportDB.
        Scenario scenario = (Scenario) new Project("P", "P13Export").getScenarios().at(0);
        set(scenario, "outputDir", dir.getPath());
        set(scenario, "simulationBeginDateTime", "01/01/1990 00:00:00 EST");
        OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
        // Three vertices make a triangular parcel; only CAS is set on Hg, and the scenario is
        // never run.
        Array vertices = new Array();
        vertices.add(new Point(0, 0));
        vertices.add(new Point(0, 10));
        vertices.add(new Point(10, 10));
        VerticalSidedVolumeElement ve = new VerticalSidedVolumeElement("VE1", new Compartment("Air"), oe,
                new Parcel("Parcel1", vertices));
        oe.addVolumeElementCmd(ve, Boolean.FALSE, new Integer(0));
        Chemical hg = new Chemical("Hg");
        set(hg, Chemical.CAS, "7439-97-6");
        oe.addChemicalCmd(hg, Boolean.FALSE, new Integer(-1));

        // Exports without any run, so RESULTS must stay empty.
        new MySQLExporter().exportObjects(new Array(1, scenario), dir);

        Connection c = connect("P13ExportDB");
        try {
            // Objects come out by ObjID from scenario down to compartment; if IDs count from 1 in
            // that order, VE1's parent ID 2 is Parcel1.
            assertEquals("Scenario|P13Export;Parcel|Parcel1;Volume Element|VE1;Compartment|Air;",
                    rows(c, "SELECT ObjType, ObjName FROM OBJECTS ORDER BY ObjID"));
            assertEquals("2;", rows(c, "SELECT ParentID FROM OBJECTS WHERE ObjName = 'VE1'"));
            assertEquals("1|7439-97-6;", rows(c, "SELECT ChemID, CAS FROM CHEMICALS"));
            // Hg gets one CHEMICALS row with its CAS and five rows in CHEMPROPS.
            assertEquals("1|5;", rows(c, "SELECT ChemID, COUNT(*) FROM CHEMPROPS GROUP BY ChemID"));
            // The compartment's isBiotic property is stored as the text "false".
            assertEquals("false;", rows(c, "SELECT p.Value FROM OBJECTPROPS p, OBJECTS o WHERE p.ObjID = o.ObjID"
                    + " AND o.ObjName = 'Air' AND p.PropName = 'isBiotic'"));
            assertEquals("", rows(c, "SELECT * FROM RESULTS"));
        } finally {
            c.close();
        }
    }

    /**
     * A run that asks for the ingestion and eco-risk inputs, averaged and instantaneous: air
     * over a surface soil and over a lake, with deposition to both and runoff from soil to lake.
     * The project is run as Main -project P.trp -fatescenario S -runthenexit true -showgui false,
     * with the preferences naming the database user. The exports add the variables the readers
     * look up, once per kind of results file.
     */
    public void testIngestionAndRiskExportsAfterARun() throws Exception {
        Library lib = new Library("F4 library");
        // Covers three days, from 01/01 to 01/04, with step 24 and one output per step. Averaged
        // results over an interval of 48 are exported beside the instantaneous ones, and both
        // ingestion and eco-risk inputs are requested.
        Scenario scenario = f4Scenario(lib, new String[] { "outputDir", dir.getPath(), "simulationBeginDateTime",
                "01/01/1998 00:00:00 EST", "simulationEndDateTime", "01/04/1998 00:00:00 EST", "simulationTimeStep", "24",
                "simulationStepsPerOutputStep", "1", "exportIngestionInputs", "true", "exportRiskEcoInputs", "true",
                "exportAllResultsToDB", "true", "exportAvgResultsToDB", "true", "averageResultsFiles", "true",
                "averagingInterval", "48" });
        OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
        Compartment[] hg = hgCompartments(lib, oe);
        // Land is a 1 cm layer (0 to -0.01) under AirLand at x=0, and Lake is 5 m deep under
        // AirLake at x=1000; both air elements are 500 m tall.
        VerticalSidedVolumeElement land = addVE(oe, "Land", hg[1], 0, "0", "-0.01");
        link(lib, oe, new Array(new Object[] { addVE(oe, "AirLand", hg[0], 0, "500", "0"),
                addVE(oe, "AirLake", hg[0], 1000, "500", "0"), land, addVE(oe, "Lake", hg[2], 1000, "0", "-5") }), land);
        scenario.setSmartLinkPerformed(true);

        // The library and project are saved to dir so the child process can open them.
        lib.saveCmd();
        File projectFile = new File(dir, "f4.trp");
        scenario.getParentProject().saveAsCmd(projectFile);
        // The preferences are put back before being written, since f4Scenario had set the global
        // to null.
        Main.TRIMPreferences = preferences;
        File prefs = new File(dir, "TRIM.ini");
        FileOutputStream out = new FileOutputStream(prefs);
        preferences.store(out, null);
        out.close();
        // Starts the java executable of the running JVM with the same class path, pointing Main at
        // the saved preferences, project and scenario. Its output and errors go together to
        // out.txt in dir.
        Process p = new ProcessBuilder(new String[] { new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "gov.zenleza.trim.main.Main", "-prefs", prefs.getPath(),
                "-project", projectFile.getPath(), "-fatescenario", "F4Expo", "-runthenexit", "true", "-showgui",
                "false" }).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
        // Exit code 0 is required before the database is read.
        assertEquals(0, p.waitFor());

        Connection c = connect("F4ExpoDB");
        try {
            // Each lookup name appears as one avg and one inst group; the four deposition names
            // count two variables each, where the others count one.
            assertEquals("diss_surf_water avg|1;diss_surf_water inst|1;dry_part_dep avg|2;dry_part_dep inst|2;"
                    + "dry_vap_dep avg|2;dry_vap_dep inst|2;mapped_air avg|1;mapped_air inst|1;SurfSoil avg|1;"
                    + "SurfSoil inst|1;tot_surf_water avg|1;tot_surf_water inst|1;wet_part_dep avg|2;wet_part_dep inst|2;"
                    + "wet_surf_soil avg|1;wet_surf_soil inst|1;wet_vap_dep avg|2;wet_vap_dep inst|2;",
                    rows(c, "SELECT CONCAT(LookupName, ' ', Avg_or_Inst), COUNT(*) FROM VARIABLES"
                    + " WHERE LookupName IS NOT NULL GROUP BY 1 ORDER BY 1"));
            // the dissolved part of the lake water: FractionMass_Dissolved / VolumeFraction_Liquid of it
            assertEquals("diss_surf_water|0.0000000163178485;tot_surf_water|0.000000032635697;",
                    rows(c, "SELECT v.LookupName, r.Value FROM RESULTS r, VARIABLES v WHERE r.VarID = v.VarID"
                    + " AND v.Avg_or_Inst = 'inst' AND v.LookupName LIKE '%surf_water' AND r.Time = (SELECT MAX(Time)"
                    + " FROM RESULTS) ORDER BY 1"));
        } finally {
            c.close();
        }
    }

    /** Two lakes of different depths under the same air: each lake's dissolved water is half its own total. */
    public void testEachLakeKeepsItsDissolvedWater() throws Exception {
        Library lib = new Library("F4 library");
        // Covers two days; only eco-risk inputs and all results go to the database.
        Scenario scenario = f4Scenario(lib, new String[] { "outputDir", dir.getPath(), "simulationBeginDateTime",
                "01/01/1998 00:00:00 EST", "simulationEndDateTime", "01/03/1998 00:00:00 EST", "simulationTimeStep", "24",
                "simulationStepsPerOutputStep", "1", "exportRiskEcoInputs", "true", "exportAllResultsToDB", "true" });
        // The preferences are put back before the in-process run, so the export can find the
        // database user.
        Main.TRIMPreferences = preferences;
        OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
        Compartment[] hg = hgCompartments(lib, oe);
        // Air1, Air2 and Air3 sit at x = 0, 1000 and 2000. Lake1 (5 m) lies under Air1, Lake2 (1
        // m) under Air2, and the land under Air3.
        VerticalSidedVolumeElement land = addVE(oe, "Land", hg[1], 2000, "0", "-0.01");
        link(lib, oe, new Array(new Object[] { addVE(oe, "Air1", hg[0], 0, "500", "0"), addVE(oe, "Air2", hg[0], 1000, "500", "0"),
                addVE(oe, "Air3", hg[0], 2000, "500", "0"), addVE(oe, "Lake1", hg[2], 0, "0", "-5"),
                addVE(oe, "Lake2", hg[2], 1000, "0", "-1"), land }), land);
        scenario.setSmartLinkPerformed(true);
        SimulationOutcome outcome = new SimulationOutcome("");
        outcome.addSimulation("F4Expo");
        // The run happens in this JVM, with TRUE as the first flag where the verify run in
        // TrimScenarioTest passes FALSE; no error may be accumulated.
        Simulation.createSimulationCmd("F4Expo", scenario, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, outcome);
        assertEquals(0, outcome.currentErr.getMessageCt());

        Connection c = connect("F4ExpoDB");
        try {
            // Ordering by object name and then lookup name puts each lake's diss_surf_water row
            // just before its tot_surf_water row, which the loop reads in pairs.
            ResultSet rs = c.createStatement().executeQuery("SELECT o.ObjName, v.LookupName, r.Value FROM RESULTS r,"
                    + " VARIABLES v, OBJECTS o WHERE r.VarID = v.VarID AND v.VEID = o.ObjID AND v.LookupName LIKE"
                    + " '%surf_water' AND r.Time = (SELECT MAX(Time) FROM RESULTS) ORDER BY 1, 2");
            for (int lake = 1; lake <= 2; lake++) {
                assertTrue(rs.next());
                assertEquals("Lake" + lake + "|diss_surf_water", rs.getString(1) + "|" + rs.getString(2));
                double dissolved = rs.getDouble(3);
                assertTrue(rs.next());
                // The dissolved value must be half the total within a relative 1e-6, whatever the
                // lake's depth.
                assertEquals(rs.getDouble(3) / 2, dissolved, rs.getDouble(3) * 1e-6);
            }
        } finally {
            c.close();
        }
    }

    /** MySQLDataRowAcceptor connects as the user that -DMYSQL_USER and -DMYSQL_PASSWORD name. */
    public void testRowAcceptorConnectsAsTheUserOfTheSettings() throws Exception {
        // The system properties are saved so that finally can restore them, or clear them if they
        // were unset.
        String oldUser = System.getProperty("MYSQL_USER"), oldPassword = System.getProperty("MYSQL_PASSWORD");
        Connection c = connect("");
        try {
            // The server-level connection creates a database, a table, and a user with rights on
            // that database only.
            c.createStatement().execute("CREATE DATABASE P3AcceptorDB");
            c.createStatement().execute("CREATE TABLE P3AcceptorDB.T (Zone VARCHAR(8), Value DOUBLE)");
            c.createStatement().execute("CREATE USER 'p3acceptor'@'localhost' IDENTIFIED BY 'p3pass'");
            c.createStatement().execute("GRANT ALL ON P3AcceptorDB.* TO 'p3acceptor'@'localhost'");
            // The acceptor is expected to log in with these system properties rather than with the
            // preferences.
            System.setProperty("MYSQL_USER", "p3acceptor");
            System.setProperty("MYSQL_PASSWORD", "p3pass");
            // A one-element array lets the anonymous subclass hand back the login it saw.
            final String[] user = new String[1];
            MySQLDataRowAcceptor acceptor = new MySQLDataRowAcceptor() {
                public void finishAcceptingData() throws Exception {
                    // Asks the server, through the acceptor's own statement, which user it is
                    // logged in as, before the normal finishing step runs.
                    ResultSet rs = statement.executeQuery("SELECT CURRENT_USER()");
                    rs.next();
                    user[0] = rs.getString(1);
                    super.finishAcceptingData();
                }
            };
            acceptor.setDB("P3AcceptorDB");
            acceptor.setTable("T");
            acceptor.startAcceptingData(null);
            // Writes one row, zone "EST" with value 1, which reads back as "EST|1;".
            acceptor.acceptDataRow(new String[] { "EST" }, new double[] { 1 });
            acceptor.finishAcceptingData();
            assertEquals("p3acceptor@localhost", user[0]);
            assertEquals("EST|1;", rows(c, "SELECT * FROM P3AcceptorDB.T"));
        } finally {
            // Restored in finally, so a failure does not leave the test user set for later tests;
            // the user and database are dropped the same way.
            if (oldUser == null) System.clearProperty("MYSQL_USER"); else System.setProperty("MYSQL_USER", oldUser);
            if (oldPassword == null) System.clearProperty("MYSQL_PASSWORD"); else System.setProperty("MYSQL_PASSWORD", oldPassword);
            c.createStatement().execute("DROP USER IF EXISTS 'p3acceptor'@'localhost'");
            c.createStatement().execute("DROP DATABASE IF EXISTS P3AcceptorDB");
            c.close();
        }
    }
}
