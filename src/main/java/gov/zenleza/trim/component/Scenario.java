package gov.zenleza.trim.component;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.fate.MonteCarloAnalysis;
import gov.zenleza.trim.fate.RunController;
import gov.zenleza.trim.fate.SensitivityAnalysis;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.LinkAlgorithmPair;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.AggregatePropertiedObject;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.LongProperty;
import gov.zenleza.trim.property.NumericProperty;
import gov.zenleza.trim.property.OldAndNewPropertiedObject;
import gov.zenleza.trim.property.PrognosticDoubleInFileProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.property.StringProperty;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.Duration;
import gov.zenleza.trim.util.GUIObserver;
import gov.zenleza.trim.util.QuickNumberFormat;
import gov.zenleza.trim.util.TRIMException;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class Scenario
		extends PropertiedObject
		implements Cloneable, Serializable {

	//////////////////////////
	// private members      //
	//////////////////////////

	static Scenario firstOne = null;

	/** Reference to the parent Project */
	private Project parentProject = null;

	/** The Scenario to which this Scenario was derived.  Can be null */
	private Scenario derivedFrom = null;

	/////////////////////////////
	// Fields for display      //
	/////////////////////////////

	/** who is contained in me */
	private OutdoorEnvironment outdoorEnvt = null;

	/** Name of the scenario from which this scenario is derived. */
	private String derivedFromScenName = "";

	/** The exposure scenario for this scenario */
	private ExpoScenario expoScenario = null;

	/** Analyses on this Scenario */
	private Array sensitivityAnalyses = new Array();
	private int currentSensitivityAnalysis = 0;                // -1 if no analysis selected, index of selected analysis otherwise
	private Array monteCarloAnalyses = new Array();
	private int currentMonteCarloAnalysis = 0;                // -1 if no analysis selected, index of selected analysis otherwise

	private RunController sequentialRuns = null;
	/**
	 * Transient, so this index is 0 after deserialization.
	 */
	private transient int currentSequentialRunNumber = 0;

	private transient Calendar calendar = Calendar.getInstance();

	/** Initialized prior to a Simulation run */
	transient Simulation fateSimulation = null;

	/** The actual Simulation runs number */
	private transient int numSimulationRuns = 0;

	/** Filenames for chemicals */
	private static HashMap resultsFileMap = new HashMap();

	/** Headers for chemicals */
	private static HashMap resultsHeaderMap = new HashMap();

	/** Standard Property names */
	public static final String AVERAGE_RESULTS_FILES = "averageResultsFiles",
			AVERAGING_INTERVAL = "averagingInterval",
			DYNSIM_ABSOLUTE_TOLERANCE = "dynSimAbsoluteTolerance",
			DYNSIM_MAX_ITERATIONS = "dynSimMaxSolverIterations",
			DYNSIM_RELATIVE_TOLERANCE = "dynSimRelativeTolerance", // doubles
			ELASTICITY_THRESHOLD = "elasticityThreshold",
			ENABLE_BOUNDARY_CONTRIBUTIONS = "enableBoundaryContributions",
			EVALUATE_HTML_PROPERTIES_AT_TIME = "evaluateHTMLPropertiesAtTime",
			EXPORT_CONC = "exportConcentration", EXPORT_HTML = "exportHTML",
			EXPORT_MASS = "exportMass", EXPORT_MOLES = "exportMoles",
			EXPORT_BIOTA_INTAKE = "exportBiotaIntakeRates",
			EXPORT_OUTDOOR_ENVIRONMENT_BEFORE_RUN = "exportOutdoorEnvironmentBeforeRun",
			EXPORT_PROPERTIES_BEFORE_RUN = "exportPropertiesBeforeRun",
			FATE_VERSION = "fateVersion", // String
			FRACTION_INITIAL_CONCENTRATIONS = "FractionInitialConcentrations",
			ISDAY_DYNAMIC = "isDay_Dynamic",
			OUTPUT_DIR = "outputDir", RUN_ID = "Run_ID", SIGNIFICANT_DIGITS = "significantDigits", // int property
			SIMULATION_BEGIN_DATE_TIME = "simulationBeginDateTime", STEADY_SIM_ABSOLUTE_TOLERANCE = "steadySimAbsoluteTolerance", STEADY_SIM_MAX_ITERATIONS = "steadySimMaxSolverIterations", STEADY_SIM_RELAXATION_PARAM = "steadySimRelaxationParam", TIME_ZONE_PROP = "timeZoneForResults",
			ZERO_SMALL_AMOUNTS = "zeroSmallAmounts", EXPORT_INGESTION_INPUTS = "exportIngestionInputs", EXPORT_DEPOSITION = "exportDeposition", EXPORT_RISK_ECO_INPUTS = "exportRiskEcoInputs", EXPORT_INST_TO_DB = "exportAllResultsToDB", EXPORT_AVG_TO_DB = "exportAvgResultsToDB", MYSQL_DRIVER = "com.mysql.jdbc.Driver";


	/** type of simulation being run */
	public static final byte IN_NORMAL_RUN = 0,
			IN_SEQUENTIAL_RUN = 1,
			IN_SENSITIVITY_RUN = 2,
			IN_MONTECARLO_RUN = 3;

	/**
	 * The simulation type selects which header the results files get.
	 */
	private byte simulationType = IN_NORMAL_RUN;

	static final long serialVersionUID = 1;

	/** Date/Time Formatter */
	public transient SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
	public transient SimpleDateFormat dateTimeFormatterNoTimeZone = new SimpleDateFormat("MM/dd/yyyy HH:mm");
	transient String lastTimeZone = "";

	/** Has a smart link been performed? */
	private boolean smartLinkPerformed = false;

	/** Quick number format */
	public QuickNumberFormat quickFormat = QuickNumberFormat.getInstance(true, DEFAULT_SIG_FIGS);

	/** Properties to export */
	protected AggregatePropertiedObject propertiesToExport = new AggregatePropertiedObject();

	/** Buffered writers for properties */
	protected transient BufferedWriter[] propertyWriters = null;

	/** Link algorithm pairs */
	private LinkAlgorithmPair lap = new LinkAlgorithmPair();

	/////////////////////
	// Formatting      //
	/////////////////////
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy"),
			timeFormat = new SimpleDateFormat("HH:mm:ss"),
			timeZoneFormat = new SimpleDateFormat("z"),
			dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");


	//////////////////////////
	// public constants     //
	//////////////////////////

	public static final int DEFAULT_SIG_FIGS = 8;


	/** Sensitivity analysis types */
	public static final int ANTYPE_SENSITIVITY = 0,
			ANTYPE_MONTECARLO = 1;


	//////////////////////////
	// protected constants  //
	//////////////////////////

	/** Notifications */
	public static final int SEQUENTIAL_RUN_CHANGE = 10,
			SENSITIVITY_CHANGE = 11,
			MONTECARLO_CHANGE = 12,
			RUN_REQUESTED = 13;

	/** Category definitions - knowledge of these categories is hard-coded */
	public static final Category SURFACE_SOIL_CATEGORY = new Category("abiotic | soil | Surface Soil"),
			ROOT_ZONE_CATEGORY = new Category("abiotic | soil | Root Zone"),
			WATER_CATEGORY = new Category("abiotic | Surface Water"),
			SEDIMENT_CATEGORY = new Category("abiotic | Sediment"),
			AIR_CATEGORY = new Category("abiotic | air"),
			WET_PART_DEP_CAT = new Category("Deposition | Wet | Particle"),
			DRY_PART_DEP_CAT = new Category("Deposition | Dry | Particle"),
			WET_VAPOR_DEP_CAT = new Category("Deposition | Wet | Vapor"),
			DRY_VAPOR_DEP_CAT = new Category("Deposition | Dry | Vapor"),
			MAMMAL_CATEGORY = new Category("Mammal"), BIRD_CATEGORY = new Category("Bird"), FISH_CATEGORY = new Category("Fish"), ALL_CAT = new Category("All");

	private static PropertyType fateVersionPropType = new PropertyType(
			FATE_VERSION, "The version of TRIM.FaTE currently being run (SET BY SYSTEM)",
			"String", Main.getVersionString(),
			"", "", "", true, "gov.zenleza.trim.component.Scenario", "");

	private static PropertyType runIdPropType = new PropertyType(
			RUN_ID, "The Run ID for the current Simulation (SET BY SYSTEM).", "Long",
			"0", "n/a", "",
			"", true, "gov.zenleza.trim.component.Scenario", "");

	private transient DList initializedValues = null;

	//////////////////////////
	// Constructors         //
	//////////////////////////

	/** Create a new scenario object given the name */
	public Scenario(String name, Project project) {
		super(name);
		this.parentProject = project;

		// The environment is named after the scenario and owned by it.
		outdoorEnvt = new OutdoorEnvironment(name, this);

		sequentialRuns = new RunController(getName(), this);

		// A new scenario always starts with one sequential run, named "Run 1".
		AggregatePropertiedObject agg = new AggregatePropertiedObject();
		agg.setNameCmd("Run 1");
		sequentialRuns.addAggregatePropertiedObject(agg);

		try {
			// setTimeZone runs first because it may add the time-zone property this scenario
			// needs.
			setTimeZone();

			// Allow the default to be changed in the standard property xml file.
			Property sigFigProp = getPropertyNoException(SIGNIFICANT_DIGITS, "");
			// The format is given one less than the number of significant digits. For example, the
			// default of 8 becomes 7.
			int sigFigs = DEFAULT_SIG_FIGS - 1;
			if (sigFigProp != null) {
				sigFigs = sigFigProp.getInt(null) - 1;
			}
			quickFormat = QuickNumberFormat.getInstance(true, sigFigs);

			// The output directory defaults to a folder named after this scenario in the data directory
			Property outputDirProp = getPropertyNoException(OUTPUT_DIR, "");
			DebugHelper.debugAssert(outputDirProp != null);
			// The output directory defaults to a folder named after this scenario's file name
			// inside the data directory.
			Property newOutputDirProp = outputDirProp.cloneAndSetValue(RootObjectGUI.getDataDirectory() + Main.FILESEP + getFileName());
			replacePropertyCmd(outputDirProp, newOutputDirProp);
		}
		catch (Exception exc) {
			DebugHelper.debugAssert(false, exc.toString());
		}
	}

	public Object clone()
			throws CloneNotSupportedException {
		// super.clone is shallow, so every field that must not be shared with the original is
		// reset or replaced below.
		Scenario newObject = (Scenario) super.clone();

		newObject.parentProject = this.parentProject;
		// A clone records the name of the scenario it was copied from.
		newObject.derivedFromScenName = this.getName();

		// Set to null... this is actually a cloned object, not something to be run!!
		newObject.expoScenario = null;
		newObject.currentSensitivityAnalysis = 0;
		newObject.currentMonteCarloAnalysis = 0;
		newObject.simulationType = IN_NORMAL_RUN;

		// recreated by initializeData
		newObject.sensitivityAnalyses = null;
		newObject.monteCarloAnalyses = null;
		newObject.propertiesToExport = null;
		newObject.lap = null;
		newObject.sequentialRuns = null;

		newObject.smartLinkPerformed = this.smartLinkPerformed;

		// The clone gets its own formatter instance, with the same E-format setting and decimal
		// count as the original.
		newObject.quickFormat = QuickNumberFormat.getInstance(quickFormat.getUseEFormat(), quickFormat.getNumDec());

		// The environment is deep-copied and pointed back at the new scenario, so its objects do
		// not refer to the original.
		OutdoorEnvironment newOutdoorEnvt = (OutdoorEnvironment) outdoorEnvt.clone();
		newOutdoorEnvt.setScenario(newObject);
		newObject.outdoorEnvt = newOutdoorEnvt;

		newObject.fateSimulation = null;
		newObject.propertyWriters = null;

		// should not be cloning these
		newObject.initializedValues = null;

		// there aren't any runs on the clone
		newObject.numSimulationRuns = 0;

		// initialize the object
		initializeData(newObject);

		// set the time zone to the original value
		newObject.lastTimeZone = new String(lastTimeZone);
		try {
			newObject.setTimeZone();
		}
		catch (Exception e) {
			// Do nothing...
		}

		return newObject;
	}

	////////////////////////////////////////
	// Methods required by RootableObject //
	////////////////////////////////////////

	/** Get the readable class name */
	public String getReadableClassName(boolean plural) {
		return (plural ? "Scenarios" : "Scenario");
	}
	// mandatory properties are kept between calls and we have an extra type list
	// for adding types when a new property is added
	private static DList mandatoryProps = null;
	private static DList mandatoryTypes = null;

	/**
	 * Grab the list of mandatory Properties, which is a list of PropertyTypes.
	 * Each PropType must have mandatoryFlag set to true.
	 *
	 * @return the list of mandatory PropertyTypes for this object
	 */
	protected DList getMandatoryProperties() {
		// The list is static and built once, then shared by every Scenario. The standard property
		// types from Library must be loadable at the first call.
		if (mandatoryProps != null) {
			return mandatoryProps;
		}

		boolean error = false;

		mandatoryProps = new DList();
		mandatoryTypes = new DList();

		PropertyType ptype = new PropertyType(SIMULATION_BEGIN_DATE_TIME,
				"The starting date and time for the simulation", "DateTime", "",
				"", "", "", false);
		mandatoryTypes.add(ptype);
		Property newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("simulationEndDateTime",
				"The inclusive ending date and time for the simulation", "DateTime",
				"", "", "", "", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		// determines whether a simulation will run as steady state or dynamic
		ptype = new PropertyType("simulateSteadyState",
				"Whether the simulation should determine steady state conditions", "Boolean",
				"false", "", "", "", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("simulationTimeStep", "The duration of each simulation time step in hours",
				"Integer",
				"", "h", "", "1",
				false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("simulationStepsPerOutputStep",
				"The number of simulation time steps in each output time step",
				"Integer", "", "N/A", "",
				"1", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("dynSimRelativeTolerance",
				"The relative error tolerance for the dynamic differential equation solver",
				"Double", "1e-10", "N/A", "", "0.0", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("dynSimAbsoluteTolerance",
				"The absolute error tolerance for the dynamic differential equation solver",
				"Double", "1e-12", "N/A", "", "1e-100", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("dynSimMaxSolverIterations",
				"The maximum number of iterations the dynamic differential equation solver should use before giving up",
				"Integer", "30000", "N/A", "", "1", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("steadySimMaxSolverIterations",
				"The maximum number of iterations the steady state linear equation solver should use before giving up",
				"Integer", "10000", "N/A", "", "1", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("steadySimAbsoluteTolerance",
				"The absolute error tolerance for the steady state linear equation solver",
				"Double", "1e-12", "N/A", "", "1e-100", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("steadySimRelaxationParam",
				"The relaxation parameter for the Jacobi in the steady state linear equation solver",
				"Double", "1.2", "N/A", "", "", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("timeZoneForResults",
				"The time zone to use for the simulation",
				"String", "EST", "", "", "", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("enableBoundaryContributions",
				"Whether to enable contributions from the boundaries into compartments",
				"Boolean", "true", "", "", "", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType(ELASTICITY_THRESHOLD,
				"For a Sensitivity Analysis: the elasticity below which the sensitivity "
						+ "results should be set to 0. Elasticity is the percent change in output divided "
						+ "by the percent change in input.",
				"Double", "0.01",
				"N/A", "", "", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("evaluateHTMLPropertiesAtTime",
				"The time at which to evaluate the Properties in the HTML export",
				"DateTime", "", "", "", "", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType(FRACTION_INITIAL_CONCENTRATIONS,
				"The fraction of the initial concentrations in each compartment to be included in the simulation",
				"Double", "1.0", "n/a", "", "0.0", true);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		// These two types are static, so every scenario's Run ID and version properties share
		// them. The version default is read once, when the class loads.
		ptype = runIdPropType;
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = fateVersionPropType;
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(SIGNIFICANT_DIGITS);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType("mySQLDataDir");
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(OUTPUT_DIR);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(AVERAGE_RESULTS_FILES);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(AVERAGING_INTERVAL);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(EXPORT_MASS);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(EXPORT_MOLES);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(EXPORT_CONC);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(EXPORT_HTML);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(EXPORT_PROPERTIES_BEFORE_RUN);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(EXPORT_OUTDOOR_ENVIRONMENT_BEFORE_RUN);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(EXPORT_INGESTION_INPUTS);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(EXPORT_DEPOSITION);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(EXPORT_BIOTA_INTAKE);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = Library.getStandardPropertyType(EXPORT_RISK_ECO_INPUTS);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		// exporting all results to a database
		ptype = Library.getStandardPropertyType(EXPORT_INST_TO_DB);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		// exporting average results to a database
		ptype = Library.getStandardPropertyType(EXPORT_AVG_TO_DB);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		// clear the changed flag on the mandatory types
		DListIterator i = mandatoryTypes.begin();
		while (!i.atEnd()) {
			ptype = (PropertyType) i.get();
			ptype.setChanged(false);
			i.advance();
		}

		return mandatoryProps;
	}

	//////////////////////////////
	// public methods           //
	//////////////////////////////

	/**
	 * Set the name of this PropertiedObject
	 *
	 * @param newName
	 */
	public CommandResult setNameCmd(String newName) {
		// The scenario and its outdoor environment are always renamed together. The undo command
		// reverses both.
		CommandResult result = super.setNameCmd(newName);
		CommandResult oeResult = outdoorEnvt.setNameCmd(newName);
		Array inverses = new Array();
		inverses.add(result.getReverse());
		inverses.add(oeResult.getReverse());
		CompositeCommand inverse = new CompositeCommand(inverses);
		return new CommandResult(inverse, null, true);
	}

	/** Get the number of times runs have been completed */
	public int getNumSimulationRuns() {
		return numSimulationRuns;
	}

	/** Create the filename for a results file */
	public String getResultsFileName(String chemName, String units, boolean useNumber, int offset)
			throws Exception {
		Simulation sim = getFateSimulation();
		StringBuffer sb = null;
		// The name is built as base_chem_units plus the run count, then .txt. For example,
		// simulation "Base", chemical "Hg", units "moles" and 2 runs give "Base_Hg_moles2.txt".
		// Without a simulation, the scenario's file name is the base.
		if (sim == null) {
			sb = new StringBuffer(getFileName());
		}
		else {
			sb = new StringBuffer(sim.getName());
		}
		if (chemName != null) {
			sb.append(new StringBuffer("_").append(chemName).toString());
		}
		if (units != null) {
			sb.append(new StringBuffer("_").append(units).toString());
		}
		if (useNumber) {
			int runs = getNumSimulationRuns();
			// Only a negative offset is applied, and it is clamped at zero. For example, 3 runs
			// with offset -1 gives 2, and offset -5 gives 0. A positive offset is ignored.
			if (offset < 0) {
				runs += offset;
				if (runs < 0) {
					runs = 0;
				}
			}
			sb.append(runs);
		}
		sb.append(".txt");
		return sb.toString();
	}

	/**
	 * Creates and returns a graphical representation of this object, which is an observer of this.
	 *
	 * @param rootObject the domain controller object
	 * @return a GUIObserver - an observer (though likely not yet registred) of this object
	 */
	public synchronized GUIObserver createGUI(RootObject rootObject) {
		return new ScenarioGUI(this, rootObject);
	}

	/** Clear the here-stored initial values */
	public void clearInitalValues() {
		if (initializedValues != null) {
			initializedValues.clear();
		}
		initializedValues = null;
	}

	/** Close the primary GUIs of the outdoor environment and this scenario */
	protected void close() {
		outdoorEnvt.closePrimaryGUI();
		closePrimaryGUI();
	}

	/** Close all the exported properties files */
	public void closePropertiesFiles() {
		// Close failures are ignored, and every slot is nulled, so a second call does nothing. The
		// next export call reopens the files.
		if (propertyWriters != null) {
			for (int i = 0; i < propertyWriters.length; i++) {
				try {
					propertyWriters[i].close();
				}
				catch (IOException e) {
					//It's okay if it fails
				}
				propertyWriters[i] = null;
			}
			propertyWriters = null;
		}
	}

	/** Get the name of the class that is the primary view - override */
	public String primaryGUIClassName() {
		return "gov.zenleza.trim.component.ScenarioGUI";
	}

	/**
	 * Show the table-based view of this object's Properties
	 *
	 * @param rootObject the rootobject that is accessible from the view
	 */
	public void showPOGUI(RootObject rootObject) {
		boolean propObjGUIExists = false;
		GUIObserver observer = findObserver("gov.zenleza.trim.property.PropertiedObjectGUI");
		if (observer != null) {
			MainGUI.moveToFront((Component) observer); //make sure we're in front
		}
		else {
			observer = super.createGUI(rootObject); //create our view of choice
			if (observer != null) {
				addObserver(observer);
				MainGUI.addDesktopComponent((Component) observer); //add it
			}
			else {
				DebugHelper.printDebugMsg(DebugHelper.DBG_BASIC, "showPOGUI: createGUI failed");
			}
		}
	}

	public SensitivityAnalysis getSensitivityAnalysis(int index) {
		// An empty list gets a default analysis first, so index 0 is always valid afterwards.
		if (sensitivityAnalyses.size() == 0) {
			sensitivityAnalyses.add(new SensitivityAnalysis(getName(), this));
			currentSensitivityAnalysis = 0;
		}
		DebugHelper.debugAssert(index < sensitivityAnalyses.size());
		return (SensitivityAnalysis) sensitivityAnalyses.at(index);
	}

	/**
	 * Convenience method to get the current sensitivity analysis.
	 * The default analysis will be created (and returned) if necessary.
	 */
	public SensitivityAnalysis getCurrentSensitivityAnalysis() {
		// The index is -1 only after deleteAnalysisCmd removed the last analysis. A default is
		// then added and selected at index 0.
		if (sensitivityAnalyses.size() == 0 || currentSensitivityAnalysis < 0) {
			//Create default & make it first
			sensitivityAnalyses.add(new SensitivityAnalysis(getName(), this));
			currentSensitivityAnalysis = 0;
		}
		return (SensitivityAnalysis) sensitivityAnalyses.at(currentSensitivityAnalysis);
	}

	/**
	 * Convenience method to get the array of Sensitivity analyses.
	 * The default analysis will be created if necessary.
	 */
	public Array getSensitivityAnalyses() {
		if (sensitivityAnalyses == null) {
			sensitivityAnalyses = new Array();
		}
		if (sensitivityAnalyses.size() == 0) {
			sensitivityAnalyses.add(new SensitivityAnalysis(getName(), this));
		}
		return sensitivityAnalyses;
	}

	public MonteCarloAnalysis getMonteCarloAnalysis(int index) {
		// An empty list gets a default analysis first, so index 0 is always valid afterwards.
		if (monteCarloAnalyses.size() == 0) {
			monteCarloAnalyses.add(new MonteCarloAnalysis(getName(), this));
			currentMonteCarloAnalysis = 0;
		}
		DebugHelper.debugAssert(index < monteCarloAnalyses.size());
		return (MonteCarloAnalysis) monteCarloAnalyses.at(index);
	}

	/**
	 * Convenience method to get the current Monte Carlo analysis.
	 * The default analysis will be created (and returned) if necessary.
	 */
	public MonteCarloAnalysis getCurrentMonteCarloAnalysis() {
		// The index is -1 only after deleteAnalysisCmd removed the last analysis. A default is
		// then added and selected at index 0.
		if (monteCarloAnalyses.size() == 0 || currentMonteCarloAnalysis < 0) {
			//Create default & make it first
			monteCarloAnalyses.add(new MonteCarloAnalysis(getName(), this));
			currentMonteCarloAnalysis = 0;
		}
		return (MonteCarloAnalysis) monteCarloAnalyses.at(currentMonteCarloAnalysis);
	}

	/**
	 * Convenience method to get the array of Monte Carlo analyses.
	 * The default analysis will be created if necessary.
	 */
	public Array getMonteCarloAnalyses() {
		if (monteCarloAnalyses == null) {
			monteCarloAnalyses = new Array();
		}
		if (monteCarloAnalyses.size() == 0) {
			monteCarloAnalyses.add(new MonteCarloAnalysis(getName(), this));
		}
		return monteCarloAnalyses;
	}

	/** Get the associated exposure scenario */
	public ExpoScenario getExpoScenario() {
		if (expoScenario == null) {
			expoScenario = new ExpoScenario(getName(), this);
		}
		return expoScenario;
	}

	/** Get the start time for this scenario as a string */
	public String getStartString() {
		try {
			String startDateTime = getProperty(SIMULATION_BEGIN_DATE_TIME, "").getString(null);
			// An unset property reads as the literal text "<Unset>", so a placeholder is shown
			// instead.
			if (startDateTime.equals("<Unset>")) {
				return "Start Date/Time: MM/DD/YYYY HH:MM:SS TZ";
			}
			else {
				return new StringBuffer("Start Date/Time: ").append(startDateTime).toString();
			}
		}
		catch (PropertyNotFoundException e) {
			return "Start Time: Not available";
		}
	}

	/** returns time for given output time step. */
	public Date getTimeForSimulationOutputTimeStep(int outputTimeStep)
			throws PropertyException {
		Date startDate = getPropertyNoException(SIMULATION_BEGIN_DATE_TIME, "").getDate(null);
		long timeStep = getPropertyNoException("simulationTimeStep", "").getInt(null);
		long simStepsPerOutputStep = getPropertyNoException("simulationStepsPerOutputStep", "").getInt(null);
		// The step length is in hours, converted to milliseconds. For example, with 1 h steps, 4
		// steps per output step and output step 3, the result is 1*3600000*4*3 = 43,200,000 ms,
		// which is 12 h after the start. The operands are long, so large step counts do not
		// overflow int.
		return new Date(startDate.getTime() + timeStep * 3600000 * simStepsPerOutputStep * outputTimeStep);
	}

	/** Get the end time for this scenario as a string */
	public String getEndString() {
		try {
			String endDateTime = getProperty("simulationEndDateTime", "").getString(null);
			if (endDateTime.equals("<Unset>")) {
				return "End Date/Time: MM/DD/YYYY HH:MM:SS TZ";
			}
			else {
				return new StringBuffer("End Date/Time: ").append(endDateTime).toString();
			}
		}
		catch (PropertyNotFoundException e) {
			return "End Time: Not available";
		}
	}

	/**
	 * Tells whether the object has a qualifier to display
	 *
	 * @return true if there is a qualifier, false otherwise
	 */
	public boolean hasQualifier() {
		return false;
	}

	/** Get the scenario from which this sceanrio was derived */
	private Scenario getDerivedFrom() {
		return derivedFrom;
	}

	/** Get the name of the scenario from which this sceanrio was derived */
	public String getDerivedFromName() {
		return derivedFromScenName;
	}

	/**
	 * Gets the directory into which output files will be written.
	 */
	public File getOutputDirectory() {
		try {
			File outputDir = null;
			Property prop = getPropertyNoException(OUTPUT_DIR, "");
			if (prop == null) {
				outputDir = new File(RootObjectGUI.getDataDirectory(), getFileName());
			}
			else {
				// The property's string is used as the path as given. Any failure falls back to a
				// path relative to the working directory.
				outputDir = new File(prop.getString(null));
			}
			return outputDir;
		}
		catch (Exception e) {
			return new File(getFileName());
		}
	}

	/** Get the outdoor environment for this Scenario */
	public OutdoorEnvironment getOutdoorEnvironment() {
		return outdoorEnvt;
	}

	/** get the parent project */
	public Project getParentProject() {
		return parentProject;
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Links must be reconnected before initializeData rebuilds the transient fields.
		outdoorEnvt.reconnectLinksAfterSerialization();

		//Fill required transient fields with default values
		initializeData(this);
	}

	/**
	 * This runs after deserialization and after cloning. It recreates the transient formatters and
	 * calendar, fills any null collections with one default entry each, and sets the run number
	 * back to 0.
	 */
	private void initializeData(Scenario object) {
		//Fill required transient fields with default values
		object.dateTimeFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
		object.dateTimeFormatterNoTimeZone = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		object.calendar = Calendar.getInstance();

		object.currentSequentialRunNumber = 0;
		if (object.sequentialRuns == null) {
			object.sequentialRuns = new RunController(getName(), object);
			AggregatePropertiedObject agg = new AggregatePropertiedObject();
			agg.setNameCmd("Run 1");
			object.sequentialRuns.addAggregatePropertiedObject(agg);
		}
		if (object.sensitivityAnalyses == null) {
			object.sensitivityAnalyses = new Array();
			object.sensitivityAnalyses.add(new SensitivityAnalysis(getName(), object));
		}
		if (object.monteCarloAnalyses == null) {
			object.monteCarloAnalyses = new Array();
			object.monteCarloAnalyses.add(new MonteCarloAnalysis(getName(), object));
		}
		if (object.propertiesToExport == null) {
			object.propertiesToExport = new AggregatePropertiedObject();
		}
		if (object.lap == null) {
			object.lap = new LinkAlgorithmPair();
		}
		//Set stuff that throws exceptions to defaults
		object.lastTimeZone = "";
		try {
			setTimeZone();
			// Allow the default to be changed in the standard property xml file.
			if (quickFormat == null) {
				Property sigFigProp = object.getPropertyNoException(SIGNIFICANT_DIGITS, "");
				int sigFigs = DEFAULT_SIG_FIGS - 1;
				if (sigFigProp != null) {
					sigFigs = sigFigProp.getInt(null) - 1;
				}
				quickFormat = QuickNumberFormat.getInstance(true, sigFigs);
			}
			//Reset the Run ID to prevent conflict
			Property runIDProp = object.getPropertyNoException(RUN_ID, "");
			if (runIDProp == null) {
				runIDProp = LongProperty.createNewProperty("", runIdPropType, true);
				object.setProperty(runIDProp);
			}
			object.setPropertyValueCmd(runIDProp, "0");
			//Set the FaTE version number
			Property fateVersionProp = object.getPropertyNoException(FATE_VERSION, "");
			if (fateVersionProp == null) {
				fateVersionProp = StringProperty.createNewProperty("", fateVersionPropType, true);
				object.setProperty(fateVersionProp);
			}
			object.setPropertyValueCmd(fateVersionProp, Main.getVersionString());

			Property mysqlDirProp = object.getPropertyNoException("mySQLDataDir", "");
			if (mysqlDirProp == null) {
				mysqlDirProp = Library.getStandardProperty("mySQLDataDir", "");
				object.setProperty(mysqlDirProp);
			}


		}
		catch (Exception exc) {
			DebugHelper.debugAssert(false, exc.toString());
		}
	}

	/** Getting the calendar. */
	public Calendar getCalendar()
			throws InvalidPropertyValueException {
		setTimeZone();
		return calendar;
	}

	/** Export this Object using its exporter */
	public void export(Exporter exporter, boolean exportChildren)
			throws Exception {
		exporter.export(this);
		if (exportChildren) {
			outdoorEnvt.export(exporter, exportChildren);
		}
	}

	/** set the fate simulation */
	public void setFateSimulation(Simulation simulation) {
		this.fateSimulation = simulation;
	}

	/** Get the fate simulation */
	public Simulation getFateSimulation() {
		return fateSimulation;
	}

	/**
	 * Increment the number of times this scenario has been run.
	 */
	public void advanceNumRuns() {
		numSimulationRuns++;
	}

	/** Check the scenario's properties and prepare it and its results files for a simulation run */
	public void initializeForSimulation(
			Simulation simulation, Scenario scenario, HashSet newPropSet, HashSet propertyTypes,
			Array unsetObjects, Array unsetProperties)
			throws PropertyNotFoundException, UnsetPropertyException,
			InvalidPropertyValueException, Exception {

		//clear the results file map
		resultsFileMap.clear();
		resultsHeaderMap.clear();
		PrognosticDoubleInFileProperty.clearFileMap();

		//set the current Simulation
		setFateSimulation(simulation);

		// Allow the default to be changed in the standard property xml file.
		Property sigFigProp = getPropertyNoException(SIGNIFICANT_DIGITS, "");
		// The significant-digit setting is re-read on every run, so changes to the property take
		// effect at the next simulation.
		int sigFigs = DEFAULT_SIG_FIGS - 1;
		if (sigFigProp != null) {
			sigFigs = sigFigProp.getInt(null) - 1;
		}
		quickFormat = QuickNumberFormat.getInstance(true, sigFigs);

		//Assert that we are the scenario
		DebugHelper.debugAssert(scenario == this);

		setTimeZone();

		// Scenario->InitialConcentration
		long checkBCs = System.currentTimeMillis();
		// With boundary conditions, every chemical needs its own initialConcentration_g_per_m3 on
		// this scenario. Missing ones are collected in the unset lists, not thrown.
		if (simulation.isBoundaryConditions()) {
			// In order to verify that the boundary condtions are set for the Scenario,
			// we must loop through the chemicals
			String[] chemicalNames = simulation.getChemicalNames();
			for (int i = 0; i < chemicalNames.length; i++) {
				checkForStandardProperty(
						"initialConcentration_g_per_m3", chemicalNames[i],
						scenario, simulation, newPropSet, propertyTypes,
						unsetObjects, unsetProperties,
						simulation.outcome.currentErr, simulation.outcome.currentWarn);
			}
		}


		long doneCheckBCs = System.currentTimeMillis() - checkBCs;

		// Only the solver settings for the chosen mode are checked. Steady-state runs never
		// require the dynamic tolerances, and dynamic runs never require the steady-state ones.
		if (simulation.isSteadyState()) {
			// Steady State Tolerances
			verifyPropertySet(
					STEADY_SIM_ABSOLUTE_TOLERANCE, "", this, simulation,
					newPropSet, propertyTypes, unsetObjects, unsetProperties,
					simulation.outcome.currentErr, simulation.outcome.currentWarn);

			// Steady State Iterations
			verifyPropertySet(
					STEADY_SIM_MAX_ITERATIONS, "", this, simulation,
					newPropSet, propertyTypes, unsetObjects, unsetProperties,
					simulation.outcome.currentErr, simulation.outcome.currentWarn);

			// Relaxation Parameter
			verifyPropertySet(
					STEADY_SIM_RELAXATION_PARAM, "", this, simulation,
					newPropSet, propertyTypes, unsetObjects, unsetProperties,
					simulation.outcome.currentErr, simulation.outcome.currentWarn);
		}
		else {
			// Dynamic Differential Equation Solver
			verifyPropertySet(
					DYNSIM_RELATIVE_TOLERANCE, "", this, simulation,
					newPropSet, propertyTypes, unsetObjects, unsetProperties,
					simulation.outcome.currentErr, simulation.outcome.currentWarn);

			// Absolute Tolerance
			verifyPropertySet(
					DYNSIM_ABSOLUTE_TOLERANCE, "", this, simulation,
					newPropSet, propertyTypes, unsetObjects, unsetProperties,
					simulation.outcome.currentErr, simulation.outcome.currentWarn);

			// Max iterations
			verifyPropertySet(
					DYNSIM_MAX_ITERATIONS, "", this, simulation,
					newPropSet, propertyTypes, unsetObjects, unsetProperties,
					simulation.outcome.currentErr, simulation.outcome.currentWarn);
		}

		long then = System.currentTimeMillis();
		//check the OutDOORENVT
		outdoorEnvt.initializeForSimulation(simulation, scenario, newPropSet, propertyTypes,
				unsetObjects, unsetProperties);
		//setup the fate Simulation
		File outputDir = scenario.getOutputDirectory();
		// mkdir creates only the final directory level.
		if (!outputDir.isDirectory()) {
			outputDir.mkdir();
		}
		FormulaProperty.setCurrentSimulation(simulation);
		//see if we should use numbers with the name or not
		boolean useNumber = true;
		Property appendNumberProp = getPropertyNoException("appendNumberToRun", "");
		if (appendNumberProp != null) {
			useNumber = appendNumberProp.getBoolean(null);
		}
		//create headers for results files
		Chemical[] chemicals = simulation.getChemicals();
		// Each chemical's moles results file receives its header up front, using the current run
		// count (offset 0) in its name.
		for (int i = chemicals.length - 1; i >= 0; i--) {
			String chemicalName = chemicals[i].getFileName();
			String outFile =
					new StringBuffer(String.valueOf(outputDir.getAbsolutePath()))
							.append(Main.FILESEP).append(
									scenario.getResultsFileName(chemicalName, "moles", useNumber, 0))
							.toString();
			PrognosticDoubleInFileProperty.appendHeaderForFile(
					outFile, scenario.getResultsFileHeaderForChemical(chemicalName));
		}
	}

	/** Get the initial value for a compartment, given its and the chemical's names */
	public double getInitialValue(String comp, String chem)
			throws TRIMException {
		// Initial values exist only between addIntialValues and clearInitalValues.
		if (initializedValues == null) {
			throw new TRIMException("There are no values with which to initialize the Simulation!");
		}

		HashMap values = null;
		DListIterator i = initializedValues.begin();
		// This is a linear search. If a chemical was added twice, its first value map wins.
		while (!i.atEnd()) {
			Pair pair = (Pair) i.get();
			String currentChem = (String) pair.first;
			if (chem.equals(currentChem)) {
				values = (HashMap) pair.second;
				break;
			}
			i.advance();
		}

		// A missing chemical or a missing compartment throws instead of defaulting to zero.
		if (values == null) {
			throw new TRIMException(new StringBuffer("Could not find initial values for Chemical ").append(chem).append(".").toString());
		}
		Double initialValue = (Double) values.get(comp);
		if (initialValue == null) {
			throw new TRIMException((new StringBuffer("Could not find initial value for ")).append(comp).append(".").toString());
		}

		return initialValue.doubleValue();
	}

	/** Add a set of initial values for a given chemical */
	protected void addIntialValues(String chem, HashMap values) {
		if (initializedValues == null) {
			initializedValues = new DList();
		}
		initializedValues.add(new Pair(chem, values));
	}

	/** Do we have initialized values? */
	public boolean hasInitialValues() {
		// This returns true once a list exists, even if that list holds no pairs.
		if (initializedValues != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/** Format a date with the date formatter for this scenario */
	public String formatDate(Date date) {
		// This uses the zone last applied by setTimeZone.
		return dateTimeFormatter.format(date);
	}

	/** Format a date with the date formatter for this scenario with no time zone */
	public String formatDateNoTimeZone(Date date)
			throws InvalidPropertyValueException {
		return dateTimeFormatterNoTimeZone.format(date);
	}

	/**
	 * Set the default time zone, which is used to determine what
	 * the current time is.
	 */
	private void setTimeZone()
			throws InvalidPropertyValueException {
		// If the time-zone property is missing, it is added through a command with default "EST"
		// before it is read.
		StringProperty tzProp = (StringProperty) getPropertyNoException(TIME_ZONE_PROP, "");
		if (tzProp == null) {
			//Create one
			PropertyType ptype = new PropertyType(
					TIME_ZONE_PROP, "The time zone to use for the simulation",
					"String", "EST", "", "",
					"", false);
			tzProp = (StringProperty) Property.createNewProperty("", ptype, true);
			//Set the new property in the scenario
			Property[] addProp = new Property[1];
			addProp[0] = tzProp;
			addPropertiesCmd(addProp);
		}
		String currentTimeZone = tzProp.getString(null);
		// Formatters are only reconfigured when the zone name changes; initializeData resets
		// lastTimeZone to "" so the next call always reapplies the zone to freshly created
		// formatters.
		if (lastTimeZone.equals(currentTimeZone)) {
			return;
		}
		//Get the new TimeZone object
		TimeZone tz = TimeZone.getTimeZone(currentTimeZone);
		if (tz == null) {
			throw new InvalidPropertyValueException(
					new StringBuffer("Time zone property for scenario ").append(getName()).append(" is not valid").toString());
		}
		// Reset the date time format
		// Use a SimpleTimeZone so DST doesn't apply...
		// remember that the rawOffset is in milliseconds...
		SimpleTimeZone stz = new SimpleTimeZone(tz.getRawOffset(), tz.getID());
		dateTimeFormatter.setTimeZone(stz);
		dateTimeFormatterNoTimeZone.setTimeZone(stz);
		calendar.setTimeZone(stz);

		// the formatters used when exporting properties and results follow the same time zone
		dateFormat.setTimeZone(stz);
		timeFormat.setTimeZone(stz);
		timeZoneFormat.setTimeZone(stz);
		dateTimeFormat.setTimeZone(stz);
	}

	/**
	 * Gets the appropriate context for the given simulation time step.
	 * Handy for bypassing the cast when calling getDoubleValue, etc.
	 */
	public ValueContext getContextFor(int simulationTimeStep) {
		try {
			Date startDate = getDateTimeProperty(Scenario.SIMULATION_BEGIN_DATE_TIME, null);
			long simTimeStep = (long) getIntProperty("simulationTimeStep", null) * 60 * 60 * 1000;
			long simTimeStepsPerOutputStep = (long) getIntProperty("simulationStepsPerOutputStep", null);
			long outputTimeStepDur = simTimeStep * simTimeStepsPerOutputStep;
			// The date is the start plus whole simulation steps. For example, step 5 with 1 h
			// steps is start + 18,000,000 ms. The returned context carries only this date; its
			// step indices are zero and its duration is null.
			long actualTime = startDate.getTime() + (long) simulationTimeStep * simTimeStep;
			return new ValueContext(this, new Date(actualTime), 0, null, 0, this);
		}
		catch (UnsetPropertyException exc) {
			//Let GUI prompt user if necessary
			return null;
		}
		catch (Exception exc) {
			DebugHelper.debugAssert(false, new StringBuffer("Could not find ").append(Scenario.SIMULATION_BEGIN_DATE_TIME).append(" or simulationTimeStep properties for scenario ").append(name).append("\n\n").append(exc.toString()).toString());
			return null;
		}
	}

	/**
	 * Gets the appropriate context for the given date, for the purposes
	 * of evaluating general formulas. Handy for bypassing the cast when
	 * calling getDoubleValue, etc.
	 */
	public ValueContext getContextFor(Date date, Object initiator) {
		try {
			Date startDate = getDateTimeProperty(Scenario.SIMULATION_BEGIN_DATE_TIME, null);
			//convert to time steps
			long simTimeStep = (long) getIntProperty("simulationTimeStep", null) * 60 * 60 * 1000;
			int simStepsPerOutputStep = getIntProperty("simulationStepsPerOutputStep", null);
			long actualTime = date.getTime() - startDate.getTime(); //in ms
			//convert to the simulation time step
			int timeStep = (int) (actualTime / simTimeStep);
			Duration dur = new Duration(simTimeStep);
			//convert to the simulation output time step
			int outputTimeStep = timeStep / simStepsPerOutputStep;
			//Prefer the current Simulation as initiator, otherwise use the given one
			Object myInitiator = getFateSimulation();
			if (myInitiator == null) {
				myInitiator = initiator;
			}
			return new ValueContext(this, date, timeStep, dur, outputTimeStep, myInitiator);
		}
		catch (UnsetPropertyException exc) {
			//Let GUI prompt user if necessary
			return null;
		}
		catch (Exception exc) {
			DebugHelper.debugAssert(false, (new StringBuffer("Could not find ")).append(Scenario.SIMULATION_BEGIN_DATE_TIME).append(" or simulationTimeStep properties for scenario ").append(name).append("\n\n").append(exc.toString()).toString());
			return null;
		}
	}

	/** Add the list of properties to the current sensitivity analysis */
	protected void addPropertiesToSensitivityAnalysis(Property[] properties, PropertiedObject[] objects) {
		OldAndNewPropertiedObject oldAndNew = new OldAndNewPropertiedObject(objects, properties);
		SensitivityAnalysis sa = getSensitivityAnalysis(currentSensitivityAnalysis);
		sa.addOldAndNewPropertiedObject(oldAndNew);
	}

	/** Add the list of properties to the current monte carlo */
	protected void addPropertiesToMonteCarloAnalysis(Property[] properties, PropertiedObject[] objects) {
		OldAndNewPropertiedObject oldAndNew = new OldAndNewPropertiedObject(objects, properties);
		MonteCarloAnalysis mca = getMonteCarloAnalysis(currentMonteCarloAnalysis);
		mca.addOldAndNewPropertiedObject(oldAndNew);
	}

	/** Set the sequential runs for this Scenario */
	public void setSequentialRuns(Array aggregates) {
		// The count is read once, and index 0 is removed that many times, which empties the
		// controller before the new runs are added.
		for (int i = sequentialRuns.getNumAggregates() - 1; i >= 0; i--) {
			sequentialRuns.removeAggregatePropertiedObject(0);
		}
		currentSequentialRunNumber = 0;
		//This will copy the objects from the array
		ArrayIterator i = aggregates.begin();
		while (!i.atEnd()) {
			sequentialRuns.addAggregatePropertiedObject((AggregatePropertiedObject) i.get());
			i.advance();
		}
	}

	/** Set the type of simulation being run */
	public void setSimulationType(byte type) {
		simulationType = type;
	}

	/** Add a list of properties and objects to the current sequential simulation run */
	protected void addPropertiesToCurrentSequentialRun(
			Property[] properties, PropertiedObject[] objects) {
		// This guarantees there is a run to add to. addSequentialRun also makes the new run the
		// current one.
		if (sequentialRuns.getNumAggregates() == 0) {
			addSequentialRun("Run 1");
		}
		sequentialRuns.addObjectsAndPropertiesToAggregate(
				properties, objects, currentSequentialRunNumber);
	}

	/** Add a list of properties and links to the current user exports */
	public void addPropertiesToUserExport(Property[] properties, PropertiedObject[] objects, Link[] links) {
		throw new IllegalArgumentException("not currently implemented");
	}

	/** Reset properties to export */
	public void resetPropertiesToExport() {
		// Only the selection is replaced. Writers that are already open keep the columns they were
		// created with.
		propertiesToExport = new AggregatePropertiedObject();
	}

	/** Add list of properties and links to properties to export */
	public void addPropertiesToExport(Property[] properties, PropertiedObject[] objects, Link[] links) {
		OldAndNewPropertiedObject oan = new OldAndNewPropertiedObject(objects, properties);
		if (links != null) {
			oan.addLinksCmd(links);
		}
		propertiesToExport.addOldAndNewPropertiedObject(oan);
	}

	/** Get the specified sequential run */
	public AggregatePropertiedObject getSequentialRun(int run) {
		return sequentialRuns.getSequentialRun(run);
	}

	/** Get the run controller */
	public RunController getRunController() {
		return sequentialRuns;
	}

	/** Add a sequential run */
	public void addSequentialRun(String name) {
		AggregatePropertiedObject agg = new AggregatePropertiedObject();
		agg.setNameCmd(name);
		sequentialRuns.addAggregatePropertiedObject(agg);

		// Select the newly created run.
		setCurrentSequentialRun(agg);
	}

	/** Remove a specified sequential run */
	public void removeSequentialRun(AggregatePropertiedObject agg) {
		sequentialRuns.removeAggregatePropertiedObject(agg);
		// This keeps the selected index inside the shrunken list. If the last run is removed, the
		// index becomes -1.
		while (currentSequentialRunNumber >= sequentialRuns.getNumAggregates()) {
			currentSequentialRunNumber--;
		}
	}

	/** Get the current sequential run */
	public AggregatePropertiedObject getCurrentSequentialRun() {
		return sequentialRuns.getSequentialRun(currentSequentialRunNumber);
	}

	/** Set the current selection in the Sequential Run panel */
	public void setCurrentSequentialRun(AggregatePropertiedObject agg) {
		// Selecting a run always notifies observers with the run that was chosen.
		currentSequentialRunNumber = sequentialRuns.getIndexOfAggregate(agg);
		notifyObservers(SEQUENTIAL_RUN_CHANGE, agg);
	}

	/** Set the current sensitivity analysis */
	public void setCurrentSensitivityAnalysis(SensitivityAnalysis sa) {
		currentSensitivityAnalysis = sensitivityAnalyses.indexOf(sa);
		notifyObservers(SENSITIVITY_CHANGE, sa);
	}

	/** Set the current Monte Carlo analysis */
	public void setCurrentMonteCarloAnalysis(MonteCarloAnalysis mca) {
		currentMonteCarloAnalysis = monteCarloAnalyses.indexOf(mca);
		notifyObservers(MONTECARLO_CHANGE, mca);
	}

	/** Get the results file for a given chemical */
	public String getResultsFilenameForChemical(String chem)
			throws Exception {
		// resultsFileMap is static and keyed only by chemical, so one name is cached per chemical
		// for all scenarios until initializeForSimulation clears it. The run number in the name is
		// the count at the first lookup of the run.
		String fileName = (String) resultsFileMap.get(chem);
		if (fileName == null) {
			//see if we should use numbers with the name or not
			boolean useNumber = true;
			Property appendNumberProp = getPropertyNoException("appendNumberToRun", "");
			if (appendNumberProp != null) {
				useNumber = appendNumberProp.getBoolean(null);
			}
			fileName = new StringBuffer().append(getOutputDirectory()).append(Main.FILESEP).append(getResultsFileName(chem, "moles", useNumber, 0)).toString();
			resultsFileMap.put(chem, fileName);
		}
		return fileName;
	}

	/** Get the results file header for a given chemical... also sets the header field! */
	public String getResultsFileHeaderForChemical(String chem) {
		// The header is built once per chemical per run and then reused from the static map. If
		// fateSimulation is null, the exception is printed and null is returned.
		String header = (String) resultsHeaderMap.get(chem);
		try {
			if (header == null) {
				Chemical[] chems = fateSimulation.getChemicals();
				String molWtStr = "";
				for (int i = chems.length - 1; i >= 0; i--) {
					// Chemicals are matched by file name, not by display name. If nothing matches,
					// or the matched chemical has no molecular weight, the second header line is
					// empty.
					if ((chems[i].getFileName()).equals(chem)) {
						Property molWtProp = chems[i].getProperty(Chemical.MOLECULAR_WEIGHT);
						if (molWtProp != null) {
							molWtStr =
									new StringBuffer("Mol. Wt. = ").append(molWtProp.getDouble(null, null)).append(" ").append(molWtProp.getUnitsName()).toString();
							break;
						}
					}
				}
				// Sequential runs share the plain header. Every other type, including any value
				// not listed, gets the Monte Carlo header.
				if (simulationType == IN_NORMAL_RUN || simulationType == IN_SEQUENTIAL_RUN) {
					header =
							new StringBuffer("Scenario: ").append(getName()).append(" - moles of ").append(chem).append(" - started ").append(formatDate(new Date())).append(Main.ENDLINE).append(molWtStr).toString();
				}
				else if (simulationType == IN_SENSITIVITY_RUN) {
					SensitivityAnalysis sa = getSensitivityAnalysis(currentSensitivityAnalysis);
					header =
							new StringBuffer("Sensitvity Analysis for Scenario ").append(getName()).append(" - moles of ").append(chem).append(" - started ").append(formatDate(new Date())).append(Main.ENDLINE).append(molWtStr).append(Main.ENDLINE).append(sa.getListOfObjectsAndPropertiesBeingVaried()).toString();
				}
				else {
					header = new StringBuffer("Monte Carlo Analysis for Scenario ").append(getName()).append(" - moles of ").append(chem).append(" - started ").append(formatDate(new Date())).append(Main.ENDLINE).append(molWtStr).toString();
				}
				resultsHeaderMap.put(chem, header);
				return header;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return header;
	}

	/** Has a smart link been performed? */
	public boolean getSmartLinkPerformed() {
		return smartLinkPerformed;
	}

	/** Has a smart link been performed? */
	public void setSmartLinkPerformed(boolean set) {
		smartLinkPerformed = set;
	}

	/** Add an analysis */
	public CommandResult addAnalysisCmd(Integer analysisType, Object analysis) {
		switch (analysisType.intValue()) {
			case ANTYPE_SENSITIVITY: {
				if (analysis != null) {
					sensitivityAnalyses.add(analysis);
					notifyObservers(OBJECT_CHANGED, analysis);
				}
				break;
			}
			case ANTYPE_MONTECARLO: {
				if (analysis != null) {
					monteCarloAnalyses.add(analysis);
					notifyObservers(OBJECT_CHANGED, analysis);
				}
				break;
			}
			default: {
				DebugHelper.debugAssert(false, "Invalid analysis type (" + analysisType + ") in Scenario.addAnalysisCmd()!");
			}
		}
		// The returned undo command deletes the same analysis with the same type.
		return new CommandResult(new AtomicCommand(this, "deleteAnalysisCmd", analysisType, analysis), null, true);
	}

	/** Delete the specified analysis */
	public CommandResult deleteAnalysisCmd(Integer analysisType, Object analysis) {
		switch (analysisType.intValue()) {
			case ANTYPE_SENSITIVITY: {
				if (analysis != null) {
					// Deleting the selected analysis selects the first remaining one, or -1 when
					// it was the only one.
					int index = sensitivityAnalyses.indexOf(analysis);
					if (currentSensitivityAnalysis == index) {
						if (sensitivityAnalyses.size() > 1) {
							currentSensitivityAnalysis = 0;
						}
						else {
							currentSensitivityAnalysis = -1;
						}
					}
					else if (index >= 0 && index < currentSensitivityAnalysis) {
						currentSensitivityAnalysis--;
					}
					sensitivityAnalyses.remove(analysis);
					((SensitivityAnalysis) analysis).notifyObservers(OBJECT_DELETED, analysis);
					notifyObservers(SENSITIVITY_CHANGE, analysis);
					analysis = null;
				}
				break;
			}
			case ANTYPE_MONTECARLO: {
				if (analysis != null) {
					// Deleting the selected analysis selects the first remaining one, or -1 when
					// it was the only one.
					int index = monteCarloAnalyses.indexOf(analysis);
					if (currentMonteCarloAnalysis == index) {
						if (monteCarloAnalyses.size() > 1) {
							currentMonteCarloAnalysis = 0;
						}
						else {
							currentMonteCarloAnalysis = -1;
						}
					}
					else if (index >= 0 && index < currentMonteCarloAnalysis) {
						currentMonteCarloAnalysis--;
					}
					monteCarloAnalyses.remove(analysis);
					((MonteCarloAnalysis) analysis).notifyObservers(OBJECT_DELETED, analysis);
					notifyObservers(MONTECARLO_CHANGE, analysis);
					analysis = null;
				}
				break;
			}
			default: {
				DebugHelper.debugAssert(false, "Invalid analysis type (" + analysisType.intValue() + ") in Scenario.addAnalysisCmd()!");
			}
		}
		return new CommandResult(new AtomicCommand(this, "addAnalysisCmd", analysisType, analysis), null, true);
	}

	/** Set the specified analysis's name */
	public CommandResult renameAnalysisCmd(Integer analysisType, Object analysis, String newName) {
		switch (analysisType.intValue()) {
			case ANTYPE_SENSITIVITY: {
				if (analysis != null) {
					((SensitivityAnalysis) analysis).setNameCmd(newName);
					((SensitivityAnalysis) analysis).notifyObservers(OBJECT_CHANGED, analysis);
					notifyObservers(SENSITIVITY_CHANGE, analysis);
				}
				break;
			}
			case ANTYPE_MONTECARLO: {
				if (analysis != null) {
					((MonteCarloAnalysis) analysis).setNameCmd(newName);
					((MonteCarloAnalysis) analysis).notifyObservers(OBJECT_CHANGED, analysis);
					notifyObservers(MONTECARLO_CHANGE, analysis);
				}
				break;
			}
			default: {
				DebugHelper.debugAssert(false, "Invalid analysis type (" + analysisType.intValue() + ") in Scenario.addAnalysisCmd()!");
			}
		}
		return new CommandResult(new AtomicCommand(this, "renameAnalysisCmd", analysisType, analysis, newName), null, true);
	}

	/**
	 * Writes the values of the properties to export for the given output step,
	 * creating the per-chemical property files and their headers on first use.
	 */
	public void writePropertiesToExport(ValueContext context, int outputStep)
			throws IOException, PropertyException {

		//Get the chems
		DList chems = outdoorEnvt.getChemicals();
		int numChems = chems.size();

		//Do we have something to output?
		Property[] props = propertiesToExport.getMatchingProperties(Property.SHOW_ALL);
		// The property count is printed only once, at the first output step.
		if (outputStep == 0) {
			System.out.println("Number of properties to export = " + props.length);
		}
		int numProps = props.length;
		// With nothing selected for export, no property files are created.
		if(numProps == 0) {
			return;
		}

		// Writers are opened lazily on the first call that has something to export. There is one
		// file per chemical in chems order, and the last slot holds properties with no chemical
		// qualifier.
		if (propertyWriters == null) {
			//Create the writers & name directories
			Hashtable nameMap = new Hashtable(); //read only after init
			Hashtable unitMap = new Hashtable();
			StringBuffer[] nameSb = new StringBuffer[numChems + 1];
			StringBuffer[] unitSb = new StringBuffer[numChems + 1];
			propertyWriters = new BufferedWriter[numChems + 1];

			File outputDir = getOutputDirectory();
			for (int i = 0; i < numChems; i++) {
				String fn =
						new StringBuffer(String.valueOf(getFileName())).append("_").append(((Chemical) chems.at(i)).getFileName()).append("_props.txt").toString();
				propertyWriters[i] =
						new BufferedWriter(new FileWriter(new File(outputDir, fn)));
				getFateSimulation().addResultsFileName
						(new StringBuffer().append(outputDir).append(Main.FILESEP).append(fn).toString()
						);
				nameSb[i] = new StringBuffer();
				unitSb[i] = new StringBuffer();
				//Add the chem names
				nameMap.put(((Chemical) chems.at(i)).getName(), new Integer(i));
				unitMap.put(((Chemical) chems.at(i)).getName(), new Integer(i));
			}
			//Get the unqualified file
			propertyWriters[propertyWriters.length - 1] = new BufferedWriter(
					new FileWriter(
							new File(
									outputDir,
									new StringBuffer(
											String.valueOf(getFileName())).append("_Unqualified_props.txt").toString())));
			getFateSimulation().addResultsFileName
					(new StringBuffer().append(outputDir).append(Main.FILESEP).append(
							getFileName()).append("_Unqualified_props.txt").toString()
					);
			nameSb[nameSb.length - 1] = new StringBuffer();
			unitSb[unitSb.length - 1] = new StringBuffer();
			//Add it to the map, but with no name
			nameMap.put("", new Integer(nameSb.length - 1));
			unitMap.put("", new Integer(nameSb.length - 1));

			//Write the first line
			String headerPrefix = new StringBuffer("Scenario ").append(getName()).append(" - properties for ").toString();
			String headerSuffix = new StringBuffer(" - started ").append(formatDate(new Date())).toString();
			// Chemical files get a title line and a molecular-weight line. The unqualified file
			// gets only the title line. Every file then gets a column-name line and a units line.
			for (int i = 0; i < propertyWriters.length - 1; i++) {
				propertyWriters[i].write(headerPrefix);
				propertyWriters[i].write(((Chemical) chems.at(i)).getName());
				propertyWriters[i].write(headerSuffix);
				propertyWriters[i].newLine();
				propertyWriters[i].write(new StringBuffer("Mol Wt. = ").append(((Chemical) chems.at(i)).getDoubleProperty(Chemical.MOLECULAR_WEIGHT, "", context)).toString());
				propertyWriters[i].newLine();
				//Write unit headers and name headers with context
				nameSb[i] = new StringBuffer("Date;Time;TimeZone;");
				unitSb[i] = new StringBuffer("n/a;n/a;n/a;");
			}
			propertyWriters[propertyWriters.length - 1].write(headerPrefix);
			propertyWriters[propertyWriters.length - 1].write("No Chemical");
			propertyWriters[propertyWriters.length - 1].write(headerSuffix);
			propertyWriters[propertyWriters.length - 1].newLine();
			nameSb[propertyWriters.length - 1] = new StringBuffer("Date;Time;TimeZone;");
			unitSb[propertyWriters.length - 1] = new StringBuffer("n/a;n/a;n/a;");

			Array oans = propertiesToExport.getOldAndNewPropertiedObjects();
			for (int j = 0; j < oans.size(); j++) {
				OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject) oans.at(j);
				PropertiedObject[] objs = oan.getObjects();
				props = oan.getMatchingProperties(Property.SHOW_ALL);
				for (int objIndex = 0; objIndex < objs.length; objIndex++) {
					String objType = objs[objIndex].getReadableClassName(false);
					String objName = objs[objIndex].toString();

					for (int propIndex = 0; propIndex < props.length; propIndex++) {
						String qual = props[propIndex].getQualifier();
						// Every exported property's qualifier must be either one of the chemical
						// names or the empty string, because these maps hold no other keys.
						StringBuffer nSb = nameSb[((Integer) nameMap.get(qual)).intValue()];
						StringBuffer uSb = unitSb[((Integer) unitMap.get(qual)).intValue()];
						props[propIndex].getName();
						nSb.append(props[propIndex].getName());
						nSb.append(" in ");
						nSb.append(objType);
						nSb.append(' ');
						nSb.append(objName);
						nSb.append(';');
						uSb.append(props[propIndex].getUnitsName());
						uSb.append(';');
					}
				}
			}
			for (int i = 0; i < propertyWriters.length; i++) {
				propertyWriters[i].write(nameSb[i].toString());
				propertyWriters[i].newLine();
				propertyWriters[i].write(unitSb[i].toString());
				propertyWriters[i].newLine();
			}
		}

		// Value lines are rebuilt for every output step, one per writer, in the same column order
		// as the headers written on first use.
		StringBuffer[] valueSb = new StringBuffer[propertyWriters.length];
		Hashtable valueMap = new Hashtable();
		for (int i = 0; i < numChems; i++) {
			valueSb[i] = new StringBuffer();
			valueMap.put(((Chemical) chems.at(i)).getName(), valueSb[i]);
		}
		valueSb[valueSb.length - 1] = new StringBuffer();
		valueMap.put("", valueSb[valueSb.length - 1]);

		//Set up the date header
		ValueContext outputContext = new ValueContext(
				this, getTimeForSimulationOutputTimeStep(outputStep),
				context.getSimulationTimeStep(),
				context.getTimeStepDuration(), context.getOutputTimeStep(), context.getInitiator());
		Date date = outputContext.getSimulationTime();
		StringBuffer dateSb = new StringBuffer();
		dateSb.append(dateFormat.format(date));
		dateSb.append(";");
		dateSb.append(timeFormat.format(date));
		dateSb.append(";");
		dateSb.append(timeZoneFormat.format(date));
		dateSb.append(";");
		String dateText = dateSb.toString();
		for (int i = 0; i < valueSb.length; i++) {
			valueSb[i].append(dateText);
		}

		//Write out the values
		Array oans = propertiesToExport.getOldAndNewPropertiedObjects();
		for (int j = 0; j < oans.size(); j++) {
			OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject) oans.at(j);
			PropertiedObject[] objs = oan.getObjects();
			props = oan.getMatchingProperties(Property.SHOW_ALL);
			for (int objIndex = 0; objIndex < objs.length; objIndex++) {
				String objType = objs[objIndex].getReadableClassName(false);
				String objName = objs[objIndex].toString();
				for (int propIndex = 0; propIndex < props.length; propIndex++) {
					String qual = props[propIndex].getQualifier();
					StringBuffer pSb = (StringBuffer) valueMap.get(qual);
					// Numeric properties are evaluated against their owning object. All others are
					// written as strings.
					if (props[propIndex] instanceof NumericProperty) {
						pSb.append(props[propIndex].getDouble(objs[objIndex], context));
					}
					else {
						pSb.append(props[propIndex].getString(context));
					}
					pSb.append(';');
				}
			}
		}

		//Write out all the lines
		for (int i = 0; i < propertyWriters.length; i++) {
			// Lines stay buffered until closePropertiesFiles closes the writers.
			propertyWriters[i].write(valueSb[i].toString());
			propertyWriters[i].newLine();
		}
	}

	/**
	 * Notify observers to perform simulation run
	 */
	public void doSimulation(boolean performVerify) {
		notifyObservers(RUN_REQUESTED, new Boolean(performVerify));
	}

	// prepare the outdoor environment's serialization lists before writing
	private void writeObject(ObjectOutputStream out)
			throws IOException, ClassNotFoundException {
		// The environment's serialization lists must be built before the default write, because
		// readObject relies on them to reconnect links.
		outdoorEnvt.createCompartmentAndSinkSerializationList();
		out.defaultWriteObject();
	}

	public boolean isSteadyState() {
		try {
			// If the flag cannot be read, the run is treated as dynamic.
			return getBooleanProperty("simulateSteadyState", null);
		}
		catch (Exception e) {
			// If we cannot read it, we have to assume it's not a steady state
			// simulation...
			return false;
		}
	}
}
