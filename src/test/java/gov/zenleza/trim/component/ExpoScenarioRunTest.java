/*
 * Runs a new project's first Expo scenario end to end against program files copied into a fresh
 * temporary folder, then checks the parameter files and batch file the runs leave there. Each test
 * gets its own folder from setUp, which tearDown empties and removes. The APEX part sets the
 * folders, creates empty input files, loads a parameter file and runs twice: once to see the unset
 * scenario reported, once to succeed. It then swaps the APEX program for one that fails. The HAPEM
 * part sets folders and values, then runs two selected programs in order. A second test leaves
 * every folder unset and checks which errors appear.
 */
package gov.zenleza.trim.component;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * A scenario's Expo scenario runs APEX and the selected HAPEM programs (the stand-ins of
 * stubs/bin, copied to a temporary folder) as its window's Run buttons do.
 */
public class ExpoScenarioRunTest extends TestCase {

    /**
     * Per-test working folder; created in setUp and removed in tearDown, so tests never see each
     * other's files.
     */
    private File dir;
    /**
     * The accumulators and arrays are shared by every run in a test, so messages and unset entries
     * from earlier runs stay in them.
     */
    private MessageAccumulator errors = new MessageAccumulator(2);
    private MessageAccumulator warnings = new MessageAccumulator(1);
    private Array unsetObjects = new Array();
    private Array unsetProperties = new Array();

    protected void setUp() throws Exception {
        // createTempFile reserves a unique name; the file is deleted and a folder made under the
        // same name, which gives a fresh folder for each test.
        dir = File.createTempFile("expo", "");
        dir.delete();
        dir.mkdir();
        // listFiles returns null if stubs/bin is missing, so the loop would then throw; the tests
        // must run from the folder that holds stubs/bin.
        File[] programs = new File("stubs/bin").listFiles();
        for (int i = 0; i < programs.length; i++) {
            File copy = new File(dir, programs[i].getName());
            Files.copy(programs[i].toPath(), copy.toPath());
            // The copies must be marked executable, or the runs could not start them.
            copy.setExecutable(true);
        }
    }

    protected void tearDown() {
        // Only the folder's direct entries are deleted, and the folder itself is deleted last
        // because delete needs it empty.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
            files[i].delete();
        dir.delete();
    }

    /**
     * Properties are replaced by a clone carrying the new value, not changed in place.
     */
    private static void set(PropertiedObject o, String name, String value) throws Exception {
        o.setProperty(o.getProperty(name).cloneAndSetValue(value));
    }

    /** Sets each input file property to a new empty file in the folder. */
    private void setInputFiles(PropertiedObject o, Array types) throws Exception {
        for (int i = 0; i < types.size(); i++) {
            String type = (String) types.at(i);
            // The APEX executable type is skipped so that the copied program is not overwritten by
            // an empty file.
            if (!type.equals(Apex.APEX_EXECUTABLE)) {
                // Each input type gets an empty file named "<type>.txt"; the runs only need it to
                // exist. The written parameters show it resolved against the input folder, e.g.
                // path + "InputTemperatureFile.txt".
                new FileWriter(new File(dir, type + ".txt")).close();
                set(o, type, type + ".txt");
            }
        }
    }

    private String read(String name) throws Exception {
        BufferedReader r = new BufferedReader(new FileReader(new File(dir, name)));
        StringBuffer sb = new StringBuffer();
        // Every line, the last one included, is ended with '\n', so the comparisons below do not
        // depend on the file's own line endings.
        for (String line = r.readLine(); line != null; line = r.readLine())
            sb.append(line).append('\n');
        r.close();
        return sb.toString();
    }

    /**
     * Joins each error's summary and message into one text, used as the assertion message so a
     * failure shows what was reported.
     */
    private String summaries() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < errors.getMessageCt(); i++)
            sb.append(errors.getSummary(i)).append(": ").append(errors.getMessage(i)).append('\n');
        return sb.toString();
    }

    public void testRunApexAndSelectedHapemPrograms() throws Exception {
        ExpoScenario expo = ((Scenario) new Project("P", "S").getScenarios().at(0)).getExpoScenario();
        String path = dir.getAbsolutePath() + File.separator;

        Apex apex = expo.getApex();
        set(apex, Apex.APEX_INPUT_DIRECTORY, dir.getPath());
        set(apex, Apex.APEX_OUTPUT_DIRECTORY, dir.getPath());
        setInputFiles(apex, Apex.getInputFileTypes());
        FileWriter w = new FileWriter(new File(dir, "load.txt"));
        // Every parameter but the scenario is given here; "<Unset>" leaves the scenario unset so
        // the first run can report it.
        w.write("PARAMETER SETTINGS:\n  location   = Denver\n  scenario   = <Unset>\n"
            + "  start_date = 19950101\n  end_date   = 19950131\n  #profiles  = 10\n  #districts = 6\n"
            + "  #micros    = 15\n  #blocks    = 8\n  AgeCutPct  = 25.0\n  Age2Probab = 0.1\n"
            + "  Altitude   = 5280\n  DoDose     = NO\n");
        w.close();
        apex.loadParameterFileCmd(new File(dir, "load.txt"));
        // the scenario line was left unset
        expo.runApexCmd(unsetObjects, unsetProperties, errors, warnings);
        // Only one property, the scenario, is reported unset, so everything else came from
        // load.txt and the folders.
        assertEquals(1, unsetProperties.size());
        set(apex, Apex.APEX_SCENARIO, "base");
        expo.runApexCmd(unsetObjects, unsetProperties, errors, warnings);
        assertEquals(summaries(), 0, errors.getMessageCt());
        String params = read("ApexParams.txt");
        // Input files appear as absolute paths: the input folder followed by the relative names
        // that setInputFiles set.
        assertTrue(params, params.startsWith("INPUT FILES:\n  apex executable file = " + path + "APEX2.exe\n"
            + "  temperature file   = " + path + "InputTemperatureFile.txt\n"));
        assertTrue(params, params.indexOf("OUTPUT FILES:\n  log file           = " + path + "ApexLog.txt\n") > 0);
        assertTrue(params, params.indexOf("  scenario    = base\n  start_date  = 19950101\n") > 0);
        // DSTadjust and HourlyOut were not in load.txt, so YES is what the run writes when they
        // are unset; DoDose keeps the loaded NO.
        assertTrue(params, params.indexOf("  DSTadjust   = YES\n  HourlyOut   = YES\n  DoDose      = NO\n") > 0);
        // Altitude was loaded as "5280" but is written back as a double, 5280.0; RandomSeed, also
        // absent from load.txt, is written as 0.
        assertTrue(params, params.endsWith("  Altitude    = 5280.0\n  RandomSeed  = 0\n"));
        // a failing APEX is reported
        w = new FileWriter(new File(dir, "APEX2.exe"));
        // FileWriter rewrites the existing copy, so it stays executable; the script now only exits
        // with status 3, a non-zero code the run must report.
        w.write("#!/bin/sh\nexit 3\n");
        w.close();
        expo.runApexCmd(unsetObjects, unsetProperties, errors, warnings);
        // Index 0 holds this error, because the check above found the error list empty before this
        // run.
        assertEquals("Error running APEX", errors.getSummary(0));

        Hapem hapem = expo.getHapem();
        set(hapem, Hapem.HAPEM_EXECUTABLE_DIR, dir.getPath());
        set(hapem, Hapem.HAPEM_INPUT_DIRECTORY, dir.getPath());
        set(hapem, Hapem.HAPEM_OUTPUT_DIRECTORY, dir.getPath());
        setInputFiles(hapem, Hapem.getInputFileTypes());
        // Pairs of property name and value, set in one loop below.
        String[][] values = {{Hapem.HAPEM_POLLUTANT, "benzene"}, {Hapem.HAPEM_UNITS, "ug/m3"},
            {Hapem.HAPEM_SAROD, "45201"}, {Hapem.HAPEM_REGION_1, "1"}, {Hapem.HAPEM_REGION_2, "2"},
            {Hapem.HAPEM_YEAR, "1996"}, {Hapem.HAPEM_NUM_DAY_TYPES, "3"},
            {Hapem.HAPEM_NUM_AIRQUAL_TIME_BLOCKS, "8"}, {Hapem.HAPEM_A_FILE, "prefix"}};
        for (int i = 0; i < values.length; i++)
            set(hapem, values[i][0], values[i][1]);
        // The programs run in list order: DURAV, then HAPEM.
        Array programs = new Array();
        programs.add("DURAV");
        programs.add("HAPEM");
        expo.runHapemCmd(unsetObjects, unsetProperties, programs, errors, warnings);
        assertEquals(summaries(), 0, errors.getMessageCt());
        params = read("HapemParams.txt");
        assertTrue(params, params.startsWith("INPUT FILES:\n  activity file      = " + path + "InputActivityFile.txt\n"));
        assertTrue(params, params.indexOf("  sarod       = 45201\n  region1     = 1\n") > 0);
        assertTrue(params, params.endsWith("  commute     = YES\n  backg       = 0.0\n"));
        // param_file.1 must hold exactly the same text as HapemParams.txt.
        assertEquals(params, read("param_file.1"));
        // the last program run
        assertEquals("cd " + dir.getAbsolutePath() + "\n" + path + "HAPEM.exe " + path + "HapemParams.txt\n",
            read("runHapem.bat"));
    }

    /**
     * With no folders set, file names are taken from the working directory: only the missing
     * input files are reported, and nothing is run.
     */
    public void testNoFoldersMeansTheWorkingDirectory() throws Exception {
        ExpoScenario expo = ((Scenario) new Project("P", "S").getScenarios().at(0)).getExpoScenario();
        // With no folders set, names like CHADMets.txt resolve against the JVM's working
        // directory, where they do not exist.
        expo.runApexCmd(unsetObjects, unsetProperties, errors, warnings);
        String apexErrors = summaries();
        assertTrue(apexErrors, apexErrors.indexOf(new File("CHADMets.txt").getAbsolutePath() + " does not exist") > 0);
        Array programs = new Array();
        programs.add("DURAV");
        expo.runHapemCmd(unsetObjects, unsetProperties, programs, errors, warnings);
        // The error list keeps growing across runs, so this text also repeats the APEX errors.
        String hapemErrors = summaries();
        assertTrue(hapemErrors, hapemErrors.indexOf(new File("durhw.fix.txt").getAbsolutePath() + " does not exist") > 0);
        String all = apexErrors + hapemErrors;
        // A missing input must stop each run before any output is written or any exception is
        // reported.
        assertTrue(all, all.indexOf("Output file error") < 0 && all.indexOf("Exception") < 0);
    }
}
