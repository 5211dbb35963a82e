/*
 * Runs the inhalation loaders against a MySQL server on small files written into a temp folder.
 * The APEX tests first build a population database of home sectors and races with popDatabase.
 * They then call setParams, checkParams and ingestData on ApexProcessor in that order, and read
 * the output database back through rows, which flattens a result set into one comparable string.
 * The trim.expo test gives TrimExpoPostProcessor a control file naming an outputs file, plus one
 * selection rule. Two further tests exercise the sites reader and the rule matcher without a
 * database, and tearDown drops every database and file a test may leave.
 */
package gov.zenleza.trim.expo.inhalation;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * The inhalation loaders on small files: ApexProcessor (one APEX run: params, sites and persons
 * files) and TrimExpoPostProcessor (selected tables of a trim.expo outputs file).
 */
public class ExpoInhalationLoaderTest extends TestCase {

    /**
     * Shared by every test; tearDown empties it and removes it.
     */
    private File dir = new File(System.getProperty("java.io.tmpdir"), "expoinhaltest");

    private Connection server() throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        return DriverManager.getConnection("jdbc:mysql://localhost/", System.getProperty("MYSQL_USER"),
                                           System.getProperty("MYSQL_PASSWORD"));
    }

    /**
     * Creates or overwrites the file in dir and returns it, so its path can go into params or
     * control text.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /**
     * Each column value is followed by a space and each row ends with '|', so two rows of two
     * columns read "a b |c d |". StringBuffer appends a SQL NULL as the text null, which
     * testApexRun relies on.
     */
    private String rows(Statement st, String query) throws Exception {
        ResultSet rs = st.executeQuery(query);
        StringBuffer sb = new StringBuffer();
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(rs.getString(i)).append(' ');
            sb.append('|');
        }
        return sb.toString();
    }

    /** Makes the population database expoinhal_pop with these home sectors (an SQL VALUES list)
     *  and the one race WHITE. */
    private void popDatabase(Statement st, String hsects) throws Exception {
        // IDs are auto-increment, so sectors get 1, 2, … in the order the list gives them and
        // WHITE gets RaceID 1. The APEX tests expect exactly those numbers.
        st.execute("create database expoinhal_pop");
        st.execute("create table expoinhal_pop.hsectTable (hsectID int auto_increment primary key, hsectString varchar(20))");
        st.execute("insert into expoinhal_pop.hsectTable (hsectString) values " + hsects);
        st.execute("create table expoinhal_pop.Races (RaceID int auto_increment primary key, RaceDesc varchar(50), ShortDesc char(6))");
        st.execute("insert into expoinhal_pop.Races (RaceDesc, ShortDesc) values ('White alone', 'WHITE')");
    }

    protected void setUp() throws Exception {
        if (System.getProperty("MYSQL_USER") == null) System.setProperty("MYSQL_USER", "root");
        if (System.getProperty("MYSQL_PASSWORD") == null) System.setProperty("MYSQL_PASSWORD", "");
        // Clears leftovers from an aborted run first, so create database in popDatabase does not
        // fail on an existing database.
        tearDown();
        dir.mkdirs();
    }

    protected void tearDown() throws Exception {
        Statement st = server().createStatement();
        st.execute("drop database if exists expoinhal_pop");
        st.execute("drop database if exists expoinhal_out");
        st.execute("drop database if exists expoinhal_tables");
        st.getConnection().close();
        File[] files = dir.listFiles();
        // The null check covers the first setUp, when the folder does not exist yet and listFiles
        // returns null.
        for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        dir.delete();
    }

    public void testApexRun() throws Exception {
        Statement st = server().createStatement();
        popDatabase(st, "('48201100000'), ('48201100100')");

        // Each row starts with the sector number, two coordinates and a sector name that must
        // match an hsectString in the population database.
        File sites = write("sites.txt", "APEX sites\nsector# lat lon name\n"
                           + "1 29.76 -95.36 48201100000 1 2.5 29.75 -95.35 AQS1 1 10.2 29.98 -95.34 IAH\n"
                           + "2 29.70 -95.30 48201100100 1 3.5 29.75 -95.35 AQS1 1 12.0 29.98 -95.34 IAH\n");
        // The test relies on these columns: home and work sector (1 or 2), age (34, 51), gender
        // and race WHITE. Further along each row are the values expected back as AvgExp (0.85,
        // 0.65) and MaxExp (2.1, 1.9).
        File persons = write("persons.txt", "APEX persons\nPerson Home Work\n"
                             + "1 1 1 1 1 1 3 34 Female WHITE Yes No No Yes Yes 165 60 14 30 1.2 4.5 0.1 0.2 1 1 1 120 0.85 0 2.1 0\n"
                             + "2 2 2 1 1 1 5 51 Female WHITE Yes No No Yes Yes 160 65 14 30 1.2 4.5 0.1 0.2 1 1 1 110 0.65 0 1.9 0\n");
        // the run's settings in another order than the RunParams columns; unknown entries are dropped
        StringBuffer params = new StringBuffer("! APEX params\nINPUT FILES:\n  site file = " + sites.getPath()
            + "\n  persons file = " + persons.getPath() + "\n  scenario = Source:Mobile;Facility:P1\n"
            + "  location = Houston\n  County = 48201\n  pollutant = Benzene\n  #profiles = 100\n"
            + "  RandomSeed = 1234\n  start_date = 20020101\n  end_date = 20021231\n  Unknown setting = 5\n"
            + "  pop file, Female, White = /d/fw.txt\n");
        params.append("OUTPUT TABLE LEVELS\n  1 2 3\n");
        File paramsFile = write("params.txt", params.toString());

        ApexProcessor proc = new ApexProcessor();
        // setParams returns true when the arguments are accepted; the three calls follow in the
        // order the loader runs them.
        assertTrue(proc.setParams(new String[] {"-db", "expoinhal_out", "-popdb", "expoinhal_pop",
                                                "-params", paramsFile.getPath(), "-cas", "71-43-2"}));
        proc.checkParams();
        proc.ingestData();

        // The scenario text Source:Mobile;Facility:P1 is expected to be split into SourceTypeName
        // Mobile and FacilityName P1. risk_timestep is expected to be the year of the run's dates.
        assertEquals("1234 100 2002 Houston P1 Mobile |", rows(st, "select RandomSeed, _profiles, risk_timestep, "
            + "StudyAreaName, FacilityName, SourceTypeName from expoinhal_out.Summary"));
        // RunParams keeps settings by name whatever their order in the file. The yyyymmdd start
        // comes back as a SQL date, CustomSample is absent from the file and stays NULL, and
        // Unknown setting gets no column.
        assertEquals("Source:Mobile;Facility:P1 Houston 100 2002-01-01 1234 null 1 |", rows(st,
            "select scenario, location, _profiles, start_date, RandomSeed, CustomSample, StudyAreaID from expoinhal_out.RunParams"));
        // Race 1 is the WHITE row that popDatabase inserted.
        assertEquals("1 1 34 Female 1 |2 2 51 Female 1 |", rows(st,
            "select HSect, WSect, Age, Gender, Race from expoinhal_out.Persons order by PersonID"));
        assertEquals("1 0.85 2.1 |2 0.65 1.9 |", rows(st,
            "select PersonID, AvgExp, MaxExp from expoinhal_out.Results order by PersonID"));
        // Each sector name is looked up in hsectTable; the second site's tract is the second
        // inserted row, hence hsectID 2.
        assertEquals("1 48201100000 1 |2 48201100100 2 |", rows(st,
            "select sector_num, sectorname, hsectID from expoinhal_out.Sectors order by sector_num"));
        st.getConnection().close();
    }

    public void testTrimExpoTables() throws Exception {
        // Each level bin is expected to hold the drop between two cumulative counts. From the For
        // N row: 3000 - 1229 = 1771 and 1229 - 409 = 820 person-days. From the Total row: 3000 -
        // 2771 = 229 and 2771 - 2362 = 409 persons.
        String table = "Level: 0 150 175\n(ug/m3)\nFor N = 3000: 3000 1229 409\n"
                       + "Total: 3000 2771 2362\nTotal %: 100.00 92.37 78.73\n";
        File out = write("tables.txt", "APEX Version 3.3   Run Date = 20040115\nLocation = Houston\n"
                         + "Scenario = Base\nPollutant = CO\n\n"
                         + "PERSONDAYS,DM8H,CHILD,MOD\nPerson-days at or above level\n\n" + table + "\n"
                         + "PERSONDAYS,DM1H,ADULT,LOW\nPerson-days at or above level\n\n" + table + "\n");
        // The control file names the outputs file on its single line.
        File ctl = write("tables.ctl", out.getPath() + "\n");

        // Only the first table's header matches the rule, so the DM1H ADULT table is left out and
        // the only expected population category is CHILD-MOD.
        new TrimExpoPostProcessor("expoinhal_tables", ctl.getPath(), "PERSONDAYS,DM8H,CHILD,MOD").popTables();

        Statement st = server().createStatement();
        assertEquals("1 Houston |", rows(st, "select LocationID, LocationName from expoinhal_tables.Locations"));
        assertEquals("CHILD-MOD |", rows(st, "select PopulationCategoryName from expoinhal_tables.PopulationCategories"));
        assertEquals("0 150 1771 |150 175 820 |", rows(st,
            "select LowLevel, HighLevel, Count from expoinhal_tables.PersonDayExposures order by LowLevel"));
        assertEquals("0 150 229 |150 175 409 |", rows(st,
            "select LowLevel, HighLevel, Count from expoinhal_tables.PersonalExposures order by LowLevel"));
        st.getConnection().close();
    }

    public void testApexRunWithNewPersonsForAKnownStudyArea() throws Exception {
        Statement st = server().createStatement();
        popDatabase(st, "('48201100000')");
        // A single sector, used by both runs below.
        File sites = write("sites.txt", "sector#\n1 29.76 -95.36 48201100000 1 2.5 29.75 -95.35 AQS1 1 10.2 29.98 -95.34 IAH\n");
        // two runs for Houston with other random seeds, so the second run simulates other persons
        for (int run = 1; run <= 2; run++) {
            File persons = write("persons" + run + ".txt", "Person\n1 1 1 1 1 1 3 34 Female WHITE Yes No No Yes Yes"
                                 + " 165 60 14 30 1.2 4.5 0.1 0.2 1 1 1 120 0.85 0 2.1 0\n");
            persons.setLastModified(1000000000000L + run * 1000); // the run ID
            File params = write("params" + run + ".txt", "site file = " + sites.getPath() + "\npersons file = "
                + persons.getPath() + "\nscenario = Source:Mobile;Facility:P1\nlocation = Houston\nCounty = 48201\n"
                + "pollutant = Benzene\n#profiles = 100\nRandomSeed = " + run + "\nstart_date = 20020101\nend_date = 20021231\n");
            ApexProcessor proc = new ApexProcessor();
            proc.setParams(new String[] {"-db", "expoinhal_out", "-popdb", "expoinhal_pop", "-params", params.getPath(),
                                         "-cas", "71-43-2"});
            proc.checkParams();
            proc.ingestData();
        }
        // Both runs use the same study area and sites file, yet the second run's person 1 is
        // expected as a new Persons row rather than a reuse of the first.
        assertEquals("2 |", rows(st, "select count(*) from expoinhal_out.Persons"));
        // The RunIDs follow the persons files' timestamps, which are set 1000 ms apart per run;
        // each run's result belongs to its own person, 1 and 2.
        assertEquals("1000 1 |2000 2 |", rows(st, "select RunID, PersonID from expoinhal_out.Results order by RunID"));
        st.getConnection().close();
    }

    public void testSitesFileWithAlignedColumnsAndABlankLine() throws Exception {
        // Leading spaces, runs of spaces between fields and a trailing blank line, read with a
        // single space as the separator.
        ApexSitesDataProvider sites = new ApexSitesDataProvider(write("sites.txt", " sector#   lat     lon\n"
            + "   1  29.76  -95.36  48201100000   1  2.5  29.75  -95.35  AQS1   1  10.2  29.98  -95.34  IAH\n\n").getPath(),
            " ", "1");
        // The three column-name getters run before any row is read.
        sites.getSectorsColumnNames();
        sites.getDistrictsColumnNames();
        sites.getZonesColumnNames();
        // Field 3 is the sector name despite the aligned spacing, so repeated spaces must not
        // count as empty fields.
        assertEquals("48201100000", sites.getNextStringRow()[3]);
        // The trailing blank line is expected to end the data with null, not to give an empty row.
        assertNull(sites.getNextStringRow());
    }

    public void testTrimExpoRuleWithTwoExtraKeywords() {
        TrimExpoOutputsTable table = new TrimExpoOutputsTable();
        // The header's second line holds the words the extra rule keywords are tested against.
        table.setHeader("PERSONDAYS,DM8H,CHILD,MOD\nPerson-days at or above level\n");
        TrimExpoOutputsTable[] tables = {new TrimExpoOutputsTable(), table};
        TrimExpoOutputsParser parser = new TrimExpoOutputsParser("", "");
        // With above and level, both present in the header's second line, the length is 2.
        // Swapping level for below, which the header lacks, drops it to 1.
        assertEquals(2, parser.select(tables, "PERSONDAYS,DM8H,CHILD,MOD,above,level").length);
        assertEquals(1, parser.select(tables, "PERSONDAYS,DM8H,CHILD,MOD,above,below").length);
    }
}
