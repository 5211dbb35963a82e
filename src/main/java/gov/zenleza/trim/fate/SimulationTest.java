package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.Parcel;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.outdoorenvt.Sink;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.DateTimeValue;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.InvalidPropertyOperationException;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.NumericProperty;
import gov.zenleza.trim.property.PrognosticDoubleInFileProperty;
import gov.zenleza.trim.property.PrognosticDoubleInMemoryProperty;
import gov.zenleza.trim.property.PrognosticDoubleProperty;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.UnevenlySteppedProperty;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.Duration;
import gov.zenleza.trim.util.complgeom.Point;

import java.io.File;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import junit.framework.TestCase;

/**
 * Unit tests for the class Simulation.
 */
public class SimulationTest extends TestCase {
	private Library library;
	private File libraryFile = new File("test_library.trl");
	private File libraryFileBU = new File("test_library.trl~");
	private Project project;
	private Scenario scenario;
	private OutdoorEnvironment oe;
	private Compartment airC;
	private Compartment vadoseSoilC;
	private Compartment surfaceSoilC;
	private Compartment wormC;
	Array airCompartments;
	Array surfaceSoilCompartments;
	Array vadoseSoilCompartments;
	Array wormCompartments;
	private Chemical HgO;
	private Chemical Hg2;
	private Chemical Hg;
	private Chemical PAH;
	private Algorithm moveTenth;
	private Algorithm moveFifth;
	private Algorithm moveElemental;
	private Algorithm HgO_to_Hg2;
	private Algorithm moveTwentieth;

	/**
	 * Sets up a scenario before each test. The scenario has four 5000m by
	 * 5000m parcels, each with an air, a surface soil (holding a worm
	 * compartment) and a vadose soil volume element.
	 * <p>
	 * The chemicals are HgO and Hg2 (category metal), Hg (category elemental)
	 * and the disabled PAH (category organic), all with molecular weight 2.0.
	 * <p>
	 * The scenario has no sources.
	 * <p>
	 * The library holds the algorithms moveTenth, moveFifth, moveTwentieth,
	 * moveElemental and HgO_to_Hg2.
	 */
	public void setUp() {
		// Exceptions are only printed. A failed setup leaves later fields null, which surfaces as
		// errors in the tests.
		try {
			// create the library
			library = new Library("Test_Library");
			// The library is saved to disk before the project refers to it by file. tearDown
			// deletes this file and its "~" backup.
			library.saveAsCmd(libraryFile);
			project = new Project("test project", "dummy");
			File[] libraries = new File[1];
			libraries[0] = libraryFile;
			project.addLibrariesCmd(libraries);
			// create the scenario in the project
			scenario = new Scenario("test scenario", project);
			Object[] scenarios = new Scenario[1];
			scenarios[0] = scenario;
			project.addScenariosCmd(scenarios);
			// create compartment templates
			airC = createCompartment("Air", "Air", null);
			vadoseSoilC = createCompartment("Vadose Soil", "Vadose Soil", null);
			surfaceSoilC = createCompartment("Surface Soil", "Surface Soil",
					null);
			wormC = createCompartment("Worm", "Worm", null);
			// create a set of volume elements, saving their compartments
			airCompartments = new Array();
			surfaceSoilCompartments = new Array();
			vadoseSoilCompartments = new Array();
			wormCompartments = new Array();

			// The parcels at (0,0), (0,5000), (5000,5000) and (5000,0) tile a 10000 × 10000
			// square. Index n-1 of each compartment array belongs to parcel n.
			createVEs(0, 0, 1);
			createVEs(0, 5000, 2);
			createVEs(5000, 5000, 3);
			createVEs(5000, 0, 4);
			// simulation times
			Property oldProp = scenario
					.getProperty("simulationBeginDateTime");
			Property newProp = oldProp
					.cloneAndSetValue("1/1/1998 00:00:00 EST");
			scenario.setProperty(newProp);
			oldProp = scenario
					.getProperty("simulationEndDateTime");
			newProp = oldProp.cloneAndSetValue("1/4/1998 00:00:00 EST");
			scenario.setProperty(newProp);
			oldProp = scenario
					.getProperty("simulationTimeStep");
			// 1/1 to 1/4 in 24-hour steps gives 3 simulation steps and, at 1 per output step, 4
			// output steps, as testConstructor expects.
			newProp = oldProp.cloneAndSetValue("24"); // hours
			scenario.setProperty(newProp);
			oldProp = scenario
					.getProperty("simulationStepsPerOutputStep");
			newProp = oldProp.cloneAndSetValue("1");
			scenario.setProperty(newProp);
			// chemicals
			oe = scenario.getOutdoorEnvironment();
			Integer zero = new Integer(0);
			HgO = new Chemical("HgO");
			oldProp = HgO.getProperty("category");
			HgO.setProperty(oldProp.cloneAndSetValue("metal"));
			HgO.setProperty(HgO.getProperty(Chemical.MOLECULAR_WEIGHT)
					.cloneAndSetValue("2.0"));
			oe.addChemicalCmd(HgO, Boolean.FALSE, zero);

			Hg2 = new Chemical("Hg2");
			oldProp = Hg2.getProperty("category");
			Hg2.setProperty(oldProp.cloneAndSetValue("metal"));
			Hg2.setProperty(Hg2.getProperty(Chemical.MOLECULAR_WEIGHT)
					.cloneAndSetValue("2.0"));
			oe.addChemicalCmd(Hg2, Boolean.FALSE, zero);

			Hg = new Chemical("Hg");
			Hg.setProperty(Hg.getProperty(Chemical.MOLECULAR_WEIGHT)
					.cloneAndSetValue("2.0"));
			oe.addChemicalCmd(Hg, Boolean.FALSE, zero);
			oldProp = Hg.getProperty("category");
			Hg.setProperty(oldProp.cloneAndSetValue("elemental"));

			// PAH is disabled, so testConstructor counts 3 chemicals and
			// testInitializeForSimulation finds no PAH moles.
			PAH = new Chemical("PAH");
			oldProp = PAH.getProperty("enabled");
			newProp = oldProp.cloneAndSetValue("false");
			PAH.setProperty(newProp);
			oldProp = PAH.getProperty("category");
			PAH.setProperty(oldProp.cloneAndSetValue("organic"));
			PAH.setProperty(PAH.getProperty(Chemical.MOLECULAR_WEIGHT)
					.cloneAndSetValue("2.0"));
			oe.addChemicalCmd(PAH, Boolean.FALSE, zero);
			// create algorithms in the library
			moveTenth = createAlgorithm("moveTenth", "All", "All", "All", null,
					null, true, false, "0.1");
			moveFifth = createAlgorithm("move fifth", "All", "All", "All",
					null, null, true, false, "0.2");
			moveTwentieth = createAlgorithm("move twentieth", "All", "All",
					"All", null, null, true, false, "0.05");
			moveElemental = createAlgorithm("move Elemental", "elemental",
					"all", "all", null, null, true, false, "0.1");
			HgO_to_Hg2 = createAlgorithm("HgO to Hg2", "All", "all", "all",
					"HgO", "Hg2", false, true, "0.1");

			// solve by default, but without calling LSODE
			Simulation.shouldSolve = true;
			Simulation.shouldCallLSODESolve = false;
			Simulation.shouldCallUpdateRelationships = true;
		} catch (Exception e) {
			System.err.println(e);
			e.printStackTrace();
		}
	}

	/**
	 * Called after testing of the calling method has been completed. Deletes
	 * the library file and its backup.
	 * <p>
	 * Only intended to be called from JUnit.
	 */
	public void tearDown() {
		try {
			// File.delete returns false without throwing when the file is absent; only a
			// SecurityException can escape it.
			libraryFile.delete();
			libraryFileBU.delete();
		} catch (SecurityException e) {
			// ignore
		}
	} // end of tearDown()

	/**
	 * Creates an air, a surface soil (with a worm compartment) and a vadose
	 * soil Volume Element as follows.
	 * <ul>
	 * <li>The VEs' parcel has four vertices where (x,y) are
	 * <ol type=a start=0>
	 * <li>(x, y)
	 * <li>(x, y + parcelDim)
	 * <li>(x + parcelDim, y + parcelDim)
	 * <li>(x + parcelDim, y)
	 * </ol>
	 * </ul>
	 * 
	 * @param x
	 * @param y
	 * @param parcelNum
	 * @throws Exception
	 */
	private void createVEs(int x, int y, int parcelNum) throws Exception {
		// Each parcel covers 5000 × 5000 = 2.5E7.
		int parcelDim = 5000;
		Point pt1 = new Point(x, y);
		Point pt2 = new Point(x, y + parcelDim);
		Point pt3 = new Point(x + parcelDim, y + parcelDim);
		Point pt4 = new Point(x + parcelDim, y);
		Array vertices = new Array();
		vertices.add(pt1);
		vertices.add(pt2);
		vertices.add(pt3);
		vertices.add(pt4);
		Parcel parcel = new Parcel("parcel", vertices);
		OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
		VolumeElement ve = new VerticalSidedVolumeElement("Air VE" + parcelNum,
				airC, oe, parcel);
		Integer zero = new Integer(0);
		oe.addVolumeElementCmd(ve, Boolean.FALSE, zero);
		// Air runs from 0 to 200, giving a volume of 5.0E9.
		Property oldUpper = ve
				.getProperty("top", "");
		Property upper = oldUpper.cloneAndSetValue("200.0");
		ve.replacePropertyCmd(oldUpper, upper);
		Property oldLower = ve.getProperty(
				"bottom", "");
		Property lower = oldLower.cloneAndSetValue("0.0");
		ve.replacePropertyCmd(oldLower, lower);
		airCompartments.add(ve.getPrimaryAbioticCompartment());
		ve = new VerticalSidedVolumeElement("Surface Soil VE" + parcelNum,
				surfaceSoilC, oe, parcel);
		oe.addVolumeElementCmd(ve, Boolean.FALSE, zero);
		oldUpper = ve.getProperty("top", "");
		// The VEs stack without gaps: air's bottom of 0.0 is the surface soil's top, and the
		// soil's bottom of -0.10 is the vadose soil's top. The surface soil volume is 2.5E6.
		upper = oldUpper.cloneAndSetValue("0.0");
		ve.replacePropertyCmd(oldUpper, upper);
		oldLower = ve
				.getProperty("bottom", "");
		lower = oldLower.cloneAndSetValue("-0.10");
		ve.replacePropertyCmd(oldLower, lower);
		surfaceSoilCompartments.add(ve.getPrimaryAbioticCompartment());
		// Each surface soil VE gets its own clone of the worm template, so the four worm
		// compartments are distinct.
		Compartment wormClone = (Compartment) wormC.clone();
		ve.addCompartmentCmd(wormClone, Boolean.FALSE, zero);
		wormCompartments.add(wormClone);
		ve = new VerticalSidedVolumeElement("Vadose Soil VE" + parcelNum,
				vadoseSoilC, oe, parcel);
		oe.addVolumeElementCmd(ve, Boolean.FALSE, zero);
		oldUpper = ve.getProperty("top", "");
		upper = oldUpper.cloneAndSetValue("-0.10");
		ve.replacePropertyCmd(oldUpper, upper);
		oldLower = ve
				.getProperty("bottom", "");
		lower = oldLower.cloneAndSetValue("-10");
		ve.replacePropertyCmd(oldLower, lower);
		vadoseSoilCompartments.add(ve.getPrimaryAbioticCompartment());
	} // end of createVEs(int, int, int)

	/**
	 * Helper method to create a compartment with the given name and category.
	 * 
	 * @param name
	 * @param category
	 * @param containingVE
	 *            may be null
	 */
	private Compartment createCompartment(String name, String category,
			VolumeElement containingVE) throws PropertyNotFoundException,
			InvalidPropertyValueException {
		Compartment comp = (containingVE == null) ? new Compartment(name)
				: new Compartment(name, containingVE);
		Property prop = comp.getProperty("category");
		comp.setProperty(prop.cloneAndSetValue(category));
		return comp;
	} // end of createCompartment(String, String, VolumeElement)

	/**
	 * Helper method to create an algorithm from the given arguments and add it
	 * to the library.
	 * <p>
	 * If an argument value is null, that property will be left at its default
	 * value.
	 * <p>
	 * begin date and end date will not be set.
	 * <p>
	 * 
	 * @param name
	 * @param chemCategory
	 * @param sendingCompCategory
	 * @param receivingCompCategory
	 * @param sendingChemName
	 * @param receivingChemName
	 * @param doesTransportChem
	 * @param doesTransformChem
	 * @param xferFormula
	 * @return alg
	 */
	private Algorithm createAlgorithm(String name, String chemCategory,
			String sendingCompCategory, String receivingCompCategory,
			String sendingChemName, String receivingChemName,
			boolean doesTransportChem, boolean doesTransformChem,
			String xferFormula) throws Exception {
		Algorithm alg = new Algorithm(name);
		Property oldProp;
		Property newProp;
		if (chemCategory != null) {
			oldProp = alg.getProperty("chemicalCategory");
			newProp = oldProp.cloneAndSetValue(chemCategory);
			alg.setProperty(newProp);
		}
		if (sendingCompCategory != null) {
			oldProp = alg.getProperty("sendingCompartmentCategory");
			newProp = oldProp.cloneAndSetValue(sendingCompCategory);
			alg.setProperty(newProp);
		}
		if (receivingCompCategory != null) {
			oldProp = alg
					.getProperty("receivingCompartmentCategory");
			newProp = oldProp.cloneAndSetValue(receivingCompCategory);
			alg.setProperty(newProp);
		}
		if (sendingChemName != null) {
			oldProp = alg.getProperty("sendingChemicalName");
			newProp = oldProp.cloneAndSetValue(sendingChemName);
			alg.setProperty(newProp);
		}
		if (receivingChemName != null) {
			oldProp = alg.getProperty("receivingChemicalName");
			newProp = oldProp.cloneAndSetValue(receivingChemName);
			alg.setProperty(newProp);
		}
		oldProp = alg.getProperty("doesTransportChemical");
		newProp = oldProp.cloneAndSetValue(doesTransportChem ? "true"
				: "false");
		alg.setProperty(newProp);
		oldProp = alg.getProperty("doesTransformChemical");
		newProp = oldProp.cloneAndSetValue(doesTransformChem ? "true"
				: "false");
		alg.setProperty(newProp);
		// The transfer factor becomes a formula holding xferFormula, for example "0.1" for
		// moveTenth.
		newProp = new FormulaProperty(alg, (NumericProperty) alg
				.getProperty("transferFactor"), xferFormula);
		alg.setProperty(newProp);
		Object[] newObj = new Object[1];
		newObj[0] = alg;
		library.addCmd(newObj, Boolean.FALSE);
		return alg;
	} // end of createAlgorithm(...)

	/**
	 * Creates and returns a link between the sending and receiving
	 * compartments, including the passed-in algorithm.
	 * 
	 * @param name
	 * @param sendingCompartment
	 * @param receivingCompartment
	 * @param algorithm
	 */
	private Link createLink(String name, Compartment sendingCompartment,
			Compartment receivingCompartment, Algorithm algorithm) {
		Link link = new Link(name);
		link.connect(sendingCompartment, -1, receivingCompartment,
				-1);
		Array algorithms = new Array();
		algorithms.add(algorithm);
		link.addAlgorithmsCmd(algorithms);
		return link;
	} // end of createLink(...)

	/**
	 * Performs and checks a Simulation with the given data, then returns the
	 * Simulation.
	 * <p>
	 * The counts of the Simulation are compared to the expected counts; the
	 * masses of each compartment and chemical at the first and the last output
	 * step, the total final mass and the added mass of each chemical are
	 * compared to the expected masses.
	 * 
	 * @param name
	 * @param scenario
	 * @param nonzeroCellCt
	 * @param LSODESolveCallCt
	 * @param outputTimeStepCount
	 * @param simulationTimeStepCount
	 * @param compartments
	 * @param initialMass
	 *            - for each compartment and chemical
	 * @param finalMass
	 *            - for each compartment and chemical
	 * @param addedMass
	 *            - total mass added for each chemical
	 * @param massTolerance
	 *            - as a fraction of the expected values
	 */
	private Simulation performAndCheckSimulation(String name,
			Scenario scenario, int nonzeroCellCt, int LSODESolveCallCt,
			int outputTimeStepCount, int simulationTimeStepCount,
			Compartment[] compartments, double[][] initialMass,
			double[][] finalMass, double[] addedMass, double massTolerance)
			throws InvalidPropertyOperationException, InterruptedException,
			UnsetPropertyException {
		SimulationOutcome outcome = new SimulationOutcome("");
		outcome.addSimulation("performAndCheckSimulation");
		// Cleared on every run, so repeated runs within one test each start from an empty file
		// map.
		PrognosticDoubleInFileProperty.clearFileMap();
		// The flag is static and may have been turned off earlier, so it is forced on for every
		// run.
		Simulation.shouldSolve = true;
		CommandResult cResult = Simulation.createSimulationCmd(" ", scenario,
				Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, outcome);
		if (DebugHelper.isModeOn("FATE Simulation")) {
			System.out.println("\nCompartments of interest\n");
			for (int i = 0; i < compartments.length; i++) {
				Compartment compartment = compartments[i];
				System.out.println(compartment.getName() + " "
						+ compartment.getCompartmentNumber());
			}
		}
		Simulation sim = (Simulation) cResult.getResult();
		assertEquals("nonZeroCellCt for " + name, nonzeroCellCt,
				sim.nonZeroCellCt);
		assertEquals("LSODESolveCallCt for " + name, LSODESolveCallCt,
				sim.LSODESolveCallCt);
		assertEquals("outputTimeStepCount for " + name, outputTimeStepCount,
				sim.getOutputTimeStepCount());
		assertEquals("simulationTimeStepCount for " + name,
				simulationTimeStepCount, sim.getSimulationTimeStepCount());
		// changes over time
		String[] chemicalNames = sim.getChemicalNames();
		double[] molecularWeights = sim.getMolecularWeights();
		// Indexed [compartment][chemical], with chemicals in getChemicalNames order.
		PrognosticDoubleProperty[][] moles = new PrognosticDoubleProperty[compartments.length][chemicalNames.length];
		// set up for doing compartment comparisons
		for (int comp = compartments.length - 1; comp >= 0; comp--) {
			for (int chem = chemicalNames.length - 1; chem >= 0; chem--) {
				moles[comp][chem] = (PrognosticDoubleProperty) compartments[comp]
						.getPropertyNoException(Compartment.MOLES,
								chemicalNames[chem]);
				assertNotNull("moles property for " + compartments[comp]
						+ " and " + chemicalNames[chem] + " for " + name,
						moles[comp][chem]);
			}
		}
		// check the compartments at the beginning of the simulation
		for (int comp = compartments.length - 1; comp >= 0; comp--) {
			for (int chem = chemicalNames.length - 1; chem >= 0; chem--) {
				// Tolerances are relative (expected × massTolerance), so an expected 0 must match
				// exactly. Mass is moles × molecular weight, and output step 0 holds the initial
				// state.
				assertEquals("initial " + compartments[comp].getName() + "/"
						+ chemicalNames[chem] + " for " + name,
						initialMass[comp][chem], moles[comp][chem].getValue(0)
								* molecularWeights[chem],
						initialMass[comp][chem] * massTolerance);
			}
		}
		// check the total mass
		double totalMass = 0;
		double expectedTotalMass = 0;
		// Index of the last output step; with 3 output steps it is 2.
		int finalIndex = outputTimeStepCount - 1;
		for (int comp = compartments.length - 1; comp >= 0; comp--) {
			for (int chem = chemicalNames.length - 1; chem >= 0; chem--) {
				expectedTotalMass += finalMass[comp][chem];
				totalMass += moles[comp][chem].getValue(finalIndex)
						* molecularWeights[chem];
			}
		}
		assertEquals("total mass for " + name, expectedTotalMass, totalMass,
				expectedTotalMass * massTolerance);
		// check the final values for the compartments
		for (int comp = compartments.length - 1; comp >= 0; comp--) {
			for (int chem = chemicalNames.length - 1; chem >= 0; chem--) {
				assertEquals("final " + compartments[comp].getName() + "/"
						+ chemicalNames[chem] + " for " + name,
						finalMass[comp][chem], moles[comp][chem]
								.getValue(finalIndex)
								* molecularWeights[chem], finalMass[comp][chem]
								* massTolerance);
			}
		}
		// check added mass
		double[] simAddedMass = sim.getAddedMass();
		for (int chem = chemicalNames.length - 1; chem >= 0; chem--) {
			assertEquals("added mass for " + chemicalNames[chem],
					addedMass[chem], simAddedMass[chem], addedMass[chem]
							* massTolerance);
		}

		return sim;
	} // end of performAndCheckSimulation(...)

	/**
	 * Constructs the test case with the given name.
	 */
	public SimulationTest(String name) {
		super(name);
	} // end of SimulationTest(String)

	/**
	 * Tests solving a scenario with a soil source of Hg, a moving air source
	 * of HgO, transformation between Hg and HgO, deposition, and transport
	 * between two air compartments, a soil compartment and a sink.
	 * <p>
	 * The simulation begins 1/1/1998 12:00AM EST and ends 1/3/1998 12:00AM
	 * EST, with a step of 12 hrs and 2 steps per output step.
	 * <p>
	 * The computations are done 4 times:
	 * <ol>
	 * <li>static: HgO source and deposition disabled
	 * <li>dynamic: HgO source and deposition enabled
	 * <li>steady state: HgO source and deposition enabled
	 * <li>steady state as above with the soil-to-air link disabled
	 * </ol>
	 * 
	 * @throws Exception
	 */
	public void testSolution1() throws Exception {
		System.out.println("testSolution1()");
		// With Hg2 removed and PAH disabled, Hg is chemical 0 and HgO chemical 1 in every
		// per-chemical array below.
		oe.removeChemicalCmd(Hg2);
		// set up unevenly-stepped values
		Calendar calendar = scenario.getCalendar();
		calendar.set(1998, Calendar.JANUARY, 01, 0, 0, 0);
		calendar.setTimeZone(SimpleTimeZone.getTimeZone("EST"));
		ValueContext context = new ValueContext(scenario, calendar.getTime(),
				1, new Duration(1, 0, 0, 0, 0),
				-1, new Object());
		Property prop = scenario
				.getProperty("simulationEndDateTime");
		prop = prop.cloneAndSetValue("1/3/1998 00:00:00 EST");
		scenario.setProperty(prop);
		// 12-hour steps from 1/1 to 1/3 give 4 simulation steps; at 2 per output step that is 3
		// output steps.
		scenario.setExistingProperty("simulationTimeStep", "", "12");
		scenario.setExistingProperty(
				"simulationStepsPerOutputStep", "", "2");

		PointSource soilSource = new PointSource("soil source of Hg");
		Integer zero = new Integer(0);
		// Elevation -0.05 lies between the surface soil's top of 0.0 and bottom of -0.10. Together
		// with (2500, 2500) in parcel 1, this puts the source in surface soil VE 1.
		soilSource.setExistingProperty("elevation", "", "-.05");
		soilSource.setExistingProperty("X", "", "2500");
		soilSource.setExistingProperty("Y", "", "2500");
		prop = Library.getStandardProperty("emissionRate", "Hg");
		prop = prop.cloneAndSetValue("100");
		soilSource.setProperty(prop);
		oe.addSourceCmd(soilSource, Boolean.FALSE, zero);
		Object[] result2 = new Object[2];
		soilSource.getContainingVE(null, result2);
		VerticalSidedVolumeElement soilVE = (VerticalSidedVolumeElement) result2[0];
		assertNotNull("test 1", soilVE);
		Compartment soilC = soilVE.getPrimaryAbioticCompartment();

		// time-series air source of HgO
		PointSource airSource = new PointSource("atm source of HgO");
		// Elevation 10 lies within the air VEs' 0 to 200 range.
		airSource.setExistingProperty("elevation", "", "10");
		Array position = new Array();
		airSource.setExistingProperty("y", "", "2500");
		// X moves from 2500 to 7500 by 02:00 on 1/2. At y 2500 this carries the source from above
		// parcel 1 (x 0 to 5000) to above parcel 4 (x 5000 to 10000).
		position.add(new DateTimeValue("01/01/1998", "00:00", "EST", "2500")); // point 0
		position.add(new DateTimeValue("01/02/1998", "02:00", "EST", "7500")); // point 1
		position
				.add(new DateTimeValue("01/03/1998", "00:00", "EST", "7500")); // point 2
		airSource.setProperty(new UnevenlySteppedProperty(
				(NumericProperty) airSource
						.getProperty("X"), position));
		prop = Library.getStandardProperty("emissionRate", "HgO");
		prop = prop.cloneAndSetValue("200");
		airSource.setProperty(prop);
		// The HgO source also starts disabled for the static run.
		airSource.setExistingProperty("enabled", "", "false");
		oe.addSourceCmd(airSource, Boolean.FALSE, zero);
		airSource.getContainingVE(context, result2);
		VolumeElement airVE1 = (VolumeElement) result2[0];
		assertNotNull("test 2", airVE1);
		Compartment airC1 = airVE1.getPrimaryAbioticCompartment();
		// volume element with point source
		calendar.set(1998, Calendar.JANUARY, 02, 02, 0, 0);
		context.setTime(calendar.getTime(), 0, -1);
		airSource.getContainingVE(context, result2);
		VolumeElement airVE2 = (VolumeElement) result2[0];
		assertNotNull("test 3", airVE2);
		Compartment airC2 = airVE2.getPrimaryAbioticCompartment();
		assertTrue("test 4", (airVE1 != airVE2) && (airC1 != airC2));
		assertTrue("test 4.5", (airVE1 != soilVE));
		oe.updateRelationships(null);
		oe.createSinks(context);
		DList sinks = airVE2.getCopyOfSinks();
		Sink sinkVE = (Sink) sinks.at(0);
		Compartment sinkC = sinkVE.getPrimaryAbioticCompartment();
		ValueAndTime vat = new ValueAndTime();
		airVE1.getVolumeAndTime(context, vat);
		double volume = vat.value;
		// 5000 × 5000 × 200 = 5.0E9.
		assertEquals("test 5", 5.0E9, volume, 0.0);
		// initial concentrations of HgO in air and Hg in soil
		prop = Library.getStandardProperty(
				"initialConcentration_g_per_m3", "HgO");
		// Concentration is mass over volume, so 100.0 / volume places 100 g of HgO in air 1.
		prop = prop.cloneAndSetValue(Double.toString(100.0 / volume));
		airC1.setProperty(prop);
		soilVE.getVolumeAndTime(context, vat);
		volume = vat.value;
		// 5000 × 5000 × 0.10 = 2.5E6. Dividing 50.0 by it below places 50 g of Hg in the soil.
		assertEquals("test 6", 2.5E6, volume, 0.0);
		prop = Library.getStandardProperty(
				"initialConcentration_g_per_m3", "Hg");
		prop = prop.cloneAndSetValue(Double.toString(50.0 / volume));
		soilC.setProperty(prop);
		// algorithms for transformation and deposition
		HgO.setExistingProperty("category", "", "deposited");
		Algorithm deposition // src category: deposited dst category: all
		// 0.1 as fraction transported
		= createAlgorithm("deposition", "deposited", "all", "all", null, null,
				true, false, "0.1");
		Array factors = new Array();
		factors.add(new DateTimeValue("01/01/1998", "00:00", "EST", "0")); // point 0
		factors.add(new DateTimeValue("01/01/1998", "06:00", "EST", "0.1")); // point 1
		factors.add(new DateTimeValue("01/01/1998", "17:00", "EST", "0")); // point 2
		factors.add(new DateTimeValue("01/02/1998", "06:00", "EST", "0.1")); // point 3
		factors.add(new DateTimeValue("01/02/1998", "17:00", "EST", "0")); // point 4
		factors.add(new DateTimeValue("01/03/1998", "00:00", "EST", "0")); // point 5
		deposition.setProperty(new UnevenlySteppedProperty(
				(NumericProperty) deposition
						.getProperty("transferFactor"),
				factors));
		// Deposition starts disabled so the static run leaves it out; the dynamic run re-enables
		// it.
		deposition.setExistingProperty("enabled", "", "false");
		// check the time dependency of the factor
		calendar.set(1998, Calendar.JANUARY, 01, 01, 0, 0); // point 0
		context.setTime(calendar.getTime(), 0, -1);
		assertEquals("deposition off 1", 0.0, deposition.getDoubleProperty(
				"transferFactor", context), 0.0);
		calendar.set(1998, Calendar.JANUARY, 01, 06, 0, 0); // point 1
		context.setTime(calendar.getTime(), 0, -1);
		assertEquals("deposition on 1", 0.1, deposition.getDoubleProperty(
				"transferFactor", context), 0.0);
		calendar.set(1998, Calendar.JANUARY, 02, 01, 0, 0); // point 2
		context.setTime(calendar.getTime(), 0, -1);
		assertEquals("deposition off 2", 0.0, deposition.getDoubleProperty(
				"transferFactor", context), 0.0);
		calendar.set(1998, Calendar.JANUARY, 02, 16, 59, 0); // point 3
		context.setTime(calendar.getTime(), 0, -1);
		assertEquals("deposition on 2", 0.1, deposition.getDoubleProperty(
				"transferFactor", context), 0.0);
		Algorithm HgtoHgO // all to all, Hg to HgO, .05 fraction transformed
		= createAlgorithm("Hg to HgO", "all", "all", "all", "Hg", "HgO",
				false, true, "0.05");
		Algorithm HgOtoHg // all to all, HgO to Hg, .1 fraction transformed
		= createAlgorithm("HgO to Hg", "all", "all", "all", "HgO", "Hg",
				false, true, "0.1");
		// connect the compartments and add algorithms
		Link soilAirL = createLink("soil to air", soilC, airC1, moveTwentieth);
		Link airSoilL = createLink("air to soil", airC1, soilC, deposition);
		Link soilSoilL = createLink("soil to soil", soilC, soilC, HgtoHgO);
		Link airAirL1 = createLink("air 1 to air 1", airC1, airC1, HgOtoHg);
		Link airAirL2 = createLink("air 1 to air 2", airC1, airC2, moveTenth);
		Link airAirL3 = createLink("air 2 to air 1", airC2, airC1, moveTenth);
		Link airSinkL = createLink("air 2 to sink", airC2, sinkC,
				moveTwentieth);
		// compartment array to check
		Compartment[] compartments = new Compartment[4];
		compartments[0] = airC1;
		compartments[1] = airC2;
		compartments[2] = soilC;
		compartments[3] = sinkC;
		// perform and test static source
		Simulation.shouldSolve = true;
		Simulation.shouldCallLSODESolve = true;
		Simulation.shouldCallUpdateRelationships = false;
		scenario.setExistingProperty("zeroSmallAmounts", "", "false");
		// for each compartment: initial Hg, HgO
		double[][] initialMass = { { 0.0, 100.0 }, { 0.0, 0.0 },
				{ 50.0, 0.0 }, { 0.0, 0.0 } };
		// total source during simulation
		double[] addedMassStatic = { 200.0, 0.0 };
		// for each compartment: Hg, HgO
		double[][] finalMassStatic = { // static mass distribution
		{ 27.976545697705387, 68.90307410960752 }, // air 1
				{ 2.4527498165101616, 14.220512096603423 }, // air 2
				{ 222.20578457576593, 13.36125025410744 }, // surface
																	// soil
				{ 0.0821436609014405, 0.7979397887988313 } }; // sink
		PrognosticDoubleInFileProperty.clearFileMap();
		// Both chemicals have molecular weight 2.0, so mass is conserved. The 150 g present at the
		// start (50 g Hg in soil, 100 g HgO in air 1) plus 200 g of Hg from the soil source is the
		// 350 g spread over finalMassStatic. The 200 g is the rate of 100 over the two simulated
		// days. Four 12-hour steps cover the 48 hours, and 2 steps per output step give 3 output
		// steps, counting the initial one.
		Simulation sim = performAndCheckSimulation("static 1", scenario, 16, 4,
				3, 4, compartments, initialMass, finalMassStatic, addedMassStatic,
				1.0e-5);
		assertEquals("initial static Hg", 50.0, sim.getStartingTotalMass()[0],
				0.01);
		assertEquals("initial static HgO", 100.0, sim.getStartingTotalMass()[1],
				0.01);
		// 252.717 and 97.283 are the Hg and HgO columns of finalMassStatic summed over the four
		// compartments; together they make the 350 g.
		assertEquals("final static Hg", 252.717, sim.getEndingTotalMass()[0],
				0.01);
		assertEquals("final static HgO", 97.283, sim.getEndingTotalMass()[1],
				0.01);
		// The soil-to-air link carries moveTwentieth, whose formula is "0.05"; chemical 0 is Hg.
		assertEquals("getTransferFactor", 0.05, sim.getTransferFactor(soilC, 0,
				airC1, 0, context), 1.0E-09);
		// perform and test dynamic source
		airSource.setExistingProperty("enabled", "", "true");
		// Turning on the moving HgO source and deposition is what separates the dynamic run from
		// the static one.
		deposition.setExistingProperty("enabled", "", "true");
		// The enabled HgO source adds 400 g (rate 200 over two days), so finalMassDynamic totals
		// 150 + 200 + 400 = 750 g.
		double[][] finalMassDynamic = { { 52.10638215714004,
				224.9347212759499 }, // air 1
				{ 4.280817747563993, 208.62771758877335 }, // air 2
				{ 222.20578457469813, 31.934932175054964 }, // surface soil
				{ 0.1333063764608355, 5.77633810435774 } }; // sink
		// total source during simulation
		double[] addedMassDyn = { 200.0, 400.0 };
		// check the dynamic simulation
		sim = performAndCheckSimulation("dyn1", scenario, 17, 9, 3, 4,
				compartments, initialMass, finalMassDynamic, addedMassDyn,
				1.0E-5);
		scenario.setExistingProperty("simulateSteadyState", "", "true");
		// compute and test the steady state
		double[] addedMassSS1 = { 0.0, 0.0 };
		double[][] finalMassSS1 = { { 7125.0, 1875.0 }, // air 1
				{ 4750.0, 1250.0 }, // air 2
				{ 1.00E+03, 1.00E+03 }, // surface soil
				{ 0.00E+00, 0.00E+00 } }; // sink
		// Steady-state runs expect 2 output steps, 0 simulation steps and no LSODE calls. The
		// sink's expected 0 also makes its tolerance 0, so its mass must be exactly 0.
		sim = performAndCheckSimulation("ss1", scenario, 17, 0, 2, 0,
				compartments, initialMass, finalMassSS1, addedMassSS1, 0.0001);
		assertEquals("initial ss Hg", 50.0, sim.getStartingTotalMass()[0], 0.01);
		assertEquals("initial ss HgO", 100.0, sim.getStartingTotalMass()[1],
				0.01);
		// 12875 = 7125 + 4750 + 1000 + 0 and 4125 = 1875 + 1250 + 1000 + 0, the columns of
		// finalMassSS1.
		assertEquals("final ss Hg", 12875.0, sim.getEndingTotalMass()[0], 0.01);
		assertEquals("final ss HgO", 4125.0, sim.getEndingTotalMass()[1], 0.01);
		assertEquals("warn of omissions", 1, sim.outcome.currentWarn
				.getMessageCt());
		// disable the soil-to-air link for steady state
		soilAirL.setExistingProperty("enabled", "", "false");
		// compute and test the steady state
		double[][] finalMassSS2 = { { 4500.0, 1500.0 }, // air 1
				{ 3000.0, 1000.0 }, // air 2
				{ 2.000000E+03, 0.000000E+00 }, // surface soil
				{ 0.000000E+00, 0.000000E+00 } }; // sink
		sim = performAndCheckSimulation("ss2", scenario, 14, 0, 2, 0,
				compartments, initialMass, finalMassSS2, addedMassSS1, 0.0001);
		DebugHelper.turnModeOff("FATE Simulation");
	} // end of testSolution1()

	public void testTransformationWithSteadyState() throws Exception {
		oe.removeChemicalCmd(Hg2);
		Calendar calendar = scenario.getCalendar();
		calendar.set(1998, Calendar.JANUARY, 01, 0, 0, 0);
		calendar.setTimeZone(SimpleTimeZone.getTimeZone("EST"));
		ValueContext context = new ValueContext(scenario, calendar.getTime(),
				1, new Duration(1, 0, 0, 0, 0),
				-1, new Object());
		scenario.setExistingProperty("simulateSteadyState", "", "true");
		Property prop = scenario
				.getProperty("simulationEndDateTime");
		prop = prop.cloneAndSetValue("1/2/1998 00:00:00 EST");
		scenario.setProperty(prop);
		scenario.setExistingProperty("simulationTimeStep", "", "24");
		scenario.setExistingProperty(
				"simulationStepsPerOutputStep", "", "1");
		Integer zero = new Integer(0);
		// modify properties of chemicals
		prop = Hg.getProperty(Chemical.MOLECULAR_WEIGHT);
		Hg.setProperty(prop.cloneAndSetValue("2.0"));
		prop = HgO.getProperty(Chemical.MOLECULAR_WEIGHT);
		HgO.setProperty(prop.cloneAndSetValue("7.0"));
		// HgO gets a category of its own, so the sink algorithm (chemical category "goes into
		// sink") moves only HgO. Hg leaves the air compartment only by transformation.
		HgO.setExistingProperty("Category", "", "goes into sink");
		PointSource source = new PointSource("air source of Hg");
		source.setExistingProperty("elevation", "", "5.0");
		source.setExistingProperty("X", "", "2500");
		source.setExistingProperty("Y", "", "2500");
		prop = Library.getStandardProperty("emissionRate", "Hg");
		prop = prop.cloneAndSetValue("20");
		source.setProperty(prop);
		oe.addSourceCmd(source, Boolean.FALSE, zero);
		Object[] result2 = new Object[2];
		source.getContainingVE(null, result2);
		Compartment[] compartments = new Compartment[1];
		VolumeElement[] ves = new VolumeElement[1];
		ves[0] = (VolumeElement) result2[0];
		assertNotNull("test 1", ves[0]);
		compartments[0] = ves[0].getPrimaryAbioticCompartment();
		oe.updateRelationships(null);
		oe.createSinks(context);
		DList sinks = ves[0].getCopyOfSinks();
		Sink sinkVE = (Sink) sinks.at(0);
		Compartment sinkC = sinkVE.getPrimaryAbioticCompartment();

		Algorithm Hg_HgO = createAlgorithm("Hg-HgO", "All", "All", "All", "Hg",
				"HgO", false, true, "0.01");
		Link link = createLink("link 0-0", compartments[0], compartments[0],
				Hg_HgO);
		Algorithm HgO_Hg = createAlgorithm("HgO-Hg", "All", "All", "All",
				"HgO", "Hg", false, true, "0.01");
		Array algsToAdd = new Array();
		algsToAdd.add(HgO_Hg);
		link.addAlgorithmsCmd(algsToAdd);
		Algorithm sinkAlgorithm = createAlgorithm("sink algorithm",
				"goes into sink", "All", "All", null, null, true, false, "0.05");
		Link airSinkL = createLink("to sink", compartments[0], sinkC,
				sinkAlgorithm);
		Simulation.shouldCallLSODESolve = true;
		Simulation.shouldCallUpdateRelationships = false;
		// for each compartment: initial Hg, HgO
		double[][] initialMass = { { 0.0, 0.0 } };
		// total source during simulation
		double[] addedMass = { 0.0, 0.0 };
		// for each compartment: Hg, HgO
		double[][] finalMass = { { 2400, 1400 } };
		PrognosticDoubleInFileProperty.clearFileMap();
		// At steady state, with molecular weights 2.0 and 7.0, the expected 2400 g of Hg is 1200
		// moles and the 1400 g of HgO is 200 moles. These balance. Hg gains 20 / 2 = 10 moles from
		// the source and 0.01 × 200 = 2 from HgO, and loses 0.01 × 1200 = 12 to HgO. HgO gains
		// those 12 and loses 0.01 × 200 + 0.05 × 200 = 12 to Hg and the sink.
		Simulation sim = performAndCheckSimulation("steady transformation",
				scenario, 5, 0, 2, 0, compartments, initialMass, finalMass,
				addedMass, 1.0e-6);
		// 1200 moles of Hg plus 200 moles of HgO.
		assertEquals("ending moles sum", 1400.0, sim.getEndingTotalMoles()[0]
				+ sim.getEndingTotalMoles()[1], 1.0E-5);
		assertEquals("ending moles", 1200.0, sim.getEndingTotalMoles()[0],
				1.0E-6);
	}

	/**
	 * Tests a dynamic transformation of Hg to HgO within one air compartment.
	 */
	public void testTransformation() throws Exception {
		oe.removeChemicalCmd(Hg2);
		Calendar calendar = scenario.getCalendar();
		calendar.set(1998, Calendar.JANUARY, 01, 0, 0, 0);
		calendar.setTimeZone(SimpleTimeZone.getTimeZone("EST"));
		ValueContext context = new ValueContext(scenario, calendar.getTime(),
				1, new Duration(1, 0, 0, 0, 0),
				-1, new Object());
		Property prop = scenario
				.getProperty("simulationEndDateTime");
		prop = prop.cloneAndSetValue("1/2/1998 00:00:00 EST");
		scenario.setProperty(prop);
		scenario.setExistingProperty("simulationTimeStep", "", "24");
		scenario.setExistingProperty(
				"simulationStepsPerOutputStep", "", "1");
		Integer zero = new Integer(0);
		// modify properties of chemicals
		prop = Hg.getProperty(Chemical.MOLECULAR_WEIGHT);
		Hg.setProperty(prop.cloneAndSetValue("2.0"));
		prop = HgO.getProperty(Chemical.MOLECULAR_WEIGHT);
		// HgO's weight of 7.0 differs from Hg's 2.0, so a transformation changes total mass while
		// total moles stay fixed.
		HgO.setProperty(prop.cloneAndSetValue("7.0"));

		Compartment[] compartments = new Compartment[1];
		VolumeElement[] ves = new VolumeElement[1];
		// The loop runs once, for index 0 only.
		for (int i = 0; i >= 0; i--) {
			compartments[i] = (Compartment) airCompartments.at(i);
			ves[i] = compartments[i].getContainingVE();
		}
		ValueAndTime vat = new ValueAndTime();
		ves[0].getVolumeAndTime(context, vat);
		double volume = vat.value;
		assertEquals("test 5", 5.0E9, volume, 0.0);
		// initial Hg: 1000 g in compartment 0
		prop = Library.getStandardProperty(
				"initialConcentration_g_per_m3", "Hg");
		prop = prop.cloneAndSetValue(Double.toString(1000.0 / volume));
		compartments[0].setProperty(prop);
		// transform Hg to HgO with a transfer factor of 0.01
		Algorithm Hg_HgO = createAlgorithm("Hg-HgO", "All", "All", "All", "Hg",
				"HgO", false, true, "0.01");
		// connect 0 to 0
		Link link = createLink("link 0-0", compartments[0], compartments[0],
				Hg_HgO);
		Simulation.shouldCallLSODESolve = true;
		// for each compartment: initial Hg, HgO
		double[][] initialMass = { { 1000.0, 0.0 } };
		// total source during simulation
		double[] addedMass = { 0.0, 0.0 };
		// for each compartment: Hg, HgO
		double[][] finalMass = { { 990, 35 } };
		PrognosticDoubleInFileProperty.clearFileMap();
		// One 24-hour step gives 2 output steps. 495 moles × 2.0 = 990 g of Hg and 5 moles × 7.0 =
		// 35 g of HgO. Moles are conserved, but mass grows from 1000 g to 1025 g because the
		// molecular weights differ.
		Simulation sim = performAndCheckSimulation("dynamic transformation",
				scenario, 2, 1, 2, 1, compartments, initialMass, finalMass,
				addedMass, .005);
		// 1000 g of Hg at molecular weight 2.0 is 500 moles.
		assertEquals("starting moles 1", 500.0,
				sim.getStartingTotalMoles()[0], 0.000001);
		assertEquals("ending moles 1 sum", 500.0, sim.getEndingTotalMoles()[0]
				+ sim.getEndingTotalMoles()[1], 0.000001);
		// 1% of the 500 moles, 5 moles, becomes HgO over the one-day step, leaving about 495. The
		// 0.04 tolerance lets the solved value differ slightly from that round figure.
		assertEquals("ending moles 1", 495.0, sim.getEndingTotalMoles()[0],
				0.04);
	} // end of testTransformation()

	/**
	 * Test specified mass conditions in one or more compartments.
	 */
	public void testSpecifiedMass() throws Exception {
		// Only Hg remains, so every per-chemical array has one column.
		oe.removeChemicalCmd(Hg2);
		oe.removeChemicalCmd(HgO);
		Calendar calendar = scenario.getCalendar();
		calendar.set(1998, Calendar.JANUARY, 01, 0, 0, 0);
		calendar.setTimeZone(SimpleTimeZone.getTimeZone("EST"));
		ValueContext context = new ValueContext(scenario, calendar.getTime(),
				1, new Duration(1, 0, 0, 0, 0),
				-1, new Object());
		Property prop = scenario
				.getProperty("simulationEndDateTime");
		prop = prop.cloneAndSetValue("1/3/1998 00:00:00 EST");
		scenario.setProperty(prop);
		scenario.setExistingProperty("simulationTimeStep", "", "24");
		scenario.setExistingProperty(
				"simulationStepsPerOutputStep", "", "1");
		Integer zero = new Integer(0);

		Compartment[] compartments = new Compartment[3];
		VolumeElement[] ves = new VolumeElement[3];
		for (int i = 2; i >= 0; i--) {
			compartments[i] = (Compartment) airCompartments.at(i);
			ves[i] = compartments[i].getContainingVE();
		}
		ValueAndTime vat = new ValueAndTime();
		ves[0].getVolumeAndTime(context, vat);
		double volume = vat.value;
		assertEquals("test 5", 5.0E9, volume, 0.0);
		// initial Hg: 100 g in compartment 0
		prop = Library.getStandardProperty(
				"initialConcentration_g_per_m3", "Hg");
		// 100 g of Hg in air 0.
		prop = prop.cloneAndSetValue(Double.toString(100.0 / volume));
		compartments[0].setProperty(prop);
		// transport Hg
		Link l1 = createLink("link 0-1", compartments[0], compartments[1],
				moveTenth);
		Link l2 = createLink("link 1-2", compartments[1], compartments[2],
				moveTenth);
		Simulation.shouldCallLSODESolve = true;
		// for each compartment: initial Hg
		double[][] initialMass = { { 100.0 }, { 0.0 }, { 0.0 } };
		// total source during simulation
		double[] addedMass = { 3.0 };
		// for each compartment: Hg
		double[][] finalMass = { { 100.0 }, { 20.0 }, { 3 } };
		// specified middle-compartment concentration, absolute, g/m3
		prop = Library.getStandardProperty(
				"useSpecifiedConcentration", "");
		prop = prop.cloneAndSetValue("true");
		compartments[1].setProperty(prop);
		Array concs = new Array();
		concs
				.add(new DateTimeValue("01/01/1998", "00:00", "EST", Double
						.toString(10.0 / volume)));
		concs
				.add(new DateTimeValue("01/02/1998", "00:00", "EST", Double
						.toString(20.0 / volume)));
		concs
				.add(new DateTimeValue("01/03/1998", "00:00", "EST", Double
						.toString(30.0 / volume)));
		prop = Library.getStandardProperty(
				"concentration_g_per_m3", "Hg");
		compartments[1].setProperty(prop);
		compartments[1].setProperty(new UnevenlySteppedProperty(
				(NumericProperty) prop, concs));
		PrognosticDoubleInFileProperty.clearFileMap();
		// Two daily steps from 1/1 to 1/3 give 3 output steps.
		Simulation sim = performAndCheckSimulation("specified 1", scenario, 0,
				2, 3, 2, compartments, initialMass, finalMass, addedMass, 1.0E-5);
		assertEquals("specified 1 starting mass", 100.0,
				sim.getStartingTotalMass()[0], 0.01);
		// 123 = 100 + 20 + 3, the expected final masses summed.
		assertEquals("specified 1 ending mass", 123.0,
				sim.getEndingTotalMass()[0], 0.01);
		// specified middle-compartment concentration, absolute, g/L
		Property[] goner = new Property[1];
		// The previous concentration series is removed so only one specified series remains on the
		// compartment.
		goner[0] = compartments[1].getProperty(
				"concentration_g_per_m3", "Hg");
		compartments[1].removePropertiesCmd(goner);
		// 1 m3 is 1000 L, so 0.01 g/L equals 10 g/m3. The series therefore specifies the same 10,
		// 20 and 30 g, and the expected results are reused.
		concs = new Array();
		concs
				.add(new DateTimeValue("01/01/1998", "00:00", "EST", Double
						.toString(0.01 / volume)));
		concs
				.add(new DateTimeValue("01/02/1998", "00:00", "EST", Double
						.toString(0.02 / volume)));
		concs
				.add(new DateTimeValue("01/03/1998", "00:00", "EST", Double
						.toString(0.03 / volume)));
		prop = Library.getStandardProperty(
				"concentration_g_per_L", "Hg");
		compartments[1].setProperty(prop);
		compartments[1].setProperty(new UnevenlySteppedProperty(
				(NumericProperty) prop, concs));
		// uses the same data as above
		sim = performAndCheckSimulation("specified g/L", scenario, 0, 2, 3, 2,
				compartments, initialMass, finalMass, addedMass, 1.0E-5);
		// specified middle-compartment concentration, relative, g/kg
		goner = new Property[1];
		goner[0] = compartments[1].getProperty(
				"concentration_g_per_L", "Hg");
		compartments[1].removePropertiesCmd(goner);
		prop = Library.getStandardProperty("totalMass", "");
		prop = prop.cloneAndSetValue("700.0");
		compartments[1].setProperty(prop);
		// g per kg: 10, 20 and 30 g over the 700 kg total mass
		concs = new Array();
		concs.add(new DateTimeValue("01/01/1998", "00:00", "EST",
				Double.toString(0.014285714285714285)));
		concs.add(new DateTimeValue("01/02/1998", "00:00", "EST",
				Double.toString(0.02857142857142857)));
		concs.add(new DateTimeValue("01/03/1998", "00:00", "EST",
				Double.toString(0.04285714285714286)));
		prop = Library.getStandardProperty(
				"concentration_g_per_kg", "Hg");
		compartments[1].setProperty(prop);
		compartments[1].setProperty(new UnevenlySteppedProperty(
				(NumericProperty) prop, concs));
		// uses the same data as above
		sim = performAndCheckSimulation("specified g/kg", scenario, 0, 2, 3, 2,
				compartments, initialMass, finalMass, addedMass, 1.0E-5);
	} // end of testSpecifiedMass()

	/**
	 * Tests a single simulation instance's ability to initialize its
	 * intermediate compartment data. This method does not make any numerical
	 * computations--the shouldSolve static flag has been set to false for
	 * this test.
	 * <p>
	 * The configuration links air compartment 0 to surface soil compartment
	 * 0, to air compartment 1 and to itself.
	 * 
	 * @throws Exception
	 */
	public void testInitialization() throws Exception {
		DList ves = oe.getCopyOfVolumeElements();
		VerticalSidedVolumeElement ve = (VerticalSidedVolumeElement) ves.front();
		Compartment comp = ve.getPrimaryAbioticCompartment();
		Simulation.shouldSolve = false;
		SimulationOutcome outcome = new SimulationOutcome("");
		outcome.addSimulation("testInitialization");
		PrognosticDoubleInFileProperty.clearFileMap();
		Simulation sim = new Simulation(scenario, true, outcome);
		PrognosticDoubleProperty HgMoles = new PrognosticDoubleInMemoryProperty(
				"Hg", Compartment.molesType, sim.getStartDate().getTime(), sim
						.getSimulationTimeStep(), sim.getOutputTimeStepCount());
		// 23.0 at output step 1 lets the test see that the rebuilt Simulation resets it.
		HgMoles.setValue(1, 23.0, null);
		comp.setProperty(HgMoles);
		Compartment air0 = (Compartment) airCompartments.at(0);
		Compartment air1 = (Compartment) airCompartments.at(1);
		// link air compartment 0 to surface soil
		Compartment ssoil0 = (Compartment) surfaceSoilCompartments.at(0);
		Array algorithms = new Array();
		algorithms.add(moveTenth);
		Link airSoilL = new Link("air-to-soil");
		airSoilL.connect(air0, -1, ssoil0, -1);
		airSoilL.addAlgorithmsCmd(algorithms);
		// link air compartment 0 to air compartment 1
		Link airAirL = new Link("air-to-air");
		airAirL.connect(air0, -1, air1, -1);
		// The array still holds moveTenth, so air-to-air carries moveTenth, moveElemental and
		// moveFifth. It is cleared before the self link.
		algorithms.add(moveElemental);
		algorithms.add(moveFifth);
		airAirL.addAlgorithmsCmd(algorithms);
		// link air compartment 0 to itself
		Link selfLink = new Link("self");
		selfLink.connect(air0, -1, air0, -1);
		algorithms.clear();
		algorithms.add(HgO_to_Hg2);
		selfLink.addAlgorithmsCmd(algorithms);
		sim = new Simulation(scenario, true, outcome);
		assertEquals("test 1", 0, sim.outcome.currentErr.getMessageCt());
		PrognosticDoubleProperty HgMoles2 = (PrognosticDoubleProperty) comp
				.getPropertyNoException(Compartment.MOLES, "Hg");
		// The second Simulation keeps the same moles property object but sets its output-step-1
		// value to NaN.
		assertEquals("test 3.5", HgMoles, HgMoles2);
		assertTrue("test 4.5", Double.isNaN(HgMoles2.getValue(1)));
		assertNotNull("test 5.5", comp.getPropertyNoException(Compartment.MOLES,
				"Hg2"));
		// test interim results without solving
		assertEquals("test 6", 0.3, sim.jacSourcesDynamic.getMatrixValue(sim
				.getRowColumnNumber(air0.getCompartmentNumber(), 2), sim
				.getRowColumnNumber(air1.getCompartmentNumber(), 2)), 1.0E-5);
		// Hg is elemental, so moveElemental applies with the other two: 0.1 + 0.1 + 0.2 = 0.4.
		assertEquals("test 7", 0.4, sim.jacSourcesDynamic.getMatrixValue(sim
				.getRowColumnNumber(air0.getCompartmentNumber(), 0), sim
				.getRowColumnNumber(air1.getCompartmentNumber(), 0)), 1.0E-5);
		// Links are one-way, so nothing flows from air 1 back to air 0.
		assertEquals("test 8", 0.0, sim.jacSourcesDynamic.getMatrixValue(sim
				.getRowColumnNumber(air1.getCompartmentNumber(), 0), sim
				.getRowColumnNumber(air0.getCompartmentNumber(), 0)), 1.0E-5);
		// The self link's HgO_to_Hg2 factor of 0.1 runs from chemical 2 (HgO) to chemical 1 (Hg2)
		// within air 0.
		assertEquals("test 9", 0.1, sim.jacSourcesDynamic.getMatrixValue(sim
				.getRowColumnNumber(air0.getCompartmentNumber(), 2), sim
				.getRowColumnNumber(air0.getCompartmentNumber(), 1)), 1.0E-5);
	} // end of testInitialization()

	/**
	 * Tests the ability of the instance to create the matrix from the defined
	 * links.
	 * <p>
	 * The configuration links air compartment 0 to surface soil compartment
	 * 0, to air compartment 1 and to itself.
	 * 
	 * @throws Exception
	 */
	public void testInitializeForSimulation() throws Exception {
		DList ves = oe.getCopyOfVolumeElements();
		VerticalSidedVolumeElement ve = (VerticalSidedVolumeElement) ves.front();
		Compartment comp = ve.getPrimaryAbioticCompartment();
		Simulation.shouldSolve = false;
		SimulationOutcome outcome = new SimulationOutcome("");
		outcome.addSimulation("testInitializeForSimulation");
		PrognosticDoubleInFileProperty.clearFileMap();
		Simulation sim = new Simulation(scenario, false, outcome);
		PrognosticDoubleProperty HgOMoles = new PrognosticDoubleInMemoryProperty(
				"HgO", Compartment.molesType, sim.getStartDate().getTime(), sim
						.getSimulationTimeStep(), sim.getOutputTimeStepCount());
		HgOMoles.setValue(1, 23.0, null);
		comp.setProperty(HgOMoles);
		PrognosticDoubleProperty PAHMoles = new PrognosticDoubleInMemoryProperty(
				"PAH", Compartment.molesType, sim.getStartDate().getTime(), sim
						.getSimulationTimeStep(), sim.getOutputTimeStepCount());
		Compartment air0 = (Compartment) airCompartments.at(0);
		Compartment air1 = (Compartment) airCompartments.at(1);
		// link air compartment 0 to surface soil
		Compartment ssoil0 = (Compartment) surfaceSoilCompartments.at(0);
		Array algorithms = new Array();
		algorithms.add(moveTenth);
		Link airSoilL = new Link("air-to-soil");
		airSoilL.connect(air0, -1, ssoil0, -1);
		airSoilL.addAlgorithmsCmd(algorithms);
		// link air compartment 0 to air compartment 1
		Link airAirL = new Link("air-to-air");
		airAirL.connect(air0, -1, air1, -1);
		algorithms.add(moveElemental);
		algorithms.add(moveFifth);
		airAirL.addAlgorithmsCmd(algorithms);
		// link air compartment 0 to itself
		Link selfLink = new Link("self");
		selfLink.connect(air0, -1, air0, -1);
		algorithms.clear();
		algorithms.add(HgO_to_Hg2);
		selfLink.addAlgorithmsCmd(algorithms);
		sim = new Simulation(scenario, true, outcome);
		assertEquals("test 1", 0, sim.outcome.currentErr.getMessageCt());
		// PAH is disabled, so no moles property is created for it.
		assertNull("test 2", comp.getPropertyNoException(Compartment.MOLES,
				"PAH"));
		PrognosticDoubleProperty HgOMoles2 = (PrognosticDoubleProperty) comp
				.getPropertyNoException(Compartment.MOLES, "HgO");
		assertEquals("test 3", HgOMoles, HgOMoles2);
		assertNotNull("test 5", comp.getPropertyNoException(Compartment.MOLES,
				"Hg2"));
		// test interim results without solving
		MatrixColumn col = sim.matrix[sim.getRowColumnNumber(air0
				.getCompartmentNumber(), 0)];
		assertEquals("test 6", 2, col.getCellCt());
		col = sim.matrix[sim.getRowColumnNumber(air0.getCompartmentNumber(), 1)];
		assertEquals("test 7", 2, col.getCellCt());
		col = sim.matrix[sim.getRowColumnNumber(air0.getCompartmentNumber(), 2)];
		// HgO's column has a third cell, its transformation into Hg2 within air 0. The Hg and Hg2
		// columns above hold only the soil and air 1 cells.
		assertEquals("test 8", 3, col.getCellCt());
		MatrixCell cell = col.getCell(sim.getRowColumnNumber(air1
				.getCompartmentNumber(), 2));
		// moveElemental does not apply to HgO, leaving moveTenth and moveFifth.
		assertEquals("test 9", 2, cell.getAlgorithmCt());
	} // end of testInitializeForSimulation()

	/**
	 * Tests the one-time-only initialization of a Simulation, without doing
	 * the solution.
	 * 
	 * @throws Exception
	 */
	public void testOneTimeInitialization() throws Exception {
		Simulation.shouldSolve = false;
		SimulationOutcome outcome = new SimulationOutcome("");
		outcome.addSimulation("testOneTimeInitialization");
		PrognosticDoubleInFileProperty.clearFileMap();
		Simulation sim = new Simulation(scenario, true, outcome);
		// test that the one time initialization has been done as expected
		assertEquals("test 1", 48, sim.getCompartmentCt());
		assertEquals("test 2", 32, sim.getSinkCompartmentCt());
	} // end of testOneTimeInitialization()

	/**
	 * Boundary conditions are not tested yet.
	 * 
	 * @throws Exception
	 */
	public void testBoundary() throws Exception {
	} // end testBoundary()

	/**
	 * Tests the counts, dates and row-column numbers of a Simulation
	 * constructed from the scenario.
	 * 
	 * @throws Exception
	 */
	public void testConstructor() throws Exception {
		System.out.println("testConstructor()");
		SimulationOutcome outcome = new SimulationOutcome("");
		outcome.addSimulation("testConstructor");
		PrognosticDoubleInFileProperty.clearFileMap();
		Simulation sim = new Simulation(scenario, false, outcome);
		// test the correct number of chemicals
		Chemical[] chemicals = sim.getChemicals();
		// PAH is disabled, so only 3 of the 4 chemicals appear, with Hg first.
		assertEquals("test 1", 3, chemicals.length);
		assertEquals("test 2", "Hg", sim.getChemicalNames()[0]);
		// test dates in the order in which they appear in the properties
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("EST"));
		calendar.set(1998, Calendar.JANUARY, 01, 0, 0, 0);
		// Calendar.getInstance carries the current milliseconds and set() leaves them, so they are
		// zeroed before comparing Dates.
		calendar.set(Calendar.MILLISECOND, 0);
		assertEquals("test 3", calendar.getTime(), sim.getStartDate());
		assertEquals("test 4", 3, sim.getSimulationTimeStepCount());
		assertEquals("test 5", 4, sim.getOutputTimeStepCount());
		// test row-column number conversions
		int colNumber = sim.getRowColumnNumber(2, 1); // compartment 2,
														// chemical 1
		assertEquals("test 7", colNumber, 7);
		assertEquals("test 8", 2, sim.getCompartmentNumber(colNumber));
	} // end of testConstructor()

	/**
	 * Tests adding cells to a MatrixColumn and computing its diagonal value.
	 * 
	 * @throws Exception
	 */
	public void testMatrixColumn() throws Exception {
		MatrixColumn col1 = MatrixColumn.getColumn(0);
		col1.release(); // the released column is handed out again
		MatrixColumn col2 = MatrixColumn.getColumn(0);
		assertEquals("test 1", col1, col2);
		MatrixCell cell1 = MatrixCell.getCell(col2, 2, new Link("test link"),
				new Array(), null, null);
		MatrixCell cell2 = MatrixCell.getCell(col2, 5, new Link("test link"),
				new Array(), null, null);
		// Row 5 is added before row 2; getCell finds each by row number whatever the insertion
		// order.
		col2.addCell(cell2);
		assertEquals("test 2", cell2, col2.getCell(5));
		col2.addCell(cell1);
		assertEquals("test 3", cell1, col2.getCell(2));
		cell1.value = 2.0;
		cell2.value = 5.0;
		Simulation sim = null;
		col2.noteComponentChanged(sim);
		assertEquals("test 5", 2.0, col2.getCell(2).value, 0.0);
		assertEquals("test 6", 5.0, col2.getCell(5).value, 0.0);
		// The diagonal is the negative sum of the column's cells: -(2.0 + 5.0) = -7.0. After cell1
		// becomes 3.0 and noteComponentChanged runs again, it is -(3.0 + 5.0) = -8.0.
		assertEquals("test 7", -7.0, col2.getDiagonalValue(), 0.0);
		cell1.value = 3.0;
		col2.noteComponentChanged(sim);
		assertEquals("test 8", -8.0, col2.getDiagonalValue(), 0.0);
	} // end of testMatrixColumn()
} // end of SimulationTest
