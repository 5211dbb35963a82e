package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;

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
import gov.zenleza.trim.pluggable.RunParser;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.OldAndNewPropertiedObject;
import gov.zenleza.trim.property.PrognosticDoubleInFileProperty;
import gov.zenleza.trim.property.PrognosticDoubleProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.util.GUIObserver;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.complgeom.Point;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.Writer;

import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * Fate runs of a scenario of two air compartments side by side, with one
 * chemical (Hg, 2 g/mol), through Simulation as the program starts it.
 */
public class FateRunsTest extends TestCase {
	File dir;
	Library library;
	Scenario scenario;
	OutdoorEnvironment oe;
	Compartment air1, air2;

	protected void setUp() throws Exception {
		dir = File.createTempFile("fateruns", "");
		dir.delete();
		dir.mkdirs();
		library = new Library("runs library");
		File libraryFile = new File(dir, "runs.trl");
		library.saveAsCmd(libraryFile);
		Project project = new Project("runs project", "dummy");
		project.addLibrariesCmd(new File[] {libraryFile});
		scenario = new Scenario("runs", project);
		project.addScenariosCmd(new Scenario[] {scenario});
		scenario.setExistingProperty("outputDir", "", dir.getPath());
		scenario.setExistingProperty("simulationBeginDateTime", "", "1/1/1998 00:00:00 EST");
		scenario.setExistingProperty("simulationEndDateTime", "", "1/4/1998 00:00:00 EST");
		scenario.setExistingProperty("simulationTimeStep", "", "24");
		scenario.setExistingProperty("simulationStepsPerOutputStep", "", "1");
		oe = scenario.getOutdoorEnvironment();
		Chemical hg = new Chemical("Hg");
		hg.setProperty(hg.getProperty(Chemical.MOLECULAR_WEIGHT).cloneAndSetValue("2.0"));
		hg.setProperty(hg.getProperty("category").cloneAndSetValue("metal"));
		oe.addChemicalCmd(hg, Boolean.FALSE, new Integer(0));
		Compartment air = new Compartment("Air");
		air.setProperty(air.getProperty("category").cloneAndSetValue("Air"));
		air1 = addAirVE(air, 0);
		air2 = addAirVE(air, 5000);
		scenario.setSmartLinkPerformed(true);
	}

	protected void tearDown() {
		PrognosticDoubleInFileProperty.clearFileMap();
		delete(dir);
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	/** Adds a 5000 m square air volume element, 200 m high, at x. */
	private Compartment addAirVE(Compartment template, double x) throws Exception {
		Array vertices = new Array();
		vertices.add(new Point(x, 0.0));
		vertices.add(new Point(x, 5000.0));
		vertices.add(new Point(x + 5000, 5000.0));
		vertices.add(new Point(x + 5000, 0.0));
		VolumeElement ve = new VerticalSidedVolumeElement("Air VE " + x, template, oe,
			new Parcel("parcel " + x, vertices));
		oe.addVolumeElementCmd(ve, Boolean.FALSE, new Integer(0));
		ve.setExistingProperty("top", "", "200.0");
		ve.setExistingProperty("bottom", "", "0.0");
		return ve.getPrimaryAbioticCompartment();
	}

	/**
	 * Links the compartments with a transport algorithm of the given rate
	 * (1/day), and returns the algorithm.
	 */
	Algorithm link(Compartment from, Compartment to, String rate) throws Exception {
		Algorithm alg = new Algorithm("move " + rate);
		alg.setProperty(alg.getProperty("chemicalCategory").cloneAndSetValue("All"));
		alg.setProperty(alg.getProperty("sendingCompartmentCategory").cloneAndSetValue("All"));
		alg.setProperty(alg.getProperty("receivingCompartmentCategory").cloneAndSetValue("All"));
		alg.setProperty(alg.getProperty("transferFactor").cloneAndSetValue(rate));
		library.addCmd(new Object[] {alg}, Boolean.FALSE);
		Link link = new Link(from.getName() + " to " + to.getName());
		link.connect(from, -1, to, -1);
		Array algorithms = new Array();
		algorithms.add(alg);
		link.addAlgorithmsCmd(algorithms);
		return alg;
	}

	Simulation run(SimulationOutcome outcome) throws Exception {
		PrognosticDoubleInFileProperty.clearFileMap();
		outcome.addSimulation("test");
		return (Simulation)Simulation.createSimulationCmd("test", scenario, Boolean.TRUE,
			Boolean.TRUE, Boolean.FALSE, outcome).getResult();
	}

	static String errors(SimulationOutcome outcome) {
		String text = "";
		for (int i = 0; i < outcome.currentErr.getMessageCt(); i++) {
			text += outcome.currentErr.getMessage(i) + "\n";
		}
		return text;
	}

	static double moles(Compartment c, int outputStep) throws Exception {
		return ((PrognosticDoubleProperty)c.getPropertyNoException(Compartment.MOLES, "Hg"))
			.getValue(outputStep);
	}

	/** Writes text to the file name in dir; returns its path. */
	String writeStatistics(String name, String text) throws Exception {
		File file = new File(dir, name);
		Writer writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file.getPath();
	}

	/**
	 * The first runs rows of the analysis's Property Values file, after its 5 header lines,
	 * split at commas.
	 */
	static String[][] sampledValues(MonteCarloAnalysis mca, int runs) throws Exception {
		BufferedReader values = new BufferedReader(new FileReader(mca.propValuesFile));
		for (int i = 0; i < 5; i++) {
			values.readLine();
		}
		String[][] rows = new String[runs][];
		for (int run = 0; run < runs; run++) {
			rows[run] = values.readLine().split(",");
		}
		values.close();
		return rows;
	}

	/**
	 * 100 g in air 1 moving to air 2 at 0.1/day: air 1 holds 50 e^(-0.1 t) moles
	 * and the total stays 50.
	 */
	public void testFirstOrderTransferFollowsExponential() throws Exception {
		link(air1, air2, "0.1");
		Property initial = Library.getStandardProperty("initialConcentration_g_per_m3", "Hg");
		air1.setProperty(initial.cloneAndSetValue(Double.toString(100.0 / 5.0e9)));
		SimulationOutcome outcome = new SimulationOutcome("");
		run(outcome);
		assertEquals(errors(outcome), 0, outcome.currentErr.getMessageCt());
		for (int day = 0; day <= 3; day++) {
			double expected = 50.0 * Math.exp(-0.1 * day);
			assertEquals(expected, moles(air1, day), 1e-6 * expected);
			assertEquals(50.0, moles(air1, day) + moles(air2, day), 1e-6);
		}
	}

	/**
	 * The headless run of a saved project, started as a user starts it:
	 * Main -project P.trp -fatescenario S -runthenexit true -showgui false.
	 */
	public void testHeadlessRunOfASavedProject() throws Exception {
		link(air1, air2, "0.1");
		Property initial = Library.getStandardProperty("initialConcentration_g_per_m3", "Hg");
		air1.setProperty(initial.cloneAndSetValue(Double.toString(100.0 / 5.0e9)));
		library.saveCmd();
		File projectFile = new File(dir, "runs.trp");
		scenario.getParentProject().saveAsCmd(projectFile);
		File prefs = new File(dir, "TRIM.ini");
		Process p = new ProcessBuilder(new String[] {
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "gov.zenleza.trim.main.Main",
			"-prefs", prefs.getPath(), "-project", projectFile.getPath(),
			"-fatescenario", "runs", "-runthenexit", "true", "-showgui", "false"})
			.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		assertEquals(0, p.waitFor());
		// the last output step, day 3: air 1 holds 50 e^(-0.3) moles
		BufferedReader r = new BufferedReader(new FileReader(new File(dir, "runs_Hg_moles0.txt")));
		String line, last = null;
		while ((line = r.readLine()) != null) {
			last = line;
		}
		r.close();
		assertTrue(last, last.startsWith("01/04/1998;00:00:00;EST;"));
		double air1Moles = Double.parseDouble(last.substring(last.lastIndexOf(';') + 1));
		assertEquals(50.0 * Math.exp(-0.3), air1Moles, 1e-5);
	}

	/**
	 * The results files, moles and deposition, and the Monte Carlo tables give their
	 * times in the scenario's time zone (Tokyo, 14 hours after EST midnight), and
	 * deposition is written for a scenario that has no surface water.
	 */
	public void testResultsFilesInScenarioTimeZone() throws Exception {
		link(air1, air2, "0.1");
		scenario.setExistingProperty("timeZoneForResults", "", "JST");
		scenario.setExistingProperty("exportDeposition", "", "true");
		SimulationOutcome outcome = new SimulationOutcome("");
		run(outcome);
		assertEquals(errors(outcome), 0, outcome.currentErr.getMessageCt());
		String[] files = {"runs_Hg_moles0.txt", "runs_Hg_dep0.txt"};
		int[] headerLines = {4, 2};
		for (int f = 0; f < files.length; f++) {
			BufferedReader reader = new BufferedReader(new FileReader(new File(dir, files[f])));
			for (int i = 0; i < headerLines[f]; i++) {
				reader.readLine();
			}
			String line = reader.readLine();
			reader.close();
			assertTrue(line, line.replaceAll(" ", "").startsWith("01/01/1998;14:00:00;JST;"));
		}
		assertEquals("01/01/1998 14:00:00 JST", Scenario.dateTimeFormat.format(
			scenario.getDateTimeProperty("simulationBeginDateTime", null)));
	}

	/**
	 * A source of 20 g/day into air 1, exchange 0.1 (1 to 2) and 0.05 (2 to 1),
	 * and a loss of 0.2 from air 2 to its sink: J y + s = 0 gives air 2 = 10/0.2
	 * = 50 and air 1 = (10 + 0.05 * 50) / 0.1 = 125 moles; the sink is left out.
	 * Returns the loss algorithm.
	 */
	Algorithm buildSteadySystem() throws Exception {
		PointSource source = new PointSource("source");
		source.setExistingProperty("elevation", "", "5.0");
		source.setExistingProperty("X", "", "2500");
		source.setExistingProperty("Y", "", "2500");
		source.setProperty(Library.getStandardProperty("emissionRate", "Hg").cloneAndSetValue("20"));
		oe.addSourceCmd(source, Boolean.FALSE, new Integer(0));
		oe.updateRelationships(null);
		oe.createSinks(scenario.getContextFor(0));
		Sink sink = (Sink)air2.getContainingVE().getCopyOfSinks().at(0);
		link(air1, air2, "0.1");
		link(air2, air1, "0.05");
		Algorithm loss = link(air2, sink.getPrimaryAbioticCompartment(), "0.2");
		scenario.setExistingProperty("simulateSteadyState", "", "true");
		return loss;
	}

	public void testSteadyStateSolvesTheLinearEquations() throws Exception {
		buildSteadySystem();
		SimulationOutcome outcome = new SimulationOutcome("");
		run(outcome);
		assertEquals(errors(outcome), 0, outcome.currentErr.getMessageCt());
		assertEquals(125.0, moles(air1, 1), 1e-6);
		assertEquals(50.0, moles(air2, 1), 1e-6);
	}

	/**
	 * Run Selected on both runs, then Analyze, as the Sensitivity Analysis window makes the
	 * calls, with the loss rate raised by 10% (0.2 to 0.22): air 2 = 10/k gives the elasticity
	 * (1/1.1 - 1)/0.1, and air 1 = (10 + 0.05 * 10/k)/0.1 gives (122.7273/125 - 1)/0.1. The focus
	 * the Run Selected click takes from the output directory field reaches the window inside the
	 * Stop dialog, once the base case's run has begun.
	 */
	public void testSensitivityGivesTheElasticities() throws Exception {
		Algorithm loss = buildSteadySystem();
		final SensitivityAnalysis sa = scenario.getCurrentSensitivityAnalysis();
		sa.addOldAndNewPropertiedObject(new OldAndNewPropertiedObject(new PropertiedObject[] {loss},
			new Property[] {loss.getProperty("transferFactor")}));
		Property[] varied = sa.getMatchingProperties(0);
		sa.setPropertyValueCmd(varied[varied.length - 1], "0.22");
		Chemical hg = (Chemical)oe.getChemicals().front();
		sa.chemsOfInterest.add(hg);
		sa.compsOfInterest.add(air1);
		sa.compsOfInterest.add(air2);
		String statistics = writeStatistics("statistics.csv",
			"Property,Chemical,ObjectType,ObjectName,CV,Minimum,Maximum,Distribution\n"
			+ "transferFactor,,Algorithm," + loss.getName() + ",0.1,,,normal\n");
		final SensitivityAnalysisGUI gui = new SensitivityAnalysisGUI(scenario,
			scenario.getParentProject(), sa);
		gui.chkMoles.doClick();
		gui.txtStatisticsFile.setText(statistics);
		// the field's focus loss, once the base case's folder is the scenario's outputDir
		scenario.addObserver(new GUIObserver() {
			public void update(int code, Object arg) {
				if (scenario.getOutputDirectory().getPath().equals(sa.baseOutputDir)) {
					scenario.removeObserver(this);
					gui.focusLeftOutputDir();
				}
			}
		});
		// Run Selected: performRuns and its worker's executeRuns; then Analyze
		sa.setOutputDirectory(gui.txtOutputDir.getText());
		assertTrue(gui.verifySelections(false, false, false, true, false));
		sa.executeRuns(new SimulationOutcome("Sensitivity Analysis"), new int[] {0, 1});
		assertNotNull(sa.findResultsFileFor(SensitivityAnalysis.BASE_CASE, hg.getFileName(), "_moles"));
		gui.performAnalyses();
		BufferedReader table = new BufferedReader(new FileReader(new File(sa.baseOutputDir,
			"Sensitivity_" + hg.getFileName() + "_moles.txt")));
		table.readLine();
		table.readLine();
		double[] expected = {(122.72727272727 / 125.0 - 1) / 0.1, (1 / 1.1 - 1) / 0.1};
		for (int i = 0; i < 2; i++) {
			String[] fields = table.readLine().split(";");
			assertEquals((i == 0 ? air1 : air2).toString(), fields[0]);
			assertEquals(expected[i], Double.parseDouble(fields[15]), 1e-3);
		}
		table.close();
	}

	/** A statistics line's empty Distribution field means constant, whatever the line before held. */
	public void testSensitivityStatisticsLineKeepsItsEmptyFields() throws Exception {
		Algorithm loss = link(air1, air2, "0.2");
		SensitivityAnalysis sa = scenario.getCurrentSensitivityAnalysis();
		sa.addOldAndNewPropertiedObject(new OldAndNewPropertiedObject(new PropertiedObject[] {loss},
			new Property[] {loss.getProperty("transferFactor")}));
		sa.statisticsFile = writeStatistics("statistics.csv",
			"Property,Chemical,ObjectType,ObjectName,CV,Minimum,Maximum,Distribution\n"
			+ "transferFactor,,Algorithm,other,0.1,,,lognormal\n"
			+ "transferFactor,,Algorithm," + loss.getName() + ",0.1,,,\n");
		MessageAccumulator ma = new MessageAccumulator(2);
		sa.readStatisticsFile(ma);
		assertFalse(ma.haveMessages());
		assertEquals(SensitivityAnalysis.DIST_CONSTANT, sa.distributions[sa.distributions.length - 1]);
	}

	/** Reopened after createRunFile, the analysis keeps each run's status and folder. */
	public void testSensitivityRunFileKeepsTheRunStatuses() throws Exception {
		Algorithm loss = link(air1, air2, "0.2");
		SensitivityAnalysis sa = scenario.getCurrentSensitivityAnalysis();
		sa.addOldAndNewPropertiedObject(new OldAndNewPropertiedObject(new PropertiedObject[] {loss},
			new Property[] {loss.getProperty("transferFactor")}));
		sa.setOutputDirectory(new File(dir, "sensitivity").getPath());
		sa.setRunStatus(SensitivityAnalysis.BASE_CASE, "Completed", false);
		String[] dirs = sa.getRunDirs();
		sa.createRunFile();
		sa.readRunStatusFile();
		assertEquals("Completed", sa.getRunStatus(SensitivityAnalysis.BASE_CASE));
		assertEquals(dirs[dirs.length - 1], sa.getRunDirs()[dirs.length - 1]);
	}

	/**
	 * Samples of the loss rate 0.2, normal (CV 0.2) by random draws and lognormal
	 * by Latin hypercube, both limited to [0.15, 0.25] by the statistics file.
	 */
	public void testMonteCarloSamplesStayWithinTheirBounds() throws Exception {
		Algorithm loss = buildSteadySystem();
		MonteCarloAnalysis mca = new MonteCarloAnalysis("mc", scenario);
		mca.addOldAndNewPropertiedObject(new OldAndNewPropertiedObject(new PropertiedObject[] {loss},
			new Property[] {loss.getProperty("transferFactor")}));
		mca.setNumRuns(40);
		mca.seed = 11;
		String[] distributions = {"normal", "lognormal"};
		byte[] samplings = {MonteCarloAnalysis.RANDOM_SAMPLING, MonteCarloAnalysis.LATIN_SAMPLING};
		for (int d = 0; d < 2; d++) {
			mca.statisticsFile = writeStatistics("mc.csv",
				"Property,Chemical,ObjectType,ObjectName,CV,Minimum,Maximum,Distribution,"
				+ "Dist_Param_1,Dist_Param_2,Dist_Param_3\ntransferFactor,,Algorithm," + loss.getName()
				+ ",0.2,0.15,0.25," + distributions[d] + ",,,\n");
			mca.samplingType = samplings[d];
			mca.performSampling();
			String[][] rows = sampledValues(mca, 40);
			java.util.HashSet distinct = new java.util.HashSet();
			for (int run = 0; run < 40; run++) {
				String value = rows[run][1];
				double x = Double.parseDouble(value);
				assertTrue(distributions[d] + " " + value, 0.15 <= x && x <= 0.25);
				distinct.add(value);
			}
			assertEquals(40, distinct.size());
		}
	}

	/** Latin hypercube samples of two Properties on the same range are not paired run by run. */
	public void testLatinHypercubeShufflesEachPropertyApart() throws Exception {
		Algorithm[] algs = {link(air1, air2, "0.1"), link(air2, air1, "0.05")};
		MonteCarloAnalysis mca = new MonteCarloAnalysis("mc", scenario);
		String stats = "Property,Chemical,ObjectType,ObjectName,CV,Minimum,Maximum,Distribution,"
			+ "Dist_Param_1,Dist_Param_2,Dist_Param_3\n";
		for (int a = 0; a < 2; a++) {
			mca.addOldAndNewPropertiedObject(new OldAndNewPropertiedObject(new PropertiedObject[] {algs[a]},
				new Property[] {algs[a].getProperty("transferFactor")}));
			stats += "transferFactor,,Algorithm," + algs[a].getName() + ",0.2,0.0,1.0,uniform,,,\n";
		}
		mca.statisticsFile = writeStatistics("mc.csv", stats);
		mca.setNumRuns(10);
		mca.seed = 11;
		mca.samplingType = MonteCarloAnalysis.LATIN_SAMPLING;
		mca.performSampling();
		String[][] rows = sampledValues(mca, 10);
		int paired = 0;
		for (int run = 0; run < 10; run++) {
			if (rows[run][1].equals(rows[run][2])) {
				paired++;
			}
		}
		assertTrue(paired + " of 10 runs paired", paired < 10);
	}

	/**
	 * Load Runs From File: both runs of a run file are selected and run in turn, each with
	 * its override, 200 g in air 1 (100 moles) and then a molecular weight of 4 (25 moles).
	 */
	public void testRunsLoadedFromAFileRunInTurn() throws Exception {
		air1.setProperty(Library.getStandardProperty("initialConcentration_g_per_m3", "Hg")
			.cloneAndSetValue(Double.toString(100.0 / 5.0e9)));
		final RunControllerGUI gui = new RunControllerGUI(scenario, null, true);
		gui.currentRunFile = new RunParser(new StringReader("Version: 1\nScenario: runs\nNumberOfRuns: 2\n"
			+ "Run: double\nCompartment: " + air1 + "\nProperty: initialConcentration_g_per_m3\nValue: {Hg} 4e-8\n"
			+ "Run: heavy\nChemical: Hg\nProperty: molecularWeight\nValue: 4.0\n"))
			.runFile(scenario, new MessageAccumulator(2), new MessageAccumulator(1));
		gui.model.addElement("double");
		gui.model.addElement("heavy");
		gui.lstRuns.setSelectionInterval(0, 1);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				gui.doRun();
			}
		});
		String[] air1Moles = {"1.0000000E02", "2.5000000E01"};
		for (int run = 0; run < 2; run++) {
			BufferedReader r = new BufferedReader(new FileReader(new File(dir, "runs_Hg_moles" + run + ".txt")));
			for (int i = 0; i < 4; i++) {
				r.readLine();
			}
			String first = r.readLine();
			r.close();
			assertTrue(first, first.endsWith(";" + air1Moles[run]));
		}
	}

	/** A run file's Constant value replaces a real-number Property that is held as a formula. */
	public void testConstantRunValueReplacesAFormula() throws Exception {
		air1.setProperty(new FormulaProperty("Hg", Library.getStandardPropertyType(
			"initialConcentration_g_per_m3"), "", "2 * 1e-8"));
		RunFile runFile = new RunParser(new StringReader("Version: 1\nScenario: runs\nRun: one\n"
			+ "Compartment: " + air1 + "\nProperty: initialConcentration_g_per_m3\nValue: {Hg} 4e-8\n"))
			.runFile(scenario, new MessageAccumulator(2), new MessageAccumulator(1));
		new RunController("", scenario).overridePropertiesAndLinksCmd(runFile, new int[1]);
		assertEquals(4e-8, air1.getDoubleProperty("initialConcentration_g_per_m3", "Hg",
			scenario.getContextFor(0)), 0.0);
	}

	/** A step limit the solver cannot keep ends the run with the solver's error. */
	public void testSolverStepLimitIsReported() throws Exception {
		link(air1, air2, "0.1");
		air1.setProperty(Library.getStandardProperty("initialConcentration_g_per_m3", "Hg")
			.cloneAndSetValue("1e-8"));
		scenario.setExistingProperty("dynSimMaxSolverIterations", "", "2");
		SimulationOutcome outcome = new SimulationOutcome("");
		run(outcome);
		assertTrue(outcome.currentErr.haveMessages());
		assertTrue(outcome.currentErr.getMessage(0).indexOf("LSODE stopped prematurely") >= 0);
	}
}
