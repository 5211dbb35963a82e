/*
 * Checks HapemProcessor end to end against a MySQL server reached through JDBC. setUp removes
 * anything left over and builds a county-information database holding one row, plus a scratch
 * directory. The test then writes a HAPEM output file and a control file that names it, runs main
 * on the control file, and reads the output database back. tearDown drops both databases and
 * deletes the files, so each run starts from nothing.
 */
package gov.zenleza.trim.expo.HapemProc;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * HapemProcessor loads a small HAPEM output file, named in its control file, into MariaDB.
 */
public class ExpoHapemLoaderTest extends TestCase {

    /**
     * A fixed folder under the system temp directory, shared by setUp, the test and tearDown.
     */
    private File dir = new File(System.getProperty("java.io.tmpdir"), "expohapemtest");

    /**
     * Opens a server-level connection with no default database, so every query must name its
     * database. The credentials come from the system properties that setUp fills in when they are
     * absent.
     */
    private Connection server() throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        return DriverManager.getConnection("jdbc:mysql://localhost/", System.getProperty("MYSQL_USER"),
                                           System.getProperty("MYSQL_PASSWORD"));
    }

    private void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    protected void setUp() throws Exception {
        if (System.getProperty("MYSQL_USER") == null) System.setProperty("MYSQL_USER", "root");
        if (System.getProperty("MYSQL_PASSWORD") == null) System.setProperty("MYSQL_PASSWORD", "");
        // tearDown runs first so that a database left by an aborted run does not make create
        // database fail.
        tearDown();
        Statement st = server().createStatement();
        st.execute("create database expohapem_info");
        st.execute("create table expohapem_info.hapem_info (State_County varchar(10), State varchar(30), "
                   + "County varchar(50), Urban_Rural char(1))");
        // The one county the data rows use: state 48 and county 201 from the data file, joined as
        // 48201.
        st.execute("insert into expohapem_info.hapem_info values ('48201', 'Texas', 'Harris', 'U')");
        st.getConnection().close();
        dir.mkdirs();
    }

    protected void tearDown() throws Exception {
        Statement st = server().createStatement();
        st.execute("drop database if exists expohapem_info");
        st.execute("drop database if exists expohapem_out");
        st.getConnection().close();
        // The files go before the directory, because File.delete leaves a non-empty directory in
        // place.
        new File(dir, "TXbenz.dat").delete();
        new File(dir, "hapem.ctl").delete();
        dir.delete();
    }

    public void testLoadHapemFile() throws Exception {
        File dat = new File(dir, "TXbenz.dat");
        write(dat, "HAPEM5 exposure output\nState fips = 48\nSAROAD = 45201\nPollutant = Benzene\n"
              + "Air Quality Data Units = ug/m3\nYear of Air Quality Data = 1999\n"
              + "Outdoor Air Source Categories = 2\nRandom Seed for Activity Pattern = 1\n"
              + "Random Seed for Micro Factors = 2\nRandom Seed for Air Quality Data = 3\n"
              + "Total indoor product sources = 0\nTotal indoor material sources = 0\n"
              + "Total indoor combustion sources = 0\nVehicle emission in resid. garage = 0\n"
              + "EPA Region of Indoor Add Files = 6\nTotal Demographic Groups = 2\n"
              + "Total Replicates for each group = 30\n 1 M_00-17\n 2 F_00-17\n"
              + " ST CNTY TRACT GRP CENSUS POPUL MAJOR AREA BACKGRND TOTAL\n"
              + "48 201 100000 1 0.5 0.12 0.30 0.05 0.47\n"
              + "48 201 100100 2 0.7 0.05 0.15 0.05 0.25\n");
        File ctl = new File(dir, "hapem.ctl");
        // File[1] points at the data file, and SAROAD[1] matches the data file's SAROAD line.
        // CAS[1] supplies the number the chemicals table is expected to hold beside the file's
        // Pollutant name.
        write(ctl, "HAPEM5 Post-Processor Control File\nisAppend (Appending existing database) =false\n"
              + "Output Database Name=expohapem_out\nHuman Health Toxicity Database=expohapem_tox\n"
              + "HAPEM Information Database=expohapem_info\nNumber of Files=1\n"
              + "File[1]=" + dat.getPath() + "\nSAROAD[1]=45201\nCAS[1]=71-43-2\n");

        HapemProcessor.main(new String[] {ctl.getPath()});

        Statement st = server().createStatement();
        // The data rows' TOTAL column gives the expected sum, 0.47 + 0.25 = 0.72, with one persons
        // row expected per data row.
        ResultSet rs = st.executeQuery("select count(*), sum(AvgExp) from expohapem_out.persons where SourceTypeID = 4");
        rs.next();
        assertEquals(2, rs.getInt(1));
        assertEquals(0.72, rs.getDouble(2), 1e-9);
        rs = st.executeQuery("select CAS, Pollutant from expohapem_out.chemicals");
        assertTrue(rs.next());
        assertEquals("71-43-2 Benzene", rs.getString(1) + " " + rs.getString(2));
        // Harris comes from the info row for 48201, and its Urban_Rural value U is expected to be
        // stored as 1.
        rs = st.executeQuery("select county_name, urban_rural_id from expohapem_out.counties");
        assertTrue(rs.next());
        assertEquals("Harris 1", rs.getString(1) + " " + rs.getInt(2));
        // Two home sectors are expected, one per tract in the data file.
        rs = st.executeQuery("select count(*) from expohapem_out.hsectTable");
        rs.next();
        assertEquals(2, rs.getInt(1));
        st.getConnection().close();
    }
}
