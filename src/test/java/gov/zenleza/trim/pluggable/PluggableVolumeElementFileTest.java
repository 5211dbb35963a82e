/*
 * Checks reading volume elements and compartment lists against a library. setUp saves Air, with
 * category Air, Ducks and the composite Flock to a temporary library file. VolumeElementImporter2
 * builds the fixture's volume elements into a scenario of a project that loads that file.
 * VEParser2 and ObjectSelector are also driven directly on strings to check a missing compartment
 * and a missing final line break.
 */
package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.Date;

import junit.framework.TestCase;

/**
 * Scenario window: Import Volume Elements (VEParser2) and Read Compartments From File
 * (ObjectSelector), both finding their compartments in the project's libraries.
 */
public class PluggableVolumeElementFileTest extends TestCase {

    private File libFile;
    private Library lib = new Library("compartments");
    private MessageAccumulator errAcc = new MessageAccumulator(2);
    private MessageAccumulator warnAcc = new MessageAccumulator(1);

    protected void setUp() throws Exception {
        libFile = File.createTempFile("compartments", ".trl");
        Compartment air = new Compartment("Air");
        // The category set to Air marks this compartment as the air compartment; the imported
        // volume element uses Air as its primary abiotic compartment.
        air.setProperty(air.getProperty("category").cloneAndSetValue("Air"));
        lib.addCmd(new Object[] { air, new Compartment("Ducks"), new CompositeCompartment("Flock") }, Boolean.FALSE);
        lib.saveAsCmd(libFile);
    }

    protected void tearDown() {
        libFile.delete();
        // A file named like the library with a trailing ~ is deleted too.
        new File(libFile.getPath() + "~").delete();
    }

    public void testImportedFileBuildsItsVolumeElements() throws Exception {
        Project project = new Project("P", "Base");
        project.addLibrariesCmd(new File[] { libFile });
        Scenario scenario = (Scenario) project.getScenarios().at(0);
        File veFile = new File(getClass().getResource("PluggableVolumeElements.txt").getFile());
        new VolumeElementImporter2().importFile(veFile, scenario).execute();

        DList ves = scenario.getOutdoorEnvironment().getCopyOfVolumeElements();
        // The fixture holds two volume elements, and their order is kept.
        assertEquals(2, ves.size());
        VerticalSidedVolumeElement ve = (VerticalSidedVolumeElement) ves.at(0);
        assertEquals("Air VE1", ve.getName());
        assertEquals("Air", ve.getPrimaryAbioticCompartment().getName());
        ValueContext vc = new ValueContext(new Date());
        assertEquals(10000.0, ve.getProperty("area").getDouble(ve, vc), 1e-9);
        assertEquals(200.0, ve.getProperty("height").getDouble(ve, vc), 1e-9);
        ve = (VerticalSidedVolumeElement) ves.at(1);
        assertEquals(2500.0, ve.getProperty("area").getDouble(ve, vc), 1e-9);
    }

    public void testUnknownCompartmentIsAnError() throws Exception {
        Array files = new Array(1, libFile);
        // Water is not in the library, so the parser returns null and reports Compartment Not
        // Found.
        Array ves = new VEParser2(new BufferedReader(new StringReader(
                "VolumeElement: Water VE\nCompartment: Water\nVertex: 0 0\nVertex: 0 1\nVertex: 1 1\n")))
                .VEFile(errAcc, files, null);
        assertNull(ves);
        assertEquals("Compartment Not Found", errAcc.getSummary(0));
    }

    public void testCompartmentFileNamesLibraryCompartments() throws Exception {
        // Each VolumeElement line starts a pair of its name and the library objects listed under
        // it, up to the next VolumeElement line.
        Array read = new ObjectSelector(new BufferedReader(new StringReader(
                "Version:1\nVolumeElement:VE1\nCompartment:Ducks\nCompositeCompartment:Flock\nVolumeElement:VE2\n")))
                .objectFile(new Array(1, lib), errAcc, warnAcc);
        assertEquals(2, read.size());
        Pair ve1 = (Pair) read.at(0);
        assertEquals("VE1", ve1.first);
        // The same Ducks instance from the library, the second compartment after Air, not a copy.
        assertSame(lib.getObjectsInArray(Compartment.class.getName()).at(1), ((Array) ve1.second).at(0));
        assertTrue(((Array) ve1.second).at(1) instanceof CompositeCompartment);
        // A volume element with no compartments listed gets an empty array, not null.
        assertTrue(((Array) ((Pair) read.at(1)).second).isEmpty());
    }

    public void testCompartmentFileNeedsItsLastLineBreak() throws Exception {
        try {
            new ObjectSelector(new BufferedReader(new StringReader("Version:1\nVolumeElement:VE1")))
                    .objectFile(new Array(1, lib), errAcc, warnAcc);
            fail();
        } catch (Exception exc) {
            // the text OutdoorEnvironmentGUI turns into "A return is needed at the end of the file."
            assertTrue(exc.getMessage().indexOf("Encountered: <EOF> after : \"\"") > 0);
        }
    }
}
