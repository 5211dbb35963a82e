package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.Parcel;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.util.complgeom.Point;

import java.io.File;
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

    private File dir;
    private Properties oldPreferences;

    protected void setUp() throws Exception {
        dir = File.createTempFile("mysql", "");
        dir.delete();
        dir.mkdir();
        oldPreferences = Main.TRIMPreferences;
        Main.TRIMPreferences = new Properties();
        Main.TRIMPreferences.setProperty("MYSQL_USER", System.getProperty("MYSQL_USER", "root"));
        Main.TRIMPreferences.setProperty("MYSQL_PASSWORD", System.getProperty("MYSQL_PASSWORD", ""));
    }

    protected void tearDown() throws Exception {
        Connection c = connect("");
        c.createStatement().execute("DROP DATABASE IF EXISTS P13ExportDB");
        c.close();
        Main.TRIMPreferences = oldPreferences;
        new File(dir, "P13ExportDB").delete();
        dir.delete();
    }

    private static Connection connect(String db) throws Exception {
        return DriverManager.getConnection("jdbc:mysql://localhost/" + db, Main.TRIMPreferences.getProperty("MYSQL_USER"),
                Main.TRIMPreferences.getProperty("MYSQL_PASSWORD"));
    }

    private static void set(PropertiedObject o, String name, String value) throws Exception {
        o.setProperty(o.getProperty(name).cloneAndSetValue(value));
    }

    private static String rows(Connection c, String query) throws Exception {
        StringBuffer sb = new StringBuffer();
        ResultSet rs = c.createStatement().executeQuery(query);
        while (rs.next())
            sb.append(rs.getString(1)).append(rs.getMetaData().getColumnCount() > 1 ? "|" + rs.getString(2) : "").append(';');
        return sb.toString();
    }

    public void testSmallScenarioFillsTheTables() throws Exception {
        Scenario scenario = (Scenario) new Project("P", "P13Export").getScenarios().at(0);
        set(scenario, "outputDir", dir.getPath());
        set(scenario, "simulationBeginDateTime", "01/01/1990 00:00:00 EST");
        OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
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

        new MySQLExporter().exportObjects(new Array(1, scenario), dir);

        Connection c = connect("P13ExportDB");
        try {
            assertEquals("Scenario|P13Export;Parcel|Parcel1;Volume Element|VE1;Compartment|Air;",
                    rows(c, "SELECT ObjType, ObjName FROM OBJECTS ORDER BY ObjID"));
            assertEquals("2;", rows(c, "SELECT ParentID FROM OBJECTS WHERE ObjName = 'VE1'"));
            assertEquals("1|7439-97-6;", rows(c, "SELECT ChemID, CAS FROM CHEMICALS"));
            assertEquals("1|5;", rows(c, "SELECT ChemID, COUNT(*) FROM CHEMPROPS GROUP BY ChemID"));
            assertEquals("false;", rows(c, "SELECT p.Value FROM OBJECTPROPS p, OBJECTS o WHERE p.ObjID = o.ObjID"
                    + " AND o.ObjName = 'Air' AND p.PropName = 'isBiotic'"));
            assertEquals("", rows(c, "SELECT * FROM RESULTS"));
        } finally {
            c.close();
        }
    }
}
