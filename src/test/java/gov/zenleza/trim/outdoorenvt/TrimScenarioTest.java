/*
 * Builds a project whose single scenario holds two 1000 m by 1000 m air volume elements side by
 * side, over a library of three algorithms saved to a temporary file. Its tests check SmartLink's
 * choice of algorithms, reciprocal links, per-litre concentration, undoing an add, command
 * dispatch errors, saving and reopening, and verification. setUp saves the library before the
 * project adds it by file, so each test starts from that library and from unlinked elements. Tests
 * that need links call smartLink first. tearDown closes the project, loads the library from its
 * file and closes it, then deletes the temporary files.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.fate.SimulationOutcome;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.NumericProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.complgeom.Point;

import java.io.File;

import junit.framework.TestCase;

/**
 * A project with a scenario of two neighbouring air volume elements over the
 * algorithms of one library: SmartLink, saving and opening, verification.
 */
public class TrimScenarioTest extends TestCase {

    /**
     * Created fresh in setUp and deleted in tearDown, together with any file at the same path plus
     * "~".
     */
    private File libFile, projFile;
    private Project project;
    private Scenario scenario;
    private VolumeElement ve1, ve2;
    /**
     * setUp rebuilds these for each test, so testAlgorithmCriteria may change advect's chemical
     * category without affecting the other tests.
     */
    private Algorithm advect, oxidize, deposit;

    /**
     * Replaces a property rather than editing it: the current property is cloned with the new
     * value, and the clone is set in its place.
     */
    static void set(PropertiedObject o, String name, String value) throws Exception {
        o.setProperty(o.getProperty(name).cloneAndSetValue(value));
    }

    /**
     * The transport and transform flags are always set opposite, so each algorithm is one or the
     * other. Only a non-null tf replaces transferFactor with a formula built over the existing
     * numeric property. advect is built with null and keeps whatever transferFactor the class
     * gives it, which testVerifyReportsUnsetProperty expects to be reported.
     */
    static Algorithm algorithm(String name, String from, String to, boolean transforms, String tf) throws Exception {
        Algorithm a = new Algorithm(name);
        set(a, "sendingCompartmentCategory", from);
        set(a, "receivingCompartmentCategory", to);
        set(a, "doesTransformChemical", String.valueOf(transforms));
        set(a, "doesTransportChemical", String.valueOf(!transforms));
        if (tf != null)
            a.setProperty(new FormulaProperty(a, (NumericProperty) a.getProperty("transferFactor"), tf));
        return a;
    }

    /**
     * The corners (x,0), (x,1000), (x+1000,1000), (x+1000,0) give a 1000 m square, and with bottom
     * 0 and top 100 the element holds 1000 × 1000 × 100 = 1e8 m³. VE1 at x=0 and VE2 at x=1000
     * meet along the edge x=1000.
     */
    private VolumeElement airVE(String name, int x, Compartment air) throws Exception {
        Array vertices = new Array();
        vertices.add(new Point(x, 0));
        vertices.add(new Point(x, 1000));
        vertices.add(new Point(x + 1000, 1000));
        vertices.add(new Point(x + 1000, 0));
        OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
        VolumeElement ve = new VerticalSidedVolumeElement(name, air, oe, new Parcel("parcel " + name, vertices));
        oe.addVolumeElementCmd(ve, Boolean.FALSE, new Integer(0));
        set(ve, "top", "100");
        set(ve, "bottom", "0");
        return ve;
    }

    protected void setUp() throws Exception {
        libFile = File.createTempFile("trimscen", ".trl");
        projFile = File.createTempFile("trimscen", ".trp");
        Library lib = new Library("algorithms");
        // advect and oxidize both go air to air, one moving and one transforming; deposit sends
        // air to soil, which no volume element here holds.
        advect = algorithm("advect", "Abiotic | Air", "Abiotic | Air", false, null);
        oxidize = algorithm("oxidize", "Abiotic | Air", "Abiotic | Air", true, "0.01");
        set(oxidize, "sendingChemicalName", "Hg");
        set(oxidize, "receivingChemicalName", "HgO");
        deposit = algorithm("deposit", "Abiotic | Air", "Abiotic | Soil", false, "0.1");
        // The library must be on disk before the project is built, since addLibrariesCmd takes
        // files.
        lib.addCmd(new Object[] {advect, oxidize, deposit}, Boolean.FALSE);
        lib.saveAsCmd(libFile);

        project = new Project("project", "S1");
        project.addLibrariesCmd(new File[] {libFile});
        // Project("project", "S1") comes with one scenario, named S1 as
        // testProjectWithScenarioSavedAndOpened checks.
        scenario = (Scenario) project.getScenarios().at(0);
        set(scenario, "simulationBeginDateTime", "01/01/1998 00:00:00 EST");
        set(scenario, "simulationEndDateTime", "01/02/1998 00:00:00 EST");
        set(scenario, "simulationTimeStep", "1");
        set(scenario, "simulationStepsPerOutputStep", "1");
        OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
        // Both chemicals are added so that oxidize's sending name Hg and receiving name HgO are
        // both present in the scenario.
        String[] chems = {"Hg", "HgO"};
        for (int i = 0; i < chems.length; i++) {
            Chemical c = new Chemical(chems[i]);
            set(c, "category", "metal | Mercury");
            set(c, Chemical.MOLECULAR_WEIGHT, "200");
            oe.addChemicalCmd(c, Boolean.FALSE, new Integer(0));
        }
        // One compartment object is passed to both elements; the tests read each element's primary
        // abiotic compartment rather than this object.
        Compartment air = new Compartment("Air");
        set(air, "category", "Abiotic | Air");
        ve1 = airVE("VE1", 0, air);
        ve2 = airVE("VE2", 1000, air);
    }

    protected void tearDown() throws Exception {
        project.close();
        // The library is loaded back from its file and closed, as well as the project.
        Library.loadLibrary(libFile).close();
        libFile.delete();
        projFile.delete();
        new File(libFile.getPath() + "~").delete();
        new File(projFile.getPath() + "~").delete();
    }

    private void smartLink() throws Exception {
        OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
        Array ves = new Array();
        ves.add(ve1);
        ves.add(ve2);
        // Links the two elements against the project's libraries; the scenario's flag is set
        // separately afterwards.
        oe.smartLinkCmd(ves, project);
        scenario.setSmartLinkPerformed(true);
    }

    /**
     * Joins the names with single spaces and trims the trailing one: [advect, oxidize] gives
     * "advect oxidize", and an empty list gives "".
     */
    private static String names(DList algorithms) {
        String s = "";
        for (int i = 0; i < algorithms.size(); i++)
            s += ((Algorithm) algorithms.at(i)).getName() + " ";
        return s.trim();
    }

    public void testSmartLinkPicksMatchingAlgorithms() throws Exception {
        smartLink();
        Compartment air1 = ve1.getPrimaryAbioticCompartment();
        Compartment air2 = ve2.getPrimaryAbioticCompartment();
        // transport goes to the neighbour, the transformation stays within the compartment,
        // and nothing is sent to soil that is not there
        assertEquals("advect", names(air1.getOutputLinkTo(air2).getAlgorithms()));
        assertEquals("advect", names(air2.getOutputLinkTo(air1).getAlgorithms()));
        assertEquals("oxidize", names(air1.getOutputLinkTo(air1).getAlgorithms()));
        // The sender's output link must be the very object listed among the receiver's input
        // links.
        assertTrue(air2.getInputLinks().contains(air1.getOutputLinkTo(air2)));
    }

    public void testLinksAddedBothWaysAreEachOthersReciprocal() throws Exception {
        Compartment air1 = ve1.getPrimaryAbioticCompartment();
        Compartment air2 = ve2.getPrimaryAbioticCompartment();
        // Sender, receiver and flag are parallel one-element Arrays; from this single pair with
        // TRUE, both directions must exist, each the other's reciprocal.
        scenario.getOutdoorEnvironment().createEmptyLinksCmd(new Array(1, air1.getSSInfo()),
                new Array(1, air2.getSSInfo()), new Array(1, Boolean.TRUE));
        Link forward = air1.getOutputLinkTo(air2);
        Link backward = air2.getOutputLinkTo(air1);
        assertSame(backward, forward.getReciprocalLink());
        assertSame(forward, backward.getReciprocalLink());
    }

    public void testLitreConcentrationAfterVolumeRelease() throws Exception {
        Compartment water = ve1.getPrimaryAbioticCompartment();
        set(water, "category", "Abiotic | Surface Water");
        ValueContext context = scenario.getContextFor(0);
        // 5 g in 1000 m x 1000 m x 100 m, per litre
        assertEquals(5.0e-11, water.computeConcentration(5.0, context), 1.0e-20);
        water.releaseVolumePropertyStates(context);
        // After the volume property states are released, the same value must come back.
        assertEquals(5.0e-11, water.computeConcentration(5.0, context), 1.0e-20);
    }

    public void testUndoingAnAddKeepsTheMembersItSkipped() throws Exception {
        CompositeCompartment cc = new CompositeCompartment("cc");
        ve1.addCompartmentCmd(cc, Boolean.FALSE, new Integer(0));
        Compartment a = new Compartment("a"), b = new Compartment("b");
        // The second add names a, already a member, and b; its reverse must take out only b,
        // leaving a alone at index 0.
        cc.addCompartmentsCmd(new Compartment[] {a}, null);
        cc.addCompartmentsCmd(new Compartment[] {a, b}, null).getReverse().execute();
        assertEquals(1, cc.getCompartments().size());
        assertSame(a, cc.getCompartments().at(0));
    }

    /** A command whose arguments fit no method of its target throws to its caller. */
    public void testCommandWithNoMatchingMethodThrows() throws Exception {
        try {
            // addCompartmentCmd is called with three arguments in
            // testUndoingAnAddKeepsTheMembersItSkipped, so one argument matches no method and
            // execute throws NoSuchMethodException naming it.
            new AtomicCommand(ve1, "addCompartmentCmd", new CompositeCompartment("cc")).execute();
            fail("addCompartmentCmd takes three arguments");
        } catch (NoSuchMethodException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Method: addCompartmentCmd") >= 0);
        }
    }

    public void testAlgorithmCriteria() throws Exception {
        Category air = new Category("Abiotic | Air"), soil = new Category("Abiotic | Soil | Surface Soil");
        // Arguments are the algorithm, the sending and receiving categories, a flag and the
        // relation between the two compartments.
        assertTrue(Algorithm.matchesCriteria(advect, air, air, false, Compartment.NEXT_TO));
        assertFalse("no transport to itself", Algorithm.matchesCriteria(advect, air, air, false, Compartment.SAME));
        assertFalse("no transport between unrelated", Algorithm.matchesCriteria(advect, air, air, false, Compartment.NONE));
        assertTrue(Algorithm.matchesCriteria(oxidize, air, air, false, Compartment.SAME));
        assertFalse(Algorithm.matchesCriteria(oxidize, air, air, false, Compartment.UNKNOWN));
        // deposit's receiving category "Abiotic | Soil" includes the longer "Abiotic | Soil |
        // Surface Soil".
        assertTrue("receiving category includes", Algorithm.matchesCriteria(deposit, air, soil, false, Compartment.SENDER_ABOVE));
        // With sender and receiver swapped, flag true and relation 0, there must be no match.
        assertFalse(Algorithm.matchesCriteria(deposit, soil, air, true, 0));

        Chemical hg = new Chemical("Hg"), hgo = new Chemical("HgO");
        Category mercury = new Category("metal | Mercury"), pah = new Category("organic");
        // appliesTo takes the sending chemical and category, then the receiving chemical and
        // category; oxidize names Hg as sender and HgO as receiver.
        assertTrue(oxidize.appliesTo(hg, mercury, hgo, mercury));
        assertFalse("named chemicals only", oxidize.appliesTo(hgo, mercury, hg, mercury));
        assertFalse("transforming needs two chemicals", oxidize.appliesTo(hg, mercury, hg, mercury));
        assertTrue(advect.appliesTo(hg, mercury, hg, mercury));
        assertFalse("transport keeps the chemical", advect.appliesTo(hg, mercury, hgo, mercury));
        set(advect, "chemicalCategory", "metal");
        assertTrue(advect.appliesTo(hgo, mercury, hgo, mercury));
        assertFalse(advect.appliesTo(hgo, pah, hgo, pah));
    }

    public void testProjectWithScenarioSavedAndOpened() throws Exception {
        smartLink();
        project.saveAsCmd(projFile);
        // The project is closed before reopening, so the loaded one comes only from the file.
        project.close();
        Project opened = Project.loadProject(projFile);
        assertNotSame(project, opened);
        // The field switches to the loaded project so that tearDown closes it.
        project = opened;
        Scenario s = (Scenario) opened.getScenarios().at(0);
        assertEquals("S1", s.getName());
        assertEquals(libFile, opened.getLibraryFiles().at(0));
        assertEquals(3, opened.getObjects(Algorithm.class.getName()).length);
        DList ves = s.getOutdoorEnvironment().getVolumeElements();
        assertEquals(2, ves.size());
        // The element at index 1 is taken as sender and the one at index 0 as receiver; the link
        // between them must be connected at both ends and carry only advect.
        Compartment air1 = ((VolumeElement) ves.at(1)).getPrimaryAbioticCompartment();
        Compartment air2 = ((VolumeElement) ves.at(0)).getPrimaryAbioticCompartment();
        // links come back connected at both ends
        Link link = air1.getOutputLinkTo(air2);
        assertNotNull(link);
        assertSame(air1, link.getSender());
        assertTrue(air2.getInputLinks().contains(link));
        assertEquals("advect", names(link.getAlgorithms()));
    }

    public void testVerifyReportsUnsetProperty() throws Exception {
        smartLink();
        SimulationOutcome outcome = new SimulationOutcome("verify");
        outcome.addSimulation(scenario.getName());
        // Runs the scenario through createSimulationCmd with the flags FALSE, TRUE, FALSE,
        // reporting into outcome under run 0.
        Simulation.createSimulationCmd(scenario.getName(), scenario, Boolean.FALSE, Boolean.TRUE,
                Boolean.FALSE, outcome);
        String[] errors = outcome.getErrorsForRun(0);
        String all = "";
        for (int i = 0; i < errors.length; i++)
            all += errors[i] + "\n";
        // advect is the one algorithm built without a transferFactor formula, so the errors must
        // name both it and transferFactor.
        assertTrue(all, all.indexOf("transferFactor") >= 0 && all.indexOf("advect") >= 0);
    }
}
