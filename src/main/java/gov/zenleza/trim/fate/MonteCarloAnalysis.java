package gov.zenleza.trim.fate;

import DistLib.lognormal;
import DistLib.normal;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;
import com.objectspace.jgl.Pair;

import drasys.or.matrix.VectorI;
import drasys.or.nonlinear.AccuracyException;
import drasys.or.prob.BaysDurhamShuffle;
import drasys.or.prob.NormalDistribution;
import drasys.or.prob.UniformDistribution;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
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
import gov.zenleza.trim.property.OldAndNewPropertiedObject;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.BufferedTRIMResultsFileReader;
import gov.zenleza.trim.util.CaseInsensitivePredicate;
import gov.zenleza.trim.util.CaseInsensitiveString;
import gov.zenleza.trim.util.DebugHelper;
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
import java.io.StreamTokenizer;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Draws values for the selected Properties by random or Latin hypercube sampling and writes them
 * to PropertyValues.csv, one row per run. It then runs one simulation per row and collects the
 * results into summary files. Each run is numbered from 1 and kept at position run − 1 of
 * runStatusDir as a Pair of status and directory; the same data is mirrored in RunStatus.txt
 * inside outputDir. Every random generator in this class is built from the single seed field, so a
 * given seed repeats a sample. useUnits and unitsSuffixes share the indices 0, 1 and 2.
 * numStepsToAverage values of -1 and -2 select averaging methods instead of an interval.
 */
public class MonteCarloAnalysis extends AggregatePropertiedObject implements
        ObjectChooser, Serializable, RunObserver {
    static final long serialVersionUID = 1L;

    /**
     * The Scenario to which this object belongs.
     */
    protected Scenario scenario = null;

    /**
     * The RunFile to be used to run the analysis.
     */
    protected transient RunFile runFile = null;

    /**
     * The RunController used to execute the analysis.
     */
    protected transient RunController runController = null;

    /**
     * The ValueContext needed to access calculated properties for the
     * Chemicals.
     */
    protected static transient ValueContext context = new ValueContext(
            new Date());

    /**
     * The number formatter used for printing numbers to the user.
     */
    protected static QuickNumberFormat qformat = QuickNumberFormat
            .getInstance(true, 6);

    /**
     * The earliest time at which a simulation was started.
     */
    protected long earliestSimulation = 0;

    /**
     * The number of simulation hours for which values will be averaged in the
     * results files.
     */
    protected int numStepsToAverage = 0;

    /**
     * The date at which to extract results from the output files.
     */
    protected long resultsDate = Long.MAX_VALUE;

    /**
     * The constant value of the square root of 3.
     */
    public static final double SQRT_3 = Math.sqrt(3.0);

    /**
     * An instance variable to hold the BufferedReader when reading the contents
     * of the property input file. Hold it in an instance variable so that it
     * doesn't need to be re-opened and closed every time.
     */
    private transient BufferedReader propFileReader = null;

    /**
     * A helper object to calculate the time-weighted averaging for each file
     * requested.
     */
    private static TimeWeightedAverager averager = new TimeWeightedAverager();

    /**
     * The filename on disk of the statistics file.
     */
    protected String statisticsFile = null;

    /**
     * An object to hold the data from the statistics file. The hashtable key is
     * a CaseInsensitiveString with the name of the Property and the data is an
     * array of String arrays holding each entry for that Property. There can be
     * multiple entries for the same property if it uses multiple Chemicals.
     */
    protected HashMap statsData = new HashMap(
            new CaseInsensitivePredicate(), false);

    /**
     * The array holding the coefficient of variation for each selected
     * Property.
     */
    protected double[] coeffVars = null;

    /**
     * The array holding the indices of the distributions for each selected
     * Property.
     */
    protected int[] distributions = null;

    /**
     * The seed for the random number generator used to pick the simulation
     * values.
     */
    protected long seed = System.currentTimeMillis();

    /**
     * The possible values for selecting a random sampling method.
     */
    public static final byte RANDOM_SAMPLING = 0;

    /**
     * The possible values for selecting a Latin hypercube sampling method.
     */
    public static final byte LATIN_SAMPLING = 1;

    /**
     * The selected sampling method: random or Latin hypercube.
     */
    protected byte samplingType = RANDOM_SAMPLING;

    /**
     * The possible indices for the distribution types of the Properties in the
     * analysis.
     */
    public static final int DIST_NONE = -1, DIST_CONSTANT = 0,
            DIST_UNIFORM = 1, DIST_NORMAL = 2, DIST_LOGNORMAL = 3,
            DIST_TRIANGULAR = 4, DIST_GAMMA = 5, DIST_BETA = 6;

    /**
     * The column names expected in the statistics file.
     */
    protected static CaseInsensitiveString[] expectedStatFileColumns = { new CaseInsensitiveString("Property"),
        new CaseInsensitiveString("Chemical"),
        new CaseInsensitiveString("ObjectType"),
        new CaseInsensitiveString("ObjectName"),
        new CaseInsensitiveString("CV"),
        new CaseInsensitiveString("Minimum"),
        new CaseInsensitiveString("Maximum"),
        new CaseInsensitiveString("Distribution"),
        new CaseInsensitiveString("Dist_Param_1"),
        new CaseInsensitiveString("Dist_Param_2"),
        new CaseInsensitiveString("Dist_Param_3")
    };

    /**
     * The index in the expectedStatFileColumns array where the Property name is
     * expected.
     */
    protected static int PROPERTY = 0;

    /**
     * The index in the expectedStatFileColumns array where the Chemical's name
     * is expected.
     */
    protected static int CHEMICAL = 1;

    /**
     * The index in the expectedStatFileColumns array where the Property's
     * object type is expected.
     */
    protected static int OBJECTTYPE = 2;

    /**
     * The index in the expectedStatFileColumns array where the Property's
     * object name is expected.
     */
    protected static int OBJECTNAME = 3;

    /**
     * The index in the expectedStatFileColumns array where the coefficient of
     * variation for the Property is expected.
     */
    protected static int CV = 4;

    /**
     * The index in the expectedStatFileColumns array where the minimum for the
     * Property is expected.
     */
    protected static int MINIMUM = 5;

    /**
     * The index in the expectedStatFileColumns array where the maximum for the
     * Property is expected.
     */
    protected static int MAXIMUM = 6;

    /**
     * The index in the expectedStatFileColumns array where the distribution
     * type for the Property is expected.
     */
    protected static int DISTRIBUTION = 7;

    /**
     * The index in the expectedStatFileColumns array where the first parameter
     * to the probability distribution is expected.
     */
    protected static int PARAM_1 = 8;

    /**
     * The index in the expectedStatFileColumns array where the second parameter
     * to the probability distribution is expected.
     */
    protected static int PARAM_2 = 9;

    /**
     * The index in the expectedStatFileColumns array where the third parameter
     * to the probability distribution is expected.
     */
    protected static int PARAM_3 = 10;

    /**
     * The list of compartments of interest.
     */
    protected DList compsOfInterest = new DList();

    /**
     * The list of chemicals of interest.
     */
    protected DList chemsOfInterest = new DList();

    /**
     * The array of booleans determining which units to use to report results:
     * 0=mass, 1=moles, 2=concentration.
     */
    protected boolean[] useUnits = new boolean[3];

    /**
     * The suffixes attached to the names of the result files, to differentiate
     * mass, moles, and concentration files.
     */
    protected String[] unitsSuffixes = { "_mass", "_moles", "_conc" };

    /**
     * The name of the file to store the status of each run. The subdirectory
     * that is to hold the Run' output is also included in this file.
     */
    protected String runStatusFilename = null;

    /**
     * The top-level output directory.
     */
    protected String topOutputDir = null;

    /**
     * The output directory for the analysis.
     */
    protected String outputDir = null;

    /**
     * The status and output subdirectory for each run.
     */
    protected Array runStatusDir = new Array();

    /**
     * An array holding the names of the results files for each run, indexed by
     * run; each entry is an array of strings with the filenames.
     */
    protected Array runFiles = new Array();

    /**
     * The saved index numbers for every property selected for the analysis. The
     * key to this hashtable is a Property instance and the contents is the
     * column index of that property in the property values file.
     */
    protected HashMap propIndices = new HashMap();

    /**
     * The name of the file that will hold the values for the properties in this
     * analysis.
     */
    protected String propValuesFile = null;

    /**
     * Flag to indicate whether or not the sampling for this analysis has been
     * completed.
     */
    private boolean samplingDone = false;

    /**
     * The total number of runs executed in this analysis.
     */
    protected int numRuns = 0;

    /**
     * The number of intervals to use with a Latin Hypercube sampling of the
     * input values.
     */
    protected int numIntervals = 0;

    /**
     * Results summaries equivalent to the results of running the analysis.
     */
    protected Array outputResultSummaries = new Array();

    /**
     * Notification code to indicate that the number of runs has changed and the
     * sampling must be redone before running the analysis.
     */
    public static final int RUNS_CHANGED = 222;

    /**
     * Flag to indicate whether or not the RunStatus file has been read into
     * memory. NB: This flag must be transient: when the object is deserialized,
     * it should be false so that the status file is always read.
     */
    private transient boolean haveReadRunStatusFile = false;

    /**
     * Construct a new instance that belongs to the given Scenario.
     * 
     * @param name
     *            java.lang.String
     * @param scenario
     *            gov.zenleza.trim.component.Scenario
     */
    public MonteCarloAnalysis(String name, Scenario scenario) {
        super(name);
        if (scenario == null) {
            throw new IllegalArgumentException(
                    "The Scenario cannot be null in MonteCarloAnalysis().");
        }
        this.scenario = scenario;
        // setOutputDir sets outputDir, which propValuesFile below depends on. topOutputDir is
        // still null at this point, so no status file is written.
        setOutputDir(scenario.getOutputDirectory().toString());
        if (runStatusDir == null) {
            runStatusDir = new Array();
        }
        if (runFiles == null) {
            runFiles = new Array();
        }

        propValuesFile = outputDir + Main.FILESEP + "PropertyValues.csv";

        try {
            // resultsDate defaults to the simulation end and becomes 0 when that property cannot
            // be read.
            resultsDate = scenario.getPropertyNoException(
                    "simulationEndDateTime", "").getDate(null).getTime();
        } catch (PropertyException pe) {
            resultsDate = 0L;
        }

        // do this last
        haveReadRunStatusFile = true;
    }

    /**
     * Create all of the output files requested by the user and place the
     * results in them. This method is called when the 'Create all results
     * files' button is pressed. For each requested units type and chemical,
     * one file is written holding the values of every Compartment of interest
     * for every run.
     * 
     * @exception java.lang.Exception
     */
    public void createResultsSummaries() throws Exception {

        if (!haveReadRunStatusFile) {
            readRunStatusFile();
        }

        int numRuns = runStatusDir.size();
        String baseDir = topOutputDir + Main.FILESEP + "MonteCarlo"
                + Main.FILESEP + getFileName() + Main.FILESEP;

        // create all the requested files, one for each requested chemical

        // check to see if one of the units is selected
        if (!useUnits[SensitivityAnalysis.MASS_UNITS]
                && !useUnits[SensitivityAnalysis.MOLES_UNITS]
                && !useUnits[SensitivityAnalysis.CONC_UNITS]) {
            throw new TRIMException(
                    "You must select one set of units to work with.");
        }

        if (compsOfInterest == null || compsOfInterest.size() == 0) {
            throw new TRIMException(
                    "You must select at least one Compartment in which\nto view results.");
        }

        if (chemsOfInterest == null || chemsOfInterest.size() == 0) {
            throw new TRIMException(
                    "You must select at least one Chemical\nto view results.");
        }

        boolean steadyState = scenario.getBooleanProperty(
                "simulateSteadyState", "", context);
        if (steadyState) {
            long startDate = scenario.getDateTimeProperty(
                    "simulationBeginDateTime", "", context).getTime();
            int simTimeStep = scenario.getIntProperty("simulationTimeStep", "",
                    context);
            int simStepsPerOutput = scenario.getIntProperty(
                    "simulationStepsPerOutputStep", "", context);
            // Steady state reads results at start + timeStep (hours) × stepsPerOutput, one output
            // step after the start.
            resultsDate = startDate + simTimeStep * simStepsPerOutput * 3600000L;
        } else {
            // -1 and -2 select averager methods 1 and 2 instead of a fixed interval.
            if (numStepsToAverage == SensitivityAnalysis.AVERAGE_MONTHLY) {
                averager.setAveragingMethod(TimeWeightedAverager.MONTHLY);
            } else if (numStepsToAverage == SensitivityAnalysis.AVERAGE_ANNUAL) {
                averager.setAveragingMethod(TimeWeightedAverager.ANNUAL);
            } else {
                // see that the averaging interval is a multiple of
                // the time between output times
                Property simTimeStepProp = scenario
                        .getProperty("simulationTimeStep");
                Property stepsPerOutputProp = scenario
                        .getProperty("simulationStepsPerOutputStep");
                int hoursPerStep = simTimeStepProp.getInt(null);
                int stepsPerOutputStep = stepsPerOutputProp.getInt(null);
                // The interval is counted in output steps. With a 1-hour time step and 6 steps per
                // output, outputHours is 6, so 24 hours averages over 4 outputs and 20 hours
                // throws.
                long outputHours = (long) hoursPerStep * stepsPerOutputStep;
                if ((numStepsToAverage % outputHours) != 0) {
                    throw new TRIMException(
                            "The number of hours for the average interval must be an even\n"
                            + "multiple of the number of hours between each output time step.\n"
                            + "Use an interval like " + outputHours + ", "
                            + 2 * outputHours + ", " + 3 * outputHours
                            + " or " + 4 * outputHours + ".");
                }

                averager.setAveragingInterval((int) (numStepsToAverage / outputHours));
            }
        }
        // averager is static, so every analysis shares these settings; each call here sets them
        // before use.
        averager.setDelimiter(";");

        // One file is made for each selected unit and each Chemical: 2 units and 3 Chemicals give
        // 6 files. Each file has one row per run and one column per Compartment of interest.
        for (int u = 0; u < 3; u++) {
            if (!useUnits[u]) {
                continue;
            }
            DListIterator c = chemsOfInterest.begin();
            while (!c.atEnd()) {
                Chemical chem = (Chemical) c.get();

                String filename = baseDir + Main.FILESEP + scenario.getFileName()
                        + "_" + chem.getFileName() + unitsSuffixes[u] + ".txt";

                BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
                writer.write("Results from Monte Carlo runs for Scenario "
                        + scenario.getName() + " at time "
                        + Scenario.dateTimeFormat.format(new Date(resultsDate)));
                writer.newLine();
                writer.write("Compartment" + ";");
                int ctr = 0;
                DListIterator i = compsOfInterest.begin();
                while (!i.atEnd()) {
                    Compartment comp = (Compartment) i.get();
                    writer.write(comp.toString());
                    if (ctr < compsOfInterest.size() - 1) {
                        writer.write(";");
                    }
                    i.advance();
                    ctr++;
                }
                writer.newLine();
                writer.write("Units" + ";");

                // Units are read from the first run whose status is Successful or Warnings; if
                // there is none, this throws.
                int firstDoneRun = 0;
                for (int idx = 1; idx <= numRuns; idx++) {
                    String runStatus = getRunStatus(idx);
                    if (runStatus.equals("Successful")
                            || runStatus.equals("Warnings")) {
                        firstDoneRun = idx;
                        break;
                    }
                }
                if (firstDoneRun == 0) {
                    throw new TRIMException(
                            "No runs have been performed yet.\nYou must perform some runs before collating results.");
                }

                String[] unitsStrs = extractUnitsForRun(firstDoneRun,
                        chem.getFileName(), unitsSuffixes[u]);
                for (int idx = 0; idx < unitsStrs.length; idx++) {

                    writer.write(unitsStrs[idx]);
                    if (idx < unitsStrs.length - 1) {
                        writer.write(";");
                    }
                }
                writer.newLine();

                for (int r = 1; r <= numRuns; r++) {
                    writer.write("Run " + r + ";");

                    String runStatus = getRunStatus(r);
                    if (runStatus.equals("Successful")
                            || runStatus.equals("Warnings")) {

                        String[] values = extractCompartmentValuesForRun(r,
                                chem.getFileName(), unitsSuffixes[u],
                                steadyState);

                        for (int idx = 0; idx < values.length - 1; idx++) {
                            writer.write(values[idx]);
                            writer.write(";");
                        }
                        writer.write(values[values.length - 1]);
                    } else {
                        // A run that has not finished gets one "n/a" per Compartment, so every row
                        // keeps the header's column count.
                        int numComps = compsOfInterest.size();
                        for (int idx = 0; idx < numComps - 1; idx++) {
                            writer.write("n/a;");
                        }
                        writer.write("n/a");
                    }
                    writer.newLine();
                }

                writer.close();
                c.advance();
            } // for each requested chemical
        } // for each requested units
    } // createResultsSummaries()

    /**
     * Overridden to reset the sampling flag and notify observers of the change.
     * Also writes the run status file to disk.
     * 
     * @param oldAndNew
     *            gov.zenleza.trim.property.OldAndNewPropertiedObject
     */
    public void addOldAndNewPropertiedObject(OldAndNewPropertiedObject oldAndNew) {
        if (!haveReadRunStatusFile) {
            readRunStatusFile();
        }
        // Changing the varied Properties invalidates the sampled values, so samplingDone is
        // cleared.
        super.addOldAndNewPropertiedObject(oldAndNew);
        writeRunStatusFile();
        samplingDone = false;
        notifyObservers(PROPERTIES_CHANGED);
    }

    /**
     * Return the GUIObserver used to view and edit this object.
     * 
     * @param rootObject
     *            gov.zenleza.trim.property.RootObject
     * @return gov.zenleza.trim.util.GUIObserver
     */
    public GUIObserver createGUI(RootObject rootObject) {
        if (!haveReadRunStatusFile) {
            // Errors are printed rather than thrown so the GUI still opens.
            try {
                readRunStatusFile();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        return new MonteCarloAnalysisGUI(scenario, rootObject, this);
    }

    /**
     * Create the RunFile needed to execute this analysis and export it to disk.
     * 
     * @exception java.lang.Exception
     */
    public void createRunFile() throws Exception {
        if (!haveReadRunStatusFile) {
            readRunStatusFile();
        }

        // create directory structure for input and output directories
        createNeededSubdirectories(propValuesFile);
        // first, generate the new Property values for each run
        if (samplingDone == false) {
            // Sampling must come first, because the loop below reads each value back from the file
            // that performSampling writes.
            performSampling();
        }

        // Property values are created and saved
        Property[] props = getMatchingProperties(0);
        getOriginalProperties();
        // find the owners of the Properties
        if (oldAndNewObjects == null || oldAndNewObjects.size() == 0) {
            throw new IllegalArgumentException(
                    "There are no Properties selected to vary for this analysis.\n"
                    + "Please select some Properties to vary.");
        }
        DList chems = scenario.getOutdoorEnvironment().getChemicals();

        String outputDir = scenario.getOutputDirectory().getAbsolutePath() + Main.FILESEP + "MonteCarlo" + Main.FILESEP
                + getFileName();

        // add property changes in runFile
        ObjectWrapper scenWrap = new ObjectWrapper(scenario.getName(), 24);
        int numProps = props.length;
        PropertiedObject[][] objectsForProps = new PropertiedObject[numProps][];
        int[] objTypesForProps = new int[numProps];
        for (int p = 0; p < numProps; p++) {
            OldAndNewPropertiedObject oan = findPropertyOwner(props[p]);
            objectsForProps[p] = oan.getObjects();
            // NB: assume that there is only one type and name for these
            // objects
            String objTypeName = SensitivityAnalysis.translateObjectName(objectsForProps[p][0]);

            if (objTypeName.equals("Compartment")) {
                objTypesForProps[p] = 22;
            } else if (objTypeName.equals("VolumeElement")) {
                objTypesForProps[p] = 26;
            } else if (objTypeName.equals("Chemical")) {
                objTypesForProps[p] = 21;
            } else if (objTypeName.equals("Scenario")) {
                objTypesForProps[p] = 24;
            } else if (objTypeName.equals("Source")) {
                objTypesForProps[p] = 25;
            } else if (objTypeName.equals("Link")) {
                objTypesForProps[p] = 23;
            } else if (objTypeName.equals("Algorithm")) {
                objTypesForProps[p] = 20;
            }

            if (objTypesForProps[p] == -1) {
                throw new TRIMException("Object of type "
                                        + objectsForProps[p][0].getReadableClassName(false)
                                        + " was not found in thie Scenario.");
            }
        }

        // Set export of time steps below true
        PropertyWrapper exportTimeStepsDown = new PropertyWrapper();
        exportTimeStepsDown.name = "exportTimeStepsDown";
        exportTimeStepsDown.value = "true";
        scenWrap.newProps.add(exportTimeStepsDown);
        // runFile must be non-null here; executeRunFile sets it to null after running.
        runFile.addObject(scenWrap);

        // Each run gets its own directory "Run<r>" under outputDir, passed to the Scenario as its
        // outputDir.
        for (int r = 1; r <= numRuns; r++) {
            // create the information for a single run
            Run currentRun = new Run("Run" + r, scenario);

            // add new directory name

            String propOutputDir = outputDir + Main.FILESEP + "Run" + r;
            PropertyWrapper dirWrap = new PropertyWrapper();
            dirWrap.name = "outputDir";
            dirWrap.value = propOutputDir;
            scenWrap = new ObjectWrapper(scenario.getFileName(), 24);
            scenWrap.newProps.add(dirWrap);
            currentRun.addObject(scenWrap);

            // getPropertyValueForRun reopens the values file on every call, so this loop scans it
            // numRuns × props.length times.
            for (int p = 0; p < props.length; p++) {
                PropertyWrapper propWrap = new PropertyWrapper();

                propWrap.form = "Constant";
                propWrap.name = props[p].getName();
                propWrap.chem = props[p].getQualifier();
                PropertiedObject[] curObjs = objectsForProps[p];
                ObjectWrapper[] objWraps = new ObjectWrapper[curObjs.length];
                // NB: read the property value from the file on
                // disk, not from the cache array
                propWrap.value = String.valueOf(getPropertyValueForRun(props[p], r));

                for (int objIdx = 0; objIdx < curObjs.length; objIdx++) {
                    objWraps[objIdx] = new ObjectWrapper(
                            curObjs[objIdx].toString(),
                            objTypesForProps[p]);
                    objWraps[objIdx].newProps = new DList();
                    objWraps[objIdx].newProps.add(propWrap);
                    currentRun.addObject(objWraps[objIdx]);
                }

                StringBuffer header = new StringBuffer(
                        "Monte Carlo Analysis for Scenario ");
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

                String outputPrefix = propOutputDir + Main.FILESEP + props[p].getFileName();
                String outputSuffix = "_molesA" + r + ".txt";

                DListIterator dli = chems.begin();
                while (!dli.atEnd()) {
                    Chemical c = (Chemical) dli.get();
                    String chemName = c.getFileName();
                    String filename = outputPrefix + "_" + chemName + outputSuffix;
                    dli.advance();
                }
            }

            // add the current Run to the overall RunFile
            runFile.addRun(currentRun);
        }

        // now export the file to disk
        runFile.export(outputDir + Main.FILESEP + this.runFile.getName() + ".txt");
        writeRunStatusFile();
    } // createRunFile()

    /**
     * Execute the simulations for the given runs, in order.
     * 
     * @param outcome
     *            SimulationOutcome
     * @param runIndices
     *            int [] The index numbers of the runs to execute.
     * @exception java.lang.Exception
     */
    public void executeRuns(SimulationOutcome outcome, int[] runIndices)
            throws Exception {
        // The original outputDir and appendNumberToRun are captured before anything changes, so
        // that finally can put them back whatever fails.
        Property originalOutputDirProp = scenario.getProperty("outputDir");
        Property originalAppendNumProp = scenario.getPropertyNoException(
                "appendNumberToRun", "");
        Property[] props = null;
        Property[] oldProps = null;
        PropertiedObject[][] objects = null;
        int numProps = 0;


        if (!haveReadRunStatusFile) {
            readRunStatusFile();
        }

        try {
            // create and run the Simulations one by one so you can get a
            // simulation outcome
            scenario.setSimulationType((byte) 3);

            // Set the "Append Number" property to false so you don't get
            // multiple
            // runs of "MonteCarloRun1"
            if (originalAppendNumProp == null) {
                // it wasn't defined in the original Scenario; need to create
                // it and set it to false
                Property tmpProp = Property
                        .createNewProperty("", Library
                                .getStandardPropertyType("appendNumberToRun"),
                        false);
                tmpProp = tmpProp.cloneAndSetValue("false");
                scenario.setProperty(tmpProp);
            } else// it was defined in the Scenario; set it to false
            {
                Property tmpProp = originalAppendNumProp.cloneAndSetValue("false");
                scenario.replacePropertyCmd(originalAppendNumProp, tmpProp);
            } // else

            // Mark the current run status as not completed.

            for (int i = 0; i < runIndices.length; i++) {
                setRunStatus(runIndices[i], "Not Completed", true);
            }

            // get the Properties and PropertyOwners sorted by Property
            // name
            props = getMatchingProperties(0);
            numProps = props.length;
            oldProps = getOriginalProperties();
            objects = new PropertiedObject[numProps][];
            for (int p = 0; p < numProps; p++) {
                objects[p] = (findPropertyOwner(props[p])).getObjects();
            }

            int numRuns = runIndices.length;
            // now execute all of the runs
            for (int r = 0; r < numRuns; r++) {
                // read the Property values from the file on disk
                double[] values = getPropertyValuesForRun(runIndices[r]);
                // Values and props must line up one to one, because both follow
                // getMatchingProperties(0) order.
                if (values.length != numProps) {
                    throw new TRIMException(
                            "Number of Property values in file does not equal the number of\n"
                            + "Properties in the analysis.\n"
                            + "props in file: " + values.length
                            + " props in analysis" + numProps);
                }

                // modify each of the Properties and their actual
                // owners
                Property newProp = null;
                for (int p = 0; p < numProps; p++) {
                    newProp = props[p].cloneAndSetValue(String.valueOf(values[p]));
                    PropertiedObject[] po = objects[p];
                    // The new value goes into every owner, because one Property may be shared by
                    // several objects.
                    for (int o = po.length - 1; o >= 0; o--) {
                        po[o].replacePropertyCmd(oldProps[p], newProp);
                    }
                }

                // change the outputDir property of the scenario
                // first, get the old output directory value
                Property outputDirProp = scenario.getProperty("outputDir");
                Property newOutputDirProp = outputDirProp.cloneAndSetValue(getRunDir(runIndices[r]));
                scenario.replacePropertyCmd(outputDirProp, newOutputDirProp);

                // create a new simulation
                outcome.addSimulation("Run " + runIndices[r]);
                Simulation sim = new Simulation("Run" + runIndices[r],
                        scenario, true, false, true, outcome);
                String[] resultsFileNames = sim.getResultsFileNames(Simulation.ALL);
                // message[0] holds the run's result text and message[1..] its results file names,
                // the layout runComplete expects.
                String[] message = new String[resultsFileNames.length + 1];
                // outcome is indexed by position in runIndices, since simulations are added to it
                // in that order. runComplete and the run directories use the run number instead.
                message[0] = outcome.getResultForRun(r);

                // write the errors to file
                if (outcome.doesRunHaveErrors(r)) {
                    String filename = newOutputDirProp.getString(context)
                            + Main.FILESEP + sim.getName() + "_Errors.txt";
                    outcome.writeRunMessagesToFile(r, filename, 90);
                } else {
                    String filename = newOutputDirProp.getString(context)
                            + Main.FILESEP + sim.getName() + "_Warnings.txt";
                    outcome.writeRunMessagesToFile(r, filename, 91);
                }

                // copy the names
                System.arraycopy(resultsFileNames, 0, message, 1,
                        resultsFileNames.length);
                runComplete(runIndices[r], message);
            }
        } finally {
            // reset the simulation type
            scenario.setSimulationType((byte) 0);

            // replace Properties and PropertiedObjects
            for (int p = 0; p < numProps; p++) {
                // numProps is still 0 if the failure came before the Properties were gathered, and
                // then no owner is touched.
                PropertiedObject[] po = objects[p];
                for (int o = po.length - 1; o >= 0; o--) {
                    po[o].replacePropertyCmd(props[p], (Property) oldProps[p].clone());
                }
            }

            // restore the outputDir and append property
            Property outputDirProp = scenario.getProperty("outputDir");
            scenario.replacePropertyCmd(outputDirProp, originalOutputDirProp);
            Property appendNumProp = scenario.getPropertyNoException(
                    "appendNumberToRun", "");
            scenario.replacePropertyCmd(appendNumProp, originalAppendNumProp);
            if (propFileReader != null) {
                BufferedReader oldReader = propFileReader;
                propFileReader = null;
                oldReader.close();
            }
        }  // finally
    } // executeRuns

    /**
     * Execute the simulations specified in the RunFile for the given run
     * indices.
     * 
     * @param outcome
     *            The SimulationOutcome to use for these simulations.
     * @param runIndices
     *            The index numbers of the Runs to execute.
     * @exception java.lang.Exception
     */
    public void executeRunFile(SimulationOutcome outcome, int[] runIndices)
            throws Exception {
        DebugHelper.debugAssert(runFile != null);
        scenario.setSimulationType((byte) 3);

        // Only the first call records its start time.
        if (earliestSimulation == 0) {
            earliestSimulation = System.currentTimeMillis();
        }

        // Mark the current run status as not completed.

        for (int i = 0; i < runIndices.length; i++) {
            setRunStatus(runIndices[i], "Not Completed", true);
        }

        // set the "append number to run" property to false
        Property oldProp = scenario.getPropertyNoException(
                "appendNumberToRun", "");
        Property newProp = null;
        if (oldProp == null) {
            // create it (from library) and set it to false
            newProp = Property
                    .createNewProperty("", Library
                            .getStandardPropertyType("appendNumberToRun"),
                    false);
            newProp = newProp.cloneAndSetValue("false");
            scenario.setProperty(newProp);
        } else {
            // reset to false
            newProp = oldProp.cloneAndSetValue("false");
            scenario.setProperty(newProp);
        }

        // now create and run the RunController
        runController = new RunController("Monte Carlo",
                scenario);
        // The analysis observes the controller only for the length of this call and receives
        // runComplete for each run.
        runController.addRunObserver(this);
        runController.addRunFile(this.runFile);
        runController.executeRunFile(runFile, runIndices, outcome);
        runController.removeRunObserver(this);
        runController = null;
        runFile = null;
        scenario.setSimulationType((byte) 0);

        // if the property previously existed, reset it
        // to its previous value
        if (oldProp != null) {
            // appendNumberToRun is put back only if it existed before. When it was created above,
            // it stays false on the Scenario.
            scenario.setProperty(oldProp);
        }
    } // executeRunFile()

    /**
     * Extract the data from one of this Run's results files for the specified
     * Chemical and units.
     * 
     * @param run
     * The number of the run for which to extract values.
     * @param chemFileName
     * The filename of the chemical of interest.
     * @param unitsStr
     * The suffix (mass, moles, or concentration) that must be used.
     * @param steadyState
     * Whether the results come from a steady-state simulation.
     * @return java.lang.String[]
     * @exception java.lang.Exception
     */
    public String[] extractCompartmentValuesForRun(int run,
            String chemFileName, String unitsStr, boolean steadyState)
            throws Exception {
        if (!haveReadRunStatusFile) {
            readRunStatusFile();
        }

        String resultsFile = findResultsFileFor(run, chemFileName, unitsStr);
        String avgFileName = null;

        // if the steady-state was done, use the original output
        // file; otherwise, average it
        if (steadyState) {
            avgFileName = resultsFile;
        } else {
            // perform some averaging
            averager.setInputFile(resultsFile);

            // create a new output filename: take away the extension and append AVG
            int lastDot = resultsFile.lastIndexOf('.');
            // "Run1_x.txt" becomes "Run1_xAVG.txt". The results file name must contain a dot;
            // otherwise lastIndexOf returns -1 and substring throws.
            avgFileName = resultsFile.substring(0, lastDot) + "AVG"
                    + resultsFile.substring(lastDot, resultsFile.length());
            averager.setOutputFile(avgFileName);
            averager.averageValuesToFile();
        }

        // read the Run's results (or averaged results) file
        BufferedTRIMResultsFileReader reader = new BufferedTRIMResultsFileReader(
                avgFileName, ";");

        // first get the column names
        String[] columnNames = reader.getColumnNames();
        reader.getVariableNamesFromFile();
        double[] values = new double[compsOfInterest.size()];
        int[] resultsColumnIndices = new int[compsOfInterest.size()];
        Arrays.fill(resultsColumnIndices, -1);
        String compName = null;
        int cmpIndex = 0;
        DListIterator cmp = compsOfInterest.begin();

        while (!cmp.atEnd()) {
            compName = ((Compartment) cmp.get()).toString();
            int numCols = columnNames.length;
            for (int i = 0; i < numCols; i++) {
                // Compartment names must match column names exactly here, case included, whereas
                // extractUnitsForRun compares without case.
                if (compName.equals(columnNames[i])) {
                    // found the requested variable
                    resultsColumnIndices[cmpIndex] = i;
                    break;
                }
            } // search for possible variable matches

            // see if the variable was found in the columns
            if (resultsColumnIndices[cmpIndex] == -1) {
                reader.close();
                throw new TRIMException("Compartment " + compName
                        + " was not found in file\n" + resultsFile);
            }
            cmpIndex++;
            cmp.advance();

        } // for each requested variable

        // read the line and extract the values for each
        // Compartment of interest
        for (cmpIndex = 0; cmpIndex < resultsColumnIndices.length; cmpIndex++) {
            // Every value is read at resultsDate, which is set in the constructor or, for steady
            // state, by createResultsSummaries.
            values[cmpIndex] = reader.getValue(resultsDate,
                    resultsColumnIndices[cmpIndex]);
        }
        reader.close();

        // return an array of Strings
        String[] retval = new String[values.length];
        for (int i = values.length - 1; i >= 0; i--) {
            retval[i] = String.valueOf(values[i]);
        }

        return retval;

    } // extractCompartmentValuesForRun()

    /**
     * Given a Run number to search and a Chemical name to use, search the
     * results files from that run for a match of the units type requested:
     * _mass, _moles, or _conc.
     * 
     * @param run
     * The number of the run to search.
     * @param chemFileName
     * @param unitsStr
     * @return String[]
     * @exception java.io.IOException
     * @exception gov.zenleza.trim.util.TRIMException
     */
    public String[] extractUnitsForRun(int run, String chemFileName,
            String unitsStr) throws IOException, TRIMException {

        if (!haveReadRunStatusFile) {
            readRunStatusFile();
        }

        String resultsFile = findResultsFileFor(run, chemFileName, unitsStr);

        // extract the units from the header - i.e. column names
        BufferedTRIMResultsFileReader reader = new BufferedTRIMResultsFileReader(resultsFile, ";");
        String[] colNames = reader.getVariableNamesFromFile();
        String[] unitsNames = reader.getVariableUnitsFromFile();
        reader.close();
        reader = null;
        int numCols = colNames.length;
        String[] retval = new String[compsOfInterest.size()];
        String colName = null;
        boolean colFound = false;
        int col = 0;
        DListIterator i = compsOfInterest.begin();
        // Units are returned in compsOfInterest order, the same order as the value columns.
        while (!i.atEnd()) {
            Compartment comp = (Compartment) i.get();
            colName = comp.toString();
            colFound = false;
            for (int j = 0; j < numCols; j++) {
                if (colName.equalsIgnoreCase(colNames[j])) {
                    retval[col] = String.valueOf(unitsNames[j]);
                    colFound = true;
                    break;
                }
            } // search over column names
            if (!colFound) {
                throw new TRIMException("The Compartment '" + colName
                        + "' was not found in the file\n" + resultsFile);
            } // if col not found
            i.advance();
            col++;
        } // for each Compartment

        return retval;
    }

    /**
     * @return int
     */
    public int getNumRuns() {
        return numRuns;
    }

    /**
     * Return a string of the appropriate truncation parameters for a given
     * property. This string could look like '3 0 1', '2 0', '0', etc.
     * 
     * @return java.lang.String
     * @param prop
     *            gov.zenleza.trim.property.Property
     * @param owner
     *            gov.zenleza.trim.property.PropertiedObject
     * @exception gov.zenleza.trim.util.TRIMException
     */
    private String getTruncationInfo(Property prop, PropertiedObject owner)
            throws TRIMException {
        String retval = null;

        // Output code:
        double[] minMax = getMinAndMaxForProperty(prop, owner);
        StringBuffer sb = new StringBuffer();

        if (!Double.isNaN(minMax[0])) {
            double min = minMax[0];
            // use the smallest possible number instead of zero
            if (min == 0.0) {
                min = Float.MIN_VALUE;
            }
            if (!Double.isNaN(minMax[1])) {
                double max = minMax[1];
                sb.append("3 ");
                sb.append(qformat.format(min));
                sb.append(' ');
                sb.append(qformat.format(max));
                retval = sb.toString();
            } else { // no max only a min was found.
                sb.append("1 ");
                sb.append(qformat.format(min));
                retval = sb.toString();
            }
        } else if (!Double.isNaN(minMax[1])) {
            double max = minMax[1];
            sb.append("2 ");
            sb.append(qformat.format(max));
            retval = sb.toString();
        } else { // neither a min nor a max was found
            retval = "0";
        }
        return retval;
    } // getTruncationInfo()

    /**
     * Returns whether or not sampling has been done for this analysis. Useful
     * for newly loaded or created Monte Carlo analysis objects, which have not
     * yet had their sampling done.
     * 
     * @return boolean
     */
    public boolean isSamplingDone() {
        return samplingDone;
    }

    /**
     * Create the property values file to use with the RunFile for this study.
     * 
     * @exception drasys.or.nonlinear.AccuracyException
     * @exception java.io.IOException
     * @exception gov.zenleza.trim.property.PropertyException
     * @exception gov.zenleza.trim.util.TRIMException
     */
    public void performSampling() throws AccuracyException, IOException,
            PropertyException, TRIMException {
        // make sure the status file has been read
        if (!haveReadRunStatusFile) {
            readRunStatusFile();
        }

        // get a list of selected Property objects to use
        Property[] props = getMatchingProperties(0);

        // get the statistical variations and distributions for each
        // of the Properties
        readStatisticsFile();

        // readStatisticsFile, called just above, also fills coeffVars and distributions through
        // verifyPropertiesAndStatistics. It must run before either array is read below.
        int numProps = props.length;
        int numRuns = runStatusDir.size();
        String[] distStrs = new String[numProps];

        double[][] vals = new double[numRuns][numProps];

        // for each property
        // get the coefficient of variation
        // get the minimum and maximum (if a triangular
        // distribution is used)
        // distribution type

        // determine values form random distribution
        if (samplingType == RANDOM_SAMPLING) {
            for (int p = 0; p < numProps; p++) {
                Property prop = props[p];

                OldAndNewPropertiedObject oan = findPropertyOwner(prop);
                PropertiedObject owner = oan.getObjects()[0];
                String[] statLine = findEntryInStatisticsFile(
                        prop.getName(), prop.getQualifier(),
                        owner.getReadableClassName(false),
                        owner.toString());
                double propVal = prop.getDouble(owner, context);
                // The standard deviation is the coefficient of variation scaled by the current
                // value: CV 0.2 on a value of 50 gives 10. coeffVars is indexed by position p, so
                // it must have been filled in the same Property order as props.
                double stdev = coeffVars[p] * propVal;
                double[] minMax = getMinAndMaxForProperty(prop, owner);

                // uniform distribution
                String dist = statLine[DISTRIBUTION];

                if (dist.equals("uniform")) {
                    UniformDistribution unif = new UniformDistribution(
                            minMax[0], minMax[1], seed);
                    VectorI v = unif.getRandomVector(numRuns);
                    for (int r = 0; r < numRuns; r++) {
                        vals[r][p] = v.elementAt(r);
                    }
                    // The description uses ';' inside the parentheses because the values file
                    // separates its columns with commas.
                    distStrs[p] = "(" + dist + ";" + "min=" + minMax[0] + ";"
                            + "max=" + minMax[1] + ")";
                } else if (dist.equals("normal")) // normal distribution
                {
                    NormalDistribution norm = new NormalDistribution(propVal,
                            stdev, seed);
                    for (int r = 0; r < numRuns; r++) {
                        // A draw outside [min, max] is replaced by a new one. Any comparison with
                        // NaN is false, so a missing limit never rejects. The loop repeats until a
                        // draw lands inside, so the limits must enclose a region the distribution
                        // can actually reach.
                        vals[r][p] = norm.getRandomScaler();
                        // make sure that minimum and maximum (if requested) are
                        // followed for this property
                        while (minMax[0] > vals[r][p] || vals[r][p] > minMax[1]) {
                            vals[r][p] = norm.getRandomScaler();
                        } // while (minMax[0] > vals[r][p] || vals[r][p] >
                          // minMax[1])
                    } // for each run
                    distStrs[p] = "(" + dist + ";" + "mean=" + propVal + ";"
                            + "stdev=" + stdev + ")";

                } else if (dist.equals("lognormal")) // lognormal distribution
                {
                    // generate the lognormal variates from a standard normal
                    // distribution so that the limits can be checked
                    NormalDistribution norm = new NormalDistribution(0.0, 1.0,
                            seed);
                    double sigma;
                    // if the Property value is 0, use the mean and standard
                    // deviation given in the statistics file
                    if (propVal == 0) {
                        // A lognormal cannot have mean 0. In that case the mean comes from
                        // Dist_Param_1 and the standard deviation from Dist_Param_2. When
                        // Dist_Param_2 is blank, the standard deviation falls back to CV × that
                        // mean.
                        String meanStr = statLine[PARAM_1];
                        String stdevStr = statLine[PARAM_2];

                        // value in Scenario file is zero
                        if (meanStr == null || meanStr.trim().length() == 0) {
                            // throw an exception
                            throw new TRIMException(
                                    "The Property '"
                                    + prop.getName()
                                    + "' has a value of 0 and uses a lognormal distribution.\n"
                                    + "This combination will not work becuase a lognormal distribution "
                                    + "cannot have a mean of 0.\n"
                                    + "Please enter an alternate Property "
                                    + "value and standard deviation in the statistics file under\n"
                                    + "the columns "
                                    + expectedStatFileColumns[PARAM_1]
                                    + " and "
                                    + expectedStatFileColumns[PARAM_2] + ".");
                        }

                        // use the MeanValue in the statistics file
                        propVal = Double.parseDouble(meanStr);
                        // use the MeanStDev in the statistics file
                        // if it exists; use the CV otherwise
                        if (stdevStr == null || stdevStr.trim().length() <= 0) {
                            stdev = coeffVars[p] * propVal;
                        } else {
                            stdev = Double.parseDouble(stdevStr);
                        }
                    } // if propVal == 0
                    // sigma and mu are the log-space parameters of a lognormal whose arithmetic
                    // mean is propVal and whose standard deviation is stdev: sigma² = ln(1 +
                    // (stdev/propVal)²) and mu = ln(propVal) − sigma²/2. For propVal 100 and stdev
                    // 50, sigma² = ln 1.25 ≈ 0.2231, so sigma ≈ 0.4724 and mu ≈ 4.6052 − 0.1116 =
                    // 4.4936. propVal must be positive for these logs to be finite.
                    sigma = Math
                            .sqrt(Math.log(1.0 + (stdev * stdev)
                                    / (propVal * propVal)));
                    double mu = Math.log(propVal) - 0.5
                            * (sigma * sigma);
                    // Each draw is exp(mu + sigma·z) with z from the standard normal. A draw
                    // outside the limits is replaced, as in the normal branch, and a NaN limit
                    // rejects nothing.
                    for (int r = 0; r < numRuns; r++) {
                        // redraw until the value lies within the limits
                        vals[r][p] = Math.exp(mu + sigma
                                * norm.getRandomScaler());
                        while (minMax[0] > vals[r][p]
                                || vals[r][p] > minMax[1]) {
                            vals[r][p] = Math.exp(mu + sigma
                                    * norm.getRandomScaler());
                        } // if (minMax[0] > vals[r][p] || vals[r][p] >
                          // minMax[1])
                    } // for r

                    distStrs[p] = "(" + dist + ";" + "mean=" + propVal + ";"
                            + "stdev=" + stdev + ")";
                } else if (dist.equals("triangular")) { // triangular
                    double d = 0.0;
                    double max = minMax[1];
                    double min = minMax[0];
                    // The mean of a triangular distribution is (min + mode + max)/3, so the mode
                    // is solved from the current value taken as the mean. With min 0, max 10 and
                    // value 4 the mode is 2. A value of 8 would give a mode of 14, outside the
                    // range, so the value itself becomes the mode.
                    double mode = 3.0 * propVal - max - min;
                    if (min > mode || mode > max) {
                        mode = propVal;
                    }
                    double lowerWidth, upperWidth, scale;

                    lowerWidth = mode - min;
                    upperWidth = max - mode;
                    scale = max - min;
                    // get a uniform random number and invert the
                    // triangular cumulative distribution
                    BaysDurhamShuffle rand = new BaysDurhamShuffle(
                            seed);
                    for (int r = 0; r < numRuns; r++) {
                        d = rand.nextDouble();
                        // This inverts the triangular CDF. Below the break point (mode − min)/(max
                        // − min) the result is min + sqrt(u·(max − min)·(mode − min)). Above it
                        // the result is max − sqrt((1 − u)·(max − min)·(max − mode)). For min 0,
                        // mode 2 and max 10 the break is 0.2; u = 0.1 gives sqrt(2) ≈ 1.414 and u
                        // = 0.6 gives 10 − sqrt(32) ≈ 4.343. Both limits must be real numbers and
                        // max must exceed min for the division to be finite.
                        if (d <= lowerWidth / scale) {
                            // in the lower area
                            vals[r][p] = min
                                    + Math.sqrt(scale * lowerWidth * d);
                        } else // in the upper area
                        {
                            vals[r][p] = max
                                    - Math.sqrt(scale * upperWidth * (1 - d));
                        }
                    } // for each value
                    distStrs[p] = "(" + dist + ";" + "min=" + min + ";"
                            + "mode=" + mode + ";" + "max=" + max + ")";
                } // if dist.equals("triangular")
            } // for (int p = 0; p < numProps; p++)
        } else if (samplingType == LATIN_SAMPLING) // Latin Hypercube
        {
            // check for an even multiple of the number of runs
            // and the number of properties
            if (numRuns % props.length > 0) {
                // Thrown unless the run count is a whole multiple of the Property count: with 3
                // Properties, 12 runs pass and 10 runs throw. The check comes before any value is
                // drawn.
                throw new TRIMException(
                        "The number of runs must be an even multiple of the\n"
                        + "number of Properties being varied ("
                        + props.length
                        + ").\n Goto the Runs tab and change the number of runs.");
            }
            for (int p = 0; p < numProps; p++) {
                Property prop = props[p];

                OldAndNewPropertiedObject oan = findPropertyOwner(prop);
                PropertiedObject owner = oan.getObjects()[0];
                String[] statLine = findEntryInStatisticsFile(
                        prop.getName(), prop.getQualifier(),
                        owner.getReadableClassName(false),
                        owner.toString());
                double propVal = prop.getDouble(owner, context);
                double stdev = coeffVars[p] * propVal;
                double[] minMax = getMinAndMaxForProperty(prop, owner);
                // uniform distribution
                String dist = statLine[DISTRIBUTION];
                if (dist.equals("uniform")) {
                    // one fraction in the middle of each interval
                    double firstFract = 1.0 / numRuns / 2.0;
                    // [0, 1] is split into numRuns equal intervals and each run takes one
                    // midpoint. For 4 runs the fractions are 0.125, 0.375, 0.625 and 0.875, so
                    // every run lands in a different interval.
                    double increment = 1.0 / numRuns;
                    double frac = 0.0;
                    for (int i = 0; i < numRuns; i++) {
                        frac = firstFract + increment * i;
                        vals[i][p] = frac;
                    }
                    // NB: the above fraction values will be converted to TRIM
                    // values below: it is here they must be randomly shuffled,
                    // for all distributions

                    // permute the vector
                    BaysDurhamShuffle rand = new BaysDurhamShuffle(
                            seed + p);
                    // With nextDouble in [0, 1), slot falls in 0..i, and each pass swaps position
                    // i with a random earlier or equal position. Only the order of the fractions
                    // changes, never the set of intervals. A new generator is seeded with seed plus
                    // the Property's index for each Property.
                    for (int i = numRuns - 1; i >= 0; i--) {
                        // swap the value with another one (randomly chosen)
                        double temp = 0;

                        int slot = (int) (rand.nextDouble() * (i + 1));
                        temp = vals[i][p];
                        vals[i][p] = vals[slot][p];
                        vals[slot][p] = temp;
                    }

                    // extract quantile value for the CDF
                    UniformDistribution uniform = new UniformDistribution(
                            minMax[0], minMax[1]);

                    // The uniform inverse CDF maps a fraction f to min + f·(max − min). With min
                    // 2, max 6 and 4 runs this gives 2.5, 3.5, 4.5 and 5.5 in shuffled order.
                    for (int r = 0; r < numRuns; r++) {
                        vals[r][p] = uniform.inverseCdf(vals[r][p]);
                    }

                    distStrs[p] = "(" + dist + ";" + "min=" + minMax[0] + ";"
                            + "max=" + minMax[1] + ")";
                } else if (dist.equals("normal")) { // normal distribution
                    // Truncation works by stratifying only the probability range between the
                    // limits. For mean 1000, stdev 500 and minimum 0, pmin ≈ 0.0228 and pmax = 1.
                    // With 4 runs the interval width is then ≈ 0.2443 and the first midpoint ≈
                    // 0.1449. A NaN limit leaves that tail open at 0 or 1.
                    double pmin, pmax;
                    if (!Double.isNaN(minMax[0])) {
                        pmin = normal.cumulative(minMax[0], propVal,
                                stdev);
                    } else {
                        pmin = 0.0;
                    }
                    if (!Double.isNaN(minMax[1])) {
                        pmax = normal.cumulative(minMax[1], propVal,
                                stdev);
                    } else {
                        pmax = 1.0;
                    }
                    double increment = (pmax - pmin) / numRuns;

                    // use the same random permutation as the uniform
                    // distribution
                    // first get the permutation
                    double firstFract = pmin + (increment / 2.0);
                    double frac = 0.0;
                    for (int i = 0; i < numRuns; i++) {
                        frac = firstFract + increment * i;
                        vals[i][p] = frac;
                    }

                    // NB: the above fraction values will be converted to TRIM
                    // values next.
                    // permute the vector
                    BaysDurhamShuffle rand = new BaysDurhamShuffle(
                            seed + p);
                    for (int i = numRuns - 1; i >= 0; i--) {
                        // swap the value with another one (randomly chosen)
                        double temp = 0;
                        int slot = (int) (rand.nextDouble() * (i + 1));

                        temp = vals[i][p];
                        vals[i][p] = vals[slot][p];
                        vals[slot][p] = temp;

                    }

                    // extract quantile value for the inverse CDF
                    for (int r = 0; r < numRuns; r++) {
                        // Every fraction lies between pmin and pmax, so mapping it back through
                        // the inverse CDF keeps the value inside the limits without redrawing.
                        vals[r][p] = normal.quantile(vals[r][p], propVal,
                                stdev);
                    }

                    distStrs[p] = "(" + dist + ";" + "mean=" + propVal + ";"
                            + "stdev=" + stdev + ")";
                } else if (dist.equals("lognormal")) {
                    double pmin, pmax, sigma, mu;
                    // This is the same log-space conversion as in random sampling. Here propVal is
                    // used as it stands, so it must be positive for sigma and mu to be finite.
                    sigma = Math
                            .sqrt(Math.log(1.0 + (stdev * stdev)
                                    / (propVal * propVal)));
                    mu = Math.log(propVal) - 0.5
                            * (sigma * sigma);

                    // now have all the parameters and distributions set
                    // for the lognormal, so perform the Latin Hypercube
                    // sampling in much the same way as the normal

                    if (!Double.isNaN(minMax[0])) {
                        // if minimum is zero, set pmin to 0
                        if (minMax[0] == 0.0) {
                            // log(0) is negative infinity. A zero minimum excludes no probability,
                            // so pmin is set to 0 directly.
                            pmin = 0.0;
                        } else {
                            // The limits go through log because the lognormal CDF at x equals the
                            // normal CDF at ln x with parameters mu and sigma.
                            double lmin = Math.log(minMax[0]);
                            pmin = normal.cumulative(lmin, mu,
                                    sigma);
                        }
                    } else {
                        pmin = 0.0;
                    }

                    if (!Double.isNaN(minMax[1])) {
                        double lmax = Math.log(minMax[1]);
                        pmax = normal.cumulative(lmax, mu,
                                sigma);
                    } else {
                        pmax = 1.0;
                    }
                    double increment = (pmax - pmin) / numRuns;
                    double firstFract = pmin + increment / 2.0;

                    double frac = 0.0;
                    for (int i = 0; i < numRuns; i++) {
                        // generate a number which goes uniformly from pmin to pmax
                        frac = firstFract + increment * i;
                        vals[i][p] = frac;
                    }
                    // NB: the above fraction values will be converted to TRIM
                    // values next.
                    // permute the vector
                    BaysDurhamShuffle rand = new BaysDurhamShuffle(
                            seed + p);
                    for (int i = numRuns - 1; i >= 0; i--) {
                        // swap the value with another one (randomly chosen)
                        double temp = 0;
                        int slot = (int) (rand.nextDouble() * (i + 1));
                        temp = vals[i][p];
                        vals[i][p] = vals[slot][p];
                        vals[slot][p] = temp;
                    }

                    // extract quantile value for the inverse cdf
                    for (int r = 0; r < numRuns; r++) {
                        // lognormal.quantile takes mu and sigma in log space, the same values used
                        // for pmin and pmax above.
                        vals[r][p] = lognormal.quantile(vals[r][p], mu,
                                sigma);
                    }

                    distStrs[p] = "(" + dist + ";" + "mean=" + propVal + ";"
                            + "stdev=" + stdev + ")";
                } else if (dist.equals("triangular")) {
                    // first generate a number which goes uniformly from 0 to 1
                    // use the same random permutation as the uniform
                    // distribution
                    // first get the permutation
                    double firstFract = 1.0 / numRuns / 2;
                    double increment = 1.0 / numRuns;

                    double frac = 0.0;
                    for (int i = 0; i < numRuns; i++) {
                        frac = firstFract + increment * i;
                        vals[i][p] = frac;
                    }
                    // NB: the above fraction values will be converted to TRIM
                    // values below;

                    // permute the vector
                    BaysDurhamShuffle rand = new BaysDurhamShuffle(
                            seed + p);
                    for (int i = numRuns - 1; i >= 0; i--) {
                        // swap the value with another one (randomly chosen)
                        double temp = 0.0;
                        int slot = (int) (rand.nextDouble() * (i + 1));
                        temp = vals[i][p];
                        vals[i][p] = vals[slot][p];
                        vals[slot][p] = temp;
                    }

                    double d = 0.0;
                    double max = minMax[1];
                    double min = minMax[0];
                    double mode = 3.0 * propVal - max - min;
                    if (min > mode || mode > max) {
                        mode = propVal;
                    }
                    double lowerWidth, upperWidth, scale;

                    lowerWidth = mode - min;
                    upperWidth = max - mode;
                    scale = max - min;

                    // This is the same inverse CDF as the random triangular branch, applied to the
                    // shuffled interval midpoints instead of fresh uniform draws.
                    for (int r = 0; r < numRuns; r++) {
                        d = vals[r][p];
                        if (d <= lowerWidth / scale) {
                            // in the lower area
                            vals[r][p] = min
                                    + Math.sqrt(scale * lowerWidth * d);
                        } else // in the upper area
                        {
                            vals[r][p] = max
                                    - Math.sqrt(scale * upperWidth * (1 - d));
                        }
                    } // for r

                    distStrs[p] = "(" + dist + ";" + "min=" + minMax[0] + ";"
                            + "mode=" + mode + ";" + "max=" + minMax[1] + ")";
                } // else if (dist.equals("triangular"))
            } // for (int p = 0; p < numProps; p++)
        } // else if (samplingType == LATIN_SAMPLING) // Latin Hypercube

        // write all of the values to a file using the property values
        writePropertyValueFile(vals, distStrs);

        // The flag is set only after the values file is written. A failure anywhere above leaves
        // it false, so the next createRunFile samples again.
        samplingDone = true;

    } // performSampling()

    /**
     * Return the name of the primary GUI class associated with this
     * component.
     * 
     * @return java.lang.String
     */
    public String primaryGUIClassName() {
        return "gov.zenleza.trim.fate.MonteCarloAnalysisGUI";
    } // primaryGUIClassName()

    /**
     * Return the human-readable name of this class.
     * 
     * @param plural
     *            boolean If true, return the plural version.
     * @return java.lang.String
     */
    public String getReadableClassName(boolean plural) {
        return "Monte Carlo Analys" + (plural == true ? "es" : "is");
    }

    /**
     * Return the output directory of the given run (1-based).
     * 
     * @param run
     * @return java.lang.String
     */
    protected String getRunDir(int run) {
        if (!haveReadRunStatusFile) {
            readRunStatusFile();
        }
        // Runs are 1-based and limited by the numRuns field. Entries up to this run are created
        // with status "Not Completed" if absent.
        if (run > numRuns) {
            throw new IllegalArgumentException(
                    "Requested Run Directory for run " + run
                    + " exceeds the number of runs: " + numRuns);
        }
        addEntriesToRunStatusDir(run, false);
        Pair p = (Pair) runStatusDir.at(run - 1);

        return (String) p.second;
    } // getRunDir()

    /**
     * Add default entries to the run status array until it holds maxRun
     * entries.
     * 
     * @param maxRun
     *            int
     * @param addRunFile
     *            boolean
     */
    private void addEntriesToRunStatusDir(int maxRun, boolean addRunFile) {
        // Each added entry is Pair(status, directory) with directory outputDir + "Run<n>".
        // runFiles grows only when addRunFile is true, so after a call with false the two arrays
        // can differ in length.
        while (maxRun > runStatusDir.size()) {
            runStatusDir.add(new Pair("Not Completed", outputDir + Main.FILESEP + "Run"
                    + (runStatusDir.size() + 1)));
            if (addRunFile) {
                runFiles.add(new String[0]);
            }
        } // while
    }

    /**
     * Return the status of the given run (1-based).
     * 
     * @param run
     * @return java.lang.String
     */
    protected String getRunStatus(int run) {
        // Unlike getRunDir, this does not read the status file first.
        if (run > numRuns) {
            throw new IllegalArgumentException(
                    "Requested Run Status for run " + run
                    + " exceeds the number of runs: " + numRuns);
        }
        addEntriesToRunStatusDir(run, false);
        Pair p = (Pair) runStatusDir.at(run - 1);
        return (String) p.first;
    } // getRunStatus()

    /**
     * Return any internal objects of interest matching the given class name.
     * Calls will be made repeatedly, with the class name argument cycling
     * through all of the possible values.
     * 
     * @param className
     *            java.lang.String
     * @return gov.zenleza.trim.util.GUIObservable[]
     */
    public GUIObservable[] getObjects(String className) {
        GUIObservable[] retval = null;
        // Compartments and Chemicals are returned in list order; any other class name is passed to
        // the superclass.
        if (className.equals("gov.zenleza.trim.outdoorenvt.Compartment")) {
            retval = new GUIObservable[compsOfInterest.size()];
            int j = 0;
            DListIterator i = compsOfInterest.begin();
            while (!i.atEnd()) {
                retval[j++] = (GUIObservable) i.get();
                i.advance();
            }
            return (retval);
        } else if (className.equals("gov.zenleza.trim.component.Chemical")) {
            retval = new GUIObservable[chemsOfInterest.size()];
            int j = 0;
            DListIterator i = chemsOfInterest.begin();
            while (!i.atEnd()) {
                retval[j++] = (GUIObservable) i.get();
                i.advance();
            }
            return (retval);
        } else {
            retval = super.getObjects(className);
            return (retval);
        }
    } // getObjects()

    /**
     * Read the value of the given Property for the given run from the property
     * values file.
     * 
     * @param prop
     *            Property
     * @param run
     *            int
     * @return double
     * @exception java.io.IOException
     */
    private double getPropertyValueForRun(Property prop, int run)
            throws IOException {
        DebugHelper.debugAssert(prop != null);
        DebugHelper.debugAssert(run >= 1 && run <= numRuns);
        DebugHelper.debugAssert(propValuesFile != null);

        // check if the file exists
        File f = new File(propValuesFile);
        if (!f.exists()) {
            throw new IOException("The Property Values file '" + propValuesFile
                    + "' could not be found.");
        } // if (!f.exists())

        // File layout: a title, then Property names, Chemicals, owners and distributions, then one
        // row per run that starts with its run number. Each call reopens and scans the file from
        // the top.
        BufferedReader reader = new BufferedReader(new FileReader(f));

        // read in the header lines, then the numbers corresponding to the
        // run
        String line = reader.readLine(); // Title
        String propNames = reader.readLine(); // property names
        String propChems = reader.readLine(); // property chemicals
        String propOwners = reader.readLine(); // property owners
        reader.readLine(); // distributions

        // check if you need to find the index number of the property
        // in the column structure of the file
        int index = 0;
        boolean foundPropInFile = false;

        // propIndices caches each Property's column. writePropertyValueFile fills it when it
        // writes the file; otherwise the header search below fills it. Column 1 is the first
        // Property, because column 0 holds the label or run number.
        Integer storedIndex = (Integer) propIndices.get(prop);

        if (storedIndex == null) {
            // there is no stored value - this property has never
            // been on the hashtable
            // look for it
            StringTokenizer stp = new StringTokenizer(propNames, ",");
            StringTokenizer stc = new StringTokenizer(propChems, ",");
            StringTokenizer sto = new StringTokenizer(propOwners, ",");
            stp.nextToken(); // "Property"
            stc.nextToken(); // "Chemical
            sto.nextToken(); // "Compartments"

            // search for the property and its chemical in the line
            index++; // the beginning has "Property" and "Chemical" and
            // "Compartments"
            String propName, chemName, ownerName;
            PropertiedObject owner = null;
            while (stp.hasMoreTokens()) {
                propName = stp.nextToken();
                chemName = stc.nextToken();
                ownerName = sto.nextToken();

                if (prop.getName().equals(propName) && prop.getQualifier().equals(chemName)) {
                    // check the name of the owner
                    OldAndNewPropertiedObject oan = findPropertyOwner(prop);
                    owner = oan.getObjects()[0];
                    if (owner != null && owner.getName().equals(ownerName)) {
                        // store away the result in an indices table so you
                        // never have to search again
                        propIndices.put(prop, new Integer(index));
                        foundPropInFile = true;
                        break;
                    } // if used this property
                } // if (prop.equals(propName)
                index++; // increment to go to the next one
            } // while stp.hasMoreTokens()
            if (!foundPropInFile) {
                // check that you found a match
                throw new IOException("Could not find information for Property '"
                        + prop.getQualifiedName() + "'\nwith owner '"
                        + (owner == null ? "n/a" : owner.getName()) + "' in file '" + propValuesFile
                        + "'.");
            } // if not found
        } else {
            // assign the hashtable index
            index = storedIndex;
        } // else there is a stored index

        // now process the run values so you can get the value
        // of this particular property from the requested run
        line = reader.readLine(); // First data line
        int row = 1;
        while (line != null && row < run) {
            line = reader.readLine();
            row++;
        }
        if (row == run && line != null) {
            StringTokenizer st = new StringTokenizer(line, ",");
            // check that the first token is correct
            String s = st.nextToken();
            // A row's run number must equal its position, so rows must stay in run order starting
            // at 1.
            if (Integer.parseInt(s) != run) {
                throw new IOException("The file '" + propValuesFile
                        + "' contains run " + s + " at row " + run + ". Run "
                        + run + " was expected at row " + row + ".");
            } // if expected value does not match what is in file

            // read the values till you get to the correct one
            for (int i = 0; i < index; i++) {
                // index tokens are read after the run number, which leaves s on the wanted column.
                // With index 2 on "5,1.1,2.2" the loop reads 1.1 and then 2.2.
                s = st.nextToken();
            } // for index

            reader.close();
            return Double.parseDouble(s);
        } else {
            throw new IOException("The file '" + propValuesFile
                    + "' does not contain " + run + " runs in it.");
        }
    } // getPropertyValueForRun()

    /**
     * Read the values for all the properties for a single run from the
     * property values file.
     * 
     * @param run
     * The number of the run for which to retrieve values.
     * @return double[]
     * @exception java.io.IOException
     * @exception gov.zenleza.trim.util.TRIMException
     */
    private double[] getPropertyValuesForRun(int run) throws IOException,
            TRIMException {
        if (propValuesFile == null) {
            throw new TRIMException(
                    "The Property Values file cannot be null in getPropertyValuesForRun().");
        }

        // The reader stays open across calls within one executeRuns, positioned after the last run read. Requests in
        // ascending run order read the file only once. Asking for a run already passed closes the
        // reader, reopens the file and scans from the top.
        if (propFileReader == null) {
            propFileReader = new BufferedReader(new FileReader(propValuesFile));
            // read the header lines to get to the beginning of the data
            // lines

            propFileReader.readLine();// title
            propFileReader.readLine();// property name
            propFileReader.readLine();// property Chemical
            propFileReader.readLine();// Property Compartment
            propFileReader.readLine();// distribution

        }
        // search for the run you are trying to find
        String line = null;
        StringTokenizer st = null;
        int curRun = 0; // run index, not array index; start at zero

        do {
            line = propFileReader.readLine();
            if (line == null) {
                // premature end of file!
                throw new IOException(
                        "Unexpected end of file found while reading '"
                        + propValuesFile + "'.");
            } // if premature end of file found
            st = new StringTokenizer(line, ",");
            curRun = Integer.parseInt(st.nextToken().trim());
        } while (curRun < run);

        // did you skip over the run you wanted?
        if (curRun > run) {
            // close the current reader
            propFileReader.close();
            propFileReader = null;

            // open a new reader
            propFileReader = new BufferedReader(new FileReader(propValuesFile));
            // read the header lines to get to the beginning of the data
            // lines
            propFileReader.readLine();// title
            propFileReader.readLine();// property name
            propFileReader.readLine();// Property Chemical
            propFileReader.readLine();// Property Compartment
            propFileReader.readLine();// distribution

            curRun = 0;
            do {
                line = propFileReader.readLine();
                if (line == null) {
                    // premature end of file!
                    throw new IOException(
                            "Unexpected end of file found while reading '"
                            + propValuesFile + "'.");
                } // if premature end of file found
                st = new StringTokenizer(line, ",");
                curRun = Integer.parseInt(st.nextToken().trim());
            } while (curRun < run);
        }

        // At this point, curRun is the run you are looking for and your
        // line contains the values all ready to be read
        double[] values = new double[getProperties().size()];
        // values takes the tokens after the run number, one per Property, in column order.
        int i = 0;
        while (st.hasMoreTokens()) {
            values[i] = Double.parseDouble(st.nextToken());
            i++;
        }
        if (i < getNumProps()) {
            // not all of the properties were found!
            throw new TRIMException(
                    "Expected "
                    + getNumProps()
                    + " Property values in file\n'"
                    + propValuesFile
                    + "' but found "
                    + i
                    + " instead.\nTry pressing the Sample button to resample for the correct number of Properties.");
        } // if
        return values;
    } // getPropertyValuesForRun()

    /**
     * Read the values produced by the Latin hypercube sampler into the given
     * array.
     * 
     * @param props
     * @param vals
     * @exception java.io.IOException
     * @exception gov.zenleza.trim.util.TRIMException
     */
    public void readLatinOutputFile(Property[] props, double[][] vals)
            throws IOException, TRIMException {

        BufferedReader reader = null;
        boolean gettingRow = true;
        boolean gettingPropName = false;
        boolean gettingE = false;
        int numValsRead = 0;
        // One value per run is expected for each Property, so vals needs numRuns rows and
        // props.length columns.
        int numValsExpected = vals.length;
        int col;
        int row;
        final int ABBR = 0, DESC = 1, DESC_CHEM = 2, VAL_ROW = 3, VAL_VAL = 4, VAL_EXP = 5;
        int parseState = ABBR;

        try {
            // open the input file
            String filename = Main.getTRIMPath().getAbsolutePath() + "\\lib\\" + "TESTRUN.LHO";

            File f = new File(filename);
            if (!f.exists()) {
                throw new IOException("The file '" + filename
                        + "' does not exist.\n"
                        + "The latin hypercube sampling failed and "
                        + "the analysis cannot continue.\n"
                        + "To see the error, read the file '"
                        + Main.getTRIMPath().getAbsolutePath() + "\\lib\\"
                        + "TESTRUN.LER" + "'.");
            } // if

            reader = new BufferedReader(new FileReader(f));

            // parseNumbers reads "1.25E-02" as the number 1.25 followed by the word "E-02". The
            // tokenizer does not parse exponents, and once a word starts it keeps taking digit and
            // sign characters. '-' is already numeric, but '+' must be made a word character or
            // "E+03" would split. '_' is added so names with underscores stay one word.
            StreamTokenizer st = new StreamTokenizer(reader);
            st.parseNumbers();
            st.eolIsSignificant(true);
            st.wordChars('_', '_');
            st.wordChars('+', '+');

            // lineno starts at 1 and rises at each line end, so the loop below consumes the first
            // two lines. Line 3 then holds the Property count followed by the run count, and both
            // must match this analysis.
            row = 0;
            col = -1;

            // skip past the empty lines and title to the data
            while (st.lineno() < 3) {
                st.nextToken();
            }

            // there should be a line here containing the number of variables
            st.nextToken();
            if (st.ttype == StreamTokenizer.TT_NUMBER) {
                // found a number - check that it matches the number of props
                if ((int) st.nval != props.length) {
                    throw new TRIMException(
                            "The number of Properties in the file '" + filename
                            + "'\n" + "does not match the number of "
                            + "Properties in the analysis.\n"
                            + "Number in file: " + ((int) st.nval)
                            + ", Number in analysis: " + props.length + ".");
                } // if (int) st.nval != props.length)
            } else {
                throw new TRIMException("Parsing Error: Expected number of "
                        + "Properties, but found " + st.sval + " instead.");
            }

            // read another number - the number of sims equal to the # of runs
            st.nextToken();
            if (st.ttype == StreamTokenizer.TT_NUMBER) {
                if ((int) st.nval != numRuns) {
                    throw new TRIMException(
                            "The number of runs in the file '" + filename
                            + "'\n" + "does not match the number of "
                            + "runs in the analysis.\n"
                            + "Number in file: " + ((int) st.nval)
                            + ", Number in analysis: " + numRuns + ".");
                } // if (int) st.nval != numRuns)
            } else {
                throw new TRIMException("Parsing Error: Expected number of "
                        + "runs, but found " + st.sval + " instead.");
            }

            // skip until you get to line 4
            while (st.lineno() < 4) {
                st.nextToken();
            }

            st.nextToken();
            while (st.ttype != StreamTokenizer.TT_EOF) {
                // Each Property block has this layout:
                switch (parseState) {
                    case ABBR:
                        if (st.ttype == StreamTokenizer.TT_EOL) {
                            // gobble it and move on to the full name
                            parseState = DESC;
                        }
                        break;
                    case DESC:
                        if (st.ttype == StreamTokenizer.TT_WORD) {
                            // this is the full name of the Property
                            col++;
                            if (props[col].getName().equals(st.sval)) {
                                // everything is OK
                                parseState = DESC_CHEM;
                            } else {
                                throw new TRIMException(
                                        "Parse error: Expected to find Property '"
                                        + props[col].getName()
                                        + "' but found '" + st.sval
                                        + "' instead.");
                            }
                        } else {
                            throw new TRIMException("Error on line "
                                    + st.lineno()
                                    + ". Expected a string variable and found '"
                                    + st.nval + "'.");
                        }
                        break;
                    case DESC_CHEM:
                        if (st.ttype == StreamTokenizer.TT_EOL) {
                            // gobble it and move on to the row number
                            parseState = VAL_ROW;
                        }
                        break;
                    case VAL_ROW:
                        if (st.ttype == StreamTokenizer.TT_NUMBER) {
                            // Row numbers in the file start at 1.
                            row = (int) st.nval - 1;
                            parseState = VAL_VAL;
                        } else {
                            throw new TRIMException("Error on line "
                                    + st.lineno()
                                    + ". Expected a number and found '" + st.sval
                                    + "'.");
                        } // else
                        break;
                    case VAL_VAL:
                        if (st.ttype == StreamTokenizer.TT_NUMBER) {
                            vals[row][col] = st.nval;
                            parseState = VAL_EXP;
                        } else {
                            throw new TRIMException("Error on line "
                                    + st.lineno()
                                    + ". Expected a number before the exponent "
                                    + "and found '" + st.sval + "'.");
                        } // else
                        break;
                    case VAL_EXP:
                        // The word holds the exponent. Dropping its leading letter and scaling
                        // turns mantissa 1.25 with word "E-02" into 1.25 × 10^-2 = 0.0125.
                        if (st.ttype == StreamTokenizer.TT_WORD) {
                            // the word holds the exponent; skip its leading
                            // character
                            vals[row][col] = vals[row][col]
                                    * Math.pow(10.0, Double.parseDouble(st.sval.substring(1, st.sval.length())));
                        } else if (st.ttype == StreamTokenizer.TT_EOL) {
                            // must be the end of the value; move on
                            numValsRead++;
                            if (numValsRead >= numValsExpected) {
                                numValsRead = 0;
                                parseState = ABBR;
                            } // if
                            else {
                                parseState = VAL_ROW;
                            } // else
                        } // else
                        break;
                    default:
                        break;
                } // switch
                st.nextToken();
            } // while
        } // try
        finally {
            if (reader != null) {
                reader.close();
            }
            reader = null;
        } // finally
    } // readLatinOutputFile()

    /**
     * Restore this object after deserialization and fill in any fields that
     * are missing from older saved versions.
     * 
     * @param in
     * @exception java.io.IOException
     * @exception java.lang.ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // Field initializers do not run during deserialization. Fields absent from the stream
        // being read therefore arrive null and are rebuilt below.
        in.defaultReadObject();

        // Remove any elements in oldAndNewObjects that do
        // not have Properties in them.
        // This can happen if an object was bought into memory
        // but then all of its Properties removed because they
        // could not be found or used.
        for (int i = 0; i < oldAndNewObjects.size(); i++) {
            // After a removal, i-- keeps the index on the element that moved into this slot.
            OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject) oldAndNewObjects.at(i);
            if (oan.getOrigProperties().isEmpty()) {
                oldAndNewObjects.remove(i);
                i--;
            } // if
        } // for

        if (runStatusDir == null) {
            runStatusDir = new Array();
        }
        int numProps = getNumProps();
        if (runStatusDir.size() < numProps) {
            // create the default directories
            for (int i = numProps - runStatusDir.size(); i >= 0; i--) {
                runStatusDir.add(new Pair("Not Completed", outputDir + "run"
                        + runStatusDir.size() + +1));
            } // for each Property
        } // if need to add back directories

        if (runFiles == null) {
            runFiles = new Array();
        }
        if (runFiles.size() < numProps) {
            for (int i = numProps - runFiles.size(); i >= 0; i--) {
                runFiles.add(new String[0]);
            }
        } // if runFiles.size() < getNumProps()

        if (compsOfInterest == null) {
            compsOfInterest = new DList();
        }
        if (chemsOfInterest == null) {
            chemsOfInterest = new DList();
        }

        if (propValuesFile == null) {
            propValuesFile = outputDir + Main.FILESEP + "PropertyValues.csv";
        }
        if (propIndices == null) {
            propIndices = new HashMap();
        }
        if (outputResultSummaries == null) {
            outputResultSummaries = new Array();
        }
        if (useUnits == null) {
            useUnits = new boolean[3];
        }
        if (unitsSuffixes == null) {
            unitsSuffixes = new String[3];
            unitsSuffixes[0] = "_mass";
            unitsSuffixes[1] = "_moles";
            unitsSuffixes[2] = "_conc";
        }

        if (averager == null) {
            averager = new TimeWeightedAverager();
        }
    } // readObject()

    /**
     * Read the contents of the run status file from disk. Use the file's data
     * to update the status of the runs and the run directories. If the number
     * of runs has changed, add the necessary rows.
     */
    public void readRunStatusFile() {
        if (runStatusFilename == null) {
            // outputDir already ends with the separator (see setOutputDir), so the name is joined
            // directly.
            runStatusFilename = outputDir + "RunStatus.txt";
        }
        File f = new File(runStatusFilename);
        boolean statusFileExists = f.exists();

        if (statusFileExists) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(
                        runStatusFilename));
                int r = 0;
                // Format: one header line, then "RunN; status; directory" for each run. The first
                // field is ignored, lines are taken as runs 1, 2, … in order, and lines past
                // numRuns are ignored.
                String line = reader.readLine(); // header
                line = reader.readLine();
                while (line != null) {
                    // parse the line
                    StringTokenizer st = new StringTokenizer(line, ";");
                    st.nextToken().trim();
                    String runStatus = st.nextToken().trim();
                    String dirName = st.nextToken().trim();

                    if (r < numRuns) {
                        setRunStatusAndDir(r + 1, runStatus, dirName, false);
                        r++;
                    } // if
                    else {
                        break;
                    }
                    // assume that the Run files in the file are in the right
                    // order

                    line = reader.readLine();
                } // while
                reader.close();

                // check if all of the runs were set
                if (r < numRuns) {
                    // create entries for the remaining runs
                    while (runStatusDir.size() < numRuns) {
                        runStatusDir.insert(r, new Pair("Not Completed",
                                outputDir + Main.FILESEP + "Run" + (runStatusDir.size()
                                + 1)));
                        runFiles.add(new String[0]);
                    }
                }
            } // try
            catch (IOException ioe) {
                // Read errors are reported, not thrown. The flag below is still set, so a failed
                // read is not retried.
                DefaultCommandSource.get().notifyOfException(
                        "Error reading file " + runStatusFilename, ioe,
                        CommandSource.ERROR);
            } // catch
        } // if file

        // the status file does not exist on disk
        if (!statusFileExists) {
            // create the new default entries

            runStatusDir.clear();
            // With no file, the entries are rebuilt from scratch as "Not Completed" and runFiles
            // is padded with empty arrays.
            addEntriesToRunStatusDir(numRuns, true);
        } // else

        haveReadRunStatusFile = true;

    } // readRunStatusFile()

    /**
     * @param index
     * @param message
     */
    public void runComplete(int index, String[] message) {
        // index corresponds to the object that has been modified
        // message[0] contains the message from the simulation that just
        // completed
        // message[1...] contains the list of the filenames, if any
        // first, reset the status in the table

        setRunStatus(index, message[0], false);

        // message must hold at least the status. The remaining entries become this run's cached
        // results file names. The status file is rewritten after every run, so the progress on
        // disk follows each completed run.
        int numResultsFiles = (message.length - 1);
        String[] rFiles = new String[numResultsFiles];
        System.arraycopy(message, 1, rFiles, 0, numResultsFiles);
        runFiles.replace(index - 1, index - 1, runFiles.at(index - 1), rFiles);
        writeRunStatusFile();

        Object[] objs = { new Integer(index), message[0] }; // the second
                                                            // argument plays
                                                            // the role of
                                                            // message text
        notifyObservers(11, objs);
    }

    /**
     * Set the name of the top output directory to use.
     * 
     * @param newDir
     */
    public void setOutputDir(String newDir) {
        String oldDir;
        oldDir = topOutputDir;
        topOutputDir = newDir;
        // outputDir ends with the separator, because readRunStatusFile and writeRunStatusFile
        // append "RunStatus.txt" to it without one.
        outputDir = topOutputDir + Main.FILESEP + "MonteCarlo"
                + Main.FILESEP + getFileName() + Main.FILESEP; // append subdirectories here

        propValuesFile = outputDir + Main.FILESEP + "PropertyValues.csv";

        // The first call, when there is no previous directory, and a change only in case both
        // leave the run states alone. The constructor relies on this, so it writes no status file.
        if (oldDir == null || oldDir.equalsIgnoreCase(newDir)) {
            return;
        }

        // Now, need to go through the status array and modify all of the
        // entries and directories of each run: set them back to
        // not completed and insert the new directory name.
        // Save the file with the new paths.
        int numRuns = runStatusDir.size();
        // A real change resets every run to "Not Completed" with a directory under the new path
        // and rewrites the status file, so the run entries point at the new location.
        for (int i = 0; i < numRuns; i++) {
            Pair p = (Pair) runStatusDir.at(i);
            p.first = "Not Completed";
            p.second = outputDir + Main.FILESEP + "Run" + (i + 1);
            runStatusDir.remove(i);
            runStatusDir.insert(i, p);
        } // for each Run

        writeRunStatusFile();
    } // setOutputDir()

    /**
     * Set the number of runs that are to take place in this analysis. If more
     * runs are requested, extra ones are simply added. If the number of runs is
     * reduced, then the extra runs are dropped. In either case, a new run name
     * is automatically assigned and the status of that run is flagged to be
     * 'Not Completed'. For example, if 3 runs have been completed but 7 were
     * requested and then the user reduces the number of requested runs to 5,
     * the data for the last two are tossed out.
     * 
     * @param newRuns
     *            int
     */
    public void setNumRuns(int newRuns) {
        // Shrinking drops runs from the end of both runStatusDir and runFiles: going from 7 to 5
        // discards runs 6 and 7 whatever their status.
        while (newRuns < numRuns) {
            runStatusDir.remove(runStatusDir.size() - 1);
            runFiles.remove(runFiles.size() - 1);
            numRuns = runStatusDir.size();
        }

        String baseDir = topOutputDir + Main.FILESEP + "MonteCarlo" + Main.FILESEP
                + this.getFileName() + Main.FILESEP;

        while (newRuns > numRuns) {
            runStatusDir.add(new Pair("Not Completed", baseDir + "Run"
                    + (runStatusDir.size() + 1)));
            runFiles.add(new String[0]);
            numRuns = runStatusDir.size();
        }

        numRuns = newRuns;
        // Any change in the run count invalidates the sample, so sampling must be repeated before
        // runs are built.
        samplingDone = false;

        notifyObservers(RUNS_CHANGED);

    } // setNumRuns()

    /**
     * Set the status and output directory of the given run (1-based).
     * 
     * @param index
     * @param newStatus
     * @param newDir
     * @param notify
     */
    public void setRunStatusAndDir(int index, String newStatus,
            String newDir, boolean notify) {
        index--; // because 'index' was 1-based and 'status' is 0-based
        Pair p = (Pair) runStatusDir.at(index);
        if (p == null) {
            p = new Pair(newStatus, newDir);
        } else {
            p.first = newStatus;
            p.second = newDir;
        }
        // Removing and inserting at the same index stores the updated Pair back in its place.
        runStatusDir.remove(index);
        runStatusDir.insert(index, p);

        // notify of change
        if (notify) {
            notifyObservers(499);
        }

    } // setRunStatusAndDir()

    /**
     * Set the status of the given run (1-based).
     * 
     * @param index
     * @param newStatus
     * @param notify
     */
    public void setRunStatus(int index, String newStatus, boolean notify) {
        index--; // because 'index' was 1-based and 'status' is 0-based
        Pair p = (Pair) runStatusDir.at(index);
        if (p == null) {
            p = new Pair(newStatus, outputDir + Main.FILESEP + "Run" + index);
        } else {
            p.first = newStatus;
        }
        runStatusDir.remove(index);
        runStatusDir.insert(index, p);

        // notify of change
        if (notify) {
            notifyObservers(499);
        }
    } // setRunStatus()

    /**
     * Save the current status and directories of the runs associated with this
     * MonteCarloAnalysis.
     */
    public void writeRunStatusFile() {
        try {

            // With no output directory there is nowhere to write, so this returns silently.
            if (outputDir == null) {
                return;
            }

            runStatusFilename = outputDir + "RunStatus.txt";

            createNeededSubdirectories(runStatusFilename);

            BufferedWriter writer = new BufferedWriter(new FileWriter(
                    runStatusFilename));

            writer.write("Run; status; subdirectory");
            writer.newLine();
            // Writes the layout readRunStatusFile parses; getRunStatus and getRunDir pad any
            // absent entries.
            for (int r = 1; r <= numRuns; r++) {
                writer.write("Run" + r);
                writer.write(";");

                writer.write(getRunStatus(r));
                writer.write(";");

                writer.write(getRunDir(r));
                writer.newLine();
            } // for each run
            writer.close();
        }  // try
        catch (IOException ioe) {
            DefaultCommandSource.get().notifyOfException(
                    "Error writing Run Status file", ioe,
                    CommandSource.ERROR);
        } // catch

    } // writeRunStatusFile()

    /**
     * Create the input file to tell TRIM how to perform a Latin hypercube
     * sampling of the specified Properties.
     * 
     * @param props
     * @exception java.io.IOException
     * @exception gov.zenleza.trim.property.PropertyException
     * @exception gov.zenleza.trim.util.TRIMException
     */
    public void writeLatinInputFile(Property[] props) throws IOException,
            PropertyException, TRIMException {
        // The start time is taken before any file is written, so the check at the end can tell a
        // fresh key file from a leftover one.
        long startDate = System.currentTimeMillis();
        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new FileWriter(Main.getTRIMPath().getAbsolutePath() + "\\lib\\"
                    + "SENS.ID"));
            writer.write("testrun.key");
            writer.newLine();
            writer.write("testrun.key");
            writer.newLine(); // sensitivity key file
            writer.write("testrun");
            writer.newLine(); // base filename for main files
            writer.write(String.valueOf(numRuns));
            writer.newLine();
            writer.write("1");
            writer.newLine();
        } // try
        finally {
            if (writer != null) {
                writer.close();
            }
        } // finally

        // open and write the key file
        try {
            writer = new BufferedWriter(new FileWriter(Main.getTRIMPath().getAbsolutePath() + "\\lib\\"
                    + "TESTRUN.KEY"));
            writer.write("/ " + "testrun.key");
            writer.newLine();
            writer.write("/ Input file written at " + new Date());
            writer.newLine(); // Comment field
            writer.write("TITLE " + "\"" + "Run Name " + "TestRun" + "\"");
            writer.newLine(); // Title of run
            writer.write("USER \"TRIM USER\"");
            writer.newLine();
            writer.write("ITERATE " + String.valueOf(numRuns));
            writer.newLine();
            writer.write("SEED " + String.valueOf(seed));
            writer.newLine();
            writer.write("FILE REPORT \"" + "TestRun" + ".LRP\""); // Report
                                                                    // File
            writer.newLine();
            writer.write("FILE DATA \"" + "TestRun" + ".LHO\""); // Data File
            writer.newLine();
            writer.write("OUTPUT a DATA table");
            writer.newLine();
            writer.write("OUTPUT the CORRELATION matrix");
            writer.newLine();

            // create each variable chunk here.
            for (int i = 0; i < props.length; i++) {
                // figure out if you should write out a constant value
                // or perform a sampling based on a distribution
                Property p = props[i];
                OldAndNewPropertiedObject oan = findPropertyOwner(p);
                PropertiedObject[] objects = oan.getObjects();
                p.getPropertyType();
                PropertiedObject owner = objects[0];

                DebugHelper.debugAssert(objects != null);
                double propVal = p.getDouble(objects[0], context);

                // A zero value requires Dist_Param_1 in the Property's statistics row; otherwise
                // this throws before the variable's block is written.
                if (propVal == 0.0) {
                    String[] statLine = findEntryInStatisticsFile(
                            p.getName(), p.getQualifier(),
                            owner.getReadableClassName(false),
                            owner.toString());
                    // check that you have a non-empty string

                    String valStr = statLine[PARAM_1];
                    // value in Scenario file is zero
                    if (valStr == null || valStr.trim().length() == 0) {
                        // throw an exception
                        throw new TRIMException("The Property '"
                                + p.getQualifiedName() + "' "
                                + "has a value of 0.0 in the Scenario\n"
                                + "and does not have a value in the "
                                + "DIST_PARAM_1 column of the statistics file.");
                    }

                } // if
                String varNum = String.valueOf(i + 1);
                String secondWord = null;
                double[] mm = null;

                // distributions and coeffVars come from readStatisticsFile, indexed by i, so props
                // must be in the order used when they were filled. Uniform, normal, lognormal,
                // gamma and beta all write the value and CV × value as parameters.
                switch (distributions[i]) {
                    case DIST_CONSTANT:
                        writer.write("VARIABLE   " + varNum + "   " + varNum
                                + "   " + "0 Constant");
                        writer.newLine();
                        // list the Truncations
                        writer.write("  Truncation   0");
                        writer.newLine();
                        // write the constant
                        writer.write("  Parameters   " + qformat.format(propVal));
                        writer.newLine();
                        break;
                    case DIST_UNIFORM:
                        writer.write("VARIABLE   " + varNum + "   " + varNum
                                + "   " + "1 Uniform");
                        writer.newLine();

                        writer.write("  Truncation   "
                                + getTruncationInfo(p, objects[0]));
                        writer.newLine();

                        writer.write("  Parameters   " + qformat.format(propVal)
                                + "  " + qformat.format(coeffVars[i] * propVal));
                        writer.newLine();
                        break;
                    case DIST_NORMAL:
                        writer.write("VARIABLE   " + varNum + "   " + varNum
                                + "   " + "4 Normal");
                        writer.newLine();

                        writer.write("  Truncation   "
                                + getTruncationInfo(p, objects[0]));
                        writer.newLine();

                        writer.write("  Parameters   " + qformat.format(propVal)
                                + "  " + qformat.format(coeffVars[i] * propVal));
                        writer.newLine();
                        break;
                    case DIST_LOGNORMAL:
                        writer.write("VARIABLE   " + varNum + "   " + varNum
                                + "   " + "6 Log Normal (e)");

                        writer.newLine();

                        writer.write("  Truncation   "
                                + getTruncationInfo(p, objects[0]));
                        writer.newLine();
                        writer.write("  Parameters   " + qformat.format(propVal)
                                + "  " + qformat.format(coeffVars[i] * propVal));

                        writer.newLine();
                        break;
                    case DIST_TRIANGULAR:
                        // get the minimum, average, and maximum
                        writer.write("VARIABLE   " + varNum + "   " + varNum
                                + "   " + "8 Triangular");
                        writer.newLine();

                        writer.write("  Truncation   "
                                + getTruncationInfo(p, objects[0]));
                        writer.newLine();

                        mm = getMinAndMaxForProperty(p, owner);
                        if (Double.isNaN(mm[0])) {
                            throw new TRIMException(
                                    "A minimum value is required for Property '"
                                    + p.getQualifiedName() + "'\n"
                                    + "because it uses a triangular "
                                    + "distribution.\n"
                                    + "This must be defined either in the "
                                    + "statistics file\n"
                                    + "or the Property Type for this Property.");
                        }
                        if (Double.isNaN(mm[1])) {
                            throw new TRIMException(
                                    "A maximum value is required for Property '"
                                    + p.getQualifiedName() + "'\n"
                                    + "because it uses a triangular "
                                    + "distribution.\n"
                                    + "This must be defined either in the "
                                    + "statistics file\n"
                                    + "or the Property Type for this Property.");
                        }
                        // when the maximum and the mode are the same, move
                        // the mode by a very small amount

                        if (propVal == mm[1]) {
                            // When the mode equals the maximum it is moved just below: a value of
                            // 5 with maximum 5 becomes 4.999995.
                            propVal = propVal * 0.999999;
                        }
                        secondWord = qformat.format(propVal);
                        // write min Mode Max
                        writer.write("  Parameters   " + qformat.format(mm[0])
                                + "  " + secondWord + "  "
                                + qformat.format(mm[1]));
                        writer.newLine();
                        break;
                    case DIST_GAMMA:
                        writer.write("VARIABLE   " + varNum + "   " + varNum
                                + "   " + "9 Gamma");
                        writer.newLine();

                        writer.write("  Truncation   "
                                + getTruncationInfo(p, objects[0]));
                        writer.newLine();

                        writer.write("  Parameters   " + qformat.format(propVal)
                                + "  " + qformat.format(coeffVars[i] * propVal));
                        writer.newLine();
                        break;

                    case DIST_BETA:
                        writer.write("VARIABLE   " + varNum + "   " + varNum
                                + "   " + "10 Beta");
                        writer.newLine();

                        writer.write("  Truncation   "
                                + getTruncationInfo(p, objects[0]));
                        writer.newLine();

                        writer.write("  Parameters   " + qformat.format(propVal)
                                + "  " + qformat.format(coeffVars[i] * propVal));
                        writer.newLine();
                        break;
                    default:
                        throw new TRIMException(
                                "The Property '"
                                + p.getQualifiedName()
                                + "' does not have a statistical distribution\n"
                                + "listed in the " + "file '" + statisticsFile
                                + "'.");
                } // switch

                // write out the required abbreviation and description here

                // write out the name of the Property with the number appended
                writer.write("LABEL      " + varNum + "   " + varNum + "   "
                        + "\"");
                // The label is the first seven characters of the name followed by the variable
                // number. For example, "airTemperature" as variable 3 becomes "airTemp3"; shorter
                // names are kept whole.
                String abbrName = p.getName();
                // truncate at 7 characters if longer than that
                String namePrefix = abbrName.length() >= 7 ? abbrName
                        .substring(0, 7)
                        + varNum : abbrName.substring(0, abbrName.length())
                        + varNum;

                writer.write(namePrefix);
                writer.write("\"");
                writer.newLine();

                // write out the name of the variable number itself
                writer.write("UNIQUE    " + varNum + "   " + varNum + "   "
                        + "\"");
                writer.write(varNum);
                writer.write("\"");
                writer.newLine();

                // write out the full name of this Property and its Chemical
                writer.write("DESCRIBE  " + varNum + "   " + varNum + "   "
                        + "\"");
                writer.write(p.getQualifiedName());
                writer.write("\"");
                writer.newLine();

                // write end of Property marker
                writer.write("/");
                writer.newLine();
            } // for

            // write out sampling of constant effects
            writer.write("CORRELATION Identity");
            writer.newLine();

            // start sampling
            writer.write("EXECUTE");
            writer.newLine();

            writer.write("END");
            writer.newLine();

            // check for the existence of the files
            File f = new File(Main.getTRIMPath().getAbsolutePath() + "\\lib\\"
                    + "SENS.ID");

            if (!f.exists()) {
                throw new TRIMException("The file '"
                                        + Main.getTRIMPath().getAbsolutePath()
                                        + "\\lib\\" + "SENS.ID"
                                        + "' was not created.\n"
                                        + "The sampling cannot proceed.");
            }

            f = new File(Main.getTRIMPath().getAbsolutePath() + "\\lib\\"
                    + "TESTRUN.KEY");
            if (!f.exists()) {
                throw new TRIMException("The file '"
                                        + Main.getTRIMPath().getAbsolutePath()
                                        + "\\lib\\" + "TESTRUN.KEY"
                                        + "' was not created.\n"
                                        + "The sampling cannot proceed.");
            } // if key file not created
            // The key file must have been modified at or after this method started; an older time
            // means it is left from an earlier call and it is rejected. The key writer is still
            // open here, but FileWriter created the file when it opened, so exists() holds.
            long fileModified = f.lastModified();
            if (fileModified < startDate) {
                throw new TRIMException("The file '"
                                        + Main.getTRIMPath().getAbsolutePath()
                                        + "\\lib\\" + "TESTRUN.KEY"
                                        + "' was not created.\n"
                                        + "The file with that name was created from a "
                                        + "preious run and cannot be used.");
            } // if key file name too old
        } // try
        finally {
            if (writer != null) {
                writer.close();
            }
        } // finally
    } // writeLatinInputFile()

    /**
     * Create an output file that has values for all Properties listed in the
     * Monte Carlo study.
     * 
     * @param values
     * The 2-dimensional array holding all of the Property values.
     * @param distributions
     * An array holding the distribution descriptions; indices correspond to the
     * index of the individual Properties.
     * @exception java.io.IOException
     */
    public void writePropertyValueFile(double[][] values, String[] distributions)
            throws IOException {
        // With no Properties nothing is written and propValuesFile keeps its previous name.
        if (this.getMatchingProperties(0).length == 0) {
            return;
        }

        propValuesFile = topOutputDir + Main.FILESEP + "MonteCarlo"
                + Main.FILESEP + getFileName() + Main.FILESEP + "PropertyValues.csv";

        createNeededSubdirectories(propValuesFile);
        BufferedWriter writer = new BufferedWriter(new FileWriter(propValuesFile));

        int i;
        writer.write("Property values for Monte Carlo Analysis");
        writer.newLine(); // title line

        writer.write("Property ,");

        Property[] props = this.getMatchingProperties(0);
        for (i = 0; i < props.length - 1; i++) {
            writer.write(props[i].getName());
            // write(int) writes a single char, and 44 is ','. Each Property's column (i + 1, after
            // the label column) is stored in propIndices so later reads need not search the
            // header. With Properties A and B the header is "Property ,A,B", and A maps to 1 and B
            // to 2.
            writer.write(44);
            // ,
            propIndices.put(props[i], new Integer(i + 1));
        }
        writer.write(props[props.length - 1].getName());
        writer.newLine();
        propIndices.put(props[props.length - 1], new Integer(i + 1));

        // write the Property Chemical names themselves

        writer.write("Chemical ,");
        String chem = null;
        for (i = 0; i < props.length - 1; i++) {
            chem = props[i].getQualifier();
            if (chem != null && chem.trim().length() != 0) {
                writer.write(chem);
            } else {
                writer.write("n/a");
            }
            writer.write(44); // ,
        } // for
        chem = props[props.length - 1].getQualifier();
        if (chem != null && chem.trim().length() != 0) {
            writer.write(chem);
        } else {
            writer.write("n/a");
        }
        writer.newLine();
        // write the Compartment names
        writer.write("Compartments,");
        for (i = 0; i < props.length - 1; i++) {
            // Owners are written as "[first|second]", with the last '|' replaced by ']'. An empty
            // owner list loses its '[' instead and becomes just "]".
            StringBuffer sb = new StringBuffer("[");
            PropertiedObject[] objs = (this.findPropertyOwner(props[i])).getObjects();
            for (int k = 0, numObjs = objs.length; k < numObjs; k++) {
                sb.append(objs[k].toString());
                sb.append('|');
            }
            // remove the last character and insert closing ']'
            int len = sb.length() - 1;
            sb.deleteCharAt(len);
            sb.append("]");
            writer.write(sb.toString());
            writer.write(44);

        } // for
        StringBuffer sb = new StringBuffer("[");
        PropertiedObject[] objs = (this.findPropertyOwner(props[props.length - 1]))
                .getObjects();
        for (int k = 0, numObjs = objs.length; k < numObjs; k++) {
            sb.append(objs[k].toString());
            sb.append('|');
        }
        // remove the last character and insert closing ']'
        int len = sb.length() - 1;
        sb.deleteCharAt(len);
        sb.append("]");
        writer.write(sb.toString());
        writer.write(44);
        writer.newLine();

        // write the Property distribution names themselves

        writer.write("Distribution,");
        for (i = 0; i < distributions.length - 1; i++) {
            writer.write(distributions[i]);
            writer.write(44);
            // ,
        } // for
        writer.write(distributions[distributions.length - 1]);
        writer.newLine();

        // write all of the values
        int p;
        // This loops over the field numRuns, so values must hold at least that many rows.
        for (int r = 0; r < numRuns; r++) {
            // write the row number
            writer.write(String.valueOf(r + 1));
            writer.write(44); // ,

            // write out all of the values
            for (p = 0; p < props.length - 1; p++) {
                writer.write(String.valueOf(values[r][p]));
                writer.write(44); // ,
            } // for p
            writer.write(String.valueOf(values[r][p]));
            writer.newLine();
        } // for r
        writer.close();
    } // writePropertyValueFile()

    /**
     * Create the subdirectories needed to write the given filename.
     * 
     * @param file
     * @exception java.io.IOException
     */
    protected void createNeededSubdirectories(String file) throws IOException {
        File f = new File(file);
        if (!f.exists()) {
            // Parents are collected up to the root and created from the top down, because mkdir
            // makes one level at a time; existing directories are left as they are. Nothing is
            // done when the file already exists.
            Vector dirStack = new Vector();
            File parent = f.getParentFile();
            while (parent != null) {
                dirStack.add(parent);
                parent = parent.getParentFile();
            }
            // make every directory that doesn't exist
            for (int i = dirStack.size() - 1; i >= 0; i--) {
                File dirToMake = (File) dirStack.get(i);
                dirToMake.mkdir();
            }
        }
    } // createNeededSubdirectories()

    /**
     * Get the statistical parameters for the given Property and object from the
     * statistics file data.
     * 
     * @param prop
     * The name of the Property
     * @param chem
     * The name of the Chemical responsible for this Property.
     * @param objectType
     * The type of object.
     * @param objName
     * The name of the object.
     * @return java.lang.String[]
     */
    protected String[] findEntryInStatisticsFile(String prop, String chem,
            String objectType, String objName) {
        String[] retval = null;
        String[] line = null;

        // search for the Property
        Array array = (Array) statsData.get(new CaseInsensitiveString(prop));
        // Lookup is by Property name without case. When a Chemical is given, a row must also match
        // it; when none is given, the Chemical column is ignored. The row's ObjectType must then
        // match, and its ObjectName must pass CaseInsensitiveString.isSubset against the object's
        // name or against "any". Among accepted rows the longest ObjectName wins, and a tie keeps
        // the earlier row. Returns null when no row matches.
        if (array != null) {
            // search for the other attributes
            CaseInsensitiveString chemName = null;
            if (chem != null && chem.length() != 0) {
                chemName = new CaseInsensitiveString(chem);
            }
            for (ArrayIterator i = array.begin(); !i.atEnd(); i.advance()) {
                line = (String[]) i.get();
                if (chemName != null) {
                    if (chemName.equals(line[CHEMICAL])) {
                        // check the object type
                        CaseInsensitiveString type = new CaseInsensitiveString(
                                objectType);
                        if (type.equals(line[OBJECTTYPE])) {
                            // check the object names
                            if (CaseInsensitiveString.isSubset(objName,
                                    line[OBJECTNAME])) {
                                // use the line with the longest name
                                if (retval != null) {
                                    // check the lengths of the names
                                    if (line[OBJECTNAME].length() > retval[OBJECTNAME]
                                            .length()) {
                                        // longer, so use it
                                        retval = line;
                                    }
                                } else {
                                    // a subset of the name, so use it
                                    retval = line;
                                }
                            } else if (CaseInsensitiveString.isSubset("any",
                                    line[OBJECTNAME])) {
                                if (retval != null) {
                                    // check the lengths of the names
                                    if (line[OBJECTNAME].length() > retval[OBJECTNAME]
                                            .length()) {
                                        // longer, so use it
                                        retval = line;
                                    }
                                } else {
                                    // this is an 'any' so use it
                                    retval = line;
                                }
                            }
                        } // types match
                    }
                } // if chemName != null
                else {
                    // check the object type
                    CaseInsensitiveString type = new CaseInsensitiveString(
                            objectType);
                    if (type.equals(line[OBJECTTYPE])) {
                        // check the object names
                        if (CaseInsensitiveString.isSubset(objName,
                                line[OBJECTNAME])) {
                            // use the line with the longest name
                            if (retval != null) {
                                // check the lengths of the names
                                if (line[OBJECTNAME].length() > retval[OBJECTNAME]
                                        .length()) {
                                    // longer, so use it
                                    retval = line;
                                }
                            } else {
                                // a subset of the name, so use it
                                retval = line;
                            }
                        } else if (CaseInsensitiveString.isSubset("any",
                                line[OBJECTNAME])) {
                            if (retval != null) {
                                // check the lengths of the names
                                if (line[OBJECTNAME].length() > retval[OBJECTNAME]
                                        .length()) {
                                    // longer, so use it
                                    retval = line;
                                }
                            } else {
                                // this is an 'any' so use it
                                retval = line;
                            }
                        }
                    } // types match
                } // chemName == null
            } // for each line for this Property
        } // check for a line for this Property
        else {
            retval = null;
        }
        return retval;
    } // findEntryInStatisticsFile()

    /**
     * Fill in all of the filenames for all of the files in the directory for
     * the requested run. Store this information in runFiles.
     * 
     * @param run
     * The Run number to search for.
     */
    protected void findResultsFilesForRun(int run) {
        int runIndex = run - 1;
        Pair p = (Pair) runStatusDir.at(runIndex);

        // the index is the subdirectory index
        File dir = new File((String) p.second);
        // A missing or empty directory throws IllegalArgumentException, so callers see an
        // unchecked exception.
        if (!dir.exists()) {
            throw new IllegalArgumentException("The directory '"
                    + dir.getAbsolutePath() + "' does not exists and is needed "
                    + "to get the results for run " + run + ". This could be "
                    + "because the run has not been completed yet or the "
                    + "output directory is not set correctly.");
        }
        String runName = "Run" + run;

        String[] files = dir.list();
        if (files != null && files.length != 0) {
            // search for the filenames for this Run
            Vector results = new Vector();
            int numFiles = files.length;
            for (int i = 0; i < numFiles; i++) {
                // Only names starting with "Run<run>" are kept, stored as full paths.
                if (files[i].startsWith(runName)) {
                    results.add(new StringBuffer().append(dir).append(Main.FILESEP)
                            .append(files[i]).toString());
                }
            } // for each file in the directory

            // convert the Vector to a String array
            String[] resultsFilenames = new String[results.size()];
            results.copyInto(resultsFilenames);
            runFiles.replace(runIndex, runIndex, runFiles.at(runIndex),
                    resultsFilenames);
        } else {
            throw new IllegalArgumentException("The directory '"
                                               + dir.getAbsolutePath()
                                               + "' is empty. Files are needed "
                                               + "to get the results for run "
                                               + run
                                               + ". This could be "
                                               + "because the run has not been completed yet or the "
                                               + "output directory is not set correctly.");
        }
    } // findResultsFilesForRun()

    /**
     * Given a Run number to search, a Chemical name to use and the units type
     * needed (i.e., mass or moles), find the file with the correct results. This
     * is extracted from runFiles.
     * 
     * @param run
     * The number of the run to search.
     * @param chemFileName
     * The filename of the chemical of interest.
     * @param unitsStr
     * The suffix (mass, moles, or concentration) that must be used.
     * @return java.lang.String
     * @exception java.io.IOException
     */
    protected String findResultsFileFor(int run, String chemFileName,
            String unitsStr) throws IOException {

        if (!haveReadRunStatusFile) {
            readRunStatusFile();
        }

        int numFiles;
        Pair p = (Pair) runStatusDir.at(run - 1);

        String[] files = (String[]) runFiles.at(run - 1);
        // runFiles acts as a cache, where an empty array means the run has not been looked up yet.
        // In that case the run directory is listed now.
        if (files == null || files.length == 0) {
            findResultsFilesForRun(run);
            files = (String[]) runFiles.at(run - 1);
        } // if

        // search for the run, with the correct Chemical name and units
        numFiles = files.length;
        int i;
        // A file qualifies when both the chemical file name and the units suffix occur after its
        // first character; the first qualifying path in listing order wins. Returns null when no
        // file qualifies or the chosen file no longer exists.
        for (i = 0; i < numFiles
                && (files[i].indexOf(chemFileName) <= 0 || files[i]
                        .indexOf(unitsStr) <= 0); i++) {
        }

        if (i == numFiles) {
            return null;
        } else // found the file
        {
            File requestedFile = new File(files[i]);
            if (!requestedFile.exists()) {
                return null;
            }
            return requestedFile.getAbsolutePath();
        }

    } // findResultsFileFor()

    /**
     * Return the list of all of the Chemicals used in the Scenario attached to
     * this object.
     * 
     * @return com.objectspace.jgl.DList
     */
    public DList getAllChemicalsInScenario() {
        return scenario.getOutdoorEnvironment().getChemicals();
    } // getAllChemicalsInScenario()

    /**
     * Return the MessageAccumulator for the given Run, either the Error or
     * Warnings for it as set by the type argument. Assume that the file is one
     * of the files in the Run's output directory.
     * 
     * @param run
     * The number of the run for which to find message summaries.
     * @param type
     * The type of message.
     * @return gov.zenleza.trim.util.MessageAccumulator
     * @exception java.io.IOException
     */
    protected MessageAccumulator getMessagesForRun(int run, int type)
            throws IOException {

        // open one of the files in the specified subdirectory
        String dirStr = getRunDir(run);
        File dir = new File(dirStr);
        String[] listing = dir.list();
        int index = -1;
        // Type 2 looks for "Error" in the file name and any other type looks for "Warning". The
        // word must not start the name, and the last match in listing order is used. Returns null
        // when nothing matches.
        String searchStr = (type == 2) ? "Error"
                : "Warning";
        for (int i = listing.length - 1; i >= 0; i--) {
            if (listing[i].indexOf(searchStr) > 0) {
                index = i;
                break;
            } // if found the name
        } // for

        MessageAccumulator ma = null;
        if (index > -1) {
            // found a match
            ma = new MessageAccumulator(type);
            ma.readSummariesFromFile(dirStr + Main.FILESEP + listing[index]);
        }

        return ma;
    } // getMessagesForRun()

    /**
     * Return the minimum and maximum for the given Property, taken from the
     * statistics file and the PropertyType. NaN marks a missing limit.
     * 
     * @param prop
     * @param owner
     * @return double[]
     * @exception gov.zenleza.trim.util.TRIMException
     */
    public double[] getMinAndMaxForProperty(Property prop,
            PropertiedObject owner) throws TRIMException {
        PropertyType pt = prop.getPropertyType();

        String[] statLine = findEntryInStatisticsFile(prop.getName(),
                prop.getQualifier(), owner.getReadableClassName(false),
                owner.toString());
        if (statLine == null) {
            throw new TRIMException("The Property '"
                    + prop.getQualifiedName()
                    + "' was not found in the "
                    + "statistics file "
                    + statisticsFile
                    + ".");
        }

        // Each limit is the statistics-file value when present, then the PropertyType value, then
        // NaN. The file value may narrow the PropertyType range but not widen it. A PropertyType
        // minimum of 0 with a file minimum of 0.5 gives 0.5, while a file minimum of −1 throws.
        // Comparisons with NaN are false, so the check is skipped when either side is absent.
        String minStr = statLine[MINIMUM];
        double minstats, minpt, maxstats, maxpt;
        Double m = null;
        double[] retval = new double[2];

        if (minStr != null && minStr.trim().length() > 0) {
            minstats = Double.parseDouble(minStr);
        } else {
            minstats = Double.NaN;
        }
        m = pt.getMinimumValue();
        if (m == null) {
            minpt = Double.NaN;
        } else {
            minpt = m.doubleValue();
        }

        // the statistics file minimum may not be lower than the
        // PropertyType minimum
        if (minstats < minpt) {
            throw new TRIMException("The minimum for the property  "
                    + prop.getQualifiedName() + " specified in the "
                    + "statistics file " + statisticsFile + " is lower "
                    + "than that defined in Property Type. Please redefine "
                    + "the minimum correctly. ");
        }

        if (!Double.isNaN(minpt) && !Double.isNaN(minstats)) {
            // both were found - use the statistics file version
            retval[0] = minstats;
        } // if
        if (!Double.isNaN(minpt) && Double.isNaN(minstats)) {
            // the PropertyType was found, but not the statistics one
            retval[0] = minpt;
        }
        if (Double.isNaN(minpt) && !Double.isNaN(minstats)) {
            // the statistics was found, but not the PropertyType one
            retval[0] = minstats;
        }
        if (Double.isNaN(minpt) && Double.isNaN(minstats)) {
            // neither was found
            retval[0] = Double.NaN;
        }
        // The maximum follows the same rules, mirrored: the file maximum may not exceed the
        // PropertyType maximum.
        String maxStr = statLine[MAXIMUM];
        if (maxStr != null && maxStr.trim().length() > 0) {
            maxstats = Double.parseDouble(maxStr);
        } else {
            maxstats = Double.NaN;
        }
        m = pt.getMaximumValue();
        if (m == null) {
            maxpt = Double.NaN;
        } else {
            maxpt = m.doubleValue();
        }

        // the statistics file maximum may not be higher than the
        // PropertyType maximum
        if (maxstats > maxpt) {
            throw new TRIMException(
                    "The maximum for the property \u2018 "
                    + prop.getQualifiedName()
                    + "\u2019, specified in the "
                    + "statistics file "
                    + statisticsFile
                    + " is higher "
                    + "than that defined in Property Type. Please redefine "
                    + "the maximum correctly. ");
        }
        if (!Double.isNaN(maxpt) && !Double.isNaN(maxstats)) {
            // both were found - use the statistics file version
            retval[1] = maxstats;
        } // if
        if (!Double.isNaN(maxpt) && Double.isNaN(maxstats)) {
            // the PropertyType was found, but not the statistics one
            retval[1] = maxpt;
        }
        if (Double.isNaN(maxpt) && !Double.isNaN(maxstats)) {
            // the statistics was found, but not the PropertyType one
            retval[1] = maxstats;
        }
        if (Double.isNaN(maxpt) && Double.isNaN(maxstats)) {
            // neither was found
            retval[1] = Double.NaN;
        }
        return retval;
    } // getMinAndMaxForProperty()

    /**
     * Return the number of Properties varied in this analysis.
     * 
     * @return int
     */
    public int getNumProps() {
        if (oldAndNewObjects == null) {
            return 0;
        } else {
            int count = 0;

            ArrayIterator i = oldAndNewObjects.begin();
            while (!i.atEnd()) {
                OldAndNewPropertiedObject obj = (OldAndNewPropertiedObject) i.get();
                // Counts the new Properties across all owner entries; the result is 0 when there
                // are none.
                count += obj.getNewProperties().size();
                i.advance();
            } // while
            return count;
        } // else
    } // getNumProps()

    /**
     * Read in the entire contents of the statistics file and store the contents
     * in statsData. The key to the HashMap is the name of the Property. The data
     * associated with that key is an Array containing all of the statistical
     * information for that Property.
     * 
     * @exception gov.zenleza.trim.util.TRIMException
     * @exception java.io.IOException
     * @exception gov.zenleza.trim.property.PropertyException
     */
    public void readStatisticsFile() throws IOException, TRIMException,
            PropertyException {
        if (oldAndNewObjects == null || oldAndNewObjects.size() == 0) {
            throw new IllegalArgumentException(
                    "There are no Properties selected to vary for this analysis.\n"
                    + "Please select some Properties to vary.");
        } // if

        // make sure that structures are clean before starting
        if (statsData == null) {
            statsData = new HashMap(new CaseInsensitivePredicate(), false);
        } else {
            statsData.clear();
        } // else

        // Both arrays are sized by getNumProps and indexed in getMatchingProperties(0) order, the
        // order verifyPropertiesAndStatistics fills them in.
        coeffVars = new double[getNumProps()];
        distributions = new int[getNumProps()];

        BufferedReader reader = null;

        try {
            // read in the statistics file
            if (statisticsFile == null || statisticsFile.trim().length() == 0) {
                throw new IllegalArgumentException(
                        "The statistics file name cannot be empty in SensitivityAnalysis.readStatisticsFile()");
            }
            int lineNumber = 0;
            reader = new BufferedReader(new FileReader(statisticsFile));

            // read the header line to get the column names
            String line = reader.readLine(); // info line
            StringTokenizer st = new StringTokenizer(line, ",");
            int numColumns = st.countTokens();
            String current = null;
            int col = 0;

            // fill in the column structure
            int[] columnIndices = new int[expectedStatFileColumns.length];
            Arrays.fill(columnIndices, -1);
            // Header names are matched without case. All eleven expected columns must appear;
            // otherwise the loop below throws and names the last missing one in
            // expectedStatFileColumns order.
            while (st.hasMoreTokens()) {
                current = st.nextToken().trim();
                for (int i = expectedStatFileColumns.length - 1; i >= 0; i--) {
                    if (expectedStatFileColumns[i].equals(current)) {
                        columnIndices[i] = col;
                        break;
                    }
                } // check against expected
                col++;
            } // while tokens left in line
            // check that all of the expected columns were found
            for (int i = columnIndices.length - 1; i >= 0; i--) {
                if (columnIndices[i] == -1) {
                    // not found
                    throw new TRIMException("The file '" + statisticsFile
                                            + "' does not contain a column called '"
                                            + expectedStatFileColumns[i]
                                            + "'.\nThis column is required to perform the analysis.");
                } // if
            } // for

            // start with the first row of actual data
            col = 0;
            line = reader.readLine();
            String[] values = new String[numColumns];
            String[] lineToStore = null;
            while (line != null) {
                // values is reset to empty strings at the start of each row, so unfilled
                // columns hold "" in every row.
                Arrays.fill(values, "");
                // look for separators: string is not yet trimmed
                st = new StringTokenizer(line, ",", true);
                // Delimiters come back as tokens so that empty fields are counted. "a,,b" yields
                // a, comma, comma, b, which puts a in column 0 and b in column 2. Every comma
                // starts a new column and quoting is not recognised. Fields past the header's
                // column count are dropped.
                while (st.hasMoreTokens() && col < numColumns) {
                    current = st.nextToken().trim();
                    if (current.equals(",")) {
                        col++;
                        continue;
                    } // if separator

                    // either a valid token or empty field (optional column(s) contains empty string)
                    values[col] = current;
                } // while

                // reorganize the data to correspond to the
                // column headers used
                lineToStore = new String[expectedStatFileColumns.length];
                // This maps file column k to expected position j. The statistics file may
                // therefore list its columns in any order and carry extra ones.
                for (int j = expectedStatFileColumns.length - 1; j >= 0; j--) {
                    for (int k = values.length - 1; k >= 0; k--) {
                        // check that the column index is the same
                        if (columnIndices[j] == k) {
                            lineToStore[j] = values[k];
                        }
                    } // move name or value into lineToStore
                } // for each expected column

                col = 0; // Reset column index for next line
                // check to see if the key already exists;
                // if not, add it as necessary
                CaseInsensitiveString propName = new CaseInsensitiveString(
                        lineToStore[PROPERTY]);
                // statsData is built without duplicate keys and compares names without case. Rows
                // for a Property already seen are appended to its Array by remove-and-put, which
                // keeps file order.
                Array propData = (Array) statsData.remove(propName);
                if (propData == null) {
                    propData = new Array();
                }
                propData.add(lineToStore);
                statsData.put(propName, propData);
                // read in the next line, if there is one
                line = reader.readLine();
            } // while there are lines to be read
            verifyPropertiesAndStatistics();
        } // try
        finally {
            if (reader != null) {
                reader.close();
            }
            reader = null;
        } // finally
    } // readStatisticsFile()

    /**
     * @param scenario
     *            gov.zenleza.trim.component.Scenario
     */
    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    } // setScenario()

    /**
     * Return the generic type name used for the given object.
     * 
     * @param obj
     * @return java.lang.String
     */
    public static String translateObjectName(PropertiedObject obj) {
        String retval;
        // CompositeCompartment is reported as "Compartment" as well. Any type not listed here
        // throws.
        if (obj instanceof Compartment || obj instanceof CompositeCompartment) {
            retval = "Compartment";
        } else if (obj instanceof VolumeElement) {
            retval = "VolumeElement";
        } else if (obj instanceof Chemical) {
            retval = "Chemical";
        } else if (obj instanceof Scenario) {
            retval = "Scenario";
        } else if (obj instanceof PointSource) {
            retval = "Source";
        } else if (obj instanceof Link) {
            retval = "Link";
        } else if (obj instanceof Algorithm) {
            retval = "Algorithm";
        } else {
            throw new IllegalArgumentException("Object name not found for '"
                    + obj.getReadableClassName(false) + "'");
        }
        return retval;
    } // translateObjectName

    /**
     * Check the selected Properties against the statistics file data and fill
     * in the distributions and coefficients of variation.
     * 
     * @exception gov.zenleza.trim.util.TRIMException
     * @exception gov.zenleza.trim.property.PropertyException
     */
    public void verifyPropertiesAndStatistics() throws TRIMException,
            PropertyException {
        if (!haveReadRunStatusFile) {
            readRunStatusFile();
        }

        boolean[] objsFound = new boolean[1];
        int propNum = 0;
        new Array();
        PropertiedObject[] objects = null;

        // used to search the statistics file
        Property origProp, newProp;
        String propName, chemName, objType;
        String[] statsLine;

        Property[] newProps = getMatchingProperties(0);
        Property[] origProps = getOriginalProperties();
        OrderedSet oldProps = new OrderedSet(lessProperty, true);
        for (int i1 = origProps.length - 1; i1 >= 0; i1--) {
            oldProps.add(origProps[i1]);
        }
        OrderedSetIterator j = oldProps.begin();

        int i1 = 0;
        // newProps and the original Properties, sorted by lessProperty, are walked in step. Both
        // lists must hold the same qualified names in the same order, or the first mismatch
        // throws.
        while (i1 < newProps.length) {
            // get the new Property at that index and the matching original
            newProp = newProps[i1];
            origProp = (Property) j.get();
            if (!newProp.getQualifiedName().equals(origProp.getQualifiedName())) {
                throw new TRIMException("New Propery '" + newProp.getQualifiedName()
                        + "' does not match original Property '"
                        + origProp.getQualifiedName() + "'.");
            }

            objType = "";
            CaseInsensitiveString[] objNames = null;
            OldAndNewPropertiedObject oan = findPropertyOwner(newProp);
            objects = oan.getObjects();

            if (objects.length > 0) {
                // extract type and names from all of the PropertiedObjects
                objType = objects[0].getReadableClassName(false);
                objNames = new CaseInsensitiveString[objects.length];
                for (int z = objNames.length - 1; z >= 0; z--) {
                    objNames[z] = new CaseInsensitiveString(objects[z].toString());
                    if (!objType.equals(objects[z].getReadableClassName(false))) {
                        throw new TRIMException(
                                "All objects for a Property '"
                                + newProp.getName()
                                + "'must have the same type.");
                    } // if mismatch with every object
                } // for each object
            } // if objects length > 0

            Arrays.fill(objsFound, false);

            propName = newProp.getName();
            chemName = newProp.getQualifier();
            // check that you find this entry in the statistics file,
            // using the last object
            int o = objNames.length - 1;
            // Only the last owner is looked up in the statistics file; the loop above requires all
            // owners to share one type.
            if (o >= 0) {
                statsLine = findEntryInStatisticsFile(propName, chemName,
                        objType, objNames[o].toString());
                if (statsLine == null) {

                    // could not find the corresponding line
                    throw new TRIMException("There was no entry found in the file '"
                            + statisticsFile
                            + "'\n"
                            + "for the Property '"
                            + propName
                            + "' with Chemical '"
                            + chemName
                            + "'\n"
                            + "in "
                            + objType
                            + " '"
                            + objNames[o]
                            + "'.\nPlease verify that this information is in the statistics file.");
                } // if

                // get the distribution
                if (statsLine[DISTRIBUTION].equals("normal")) {
                    // Distribution names are compared with case, so the statistics file must use
                    // the lower-case names shown here.
                    distributions[propNum] = DIST_NORMAL;
                } else if (statsLine[DISTRIBUTION].equals("lognormal")) {
                    distributions[propNum] = DIST_LOGNORMAL;
                } else if (statsLine[DISTRIBUTION].equals("uniform")) {
                    distributions[propNum] = DIST_UNIFORM;
                } else if (statsLine[DISTRIBUTION].equals("constant")) {
                    distributions[propNum] = DIST_CONSTANT;
                } else if (statsLine[DISTRIBUTION].equals("triangular")) {
                    distributions[propNum] = DIST_TRIANGULAR;
                } else if (statsLine[DISTRIBUTION].equals("gamma")) {
                    distributions[propNum] = DIST_GAMMA;
                } else if (statsLine[DISTRIBUTION].equals("beta")) {
                    distributions[propNum] = DIST_BETA;
                } else if (statsLine[DISTRIBUTION].equals("")) {
                    // if the coefficient of variation is zero, this is a
                    // constant
                    if (coeffVars[propNum] == 0.0) {
                        // An empty Distribution becomes DIST_CONSTANT when coeffVars[propNum] is 0
                        // and DIST_NONE otherwise. The default case of writeLatinInputFile rejects
                        // DIST_NONE.
                        distributions[propNum] = DIST_CONSTANT;
                    } else {
                        distributions[propNum] = DIST_NONE;
                    }
                } // if

                // get the coefficient of variation
                if (!statsLine[CV].equals("na")) {
                    coeffVars[propNum] = Double.parseDouble(statsLine[CV]);
                    String cvStr = statsLine[CV];
                } else {
                    // get the largest and smallest value
                    double min = 0.0, max = 1.0;
                    String minStr = statsLine[MINIMUM];
                    if (minStr != null && minStr.length() > 0) {
                        min = Double.parseDouble(minStr);
                    } else {
                        throw new TRIMException(
                                "A minimum and maximum value are required for all uniform distributions\n"
                                + "in the statistics file. Please check the entry for '"
                                + propName + "'.");
                    } // if min defined
                    String maxStr = statsLine[MAXIMUM];
                    if (maxStr != null && maxStr.length() > 0) {
                        max = Double.parseDouble(maxStr);
                    } else {
                        throw new TRIMException(
                                "A minimum and maximum value are required for all uniform distributions\n"
                                + "in the statistics file. Please check the entry for '"
                                + propName + "'.");
                    } // if max defined
                    // "na" in the CV column makes the CV that of a uniform distribution over [min,
                    // max]. Its standard deviation (max − min)/√12 divided by its mean (max +
                    // min)/2 reduces to (max − min)/((max + min)·√3). For min 2 and max 6 that is
                    // 4/(8·1.732) ≈ 0.289. Any CV text other than "na" must parse as a number.
                    coeffVars[propNum] = (max - min) / ((max + min) * SQRT_3);
                } // else (handle uniform and no CV available)
            } // if there is an object
            propNum++;
            i1++;
            j.advance();

        } // while

    } // verifyPropertiesAndStatistics()

    /**
     * Main for testing only.
     * 
     * @param args
     * java.lang.String[]
     */
    public static void main(String[] args) {
        System.out.println("CDF");
        // 662.75 and 1337.25 are the mean ∓ 0.6745 × 500, the quartile points. The CDF lines
        // should therefore print about 0.25 and 0.75, and the quantile lines should return these
        // values.
        System.out.println("The 50th percentile: " + normal.cumulative(1000.0, 1000.0, 500.0));
        System.out.println("The 25th percentile: " + normal.cumulative(662.750000000000000, 1000.0, 500.0));
        System.out.println("The 75th percentile: " + normal.cumulative(1337.250000000000000, 1000.0, 500.0));
        System.out.println("Inverse CDF");
        System.out.println("The 50th percentile: " + normal.quantile(0.5, 1000.0, 500.0));
        System.out.println("The 25th percentile: " + normal.quantile(0.25, 1000.0, 500.0));
        System.out.println("The 75th percentile: " + normal.quantile(0.75, 1000.0, 500.0));
    } // main()

    /**
     * A triangular distribution.
     */
    class TriangularWrapper {
        double lowerWidth;
        double upperWidth;
        double scale;
        double offset;

        /**
         * TriangularWrapper constructor comment.
         */
        public TriangularWrapper(double min, double mode, double max) {
            super();
            lowerWidth = 0.0;
            upperWidth = 0.0;
            scale = 0.0;
            offset = 0.0;

            lowerWidth = mode;
            upperWidth = max - mode;
            scale = max - min;
            offset = min;
        }

        public double function(double x) {
            if (x < lowerWidth) {
                // first part of the triangle
                return scale * Math.sqrt(lowerWidth * x) - offset;
            } else // second part
            {
                return scale * (1 - Math.sqrt(upperWidth * (1 - x))) - offset;
            }
        } // function()

    } // class TriangularWrapper

} // class MonteCarloAnalysis
