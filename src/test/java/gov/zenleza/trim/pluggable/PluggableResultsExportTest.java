/*
 * Runs a two-day simulation of Hg moving between two adjacent air compartments and checks the
 * files it writes. setUp saves an empty library so the project can load it. It then sets the
 * scenario's output directory and time span, and builds two air volume elements joined by one link
 * with a 0.1 transfer factor. simulate runs the scenario and requires no errors. One test reads
 * the HTML page and the mass summary that the run itself writes. The other turns exportHTML off
 * and calls ResultsExporter directly.
 */
package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.fate.SimulationOutcome;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.Parcel;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.property.PrognosticDoubleInFileProperty;
import gov.zenleza.trim.util.complgeom.Point;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import junit.framework.TestCase;

/**
 * The HTML output of a run (Simulation with exportHTML) and the Results Exporter: 100 g of Hg in
 * one air compartment moving to another at 0.1/day.
 */
public class PluggableResultsExportTest extends TestCase {

    private File dir;
    private Scenario scenario;

    protected void setUp() throws Exception {
        // A temporary file name is reserved, then replaced by a directory with the same path.
        dir = File.createTempFile("results", "");
        dir.delete();
        dir.mkdir();
        Library library = new Library("results library");
        File libraryFile = new File(dir, "results.trl");
        // The library must exist as a file, because the project loads its libraries from files.
        library.saveAsCmd(libraryFile);
        Project project = new Project("P", "Results");
        project.addLibrariesCmd(new File[] { libraryFile });
        scenario = (Scenario) project.getScenarios().at(0);
        scenario.setExistingProperty("outputDir", "", dir.getPath());
        // Runs from 1/1 to 1/3 with a step of 24 and one output per step, which gives the three
        // output dates 01/01, 01/02 and 01/03 that are checked below.
        scenario.setExistingProperty("simulationBeginDateTime", "", "1/1/1998 00:00:00 EST");
        scenario.setExistingProperty("simulationEndDateTime", "", "1/3/1998 00:00:00 EST");
        scenario.setExistingProperty("simulationTimeStep", "", "24");
        scenario.setExistingProperty("simulationStepsPerOutputStep", "", "1");
        scenario.setExistingProperty("exportHTML", "", "true");
        scenario.setSmartLinkPerformed(true);
        OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
        Chemical hg = new Chemical("Hg");
        // The molecular weight of 2.0 is what the moles summary uses, alongside the grams.
        hg.setExistingProperty(Chemical.MOLECULAR_WEIGHT, "", "2.0");
        hg.setExistingProperty("category", "", "metal");
        oe.addChemicalCmd(hg, Boolean.FALSE, new Integer(0));
        Compartment air = new Compartment("Air");
        air.setExistingProperty("category", "", "Air");
        Compartment air1 = addAirVE(oe, air, 0);
        Compartment air2 = addAirVE(oe, air, 5000);
        // A concentration of 2.0E-8 g/m3 times the 5000 × 5000 × 200 m³ = 5e9 m³ volume element
        // gives the 100 g checked in the outputs.
        air1.setProperty(Library.getStandardProperty("initialConcentration_g_per_m3", "Hg").cloneAndSetValue("2.0E-8"));
        Algorithm alg = new Algorithm("move");
        alg.setExistingProperty("chemicalCategory", "", "All");
        alg.setExistingProperty("sendingCompartmentCategory", "", "All");
        alg.setExistingProperty("receivingCompartmentCategory", "", "All");
        // This factor appears on the HTML page as 1.00000E-01 in the link row.
        alg.setExistingProperty("transferFactor", "", "0.1");
        library.addCmd(new Object[] { alg }, Boolean.FALSE);
        Link link = new Link("Air to Air");
        link.connect(air1, -1, air2, -1);
        link.addAlgorithmsCmd(new Array(1, alg));
    }

    protected void tearDown() {
        // Clears the file map held by PrognosticDoubleInFileProperty, so the next test does not
        // inherit it.
        PrognosticDoubleInFileProperty.clearFileMap();
        // The HTML folder exists only when a run exported HTML, hence the null check.
        File[] files = new File(dir, "HTML").listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            files[i].delete();
        // The directory must be emptied first, because File.delete fails on a directory that is
        // not empty.
        files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
            files[i].delete();
        dir.delete();
    }

    /**
     * Builds a 5000 × 5000 square starting at x. The two calls use x = 0 and 5000, so the squares
     * share one side. Returns the air compartment that the template produces.
     */
    private static Compartment addAirVE(OutdoorEnvironment oe, Compartment template, double x) throws Exception {
        Array vertices = new Array();
        vertices.add(new Point(x, 0.0));
        vertices.add(new Point(x, 5000.0));
        vertices.add(new Point(x + 5000, 5000.0));
        vertices.add(new Point(x + 5000, 0.0));
        VerticalSidedVolumeElement ve = new VerticalSidedVolumeElement("Air VE " + x, template, oe, new Parcel("parcel " + x, vertices));
        oe.addVolumeElementCmd(ve, Boolean.FALSE, new Integer(0));
        ve.setExistingProperty("top", "", "200.0");
        ve.setExistingProperty("bottom", "", "0.0");
        return ve.getPrimaryAbioticCompartment();
    }

    private static String text(File f) throws Exception {
        StringBuffer sb = new StringBuffer();
        BufferedReader r = new BufferedReader(new FileReader(f));
        // Joins the lines with '\n' whatever the platform, so the assertions can split and search
        // on '\n'.
        for (String line = r.readLine(); line != null; line = r.readLine())
            sb.append(line).append('\n');
        r.close();
        return sb.toString();
    }

    private void simulate() throws Exception {
        SimulationOutcome outcome = new SimulationOutcome("");
        outcome.addSimulation("test");
        Simulation.createSimulationCmd("test", scenario, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, outcome);
        assertEquals(0, outcome.currentErr.getMessageCt());
    }

    public void testRunWritesItsHTMLPage() throws Exception {
        simulate();
        File html = new File(new File(dir, "HTML"), "Results.html");
        String page = text(html);
        assertTrue(page, page.indexOf("<h1>Scenario Results</h1>") >= 0);
        assertTrue(page, page.indexOf("<td>Air in Air VE 0.0 to Air in Air VE 5000.0</td><td>1.00000E-01</td>") > 0);
        assertTrue(page, page.indexOf("<a href=\"Results_summary_mass.txt\">") > 0);
        String summary = text(new File(new File(dir, "HTML"), "Results_summary_mass.txt"));
        String[] lines = summary.split("\n");
        // Two header lines plus one line per output date. Each line's last ;-separated field must
        // stay at the 100 g set up in setUp.
        assertEquals(5, lines.length);
        for (int i = 2; i < lines.length; i++)
            assertEquals(100.0, Double.parseDouble(lines[i].substring(lines[i].lastIndexOf(';') + 1)), 1e-6);
    }

    public void testResultsWithCompartmentsAsRows() throws Exception {
        scenario.setExistingProperty("exportHTML", "", "false");
        simulate();
        Array files = new ResultsExporter().exportObjects(new Array(1, scenario), dir, false, true, false, false, false);
        // One mass file and one moles file. The moles file is named Results_summary_moles.txt.
        assertEquals(2, files.size());
        String mass = text(new File(dir, (String) files.at(0)));
        assertTrue(mass, mass.indexOf("\nDate;n/a;01/01/1998;01/02/1998;01/03/1998\n") > 0);
        // On the first date the sending compartment holds all 100 g, written as 1.0000000E02.
        assertTrue(mass, mass.indexOf("\nAir in Air VE 0.0;g;1.0000000E02;") > 0);
        assertEquals("Results_summary_moles.txt", files.at(1));
    }
}
