/*
 * Writes two APEX population files and a control file naming them into a fixed temporary folder,
 * then runs ApexPopProcessor.main to load them into a new database. The test then queries the age
 * bins, totals, per-sector counts and race descriptions. setUp gives the database user and
 * password defaults when none are set as system properties, and server() uses them to connect with
 * no database selected. tearDown drops the database and removes the folder.
 */
package gov.zenleza.trim.expo.ApexPopProc;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * ApexPopProcessor loads population files (with POSIX paths in the control file) into MariaDB;
 * the age bins from the first one reaching 69 are merged.
 */
public class ExpoApexPopLoaderTest extends TestCase {

    /**
     * A fixed folder name under the system temp directory, so runs share it; tearDown empties and
     * removes it.
     */
    private File dir = new File(System.getProperty("java.io.tmpdir"), "expoapexpoptest");

    private Connection server() throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        return DriverManager.getConnection("jdbc:mysql://localhost/", System.getProperty("MYSQL_USER"),
                                           System.getProperty("MYSQL_PASSWORD"));
    }

    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    protected void setUp() throws Exception {
        // Defaults apply only when the system properties are missing, so a run can pass its own
        // user and password.
        if (System.getProperty("MYSQL_USER") == null) System.setProperty("MYSQL_USER", "root");
        if (System.getProperty("MYSQL_PASSWORD") == null) System.setProperty("MYSQL_PASSWORD", "");
        dir.mkdirs();
    }

    protected void tearDown() throws Exception {
        Statement st = server().createStatement();
        st.execute("drop database if exists expoapexpop");
        st.getConnection().close();
        File[] files = dir.listFiles();
        // Only direct entries are deleted; the folder must then be empty for its own delete to
        // succeed.
        for (int i = 0; i < files.length; i++) files[i].delete();
        dir.delete();
    }

    public void testLoadPopulationFiles() throws Exception {
        // Both files have the bins 0-17, 18-69 and 70-99; each data line is a sector string
        // followed by one count per bin.
        File fw = write("fw.txt", "! female\nGender, Race, Number of ages = Female, White, 3\n"
                        + "Race description = White alone\nAge minimum = 0 18 70\nAge maximum = 17 69 99\n"
                        + "48201100000 120 340 50\n48201100100 80 200 30\n");
        File mw = write("mw.txt", "! male\nGender, Race, Number of ages = Male, White, 3\n"
                        + "Race description = White alone\nAge minimum = 0 18 70\nAge maximum = 17 69 99\n"
                        + "48201100000 110 330 40\n");
        // The control file maps each gender and race to a population file by its path.
        File ctl = write("pop.ctl", "APEX population control file\npop file, Female, White = " + fw.getPath()
                         + "\npop file, Male, White = " + mw.getPath() + "\n");

        // The arguments are the control file and the name of the database to create.
        ApexPopProcessor.main(new String[] {ctl.getPath(), "expoapexpop"});

        Statement st = server().createStatement();
        ResultSet rs = st.executeQuery("select MinAge, MaxAge from expoapexpop.Ages order by AgeBin");
        StringBuffer ages = new StringBuffer();
        while (rs.next()) ages.append(rs.getInt(1)).append('-').append(rs.getInt(2)).append(' ');
        // 18-69 is the first bin reaching 69, so it is merged with 70-99 into 18-99, which leaves
        // two bins.
        assertEquals("0-17 18-99 ", ages.toString());
        rs = st.executeQuery("select sum(PopCnt) from expoapexpop.TotPop where Gender = 'F'");
        rs.next();
        // Female counts over all sectors and bins: 120+340+50 + 80+200+30 = 820.
        assertEquals(820, rs.getInt(1));
        rs = st.executeQuery("select PopCnt from expoapexpop.AgePop a, expoapexpop.hsectTable h where "
                             + "a.hsectID = h.hsectID and hsectString = '48201100000' and Gender = 'M' and AgeBin = 2");
        assertTrue(rs.next());
        // Bin 2 is the merged 18-99 bin, so the male count for this sector is 330 + 40 = 370.
        assertEquals(370, rs.getInt(1));
        rs = st.executeQuery("select RaceDesc from expoapexpop.Races");
        assertTrue(rs.next());
        assertEquals("White alone", rs.getString(1));
        st.getConnection().close();
    }
}
