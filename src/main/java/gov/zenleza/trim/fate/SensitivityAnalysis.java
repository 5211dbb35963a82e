package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashMapIterator;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.pluggable.ObjectWrapper;
import gov.zenleza.trim.pluggable.PropertyWrapper;
import gov.zenleza.trim.property.AggregatePropertiedObject;
import gov.zenleza.trim.property.IntegerProperty;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.LessProperty;
import gov.zenleza.trim.property.OldAndNewPropertiedObject;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.TimeVaryingProperty;
import gov.zenleza.trim.property.UnevenlySteppedFromFileProperty;
import gov.zenleza.trim.property.UnevenlySteppedProperty;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.BufferedTRIMResultsFileReader;
import gov.zenleza.trim.util.CaseInsensitivePredicate;
import gov.zenleza.trim.util.CaseInsensitiveString;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.FileAttributes;
import gov.zenleza.trim.util.FileScanner;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GUIObserver;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.ObjectChooser;
import gov.zenleza.trim.util.QuickNumberFormat;
import gov.zenleza.trim.util.RunObserver;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.TimeWeightedAverager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Varies each selected Property once, runs the base case and one simulation per property, and
 * writes sensitivity, elasticity and score per compartment of interest. Run status and directories
 * are kept in runStatusDir and mirrored to RunStatus.txt.
 */
public class SensitivityAnalysis extends AggregatePropertiedObject implements
		ObjectChooser, Serializable, RunObserver {

	/** The version for Serialization. */
	static final long serialVersionUID = 1L;

	/** The Scenario for which the sensitivity analysis is being run. */
	protected Scenario scenario = null;

	/** The RunFile for the sensitivity runs. */
	protected transient RunFile runFile = null;

	/** The RunController to execute the RunFile. */
	protected transient RunController runController = null;

	/** Used for resolving contextual Properties. */
	protected static transient ValueContext context = new ValueContext(
			new Date());

	/** The earliest time a Simulation may have been run. */
	protected long earliestSimulation = 0;

	/** The number of steps (time steps) to average the results over. */
	protected int numStepsToAverage = 0;

	/** The date that the results are extracted for. */
	protected long resultsDate = Long.MAX_VALUE;

	/** The name of the base case. */
	public static final String BASE_CASE = "Base_Case";

	/** The statistics file. */
	protected String statisticsFile = null;

	/**
	 * The data structure for the statistics file. Key is the Property name,
	 * data is an Array of String arrays holding the columns in the order of
	 * expectedStatFileColumns.
	 */
	protected HashMap statsData = new HashMap(new CaseInsensitivePredicate(),
			false);

	/** The coefficient of variation for each of the properties. */
	protected double[] coeffVars = null;

	/** The distributions for varying each property. */
	protected int[] distributions = null;

	/** NO distribution = constant value. */
	public static final int DIST_NONE = -1;

	/** Constant value distribution. */
	public static final int DIST_CONSTANT = 0;

	/** Uniform distribution. */
	public static final int DIST_UNIFORM = 1;

	/** Normal distribution. */
	public static final int DIST_NORMAL = 2;

	/** Lognormal distribution. */
	public static final int DIST_LOGNORMAL = 3;

	/** The square root of three, which is used for calculating the CV. */
	public static final double SQRT_3 = Math.sqrt(3.0);

	/** The values used to verify the statistics file. */
	protected static CaseInsensitiveString[] expectedStatFileColumns = {
			new CaseInsensitiveString("Property"),
			new CaseInsensitiveString("Chemical"),
			new CaseInsensitiveString("ObjectType"),
			new CaseInsensitiveString("ObjectName"),
			new CaseInsensitiveString("CV"),
			new CaseInsensitiveString("Minimum"),
			new CaseInsensitiveString("Maximum"),
			new CaseInsensitiveString("Distribution") };

	/** The positions of the columns in the StatisticsFile. */

	protected static int PROPERTY = 0;

	/**
	 * These positions index each stored statistics line and must match the order of
	 * expectedStatFileColumns.
	 */
	protected static int CHEMICAL = 1;

	protected static int OBJECTTYPE = 2;

	protected static int OBJECTNAME = 3;

	protected static int CV = 4;

	protected static int MINIMUM = 5;

	protected static int MAXIMUM = 6;

	protected static int DISTRIBUTION = 7;

	/**
	 * The status file. This holds the Property name, object name, status and
	 * directory for each run, so that it may be matched up with the Properties
	 * in memory.
	 */
	protected String statusFile = null;

	/**
	 * A Property comparator used for sorting results based on Property names.
	 */
	protected static LessProperty lessProperty = new LessProperty();

	/**
	 * Default threshold for showing elasticities in the output files. Any
	 * elasticities less than this, excluding the sign, will be set to 0.0 and
	 * be written with a sensitivity and score of 0.0. This can be changed by
	 * adding a Property called elasticityThreshold to the Scenario.
	 */
	private static final double DEFAULT_ELASTICITY_THRESHOLD = 0.10;

	/** If true, the low values are being returned. */
	protected boolean valuesLow = true;

	/** The volume elements in the current run. */
	private DList volumeElements = null;

	/**
	 * This holds the status and directory for runs. The key to this map is the
	 * corresponding changed property (or BASE_CASE for the base run). The
	 * values are Pairs of the run status and the run directory.
	 */
	protected HashMap runStatusDir = new HashMap();

	/**
	 * This maps the new properties to old (unchanged) versions of the same
	 * properties.
	 */
	protected HashMap newToOldMap = new HashMap(propComparator);

	/**
	 * The Compartments to get output data on.
	 */
	protected DList compsOfInterest = new DList();

	/** The Chemicals to get output data on. */
	protected DList chemsOfInterest = new DList();

	/**
	 * Whether or not to process each type of data file. Only the index of
	 * processed files will be true.
	 * 
	 * @see #MASS_UNITS
	 */
	protected boolean[] useUnits = new boolean[3];

	/**
	 * The file suffixes associated with each unit type. The first (index zero)
	 * position is with the mass units.
	 * 
	 * @see #MASS_UNITS
	 */
	protected String[] unitsSuffixes = { "_mass", "_moles", "_conc" };

	/**
	 * If true, writing out the run status file is ok. This is turned off while
	 * several Properties are changed at once.
	 */
	protected static boolean okToWriteRunStatus = true;

	/**
	 * The position in the units array for mass units.
	 * 
	 * @see #useUnits
	 */
	protected static int MASS_UNITS = 0;

	/**
	 * The position in the units array for mole units.
	 * 
	 * @see #useUnits
	 */
	protected static int MOLES_UNITS = 1;

	/**
	 * The position in the units array for concentration units.
	 * 
	 * @see #useUnits
	 */
	protected static int CONC_UNITS = 2;

	/**
	 * The run number corresponding to the first run for varied properties (not
	 * the base case run).
	 */
	protected int startRunNumber = 0;

	/**
	 * The actual values for each property: [index][0] is low value and [index]
	 * [1] is default value, [index][2] is high value.
	 */
	protected double[][] propValues = null;

	/** The index for the low value when getting the values. */
	private static final int PROP_LOW = 0;

	/** The index for the default value when getting the values. */
	private static final int PROP_DEFAULT = 1;

	/** The index for the high value when getting the values. */
	private static final int PROP_HIGH = 2;

	/**
	 * The column names for the output.
	 * <ol start="0">
	 * <li>Property</li>
	 * <li>Compartment</li>
	 * <li>VolumeElement</li>
	 * <li>Chemical</li>
	 * <li>Value</li>
	 * <li>CV for coefficient of variation</li>
	 * <li>Sensitivity</li>
	 * <li>Elasticity</li>
	 * <li>Score = CV * Elasticity</li>
	 * </ol>
	 */
	protected static final String[] outputColumnNames = { "Property",
			"Compartment", "VolumeElement", "Chemical", "Value", "CV",
			"Sensitivity", "Elasticity", "Score" };

	/**
	 * The values of the compartments of interest for the results with the
	 * perturbed input value, used to calculate sensitivity.
	 */
	protected double[] lowValues = null;

	/**
	 * The value of the default compartment for first pass results (with default
	 * input values) used to calculate sensitivity.
	 */
	protected double[] defaultValues = null;

	/**
	 * The values of the compartments of interest for the results with high
	 * input values.
	 */
	protected double[] highValues = null;

	/**
	 * The indices of the results columns corresponding to the specific
	 * compartments.
	 */
	protected int[] resultsColumnIndices = null;

	/**
	 * The number of columns in the last results file read.
	 */
	protected int numColumnsInResults = -1;

	/**
	 * A NumberFormat for quickly converting large number of doubles to Strings
	 * using the 8 decimal places.
	 */
	private QuickNumberFormat numberFormat = QuickNumberFormat.getInstance(
			true, 8);

	/**
	 * Used for keeping track of new subdirectories needed for Properties. This
	 * ensures that no two Properties use the same directory if the output
	 * directory is changed.
	 */
	private int nextSubdirectoryNumber = 0;

	/** The status for a run, which tells that the run is complete. */
	public static final int RUN_COMPLETE = 2727;

	/** Constant for averaging the values for each calendar month. */
	public static final int AVERAGE_MONTHLY = -1;

	/** Constant for averaging the values for the calendar year. */
	public static final int AVERAGE_ANNUAL = -2;

	/** String used for representing a monthly average calendar interval. */
	public static final String AVERAGE_MONTHLY_STR = "monthly";

	/** String used for representing an annual average calendar interval. */
	public static final String AVERAGE_ANNUAL_STR = "annual";

	/** Used for averaging data in Sensitivity Analysis. */
	private static TimeWeightedAverager averager = new TimeWeightedAverager();

	/**
	 * The output directory selected by the user. It is set by calling
	 * setOutputDirectory().
	 * 
	 * @see #setOutputDirectory
	 */
	protected String userOutputDir = null;

	/**
	 * The base output directory, which is the directory that the simulation
	 * writes the results to, in other words, the outputDir Property. This
	 * contains all the run directories, the run status file and the statistics
	 * results files.
	 */
	protected String baseOutputDir = null;

	/**
	 * Tells whether the run status file has been read. This needs to happen
	 * after the properties are read and before they are needed again.
	 */
	private transient boolean haveReadRunStatusFile = false;

	/**
	 * Create an empty SensitivityAnalysis.
	 */
	public SensitivityAnalysis() {
		super("SensitivityAnalysis");

		// Need to add the base case to the runStatusMap so that
		// the GUI doesn't freak out.
		runStatusDir.put(BASE_CASE, new Pair("Not Completed", " "));
		// An empty analysis has no status file to load, so it is marked as read.
		haveReadRunStatusFile = true;

	}

	/**
	 * Create a new SensitivityAnalysis for the specified Scenario.
	 * 
	 * @param name
	 *            the filename for the object
	 * @param scenario
	 *            the Scenario for which simulations will be run
	 */
	public SensitivityAnalysis(String name, Scenario scenario) {
		// super(name) must come first, because setOutputDirectory builds baseOutputDir from
		// getFileName().
		super(name);
		if (scenario == null) {
			throw new IllegalArgumentException(
					"The Scenario cannot be null in SensitivityAnalysis().");
		}
		this.scenario = scenario;
		// At this point there are no varied properties, so this only sets the directories and the
		// base case entry.
		setOutputDirectory(scenario.getOutputDirectory().toString());

		volumeElements = scenario.getOutdoorEnvironment()
				.getCopyOfVolumeElements();

		// context is static, so this date becomes the evaluation context for every
		// SensitivityAnalysis instance.
		Property p = scenario.getPropertyNoException(
				"simulationEndDateTime", "");
		if (p != null) {
			try {
				// Properties are evaluated at the simulation end date. If that date cannot be
				// read, the context falls back to this object.
				context = new ValueContext(p.getDate(null));
			} catch (Exception e) {
				context = new ValueContext(this);
			}
		}
		haveReadRunStatusFile = true;

	}

	/**
	 * Adds OldAndNewPropertiedObject to this AggregateObject and maps its new
	 * Properties to the original ones.
	 * 
	 * @param oldAndNew
	 *            the OldAndNewPropertiedObject to add
	 */
	public void addOldAndNewPropertiedObject(
			OldAndNewPropertiedObject oldAndNew) {
		Property p = scenario.getPropertyNoException(
				"simulationEndDateTime", "");
		if (p != null) {
			try {
				context = new ValueContext(p.getDate(null));
			} catch (Exception e) {
				context = new ValueContext(this);
			}
		} else {
			context = new ValueContext(this);
		}
		super.addOldAndNewPropertiedObject(oldAndNew);

		// add all the properties to the runStatusDir map
		Property[] props = oldAndNew.getMatchingProperties(0);
		int numProps = props.length;

		OrderedSet origPropsSet = oldAndNew.getOrigProperties();
		Property[] origProps = new Property[origPropsSet.size()];
		int j = 0;
		// The original properties are paired with the new ones by position, so both sets must list
		// them in the same order.
		for (OrderedSetIterator i = origPropsSet.begin(); !i.atEnd(); i
				.advance(), j++) {
			origProps[j] = (Property) i.get();
		}

		for (int i = 0; i < numProps; i++) {
			String runDir = getRunDir(props[i]);
			newToOldMap.put(props[i], origProps[i]);
			// Calling getRunDir assigns each new property its run subdirectory if it does not have
			// one yet.
			props[i].setDescriptionCmd(runDir);
		}
		notifyObservers(PROPERTIES_CHANGED);
	}

	/**
	 * Modify Array of properties by factor change.
	 * 
	 * @param propsToChange
	 *            the array of properties
	 * @param change
	 *            the amount to change the current values by
	 * @param processor
	 *            the undo command processor
	 * @param rootObject
	 *            the root object
	 * 
	 * @exception Exception
	 *                for valueContext exceptions
	 */
	public void adjustProperties(Property[] propsToChange, double change,
			UndoCommandProcessor processor, RootObject rootObject)
			throws Exception {
		Array cmds = new Array();
		String newValue = null;

		// don't write to status file while doing this to avoid
		// double writes
		okToWriteRunStatus = false;
		try {

		for (int i = propsToChange.length - 1; i >= 0; i--) {
			// The new value is always computed from the original, unchanged Property, not the
			// current one. Applying a factor of 1.2 twice to an original value of 10 gives 12 both
			// times, not 14.4.
			Property oldProperty = (Property) newToOldMap.get(propsToChange[i]);
			if (oldProperty instanceof IntegerProperty) {
				double curValue = oldProperty.getDouble(this, context);
				curValue *= change;
				// Integer properties are rounded to the nearest whole number, so 7 * 1.5 = 10.5 is
				// stored as 11.
				newValue = String.valueOf(Math.round(curValue));
				cmds.add(new AtomicCommand(this, "setPropertyValueCmd",
						propsToChange[i], newValue));
			} else if (oldProperty instanceof TimeVaryingProperty) {
				// Time-varying properties keep their series and only get a multiplicative factor.
				// Their effective value is read later through getTimeWeightedAverage().
				cmds.add(new AtomicCommand(propsToChange[i],
						"setMultiplicativeFactorCmd", new Double(change)));

			} else {
				double curValue = oldProperty.getDouble(this, context);
				curValue *= change;
				newValue = String.valueOf(curValue);
				cmds.add(new AtomicCommand(this, "setPropertyValueCmd",
						propsToChange[i], newValue));
			}
		} // end of for

		CompositeCommand compCmd = new CompositeCommand(cmds);
		processor.execute(compCmd, "Set Values", rootObject);
		} finally {
		// done doing changes, now write file
		okToWriteRunStatus = true;
		}
		writeRunStatusFile();

	}

	/**
	 * Given the PropertiedObject, extract the volume element name and return to
	 * caller.
	 * 
	 * @param objects
	 *            the PropertiedObjects
	 */
	private String getVEInfo(PropertiedObject[] objects) {
		Object obj = objects[0];
		String veName;

		if ((obj instanceof Compartment) || (obj instanceof CompositeCompartment)) {
			Compartment c = (Compartment) objects[0];
			veName = c.getParentVolumeElement().getName();

		} else if (obj instanceof VolumeElement) {
			veName = ((VolumeElement) obj).getName();

		} else if (obj instanceof Link) {
			Link l = (Link) objects[0];
			// A link is shown as "from X, to Y" in quotes, so the comma inside it stays within one
			// field. The receiver must be a Compartment.
			veName = new StringBuffer("\"from ").append(
					l.getSender().getParentVolumeElement().getName()).append(
					", to ").append(
					((Compartment) l.getReceiver()).getParentVolumeElement()
							.getName()).append("\"").toString();
		} else {
			// Other object types get a single space so the semicolon-separated field is never
			// empty.
			veName = " ";
		}
		return veName;
	}

	/**
	 * Calculate and output sensitivity and elasticity statistics.
	 * 
	 * @exception IOException
	 * @exception TRIMException
	 * @exception Exception
	 */
	public void calculateAndOutputStatistics() throws IOException,
			TRIMException, Exception {
		if (!haveReadRunStatusFile) {
			readRunStatusFile();
		}

		int c;

		// count of number of unit types selected
		int numUnits = (useUnits[MASS_UNITS] ? 1 : 0)
				+ (useUnits[MOLES_UNITS] ? 1 : 0)
				+ (useUnits[CONC_UNITS] ? 1 : 0);

		int propNumber = 0;

		String propOutputDir = null;
		String propName = null;
		String chemName = null;

		// one output file is open at a time, held at index zero
		BufferedWriter[] writers = new BufferedWriter[compsOfInterest.size()];

		// get run status and run directories
		getRunStatuses();
		getRunDirs();

		//  whether steady state or dynamic
		boolean steadyState = scenario.getBooleanProperty(
				"simulateSteadyState", "", context);

		// get the time step and steps per output step Properties
		Property simTimeStepProp = scenario
				.getProperty("simulationTimeStep");
		Property stepsPerOutputProp = scenario
				.getProperty("simulationStepsPerOutputStep");
		int hoursPerStep = simTimeStepProp.getInt(null);
		int stepsPerOutputStep = stepsPerOutputProp.getInt(null);
		// The cast comes before the multiply, so the product is computed in long and cannot
		// overflow int. For example, 24 hours per step and 1 step per output step give outputHours
		// = 24.
		long outputHours = (long) hoursPerStep * stepsPerOutputStep;

		// The negative constants select calendar averaging and skip the multiple-of-step check.
		if (numStepsToAverage == AVERAGE_MONTHLY) {
			averager.setAveragingMethod(TimeWeightedAverager.MONTHLY);

		} else if (numStepsToAverage == AVERAGE_ANNUAL) {
			averager.setAveragingMethod(TimeWeightedAverager.ANNUAL);

		} else {
			// make sure that number of hours to average over is
			// an integer multiple of the output time step
			if ((numStepsToAverage % outputHours) != 0) {
				throw new TRIMException(new StringBuffer(
						"The number of hours for the average interval must be an even\n")
						.append(
								"multiple of the number of hours between each output time step.\n")
						.append("Use an interval like ").append(outputHours)
						.append(", ").append(2 * outputHours).append(", ")
						.append(3 * outputHours).append(" or ").append(
								4 * outputHours).append(".").toString());
			}
			averager
					.setAveragingInterval((int) (numStepsToAverage / outputHours));
		}

		averager.setDelimiter(";");
		averager.setAverageLastTimeStep(true);

		// check for base case not being run
		if (getRunStatus(BASE_CASE).equals("Not Completed")) {
			throw new TRIMException(
					"You must perform the Base case before the results can be analyzed.");
		}

		// the base name of the base case results files
		StringBuffer sb = new StringBuffer(String.valueOf(baseOutputDir));
		sb.append(Main.FILESEP).append(BASE_CASE).append('_');
		String baseName = sb.toString();

		String suffix = ".txt";
		defaultValues = new double[compsOfInterest.size()]; // default
		lowValues = new double[compsOfInterest.size()]; // low

		getNumProps();

		// get number formatter
		numberFormat = scenario.quickFormat;

		// get the threshold for eliminating small elasticities
		double elasticityThreshold = DEFAULT_ELASTICITY_THRESHOLD;
		Property elasProp = scenario.getPropertyNoException(
				"elasticityThreshold", "");
		if (elasProp != null) {
			elasticityThreshold = elasProp.getDouble(scenario, context);
		}

		// The loop relies on CONC_UNITS being the last index of useUnits and unitsSuffixes.
		for (int u = 0; u <= CONC_UNITS; u++) {
			resultsColumnIndices = null; // start over for each data type

			if (!(useUnits[u])) {
				continue; // skip to next type of units
			}

			int chmIndex = 0;
			for (DListIterator chm = chemsOfInterest.begin(); !(chm.atEnd()); chm
					.advance(), chmIndex++) {
				// get the chemical
				Chemical currentChem = (Chemical) chm.get();

				// open the output file
				writers[0] = new BufferedWriter(new FileWriter(new File(
						baseOutputDir, new StringBuffer("Sensitivity_").append(
								currentChem.getFileName()).append(
								unitsSuffixes[u]).append(".txt").toString())));

				// headers
				writers[0].write(new StringBuffer("Sensitivity Analysis for ")
						.append(currentChem.getName()).append(" at time ")
						.append(
								scenario.dateTimeFormatter.format(new Date(
										resultsDate))).append(" in units of ")
						.append(unitsSuffixes[u]).toString());

				writers[0].newLine();
				writers[0]
						.write("Output_Compartment; Property; Chemical; ObjectType; ObjectName; "
								+ "VE_Info; NumObjs; CV; Initial_Input; Perturbed_Input; "
								+ "%deltaInput; Initial_Output; Perturbed_Output; %deltaOutput; "
								+ "Sensitivity; Elasticity; Score; Absolute Score");
				writers[0].newLine();

				String fileName = findResultsFileFor(BASE_CASE,
						((Chemical) chm.get()).getFileName(),
						unitsSuffixes[u]);

				// get initial (default) values at specified time
				if (steadyState) {
					// get the time at the first result date.
					// The interval is the product of the time step interval
					// and the steps per output step

					long startDate = scenario.getDateTimeProperty(
							"simulationBeginDateTime", "", context)
							.getTime();
					int simTimeStep = scenario.getIntProperty(
							"simulationTimeStep", "", context);
					int simStepsPerOutput = scenario.getIntProperty(
							"simulationStepsPerOutputStep", "",
							context);
					resultsDate = startDate + (simTimeStep * simStepsPerOutput * 3600000L);
					populateArrayFromFile(fileName, defaultValues);

				} else {
					averager.setInputFile(fileName);
					int lastDot = fileName.lastIndexOf('.');
					// The averaged file sits beside the input, with "AVG" before the extension.
					// For example, "x_mass.txt" becomes "x_massAVG.txt". A name with no '.' makes
					// substring throw.
					String avgFileName = new StringBuffer(fileName.substring(0,
							lastDot)).append("AVG").append(
							fileName.substring(lastDot, fileName.length()))
							.toString();
					averager.setOutputFile(avgFileName);
					averager.averageValuesToFile();

					// then read the averaged values
					populateArrayFromFile(avgFileName, defaultValues);

				} // end of else

				Property[] newProps = getMatchingProperties(0);
				Property[] oldProps = getOriginalProperties();

				// for each Property...

				for (propNumber = 0; propNumber < newProps.length; propNumber++) { // loop
					// skip if the run did not finish
					if (newProps[propNumber].getName().equals(BASE_CASE)) {
						continue;
					}
					String runStatus = getRunStatus(newProps[propNumber]);
					// Only runs with status "Successful" or "Warnings" produce rows. Runs with any
					// other status are skipped without a message.
					if (runStatus.equals("Successful")
							|| runStatus.equals("Warnings")) {

						// get the property and chemicals
						OldAndNewPropertiedObject oan = findPropertyOwner(newProps[propNumber]);
						PropertiedObject[] objects = oan.getObjects();
						String objType = translateObjectName(objects[0]);

						Property oldProp = oldProps[propNumber];
						Property newProp = newProps[propNumber];

						// get directory name
						propOutputDir = getRunDir(newProps[propNumber]);

						// initialize the filename and get data
						propName = oldProp.getName();
						chemName = oldProp.getQualifier();
						sb = new StringBuffer(String.valueOf(propOutputDir));
						sb.append(Main.FILESEP).append(propName).append('_');
						baseName = sb.toString();

						// get info for volume element, if needed		
						String veInfo = getVEInfo(objects);

						// get low values
						fileName = findResultsFileFor(newProp,
								((Chemical) chm.get()).getFileName(),
								unitsSuffixes[u]);
						if (steadyState) {
							populateArrayFromFile(fileName, lowValues);

						} else {
							// get averaged values
							averager.setInputFile(fileName);
							int lastDot = fileName.lastIndexOf('.');
							String avgFileName = new StringBuffer(fileName
									.substring(0, lastDot)).append("AVG")
									.append(
											fileName.substring(lastDot, fileName
													.length())).toString();
							averager.setOutputFile(avgFileName);
							averager.averageValuesToFile();

							// then read the averaged values
							populateArrayFromFile(avgFileName, lowValues);
						}

						// now, calculate the sensitivity, elasticity & score
						// for the
						// default value...
						double defaultValue = 0.0;
						if (oldProp instanceof TimeVaryingProperty) {
							defaultValue = ((TimeVaryingProperty) oldProp)
									.getTimeWeightedAverage();
						} else {
							defaultValue = oldProp.getDouble(objects[0],
									context);
						}

						// and the low value...
						double lowValue = 0.0;
						if (newProp instanceof TimeVaryingProperty) {
							lowValue = ((TimeVaryingProperty) newProp)
									.getTimeWeightedAverage();
						} else {
							lowValue = newProp.getDouble(objects[0], context);
						}
						double deltap = lowValue - defaultValue;
						double percentDeltaP = deltap / defaultValue * 100;

						// get coefficient for this property
						double cv = coeffVars[propNumber];

						// elasticity =
						// (Cchange/Cinit)*(pinit/pchg)
						// = Sensitivity * pinit/Cinit

						// for each compartment of interest
						c = 0; // compartment number
						DListIterator cmp = compsOfInterest.begin();
						while (!cmp.atEnd()) {

							Compartment currentComp = (Compartment) cmp.get();

							// compare the default and low output values
							double deltay = lowValues[c] - defaultValues[c];
							double percentDeltaY = deltay / defaultValues[c]
									* 100;
							// Sensitivity is the change in output per unit change in input, and
							// elasticity scales it by input over output. For example, input 10 ->
							// 11 and output 100 -> 105 give sens = 5 / 1 = 5 and elas = 5 * 10 /
							// 100 = 0.5. With a CV of 0.3, score = 0.15. A zero input change, or a
							// zero default output, gives an infinite or NaN double here rather
							// than an exception.
							double sens = deltay / deltap;
							double elas = sens * defaultValue
									/ defaultValues[c];
							double score = elas * cv;

							// if the elasticity is too small, set things to 0
							if (Math.abs(elas) < elasticityThreshold) {
								sens = 0.0;
								elas = 0.0;
								score = 0.0;
							}

							// compartment
							writers[0].write(currentComp.toString());

							writers[0].write(";");
							// property name
							writers[0].write(propName);

							writers[0].write(";");
							if (chemName != null && chemName.length() > 0) {
								writers[0].write(chemName);
							} else {
								writers[0].write(" "); // empty field if no chem
							}
							writers[0].write(";");

							// object type
							writers[0].write(objType);
							writers[0].write(";");

							// object name
							writers[0].write(objects[0].getName());
							writers[0].write(";");

							// volume element info (if needed by Property
							// location)
							writers[0].write(veInfo);
							writers[0].write(";");

							// object count
							writers[0].write(Integer.toString(objects.length));
							writers[0].write(";");

							// coefficient of variation
							writers[0].write(numberFormat.format(cv));
							writers[0].write(";");

							// default input
							writers[0].write(numberFormat
									.format(defaultValue));
							writers[0].write(";");

							// low input
							writers[0].write(numberFormat.format(lowValue));
							writers[0].write(";");

							// % delta
							writers[0].write(numberFormat
									.format(percentDeltaP));
							writers[0].write(";");

							// default output
							writers[0].write(numberFormat
									.format(defaultValues[c]));
							writers[0].write(";");

							// low output
							writers[0].write(numberFormat.format(lowValues[c]));
							writers[0].write(";");

							// % delta
							writers[0].write(numberFormat
									.format(percentDeltaY));
							writers[0].write(";");

							// sensitivity
							writers[0].write(numberFormat.format(sens));
							writers[0].write(";");

							// elasticity
							writers[0].write(numberFormat.format(elas));
							writers[0].write(";");

							// score
							writers[0].write(numberFormat.format(score));
							writers[0].write(";");

							// absolute score
							writers[0].write(numberFormat
									.format(Math.abs(score)));
							writers[0].newLine();

							cmp.advance();
							c++; // next compartment
						} // end of for each compartment

					} // end if success
				} // end of for each property loop

				// close the file
				writers[0].close();
				writers[0] = null;
				// end of for each chemical

			}
		} // end of for each unit of interest
	}

	protected void close() {
		closePrimaryGUI();
	}

	/**
	 * Create a GUI for this SensitivityAnalysis. It is up to the GUI to make
	 * whatever calls necessary to provide information and changes to this
	 * object.
	 * 
	 * @param rootObject
	 *            the root object of the application
	 * 
	 * @return Returns a GUIObserver of the new SensitivityAnalysisGUI.
	 */
	public GUIObserver createGUI(RootObject rootObject) {
		if (!haveReadRunStatusFile) {
			try {
				readRunStatusFile();
			} catch (Exception exc) {
				// A failed status file read is only printed, so the GUI still opens with the
				// statuses in memory.
				exc.printStackTrace();
			}
		}

		return new SensitivityAnalysisGUI(scenario, rootObject, this);
	}

	/**
	 * Create a run file for the Sensitivity Analysis.
	 * 
	 * @exception Exception
	 *                for any exceptions
	 */
	public void createRunFile() throws Exception {
		// if we don't have an OldAndNewPropertiedObject, throw an exception
		if ((oldAndNewObjects == null) || (oldAndNewObjects.size() == 0)) {
			throw new IllegalArgumentException(
					"There are no Properties selected to vary for this analysis.\n"
							+ "Please select some Properties to vary.");
		}

		if (!haveReadRunStatusFile) {
			readRunStatusFile();
		}

		int runNumber = 0;

		// get the context
		Property p = scenario.getPropertyNoException(
				"simulationEndDateTime", "");
		if (p != null) {
			try {
				context = new ValueContext(p.getDate(null));
			} catch (Exception e) {
				context = new ValueContext(this);
			}
		} else {
			context = new ValueContext(this);
		}

		// create the run file
		runFile = new RunFile("Sensitivity", scenario);
		// get status file name and create it
		statusFile = new StringBuffer(String.valueOf(baseOutputDir)).append(Main.FILESEP)
				.append("RunStatus.txt").toString();
		createNeededSubdirectories(statusFile); // create any subdirs needed to
		// write the file
		BufferedWriter propValueFile = new BufferedWriter(new FileWriter(
				statusFile));

		// write header
		propValueFile
				.write("Property; Object; old value; new value; status; File name");
		propValueFile.newLine();

		// make the ScenarioWrapper for all the runs
		ObjectWrapper scenWrap = new ObjectWrapper(scenario.getName(),
				24);

		// use appropriate units
		if (useUnits[MASS_UNITS]) {
			PropertyWrapper exportMassWrap = new PropertyWrapper();
			exportMassWrap.name = "exportMass";
			exportMassWrap.value = "true";
			scenWrap.newProps.add(exportMassWrap);
		}
		if (useUnits[MOLES_UNITS]) {
			PropertyWrapper exportMolesWrap = new PropertyWrapper();
			exportMolesWrap.name = "exportMoles";
			exportMolesWrap.value = "true";
			scenWrap.newProps.add(exportMolesWrap);
		}
		if (useUnits[CONC_UNITS]) {
			PropertyWrapper exportConcWrap = new PropertyWrapper();
			exportConcWrap.name = "exportConcentration";
			exportConcWrap.value = "true";
			scenWrap.newProps.add(exportConcWrap);
		}

		// set the time steps down to true
		PropertyWrapper exportTimeStepsDown = new PropertyWrapper();
		exportTimeStepsDown.name = "exportTimeStepsDown";
		exportTimeStepsDown.value = "true";
		scenWrap.newProps.add(exportTimeStepsDown);

		// set the appendNumberToRun to false
		PropertyWrapper appendNumbersToRun = new PropertyWrapper();
		appendNumbersToRun.name = "appendNumberToRun";
		appendNumbersToRun.value = "false";
		scenWrap.newProps.add(appendNumbersToRun);

		runFile.addObject(scenWrap);

		// now write out the new values for the PropertiedObjects for each
		// Property

		// get the Property array for the properties to change
		int numPropsToVary = getNumProps();
		propValues = new double[numPropsToVary][3];
		// get the chemicals
		DList chems = scenario.getOutdoorEnvironment().getChemicals();

		Property[] allProperties = getMatchingProperties(0);
		Property[] originalProperties = getOriginalProperties();

		// for each Property...
		for (int propNumber = 0; propNumber < allProperties.length; propNumber++) {

			// loop runs [propNumber]; -- ensure that all Runfile names are
			// unique
			runNumber++;

			// get the current property...
			Property prop = allProperties[propNumber];

			// The base case run writes to baseOutputDir itself rather than to its own
			// subdirectory.
			if (prop.getName().equals(BASE_CASE)) {
				// add the base case run
				Run currentRun = new Run(BASE_CASE, scenario);

				String propOutputDir = baseOutputDir;

				// make output dir property for subdirs
				scenWrap = new ObjectWrapper(scenario.getFileName(),
						24);
				PropertyWrapper dirWrap = new PropertyWrapper();
				dirWrap.name = "outputDir";
				dirWrap.value = propOutputDir;

				// add the run and into the run file
				scenWrap.newProps.add(dirWrap);
				currentRun.addObject(scenWrap);
				runFile.addRun(currentRun);

				// add to comments
				StringBuffer defaultHeader = new StringBuffer(
						"Sensitivity Analysis for Scenario");
				defaultHeader.append(scenario.getName());
				defaultHeader.append(Main.ENDLINE);
				defaultHeader.append("Base Case");

				// write out status file
				for (DListIterator dli = chems.begin(); !(dli.atEnd()); dli
						.advance()) {
					Chemical c = (Chemical) dli.get();
					String chemName = c.getFileName();
					propValueFile
							.write(new StringBuffer("Base Run; N/A; N/A ; N/A; ")
									.append(getRunStatus(0)).append("; ")
									.append(baseOutputDir).append(BASE_CASE)
									.append('_').append(chemName).append(
											"_molesA").append(runNumber).append(
											".txt").toString());
					propValueFile.newLine();
				}

				continue;
			}

			// add Property to PropertyWrapper
			// get property name and Chemical
			PropertyWrapper propWrap = new PropertyWrapper();
			// The from-file form is tested first, so it wins for a property that is also an
			// UnevenlySteppedProperty.
			if (prop instanceof UnevenlySteppedFromFileProperty) {
				propWrap.form = "InputFromFile";
			} else if (prop instanceof UnevenlySteppedProperty) {
				propWrap.form = "UnevenlyStepped";
			} else {
				propWrap.form = "Constant";
			}

			propWrap.name = prop.getName();
			propWrap.chem = prop.getQualifier();

			// add the Property name for this RunFile object
			// and the version of the output dir Property to
			// make the run go to its own separate output dir
			String propOutputDir = getRunDir(prop);

			// make output dir property for subdirs
			scenWrap = new ObjectWrapper(scenario.getFileName(),
					24);
			PropertyWrapper dirWrap = new PropertyWrapper();
			dirWrap.name = "outputDir";
			dirWrap.value = propOutputDir;

			// add the run and into the run file
			scenWrap.newProps.add(dirWrap);
			Run curRun = new Run(prop.getFileName(), scenario);
			curRun.addObject(scenWrap);

			// add the PropertiedObject wrapper for the first object
			OldAndNewPropertiedObject oan = findPropertyOwner(prop);
			PropertiedObject[] curObjs = oan.getObjects();

			ObjectWrapper[] objWraps = new ObjectWrapper[curObjs.length];
			int objType = -1;
			String objTypeName = translateObjectName(curObjs[0]);

			// get the value for the Property wrapper
			if (prop instanceof UnevenlySteppedFromFileProperty) {
				propWrap.value = ((UnevenlySteppedFromFileProperty) prop)
						.getFileColumnDelimiterString();

			} else if (prop instanceof UnevenlySteppedProperty) {
				propWrap.value = ((UnevenlySteppedProperty) prop)
						.getAllValuesAsString();
			} else {
				propWrap.value = String.valueOf(prop.getDouble(curObjs[0],
						context));
			}

			// This is the object type code passed to ObjectWrapper. "Scenario" maps to 24, the
			// same code used for the Scenario wrappers above.
			if (objTypeName.equals("Compartment")) {
				objType = 22;
			} else if (objTypeName.equals("VolumeElement")) {
				objType = 26;
			} else if (objTypeName.equals("Chemical")) {
				objType = 21;
			} else if (objTypeName.equals("Scenario")) {
				objType = 24;
			} else if (objTypeName.equals("Source")) {
				objType = 25;
			} else if (objTypeName.equals("Link")) {
				objType = 23;
			} else if (objTypeName.equals("Algorithm")) { // add Algorithm
				objType = 20;
			}

			if (objType == -1) { // if type not found, throw error
				throw new TRIMException(new StringBuffer("Object of type ")
						.append(curObjs[0].getReadableClassName(false)).append(
								" was not found in thie Scenario.").toString());
			}

			for (int o3 = 0; o3 < curObjs.length; o3++) {
				objWraps[o3] = new ObjectWrapper(curObjs[o3].toString(),
						objType);
				objWraps[o3].newProps = new DList();
				objWraps[o3].newProps.add(propWrap);

				// add ObjectWrapper to RunObject
				curRun.addObject(objWraps[o3]);
			} // end of for each object with this Property

			// add the run and into the run file
			runFile.addRun(curRun);

			// add to comments
			StringBuffer header = new StringBuffer(
					"Sensitivity Analysis for Scenario ");
			header.append(scenario.getFileName());
			header.append(Main.ENDLINE);
			header.append("Property Modified: ");
			header.append(propWrap.name);
			header.append(" (");
			header.append(propWrap.chem);
			header.append(")");
			header.append(Main.ENDLINE);
			header.append("In ");
			header.append(curObjs[0].getReadableClassName(true));
			header.append(":");
			header.append(Main.ENDLINE);
			for (int z = curObjs.length - 1; z >= 0; z--) {
				header.append(curObjs[z].getName());
				header.append(Main.ENDLINE);
			}
			header.append("New Value: ");
			header.append(propWrap.value);

			// add the information in the status file...
			String outputPrefix = new StringBuffer(String.valueOf(propOutputDir)).append(
					Main.FILESEP).append(prop.getFileName()).toString();
			String outputSuffix = new StringBuffer("_molesA").append(runNumber)
					.append(".txt").toString();

			// write the base name and chemical to the status file
			for (DListIterator dli = chems.begin(); !(dli.atEnd()); dli
					.advance()) {
				Chemical c = (Chemical) dli.get();
				String chemName = c.getFileName();
				String fileName = new StringBuffer(outputPrefix).append("_")
						.append(chemName).append(outputSuffix).toString();
				propValueFile.write(new StringBuffer(String.valueOf(propWrap.name))
						.append("{").append(propWrap.chem)
						.append("}; ").append(
								curObjs[0].getReadableClassName(false))
						.append(" ").append(curObjs[0].getName()).append("; ")
						.append(originalProperties[propNumber].getString(null))
						.append("; ").append(propWrap.value).append("; ")
						.append(getRunStatus(propNumber)).append("; ").append(
								fileName).toString());
				propValueFile.newLine();

			}

		} // end of for each property

		// close the file
		propValueFile.close();

		// and export the run file as <baseOutputDir>/<run file name>.txt
		runFile.export(new StringBuffer(String.valueOf(baseOutputDir)).append(Main.FILESEP)
				.append(runFile.getName()).append(".txt").toString());
		// the status file is written again in the form readRunStatusFile reads
		writeRunStatusFile();
	}

	/**
	 * Set the run status file name if it is not yet set and create any
	 * subdirectories needed to write it, if the file doesn't exist.
	 */
	public void createRunStatusFile() {
		// This creates only the parent directories; the status file itself is written by
		// writeRunStatusFile.
		if (statusFile == null) {
			statusFile = new StringBuffer(String.valueOf(baseOutputDir)).append(Main.FILESEP)
					.append("RunStatus.txt").toString();
		}

		File f = new File(statusFile);
		if (!(f.exists())) {
			createNeededSubdirectories(statusFile); // create any subdirs needed
			// to write the file
		}

	}

	public void executeRunFile(SimulationOutcome outcome, int[] runIndices)
			throws Exception {
		// make sure that the run file has been created
		DebugHelper.debugAssert(runFile != null);

		// set the simulation type for the batch runs
		scenario.setSimulationType((byte) 2);

		// record the time for the first simulation
		if (earliestSimulation == 0) {
			// Zero means no simulation has been recorded, so only the first call sets the time.
			earliestSimulation = System.currentTimeMillis();
		}

		// set all simulations to not complete
		for (int i = 0; i < runIndices.length; i++) {
			// Statuses are reset before any run starts, so a run that is interrupted reads as "Not
			// Completed".
			setRunStatus(runIndices[i], "Not Completed", true); // true because RunGUI needs to tell GUI
		}

		// set the append number to run to false
		Property oldProp = scenario.getPropertyNoException(
				"appendNumberToRun", ""); // check for property
		Property newProp = null;
		if (oldProp == null) {

			// create the property with a value of false
			newProp = Property.createNewProperty("", Library
					.getStandardPropertyType("appendNumberToRun"), false);
			// appendNumberToRun is forced to false during the batch so the result file names stay
			// predictable for findResultsFileFor.
			newProp = newProp.cloneAndSetValue("false");
			scenario.setProperty(newProp);
		} else {

			// change its value to false
			newProp = oldProp.cloneAndSetValue("false");
			scenario.setProperty(newProp);
		}

		// create a new RunController
		runController = new RunController("SensAn", scenario);
		// The observer is registered before execution so that runComplete callbacks reach this
		// object, and it is removed afterwards.
		runController.addRunObserver(this); // We need told...
		runController.addRunFile(runFile);
		runController.executeRunFile(runFile, runIndices, outcome);
		runController.removeRunObserver(this);
		runController = null; // remove the RunController

		// get rid of the run file
		runFile = null;

		// return simulation type to the default
		scenario.setSimulationType((byte) 0);

		// restore the original append number to run property
		if (oldProp != null) {
			scenario.setProperty(oldProp);
		}

	}

	/**
	 * Execute the runs, running the base case and the run with the perturbed
	 * value of each selected property.
	 * 
	 * @param outcome
	 *            the SimulationOutcome
	 * @param runIndices
	 *            the array of runs to iterate through and run in the model
	 * @exception Exception
	 *                for Property or TRIM Exceptions
	 */
	public void executeRuns(SimulationOutcome outcome, int[] runIndices)
			throws Exception {
		if (!haveReadRunStatusFile) {
			readRunStatusFile();
		}

		// hold the original property and object[] arrays
		Property[] props = null;
		Property[] oldProps = null;
		PropertiedObject[][] objects = null;

		int numProps = 0;

		// save the original output dir property
		Property originalOutputDirProp = scenario
				.getProperty("outputDir");

		// save the original appendNumberToRun property, it is set to false
		// during the runs
		Property originalAppendNumProp = scenario.getPropertyNoException(
				"appendNumberToRun", "");

		try {
			// mark the simulation as a sensitivity analysis simulation
			scenario.setSimulationType((byte) 2);

			if (originalAppendNumProp == null) {
				Property tmpProp = Property.createNewProperty("", Library
						.getStandardPropertyType("appendNumberToRun"), false);
				tmpProp = tmpProp.cloneAndSetValue("false");

				scenario.setProperty(tmpProp);
			} else {
				Property tmpProp = originalAppendNumProp.cloneAndSetValue("false");
				scenario.replacePropertyCmd(originalAppendNumProp, tmpProp);
			}

			// set all simulations to not complete
			for (int i = 0; i < runIndices.length; i++) {
				setRunStatus(runIndices[i], "Not Completed", true); // true because RunGUI needs to tell GUI
			}

			// get the properties and the objects holding them
			props = getMatchingProperties(0);
			numProps = props.length;
			oldProps = getOriginalProperties();
			objects = new PropertiedObject[numProps][];
			for (int p = 0; p < numProps; p++) {
				objects[p] = findPropertyOwner(props[p]).getObjects();
			}

			int numRuns = runIndices.length;
			for (int r = 0; r < numRuns; r++) { // loop through the runs

				// run index 0 is the base case
				boolean isBaseCase = runIndices[r] == 0;
				String currentOutputDir = null;

				if (!isBaseCase) {
					// replace the original property with the modified property
					PropertiedObject[] po = objects[runIndices[r] - 1];
					// The modified Property replaces the original on every object that holds it,
					// so all those objects run with the perturbed value together.
					for (int o = po.length - 1; o >= 0; o--) {
						po[o].replacePropertyCmd(oldProps[runIndices[r] - 1],
								props[runIndices[r] - 1]);
					}
					currentOutputDir = getRunDir(props[runIndices[r] - 1]);
				} else {
					currentOutputDir = baseOutputDir;
				}

				// create the output folders and change outputDir Property
				createNeededSubdirectories(currentOutputDir);
				File newSubdir = new File(currentOutputDir);
				// createNeededSubdirectories stops at the parent, so this mkdir creates the run
				// directory itself.
				newSubdir.mkdir();

				Property outputDirProp = scenario
						.getProperty("outputDir");
				Property newOutputDirProp = outputDirProp
						.cloneAndSetValue(currentOutputDir);
				scenario.replacePropertyCmd(outputDirProp, newOutputDirProp);

				// run the simulation and get the errors ...
				Simulation sim = null;
				if (isBaseCase) {
					outcome.addSimulation(BASE_CASE);
					sim = new Simulation(BASE_CASE, scenario, true, false, true, outcome);
				} else {
					outcome.addSimulation(props[runIndices[r] - 1].getName());
					sim = new Simulation(props[runIndices[r] - 1].getName(),
							scenario, true, false, true, outcome);
				}

				String[] resultsFileNames = sim.getResultsFileNames(Simulation.ALL);

				// message[0] is the run's status text and the remaining entries are the results
				// file names. runComplete stores message[0] as the status.
				String[] message = new String[resultsFileNames.length + 1];
				message[0] = outcome.getResultForRun(r);

				// if there were errors or warnings, write it out to file
				if (outcome.doesRunHaveErrors(r)) {
					String filename = new StringBuffer(
							String.valueOf(getRunDir(runIndices[r]))).append(Main.FILESEP)
							.append(sim.getName()).append("_").append(
									"Errors.txt").toString();
					outcome.writeRunMessagesToFile(r, filename,
							90);
				} else if (outcome.doesRunHaveWarnings(r)) {
					String filename = new StringBuffer(
							String.valueOf(getRunDir(runIndices[r]))).append(Main.FILESEP)
							.append(sim.getName()).append("_").append(
									"Warnings.txt").toString();
					outcome.writeRunMessagesToFile(r, filename,
							91);
				}

				System.arraycopy(resultsFileNames, 0, message, 1,
						resultsFileNames.length);

				// report run complete with this message
				// this updates the status file
				runComplete(runIndices[r], message);

				// remove the Simulation
				sim = null;

				// change the object back to the original Property
				if (!isBaseCase) {
					PropertiedObject[] po = objects[runIndices[r] - 1];
					for (int o = po.length - 1; o >= 0; o--) {
						po[o].replacePropertyCmd(props[runIndices[r] - 1],
								oldProps[runIndices[r] - 1]);
					}
				}
			} // end of for each run
		} finally {
			// make sure that the simulation type is always set back
			// to the default when done with the runs
			scenario.setSimulationType((byte) 0);
			// and make sure to replace the ones that have not yet been replaced
			for (int p = 0; p < numProps; p++) {
				PropertiedObject[] po = objects[p];
				for (int o = po.length - 1; o >= 0; o--) {
					po[o]
							.replacePropertyCmd(props[p],
									(Property) oldProps[p].clone());
				}
			}
			// change outputDir Property back to original
			Property outputDirProp = scenario.getProperty("outputDir");
			scenario.replacePropertyCmd(outputDirProp, originalOutputDirProp);

			// reset the append number to run property back to its original
			// value
			Property appendNumProp = scenario.getPropertyNoException(
					"appendNumberToRun", "");
			scenario.replacePropertyCmd(appendNumProp, originalAppendNumProp);

		} // end of finally

	}

	/**
	 * Get a user readable description of this class.
	 * 
	 * @param plural
	 *            if true then the plural name is given
	 * 
	 * @return Returns a readable and if plural suffixed class name.
	 */
	public String getReadableClassName(boolean plural) {
		// This yields "Sensitivity Analysis" or "Sensitivity Analyses".
		return new StringBuffer("Sensitivity Analys").append(
				plural ? "es" : "is").toString();
	}

	/**
	 * Get the status for the run with the specified index. 0 is the Base case.
	 * 
	 * @param index
	 *            the index of the Property
	 * 
	 * @return Return the status for the run corresponding with the requested
	 *         Property.
	 */
	public String getRunStatus(int index) {
		String[] statuses = getRunStatuses();
		// Index 0 is the base case and index i + 1 is property i, which is one more than the
		// getRunDirs index.
		return statuses[index];
	}

	/**
	 * Get the status for the run made for the specified key.
	 * 
	 * @param key
	 *            The key to the map which is the changed Property
	 * 
	 * @return Returns a status if one is found, or the default of
	 *         "Not Completed".
	 * 
	 * @see #runStatusDir
	 */
	public String getRunStatus(Object key) {
		Pair p = (Pair) runStatusDir.get(key);
		if (p == null) {
			return "Not Completed";
		}
		return (String) p.first;

	}

	/**
	 * Get an array of runs- the status of each run made. If not yet run, the
	 * status will be "Not Completed".
	 * 
	 * @return Return a String array of statuses for each run, the base case
	 *         first.
	 */
	public String[] getRunStatuses() {
		Property[] props = getMatchingProperties(0);
		String[] retval = new String[props.length + 1];
		Pair p = (Pair) runStatusDir.get(BASE_CASE);
		if (p != null) {
			retval[0] = (String) p.first;
		} else {
			retval[0] = "Not Completed";
		}

		for (int i = 0; i < props.length; i++) {
			p = (Pair) runStatusDir.get(props[i]);
			if (p == null) { // set it to the default
				retval[i + 1] = "Not Completed";
			} else {
				retval[i + 1] = (String) p.first;
			}
		}

		return retval;
	}

	/**
	 * Get a string containing all the Properties and the objects they are being
	 * changed on.
	 * 
	 * @exception TRIMException
	 */
	public String getListOfObjectsAndPropertiesBeingVaried()
			throws TRIMException {
		return (runController == null) ? "" : runController
				.getListOfObjectsAndPropertiesBeingVaried();
	}

	/**
	 * Get GUIObservables. Requests for Compartments and Chemicals return the
	 * ones of interest; all other requests are handled by the superclass.
	 * 
	 * @param className
	 *            the fully qualified name of the class of Objects to get
	 * 
	 * @return Returns GUIObservables of the specified class.
	 */
	public GUIObservable[] getObjects(String className) {
		// Compartment and Chemical requests return the ones of interest, in list order. All other
		// class names go to the superclass.
		GUIObservable[] retval = null;
		if (className
				.equals("gov.zenleza.trim.outdoorenvt.Compartment")) {

			retval = new GUIObservable[compsOfInterest.size()];
			int j = 0;
			for (DListIterator i = compsOfInterest.begin(); !i.atEnd(); i
					.advance(), j++) {
				retval[j] = (GUIObservable) i.get();
			}

			return retval;
		} else if (className
				.equals("gov.zenleza.trim.component.Chemical")) {

			retval = new GUIObservable[chemsOfInterest.size()];
			int j = 0;
			for (DListIterator i = chemsOfInterest.begin(); !i.atEnd(); i
					.advance(), j++) {
				retval[j] = (GUIObservable) i.get();
			}

			return retval;
		}

		retval = super.getObjects(className);
		return retval;
	}

	/**
	 * Get the date when the results will be extracted. If it is not yet set,
	 * the simulation end date is used.
	 * 
	 * @return Returns the date that the results are extracted for.
	 */
	public long getResultsDate() {
		// Long.MAX_VALUE marks the date as unset. It is resolved from simulationEndDateTime and
		// stays unset if that property is missing.
		if (resultsDate == Long.MAX_VALUE) {
			Property p = scenario.getPropertyNoException(
					"simulationEndDateTime", "");
			if (p != null) {
				try {
					resultsDate = p.getDate(null).getTime();
				} catch (PropertyException pe) {
					pe.printStackTrace();
				}
			}
		}
		return resultsDate;
	}

	/**
	 * Get the sub-directory for the run corresponding to the given index.
	 * 
	 * @param index
	 *            the index of the Property
	 * 
	 * @return Returns the directory for the run corresponding with the
	 *         requested Property.
	 */
	public String getRunDir(int index) {
		if (index == 0) {
			return baseOutputDir;
		}
		Property[] props = getMatchingProperties(0);
		return getRunDir(props[index - 1]);
	}

	/**
	 * Get the sub-directory for the run made for the specified key. If a
	 * directory has not been assigned to this Property, assign it one.
	 * 
	 * @param key
	 *            the key used for mapping
	 * 
	 * @return Returns a directory if assigned, or a new directory is needed for
	 *         the run.
	 */
	public String getRunDir(Object key) {
		Pair p = (Pair) runStatusDir.get(key);
		if (p == null) {
			if ((key instanceof String)
					&& ((String) key).equalsIgnoreCase(BASE_CASE)) {
				// The base case always maps to baseOutputDir. Every other key must be a Property,
				// or the cast fails.
				p = new Pair("Not Completed", baseOutputDir);
			} else {
				String dirName = getRunStatusDirName((Property) key);
				p = new Pair("Not Completed", dirName);
			}
			runStatusDir.put(key, p);
		}

		return (String) p.second;
	}

	/**
	 * Get an array of directories for the runs of the varied Properties.
	 * 
	 * @return Return a String array of directories for each varied Property.
	 *         If no directory is assigned, an empty String is the entry.
	 */
	public String[] getRunDirs() {
		Property[] props = getMatchingProperties(0);
		String[] retval = new String[props.length];

		for (int i = 0; i < props.length; i++) {
			Pair p = (Pair) runStatusDir.get(props[i]);
			if (p == null) {
				// Unlike getRunStatuses, there is no base case slot, so entry i belongs to
				// property i.
				retval[i] = "";
			} else {
				retval[i] = (String) p.second;
			}
		}
		return retval;
	}

	/**
	 * Get the name of the GUI class for this object.
	 * 
	 * @return Returns the class name of the GUI.
	 */
	public String primaryGUIClassName() {
		return "gov.zenleza.trim.fate.SensitivityAnalysisGUI";
	}

	/**
	 * Read the input file to populate an array which contains one line of the
	 * results used to calculate the sensitivity and elasticity. The array will
	 * have the same number of items and order as the compartments of interest.
	 * 
	 * @param fileName
	 *            the file name with the results
	 * @param dataArray
	 *            the array with the data. This MUST be allocated to be at least
	 *            the size of the compartments of interest when passed into here
	 *            and is filled with the data read from the file.
	 * 
	 * @exception IOException
	 *                for transient IO problems
	 * @exception TRIMException
	 *                for TRIM Exceptions
	 * @exception Exception
	 *                for Property Exceptions
	 */
	protected void populateArrayFromFile(String fileName, double[] dataArray)
			throws IOException, TRIMException, Exception {

		// FileAttributes to list the number of lines & columns in the file
		FileAttributes attr = FileScanner.scanFile(fileName, ";", true);
		BufferedTRIMResultsFileReader reader = new BufferedTRIMResultsFileReader(
				fileName, ";");

		// determine indices of compartment locations
		numColumnsInResults = attr.columnNames.length;
		resultsColumnIndices = new int[compsOfInterest.size()]; // set the size
		Arrays.fill(resultsColumnIndices, -1);

		// get the compartment names
		int cmpIndex = 0;
		String compName = null;
		for (DListIterator cmp = compsOfInterest.begin(); !(cmp.atEnd()); cmp
				.advance(), cmpIndex++) {
			// get column index if compartment found
			compName = ((Compartment) cmp.get()).toString();
			int numCols = attr.columnNames.length;
			for (int i = 0; i < numCols; i++) {
				if (compName.equals(attr.columnNames[i])) {
					resultsColumnIndices[cmpIndex] = i;
					break;
				}
			}

			// throw an exception if the column is not found
			// because sensitivity analysis won't work unless this
			// data is in the file from the original results
			if (resultsColumnIndices[cmpIndex] == -1) {
				throw new TRIMException(new StringBuffer("Compartment ").append(
						compName).append(" was not found in file\n").append(
						fileName).toString());
			}
		} // end of for each compartment of interest

		// get the data at the results date
		for (cmpIndex = 0; cmpIndex < resultsColumnIndices.length; cmpIndex++) {
			dataArray[cmpIndex] = reader.getValue(resultsDate,
					resultsColumnIndices[cmpIndex] - 3);
		}
		reader.close();
	}

	/**
	 * Read the run status file.
	 */
	public void readRunStatusFile() throws Exception {

		// if there is no base output directory, then don't read
		// the run status file
		if (baseOutputDir == null) {
			return;
		}
		statusFile = new StringBuffer(String.valueOf(baseOutputDir)).append(Main.FILESEP)
				.append("RunStatus.txt").toString();

		// if the file  exists, read it
		File f = new File(statusFile);
		if (f.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						statusFile));

				String line = reader.readLine(); // ignore first line
				int numChems = scenario.getOutdoorEnvironment().getChemicals()
						.size();
				int ctr = 0;

				// get the properties
				Property[] props = getMatchingProperties(0);

				int propNum = 0;

				// get the directory...
				String[] dirs = getRunDirs();

				// false so we don't tell the GUI because the GUI may not have been made yet
				setRunStatus(props[propNum], getRunStatus(propNum), false);

				// read the base case run status line
				ctr = 0;
				line = reader.readLine();
				// Each line must hold at least four ';'-separated fields: name, object, status,
				// directory. A Property or object name that contains ';' shifts the fields.
				StringTokenizer st = new StringTokenizer(line, ";");

				// read the line from the file
				String propName = st.nextToken().trim();
				st.nextToken(); // skip object name
				String runStatus = st.nextToken().trim();
				String dirName = st.nextToken().trim();

				if (!propName.equalsIgnoreCase(BASE_CASE)) {
					throw new Exception(
							new StringBuffer(
									"Sensitivity base case in memory does not match the Property in the run status file.\n")
									.append("In memory : ").append(
											props[propNum]).append(" in file : ")
									.append(propName).toString());
				}
				setRunStatus(BASE_CASE, runStatus, false);
				setRunDir(BASE_CASE, dirName, false);

				// add the subsequent properties
				for (line = reader.readLine(); line != null; line = reader
						.readLine()) {
					st = new StringTokenizer(line, ";");

					// read the line from the file
					propName = st.nextToken().trim();
					st.nextToken(); // skip object name
					runStatus = st.nextToken().trim();
					dirName = st.nextToken().trim();

					// Lines are matched to properties by position in getMatchingProperties(0)
					// order, comparing names without regard to case. Any mismatch aborts the read,
					// and the catch below resets every run to "Not Completed".
					if (!propName.equalsIgnoreCase(props[propNum].getName())) {
						throw new Exception(
								new StringBuffer("Sensitivity Analysis property ").append(
										propNum).append(" in memory ").append(
										"does not match the Property in the run status file.\n")
										.append("In memory : ").append(
												props[propNum]).append(
												" in file : ").append(propName)
										.toString());
					}
					setRunStatus(props[propNum], runStatus, false);
					setRunDir(props[propNum], dirName, false);
					dirName = getRunDir(props[propNum]);

					// if we run out of place holders, break...
					if (++propNum >= getNumProps()) { // no more
						break;
					}

				} // end of for each line except the first
				reader.close();
				// A file shorter than the property list leaves the remaining properties with "Not
				// Completed" and new subdirectories.
				if (propNum < getNumProps()) { // not enough run dir names
					int numProps = getNumProps();
					for (; propNum < numProps; propNum++) {
						runStatusDir.put(props[propNum], new Pair(
								"Not Completed",
								getRunStatusDirName(props[propNum])));
					}
				}
			} catch (Exception e) {
				// then you've got problems with the readability of the file...
				// just re-do it. You can look at the actual results later.
				System.err.println("ERROR READING RUN STATUS FILE");
				e.printStackTrace();
				// Any read or parse failure discards all recorded statuses and assigns new
				// directories. Results already on disk are not deleted.
				clearAndReAddRunDirs();
			}
		} else {
			reinitializeRunStatuses();
		}

		// the run status file has been handled
		haveReadRunStatusFile = true;

	}

	/**
	 * Get the next sub-directory name to use for holding run results.
	 * Automatically increases the subdirectory number.
	 * 
	 * @param prop
	 *            the owner of the sub-directory
	 * 
	 * @return Returns a new output directory name corresponding to the baseDir
	 *         and property.
	 */
	private String getRunStatusDirName(Property prop) {
		// Each call uses up a new number, even for the same Property, so callers must store the
		// result. For example, base "/out/SensitivityAnalysis/sa" and property file name "kd" give
		// "/out/SensitivityAnalysis/sa/kd_0", and the next call gives "kd_1".
		return new StringBuffer(String.valueOf(baseOutputDir)).append(File.separator).append(
				prop.getFileName()).append('_').append(
				nextSubdirectoryNumber++).toString();
	}

	/**
	 * Mark all runs as not completed, set the base case directory and write
	 * the run status file.
	 * 
	 * @exception Exception
	 */
	private void reinitializeRunStatuses() throws Exception {

		Pair base = (Pair) runStatusDir.get(BASE_CASE);
		if (base != null)
			base.second = baseOutputDir;

		for (HashMapIterator i = runStatusDir.begin(); !i.atEnd(); i.advance()) {
			// Iterating a JGL HashMap yields Pairs of (key, value), so the stored (status,
			// directory) Pair is in second.
			Pair key = (Pair) i.get();
			Pair p = (Pair) key.second;
			p.first = "Not Completed";
		}

		// create the directories needed to write the file
		createNeededSubdirectories(statusFile);
		writeRunStatusFile();
	}

	/**
	 * Remove all directories and create a new blank map.
	 */
	private void clearAndReAddRunDirs() {
		runStatusDir.clear();
		runStatusDir.put(BASE_CASE, new Pair("Not Completed", baseOutputDir));

		Property[] props = getMatchingProperties(0);
		int numProps = props.length;
		for (int i = 0; i < numProps; i++) {
			runStatusDir.put(props[i], new Pair("Not Completed",
					getRunStatusDirName(props[i])));
		}
	}

	/**
	 * For deserialize.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException, Exception {
		// context, haveReadRunStatusFile, runFile and runController are not restored by
		// deserialization. context is rebuilt here, and the status file is read lazily because
		// haveReadRunStatusFile comes back false.
		in.defaultReadObject();

		Property p = scenario.getPropertyNoException(
				"simulationEndDateTime", "");
		if (p != null) {
			try {
				context = new ValueContext(p.getDate(null));
			} catch (Exception e) {
				context = new ValueContext(this);
			}
		} else {
			context = new ValueContext(this);
		}
		// remove any empty OldAndNewPropertiedObjects
		for (int i = 0; i < oldAndNewObjects.size(); i++) {
			OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject) oldAndNewObjects
					.at(i);
			if (oan.getOrigProperties().isEmpty()) {
				oldAndNewObjects.remove(i);
				// The index is stepped back so the element shifted into position i is not skipped.
				i--;
			}
		}

		if (runStatusDir == null) {
			runStatusDir = new HashMap();
		}

		// remake the property-to-owner map
		if (propertyToOwnerMap == null) {
			propertyToOwnerMap = new HashMap(propComparator, true);
			for (ArrayIterator i = oldAndNewObjects.begin(); !(i.atEnd()); i
					.advance()) {
				OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject) (i
						.get());
				OrderedSet props = oan.getNewProperties();
				for (OrderedSetIterator osi = props.begin(); !osi.atEnd(); osi
						.advance()) {
					propertyToOwnerMap.put(osi.get(), oan);
				}
			}
		}

		// rebuild the newToOldMap
		if ((newToOldMap == null) || (newToOldMap.size() == 0)) {
			newToOldMap = new HashMap(propComparator);
			Property[] allProperties = getMatchingProperties(0);
			Property[] originalProperties = getOriginalProperties();
			if (allProperties.length == originalProperties.length) {
				for (int i = 0; i < allProperties.length; i++) {
					// The map is rebuilt only for pairs that compare equal. Pairs that differ stay
					// unmapped, and getOriginalValueFor returns "" for them.
					if (allProperties[i].equals(originalProperties[i])) {
						newToOldMap.put(allProperties[i],
								originalProperties[i]);
					}
				}
			}
		}
	}

	/**
	 * Remove Properties from this AggregateObject if the Properties match this
	 * object.
	 * 
	 * @param propsToRemove
	 *            array of Properties to remove
	 * 
	 * @return Returns a CommandResult containing the valid reverse command if
	 *         like Properties were found that could be removed.
	 */
	public CommandResult removePropertiesCmd(Property[] propsToRemove) {
		Array inverseArray = new Array();
		for (int i = 0; i < propsToRemove.length; i++) {
			OldAndNewPropertiedObject owner = findPropertyOwner(propsToRemove[i]);
			if (owner != null) {
				Property[] oneProp = new Property[1];
				oneProp[0] = propsToRemove[i];
				CommandResult result = owner.removePropertiesCmd(oneProp);
				if (result.getReverse() != null) {
					inverseArray.add(result.getReverse());
				}
				// An owner left with no new properties is dropped, so getNumProps and the run list
				// no longer count it.
				if (owner.getNewProperties().isEmpty()) {
					oldAndNewObjects.remove(owner);
				}
				runStatusDir.remove(propsToRemove[i]);
				newToOldMap.remove(propsToRemove[i]);
			}
		}

		try {
			writeRunStatusFile();

		} catch (Exception e) {
			e.printStackTrace();
			// This signature has no checked exceptions, so a failed status file write is rethrown
			// unchecked.
			throw new RuntimeException(e.getMessage());
		}
		CompositeCommand inverse = new CompositeCommand(inverseArray);
		notifyObservers(PROPERTIES_CHANGED);

		return new CommandResult(inverse, null, true);
	}

	/**
	 * Set the new value of a Property. This only works for AtomicProperties.
	 * 
	 * @param oldProp
	 *            the Property to change
	 * @param newProp
	 *            the Property to change to
	 * 
	 * @return Returns a CommandResult object with a reverse command of the
	 *         inverse operation to the execute Command.
	 */
	public CommandResult replacePropertyCmd(Property oldProp, Property newProp) {
		System.out.println("replacePropertyCmd");

		Array inverseArray = new Array();
		OldAndNewPropertiedObject owner = findPropertyOwner(oldProp);
		if (owner != null) {
			CommandResult result = owner.replacePropertyCmd(oldProp, newProp);

			// replace property to owner map entry
			propertyToOwnerMap.remove(oldProp);
			propertyToOwnerMap.put(newProp, owner);

			if (result.getReverse() == null) {
				result = new CommandResult(null, new Boolean(false), false);
			} else {
				notifyObservers(PROPERTIES_CHANGED);
			}

			// need to reset the run status for that property
			Pair p = (Pair) runStatusDir.get(newProp);
			// This assumes callers have already put a runStatusDir entry under newProp.
			// setPropertyValueCmd, setPropertyUnitsCmd and setPropertyDescCmd all do this before
			// calling here; otherwise p is null.
			p.first = "Not Completed";
			runStatusDir.put(newProp, p);

			// put the old object in the map too - so it
			// can be found when the runs are written out.
			Property origProp = (Property) newToOldMap.get(newProp);
			if (origProp != null) { // replace the one that is there
				newToOldMap.remove(newProp);
				newToOldMap.put(newProp, origProp);
			}

			try {
				writeRunStatusFile();

			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
			return result;
		}
		return new CommandResult(null, new Boolean(false), false);
	}

	/**
	 * Tell that the given run is complete.
	 * 
	 * @param index
	 *            the run's number (in the run file)
	 * @param message
	 *            the message on how the run went
	 * 
	 * @exception Exception
	 *                for problems with the status file.
	 */
	public void runComplete(int index, String[] message) throws Exception {
		// The observers receive the run index and its status text, and only after the status file
		// has been written.
		Object[] objs = { new Integer(index), message[0] };

		// set the status of the run, false because we don't need to tell the gui
		setRunStatus(index, message[0], false);

		writeRunStatusFile();

		// tell the observers...so they can do whatever they should do
		// (i.e. the RunFrame needs to log that the run is done).
		notifyObservers(11, objs);
	}

	/**
	 * Set the output directory for this sensitivity analysis. The results are
	 * stored in newDir + "SensitivityAnalysis" + the file name of this object.
	 * This method also creates the run status entry for the base case and
	 * resets the status and directory of each Property's run.
	 * 
	 * @param newDir
	 *            the new directory
	 */
	public void setOutputDirectory(String newDir) {
		if (userOutputDir != null) {
			// Paths are compared without regard to case, and an unchanged directory keeps all
			// existing run statuses and subdirectories.
			if (userOutputDir.equalsIgnoreCase(newDir)) {
				return;
			}
		}

		// set the new output dir
		userOutputDir = newDir;

		// set the baseOutputDir to this + SensitivityAnalysis
		// + file name
		baseOutputDir = new StringBuffer(String.valueOf(newDir)).append(Main.FILESEP).append(
				"SensitivityAnalysis").append(Main.FILESEP).append(
				getFileName()).toString();
		createNeededSubdirectories(baseOutputDir); // make full path

		Pair p = (Pair) runStatusDir.get(BASE_CASE);
		if (p == null) {
			runStatusDir.put(BASE_CASE, new Pair("Not Completed",
					baseOutputDir));
		}

		// reset the statuses and the directory names
		Property[] props = getMatchingProperties(0);

		for (int i = props.length - 1; i >= 0; i--) {
			p = (Pair) runStatusDir.get(props[i]);
			p.first = "Not Completed";
			// Every property gets a fresh, unique subdirectory under the new base. This requires a
			// runStatusDir pair to exist already for each property, or p is null.
			p.second = getRunStatusDirName(props[i]);
		}

		// notify the GUI, in case that cares
		notifyObservers(PROPERTIES_CHANGED);

	}

	/**
	 * Set the run directory for the run made for the specified key. If a status
	 * has not been assigned to this Property, assign it one. If notify is true,
	 * notify the observers.
	 * 
	 * @param prop
	 *            the Property to use
	 * @param newDir
	 *            the directory to use
	 * @param notify
	 *            if true, notifies the observers
	 * 
	 * @see #runStatusDir
	 */
	public void setRunDir(Object prop, String newDir, boolean notify) {
		System.out.println(new StringBuffer("set run dir for ").append(prop)
				.append(" to ").append(newDir).toString());
		Pair p = (Pair) runStatusDir.get(prop);
		if (p == null) { // set it to the default
			runStatusDir.put(prop, new Pair("Not Completed", newDir));
		} else {
			p.second = newDir;
		}

		if (notify) {
			notifyObservers(499, prop);
		}
	}

	/**
	 * Set the status for the run made for the specified property. If a status
	 * has not been assigned to this Property, assign it one. If notify is true,
	 * notify the observers.
	 * 
	 * @param prop
	 *            the Property to use
	 * @param newStatus
	 *            the status
	 * @param notify
	 *            if true, notifies the observers
	 * 
	 * @see #runStatusDir
	 */
	public void setRunStatus(Object prop, String newStatus, boolean notify) {
		Pair p = (Pair) runStatusDir.get(prop);
		System.out.println(new StringBuffer("Set run status for prop ").append(
				prop).append("status = ").append(newStatus).append(" notify = ")
				.append(notify).toString());

		if (p == null) {
			// set it to the default
			if (prop instanceof Property) {
				System.out.println("setRunStatus");
				// A missing pair is created only for Property keys, which also uses up a new
				// subdirectory number. Other keys are ignored.
				runStatusDir.put(prop, new Pair(newStatus,
						getRunStatusDirName((Property) prop)));
			}
		} else {
			p.first = newStatus;
		}

		// report that the status has changed
		if (notify) {
			notifyObservers(499, prop);
		}
	}

	/**
	 * Set the value of the Property. This only works on AtomicProperties.
	 * 
	 * @param prop
	 *            the Property to change
	 * @param newValue
	 *            the value to set it to
	 * 
	 * @return Returns a CommandResult object with a reverse command of the
	 *         inverse operation to the execute Command.
	 * 
	 * @exception InvalidPropertyValueException
	 *                if it is the wrong data type or the qualifier must be
	 *                modified for the new value.
	 */
	public CommandResult setPropertyValueCmd(Property prop, String newValue)
			throws InvalidPropertyValueException {
		System.out.println("setPropertyValueCmd");
		Pair pair = (Pair) runStatusDir.get(prop);
		// A missing pair gets a new subdirectory, which uses up a subdirectory number.
		if (pair == null) {
			pair = new Pair("Not Completed", getRunStatusDirName(prop));
		}

		// need to move the pair from the old property to the new property
		runStatusDir.remove(prop);
		Property newProp = prop.cloneAndSetValue(newValue);
		if (newProp == null) {
			return new CommandResult(null, new Boolean(false), false);
		}

		// replace the corresponding item in the map
		Property origProp = (Property) newToOldMap.get(prop);

		// remove the old item
		newToOldMap.remove(prop);
		// The original Property is carried over to the new key, so later adjustments and
		// getOriginalValueFor still see the unchanged value.
		newToOldMap.put(newProp, origProp);

		// need to reset the status the property
		pair.first = "Not Completed";

		// insert the pair with the root directory information
		runStatusDir.put(newProp, pair);

		// remove the original property
		CommandResult result = replacePropertyCmd(prop, newProp);

		// notify the display...
		notifyObservers(PROPERTIES_CHANGED, prop);

		return result;
	}

	/**
	 * Set the units of the Property. This ONLY works on AtomicProperties
	 * because no others have units.
	 * 
	 * @param prop
	 *            the Property to change
	 * @param newUnits
	 *            the units to set it to
	 * 
	 * @return Returns a CommandResult object with a reverse command of the
	 *         inverse operation to the execute Command.
	 */
	public CommandResult setPropertyUnitsCmd(Property prop, String newUnits) {
		System.out.println("setPropertyUnitsCmd");
		Pair pair = (Pair) runStatusDir.get(prop);
		if (pair == null) {
			pair = new Pair("Not Completed", getRunStatusDirName(prop));
		}

		// need to move the pair from the old property to the new property
		runStatusDir.remove(prop);
		Property origProp = (Property) newToOldMap.get(prop);
		newToOldMap.remove(prop);
		Property newProp = prop.cloneAndSetUnitsName(newUnits);
		if (newProp == null) {
			return new CommandResult(null, new Boolean(false), false);
		}
		runStatusDir.put(newProp, pair);
		newToOldMap.put(newProp, origProp);
		// remove the original property

		return replacePropertyCmd(prop, newProp);
	}

	/**
	 * Set the description of the Property.
	 * 
	 * @param prop
	 *            the Property to change
	 * @param newDesc
	 *            the string to set the description to
	 * 
	 * @return Returns a CommandResult object with a reverse command of the
	 *         inverse operation to the execute Command.
	 */
	public CommandResult setPropertyDescCmd(Property prop, String newDesc) {
		System.out.println("setPropertyDescCmd");
		Pair pair = (Pair) runStatusDir.get(prop);
		if (pair == null) {
			pair = new Pair("Not Completed", getRunStatusDirName(prop));
		}

		// need to move the pair from the old property to the new property
		runStatusDir.remove(prop);
		Property newProp = prop.cloneAndSetDescription(newDesc);

		if (newProp == null) {
			return new CommandResult(null, new Boolean(false), false);
		}
		// replace the corresponding item in the map
		Property origProp = (Property) newToOldMap.get(prop);

		// remove the old item
		newToOldMap.remove(prop);
		newToOldMap.put(newProp, origProp);

		// and insert the pair with the root directory information
		runStatusDir.put(newProp, pair);

		// remove the original property

		return replacePropertyCmd(prop, newProp);
	}

	/**
	 * Set the status for the run with the specified index. 0 is the Base case.
	 * If notify is true, notify the observers.
	 * 
	 * @param index
	 *            the index of the Property
	 * @param newStatus
	 *            the new status
	 * @param notify
	 *            if true, notifies the observers
	 */
	public void setRunStatus(int index, String newStatus, boolean notify) {
		Object prop = null;
		if (index == 0) {
			prop = BASE_CASE;
		} else {
			Property[] props = getMatchingProperties(0);
			prop = props[index - 1];
		}
		Pair p = (Pair) runStatusDir.get(prop);
		// A pair must already exist for this run. Unlike setRunStatus(Object, ...), no pair is
		// created here.
		p.first = newStatus;
		if (notify) {
			notifyObservers(499, prop);
		}

	}

	/**
	 * Save the run status file, in the organization:<br>
	 * Property; Object; status; subdirectory
	 */
	public void writeRunStatusFile() throws Exception {
		// The path is recomputed before the write check, so statusFile follows the current
		// baseOutputDir even when the write is suppressed.
		statusFile = new StringBuffer(String.valueOf(baseOutputDir)).append(Main.FILESEP)
				.append("RunStatus.txt").toString();
		if (!okToWriteRunStatus) {
			return; // several Properties are being changed, don't write anything now!
		}

		int runNumber = 0;

		createRunStatusFile();
		BufferedWriter writer = new BufferedWriter(new FileWriter(statusFile));

		// write header
		writer.write("Property; Object; status; subdirectory");
		writer.newLine();

		Property[] allProperties = getMatchingProperties(0);

		StringBuffer sb = new StringBuffer();

		// write out base case
		sb.append(BASE_CASE);
		sb.append(';');
		sb.append(BASE_CASE);
		sb.append(';');
		sb.append(getRunStatus(BASE_CASE));
		sb.append(';');
		// The base case line ends with a lone space so that the tokenizer in readRunStatusFile
		// still finds a fourth token. An empty last field would make nextToken() throw.
		sb.append(' ');
		writer.write(sb.toString());
		writer.newLine();
		sb.delete(0, sb.length()); // clear sb

		// for each Property...
		for (int propNumber = 0; propNumber < allProperties.length; propNumber++) { // loop
			// runs

			runNumber++;

			// get the next property
			Property prop = allProperties[propNumber];

			// add the first object
			OldAndNewPropertiedObject oan = findPropertyOwner(prop);
			PropertiedObject[] curObjs = oan.getObjects();

			sb.append(prop.getName());
			sb.append(';');
			sb.append(curObjs[0].getName());
			sb.append(';');
			sb.append(getRunStatus(prop));
			sb.append(';');
			sb.append(getRunDir(prop));

			writer.write(sb.toString());
			writer.newLine();
			sb.delete(0, sb.length()); // clear sb
		}

		// close the file
		writer.close();

	}

	/**
	 * Tell if there is an auxiliary value.
	 * 
	 * @return a boolean with value of true
	 */
	public boolean hasAuxiliaryValue() {
		return true;
	}

	/**
	 * Get the original value associated with the given Property.
	 * 
	 * @param prop
	 *            the Property to find the value of
	 * 
	 * @return Returns value of the Property. If it was not varied, it is an
	 *         empty String.
	 */
	public String getOriginalValueFor(Property prop) {
		Property origProp = (Property) newToOldMap.get(prop);
		if (origProp != null) {
			if (!(origProp.getQualifiedName().equals(prop.getQualifiedName()))) {
				System.err.println(new StringBuffer(String.valueOf(prop.getQualifiedName()))
						.append(" != ").append(origProp.getQualifiedName())
						.toString());
			}

			// Mismatched qualified names are only logged. The original value is still returned,
			// and "" means the Property was not varied.
			return (origProp.getString(null));
		}

		return "";
	}

	/**
	 * Get the auxiliary value of the Property, which is its original value.
	 * 
	 * @param prop
	 *            The Property for which the auxiliary value is requested.
	 */
	public Object getAuxiliaryValue(Property prop) {
		return getOriginalValueFor(prop);
	}

	/**
	 * Create any subdirectories in the path which need to be created.
	 * 
	 * @param file
	 *            the fully qualified filename
	 */
	protected void createNeededSubdirectories(String file) {
		// Only the parent directories of the given path are created; its last component is treated
		// as a file name. Callers that need the directory itself call mkdir afterwards, as
		// executeRuns does.
		File f = new File(file);
		if (f.exists()) {
			return; // already exists...don't do anything!
		}

		// create a vector to store the subdirectories...
		Vector v = new Vector(20);
		f = f.getParentFile();
		while (f != null) {
			// Ancestors are collected root first, because File.mkdir makes only one level and
			// fails when its parent does not exist.
			v.insertElementAt(f, 0); // add to front
			f = f.getParentFile();
		}

		// and start creating directories...
		while (v.size() > 0) {
			f = (File) v.remove(0);
			if (!(f.exists())) {
				f.mkdir();
			}
		}
	}

	/**
	 * Try to find the values for the specified Property in the statistics file
	 * and return that line. Returns null if the line isn't found.
	 * 
	 * @param prop
	 *            the Property name
	 * @param chem
	 *            the Chemical name
	 * @param objectType
	 *            one of the types of Objects: Compartment, Chemical, Source
	 * @param objName
	 *            the name of the Object
	 * 
	 * @return Returns the most specific matching line of the statistics file,
	 *         or null if there is no entry.
	 * 
	 * @see #statsData
	 */
	protected String[] findEntryInStatisticsFile(String prop, String chem,
			String objectType, String objName) {
		String[] retval = null;

		Array array = (Array) statsData.get(new CaseInsensitiveString(prop));
		if (array != null) { // found some properties...
			// search for the Chemical
			CaseInsensitiveString chemName = null;
			if (chem != null) {
				if (chem.length() != 0) {
					chemName = new CaseInsensitiveString(chem);
				}
			}
			// Lines compete on the length of their ObjectName. A line matching the object name and
			// an "any" line are treated alike, the longer ObjectName wins, and on a tie the line
			// that came first in the file is kept.
			for (ArrayIterator i = array.begin(); !i.atEnd(); i.advance()) {
				String[] line = (String[]) i.get();
				// When the Property has a chemical, only lines for that chemical are considered.
				// Without one, the Chemical column is ignored.
				if (chemName != null) {

					// then there is a chem name associated with this property
					// check to see if it's and loop until it is found or all
					// are checked
					if (chemName.equals(line[CHEMICAL])) {
						CaseInsensitiveString type = new CaseInsensitiveString(
								objectType);
						// check for object name
						if (type.equals(line[OBJECTTYPE])) {
							if (CaseInsensitiveString.isSubset(objName,
									line[OBJECTNAME])) {
								// we have a match! Check to seed if this
								// line's object name is longer
								if (retval != null) {
									if (line[OBJECTNAME].length() > retval[OBJECTNAME]
											.length()) {
										retval = line;
									} // else, the previous one was the most
									// specific
								} else {
									retval = line;
								}
							} else if (CaseInsensitiveString.isSubset("any",
									line[OBJECTNAME])) {
								if (retval != null) {
									if (line[OBJECTNAME].length() > retval[OBJECTNAME]
											.length()) {
										retval = line;
									}
								} else {
									retval = line;
								}
							}
						}
					}
				} else {
					// check for object name
					CaseInsensitiveString type = new CaseInsensitiveString(
							objectType);
					if (type.equals(line[OBJECTTYPE])) {
						if (CaseInsensitiveString.isSubset(objName,
								line[OBJECTNAME])) {
							// we have a match! Check to seed if this
							// line's object name is longer
							if (retval != null) {
								if (line[OBJECTNAME].length() > retval[OBJECTNAME]
										.length()) {
									retval = line;
								} // else, the previous one was the most
								// specific
							} else {
								retval = line;
							}
						} else if (CaseInsensitiveString.isSubset("any",
								line[OBJECTNAME])) {
							if (retval != null) {
								if (line[OBJECTNAME].length() > retval[OBJECTNAME]
										.length()) {
									retval = line;
								}
							} else {
								retval = line;
							}
						}
					}
				}
			} // end of for each line in statsData with this property
		} // end of if any string array found for this property
		return retval;
	}

	/**
	 * Get the results files for the run corresponding with the specified key.
	 * It finds these by the starting file name. Returns an empty array if no
	 * files match.
	 * 
	 * @param key
	 *            The key needed to get the directory and name of the run.
	 * 
	 * @return Returns a String array of the filenames for the results files
	 *         for this run.
	 * 
	 * @exception IllegalArgumentException
	 *                if the run directory does not exist or is empty
	 * 
	 * @see #runStatusDir
	 */
	protected String[] findResultsFilesForRun(Object key) {
		// get the directory for the run
		Pair p = (Pair) runStatusDir.get(key);
		File dir = null;
		String keyName = null;
		// The base case always reads from baseOutputDir, whatever directory its pair holds. A
		// Property key must already have a runStatusDir pair, or p is null.
		if (key.equals(BASE_CASE)) {
			dir = new File(baseOutputDir);
			keyName = BASE_CASE;
		} else {
			dir = new File((String) p.second);
			keyName = ((Property) key).getName();
		}
		if (!dir.exists()) {
			throw new IllegalArgumentException(new StringBuffer(
					"The directory '").append(dir.getAbsolutePath()).append(
					"' does not exist and is needed ").append(
					"to get the results for run ").append(keyName).append(
					". This could be ").append(
					"because the run has not been completed yet or the output ")
					.append("directory is not set correctly.").toString());
		}

		// get the list and search for the file ...
		String[] files = dir.list();
		if ((files == null) || (files.length == 0)) {
			throw new IllegalArgumentException(new StringBuffer(
					"The directory '").append(dir.getAbsolutePath()).append(
					"' is empty. Files are needed ").append(
					"to get the results for run ").append(keyName).append(
					". This could be ").append(
					"because the run has not been completed yet or the output "
							+ "directory is not set correctly.").toString());
		}

		String runName = scenario.getFileName();

		// add files to Vector if they are the results files
		Vector results = new Vector();
		int numFiles = files.length;
		for (int i = 0; i < numFiles; i++) {
			// Only files whose names begin with the Scenario's file name count as results. Other
			// files in the run directory are ignored, and the result may be an empty array.
			if (files[i].startsWith(runName)) {
				results.add(new StringBuffer().append(dir).append(Main.FILESEP)
						.append(files[i]).toString());
			}
		}

		// convert Vector to array of Strings for return to caller
		String[] resultsFilenames = new String[results.size()];
		results.copyInto(resultsFilenames);

		// and return to caller
		return resultsFilenames;
	}

	/**
	 * Get the results file for the run corresponding with the specified key,
	 * Chemical and units. It finds the file by looking for the Chemical and
	 * units in the file name. Returns null if no file is found.
	 * 
	 * @param key
	 *            The key needed to get the directory and name of the run.
	 * @param chemFileName
	 *            the Chemical's file name
	 * @param unitsStr
	 *            the suffix indicating the type of units
	 * 
	 * @return Returns the absolute filename for the results file for this run.
	 *         Returns null if there is no results file yet.
	 * 
	 * @exception IOException
	 *                for any problems finding file
	 * 
	 * @see #runStatusDir
	 */
	protected String findResultsFileFor(Object key, String chemFileName,
			String unitsStr) throws IOException {
		// get the directory for the run
		Pair p = (Pair) runStatusDir.get(key);

		String[] files = findResultsFilesForRun(key);
		int numFiles = files.length;
		int i = 0;
		for (i = 0; i < numFiles; i++) {

			// check to see if this is the correct Chemical and if this is the
			// correct type of units
			if (files[i].indexOf(chemFileName) > 0) {
				if (files[i].indexOf(unitsStr) > 0) {
					break;
				}
			}

		}
		// The first file containing both the chemical name and the units suffix is chosen. Null
		// means no matching file exists yet.
		if (i == numFiles) {
			return null; // no file found...
		}

		// create new file
		File requestedFile = new File(files[i]);
		if (!(requestedFile.exists())) {
			return null; // the file may not have been created yet
		}
		return requestedFile.getAbsolutePath();

	}

	/**
	 * Get the number of runs this SensitivityAnalysis makes (props.length + 1
	 * for BASE CASE).
	 * 
	 * @see #getNumProps
	 * 
	 * @return Returns the total number of runs.
	 */
	public int getNumRuns() {
		return getNumProps() + 1;
	}

	/**
	 * Get the number of properties to vary.
	 * 
	 * @return Returns the number of properties to vary for this
	 *         SensitivityAnalysis
	 */
	public int getNumProps() {
		if (oldAndNewObjects == null) {
			return 0;
		}
		int count = 0;
		for (ArrayIterator i = oldAndNewObjects.begin(); !i.atEnd(); i
				.advance()) {
			OldAndNewPropertiedObject obj = (OldAndNewPropertiedObject) i.get();
			// This counts new properties across all owners, and an empty or null owner list gives
			// 0.
			count += obj.getNewProperties().size();
		}
		return count;
	}

	/**
	 * Read in the statistics file.
	 * 
	 * @param ma
	 *            the accumulator for non-fatal exceptions
	 * 
	 * @exception IOException
	 *                for reading problems
	 * @exception TRIMException
	 *                for a missing required column in the statistics file
	 * @exception PropertyException
	 *                for getting Property values
	 */
	public void readStatisticsFile(MessageAccumulator ma) throws IOException,
			TRIMException, PropertyException {
		// if we don't have an OldAndNewPropertiedObject, throw an exception
		if ((oldAndNewObjects == null) || (oldAndNewObjects.size() == 0)) {
			throw new IllegalArgumentException(
					"There are no Properties selected to vary for this analysis.\n"
							+ "Please select some Properties to vary.");
		}

		if (statsData == null) { // if null, create it...
			statsData = new HashMap(new CaseInsensitivePredicate(), false);
		} else {
			statsData.clear();
		}

		// get size for CV and distribution type array
		coeffVars = new double[getNumProps()];
		distributions = new int[getNumProps()];

		// read the file
		BufferedReader reader = null;
		try {
			if (statisticsFile == null || statisticsFile.trim().length() == 0) {
				throw new IllegalArgumentException(
						"The statistics file name cannot be empty in SensitivityAnalysis.readStatisticsFile()");
			}
			int lineNumber = 0;
			reader = new BufferedReader(new FileReader(statisticsFile));

			// read file header
			StringTokenizer st = new StringTokenizer(reader.readLine(), ",");
			int numColumns = st.countTokens();

			// verify the columns and get their indices
			String current = null;
			int col = 0;
			int[] columnIndices = new int[expectedStatFileColumns.length];
			Arrays.fill(columnIndices, -1);
			while (st.hasMoreTokens()) {
				current = st.nextToken().trim();
				// Header columns are matched by name without regard to case and may come in any
				// order. Extra columns are ignored, and all eight expected columns are required.
				for (int i = expectedStatFileColumns.length - 1; i >= 0; i--) {
					if (expectedStatFileColumns[i].equals(current)) {
						columnIndices[i] = col; // save the column to read in...
					}
				}
				col++;
			}
			for (int i = columnIndices.length - 1; i >= 0; i--) {
				if (columnIndices[i] == -1) {
					throw new TRIMException(new StringBuffer("The file '")
							.append(statisticsFile).append(
									"' does not contain a column called '")
							.append(expectedStatFileColumns[i]).append("'.\n")
							.append(
									"This column is required to perform the analysis.")
							.toString());
				}
			}

			// now ready to read each line
			col = 0;
			String line = reader.readLine();
			String[] values = new String[numColumns];
			String[] lineToStore = null;
			while (line != null) {
				// Delimiters are returned as tokens so that an empty field between two commas
				// advances the column. For example, "a,,b" stores "a" in column 0 and "b" in
				// column 2.
				Arrays.fill(values, "");
				st = new StringTokenizer(line, ",", true);
				while (st.hasMoreTokens() && col < numColumns) {
					current = st.nextToken().trim();

					// check for comma and no value
					if (current.equals(",")) {
						col++; // increment col counter and skip to next column
						// value and leave this one blank
					} else { // read it in
						values[col] = current;
					}
				}

				// now, create a new line
				lineToStore = new String[expectedStatFileColumns.length];
				// The stored line is always in expectedStatFileColumns order, so PROPERTY, CV and
				// the other constants index it whatever the file's column order.
				for (int j = expectedStatFileColumns.length - 1; j >= 0; j--) {
					for (int k = values.length - 1; k >= 0; k--) {
						if (columnIndices[j] == k) {
							lineToStore[j] = values[k];
						}
					}
				}
				col = 0; // reset read in counter

				// this value has been read in, store it
				// if this variable has been read in before, merge lines
				CaseInsensitiveString propName = new CaseInsensitiveString(
						lineToStore[PROPERTY]);
				// Several lines for the same Property name are kept together in one Array, in file
				// order.
				Array propData = (Array) statsData.remove(propName);
				if (propData == null) {
					propData = new Array();
				}
				propData.add(lineToStore);
				statsData.put(propName, propData);

				line = reader.readLine(); // advance to next line
			}

		} finally {

			// close the file
			if (reader != null) {
				reader.close();
			}
			reader = null;
		}

		// now, verify that all the property names are found
		// in statsData
		verifyPropertiesAndStatistics(ma);
	}

	/**
	 * Set the Scenario for this SensitivityAnalysis.
	 * 
	 * @param scenario
	 *            the new Scenario
	 */
	public void setScenario(Scenario scenario) {
		this.scenario = scenario;
	}

	/**
	 * Show the SensitivityAnalysisGUI, opening it if necessary.
	 * 
	 * @param rootObject
	 *            the root object of the application
	 */
	public void showGUI(RootObject rootObject) {
		if (!haveReadRunStatusFile) {
			try {
				readRunStatusFile();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

		if (baseOutputDir == null) {
			setOutputDirectory(scenario.getOutputDirectory().toString());
		}
		runFile = new RunFile("Sensitivity", scenario);
		// get status file name and create it if it does not exist
		statusFile = new StringBuffer(String.valueOf(baseOutputDir)).append(Main.FILESEP)
				.append("RunStatus.txt").toString();
		createNeededSubdirectories(statusFile); // create any subdirs needed to
		// write the file
		File f = new File(statusFile);
		// Only a missing status file gets the header, so existing statuses are never overwritten
		// here.
		if (!(f.exists())) {
			try {
				BufferedWriter propValueFile = new BufferedWriter(
						new FileWriter(statusFile));

				// write header
				propValueFile
						.write("Property; Object; old value; new value; status; File name");
				propValueFile.newLine();
				propValueFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.showGUI(rootObject);
	}

	/**
	 * Translate the class of obj and return a somewhat intuitive name. This is
	 * a convenience method for translating the class name into an intuitive,
	 * readable name.
	 * 
	 * @param obj
	 *            the object to get the name of
	 * 
	 * @return Returns a human friendly name describing this object.
	 * 
	 * @exception IllegalArgumentException
	 *                if the object is not know about
	 */
	public static String translateObjectName(PropertiedObject obj) {
		// A CompositeCompartment is reported as a Compartment. An unknown type throws instead of
		// returning a name.
		if ((obj instanceof Compartment) || (obj instanceof CompositeCompartment)) {
			return "Compartment";
		} else if (obj instanceof VolumeElement) {
			return "VolumeElement";
		} else if (obj instanceof Chemical) {
			return "Chemical";
		} else if (obj instanceof Scenario) {
			return "Scenario";
		} else if (obj instanceof PointSource) {
			return "Source";
		} else if (obj instanceof Link) {
			return "Link";
		} else if (obj instanceof Algorithm) {
			return "Algorithm";
		}
		throw new IllegalArgumentException(new StringBuffer(
				"Object name not found for '").append(
				obj.getReadableClassName(false)).append("'").toString());
	}

	/**
	 * Find and verify that all the Properties being varied are in the
	 * statistics file, and set the CV and distribution for each of them.
	 * Problems are reported to the MessageAccumulator.
	 * 
	 * @param ma
	 *            the accumulator for non-fatal problems
	 * 
	 * @see #statsData
	 * 
	 * @exception TRIMException
	 *                for TRIM exceptions
	 * @exception PropertyException
	 *                for Property reading exceptions
	 */
	public void verifyPropertiesAndStatistics(MessageAccumulator ma)
			throws TRIMException, PropertyException {
		boolean[] objsFound = new boolean[1]; // holds whether an object is found
												// or not during the entry
												// search
		Array array = new Array();
		PropertiedObject[] objects = null;
		Property prop = null;
		Property oldProp = null;

		Property[] props = getMatchingProperties(0);

		int numProps = props.length;
		for (int i = 0; i < numProps; i++) {
			prop = props[i];
			OldAndNewPropertiedObject oan = findPropertyOwner(prop);
			objects = oan.getObjects();

			// get the object type and names
			String objType = "";
			CaseInsensitiveString[] objNames = new CaseInsensitiveString[0];
			if (objects.length > 0) { // at least one object has this property
				objType = objects[0].getReadableClassName(false);
				objNames = new CaseInsensitiveString[objects.length];
				for (int z = objNames.length - 1; z >= 0; z--) {
					objNames[z] = new CaseInsensitiveString(objects[z]
							.toString());
				}
			}
			Arrays.fill(objsFound, false);

			// check to make sure that the value was changed
			// get default value
			oldProp = (Property) newToOldMap.get(prop);

			// check original and new for equality
			if (getRunStatus(prop).equals("Successful")) {
				if (prop instanceof TimeVaryingProperty) {
					// check to see if multiplicative factor is 1
					if (((TimeVaryingProperty) prop).getMultiplicativeFactor() == 1.0) {
						ma.add("Value not varied", new StringBuffer(
								"The values for Property '").append(
								prop.getName()).append("' with Chemical '")
								.append(prop.getQualifier()).append(
										"' have not been varied.").append(
										" All properties in a Sensitivity Analysis must be varied.")
								.toString());
						continue; // try next property
					}
				} else if (oldProp.getDouble(objects[0], context) == prop
						.getDouble(objects[0], context)) {
					ma.add("Value not varied", new StringBuffer(
							"The values for Property '").append(
							prop.getName()).append("' with Chemical '").append(
							prop.getQualifier()).append("' have not been "
							+ "varied.").append(
							" All properties in a Sensitivity Analysis must "
									+ "be varied.").toString());
					continue; // try next property
				}
			}

			// same chemical for all the objects, so go ahead and get it now
			String propName = prop.getName();
			String chemName = prop.getQualifier();

			// make  pass through each object's unique name
			for (int o = objNames.length - 1; o >= 0; o--) {
				// check to see if this key is in the entries file
				String[] statsLine = findEntryInStatisticsFile(propName,
						chemName, objType, objNames[o].toString());
				if (statsLine != null) {
					// found the line, make sure that everything else is there
					if (statsLine[DISTRIBUTION].equals("normal")) {
						distributions[i] = DIST_NORMAL;
					} else if (statsLine[DISTRIBUTION].equals("lognormal")) {
						distributions[i] = DIST_LOGNORMAL;
					} else if (statsLine[DISTRIBUTION].equals("uniform")) {
						distributions[i] = DIST_UNIFORM;
					} else if (statsLine[DISTRIBUTION].equals("constant")) {
						distributions[i] = DIST_CONSTANT;
					} else if (statsLine[DISTRIBUTION].equals("")) {
						distributions[i] = DIST_CONSTANT; // default is constant
					}

					String cvStr = statsLine[CV];

					// check for N/A in CV field
					if (cvStr.equalsIgnoreCase("na")) {
						if (distributions[i] == DIST_UNIFORM) {

							// fine, use the min and max values
							double min = 0.0;
							String minStr = statsLine[MINIMUM];
							if (minStr != null && minStr.length() > 0) {
								min = Double.parseDouble(minStr);
							} else {
								ma
										.add(
												"Min and Max required.",
												new StringBuffer(
														"A minimum and maximum value are required for all uniform distributions")
														.append(
																"in the statistics file. Please check the entry for '")
														.append(propName)
														.append("'.")
														.toString());
							}
							double max = 1.0;
							String maxStr = statsLine[MAXIMUM];
							if (maxStr != null && maxStr.length() > 0) {
								max = Double.parseDouble(maxStr);
							} else {
								ma
										.add(
												"Min and Max required.",
												new StringBuffer(
														"A minimum and maximum value are required for all uniform distributions")
														.append(
																"in the statistics file. Please check the entry for '")
														.append(propName)
														.append("'.")
														.toString());
							}
							coeffVars[i] = (max - min) / ((max + min) * SQRT_3);
						} else {
							ma
									.add("CV required.", new StringBuffer(
											"A CV is required for the '")
											.append(statsLine[DISTRIBUTION])
											.append(
													"' distribution for Property '")
											.append(propName).append(
													"' in the Statistics file.")
											.toString());
						}
					} else { // read the cv directly, no matter what the
								// distribution type is.
						coeffVars[i] = Double.parseDouble(cvStr);
					}

					// if the property is a lognormal distribution and the
					// property value is 0.0, then use the mean and standard
					// deviation from the DIST_PARAM_1 and DIST_PARAM_2
					// columns of the statistics file to set the CV.
					if (distributions[i] == DIST_LOGNORMAL) {
						// is the current value 0.0...
						if (prop.getDouble(objects[0], context) == 0.0) {

							// then we need to read the mean and std deviation.
							String meanStr = statsLine[MonteCarloAnalysis.PARAM_1];
							// use mean and stdev
							if (meanStr == null || meanStr.trim().length() == 0) {
								ma
										.add(
												"Mean & Std. Dev needed",
												new StringBuffer("Property '")
														.append(propName)
														.append("' has a value of 0.0 ")
														.append(
																"and uses a lognormal distribtion. A lognormal distribution cannot have ")
														.append(
																" a mean of 0.0. Please specify a mean and a standard deviation in the ")
														.append(
																"DIST_PARAM_1 and DIST_PARAM_2\ncolumns of the statistics file.")
														.toString());
							}

							String stdevStr = statsLine[MonteCarloAnalysis.PARAM_2];
							if (stdevStr == null
									|| stdevStr.trim().length() == 0) {
								ma
										.add(
												"Mean & Std. Dev needed",
												new StringBuffer("Property '")
														.append(propName)
														.append("' has a value of 0.0 ")
														.append(
																"and uses a lognormal distribtion. A lognormal distribution cannot have ")
														.append(
																" a mean of 0.0. Please specify a mean and a standard deviation in the ")
														.append(
																"DIST_PARAM_1 and DIST_PARAM_2\ncolumns of the statistics file.")
														.toString());
							}
							// now, calculate the cv...
							if (meanStr != null && meanStr.trim().length() > 0
									&& stdevStr != null && stdevStr.trim().length() > 0) {
							coeffVars[i] = Double.parseDouble(stdevStr)
									/ Double.parseDouble(meanStr);
							}
						}
					}
					break;
				}
				// if the key wasn't found, then complain!
				ma
						.add("Property not found", new StringBuffer(
								"There was no entry found in the file '")
								.append(statisticsFile).append(
										"' for the Property '").append(
										propName).append("' with Chemical '")
								.append(chemName).append("' in ").append(
										objType).append(" '").append(
										objNames[o]).append(
										"'. Please verify that "
												+ "this information is in the statistics file.")
								.toString());
			} // end of for each object

		} // end of for each Property
	}
}
