/*
 * Exercises run files. A RunFile is built in code from ObjectWrapper and PropertyWrapper entries,
 * exported, parsed back by RunParser, and exported again, and the two texts must match.
 * LinkExporter output is parsed into a run that RunController applies to recreate a removed link.
 * Hand-written text checks that every value of one link property becomes its own entry with its
 * own form. Each test uses a temporary directory made in setUp and emptied in tearDown.
 */
package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Run;
import gov.zenleza.trim.fate.RunController;
import gov.zenleza.trim.fate.RunFile;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.Parcel;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.complgeom.Point;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * Run files (Load Runs From File, Main -propsfile): RunParser reads what RunFile.export and
 * LinkExporter write, and the runs it builds change the scenario.
 */
public class PluggableRunFileTest extends TestCase {

    private File dir;
    private MessageAccumulator errAcc = new MessageAccumulator(2);
    private MessageAccumulator warnAcc = new MessageAccumulator(1);

    protected void setUp() throws Exception {
        dir = File.createTempFile("runs", "");
        dir.delete();
        dir.mkdir();
    }

    protected void tearDown() {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
            files[i].delete();
        dir.delete();
    }

    /**
     * Wraps one property value as a run file entry for the object with the given name and type. An
     * empty chem string means the value has no chemical qualifier.
     */
    private static ObjectWrapper object(int type, String name, String prop, String form, String chem, String value) {
        ObjectWrapper ow = new ObjectWrapper(name, type);
        PropertyWrapper pw = new PropertyWrapper();
        pw.name = prop;
        pw.form = form;
        pw.chem = chem;
        pw.value = value;
        ow.newProps.add(pw);
        return ow;
    }

    private static String text(File f) throws Exception {
        StringBuffer sb = new StringBuffer();
        BufferedReader r = new BufferedReader(new FileReader(f));
        for (String line = r.readLine(); line != null; line = r.readLine())
            sb.append(line).append('\n');
        r.close();
        return sb.toString();
    }

    public void testExportedRunFileReadsBackTheSameRuns() throws Exception {
        Scenario scenario = new Scenario("Base", null);
        // The object added straight to runFile is shared by the file, while run1 and run2 each
        // vary their own objects.
        RunFile runFile = new RunFile("runs", scenario);
        runFile.addObject(object(ObjectWrapper.COMPARTMENT, "Ducks in VE1", "isBiotic", "Constant", "", "true"));
        Run run1 = new Run("run1", scenario);
        run1.addObject(object(ObjectWrapper.CHEMICAL, "Nitrate", "molecularWeight", "Formula", "", "60 + 2"));
        // An InputFromFile value with a file name, a column name and a quoted separator, which the
        // export has to escape so that it parses back.
        run1.addObject(object(ObjectWrapper.COMPARTMENT, "Air in VE1", "Kd", "InputFromFile", "Nitrate", "in.txt,Kd,\";\""));
        Run run2 = new Run("run2", scenario);
        run2.addObject(object(ObjectWrapper.SCENARIO, "Base", "simulationTimeStep", "Constant", "", "2"));
        runFile.addRun(run1);
        runFile.addRun(run2);
        File first = new File(dir, "first.txt");
        runFile.export(first.getPath());

        RunFile read = new RunParser(new FileReader(first)).runFile(scenario, errAcc, warnAcc);
        assertFalse(errAcc.haveMessages() || warnAcc.haveMessages());
        File second = new File(dir, "second.txt");
        read.export(second.getPath());
        // Exporting the parsed file gives byte-for-byte the same text as the first export, so
        // nothing is lost or reordered.
        assertEquals(text(first), text(second));
        assertEquals("run2", read.getRunNames()[1]);
    }

    public void testExportedLinksComeBackAsANewRun() throws Exception {
        Library lib = new Library("algorithms");
        Algorithm stir = new Algorithm("Stir");
        // The library is saved to a file, because the project loads only libraries from files;
        // Stir and the Kd type are then found through it.
        lib.addCmd(new Object[] { stir, new PropertyType("Kd", "", "Double", "", "L/kg", "", "") }, Boolean.FALSE);
        File libFile = new File(dir, "algorithms.trl");
        lib.saveAsCmd(libFile);
        Project project = new Project("P", "Base");
        project.addLibrariesCmd(new File[] { libFile });
        Scenario scenario = (Scenario) project.getScenarios().at(0);
        OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
        Array vertices = new Array();
        vertices.add(new Point(0, 0));
        vertices.add(new Point(0, 10));
        vertices.add(new Point(10, 10));
        VerticalSidedVolumeElement ve = new VerticalSidedVolumeElement("VE1", new Compartment("Air"), oe,
                new Parcel("VE1", vertices));
        // Ducks is inserted at position 1, so the compartment copy list holds Air at 0 and Ducks
        // at 1.
        ve.addCompartmentCmd(new Compartment("Ducks"), Boolean.FALSE, new Integer(1));
        oe.addVolumeElementCmd(ve, Boolean.FALSE, new Integer(0));
        Compartment air = ve.getPrimaryAbioticCompartment();
        Link link = new Link("Air in VE1 to Ducks in VE1");
        link.connect(air, -1, (Compartment) ve.getCopyOfCompartments().at(1), -1);
        link.addAlgorithmsCmd(new Array(1, stir));
        // Adds a Kd value qualified by Hg as the formula 2 * 3, which must come back with the
        // link.
        link.setProperty(new FormulaProperty("Hg", (PropertyType) lib.getObjects(PropertyType.class.getName())[0], "", "2 * 3"));
        File file = new File(dir, "links.txt");
        new LinkExporter().exportObjects(new Array(1, scenario), file);
        // The link is removed after export, so the one found later can only come from the run
        // file.
        link.removeCmd();
        assertTrue(air.getOutputLinks().isEmpty());

        RunFile runFile = new RunParser(new FileReader(file)).runFile(scenario, errAcc, warnAcc);
        assertFalse(errAcc.haveMessages() || warnAcc.haveMessages());
        // LinkExporter names its run after the scenario, Base.
        assertEquals("Base", runFile.getRunNames()[0]);
        new RunController("", scenario).overridePropertiesAndLinksCmd(runFile, new int[1]);
        link = (Link) air.getOutputLinks().at(0);
        assertEquals("Air in VE1 to Ducks in VE1", link.toString());
        assertEquals("Stir", ((Algorithm) link.getAlgorithms().at(0)).getName());
        assertEquals("2 * 3", ((FormulaProperty) link.getProperty("Kd", "Hg")).getFormulaText());
    }

    /**
     * The file names scenario Other while the parse is against Base, which is only a warning.
     */
    public void testValuesOfOneLinkPropertyKeepTheirForms() throws Exception {
        Scenario scenario = new Scenario("Base", null);
        RunFile runFile = new RunParser(new StringReader("Version: 1\nScenario: Other\nRun: Other\n"
                + "Link: Air in VE1 to Ducks in VE1\n   Property: Kd\n      Value: {Hg} 3.0\n"
                + "      Form: Formula\n      Value: {Pb} 2 * 3\n      Form: Constant\n      Value: 4\n"
                + "      Description: partition\n")).runFile(scenario, errAcc, warnAcc);
        assertEquals("Different Scenario", warnAcc.getSummary(0));
        String nl = System.getProperty("line.separator");
        // Each value becomes its own Property entry. A Form line applies to the value after it,
        // and a value with no Form is Constant; the Description line does not appear in this
        // listing.
        assertEquals("Link: Air in VE1 to Ducks in VE1" + nl + "Property: Kd" + nl + "Form: Constant" + nl + "Value: {Hg} 3.0" + nl
                + "Property: Kd" + nl + "Form: Formula" + nl + "Value: {Pb} 2 * 3" + nl
                + "Property: Kd" + nl + "Form: Constant" + nl + "Value: 4" + nl,
                runFile.getRun(0).getListOfObjectsAndPropertiesBeingVaried());
    }
}
