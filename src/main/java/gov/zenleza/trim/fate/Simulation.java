/*
 * Runs one fate simulation for a scenario. It gathers the enabled chemicals and the leaf and sink
 * compartments of the outdoor environment, then builds a transfer matrix plus per-row source
 * terms, with one row and one column per compartment-chemical pair. It then solves either once for
 * steady state or by marching through time. setupSimulation drives the phases in order: date
 * checks, chemical setup, oneTimeInitialization (numbering, matrix, sources, consistency checks),
 * initialize (starting amounts, first evaluation, writers), the solve, and finally the exports and
 * a summary file. Amounts live in conservedUnits, which the solvers update in place; conserved
 * units equal moles here, and results are copied into per-pair moles properties at each output
 * step. Problems go into the SimulationOutcome, where any recorded error stops later phases, and
 * long loops poll the thread's interrupt flag while a Swing progress bar is driven on the event
 * thread.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.PriorityQueue;
import com.objectspace.jgl.algorithms.Filtering;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessCollator;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.ChemicalBookkeeper;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.LinkAlgorithmPair;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.outdoorenvt.Sink;
import gov.zenleza.trim.outdoorenvt.VSVEBoundary;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.pluggable.CommonExportHelper;
import gov.zenleza.trim.pluggable.HTMLExporter;
import gov.zenleza.trim.pluggable.IngestionExporter;
import gov.zenleza.trim.pluggable.MySQLExporter;
import gov.zenleza.trim.pluggable.OutdoorEnvironmentExporter;
import gov.zenleza.trim.pluggable.PropertyExporter;
import gov.zenleza.trim.pluggable.RiskExporter;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.InvalidPropertyOperationException;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.IsEnabledPredicate;
import gov.zenleza.trim.property.PrognosticDoubleProperty;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.PropertyKeyEquals;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.CaseInsensitiveString;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.Duration;
import gov.zenleza.trim.util.QuickNumberFormat;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.TRIMProgressBar;
import gov.zenleza.trim.util.TimeWeightedAverager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class Simulation {
    /**
     * Command-style entry point: the constructor sets up and, when asked, runs the simulation, and
     * the object is then wrapped in a CommandResult. The Boolean arguments are unboxed, so a null
     * one throws NullPointerException before anything is set up.
     */
    public static CommandResult createSimulationCmd(String name, Scenario scenario, Boolean doSimulation, Boolean doVerification, Boolean isPartOfMultiRun, SimulationOutcome outcome) throws InterruptedException {
        Simulation sim = new Simulation(name, scenario, doSimulation.booleanValue(), doVerification.booleanValue(), isPartOfMultiRun.booleanValue(), outcome);
        return new CommandResult(null, sim, false);
    }

    /**
     * Setup runs only when a SmartLink has been performed on the scenario. Otherwise an error
     * message is recorded, and the object keeps its default field values with no matrix and no
     * chemicals.
     */
    Simulation(String name, Scenario scenario, boolean doSimulation, boolean doVerification, boolean isPartOfMultiRun, SimulationOutcome outcome) throws InterruptedException {
        if (name == null) {
            this.name = scenario.getName();
        } else {
            this.name = name;
        }
        this.outcome = outcome;
        if (scenario.getSmartLinkPerformed()) {
            setupSimulation(scenario, doSimulation, doVerification, isPartOfMultiRun);
        } else {
            outcome.addMessage(2, "SmartLink not performed", "A SmartLink has not been performed yet.\nThe Simulation will not be set up correctly." + "\nPlease perform a SmartLink on the Links tab.");
        }
    }

    /**
     * Variant that skips the SmartLink check and takes no name. It always verifies and never
     * counts as part of a multi-run; setupSimulation then takes the name from the scenario.
     */
    Simulation(Scenario scenario, boolean doSimulation, SimulationOutcome outcome) throws InterruptedException {
        this.outcome = outcome;
        setupSimulation(scenario, doSimulation, true, false);
    }

    /**
     * Optional pre-run exports, each gated by a scenario boolean that may be absent, where absent
     * means skip. Properties go to <fileName>_properties.txt after any missing directories are
     * created, and the outdoor environment goes to <fileName>_outdoorenvt.txt in the output
     * directory. setupSimulation calls this after initialize, so this.context already exists when
     * the flags are evaluated.
     */
    private void exportPropsAndOE() throws Exception {
        // Yielding and then testing the interrupt flag is the cancellation pattern used throughout
        // this class. Thread.interrupted also clears the flag. The InterruptedException is caught
        // in setupSimulation, recorded as 'Simulation Aborted' and rethrown.
        Thread.yield();
        if (Thread.interrupted()) {
            throw new InterruptedException("Simulation interrupted by user.");
        }
        Property exportProps = this.scenario.getPropertyNoException("exportPropertiesBeforeRun", "");
        long startOp = System.currentTimeMillis();
        if (exportProps != null && exportProps.getBoolean(this.context)) {
            setStatusBar("Exporting Properties");
            PropertyExporter pe = new PropertyExporter();
            Array array = new Array();
            array.add(this.scenario);
            File exportFile = new File(this.scenario.getOutputDirectory(), String.valueOf(this.scenario.getFileName()) + "_properties.txt");
            Main.createNeededSubdirectories(exportFile.getAbsolutePath());
            pe.exportObjects(array, exportFile);
            setStatusBar("");
            System.out.println("Exporting properties took " + ((System.currentTimeMillis() - startOp) / 1000) + " (s)");
        }
        Property exportOE = this.scenario.getPropertyNoException("exportOutdoorEnvironmentBeforeRun", "");
        if (exportOE != null && exportOE.getBoolean(this.context)) {
            startOp = System.currentTimeMillis();
            setStatusBar("Exporting Outdoor Environment");
            OutdoorEnvironmentExporter oee = new OutdoorEnvironmentExporter();
            Array array = new Array();
            array.add(this.scenario);
            oee.exportObjects(array, new File(this.scenario.getOutputDirectory(), String.valueOf(this.scenario.getFileName()) + "_outdoorenvt.txt"));
            setStatusBar("");
            System.out.println("Exporting outdoor envt took " + ((System.currentTimeMillis() - startOp) / 1000) + " (s)");
        }
    }

    /**
     * Reads the run window and step sizes and derives the step counts that later arrays are sized
     * from. Step lengths arrive in hours and are kept in milliseconds. Reversed dates, fractional
     * step counts and output mismatches only add messages; the method does not stop on them,
     * because setupSimulation checks for errors before running.
     */
    private void checkSimulationDates() throws Exception {
        Thread.yield();
        if (Thread.interrupted()) {
            throw new InterruptedException("Simulation interrupted by user.");
        }
        Property startDateProp = this.scenario.getProperty("simulationBeginDateTime");
        Property endDateProp = this.scenario.getProperty("simulationEndDateTime");
        startDateProp.getString(null);
        endDateProp.getString(null);
        this.boundaryContributionEnabled = this.scenario.getBooleanProperty("enableBoundaryContributions", "", null);
        this.startDate = startDateProp.getDate(null);
        this.endDate = endDateProp.getDate(null);
        this.endDateAsLong = this.endDate.getTime();
        if (this.endDate.before(this.startDate)) {
            this.outcome.addMessage(2, "Invalid Simulation Times", "The ending time (" + this.scenario.formatDate(this.endDate) + ") precedes the beginning time (" + this.scenario.formatDate(this.startDate) + ").");
        }
        this.steadyState = this.scenario.getBooleanProperty("simulateSteadyState", null);
        // A simulationTimeStep of 3 hours becomes 3 × 3,600,000 = 10,800,000 ms. The long cast
        // comes before the multiply, so large hour counts do not overflow int arithmetic.
        this.simulationTimeStep = ((long) this.scenario.getIntProperty("simulationTimeStep", null)) * 3600000;
        this.simTimeStepsPerOutputStep = this.scenario.getIntProperty("simulationStepsPerOutputStep", null);
        this.outputTimeStep = this.simulationTimeStep * ((long) this.simTimeStepsPerOutputStep);
        // This is the first ValueContext of the run. verifyAverageProperties, initializeChemicals
        // and oneTimeInitialization evaluate properties with it, so this method has to run before
        // them.
        this.context = new ValueContext(this.scenario, this.startDate, 0, new Duration(this.simulationTimeStep), 0, this);
        // Steady state uses zero simulation steps. Otherwise integer division truncates: a 50-hour
        // window with 3-hour steps gives 16 steps, and the check below notices the remainder.
        this.simulationTimeStepCt = this.steadyState ? 0 : (int) ((this.endDate.getTime() - this.startDate.getTime()) / this.simulationTimeStep);
        double simStepsAsDbl = ((double) (this.endDate.getTime() - this.startDate.getTime())) / ((double) this.simulationTimeStep);
        // Example: 50 h / 3 h = 16.67. The message offers end dates of start+48 h and start+51 h,
        // which give 16 or 17 whole steps.
        if (Math.floor(simStepsAsDbl) != simStepsAsDbl) {
            Date date1 = new Date(this.startDate.getTime() + (((long) this.simulationTimeStepCt) * this.simulationTimeStep));
            Date date2 = new Date(this.startDate.getTime() + (((long) (this.simulationTimeStepCt + 1)) * this.simulationTimeStep));
            this.outcome.addMessage(2, "Fractional simulation time step", "The number of simulation time steps based on the starting and ending dates is not an integer. To get an integer, you may use either " + date1 + " or " + date2);
        }
        // The output step count includes the initial step 0. For example, 48 simulation steps with
        // 24 per output give 48/24 + 1 = 3 output steps (0, 1, 2). Steady state always has two:
        // the initial state and the solution stored at step 1.
        this.outputTimeStepCt = this.steadyState ? 2 : (this.simulationTimeStepCt / this.simTimeStepsPerOutputStep) + 1;
        double outputStepsAsDbl = ((double) this.simulationTimeStepCt) / ((double) this.simTimeStepsPerOutputStep);
        // With 10 simulation steps and 24 per output, 10/24 + 1 = 1, so only the initial state
        // would exist and an error is recorded. With 50 steps and 24 per output, 50 % 24 = 2
        // trailing steps are simulated but never stored.
        if (this.outputTimeStepCt - 1 <= 0) {
            this.outcome.addMessage(2, "No output time steps", "Number of simulation time steps = " + new Integer(this.simulationTimeStepCt) + " and simulationStepsPerOutputStep =  " + new Integer(this.simTimeStepsPerOutputStep) + ". Therefore results will not be output for any time step. " + "Change the simulationStepsPerOutputStep, simulationTimeStep, being date, or end date.");
        } else if (this.simulationTimeStepCt % this.simTimeStepsPerOutputStep != 0) {
            this.outcome.addMessage(2, "Last time step not output", "The results of the last simulation time step will not be output because the number " + "of simulation time steps (" + new Integer(this.simulationTimeStepCt) + ") " + "is not evenly divisible by the simulationStepsPerOutputStep (" + new Integer(this.simTimeStepsPerOutputStep) + "). " + "To change this, change the number of simulation time steps " + "or the number of simulation time steps per output time step " + "in the scenario.");
        }
    }

    /**
     * Builds the chemical axis of the matrix. The enabled chemicals, once sorted, become indices
     * 0..n-1, and every per-chemical array below uses that indexing. A conserved unit is defined
     * as a mole, so CU2moles is 1 and CU2mass is the molecular weight. Example: for 200 g/mol, 50
     * g gives 50 × (1/200) = 0.25 CU.
     */
    private void initializeChemicals() throws Exception {
        Thread.yield();
        if (Thread.interrupted()) {
            throw new InterruptedException("Simulation interrupted by user.");
        }
        DList candidateChemList = this.oe.getChemicals();
        DList chemList = (DList) Filtering.select(candidateChemList, new IsEnabledPredicate(null));
        Collator coll = Collator.getInstance();
        // Strength 0 is Collator.PRIMARY, so the chemical order ignores case and accent
        // differences.
        coll.setStrength(0);
        Sorting.sort(chemList, new LessCollator(coll));
        this.chemicals = new Chemical[chemList.size()];
        this.chemicalNames = new String[chemList.size()];
        this.chemicalCategories = new Category[this.chemicals.length];
        this.molecularWeights = new double[this.chemicals.length];
        this.mass2CU = new double[this.chemicals.length];
        this.moles2CU = new double[this.chemicals.length];
        this.CU2mass = new double[this.chemicals.length];
        this.CU2moles = new double[this.chemicals.length];
        Enumeration e = chemList.elements();
        int i = 0;
        while (e.hasMoreElements()) {
            Thread.yield();
            if (Thread.interrupted()) {
                throw new InterruptedException("Simulation interrupted by user.");
            }
            Chemical chem = (Chemical) e.nextElement();
            this.chemicals[i] = chem;
            this.molecularWeights[i] = chem.getDoubleProperty(Chemical.MOLECULAR_WEIGHT, "", this.context);
            // A non-positive weight is reported but still stored. A zero weight makes mass2CU
            // infinite.
            if (this.molecularWeights[i] <= 0.0d) {
                this.outcome.addMessage(2, "Invalid Molecular Weight", "Molecular weight for chemical " + chem + " must be greater than 0.");
            }
            this.CU2mass[i] = this.molecularWeights[i];
            this.CU2moles[i] = 1.0d;
            this.mass2CU[i] = 1.0d / this.CU2mass[i];
            this.moles2CU[i] = 1.0d / this.CU2moles[i];
            // A chemical whose category cannot be read gets null. setIndicesForAlgorithm passes
            // that null on to Algorithm.appliesTo as the chemical's category.
            try {
                this.chemicalCategories[i] = chem.getCategoryProperty("category", null);
            } catch (PropertyException ex) {
                this.chemicalCategories[i] = null;
            }
            this.chemicalNames[i] = chem.getName();
            i++;
        }
        // The check comes after the loop, so an empty list still leaves zero-length arrays rather
        // than null ones.
        if (chemList.size() == 0) {
            this.outcome.addMessage(2, "No Chemicals Enabled", "There must be at least one enabled chemical in the outdoor environment.\n" + "Add a chemical to the outdoor environment or enable an existing chemical.");
        }
    }

    /**
     * Post-run output, called from setupSimulation only when doSimulation is set and no error is
     * recorded. Averaging runs first because it appends the averaged file names to
     * outputFileNames, which the summary file lists at the end. The ingestion and risk exporters
     * used here were created in initialize whenever those flags were set.
     */
    private void doExportsAfterSimulation() throws Exception {
        long startOp = System.currentTimeMillis();
        startUsingProgressBar(1, 0, 100, 15);
        File dir = this.scenario.getOutputDirectory();
        if (this.averageResults) {
            startOp = System.currentTimeMillis();
            averageResultsFiles();
            System.out.println("Average results took " + ((System.currentTimeMillis() - startOp) / 1000) + " (s)");
        }
        if (this.usingMySQL) {
            startOp = System.currentTimeMillis();
            setStatusBar("Exporting database");
            System.out.println("Exporting MySQL database");
            MySQLExporter sqlex = new MySQLExporter();
            Array array = new Array();
            array.add(this.scenario);
            sqlex.exportObjects(array, null);
            System.out.println("Export MySQL database took " + ((System.currentTimeMillis() - startOp) / 1000) + " (s)");
        }
        if (this.exportIngestion) {
            startOp = System.currentTimeMillis();
            setStatusBar("Exporting Expo-Ingestion inputs");
            Array array = new Array();
            array.add(this.scenario);
            System.out.println("Exporting Expo-Ingestion inputs");
            this.ingExp.exportObjects(array, null);
            System.out.println("Export Expo-Ingestion took " + ((System.currentTimeMillis() - startOp) / 1000) + " (s)");
        }
        if (this.exportRisk) {
            startOp = System.currentTimeMillis();
            setStatusBar("Exporting Risk-Eco inputs");
            Array array = new Array();
            array.add(this.scenario);
            this.riskExp.exportObjects(array, null);
            System.out.println("Export Risk-Eco took " + ((System.currentTimeMillis() - startOp) / 1000) + " (s)");
        }
        Property exportHTML = this.scenario.getPropertyNoException("exportHTML", "");
        if (exportHTML != null && exportHTML.getBoolean(null)) {
            startOp = System.currentTimeMillis();
            setStatusBar("Exporting HTML Files");
            HTMLExporter hex = new HTMLExporter();
            Date dateToEvaluateProperties = null;
            // When evaluateHTMLPropertiesAtTime is missing or unset, HTML properties are evaluated
            // in the scenario's context for output step 0. Otherwise they are evaluated at the
            // given date.
            Property evalProp = this.scenario.getPropertyNoException("evaluateHTMLPropertiesAtTime", "");
            ValueContext vc = null;
            if (evalProp == null || !evalProp.isSet()) {
                vc = this.scenario.getContextFor(0);
            } else {
                dateToEvaluateProperties = evalProp.getDate(null);
                vc = this.scenario.getContextFor(dateToEvaluateProperties, this);
            }
            // HTML output goes into an HTML subfolder of the output directory. mkdir leaves an
            // existing folder as it is.
            File htmlDir = new File(dir, "HTML");
            htmlDir.mkdir();
            hex.exportObjects(new Array(1, this.scenario), htmlDir, true, true, false, true, vc, this.outcome.currentWarn);
            setStatusBar("");
            System.out.println("Export HTML took " + ((System.currentTimeMillis() - startOp) / 1000) + " (s)");
        }
        setStatusBar("Writing Summary File");
        writeSummaryFile();
        // The export helper obtained in setupSimulation is released only after the summary file is
        // written, so every database-backed export above still has it available.
        if (this.usingMySQL) {
            CommonExportHelper.release();
        }
        finishUsingProgressBar();
    }

    /**
     * Drives one complete run, in an order that matters. An older simulation on the scenario is
     * cleaned up and replaced first. Dates and step counts are derived before any property
     * evaluation, and chemicals are fixed before the matrix is sized. Initialization, solving and
     * exports each run only while no error is recorded and the user has not stopped the run.
     * InterruptedException is recorded and rethrown; any other Throwable becomes an error message,
     * so callers learn of failures from the outcome.
     */
    void setupSimulation(Scenario scenario, boolean doSimulation, boolean doVerification, boolean isPartOfMultiRun) throws InterruptedException {
        long startTime = System.currentTimeMillis();
        long setupStart = System.currentTimeMillis();
        long startOp = System.currentTimeMillis();
        this.scenario = scenario;
        this.name = scenario.getName();
        // The previous simulation releases its matrix and property state before this one registers
        // itself, so from here on the scenario refers only to this simulation.
        Simulation oldSim = scenario.getFateSimulation();
        if (oldSim != null) {
            oldSim.cleanup();
        }
        oldSim = null;
        scenario.setFateSimulation(this);
        this.oe = scenario.getOutdoorEnvironment();
        this.oe.removeExcessSinks();
        this.inProgress = true;
        scenario.resetPropertiesToExport();
        try {
            this.executionStartDateTime = new Date();
            checkSimulationDates();
            this.exportDeposition = scenario.getBooleanProperty("exportDeposition", "", null);
            this.exportIngestion = scenario.getBooleanProperty("exportIngestionInputs", "", null);
            this.exportRisk = scenario.getBooleanProperty("exportRiskEcoInputs", "", null);
            this.exportIntakeRates = scenario.getBooleanProperty("exportBiotaIntakeRates", "", null);
            // Database use is switched on by either database export flag, and also by ingestion or
            // risk export. The shared export helper is obtained up front, before any solving work.
            this.usingMySQL = scenario.getBooleanProperty("exportAvgResultsToDB", "", null) || scenario.getBooleanProperty("exportAllResultsToDB", "", null) || this.exportIngestion || this.exportRisk;
            if (this.usingMySQL) {
                CommonExportHelper.getInstance();
            }
            verifyAverageProperties();
            // Each run is stamped with the current time in milliseconds as its Run_ID value.
            Property runidProp = scenario.getPropertyNoException("Run_ID", "");
            long runid = System.currentTimeMillis();
            scenario.setPropertyValueCmd(runidProp, String.valueOf(runid));
            initializeChemicals();
            Thread.yield();
            if (Thread.interrupted()) {
                throw new InterruptedException("Simulation interrupted by user.");
            }
            // Accumulators handed to every property check in oneTimeInitialization and initialize.
            // They collect new property keys together with any unset objects and properties.
            HashSet newPropSet = new HashSet(new PropertyKeyEquals(), true);
            HashSet propertyTypes = scenario.getParentProject().getPropertyTypes();
            Array unsetProperties = new Array();
            Array unsetObjects = new Array();
            long initialDone = System.currentTimeMillis() - setupStart;
            System.out.print("One Time Initialization");
            oneTimeInitialization(newPropSet, propertyTypes, unsetProperties, unsetObjects, doSimulation, doVerification, this.outcome);
            // Time for the one-time phase: the total elapsed since setup began, minus the part
            // measured before it.
            long oneTimeDone = System.currentTimeMillis() - initialDone - setupStart;
            System.out.println(" took " + (oneTimeDone / 1000) + " (s)");
            Thread.yield();
            if (Thread.interrupted()) {
                throw new InterruptedException("Simulation interrupted by user.");
            }
            // Verification errors or a user stop end the run here. With doSimulation false, the
            // method only verifies and goes straight on to the final steps.
            if (!this.outcome.currentErr.haveMessages() && doSimulation && !this.userStoppedSimulation) {
                initialize(newPropSet, propertyTypes, unsetProperties, unsetObjects);
                exportPropsAndOE();
                if (!this.outcome.currentErr.haveMessages() && !this.userStoppedSimulation && shouldSolve) {
                    // Negative starting amounts are clamped before the totals are taken.
                    // startingTotalCU is summed from the moles properties that setInitialCU wrote
                    // at step 0, not from conservedUnits.
                    considerZeroingSmallConservedUnits();
                    this.startingTotalCU = sumCU(0);
                    if (this.steadyState) {
                        startOp = System.currentTimeMillis();
                        solveSteadyState();
                        System.out.println("Steady state sim took " + ((System.currentTimeMillis() - startOp) / 1000) + " (s)");
                    } else {
                        // Reset before marching, so the warning below reports only the mass
                        // clamped during this run. The total is kept in conserved units, that is,
                        // moles.
                        this.negativeMassTotal = 0.0d;
                        startOp = System.currentTimeMillis();
                        march();
                        if (this.negativeMassTotal > 0.0d) {
                            this.outcome.currentWarn.add("Negative mass removed", String.valueOf(this.numberFormat.format(this.negativeMassTotal)) + " total conserved units for all chemicals has been set to zero");
                        }
                        System.out.println("Time varying sim took " + ((System.currentTimeMillis() - startOp) / 1000) + " (s)");
                    }
                    if (!this.outcome.currentErr.haveMessages()) {
                        // Ending totals read the last output step, outputTimeStepCt - 1. In steady
                        // state that is step 1, where solveSteadyState stores its solution.
                        this.endingTotalCU = sumCU(this.outputTimeStepCt - 1);
                    }
                }
            }
            Thread.yield();
            if (Thread.interrupted()) {
                throw new InterruptedException("Simulation interrupted by user.");
            }
            this.executionEndDateTime = new Date();
            if (doSimulation && !this.outcome.currentErr.haveMessages()) {
                doExportsAfterSimulation();
            }
            // With concentration export on, the volume property states of every leaf compartment
            // are released while FormulaProperty is set to clear all states. The flag is switched
            // back off afterwards.
            if (scenario.getBooleanProperty("exportConcentration", "", this.context)) {
                FormulaProperty.setShouldClearAllStates(true);
                DList ves = this.oe.getCopyOfVolumeElements();
                DListIterator i = ves.begin();
                while (!i.atEnd()) {
                    DList comps = ((VolumeElement) i.get()).getLeafCompartments();
                    DListIterator j = comps.begin();
                    while (!j.atEnd()) {
                        ((Compartment) j.get()).releaseVolumePropertyStates(this.context);
                        j.advance();
                    }
                    i.advance();
                }
                FormulaProperty.setShouldClearAllStates(false);
            }
        } catch (InterruptedException ie) {
            this.outcome.addMessage(2, "Simulation Aborted", ie.getMessage());
            throw ie;
        } catch (ExceptionInInitializerError initError) {
            // This error is reported as a database problem with an install hint. It is handled
            // separately from the general Throwable branch below.
            this.outcome.addMessage(2, "Error Exporting to Database", "If you do not have mySQL installed, please install it. \nIf you do have it installed, make sure the MySQL service is running.\n" + initError.toString());
            DebugHelper.printStackTrace(initError);
        } catch (Throwable t) {
            // An exception without a message is reported by its class name, so the error entry
            // still says what failed.
            if (t.getMessage() == null) {
                this.outcome.addMessage(2, "Error", t.getClass().toString());
            } else {
                this.outcome.addMessage(2, "Error", t.getMessage());
            }
            DebugHelper.printStackTrace(t);
        } finally {
            // Runs on success, error and interruption alike. The run counter advances even for
            // failed or aborted runs, which also changes the Summary file name of the next run.
            this.inProgress = false;
            scenario.advanceNumRuns();
            finishUsingProgressBar();
        }
        // Reached only when no InterruptedException escaped, since that one is rethrown above.
        VSVEBoundary.cleanup();
        System.out.println("Total Simulation with exports took " + (System.currentTimeMillis() - startTime) + " ms.");
    }

    /**
     * Builds everything that depends on the environment's structure: compartment numbering, matrix
     * columns, source terms and solver objects. When doVerification is set, it also runs a series
     * of consistency checks that add messages to the outcome. If the scenario's initialization
     * records errors, it returns early and skips the sources, the checks and the solver setup.
     */
    private synchronized void oneTimeInitialization(HashSet newPropSet, HashSet propertyTypes, Array unsetObjects, Array unsetProperties, boolean doSimulation, boolean doVerification, SimulationOutcome outcome) throws Exception {
        DebugHelper.turnModeOn("initTiming");
        System.currentTimeMillis();
        if (doVerification) {
            System.currentTimeMillis();
            startUsingProgressBar(1, 0, 100, 15);
            setStatusBar("Checking volume element relationships");
            Thread.yield();
            if (Thread.interrupted()) {
                throw new InterruptedException("Simulation interrupted by user.");
            }
            // Relationships are refreshed only when the static debug switch is on or the
            // environment reports them as stale.
            if (shouldCallUpdateRelationships || this.oe.getNeedToUpdateRelationships()) {
                this.oe.updateRelationships(null);
            }
            finishUsingProgressBar();
        }
        startUsingProgressBar(1, 0, 100, 15);
        setStatusBar("Finding compartments");
        finishUsingProgressBar();
        this.oe.getChemicals();
        Array sinks = new Array();
        // A copy of the volume element list is taken once and reused for the boundary-contribution
        // pass below.
        DList ves = this.oe.getCopyOfVolumeElements();
        Enumeration veEnum = ves.elements();
        // Numbering example: two volume elements with 3 and 2 leaf compartments and one sink give
        // leaf numbers 0–4 in list order. The sink's compartment then gets 5, so compartmentCt
        // ends at 6.
        this.compartmentCt = 0;
        this.compartments = new Array();
        int veCt = 0;
        startUsingProgressBar(1, 0, ves.size(), 15);
        while (veEnum.hasMoreElements()) {
            Thread.yield();
            if (Thread.interrupted()) {
                throw new InterruptedException("Simulation interrupted by user.");
            }
            VolumeElement ve = (VolumeElement) veEnum.nextElement();
            veCt++;
            setProgressBar((long) veCt);
            DList compList = ve.getLeafCompartments();
            Enumeration compEnum = compList.elements();
            while (compEnum.hasMoreElements()) {
                Compartment compartment = (Compartment) compEnum.nextElement();
                compartment.setCompartmentNumber(this.compartmentCt++);
                this.compartments.add(compartment);
            }
            DList sinksList = ve.getCopyOfSinks();
            Enumeration sinkVEEnum = sinksList.elements();
            while (sinkVEEnum.hasMoreElements()) {
                Sink sink = (Sink) sinkVEEnum.nextElement();
                // Sinks are recorded by their primary abiotic compartment. They are numbered only
                // after every volume element has been visited.
                Compartment compartment = sink.getPrimaryAbioticCompartment();
                sinks.add(compartment);
            }
        }
        finishUsingProgressBar();
        // Sink compartments are numbered after all leaf compartments.
        this.sinkCompartmentCt = sinks.size();
        for (int i = 0; i < this.sinkCompartmentCt; i++) {
            Compartment compartment = (Compartment) sinks.at(i);
            compartment.setCompartmentNumber(this.compartmentCt++);
            this.compartments.add(compartment);
        }
        Thread.yield();
        if (Thread.interrupted()) {
            throw new InterruptedException("Simulation interrupted by user.");
        }
        DebugHelper.debugAssert(this.compartments.size() == this.compartmentCt);
        // An empty environment stops setup with an exception, which setupSimulation turns into an
        // error message.
        if (this.compartmentCt == 0) {
            throw new TRIMException("There are no compartments in the outdoor environment.\nAdd one or more compartments.");
        }
        startUsingProgressBar(1, 0, 100, 15);
        setStatusBar("Creating transfer factor matrix");
        finishUsingProgressBar();
        // There is one column per compartment-chemical pair. For example, 6 compartments and 2
        // chemicals give 12 columns, with column c × 2 + k for compartment c and chemical k.
        // matrixColName is static, so all simulations share it and it holds the names from the
        // latest setup; steady-state error messages use it to label columns.
        this.matrix = new MatrixColumn[(this.compartmentCt * this.chemicals.length)];
        matrixColName = new String[this.matrix.length];
        for (int compartmentNumber = 0; compartmentNumber < this.compartmentCt; compartmentNumber++) {
            for (int chemIndex = 0; chemIndex < this.chemicals.length; chemIndex++) {
                int columnNum = getRowColumnNumber(compartmentNumber, chemIndex);
                matrixColName[columnNum] = String.valueOf(this.compartments.at(compartmentNumber)) + "_" + this.chemicals[chemIndex];
                // getColumn is given only the column number; cells are added later through
                // addCells.
                this.matrix[columnNum] = MatrixColumn.getColumn(columnNum);
            }
        }
        Thread.yield();
        if (Thread.interrupted()) {
            throw new InterruptedException("Simulation interrupted by user.");
        }
        // These arrays share the matrix indexing. molesProperties is filled through
        // setMolesProperties, while concentrationProperty and concentrationUnits are filled by
        // findSpecifiedConcentrations. A null concentration entry means the pair has no specified
        // concentration.
        this.molesProperties = new PrognosticDoubleProperty[this.matrix.length];
        this.conservedUnits = new double[this.matrix.length];
        this.concentrationProperty = new Property[this.matrix.length];
        this.concentrationUnits = new int[this.matrix.length];
        if (!this.steadyState) {
            // Only time-varying runs keep this queue of terms that change over time. LaterTerm
            // orders the queue by each term's lastValidTime.
            this.dynamicTerms = new PriorityQueue(laterTermInstance);
        }
        // addCells reads both the chemical pair objects and the specified concentrations, so both
        // are prepared before the source terms and the scenario's initialization step.
        initialize_allSRChemicalIndices();
        findSpecifiedConcentrations(newPropSet, propertyTypes, unsetObjects, unsetProperties);
        startUsingProgressBar(1, 0, 100, 15);
        setStatusBar("Creating matrix cells");
        finishUsingProgressBar();
        // One source vector term per row, created from the last row down. Boundary contributions
        // and specified-mass terms attach to these by row number.
        this.sourceVectorTerms = new SourceVectorTerm[this.matrix.length];
        for (int i = this.matrix.length - 1; i >= 0; i--) {
            this.sourceVectorTerms[i] = SourceVectorTerm.getTerm(i, this);
        }
        Thread.yield();
        if (Thread.interrupted()) {
            throw new InterruptedException("Simulation interrupted by user.");
        }
        long initForSim = System.currentTimeMillis();
        this.scenario.initializeForSimulation(this, this.scenario, newPropSet, propertyTypes, unsetObjects, unsetProperties);
        long doneInit = System.currentTimeMillis() - initForSim;
        // addedCU is created before the error check, so getAddedMass still finds an array when
        // setup stops here.
        this.addedCU = new double[this.chemicals.length];
        if (outcome.currentErr.haveMessages()) {
            return;
        }
        System.currentTimeMillis();
        // An enabled point source yields one component for each chemical that has an emissionRate
        // property on it; disabled sources add nothing. Example: an enabled source with rates for
        // 2 of 3 chemicals adds 2 components.
        Enumeration en = this.oe.getCopyOfSources().elements();
        while (en.hasMoreElements()) {
            PointSource pSource = (PointSource) en.nextElement();
            if (pSource.isEnabled(this.context)) {
                for (int i = this.chemicalNames.length - 1; i >= 0; i--) {
                    if (pSource.getPropertyNoException("emissionRate", this.chemicalNames[i]) != null) {
                        this.sourceComponents.add(new PointSourceComponent(pSource, i, this));
                    }
                }
            }
        }
        Thread.yield();
        if (Thread.interrupted()) {
            throw new InterruptedException("Simulation interrupted by user.");
        }
        // Boundary contributions apply only to volume elements that are not interior, and only
        // through their primary abiotic compartment. Each contribution is kept as a source
        // component, for updates and property checks, and is also attached to the row of its
        // compartment-chemical pair.
        if (this.boundaryContributionEnabled) {
            veEnum = ves.elements();
            while (veEnum.hasMoreElements()) {
                VolumeElement ve = (VolumeElement) veEnum.nextElement();
                if (!ve.isInterior()) {
                    Compartment pac = ve.getPrimaryAbioticCompartment();
                    for (int chemicalIdx = 0; chemicalIdx < this.chemicalNames.length; chemicalIdx++) {
                        Property boundaryContribution = pac.getPropertyNoException("boundaryContribution", this.chemicalNames[chemicalIdx]);
                        int compartmentNumber = pac.getCompartmentNumber();
                        if (boundaryContribution != null) {
                            SimplePropertySource source = new SimplePropertySource(pac, boundaryContribution, chemicalIdx, this);
                            this.sourceComponents.add(source);
                            this.sourceVectorTerms[getRowColumnNumber(compartmentNumber, chemicalIdx)].add(source);
                        }
                    }
                }
            }
        }
        Thread.yield();
        if (Thread.interrupted()) {
            throw new InterruptedException("Simulation interrupted by user.");
        }
        if (doVerification) {
            System.currentTimeMillis();
            // Progress counts every column and then every source component. For example, 12
            // columns and 3 components give a maximum of 15.
            int reqPropObjMax = this.matrix.length + this.sourceComponents.size();
            int reqPropObjCt = 1;
            startUsingProgressBar(1, 0, reqPropObjMax, 15);
            setStatusBar("Check required properties");
            int column = this.matrix.length - 1;
            while (column >= 0) {
                Thread.yield();
                if (Thread.interrupted()) {
                    throw new InterruptedException("Simulation interrupted by user.");
                }
                setProgressBar((long) reqPropObjCt);
                this.matrix[column].processRequiredProperties(this, this.scenario, newPropSet, propertyTypes, unsetObjects, unsetProperties);
                column--;
                reqPropObjCt++;
            }
            Enumeration sourceE = this.sourceComponents.elements();
            while (sourceE.hasMoreElements()) {
                Thread.yield();
                if (Thread.interrupted()) {
                    throw new InterruptedException("Simulation interrupted by user.");
                }
                ((SimulationTerm) sourceE.nextElement()).processRequiredProperties(this, this.scenario, newPropSet, propertyTypes, unsetObjects, unsetProperties);
                reqPropObjCt++;
                setProgressBar((long) reqPropObjCt);
            }
            finishUsingProgressBar();
        }
        this.nonZeroCellCt = 0;
        // Each column that has cells contributes its cell count plus one; empty columns contribute
        // nothing. For example, columns with 3 and 0 cells give 4. The total is handed to the
        // dynamic solver.
        for (int column = this.matrix.length - 1; column >= 0; column--) {
            int cellCt = this.matrix[column].getCellCt();
            if (cellCt > 0) {
                this.nonZeroCellCt += cellCt + 1;
            }
        }
        Thread.yield();
        if (Thread.interrupted()) {
            throw new InterruptedException("Simulation interrupted by user.");
        }
        // Each mode reads its own scenario properties. jacSources points at whichever solver
        // object is built, so initialize can zero the sources without knowing the mode.
        if (this.steadyState) {
            this.absoluteTolerance = this.scenario.getDoubleProperty("steadySimAbsoluteTolerance", this.context);
            this.maxIterations = this.scenario.getIntProperty("steadySimMaxSolverIterations", this.context);
            this.relaxationParameter = this.scenario.getDoubleProperty("steadySimRelaxationParam", this.context);
            this.jacSourcesSteadyState = new JacSourcesSteadyState(this.matrix);
            this.jacSources = this.jacSourcesSteadyState;
        } else {
            this.relativeTolerance = this.scenario.getDoubleProperty("dynSimRelativeTolerance", this.context);
            this.absoluteTolerance = this.scenario.getDoubleProperty("dynSimAbsoluteTolerance", this.context);
            this.maxIterations = this.scenario.getIntProperty("dynSimMaxSolverIterations", this.context);
            this.jacSourcesDynamic = new JacSourcesDynamic(this.matrix, this.nonZeroCellCt, this.absoluteTolerance, this.relativeTolerance, this.maxIterations);
            this.jacSources = this.jacSourcesDynamic;
        }
        this.shouldZeroSmallAmounts = false;
        // Remove links that carry no algorithms.
        if (doVerification) {
            DList volels = getScenario().getOutdoorEnvironment().getCopyOfVolumeElements();
            DListIterator vei = volels.begin();
            while (!vei.atEnd()) {
                VolumeElement ve = (VolumeElement) vei.get();
                DList comps = ve.getLeafCompartments();
                DListIterator ci = comps.begin();
                while (!ci.atEnd()) {
                    Compartment comp = (Compartment) ci.get();
                    DList ol = comp.getOutputLinks();
                    DListIterator oli = ol.begin();
                    while (!oli.atEnd()) {
                        Link link = (Link) oli.get();
                        ChemicalBookkeeper receiver = link.getReceiver();
                        DList algs = link.getAlgorithms();
                        // A link with no algorithms is detached from both its sender and its
                        // receiver.
                        if (algs.size() == 0) {
                            comp.removeOutputLinkCmd(link);
                            receiver.removeInputLinkCmd(link);
                            link = null;
                        }
                        oli.advance();
                    }
                    ci.advance();
                }
                vei.advance();
            }
        }
        // Running sums cover one compartment at a time. They are reset after each leaf
        // compartment, whether or not it was surface soil.
        double totalRunoff = 0.0d;
        double totalErosion = 0.0d;
        // Runoff and erosion fractions leaving each surface soil compartment must each sum to 1.
        if (doVerification) {
            Category surfSoilCat = new Category("Abiotic | Soil | Surface Soil");
            Category surfWaterCat = new Category("Abiotic | Surface Water");
            Category surfSoilSinkCat = new Category("Sink | Abiotic | Soil | Surface Soil");
            DList volels = getScenario().getOutdoorEnvironment().getCopyOfVolumeElements();
            DListIterator vei = volels.begin();
            while (!vei.atEnd()) {
                VolumeElement ve = (VolumeElement) vei.get();
                DList comps = ve.getLeafCompartments();
                DListIterator ci = comps.begin();
                while (!ci.atEnd()) {
                    Compartment c = (Compartment) ci.get();
                    Category compCat = c.getCategoryProperty("category", null);
                    // Only surface-soil compartments are checked. A link counts when it is enabled
                    // and goes to a different compartment that is surface soil, surface water or a
                    // surface-soil sink. For each enabled algorithm on it, a name matching
                    // 'erosion' under CaseInsensitiveString.isSubset adds the link's
                    // FractionofTotalErosion. Failing that, a name matching 'runoff' adds
                    // FractionofTotalRunoff.
                    if (surfSoilCat.includes(compCat)) {
                        DList ol = c.getOutputLinks();
                        DListIterator oli = ol.begin();
                        while (!oli.atEnd()) {
                            Link link = (Link) oli.get();
                            if (link.isEnabled(this.context)) {
                                Compartment receivingComp = (Compartment) link.getReceiver();
                                if (c != receivingComp) {
                                    Category receivingCompCat = receivingComp.getCategoryProperty("category", this.context);
                                    if (surfSoilCat.includes(receivingCompCat) || surfWaterCat.includes(receivingCompCat) || surfSoilSinkCat.includes(receivingCompCat)) {
                                        DList algs = link.getAlgorithms();
                                        DListIterator ali = algs.begin();
                                        while (!ali.atEnd()) {
                                            Algorithm alg = (Algorithm) ali.get();
                                            if (alg.isEnabled(this.context)) {
                                                if (CaseInsensitiveString.isSubset(alg.getName(), "erosion")) {
                                                    totalErosion += link.getDoubleProperty("FractionofTotalErosion", this.context);
                                                } else if (CaseInsensitiveString.isSubset(alg.getName(), "runoff")) {
                                                    totalRunoff += link.getDoubleProperty("FractionofTotalRunoff", this.context);
                                                }
                                            }
                                            ali.advance();
                                        }
                                    }
                                }
                            }
                            oli.advance();
                        }
                        // Example: runoff fractions of 0.5 and 0.5 sum to exactly 1.0 and pass. A
                        // compartment with only 0.5, or with no qualifying runoff link (sum 0), is
                        // reported; erosion is checked the same way.
                        if (Math.abs(totalRunoff - 1.0d) > 1.0E-15d) {
                            outcome.addMessage(2, "Runoff error", "The total runoff for Compartment '" + c.toString() + "' is " + this.scenario.quickFormat.format(totalRunoff) + " and should be 1.0.");
                        }
                        if (Math.abs(totalErosion - 1.0d) > 1.0E-15d) {
                            outcome.addMessage(2, "Erosion error", "The total erosion for Compartment '" + c.toString() + "' is " + this.scenario.quickFormat.format(totalErosion) + " and should be 1.0.");
                        }
                    }
                    totalRunoff = 0.0d;
                    totalErosion = 0.0d;
                    ci.advance();
                }
                vei.advance();
            }
        }
        double totalDiet = 0.0d;
        double fracSpecDiet = 0.0d;
        boolean OKToSum = true;
        boolean addedLeaf = false;
        double previousLeafValue = 0.0d;
        boolean foundFractionDiet = false;
        new Category("Plant");
        // Food web check: the diet fractions feeding each biotic compartment must sum to 1.
        if (doVerification) {
            DList volels = getScenario().getOutdoorEnvironment().getCopyOfVolumeElements();
            DListIterator vei = volels.begin();
            while (!vei.atEnd()) {
                VolumeElement ve = (VolumeElement) vei.get();
                DList comps = ve.getLeafCompartments();
                DListIterator ci = comps.begin();
                while (!ci.atEnd()) {
                    Compartment c = (Compartment) ci.get();
                    // Only biotic compartments are checked, and only when the FractionDiet
                    // property lookup returns at least one property.
                    if (c.getBooleanProperty("isBiotic", this.context)) {
                        Property.setStartingString("FractionDiet");
                        Property[] dietProps = c.getMatchingProperties(-6);
                        if (dietProps != null && dietProps.length != 0) {
                            DList il = c.getInputLinks();
                            DListIterator ili = il.begin();
                            // Each enabled input link from another compartment is examined. A
                            // constant transferFactor, or a FractionDiet reference without
                            // FractionSpecificCompartmentDiet on the link, leaves this labelled
                            // loop with OKToSum false. That abandons the diet sum for this
                            // compartment.
                            inputLinks:
                            while (!ili.atEnd()) {
                                Link link = (Link) ili.get();
                                if (link.isEnabled(this.context)) {
                                    Compartment sender = link.getSender();
                                    if (c != sender) {
                                        DList algs = link.getAlgorithms();
                                        // An enabled link without algorithms only draws a warning
                                        // and adds nothing to the diet sum.
                                        if (algs.size() == 0) {
                                            outcome.addMessage(1, "Link Without Algorithms", "Although the Link was enabled, there were no Algorithms found on Link\n'" + link + " '.");
                                        } else {
                                            DListIterator ali = algs.begin();
                                            while (!ali.atEnd()) {
                                                Algorithm alg = (Algorithm) ali.get();
                                                if (alg.isEnabled(this.context)) {
                                                    Property transferFactor = alg.getProperty("transferFactor");
                                                    if (!(transferFactor instanceof FormulaProperty)) {
                                                        outcome.addMessage(1, "Constant Transfer Factor", "The transferFactor on Algorithm '" + alg.toString() + "' in Link\n'" + link.toString() + "'\n was a constant.\n The food web " + "checker can only check transferFactors that are formulas.");
                                                        OKToSum = false;
                                                        break inputLinks;
                                                    }
                                                    String formula = ((FormulaProperty) transferFactor).getFormulaText();
                                                    int fracDietStart = formula.indexOf("FractionDiet");
                                                    if (fracDietStart >= 0) {
                                                        foundFractionDiet = true;
                                                        // The FractionDiet name runs from its start to the
                                                        // next space (character 32), or to the end of the
                                                        // formula. Example: in 'FractionDiet_Insects * rate'
                                                        // the name is FractionDiet_Insects. That name is
                                                        // then read as a property of the receiving
                                                        // compartment.
                                                        int fracDietEnd = formula.indexOf(32, fracDietStart);
                                                        String fracDietString = null;
                                                        if (fracDietEnd > fracDietStart) {
                                                            fracDietString = formula.substring(fracDietStart, fracDietEnd);
                                                        } else {
                                                            fracDietString = formula.substring(fracDietStart, formula.length());
                                                        }
                                                        double fracDiet = c.getDoubleProperty(fracDietString, this.context);
                                                        Property fracSpecDietProp = link.getPropertyNoException("FractionSpecificCompartmentDiet", "");
                                                        if (fracSpecDietProp == null) {
                                                            outcome.addMessage(2, "Missing Property", "The Property FractionSpecificCompartmentDiet was not found on Link " + link.toString() + " although the Link's " + "transferFactor" + " did have a " + fracDietString + " Property.");
                                                            OKToSum = false;
                                                            break inputLinks;
                                                        }
                                                        // Each counted link adds FractionDiet ×
                                                        // FractionSpecificCompartmentDiet. For example, 0.5
                                                        // × 0.4 and 0.6 × 1.0 give 0.2 + 0.6 = 0.8, which
                                                        // would be reported as not summing to 1.
                                                        fracSpecDiet = fracSpecDietProp.getDouble(link, this.context);
                                                        // Leaf and leaf particle links must match; only one of them is counted.
                                                        if (sender.getName().indexOf("Leaf") > -1) {
                                                            // Senders whose names contain 'Leaf' are taken in
                                                            // pairs. The first link adds its share and is
                                                            // remembered. The second must match it within 1e-14
                                                            // and is not added. The pairing then resets for the
                                                            // next pair.
                                                            if (addedLeaf) {
                                                                if (Math.abs(previousLeafValue - (fracDiet * fracSpecDiet)) > 1.0E-14d) {
                                                                    outcome.addMessage(2, "Leaf and Leaf Particle Incorrect", "The Leaf and Leaf Particle links coming into Compartment '" + c.toString() + "' are not the same.");
                                                                }
                                                                addedLeaf = false;
                                                            } else {
                                                                previousLeafValue = fracDiet * fracSpecDiet;
                                                                totalDiet += previousLeafValue;
                                                                addedLeaf = true;
                                                            }
                                                        } else {
                                                            totalDiet += fracDiet * fracSpecDiet;
                                                        }
                                                    }
                                                }
                                                ali.advance();
                                            }
                                            fracSpecDiet = 0.0d;
                                        }
                                    } else {
                                        fracSpecDiet = 0.0d;
                                    }
                                } else {
                                    fracSpecDiet = 0.0d;
                                }
                                ili.advance();
                            }
                            // A compartment is reported only if all its links could be summed and
                            // at least one FractionDiet reference was found. After that, every
                            // per-compartment accumulator is reset.
                            if (OKToSum && foundFractionDiet && Math.abs(totalDiet - 1.0d) > 1.0E-15d) {
                                outcome.addMessage(2, "Total Diet Incorrect", "The total diet for Compartment " + c.toString() + " from all incoming biotic Compartments should sum to 1.0 " + "but its value is " + this.scenario.quickFormat.format(totalDiet) + ".");
                            }
                            OKToSum = true;
                            foundFractionDiet = false;
                            totalDiet = 0.0d;
                            addedLeaf = false;
                            previousLeafValue = 0.0d;
                        }
                    } else {
                        totalDiet = 0.0d;
                        addedLeaf = false;
                        previousLeafValue = 0.0d;
                    }
                    ci.advance();
                }
                vei.advance();
            }
        }
    }

    /**
     * Prepares state for solving at the start date: starting amounts, one evaluation of every
     * matrix cell and source component, and a zeroed added-mass tally. It also creates the writers
     * and exporters that the export flags ask for. setupSimulation calls it only after
     * oneTimeInitialization has recorded no errors.
     */
    public void initialize(HashSet newPropSet, HashSet propertyTypes, Array unsetObjects, Array unsetProperties) throws Exception {
        this.context.setTime(this.startDate, 0, 0);
        System.out.println("Initializing Simulation");
        setInitialCU(newPropSet, propertyTypes, unsetObjects, unsetProperties);
        if (!this.steadyState) {
            // The queue and the solver call count are reset only for time-varying runs, since in
            // this class only those create the queue.
            this.dynamicTerms.clear();
            this.LSODESolveCallCt = 0;
        }
        for (int column = this.matrix.length - 1; column >= 0; column--) {
            Enumeration e = this.matrix[column].getCells();
            while (e.hasMoreElements()) {
                ((MatrixCell) e.nextElement()).update(this.context, this);
            }
        }
        // Sources are zeroed after the cell updates and before the source components update.
        // Source values therefore start from zero for this run.
        this.jacSources.zeroSources();
        Enumeration en = this.sourceComponents.elements();
        while (en.hasMoreElements()) {
            ((SimulationTerm) en.nextElement()).update(this.context, this);
        }
        for (int i = this.chemicals.length - 1; i >= 0; i--) {
            this.addedCU[i] = 0.0d;
        }
        // Ingestion export needs deposition output, so it turns exportDeposition on before the
        // deposition writer is set up.
        if (this.exportIngestion) {
            System.out.println("Setup Ingestion export");
            this.exportDeposition = true;
            this.ingExp = new IngestionExporter(this.scenario.getName());
            this.ingExp.setScenarioToExportNeededProperties(this.scenario);
        }
        if (this.exportDeposition || this.exportIngestion) {
            System.out.println("Setup Deposition export");
            this.depWriter = new DepositionWriter(this.scenario);
            this.depWriter.initialize();
        }
        if (this.exportIntakeRates) {
            System.out.println("Setup Intake Rate export");
            this.intakeWriter = new IntakeRateWriter(this.scenario);
            this.intakeWriter.initialize();
        }
        if (this.exportRisk) {
            System.out.println("Setup Eco Risk export");
            this.riskExp = new RiskExporter(this.scenario.getName());
            this.riskExp.setScenarioToExportNeededProperties(this.scenario);
        }
    }

    /**
     * Time-varying integration from startDate to endDate. Each pass first updates the dynamic
     * terms that have become due. It then solves from stepStart to the earlier of the next
     * simulation step and the next dynamic-term change, with times in days since the start. Only
     * full simulation steps count toward output: after every simTimeStepsPerOutputStep of them,
     * amounts are stored and the writers run. A user stop or any recorded error also ends the
     * loop, and the output files are still closed.
     */
    private void march() throws Exception {
        long startDateAsLong = this.startDate.getTime();
        // The progress range is scaled down to fit an int. For a 10-year run, 315,360,000,000 ms /
        // 2,147,483,647 = 146, plus 1, gives a scaling factor of 147.
        int progressBarScaling = 1 + ((int) ((this.endDateAsLong - startDateAsLong) / 2147483647L));
        startUsingProgressBar((long) progressBarScaling, startDateAsLong, this.endDateAsLong, 0);
        int simStepsUntilNextOutput = this.simTimeStepsPerOutputStep;
        int outputStep = 0;
        long stepStart = startDateAsLong;
        long nextSimStep = stepStart + this.simulationTimeStep;
        int simStep = 1;
        long nextChangeTime = 0;
        // Both solver-run times start at output step 0, so the first deposition and intake sums
        // see zero elapsed time.
        this.timeOfLastSolverRun = scenario.getTimeForSimulationOutputTimeStep(0).getTime();
        this.timeOfCurrentSolverRun = timeOfLastSolverRun;
        this.context = this.scenario.getContextFor(0);
        // The step-0 outputs are written before any solving.
        if (this.exportDeposition) {
            this.depWriter.sumDeposition(this.context, getTimeSinceLastSolverRun());
            this.depWriter.writeDeposition(this.context, 0);
        }
        if (this.exportIntakeRates) {
            this.intakeWriter.sumInputs(this.context, getTimeSinceLastSolverRun());
            this.intakeWriter.writeIntakeRates(this.context, 0);
        }
        System.out.println("write properties to export ");
        this.scenario.writePropertiesToExport(this.context, 0);
        while (stepStart < this.endDateAsLong && !didUserStopSimulation() && !this.outcome.currentErr.haveMessages()) {
            // Interrupt checks, status text and progress updates happen only on every 24th
            // simulation step (simStep 24, 48, ...).
            if (simStep % 24 == 0) {
                Thread.yield();
                if (Thread.interrupted()) {
                    throw new InterruptedException("Simulation interrupted by user.");
                }
                setStatusBar(new StringBuffer("Simulating ").append(this.scenario.formatDate(new Date(stepStart))).toString());
                setProgressBar(stepStart);
            }
            this.context.setTime(new Date(stepStart), simStep, outputStep);
            // Every term whose change time has come is popped and updated. A term becomes due one
            // millisecond after its lastValidTime.
            while (getDynamicTermNextChangeTime() <= stepStart) {
                ((SimulationTerm) this.dynamicTerms.pop()).update(this.context, this);
            }
            PointSourceComponent.updateSourcesOutOfDomain(this.context, this);
            nextChangeTime = getDynamicTermNextChangeTime();
            long stepEnd;
            boolean isSimTimeStep;
            // Example with 1-hour steps from time 0: a term changing at 1,800,000 ms makes this
            // pass end there with isSimTimeStep false, so simStep and the output count stay the
            // same. The next pass runs from 1,800,000 to 3,600,000 ms as the real step. Each split
            // like this adds a warning.
            if (nextChangeTime < nextSimStep) {
                stepEnd = nextChangeTime;
                isSimTimeStep = false;
                int simStepInHours = (int) (this.simulationTimeStep / MILLISECONDS_PER_HOUR);
                this.outcome.addMessage(1, "Matrix being calculated between time steps", new StringBuffer("The simulationTimeStep is set to ").append(simStepInHours).append(" hour").append(simStepInHours > 1 ? "s" : "").append(". The next time step should be ").append(this.scenario.formatDate(new Date(nextSimStep))).append(". However the matrix is being computed at time ").append(this.scenario.formatDate(new Date(nextChangeTime))).append(". This means that some ").append("input data is not synchronized with the simulation time step.").toString());
            } else {
                stepEnd = nextSimStep;
                isSimTimeStep = true;
            }
            if (shouldCallLSODESolve) {
                if (this.exportDeposition) {
                    this.depWriter.sumDeposition(this.context, getTimeSinceLastSolverRun());
                }
                if (this.exportIntakeRates) {
                    this.intakeWriter.sumInputs(this.context, getTimeSinceLastSolverRun());
                }
                // Times are converted to days since startDate, so a first 1-hour step runs from 0
                // to 3,600,000 × MILLIS_TO_DAYS ≈ 0.04167 days. conservedUnits is updated in place
                // and then clamped at zero.
                this.jacSourcesDynamic.solve(((double) (stepStart - startDateAsLong)) * MILLIS_TO_DAYS, ((double) (stepEnd - startDateAsLong)) * MILLIS_TO_DAYS, this.conservedUnits);
                considerZeroingSmallConservedUnits();
                this.LSODESolveCallCt++;
                this.timeOfLastSolverRun = this.timeOfCurrentSolverRun;
                this.timeOfCurrentSolverRun = stepEnd;
                // addedCU accumulates each chemical's source rate × interval length in days,
                // summed over all compartments. The source values are read after the solve.
                double duration = ((double) (stepEnd - stepStart)) * MILLIS_TO_DAYS;
                for (int compartment = this.compartmentCt - 1; compartment >= 0; compartment--) {
                    for (int chemicalIndex = this.chemicals.length - 1; chemicalIndex >= 0; chemicalIndex--) {
                        this.addedCU[chemicalIndex] += this.jacSourcesDynamic.getSourceValue(getRowColumnNumber(compartment, chemicalIndex)) * duration;
                    }
                }
            }
            // Replaces the value set just above. On the next pass, getTimeSinceLastSolverRun
            // equals stepEnd minus stepStart, the length of the interval just covered.
            this.timeOfLastSolverRun = stepStart;
            stepStart = stepEnd;
            if (isSimTimeStep) {
                simStep++;
                nextSimStep += this.simulationTimeStep;
                simStepsUntilNextOutput--;
                // Example with 24 steps per output: outputs land after simulation steps 24, 48,
                // ... as output steps 1, 2, and so on. storeMoles copies conservedUnits into the
                // moles properties at that index.
                if (simStepsUntilNextOutput == 0) {
                    outputStep++;
                    storeMoles(outputStep);
                    if (this.exportDeposition) {
                        this.depWriter.writeDeposition(this.context, outputStep);
                    }
                    if (this.exportIntakeRates) {
                        this.intakeWriter.writeIntakeRates(this.context, outputStep);
                    }
                    this.scenario.writePropertiesToExport(this.context, outputStep);
                    simStepsUntilNextOutput = this.simTimeStepsPerOutputStep;
                }
            }
        }
        // Reached when the loop ends normally, by a user stop or after a recorded error, so the
        // output files are closed in each of those cases.
        this.scenario.closePropertiesFiles();
        if (this.exportDeposition) {
            this.depWriter.close();
        }
        if (this.exportIntakeRates) {
            this.intakeWriter.close();
        }
        finishUsingProgressBar();
    }

    /**
     * Number formats with 2 and 4 decimals. numberFormat formats the negative-mass warning in
     * setupSimulation.
     */
    QuickNumberFormat qnf = QuickNumberFormat.getInstance(true, 2);
    QuickNumberFormat numberFormat = QuickNumberFormat.getInstance(true, 4);

    private String getPercentString(long partialTime, long totalTime) {
        return this.qnf.format((Double.longBitsToDouble(partialTime) / Double.longBitsToDouble(totalTime)) * 100.0d);
    }

    /**
     * The next time the earliest dynamic term stops being valid: one millisecond after the top
     * term's lastValidTime. For example, lastValidTime 999 gives 1000. An empty queue, or a top
     * term valid until Long.MAX_VALUE, gives Long.MAX_VALUE, which never cuts a step short. That
     * check also keeps 1 + Long.MAX_VALUE from wrapping to a negative time.
     */
    private long getDynamicTermNextChangeTime() {
        if (this.dynamicTerms.size() > 0) {
            long lastValidTime = ((SimulationTerm) this.dynamicTerms.top()).lastValidTime;
            if (lastValidTime < Long.MAX_VALUE) {
                return 1 + lastValidTime;
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * Steady state is solved once. Step-0 outputs are written from the initial state and the
     * columns are checked. The solver then fills conservedUnits, negatives are clamped, and the
     * result is stored and written as output step 1.
     */
    private void solveSteadyState() throws Exception {
        if (this.exportDeposition) {
            this.depWriter.sumDeposition(this.context, getTimeSinceLastSolverRun());
            this.depWriter.writeDeposition(this.context, 0);
        }
        if (this.exportIntakeRates) {
            this.intakeWriter.sumInputs(this.context, getTimeSinceLastSolverRun());
            this.intakeWriter.writeIntakeRates(this.context, 0);
        }
        System.out.println("write properties to export ");
        this.scenario.writePropertiesToExport(this.context, 0);
        // orig2Reduced maps each column to its 1-based position among columns with a non-zero
        // diagonal, where 0 means excluded. For example, diagonals [a, 0, b, c] give orig2Reduced
        // [1, 0, 2, 3] and reducedDimension 3. A column that has cells but maps to 0 is reported
        // below by its matrixColName.
        int[] orig2Reduced = new int[(this.matrix.length + 1)];
        int[] reduced2Orig = new int[(this.matrix.length + 1)];
        int origDimension = this.matrix.length;
        int reducedDimension = 0;
        for (int column = 0; column < origDimension; column++) {
            if (this.matrix[column].getDiagonalValue() != 0.0d) {
                reducedDimension++;
                orig2Reduced[column] = reducedDimension;
                reduced2Orig[reducedDimension] = column;
            }
        }
        if (reducedDimension == 0) {
            throw new TRIMException("The transition matrix is empty");
        }
        for (int column = origDimension - 1; column >= 0; column--) {
            int length = this.matrix[column].getCellCt();
            if (length > 0 && orig2Reduced[column] == 0) {
                this.outcome.addMessage(2, "Invalid Transition Matrix Column", "for " + matrixColName[column]);
            }
        }
        if (this.outcome.currentErr.haveMessages()) {
            return;
        }
        int columnsInSolution = this.jacSourcesSteadyState.solve(this.absoluteTolerance, this.maxIterations, this.relaxationParameter, this.conservedUnits);
        // The solver returns how many columns it kept. With 6 compartments, 2 chemicals and 10
        // columns kept, the message says 2 combinations were set to zero.
        if (columnsInSolution < this.compartmentCt * this.chemicals.length) {
            this.outcome.addMessage(1, "Some compartment-chemical combinations were omitted", "To create a solvable system, " + ((this.compartmentCt * this.chemicals.length) - columnsInSolution) + " combinations of compartments and chemicals were omitted. " + "The omitted combinations have been set to zero mass.");
        }
        considerZeroingSmallConservedUnits();
        storeMoles(1);
        int outputStep = 1;
        if (this.exportDeposition) {
            this.depWriter.writeDeposition(this.context, outputStep);
        }
        if (this.exportIntakeRates) {
            this.intakeWriter.writeIntakeRates(this.context, outputStep);
        }
        this.scenario.writePropertiesToExport(this.context, outputStep);
        this.scenario.closePropertiesFiles();
        if (this.exportDeposition) {
            this.depWriter.close();
        }
        if (this.exportIntakeRates) {
            this.intakeWriter.close();
        }
        finishUsingProgressBar();
    }

    /**
     * Releases the matrix columns, then the per-row source terms, then the property state of the
     * source components, showing progress as it goes. A simulation that never built a matrix
     * returns at once. It is called on the previous simulation when a new one takes over the
     * scenario, and from finalize.
     */
    private void cleanup() throws InterruptedException {
        if (this.matrix == null) {
            return;
        }
        int reqPropObjMax = this.matrix.length + this.sourceComponents.size();
        int reqPropObjCt = 0;
        startUsingProgressBar(1, 0, reqPropObjMax, 15);
        setStatusBar("Freeing memory");
        try {
            for (int column = this.matrix.length - 1; column >= 0; column--) {
                reqPropObjCt++;
                setProgressBar((long) reqPropObjCt);
                this.matrix[column].releasePropertyState(this);
                this.matrix[column].release();
                this.matrix[column] = null;
            }
            if (this.sourceVectorTerms == null) {
                return;
            }
            for (int row = this.sourceVectorTerms.length - 1; row >= 0; row--) {
                this.sourceVectorTerms[row].release();
                this.sourceVectorTerms[row] = null;
            }
            if (this.sourceComponents == null) {
                return;
            }
            Enumeration sourceE = this.sourceComponents.elements();
            while (sourceE.hasMoreElements()) {
                ((SimulationTerm) sourceE.nextElement()).releasePropertyState(this);
                reqPropObjCt++;
                setProgressBar((long) reqPropObjCt);
            }
        } finally {
            finishUsingProgressBar();
        }
    }

    /**
     * Finalization also releases resources, so a simulation that is dropped without being replaced
     * still frees its columns and source terms when it is collected.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        cleanup();
    }

    /**
     * Clamps every negative conserved unit to zero and adds the removed magnitude to
     * negativeMassTotal; small positive values are left alone. Example: -0.002 becomes 0 and adds
     * 0.002. setupSimulation also calls it once before the starting totals are taken.
     */
    private void considerZeroingSmallConservedUnits() {
        for (int i = this.matrix.length - 1; i >= 0; i--) {
            if (this.conservedUnits[i] < 0.0d) {
                this.negativeMassTotal -= this.conservedUnits[i];
                this.conservedUnits[i] = 0.0d;
            }
        }
    }

    /**
     * Converts conserved units to moles (factor 1) and stores them as each pair's value for
     * outputStep. A failure for one pair is printed, and the other pairs are still stored.
     */
    private void storeMoles(int outputStep) {
        for (int i = this.matrix.length - 1; i >= 0; i--) {
            double CU = this.conservedUnits[i];
            int chemicalIndex = getChemicalIndex(i);
            try {
                this.molesProperties[i].setValue(outputStep, CU * this.CU2moles[chemicalIndex], this.context);
            } catch (InvalidPropertyOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets conservedUnits and the step-0 moles value for every compartment-chemical pair. column
     * advances in lockstep with the two loops, so it equals getRowColumnNumber(compartmentIndex,
     * chemicalIndex). Scenario-wide initial values, in moles, take priority. Otherwise the first
     * set initial concentration wins, trying g/m3, then g/L, then g/kg; with none set, the amount
     * is 0. A user stop ends the compartment loop early.
     */
    private void setInitialCU(HashSet newPropSet, HashSet propertyTypes, Array unsetObjects, Array unsetProperties) throws InterruptedException, Exception {
        int chemicalCt = this.chemicals.length;
        startUsingProgressBar(1, 0, (long) (this.compartmentCt - 1), 15);
        setStatusBar("Initializing masses");
        int column = 0;
        for (int compartmentIndex = 0; compartmentIndex < this.compartmentCt && !didUserStopSimulation(); compartmentIndex++) {
            Compartment compartment = (Compartment) this.compartments.at(compartmentIndex);
            VolumeElement containingVE = compartment.getContainingVE();
            boolean volumeSet = false;
            double volume = Double.NaN;
            setProgressBar((long) compartmentIndex);
            int chemicalIndex = 0;
            while (chemicalIndex < chemicalCt) {
                Thread.yield();
                if (Thread.interrupted()) {
                    throw new InterruptedException("Simulation interrupted by user.");
                }
                PrognosticDoubleProperty moles = this.molesProperties[column];
                // Each moles property is sized for every output step here, before any step is
                // written. setInitialCU dereferences every entry, so setMolesProperties must have
                // filled them all.
                moles.setValueCount(this.outputTimeStepCt);
                String chemicalName = this.chemicalNames[chemicalIndex];
                double initialMass = 0.0d;
                double initialValue = 0.0d;
                try {
                    if (this.scenario.hasInitialValues()) {
                        initialValue = this.scenario.getInitialValue(compartment.toString(), chemicalName);
                        // Initial values are in moles. Dividing by CU2moles, which is 1, gives
                        // conserved units directly.
                        this.conservedUnits[getRowColumnNumber(compartmentIndex, chemicalIndex)] = initialValue / this.CU2moles[chemicalIndex];
                    } else {
                        Property ic = compartment.getPropertyNoException("initialConcentration_g_per_m3", chemicalName);
                        if (ic != null && ic.isSet()) {
                            // The volume element's volume is read at most once per compartment,
                            // and only when a volume-based concentration is found.
                            if (!volumeSet) {
                                volume = containingVE.getDoubleProperty("volume", this.context);
                                volumeSet = true;
                            }
                            initialMass = ic.getDouble(compartment, this.context) * volume;
                        } else {
                            ic = compartment.getPropertyNoException("initialConcentration_g_per_L", chemicalName);
                            if (ic != null && ic.isSet()) {
                                if (!volumeSet) {
                                    volume = containingVE.getDoubleProperty("volume", this.context);
                                    volumeSet = true;
                                }
                                // Example: 2 g/L in a volume of 10 gives 2 × 10 × 1000 = 20,000 g.
                                // The factor 1000 converts per litre to per cubic metre, matching
                                // how the g/m3 branch uses the volume.
                                initialMass = ic.getDouble(compartment, this.context) * volume * 1000.0d;
                            } else {
                                ic = compartment.getPropertyNoException("initialConcentration_g_per_kg", chemicalName);
                                // The g/kg form also needs the compartment's totalMass. If that
                                // check fails, the mass stays 0.
                                if (ic != null && ic.isSet() && compartment.checkForStandardProperty("totalMass", "", this.scenario, this, newPropSet, propertyTypes, unsetObjects, unsetProperties, this.outcome.currentErr, this.outcome.currentWarn)) {
                                    initialMass = ic.getDouble(compartment, this.context) * compartment.getDoubleProperty("totalMass", this.context);
                                }
                            }
                        }
                        // Example: 20,000 g of a 200 g/mol chemical is 100 CU, which is stored as
                        // 100 moles.
                        double CU = initialMass * this.mass2CU[chemicalIndex];
                        this.conservedUnits[getRowColumnNumber(compartmentIndex, chemicalIndex)] = CU;
                        initialValue = CU * this.CU2moles[chemicalIndex];
                    }
                    moles.setValue(0, initialValue, this.context);
                } catch (PropertyException exc) {
                    // A property failure is recorded for this pair only and the loop goes on, so
                    // one bad compartment does not hide errors in the others.
                    this.outcome.addMessage(2, "Initial mass error", new StringBuffer("While setting the initial mass for ").append(chemicalName).append(" for ").append(compartment.getReadableClassName(false)).append(" ").append(compartment.toString()).append(", encountered an error: \n").append(exc.getMessage()).toString());
                }
                chemicalIndex++;
                column++;
            }
        }
        finishUsingProgressBar();
    }

    /**
     * Sets a pair's amount from a mass in grams. The chemical index, and so the conversion factor,
     * comes from the column number.
     */
    void setMass(int columnNumber, double mass) {
        this.conservedUnits[columnNumber] = this.mass2CU[getChemicalIndex(columnNumber)] * mass;
    }

    /**
     * Per-chemical totals over all compartments, read from the moles properties at the given
     * output step rather than from conservedUnits. moles2CU is 1, so the result is also in moles.
     */
    private double[] sumCU(int outputTimeStep) throws InvalidPropertyOperationException, UnsetPropertyException {
        double[] result = new double[this.chemicalNames.length];
        for (int chemicalIndex = this.chemicalNames.length - 1; chemicalIndex >= 0; chemicalIndex--) {
            double sum = 0.0d;
            for (int compartmentIndex = this.compartmentCt - 1; compartmentIndex >= 0; compartmentIndex--) {
                sum += this.molesProperties[getRowColumnNumber(compartmentIndex, chemicalIndex)].getValue(outputTimeStep);
            }
            result[chemicalIndex] = this.moles2CU[chemicalIndex] * sum;
        }
        return result;
    }

    /**
     * Pair of chemical indices, allocated once per simulation for every sending/receiving
     * combination. The same object is shared by all algorithms that apply to that pair.
     */
    class SendingReceivingChemicalIndex {
        final int receivingIndex;
        final int sendingIndex;

        SendingReceivingChemicalIndex(int sendingIndex, int receivingIndex) {
            this.sendingIndex = sendingIndex;
            this.receivingIndex = receivingIndex;
        }

        public String toString() {
            return String.valueOf(this.sendingIndex) + "->" + this.receivingIndex;
        }
    }

    /**
     * Caches, per algorithm, the list of chemical pairs it applies to, so appliesTo runs once per
     * algorithm however many links use it.
     */
    private final HashMap chemicalsForAlgorithm = new HashMap();
    private SendingReceivingChemicalIndex[][] allSRChemicalIndices;

    /**
     * With 3 chemicals this creates 9 pairs, including same-chemical pairs such as 1->1.
     */
    private void initialize_allSRChemicalIndices() {
        int chemicalCt = this.chemicals.length;
        this.allSRChemicalIndices = new SendingReceivingChemicalIndex[chemicalCt][chemicalCt];
        for (int sendingIndex = 0; sendingIndex < chemicalCt; sendingIndex++) {
            for (int receivingIndex = 0; receivingIndex < chemicalCt; receivingIndex++) {
                SendingReceivingChemicalIndex sr = new SendingReceivingChemicalIndex(sendingIndex, receivingIndex);
                this.allSRChemicalIndices[sendingIndex][receivingIndex] = sr;
            }
        }
    }

    /**
     * Tests every sending/receiving chemical combination against the algorithm and caches the
     * pairs that match. An algorithm that applies to no pair gets an empty list, and that list is
     * cached too.
     */
    private Array setIndicesForAlgorithm(Algorithm algorithm) {
        int chemicalCt = this.chemicals.length;
        Array array = new Array();
        for (int sendingIndex = 0; sendingIndex < chemicalCt; sendingIndex++) {
            Chemical sendingChemical = this.chemicals[sendingIndex];
            Category sendingChemicalCategory = this.chemicalCategories[sendingIndex];
            for (int receivingIndex = 0; receivingIndex < chemicalCt; receivingIndex++) {
                if (algorithm.appliesTo(sendingChemical, sendingChemicalCategory, this.chemicals[receivingIndex], this.chemicalCategories[receivingIndex])) {
                    array.add(this.allSRChemicalIndices[sendingIndex][receivingIndex]);
                }
            }
        }
        DebugHelper.debugAssert(this.chemicalsForAlgorithm.add(algorithm, array) == null);
        return array;
    }

    /**
     * Turns a link's algorithms into matrix content. Algorithms are grouped by chemical pair, so
     * all algorithms sharing a pair become one entry. For each pair, the row is the receiving
     * compartment-chemical and the column is the sending one. A receiver with a specified
     * concentration gets nothing, and a sender with one becomes a SpecifiedMassTerm on the
     * receiver's row. Otherwise a MatrixCell is added to the sending column; lookup failures
     * become error messages.
     */
    public void addCells(Link link, Compartment sender, Compartment receiver, DList algorithms, HashSet newPropSet, HashSet propertyTypes, Array unsetObjects, Array unsetProperties) {
        int sendingCompartmentNumber = sender.getCompartmentNumber();
        int receivingCompartmentNumber = receiver.getCompartmentNumber();
        Array[][] algsPerPair = new Array[this.chemicals.length][this.chemicals.length];
        Enumeration e = algorithms.elements();
        while (e.hasMoreElements()) {
            Algorithm alg = (Algorithm) e.nextElement();
            if (alg.isEnabled(null)) {
                Array chemPairs = (Array) this.chemicalsForAlgorithm.get(alg);
                // The first time an algorithm is seen, its pairs are computed and its
                // transferFactor is verified. Later links reuse the cache and skip the
                // verification.
                if (chemPairs == null) {
                    chemPairs = setIndicesForAlgorithm(alg);
                    alg.verifyPropertySet("transferFactor", "", this.scenario, this, newPropSet, propertyTypes, unsetObjects, unsetProperties, this.outcome.currentErr, this.outcome.currentWarn);
                }
                for (int i = chemPairs.size() - 1; i >= 0; i--) {
                    SendingReceivingChemicalIndex sr = (SendingReceivingChemicalIndex) chemPairs.at(i);
                    Array similarAlgs = algsPerPair[sr.sendingIndex][sr.receivingIndex];
                    // Lists are created on demand, so a null entry later means that no algorithm
                    // applies to the pair.
                    if (similarAlgs == null) {
                        similarAlgs = new Array();
                        algsPerPair[sr.sendingIndex][sr.receivingIndex] = similarAlgs;
                    }
                    similarAlgs.add(alg);
                }
            }
        }
        int chemicalCt = this.chemicals.length;
        for (int sendingIndex = 0; sendingIndex < chemicalCt; sendingIndex++) {
            Chemical sendingChemical = this.chemicals[sendingIndex];
            int columnNumber = getRowColumnNumber(sendingCompartmentNumber, sendingIndex);
            MatrixColumn column = this.matrix[columnNumber];
            for (int receivingIndex = 0; receivingIndex < chemicalCt; receivingIndex++) {
                Array similarAlgs = algsPerPair[sendingIndex][receivingIndex];
                if (similarAlgs != null) {
                    int rowNumber = getRowColumnNumber(receivingCompartmentNumber, receivingIndex);
                    // Only a negative compartment number on the receiver gives a negative row.
                    // With 3 chemicals, compartment -1 and chemicals 0 to 2 give rows -3 to -1.
                    if (rowNumber < 0) {
                        this.outcome.addMessage(2, "Error during matrix cell creation", new StringBuffer("Cannot get row column number for link ").append(link.toString()).toString());
                    } else if (this.concentrationProperty[rowNumber] == null) {
                        try {
                            // Example: if compartment 2 has a specified concentration for chemical
                            // 0, every link out of that pair becomes a source term on the
                            // receiving row instead of a matrix cell.
                            if (this.concentrationProperty[columnNumber] != null) {
                                SpecifiedMassTerm term = new SpecifiedMassTerm(column, rowNumber, link, similarAlgs, sendingChemical, this.chemicals[receivingIndex], columnNumber, this.concentrationProperty[columnNumber], this.concentrationUnits[columnNumber], sender);
                                this.sourceComponents.add(term);
                                this.sourceVectorTerms[rowNumber].add(term);
                            } else {
                                column.addCell(MatrixCell.getCell(column, rowNumber, link, similarAlgs, sendingChemical, this.chemicals[receivingIndex]));
                            }
                        } catch (PropertyNotFoundException ex) {
                            this.outcome.addMessage(2, "Error during matrix cell creation", ex.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the pairs whose amounts are given rather than solved. For compartments with
     * useSpecifiedConcentration set, each chemical takes the first set property among
     * concentration_g_per_m3, concentration_g_per_L and concentration_g_per_kg; the last counts
     * only if the compartment has totalMass. A property exception ends that compartment's pass,
     * and the loop moves on to the next compartment.
     */
    private void findSpecifiedConcentrations(HashSet newPropSet, HashSet propertyTypes, Array unsetObjects, Array unsetProperties) throws InterruptedException {
        for (int compartmentIndex = this.compartments.size() - 1; compartmentIndex >= 0; compartmentIndex--) {
            Thread.yield();
            if (Thread.interrupted()) {
                throw new InterruptedException("Simulation interrupted by user.");
            }
            try {
                Compartment compartment = (Compartment) this.compartments.at(compartmentIndex);
                boolean isSpecified = compartment.getBooleanProperty("useSpecifiedConcentration", this.context);
                if (isSpecified) {
                    for (int chemIndex = this.chemicals.length - 1; chemIndex >= 0; chemIndex--) {
                        String chemName = this.chemicalNames[chemIndex];
                        int column = getRowColumnNumber(compartmentIndex, chemIndex);
                        Property prop = compartment.getPropertyNoException("concentration_g_per_m3", chemName);
                        if (prop != null && prop.isSet()) {
                            this.concentrationProperty[column] = prop;
                            this.concentrationUnits[column] = Compartment.G_PER_M3;
                            this.usingSpecifiedConcentration = true;
                        } else {
                            prop = compartment.getPropertyNoException("concentration_g_per_L", chemName);
                            if (prop != null && prop.isSet()) {
                                this.concentrationProperty[column] = prop;
                                this.concentrationUnits[column] = Compartment.G_PER_L;
                                this.usingSpecifiedConcentration = true;
                            } else {
                                prop = compartment.getPropertyNoException("concentration_g_per_kg", chemName);
                                if (prop != null && prop.isSet() && compartment.checkForStandardProperty("totalMass", "", this.scenario, this, newPropSet, propertyTypes, unsetObjects, unsetProperties, this.outcome.currentErr, this.outcome.currentWarn)) {
                                    this.concentrationProperty[column] = prop;
                                    this.concentrationUnits[column] = Compartment.G_PER_KG;
                                    this.usingSpecifiedConcentration = true;
                                }
                            }
                        }
                    }
                }
            } catch (UnsetPropertyException e) {
            } catch (InvalidPropertyValueException e) {
            } catch (PropertyNotFoundException e) {
            }
        }
    }

    /**
     * Length in milliseconds of the interval covered by the latest solve. march and
     * solveSteadyState pass it to the deposition and intake writers.
     */
    public long getTimeSinceLastSolverRun() {
        return this.timeOfCurrentSolverRun - this.timeOfLastSolverRun;
    }

    /**
     * Computes the matching cell in the sending pair's column at evalContext and returns its
     * value. A pair with no cell gives 0, and that includes pairs routed to specified-mass terms.
     * Debug assertions check the indices and that sending and receiving pairs differ.
     */
    public double getTransferFactor(Compartment sendingCompartment, int sendingChemIndex, Compartment receivingCompartment, int receivingChemIndex, ValueContext evalContext) throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException, TRIMException {
        int sendingCompartmentIndex = sendingCompartment.getCompartmentNumber();
        DebugHelper.debugAssert(sendingCompartmentIndex >= 0 && sendingCompartmentIndex < this.compartmentCt);
        DebugHelper.debugAssert(sendingChemIndex >= 0 && sendingChemIndex < this.chemicals.length);
        int column = getRowColumnNumber(sendingCompartmentIndex, sendingChemIndex);
        int receivingCompartmentIndex = receivingCompartment.getCompartmentNumber();
        DebugHelper.debugAssert(receivingCompartmentIndex >= 0 && receivingCompartmentIndex < this.compartmentCt);
        DebugHelper.debugAssert(receivingChemIndex >= 0 && receivingChemIndex < this.chemicals.length);
        int row = getRowColumnNumber(receivingCompartmentIndex, receivingChemIndex);
        DebugHelper.debugAssert(row != column);
        MatrixCell cell = this.matrix[column].getCellOrNull(row);
        if (cell == null) {
            return 0.0d;
        }
        cell.compute(evalContext, this);
        return cell.value;
    }

    public boolean hasBoundaryConditions() {
        return this.boundaryConditions;
    }

    /**
     * The TreeSet drops duplicate names and keeps the rest sorted.
     */
    public void addResultsFileName(String fileName) {
        this.outputFileNames.add(fileName);
    }

    /**
     * A pair's current amount in conserved units (moles), read straight from the solver state.
     */
    public double getCurrentResult(int compIndex, int chemIndex) {
        return this.conservedUnits[getRowColumnNumber(compIndex, chemIndex)];
    }

    /**
     * Filters the recorded result file names by a substring chosen from type: MOLES matches
     * 'moles', DOSE matches 'intake', and so on, while ALL returns every name. An unknown type
     * leaves the substring empty, which every name contains, so it also returns all names. Names
     * come back in sorted order.
     */
    public String[] getResultsFileNames(int type) {
        String[] retval = null;
        String units = "";
        boolean allTypes = false;
        switch (type) {
            case ALL:
                allTypes = true;
                break;
            case MOLES:
                units = "moles";
                break;
            case MASS:
                units = "mass";
                break;
            case CONC:
                units = "conc";
                break;
            case DEP:
                units = "dep";
                break;
            case DOSE:
                units = "intake";
                break;
            case PROP:
                units = "props";
                break;
        }
        if (allTypes) {
            retval = new String[this.outputFileNames.size()];
            int j = 0;
            Iterator i = this.outputFileNames.iterator();
            while (i.hasNext()) {
                retval[j] = (String) i.next();
                j++;
            }
        } else {
            Vector filesToReturn = new Vector<>();
            Iterator i = this.outputFileNames.iterator();
            while (i.hasNext()) {
                String s = (String) i.next();
                if (s.indexOf(units) > -1) {
                    filesToReturn.add(s);
                }
            }
            retval = new String[filesToReturn.size()];
            filesToReturn.copyInto(retval);
        }
        return retval;
    }

    // Matrix rows and columns are grouped by compartment, one entry per chemical.
    final int getRowColumnNumber(int compartmentNumber, int chemicalIndex) {
        return (this.chemicals.length * compartmentNumber) + chemicalIndex;
    }

    /**
     * Inverse of getRowColumnNumber. With 3 chemicals, row or column 7 is chemical 7 % 3 = 1 of
     * compartment 7 / 3 = 2.
     */
    final int getChemicalIndex(int rowColumnNumber) {
        return rowColumnNumber % this.chemicals.length;
    }

    final int getCompartmentNumber(int rowColumnNumber) {
        return rowColumnNumber / this.chemicals.length;
    }

    public final Scenario getScenario() {
        return this.scenario;
    }

    public final int getSimulationTimeStepCount() {
        return this.simulationTimeStepCt;
    }

    public final int getOutputTimeStepCount() {
        return this.outputTimeStepCt;
    }

    public final int getSimTimeStepsPerOutputStep() {
        return this.simTimeStepsPerOutputStep;
    }

    public final Date getStartDate() {
        return this.startDate;
    }

    public final Date getEndingDate() {
        return this.endDate;
    }

    public final long getSimulationTimeStep() {
        return this.simulationTimeStep;
    }

    public final long getOutputTimeStep() {
        return this.outputTimeStep;
    }

    public final boolean isInProgress() {
        return this.inProgress;
    }

    /**
     * storeMoles and sumCU read these entries, and setInitialCU dereferences every one, so each
     * pair needs its property before initialize.
     */
    public final void setMolesProperties(int compartmentNumber, int chemicalIndex, PrognosticDoubleProperty moles) {
        this.molesProperties[getRowColumnNumber(compartmentNumber, chemicalIndex)] = moles;
    }

    public Date getExecutionEndDateTime() {
        return this.executionEndDateTime;
    }

    public Date getExecutionStartDateTime() {
        return this.executionStartDateTime;
    }

    /**
     * Example: with 6-hour output steps, step 2 is startDate + 12 h. Step numbers up to and
     * including outputTimeStepCt are accepted.
     */
    public Date getDateForOutputTimeStep(int timeStep) throws TRIMException {
        long startDateAsLong = this.startDate.getTime();
        if (timeStep > this.outputTimeStepCt) {
            throw new TRIMException(new StringBuffer("Date is not available for timeStep ").append(timeStep).append(" because it is not in the valid range for the simulation").toString());
        }
        return new Date(startDateAsLong + this.outputTimeStep * timeStep);
    }

    /**
     * Grams added per chemical during march, converted through CU2mass. getAddedMoles returns a
     * copy of the raw tally, because conserved units are moles.
     */
    public double[] getAddedMass() {
        DebugHelper.debugAssert(this.addedCU != null);
        double[] result = new double[this.addedCU.length];
        for (int i = this.addedCU.length - 1; i >= 0; i--) {
            result[i] = this.addedCU[i] * this.CU2mass[i];
        }
        return result;
    }

    public double[] getAddedMoles() {
        DebugHelper.debugAssert(this.addedCU != null);
        double[] result = new double[this.addedCU.length];
        System.arraycopy(this.addedCU, 0, result, 0, this.addedCU.length);
        return result;
    }

    /**
     * Null until setupSimulation has summed the starting totals. Each call returns a new array
     * scaled by molecular weight.
     */
    public double[] getStartingTotalMass() {
        if (this.startingTotalCU == null) {
            return null;
        }
        double[] result = new double[this.startingTotalCU.length];
        for (int i = this.startingTotalCU.length - 1; i >= 0; i--) {
            result[i] = this.startingTotalCU[i] * this.CU2mass[i];
        }
        return result;
    }

    public double[] getStartingTotalMoles() {
        if (this.startingTotalCU == null) {
            return null;
        }
        double[] result = new double[this.startingTotalCU.length];
        System.arraycopy(this.startingTotalCU, 0, result, 0, this.startingTotalCU.length);
        return result;
    }

    public double[] getEndingTotalMass() {
        if (this.endingTotalCU == null) {
            return null;
        }
        double[] result = new double[this.endingTotalCU.length];
        for (int i = this.endingTotalCU.length - 1; i >= 0; i--) {
            result[i] = this.endingTotalCU[i] * this.CU2mass[i];
        }
        return result;
    }

    public double[] getEndingTotalMoles() {
        if (this.endingTotalCU == null) {
            return null;
        }
        double[] result = new double[this.endingTotalCU.length];
        System.arraycopy(this.endingTotalCU, 0, result, 0, this.endingTotalCU.length);
        return result;
    }

    /**
     * A clone of the compartment list in matrix order, leaves first and then sinks, so callers
     * cannot reorder the simulation's own list.
     */
    public Array getCompartments() {
        return (Array) this.compartments.clone();
    }

    public boolean getUsingSpecifiedConcentration() {
        return this.usingSpecifiedConcentration;
    }

    public double getMass2CU(int chemicalIndex) {
        return this.mass2CU[chemicalIndex];
    }

    public double[] getMolecularWeights() {
        double[] result = new double[this.molecularWeights.length];
        System.arraycopy(this.molecularWeights, 0, result, 0, this.molecularWeights.length);
        return result;
    }

    public String getName() {
        return this.name;
    }

    public final Chemical[] getChemicals() {
        return this.chemicals;
    }

    public final String[] getChemicalNames() {
        return this.chemicalNames;
    }

    /**
     * Entries stay null for chemicals whose abbreviation is missing or unset.
     */
    public String[] getChemicalAbbreviations() {
        int numChems = this.chemicalNames.length;
        String[] retval = new String[numChems];
        Property p = null;
        for (int i = numChems - 1; i >= 0; i--) {
            p = this.chemicals[i].getPropertyNoException("abbreviation", "");
            if (p != null && p.isSet()) {
                retval[i] = p.getString(null);
            }
        }
        return retval;
    }

    public boolean isSteadyState() {
        return this.steadyState;
    }

    public boolean isBoundaryConditions() {
        return this.boundaryConditions;
    }

    public int getCompartmentCt() {
        return this.compartmentCt;
    }

    public int getSinkCompartmentCt() {
        return this.sinkCompartmentCt;
    }

    /**
     * A stop is only a flag. The initial-mass and march loops, and setupSimulation's phase checks,
     * see it at their next check and end without throwing.
     */
    boolean didUserStopSimulation() {
        return this.userStoppedSimulation;
    }

    public void noteUserStoppedSimulation() {
        this.userStoppedSimulation = true;
    }

    /**
     * Ordering predicate for dynamicTerms: true when the first term stays valid longer than the
     * second. getDynamicTermNextChangeTime treats the queue's top as the term that changes next.
     */
    static class LaterTerm implements BinaryPredicate {
        public boolean execute(Object first, Object second) {
            if (((SimulationTerm) first).lastValidTime > ((SimulationTerm) second).lastValidTime) {
                return true;
            }
            return false;
        }
    }

    /**
     * One shared predicate instance, used for every dynamicTerms queue.
     */
    private static final LaterTerm laterTermInstance = new LaterTerm();
    /**
     * Parallel per-chemical arrays, all indexed by the sorted chemical index set in
     * initializeChemicals.
     */
    Chemical[] chemicals;
    String[] chemicalNames;
    Category[] chemicalCategories;
    private double[] molecularWeights;
    private double[] mass2CU;
    private double[] moles2CU;
    private double[] CU2mass;
    private double[] CU2moles;
    boolean steadyState;

    /**
     * Small exercise of the term queue: three cells valid until 0, 500 and 1000 ms are pushed and
     * one is popped.
     */
    public static void main(String[] args) throws Exception {
        MatrixCell cell1 = MatrixCell.getCell(null, 0, null, new Array(), null, null);
        cell1.lastValidTime = 0;
        MatrixCell cell2 = MatrixCell.getCell(null, 0, null, new Array(), null, null);
        cell2.lastValidTime = 500;
        MatrixCell cell3 = MatrixCell.getCell(null, 0, null, new Array(), null, null);
        cell3.lastValidTime = 1000;
        PriorityQueue queue = new PriorityQueue(laterTermInstance);
        queue.push(cell1);
        queue.push(cell2);
        queue.push(cell3);
        MatrixCell cell = (MatrixCell) queue.pop();
    }

    /**
     * Masses in this class are reported in grams, matching CU2mass, which is the molecular weight.
     */
    public String getMassUnits() {
        return "g";
    }

    /**
     * Sets the status text on the event thread and waits for it. Nothing happens while no progress
     * bar is held, so status text only shows between startUsingProgressBar and
     * finishUsingProgressBar.
     */
    private void setStatusBar(final String text) throws InterruptedException {
        if (this.progressBar != null) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        Main.setStatusBarText(text);
                    }
                });
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Progress updates are queued without waiting, so the simulation thread is not held up. The
     * raw value is passed on and the bar applies its own scaling.
     */
    private void setProgressBar(final long value) throws InterruptedException {
        if (this.progressBar != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Simulation.this.progressBar.setScaledValue(value);
                }
            });
        }
    }

    /**
     * Obtains a progress bar on the event thread and waits for it. When called on the event thread
     * itself, nothing is obtained and progressBar keeps its old value. In that case later status
     * and progress calls do nothing if the field is null.
     */
    private void startUsingProgressBar(final long scalingFactor, final long minimum, final long maximum, final int desiredSteps) throws InterruptedException {
        try {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        Simulation.this.progressBar = Main.obtainProgressBar(scalingFactor, minimum, maximum, desiredSteps);
                    }
                });
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the status text, hands the bar back and drops the reference, all on the event thread.
     * It does nothing when no bar is held.
     */
    private void finishUsingProgressBar() throws InterruptedException {
        if (this.progressBar != null) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        Main.setStatusBarText("");
                        Simulation.this.progressBar.doneUsing();
                        Simulation.this.progressBar = null;
                    }
                });
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public void addWarningMessageToOutcome(String summary, String details) {
        this.outcome.addMessage(1, summary, details);
    }

    /**
     * Reads the averaging settings when averageResultsFiles is true. A value starting with a digit
     * is an interval in hours (NORMAL); 'monthly' and 'annual' select those methods, and anything
     * else is an error. For annual averaging, a start date not formatted as 01/01 gives a warning.
     * An end date not formatted as 12/31 or 01/01 gives an error.
     */
    private void verifyAverageProperties() throws Exception {
        Property avgProp = this.scenario.getPropertyNoException("averageResultsFiles", "");
        if (avgProp != null && avgProp.getBoolean(this.context)) {
            this.averageResults = true;
        }
        if (!this.averageResults) {
            return;
        }
        Property avgIntervalProp = this.scenario.getPropertyNoException("averagingInterval", "");
        // A missing property ends the check here. An unset one is reported, but parsing continues
        // with whatever getString returns.
        if (avgIntervalProp == null) {
            this.outcome.addMessage(2, "Missing averagingInterval", "If you have made the averageResultsFiles Property in the Scenario equal to 'true', then you must specify theaveragingInterval Property in the Scenario.");
            return;
        } else if (!avgIntervalProp.isSet()) {
            this.outcome.addMessage(2, "Unset averagingInterval", "The averagingInterval property exists but is not set.");
        }
        String intervalStr = avgIntervalProp.getString(this.context);
        if (intervalStr == null) {
            this.outcome.addMessage(2, "Missing averagingInterval", "If you have made the averageResultsFiles Property in the Scenario equal to 'true', then you must specify the the averagingInterval Property in the Scenario.");
            return;
        }
        intervalStr = intervalStr.trim();
        if (intervalStr.length() > 0 && Character.isDigit(intervalStr.charAt(0))) {
            try {
                // Example: '24' gives averageInterval 24 with NORMAL averaging. '24h' starts with
                // a digit but fails to parse, and is reported.
                this.averageInterval = Integer.parseInt(intervalStr);
                this.averageMethod = TimeWeightedAverager.NORMAL;
            } catch (NumberFormatException nfe) {
                this.outcome.addMessage(2, "Invalid averagingInterval", "When averageReulstsFiles is true, you must specify an integer, 'monthly' or 'annual' for the scenario property averagingInterval.");
            }
        } else if (intervalStr.equalsIgnoreCase("monthly")) {
            this.averageMethod = TimeWeightedAverager.MONTHLY;
            System.out.println("monthly average");
        } else if (intervalStr.equalsIgnoreCase("annual")) {
            this.averageMethod = TimeWeightedAverager.ANNUAL;
            System.out.println("annual average");
        } else {
            this.outcome.addMessage(2, "Invalid averagingInterval", "When averageResultsFiles is true, you must specify an integer, 'monthly' or 'annual' for the scenario property averagingInterval.");
        }
        if (this.averageMethod == TimeWeightedAverager.ANNUAL) {
            String startDateStr = this.scenario.dateTimeFormatter.format(this.startDate);
            String endDateStr = this.scenario.dateTimeFormatter.format(this.endDate);
            if (!startDateStr.startsWith("01/01")) {
                this.outcome.addMessage(1, "Incomplete annual average", "The first annual average reported will not be complete. To make it complete, start your run on January 1 and end on December 31 of the same or a future year.");
            }
            if (!endDateStr.startsWith("12/31") && !endDateStr.startsWith("01/01")) {
                this.outcome.addMessage(2, "Incomplete annual average", "The last annual average reported will not be complete. To make it complete, end your run on December 31.");
            }
        }
    }

    /**
     * File-name suffix for averaged results, built the same way as in averageResultsFiles. An
     * interval of 24 gives '_24hr_avg'; monthly and annual give '_monthly' and '_annual'.
     */
    public String getAvgFileSuffix() {
        String fileAppendStr = "";
        String averageIntervalString = new Integer(this.averageInterval).toString();
        if (this.averageMethod == TimeWeightedAverager.NORMAL) {
            fileAppendStr = new StringBuffer("_").append(averageIntervalString).append("hr_avg").toString();
        } else if (this.averageMethod == TimeWeightedAverager.MONTHLY) {
            averageIntervalString = "monthly";
            fileAppendStr = new StringBuffer("_").append(averageIntervalString).toString();
        } else if (this.averageMethod == TimeWeightedAverager.ANNUAL) {
            averageIntervalString = "annual";
            fileAppendStr = new StringBuffer("_").append(averageIntervalString).toString();
        }
        return fileAppendStr;
    }

    /**
     * Writes an averaged copy of every result file recorded so far. For NORMAL averaging, the
     * interval is passed in output steps: 24-hour averages over 6-hour output steps give 24 / 6 =
     * 4. The file list is taken before the loop, so averaged names added during it are not
     * averaged again.
     */
    public void averageResultsFiles() throws Exception {
        TimeWeightedAverager averager = new TimeWeightedAverager();
        averager.setDelimiter(";");
        String fileAppendStr = null;
        averager.setAveragingMethod(this.averageMethod);
        String averageIntervalString = new Integer(this.averageInterval).toString();
        if (this.averageMethod == TimeWeightedAverager.NORMAL) {
            fileAppendStr = new StringBuffer("_").append(averageIntervalString).append("hr_avg").toString();
            long outputTimeStep = getOutputTimeStep();
            averager.setAveragingInterval(this.averageInterval / ((int) (outputTimeStep / MILLISECONDS_PER_HOUR)));
        } else if (this.averageMethod == TimeWeightedAverager.MONTHLY) {
            averageIntervalString = "monthly";
            fileAppendStr = new StringBuffer("_").append(averageIntervalString).toString();
        } else if (this.averageMethod == TimeWeightedAverager.ANNUAL) {
            averageIntervalString = "annual";
            fileAppendStr = new StringBuffer("_").append(averageIntervalString).toString();
        }
        String[] resultsFiles = getResultsFileNames(ALL);
        int size = resultsFiles.length;
        averager.setEchoFirstLine(true);
        for (int i = 0; i < size; i++) {
            averager.setInputFile(resultsFiles[i]);
            int lastDot = resultsFiles[i].lastIndexOf(46);
            StringBuffer sb = new StringBuffer(resultsFiles[i]);
            // The suffix goes before the last dot, so results_moles.txt becomes
            // results_moles_24hr_avg.txt. The new name is also registered as a result file, so
            // getResultsFileNames and the summary list it.
            sb.insert(lastDot, fileAppendStr);
            String outputFile = sb.toString();
            addResultsFileName(outputFile);
            averager.setOutputFile(outputFile);
            this.averageFileNames.add(outputFile);
            averager.averageValuesToFile();
        }
    }

    /**
     * Writes <scenario>_Summary<run count>.txt into the output directory. It holds the project and
     * its libraries, the environment, run timing, and a per-chemical table of starting, added and
     * ending grams. It then lists all result files and the scenario properties evaluated at the
     * simulation begin date. The writer is flushed and closed even when writing fails.
     */
    private void writeSummaryFile() throws IOException, PropertyException {
        File resultsDir = getScenario().getOutputDirectory();
        File summaryFile = new File(resultsDir, new StringBuffer(String.valueOf(this.scenario.getName())).append("_Summary").append(this.scenario.getNumSimulationRuns()).append(".txt").toString());
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(summaryFile));
            Project project = this.scenario.getParentProject();
            writer.write("Project: " + project);
            writer.newLine();
            writer.write("Libraries available:");
            writer.newLine();
            ArrayIterator i = project.getLibraries().begin();
            while (!i.atEnd()) {
                writer.write("   - " + i.get().toString());
                writer.newLine();
                i.advance();
            }
            writer.write("Outdoor Environment: " + this.scenario.getOutdoorEnvironment().toString());
            writer.newLine();
            writer.write("Derived from: " + this.scenario.getDerivedFromName());
            writer.newLine();
            writer.newLine();
            writer.write("Simulation Started At:   " + this.scenario.formatDate(getExecutionStartDateTime()));
            writer.newLine();
            if (getExecutionEndDateTime() != null) {
                writer.write("Simulation Completed At: " + this.scenario.formatDate(getExecutionEndDateTime()));
                writer.newLine();
                writer.write("Total Simulation Time: " + ((getExecutionEndDateTime().getTime() - getExecutionStartDateTime().getTime()) / 1000) + " sec.");
                writer.newLine();
            } else {
                writer.write("Simulation Completed At: Simulation Not Completed");
                writer.newLine();
            }
            if (this.timingInfoString != null) {
                writer.newLine();
                writer.write("Timing Summary: " + this.timingInfoString);
                writer.newLine();
            }
            writer.newLine();
            String[] chemicalNames = getChemicalNames();
            Chemical[] chemicals = getChemicals();
            double[] startingMass = getStartingTotalMass();
            double[] endingMass = getEndingTotalMass();
            double[] addedMass = getAddedMass();
            String massUnits = getMassUnits();
            QuickNumberFormat numberFormat = this.scenario.quickFormat;
            writer.write("                   Starting amount (" + massUnits + ")  Added amount (" + massUnits + ")  Ending amount (" + massUnits + ")");
            writer.newLine();
            for (int chemIndex = 0; chemIndex < chemicals.length; chemIndex++) {
                writer.write(String.valueOf(chemicalNames[chemIndex]) + "  " + numberFormat.format(startingMass[chemIndex]) + "  " + numberFormat.format(addedMass[chemIndex]) + "  " + numberFormat.format(endingMass[chemIndex]));
                writer.newLine();
            }
            writer.newLine();
            String[] outputFiles = getResultsFileNames(ALL);
            writer.write("Results files:");
            writer.newLine();
            for (int fileIndex = 0; fileIndex < outputFiles.length; fileIndex++) {
                writer.write("   " + outputFiles[fileIndex]);
                writer.newLine();
            }
            writer.newLine();
            // A fresh context at the begin date with no step duration, kept apart from
            // this.context, which march leaves at the last simulated time.
            ValueContext context = new ValueContext(this.scenario, this.scenario.getDateTimeProperty("simulationBeginDateTime", null), 0, null, 0, this);
            writer.write("Scenario Properties evaluated at: " + this.scenario.formatDate(context.getSimulationTime()));
            writer.newLine();
            this.scenario.printProperties(context, this.scenario.quickFormat, null, writer, null, null, this.scenario);
            writer.newLine();
        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
                writer = null;
            }
        }
    }

    public SimulationOutcome getOutcome() {
        return this.outcome;
    }

    private boolean boundaryConditions = false;
    private int compartmentCt = 0;
    private int sinkCompartmentCt;
    /**
     * Transfer matrix stored by column, indexed the same way as rows: compartment number ×
     * chemical count + chemical index.
     */
    MatrixColumn[] matrix = null;
    private Property[] concentrationProperty = null;
    private int[] concentrationUnits = null;
    /**
     * Solver state: the current amount of each compartment-chemical pair in conserved units
     * (moles), updated in place by the solvers.
     */
    private double[] conservedUnits;
    private PrognosticDoubleProperty[] molesProperties;
    SourceVectorTerm[] sourceVectorTerms;
    Array compartments;
    /**
     * Created only for time-varying runs.
     */
    PriorityQueue dynamicTerms;
    /**
     * Point sources, boundary contributions and specified-mass terms. Each one is updated in
     * initialize, checked during verification and released in cleanup.
     */
    private DList sourceComponents = new DList();
    private boolean userStoppedSimulation;
    /**
     * Static switches shared by every simulation. shouldSolve and shouldCallLSODESolve let setup
     * and stepping run without solving, and shouldCallUpdateRelationships forces relationship
     * updates during verification.
     */
    static boolean shouldSolve = true;
    static boolean shouldCallLSODESolve = true;
    static boolean shouldCallUpdateRelationships = false;
    int LSODESolveCallCt;
    public ValueAndTime vat = new ValueAndTime();
    public static final String DEBUG_MODE = "FATE Simulation";
    LinkAlgorithmPair lap = new LinkAlgorithmPair();
    public ValueContext context;
    private Scenario scenario;
    private OutdoorEnvironment oe;
    public SimulationOutcome outcome = null;
    private Date startDate;
    private Date endDate;
    long endDateAsLong;
    private long simulationTimeStep;
    private long outputTimeStep;
    private int simTimeStepsPerOutputStep;
    private TRIMProgressBar progressBar;
    private int simulationTimeStepCt;
    private int outputTimeStepCt;
    private double relaxationParameter;
    double absoluteTolerance;
    double relativeTolerance;
    int maxIterations;
    /**
     * Milliseconds to days, 1 / 86,400,000. For example, 3,600,000 ms is about 0.0417 days.
     */
    public static final double MILLIS_TO_DAYS = 1.1574074074074074E-8d;
    int nonZeroCellCt;
    private Date executionEndDateTime = null;
    private Date executionStartDateTime = null;
    /**
     * Conserved units added by sources during march, per chemical; zeroed in initialize.
     */
    private double[] addedCU;
    private boolean boundaryContributionEnabled;
    /**
     * Per-chemical totals at the first and last output step, in conserved units. Both stay null
     * until setupSimulation sets them.
     */
    private double[] startingTotalCU;
    private double[] endingTotalCU;
    JacSourcesDynamic jacSourcesDynamic;
    JacSourcesSteadyState jacSourcesSteadyState;
    /**
     * Whichever of the two solver objects above is active for this run.
     */
    JacSources jacSources;
    private boolean inProgress;
    private boolean usingSpecifiedConcentration = false;
    private boolean shouldZeroSmallAmounts;
    private String name = null;
    private String timingInfoString = null;
    /**
     * Sorted, duplicate-free result file names, registered through addResultsFileName.
     */
    private TreeSet outputFileNames = new TreeSet<>();
    private TreeSet averageFileNames = new TreeSet<>();
    private boolean averageResults = false;
    private int averageInterval;
    private int averageMethod;
    /**
     * Type selectors for getResultsFileNames.
     */
    public static final int ALL = 0;
    public static final int MOLES = 1;
    public static final int MASS = 2;
    public static final int CONC = 3;
    public static final int DEP = 4;
    public static final int DOSE = 5;
    public static final int PROP = 6;
    public static final long MILLISECONDS_PER_HOUR = 3600000;
    /**
     * Static, so all instances share one array of column names, which is replaced on every setup.
     */
    private static String[] matrixColName;
    private DepositionWriter depWriter = null;
    private boolean exportDeposition = false;
    private IntakeRateWriter intakeWriter = null;
    private boolean usingMySQL = false;
    private boolean exportIngestion = false;
    /**
     * Start and end of the interval covered by the latest solve, in milliseconds.
     */
    private long timeOfLastSolverRun = 0;
    private long timeOfCurrentSolverRun = 0;
    private boolean exportIntakeRates = false;
    private boolean exportRisk = false;
    /**
     * Total conserved units removed by clamping negative amounts to zero during the run.
     */
    private double negativeMassTotal = 0.0d;
    private IngestionExporter ingExp = null;
    private RiskExporter riskExp = null;
}
