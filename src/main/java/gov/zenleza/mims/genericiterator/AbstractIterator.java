package gov.zenleza.mims.genericiterator;

import anl.dias.core.ModelState;
import anl.dias.simulation.SimulationUtilities;

import gov.zenleza.mims.cse.parameter.BooleanType;
import gov.zenleza.mims.cse.parameter.DoubleConstantValue;
import gov.zenleza.mims.cse.parameter.DoubleGenericType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.DoubleValue;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterSpecifierAndReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.StringChoiceType;
import gov.zenleza.mims.cse.parameter.StringRenderable;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.DIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.dias.MIMSContextBuilder;
import gov.zenleza.mims.dias.ModelAdapter;
import gov.zenleza.mims.mobject.DIASFrameworkObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.MObjectParameter;
import gov.zenleza.mims.mobject.SpecialAppearanceObject;
import gov.zenleza.mims.module.ExternalModule;
import gov.zenleza.mims.module.HasPreprocessor;
import gov.zenleza.mims.module.InputFileNotFoundException;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.FileMethods;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Base class for common functionality for all iterators. An iterator executes
 * its iterand module once for each queued realization.
 */
public abstract class AbstractIterator extends DIASFrameworkObject implements IsIterator, SpecialAppearanceObject {

	static final long serialVersionUID = 1L;

	/**
	 * The type of DIASFrameworkObject that is described by this class.
	 */
	final static String TYPE = "Iterator";

	/**
	 * The default process name. Used for the iteration process.
	 */
	final static String COMPOSITE_PROCESS_NAME = "Iterate";

	/**
	 * The name of the parameter that controls how much information to display in
	 * the progress display. The possible values are "Elapsed Time",
	 * "Completed Count", "Percentage Completed", or "All".
	 */
	final static String PROGRESS_DISPLAY_OPTION = "Progress Display Option";

	/**
	 * The name of the parameter that controls if the iterator continues when a
	 * module does not execute due to missing input files. false implies that any
	 * missing input file terminates the iteration. A true value means that a
	 * missing input is logged but iteration continues to be processed.
	 */
	final static String CONTINUE_ON_MISSING_INPUT = "Continue on Missing Input";

	/**
	 * DecimalFormat for timeDisplay.
	 */
	final static DecimalFormat timeformat = new DecimalFormat("00");

	/**
	 * String names for the standard parameters for an iterator.
	 */
	final static String[] STANDARD_PARAMETERS = { PROGRESS_DISPLAY_OPTION,
			CONTINUE_ON_MISSING_INPUT };

	// instance variables
	/**
	 * The execution that will be used to drive the iteration process. This has a
	 * special module which performs the iteration when it is started.
	 */
	protected IteratorExecution execution;

	/**
	 * The Module that the iterator iterates over.
	 */
	private DIASModule iterand;

	/**
	 * List of Iterand parameter information.
	 */
	private ParameterInfo[] iterandParamInfo = new ParameterInfo[0];

	/**
	 * List of Iterand input parameter information that have been selected via
	 * setRelationships().
	 */
	private int[] activeIterandInputIndices = new int[0];

	/**
	 * List of Iterand output parameter information that have been selected via
	 * setRelationships().
	 */
	private int[] activeIterandOutputIndices = new int[0];

	/**
	 * List of Iterator input ParameterReferences.
	 */
	protected IteratorParameter[] iteratorInputs = new IteratorParameter[0];

	/**
	 * List of Iterator output ParameterReferences.
	 */
	protected IteratorParameter[] iteratorOutputs = new IteratorParameter[0];

	/**
	 * Lock object that is used to synchronized the setting of results with
	 * reporting of current and total number of realizations.
	 */
	private Integer postProcessSynchronizer = new Integer(0);

	/**
	 * Indicates that the parameter can neither be set nor processed by the
	 * Iterator.
	 */
	protected final static int NOT_SET_OR_PROCESSED = 1;

	/**
	 * Indicates that the input value could be set by the Iterator.
	 */
	protected final static int COULD_BE_SET = 2;

	/**
	 * Indicates that the output could be processed by the Iterator.
	 */
	protected final static int COULD_BE_PROCESSED = 3;

	/**
	 * List of names for loops.
	 */
	protected List loopNames;

	// Attributes and the Status String at the base of the Node
	/**
	 * The time that iteration began.
	 */
	private transient long timeAtStart;

	/**
	 * The the total time the iteration took.
	 */
	private long timeDuration;

	/**
	 * The status displayed on the bottom of the node.
	 */
	private transient String statusString = "";

	/**
	 * The progress display option to control the text display.
	 */
	private transient String progressDisplay;

	/**
	 * The queue of simulation realizations (runs of realizations) to execute.
	 */
	private transient List executionQueue = Collections
			.synchronizedList(new LinkedList());

	/**
	 * The actual number of realizations
	 */
	protected int totalRealizationCount;

	/**
	 * indicates the number of realization that have completed
	 */
	protected int realizationsCompletedCount;

	/**
	 * Flag that indicates that an iteration on this Iterator is being processed.
	 */
	protected boolean iterating;

	// the following variables are transient so they are not serialized.
	/**
	 * The current Component that visually represents this object. May be null.
	 */
	protected transient Component nodeComponent = null;

	/**
	 * Lock used to wait until the Executor can accept a new request and until
	 * all realizations have completed.
	 */
	protected transient Integer submissionLock;

	/**
	 * The Executor that will execute the iteration.
	 */
	protected transient Executor executor;

	/**
	 * The file object used for writing the log file messages.
	 */
	protected transient File logFile;

	/**
	 * The PrintWriter that is used for writing to the log file.
	 */
	private transient PrintWriter logWriter;

	/**
	 * Creates a new instance of AbstractIterator. The process associated with
	 * this object is named <code>COMPOSITE_PROCESS_NAME</code>.
	 * 
	 * @param title
	 *          the name displayed for this AbstractIterator
	 * @throws CloneNotSupportedException
	 *           if the iterator module cannot be created.
	 */
	protected AbstractIterator(String title) throws CloneNotSupportedException {
		super(title);
		setType(TYPE);

		// There is only one process
		addProcess(new gov.zenleza.mims.mobject.Process(COMPOSITE_PROCESS_NAME, this));
		gov.zenleza.mims.mobject.Process iterationProcess = getProcess(COMPOSITE_PROCESS_NAME);
		// The execution's module calls iterate() when it is started, so running this execution
		// runs the whole iteration.
		execution = new IteratorExecution(new IteratorModule(this), this);

		// set the type and process name for the execution
		execution.getModule().setMObjectType(getType());
		execution.getModule().setProcessName(COMPOSITE_PROCESS_NAME);

		iterationProcess.setExecution(execution);

		// set the default loop names
		loopNames = new ArrayList(1);
		loopNames.add("Iteration");

		// add the "Progress Display Option" and "Continue on Missing Input"
		// parameters
		List trialParameters = new ArrayList();

		MObjectParameter pDisplayOp = new MObjectParameter(new StringChoiceType(
				PROGRESS_DISPLAY_OPTION), null);

		pDisplayOp.getParameterType().setDescription("Progress display option type");

		// These strings are matched literally in NodePanel.paintComponent(). Changing one here
		// means that option is no longer recognized.
		String[] choices = new String[4];
		choices[0] = "Elapsed Time";
		choices[1] = "Completed Count";
		choices[2] = "Percentage Completed";
		choices[3] = "All";

		((StringChoiceType) pDisplayOp.getParameterType())
				.setAvailableChoices(choices);
		trialParameters.add(pDisplayOp);

		MObjectParameter missingInputParameter = new MObjectParameter(
				new BooleanType(CONTINUE_ON_MISSING_INPUT), null);

		missingInputParameter
				.getParameterType()
				.setDescription(
						"Flag that indicates if interator should contine if required inputs are missing.  Iteration with missing inputs will be skipped.");

		// default value is false
		try {
			// The default is false. getContinueOnMissingInput() also returns false when no value
			// is present.
			missingInputParameter.setParameterValue(new BooleanType.Value(false),
					false);
		} catch (Exception e) {

		}
		trialParameters.add(missingInputParameter);

		addParameterReferences(trialParameters);
	}

	/**
	 * Sets the DIASModule that serves as the iterand.
	 * 
	 * @param iterand
	 *          the module that is to be executed many times
	 * @throws CloneNotSupportedException
	 *           if any of the Modules in this Scenario cannot be cloned.
	 */
	protected void setIterand(DIASModule iterand) throws CloneNotSupportedException {

		// The previous iterand's parameters are cleared before the new one is recorded.
		if (this.iterand != null) {
			clearIterand();
		}

		Debug.assertTrue((iterand != null), "iterand cannot be null");
		this.iterand = iterand;
		List iterandParameters = ParameterSet
				.getAllParameterReferences(this.iterand.getExecution());

		iterandParamInfo = new ParameterInfo[iterandParameters.size()];
		int i = 0;
		Iterator iterator = iterandParameters.iterator();
		ModuleParameterReference ref;
		ParameterInfo pi;
		while (iterator.hasNext()) {
			pi = new ParameterInfo();
			// position is the index in the list returned by getAllParameterReferences().
			// executeRealization() relies on the iterand's execution returning its references in
			// the same order.
			pi.position = i;
			ref = (ModuleParameterReference) iterator.next();
			pi.ref = ref;
			pi.relationshipActive = false;
			// The input check comes first, so a parameter that is both an input and an output is
			// classified by whether it can be set.
			if (ref.isInput() && canSet(ref.getParameterType())) {
				pi.relationship = COULD_BE_SET;
			} else if (ref.isOutput() && canProcess(ref.getParameterType())) {
				pi.relationship = COULD_BE_PROCESSED;
			} else {
				pi.relationship = NOT_SET_OR_PROCESSED;
			}
			iterandParamInfo[i] = pi;
			i++;
		}
		// reconfigure the list of execution parameterReferences
		execution.setParameterReferences(getExecutionsParameterReferences());
	}

	/**
	 * Returns the DIASModule that serves as the iterand.
	 * 
	 * @return the iterand for this iterator
	 */
	public DIASModule getIterand() {
		return iterand;
	}

	/**
	 * @see gov.zenleza.mims.dias.ModuleInterface#hasLog()
	 */
	public boolean hasLog() {
		return true;
	}

	/**
	 * @see gov.zenleza.mims.dias.ModuleInterface#resetStatus
	 */
	public boolean resetStatus() {
		// With the count at zero, the next iterate() starts a new run even if iterating is still
		// true.
		realizationsCompletedCount = 0;
		clearLogFile();
		return (super.resetStatus());
	}

	/**
	 * Gets the File that is used to log information about the execution of this
	 * Iterator.
	 * 
	 * @return Descriptor of the log file that is written to as iteration realizations are
	 *         executed.
	 */
	public File getLogFile() {
		if (logFile == null) {
			String path = "";
			Scenario scenario = getScenario(true);
			if (scenario != null) {
				File dir = scenario.getDefaultDirectory();
				// Without a scenario or default directory, the path is relative to the working
				// directory.
				path = (dir != null) ? dir.getAbsolutePath() + File.separator : "";
			}
			String logFileName = path + FileMethods.toFileName(getName());
			logFile = new File(logFileName + ".log");
		}
		return logFile;
	}

	/**
	 * Deletes the associated logFile so a new one can be created. This should be
	 * called when a new run of this AbstractIterator is started.
	 */
	public void clearLogFile() {
		if (logFile == null) {
			getLogFile();
		}
		if ((logFile != null) && logFile.exists()) {
			// The closed writer is not set to null here. writeToLog() sees that the file is gone,
			// drops it and opens a new one.
			if (logWriter != null) {
				logWriter.close();
			}
			logFile.delete();
		}
	}

	/**
	 * Writes message to this iterator's log file. This tracks progress as an
	 * iteration is executed.
	 * 
	 * @param message
	 *          the String to append added to the end of the log file prepaded by a
	 *          time stamp.
	 * @throws Exception
	 *           if unable to write to the log file (very unlikely).
	 */
	public void writeToLog(String message) throws Exception {
		if (logFile == null) {
			getLogFile();
		}
		if (!logFile.exists()) {
			logWriter = null;
			logFile.createNewFile();
		}
		if (logWriter == null) {
			// FileWriter without append truncates the file. This happens only when no writer is
			// open, so the first write after closeLog() starts the file over.
			logWriter = new PrintWriter(new FileWriter(logFile));
		}
		// A new formatter is created on every call because SimpleDateFormat is not thread-safe,
		// and concurrent ExecutionThreads all write to the log.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
		Date date = new Date();
		String dateOutput = dateFormatter.format(date);

		logWriter.println(dateOutput + " >>>> " + message);
	}

	/**
	 * Closes the logWriter. Must be called or write from this run will not be
	 * performed and a partial log file will exist.
	 * 
	 * @throws Exception
	 *           if unable to write to the log file (very unlikely).
	 */
	public void closeLog() throws Exception {
		if (logWriter != null) {
			logWriter.close();
			logWriter = null;
		}
	}

	/**
	 * Returns additional menu items for this iterator that are specific to a given
	 * execution of it. By default, this method returns a list with 0 elements.
	 * 
	 * @param execution
	 *          This execution for which these menu items are displayed.
	 * @return the additional menu items for this iterator.
	 */
	public List getAdditionalMenuItems(IteratorExecution execution) {
		return new ArrayList(1);
	}

	/**
	 * Relationships between input/output parameters of iteran and an
	 * Iterator. This must be called.
	 * 
	 * @param inputIndices
	 *          The indices of the iterand's <code>ParameterReference</code>s that
	 *          are inputs and will have values supplied by the Iterator.
	 * @param inputIndicesCount
	 *          Number of elements in <code>inputIndices</code> that are used.
	 * @param outputIndices
	 *          The indices of the iterand's <code>ParameterReference</code>s that
	 *          are outputs the Iterator will process.
	 * @param outputIndicesCount
	 *          Number of elements in <code>outputIndices</code> that are used.
	 * @throws CloneNotSupportedException
	 *           if any of the Modules in this Scenario cannot be cloned.
	 * @throws IllegalArgumentException
	 *           if an input is not settable by this iterator or an output is not
	 *           processable by this iterator.
	 */
	protected void setRelationships(int[] inputIndices, int inputIndicesCount,
			int[] outputIndices, int outputIndicesCount)
			throws CloneNotSupportedException, IllegalArgumentException {
		int i;
		// Deselect all selected relationships.
		for (i = 0; i < iterandParamInfo.length; i++) {
			// Every relationship is deactivated first, so indices left out of this call become
			// inactive.
			iterandParamInfo[i].relationshipActive = false;
		}

		// for each selected relationship, store the index of the execution
		// parameter using that relationship and set the ParameterInfo to
		// indicate it is active
		activeIterandInputIndices = new int[inputIndicesCount];
		// Only the first inputIndicesCount entries are used. Each must be a valid position in
		// iterandParamInfo.
		System.arraycopy(inputIndices, 0, activeIterandInputIndices, 0,
				inputIndicesCount);
		for (i = 0; i < inputIndicesCount; i++) {
			ParameterInfo pInfo = iterandParamInfo[inputIndices[i]];
			Debug.assertTrue((pInfo.relationship != NOT_SET_OR_PROCESSED),
					"trying to set improper relationship"); //$NON-NLS-1$
			pInfo.relationshipActive = true;
		}
		activeIterandOutputIndices = new int[outputIndicesCount];
		System.arraycopy(outputIndices, 0, activeIterandOutputIndices, 0,
				outputIndicesCount);
		for (i = 0; i < outputIndicesCount; i++) {
			ParameterInfo pInfo = iterandParamInfo[outputIndices[i]];
			Debug.assertTrue((pInfo.relationship != NOT_SET_OR_PROCESSED),
					"trying to set improper relationship"); //$NON-NLS-1$
			// only processable outputs become active
			if (pInfo.relationship == COULD_BE_PROCESSED) {
				// An index naming a COULD_BE_SET parameter passes the check above and stays in
				// activeIterandOutputIndices, but it is not marked active.
				pInfo.relationshipActive = true;
			}
		}

		// fresh copies of these arrays are handed to the subclass
		int[] inputIndices2 = activeIterandInputIndices.clone();
		int[] outputIndices2 = activeIterandOutputIndices.clone();

		// The returned arrays are copied, but their elements are shared with the subclass.
		iteratorInputs = determineInputParameters(
				inputIndices2, outputIndices2).clone();
		iteratorOutputs = determineOutputParameters(
				inputIndices2, outputIndices2).clone();

		// collect the non-standard ParameterReferences of mObjectParameters
		ArrayList tempParameters = new ArrayList(mObjectParameters);
		for (Iterator mopIter = mObjectParameters.iterator(); mopIter.hasNext();) {
			ParameterReference ref = (ParameterReference) mopIter.next();
			String refName = ref.getParameterType().getName();
			for (i = 0; i < STANDARD_PARAMETERS.length; i++) {
				if (STANDARD_PARAMETERS[i].equals(refName)) {
					tempParameters.remove(ref);
					break;
				}
			}
		}

		// match the iteratorOutputs against the existing mObjectParameters
		for (i = 0; i < iteratorOutputs.length; i++) {
			ParameterReference newParamRef;
			ParameterReference oldParamRef;
			newParamRef = iteratorOutputs[i].parameterReference;
			ParameterType pt = newParamRef.getParameterType();
			oldParamRef = ParameterReference.find(pt.getName(), null, tempParameters);
			// When a parameter with the same name and an equal type already exists, that object is
			// kept and re-linked, not replaced.
			if ((oldParamRef != null) && oldParamRef.getParameterType().equals(pt)) {
				// reuse the existing parameter and keep it
				tempParameters.remove(oldParamRef);
				// The existing parameter now refers to the new output through the iterator's
				// execution.
				oldParamRef.setReference(this, execution, newParamRef, 2);
			} else {
				// Clone this parameterReference so it can be owned by this MObject.
				ParameterReference clonedPr;
				MObjectParameter param = new MObjectParameter((ParameterType) pt.clone(),
						newParamRef.getAnnotation());
				mObjectParameters.add(param);
				clonedPr = param;
				clonedPr.setReference(this, execution, newParamRef, 2);
			}
		}
		// remove the parameters that no longer match an output
		mObjectParameters.removeAll(tempParameters);

		// reconfigure the list of execution parameterReferences
		execution.setParameterReferences(getExecutionsParameterReferences());
	}

	/**
	 * Gets the list of parameter references that are needed by the iterator.
	 * 
	 * @return the parameter references for the iterator's execution
	 */
	private ArrayList getExecutionsParameterReferences() {
		ArrayList iterationExeRefs = new ArrayList();

		// add all input parameters that have not been selected to serve as
		// the input of iteration or output parameaters that have not been selected
		// to be outputs (for the iterand modules that have relationships for which
		// they cannot be selected)
		for (int i = 0; i < iterandParamInfo.length; i++) {
			ParameterInfo pInfo = iterandParamInfo[i];
			// ParameterSetType references are never exposed on the iterator's execution.
			if (!(pInfo.ref.getParameterType() instanceof ParameterSetType)) {
				// ignore parameterSetTypes
				if (pInfo.ref.isInput()) {
					// add parameters that do not have actual active relationships
					if (!pInfo.relationshipActive) {
						// Inactive inputs stay visible on the iterator, and executeRealization()
						// uses their values for every realization.
						iterationExeRefs.add(pInfo.ref);
					}
				}
				// Unselected outputs are exposed only for iterators whose relationships the user
				// cannot choose.
				if (!canUserSelectParameters()) {
					if (pInfo.ref.isOutput()) {
						// add unactive relationships that are outputs
						if (!pInfo.relationshipActive) {
							iterationExeRefs.add(pInfo.ref);
						}
					}
				}
			}
		}

		for (int i = 0; i < iteratorInputs.length; i++) {
			iterationExeRefs.add(iteratorInputs[i].parameterReference);
		}
		for (int i = 0; i < iteratorOutputs.length; i++) {
			iterationExeRefs.add(iteratorOutputs[i].parameterReference);
		}
		return iterationExeRefs;
	}

	/**
	 * This is a method setups up for and processes all the realizations
	 */
	private void iterate() throws Exception {
		// Without an iterand nothing is set up, and iterating is left unchanged.
		if (iterand == null) { // nothing set
			return;
		}

		// save original settings for over-writing of results
		boolean oldOverwriteScript = scenario.shouldOverwriteScriptFiles();
		boolean oldOverwriteLog = scenario.shouldOverwriteLogFiles();

		int[] postProcessRelationships = activeIterandInputIndices.clone();
		int[] postProcessIndices = activeIterandOutputIndices.clone();

		// A run counts as interrupted when iterating is still true with some realizations
		// completed, because iterating is cleared only after finish() succeeds. The count is
		// stepped back by one so the last counted realization is run again. setUp() then refills
		// the whole queue and the already completed entries are dropped from its front. For
		// example, with 10 realizations and 4 completed, the count becomes 3, setUp() queues 10
		// and the first 3 are removed, so 7 run, starting with the fourth. This only works if
		// setUp() queues realizations in the same order every time. timeAtStart is not reset here,
		// so elapsed time keeps counting from the original start.
		if ((iterating) && (realizationsCompletedCount != 0)) {
			// aborted run, reprocess the last realization

			// move index to repush the last item put in queue
			realizationsCompletedCount = realizationsCompletedCount - 1;

			setUp(postProcessRelationships, postProcessIndices, iteratorInputs,
					iteratorOutputs);
			totalRealizationCount = getTotalRealizationCount();

			// skip the realizations that already completed
			for (int i = 0; i < realizationsCompletedCount; i++) {
				executionQueue.remove(0);
			}
		} else {
			// new run, set up and populate the execution queue
			setUp(postProcessRelationships, postProcessIndices, iteratorInputs,
					iteratorOutputs);
			totalRealizationCount = getTotalRealizationCount();
			realizationsCompletedCount = 0;
			timeAtStart = (new Date()).getTime();
			timeDuration = 0;
		}
		try {
			processIterations();
			ParameterValue[] iteratorsOutputValues = finish(postProcessRelationships,
					postProcessIndices, iteratorInputs, iteratorOutputs);

			// set the iterator outputs from the values returned by finish()
			for (int i = 0; i < iteratorsOutputValues.length; i++) {
				// finish() must return no more values than there are iteratorOutputs. The value at
				// index i is set on iteratorOutputs[i].
				iteratorOutputs[i].parameterReference.setParameterValue(
						iteratorsOutputValues[i], false);
			}

			setStatusString("Completed");
			this.iterating = false;

		} catch (InterruptedException ie) {
			System.out.println("Iteration was interrupted");
			setStatusString("Aborted");
		} finally {
			scenario.setOverwriteScriptFiles(oldOverwriteScript);
			scenario.setOverwriteLogFiles(oldOverwriteLog);
		}
	}

	/**
	 * Iterate over executionQueue and process the realization
	 */
	protected void processIterations() throws Exception {
		progressDisplay = getProgressDisplayOption();
		iterating = true;
		setStatusString("");
		executor = ((MIMSContextBuilder) SimulationUtilities.getContext()
				.getBuilder()).getExecutor();
		executor.setStatus(6);
		// A fresh lock for each run. It must exist before the first ExecutionThread starts,
		// because every thread notifies it when its realization finishes.
		submissionLock = new Integer(0);

		// With a parallel executor and more than one realization, several runs can be in flight at
		// once, so overwriting of script and log files is turned off. iterate() saves the previous
		// settings and restores them in its finally block.
		if (executor.supportsParallel() && (executionQueue.size() > 1)) {
			scenario.setOverwriteScriptFiles(false);
			scenario.setOverwriteLogFiles(false);
		}

		int submittedCount = realizationsCompletedCount;
		while (!executionQueue.isEmpty()) {

			// The executor may refuse new work while earlier realizations run. This thread sleeps
			// on submissionLock and is woken by executeRealization() each time a realization
			// finishes. The condition is checked again after every wake-up. wait() must stay
			// inside the synchronized block or it throws IllegalMonitorStateException. An iterand
			// that is not a Scenario shares one execution, so its realizations run one at a time.
			synchronized (submissionLock) {
				while (!executor.readyToAcceptNewRequest()
						|| (!(iterand instanceof Scenario) && (realizationsCompletedCount < submittedCount))) {
					submissionLock.wait();
				}
			}
			Realization realiz = (Realization) executionQueue.get(0);
			executionQueue.remove(0);
			submittedCount++;
			executor.setStatus(8);
			writeToLog("  " + realiz.name + ": executing");
			Thread st = new ExecutionThread(this, realiz);
			st.start();
		}

		// wait until all realizations have completed
		synchronized (submissionLock) {
			while (realizationsCompletedCount < totalRealizationCount) {
				submissionLock.wait();
			}
		}
	}

	/**
	 * Method that executes a Realization.
	 * 
	 * @param realiz
	 *          the current Realization to be executed
	 * @exception Exception
	 *              When attempting to start a run
	 */
	protected void executeRealization(Realization realiz) throws Exception {
		DIASModule currentModule;

		// clone the iterand if it is a Scenario
		if (iterand instanceof Scenario) {
			currentModule = (DIASModule) iterand.clone();
			((Scenario) currentModule).resetToNotRun();
		} else { // iterand is a module or iterator
			currentModule = iterand;
		}

		Execution runExe = currentModule.getExecution();
		runExe.setMObject(this);

		ParameterType paramType;
		Exception exception = null;
		// true if the realization was skipped because of a missing input
		boolean missingRequiredInput = false;

		List exeModelRefs = ParameterSet.getAllParameterReferences(runExe);

		// Output values are later fetched from exeModelRefs by the positions stored in
		// activeIterandOutputIndices. The iterand's execution must therefore list the same
		// parameter references, in the same order, as when setIterand() built iterandParamInfo.
		Debug.assertTrue((exeModelRefs.size() == iterandParamInfo.length),
				"Unexpected number of execution parameter references. Found "
						+ exeModelRefs.size() + ", expected " + iterandParamInfo.length);

		// Cleared so that reference evaluation below starts from the iterator's current parameter
		// values and not from a cached earlier evaluation.
		execution.clearParameterEvaluator();

		// place the correct values into all iterand's input parameters
		ModuleParameterReference activeExeRef;
		String exeRefName;
		// Values in realiz.inputValues are used in ascending parameter position, one for each
		// active input. For example, with active inputs at positions 2 and 5, inputValues[0] goes
		// to parameter 2 and inputValues[1] to parameter 5. queueRealization() checks that the
		// array length equals the number of active inputs.
		int valuesIndex = 0; // used for realiz.inputValues index
		for (int i = 0; i < iterandParamInfo.length; i++) {
			ParameterInfo pInfo = iterandParamInfo[i];
			exeRefName = pInfo.getParameterReference().getParameterType().getName();
			activeExeRef = (ModuleParameterReference) ParameterReference.find(
					exeRefName, null, exeModelRefs, true);
			if (activeExeRef != null) {
				if (activeExeRef.isInput()) {
					// inputs with an active relationship use the value from the
					// realization
					ParameterValue valueToSet;
					// other parameters use the value specified in the Scenario
					if (pInfo.isRelationshipActive()) {
						valueToSet = realiz.inputValues[valuesIndex];
						valuesIndex++;
					} else {
						valueToSet = pInfo.getParameterReference()
								.getParameterValue();
					}
					if (valueToSet != null) {
						paramType = activeExeRef.getParameterType();
						ParameterReference exeRef = ParameterReference.find(
								paramType.getName(), null, exeModelRefs);
						// A parameter that is a reference holding an EvaluatableString is
						// evaluated against the iterator's execution and rebuilt from the
						// resulting text. If evaluation fails, the unevaluated value is used as it
						// is.
						if ((exeRef != null) && exeRef.isParameterAReference()
								&& (valueToSet instanceof EvaluatableString)
								&& (paramType instanceof StringRenderable)) {

							// evaluate the referenced value
							try {
								String stringValue;
								stringValue = ParameterEvaluator.evaluateParameter(
										exeRefName, this.execution).toString();
								valueToSet = ((StringRenderable) paramType)
										.createParameterFromText(stringValue);
							} catch (Exception e) {

							}
						}
						// A plain DoubleType.Value set on a DoubleGenericType parameter is
						// rewrapped as a DoubleConstantValue with the same number before the type
						// check. For example, 2.5 becomes DoubleConstantValue(2.5).
						if ((valueToSet instanceof DoubleType.Value)
								&& !(valueToSet instanceof DoubleValue)
								&& (paramType instanceof DoubleGenericType)) {
							double v = ((DoubleType.Value) valueToSet).getValue();
							valueToSet = new DoubleConstantValue(v);
						}
						String msg;
						// When the value does not satisfy the parameter type, the user is notified
						// and the parameter keeps its previous value. The realization still runs.
						if ((msg = activeExeRef.getParameterType().isSatisfiedBy(valueToSet)) == null) {
							activeExeRef.setParameterValue(valueToSet, false);
						} else {
							System.out.println("type of value = "
									+ valueToSet.getClass().getName());
							System.out.println("type of executionRef = "
									+ activeExeRef.getParameterType().getLibraryCategory());
							DefaultUserInteractor.get().notify("Error",
									"Cannot set iteration value for " + exeRefName
											+ " because of " + msg + ".",
									UserInteractor.ERROR);
						}
					}
				}
			}
		}

		ModelState modelState = currentModule.createModelState(new ModelAdapter(),
				runExe);

		// run the iteration model
		if (runExe.getModule() instanceof ExternalModule) {
			try {
				executor.startProcess((GeneralModelState) modelState);

			} catch (Exception e) {
				exception = e;
				e.printStackTrace();
				writeToLog("  " + realiz.name + ": Exception " + e.getMessage());
				// A realization is marked as skipped only when the continue option is set and the
				// exception is an InputFileNotFoundException. Any other exception sets status FAILED on
				// the iterator's execution.
				if (getContinueOnMissingInput()
						&& (e instanceof InputFileNotFoundException)) {
					missingRequiredInput = true;
				} else {
					execution.setStatus(Execution.FAILED);
				}
			}
		} else {// internal module
			executor.setStatus(2);
			if (currentModule instanceof HasPreprocessor) {

				// handle preprocessing if needed
				((HasPreprocessor) currentModule)
						.performPreprocessing((GeneralModelState) modelState);
			}

			try {
				currentModule.startProcess((GeneralModelState) modelState);
				runExe.setHasExecuted(true);
				executor.setStatus(3);

			} catch (Exception e) {
				exception = e;
				e.printStackTrace();
				writeToLog("  " + realiz.name + ": Exception " + e.getMessage());
				if (getContinueOnMissingInput()
						&& (e instanceof InputFileNotFoundException)) {
					missingRequiredInput = true;
				} else {
					execution.setStatus(Execution.FAILED);
				}
			}
		}

		// clean up the module
		currentModule.cleanUp(runExe);
		ParameterEvaluator pe = ParameterEvaluator.getParameterEvaluator(runExe);

		// values of all the output parameters
		ParameterValue[] outputValues = new ParameterValue[activeIterandOutputIndices.length];
		// After status FAILED or a skipped realization, postProcess() receives one null for each active
		// output in place of results.
		if ((execution.getStatus() == Execution.FAILED) || missingRequiredInput) {
			for (int i = 0; i < outputValues.length; i++) {
				outputValues[i] = null;// set all values to null
			}
		} else {
			for (int i = 0; i < activeIterandOutputIndices.length; i++) {
				ParameterReference exemodelRef = (ParameterReference) exeModelRefs
						.get(activeIterandOutputIndices[i]);
				ParameterValue outputValue = exemodelRef.getParameterValue();
				paramType = exemodelRef.getParameterType();

				// A successful run must set every active output. A missing one raises an
				// exception, which ExecutionThread reports.
				if (outputValue == null) {
					throw new Exception("Iterand output "
							+ exeModelRefs.get(activeIterandOutputIndices[i]).toString()
							+ " was not set.");
				}
				if ((outputValue instanceof EvaluatableString)
						&& (paramType instanceof StringRenderable)) {
					try {
						String stringValue;
						stringValue = pe.eval(paramType.getName()).toString();
						outputValue = ((StringRenderable) paramType)
								.createParameterFromText(stringValue);
					} catch (Exception e) {

					}
				}

				outputValues[i] = outputValue;
			}
		}
		runExe.clearParameterEvaluator();
		// This checks the iterand run's own status. A failure that was not a skipped input stops
		// the whole iteration: the queue is emptied, so processIterations() submits nothing more,
		// and the scenario is stopped.
		if ((runExe.getStatus() == Execution.FAILED) && !missingRequiredInput) {
			DefaultUserInteractor.get().notifyOfException(
					"Failure executing " + this.execution.getName(), exception,
					UserInteractor.ERROR);
			writeToLog("  " + realiz.name + ": failed, iteration terminated");
			this.execution.setStatus(Execution.FAILED);
			emptyQueue();
			setStatusString("Failed");
			getScenario(true).stopExecution();

		} else {
			// if the iterand is not a scenario, then store the names of the
			// script, standard output and standard error files
			if (!(iterand instanceof Scenario)) {

				if (runExe.getScriptFile() != null) {
					this.execution.setScriptFile(runExe.getScriptFile().getAbsolutePath());
				}
				if (runExe.getStandardOutputFile() != null) {
					this.execution.setStandardOutputFile(runExe.getStandardOutputFile()
							.getAbsolutePath());
				}
				if (runExe.getStandardErrorFile() != null) {
					this.execution.setStandardErrorFile(runExe.getStandardErrorFile()
							.getAbsolutePath());
				}
			}

			if (missingRequiredInput) {
				writeToLog("  " + realiz.name + ": failed, but continuing");
			} else {
				writeToLog("  " + realiz.name + ": completed");
			}
			runExe.setStatus(Execution.COMPLETED);
			executor.setStatus(3);
		}

		// postProcess() calls from concurrent ExecutionThreads are serialized, and the completed
		// count is incremented under the same lock so no increment is lost. timeDuration is
		// measured from timeAtStart.
		synchronized (postProcessSynchronizer) {// only one simulation thread can
																						// run this at a time
			postProcess(activeIterandInputIndices, activeIterandOutputIndices,
					iteratorInputs, iteratorOutputs, outputValues, realiz);
			realizationsCompletedCount = realizationsCompletedCount + 1;
			// update the timeDuration ONLY on finished processes
			timeDuration = (new Date()).getTime() - timeAtStart;

		}
		// Wakes processIterations(), which then either submits the next realization or rechecks
		// whether all realizations have completed.
		synchronized (submissionLock) {
			submissionLock.notify();
		}
	}

	/**
	 * Get the names of the iterators loop.
	 * 
	 * @return the names of the iterator's loops or an empty List if there were no
	 *         names set.
	 */
	public List getLoopNames() {
		if (loopNames != null) {
			// return a copy
			return new ArrayList(loopNames);
		} else {
			return new ArrayList();
		}
	}

	/**
	 * Sets the names of the iterator's loops.
	 * 
	 * @param names
	 *          Collection that contains the names of the loops
	 */
	public void setLoopNames(List names) {
		if (names != null) {
			loopNames = new ArrayList(names);
		} else {
			loopNames = new ArrayList();
		}
	}

	/**
	 * Returns the Component to visually represent the node that represents this
	 * MObject.
	 * 
	 * @return the component to graphically represent the current value of the
	 *         MObject
	 */
	public Component getComponent() {
		// nodeComponent is transient, so the panel is created again after deserialization.
		if (this.nodeComponent == null) {
			this.nodeComponent = new NodePanel(this, getName());
		}
		return nodeComponent;
	}

	void resetRealizationsCompleted() {
		realizationsCompletedCount = 0;
		// A zero total hides the progress bar in NodePanel.
		totalRealizationCount = 0;
		setStatusString("");
	}

	/**
	 * Method that needs to be implemented by an Iterator to indicate if a user
	 * can specify the relationship of the iterand parameters to the instance
	 * parameters.
	 * 
	 * @return true if user can select the parameters
	 */
	abstract protected boolean canUserSelectParameters();

	/**
	 * Edits the parameters used by an <CODE>IteratorExecution</CODE>.
	 * 
	 * @param iteratorEx
	 *          the execution with control parameters that the user can change
	 */
	abstract protected void editIteratorParameters(IteratorExecution iteratorEx);

	/**
	 * Returns true if the Iterator family can set the value of this input.
	 * 
	 * @param paramType
	 *          Type of input value
	 * @return true if type can be processed, otherwise false
	 */
	abstract protected boolean canSet(ParameterType paramType);

	/**
	 * Returns true if the Iterator family can process this output.
	 * 
	 * @param paramType
	 *          Type of input value
	 * @return true if type can be processed, otherwise false
	 */
	abstract protected boolean canProcess(ParameterType paramType);

	/**
	 * Determines which parameters perform actions as inputs for this iterator.
	 * 
	 * @param activeIterandInputIndices
	 *          The indices of the iterand's <code>ParameterReference</code>s that
	 *          are inputs and have a relationship.
	 * @param activeIterandOutputIndices
	 *          The indices of the iterand's <code>ParameterReference</code>s that
	 *          are outputs and have a relationship.
	 * @return the parameters that will be used as inputs in the iteration process
	 * @throws IllegalArgumentException
	 *           if an input is not settable by this iterator or an output is not
	 *           processable by this iterator.
	 */
	abstract protected IteratorParameter[] determineInputParameters(
			int[] activeIterandInputIndices, int[] activeIterandOutputIndices)
			throws IllegalArgumentException;

	/**
	 * Determines the outputParameterReferences that will be used for this
	 * iterator.
	 * 
	 * @param activeIterandInputIndices
	 *          The indices of the iterand's <code>ParameterReference</code>s that
	 *          are inputs and have a relationship.
	 * @param activeIterandOutputIndices
	 *          The indices of the iterand's <code>ParameterReference</code>s that
	 *          are outputs and have a relationship.
	 * @return the parameters that will be used as outputs in the iteration process
	 * @throws IllegalArgumentException
	 *           if an input is not settable by this iterator or an output is not
	 *           processable by this iterator.
	 */
	abstract protected IteratorParameter[] determineOutputParameters(
			int[] activeIterandInputIndices, int[] activeIterandOutputIndices)
			throws IllegalArgumentException;

	/**
	 * Called just prior to iterating through values set.
	 * 
	 * @param activeIterandInputIndices
	 *          The indices of the iterand's <code>ParameterReference</code>s that
	 *          are inputs and have a relationship.
	 * @param activeIterandOutputIndices
	 *          The indices of the iterand's <code>ParameterReference</code>s that
	 *          are outputs and have a relationship.
	 * @param iterInputs
	 *          the Iterator inputs
	 * @param iterOutputs
	 *          the Iterator outputs
	 * @throws Exception
	 *           if anything goes wrong in setting up for the run.
	 */
	abstract protected void setUp(int[] activeIterandInputIndices,
			int[] activeIterandOutputIndices, IteratorParameter[] iterInputs,
			IteratorParameter[] iterOutputs) throws Exception;

	/**
	 * Called to post process each simulation.
	 * 
	 * @param activeIterandInputIndices
	 *          The indices of the iterand's <code>ParameterReference</code>s that
	 *          are inputs and have a relationship.
	 * @param activeIterandOutputIndices
	 *          The indices of the iterand's <code>ParameterReference</code>s that
	 *          are outputs and have a relationship.
	 * @param iterInputs
	 *          the Iterator inputs
	 * @param iterOutputs
	 *          the Iterator outputs
	 * @param iterandOutputValues
	 *          the results of all iterand outputs
	 * @param realization
	 *          the current object held by the executionQueue
	 * @exception Exception
	 *              If something goes wrong post processing.
	 */
	abstract protected void postProcess(int[] activeIterandInputIndices,
			int[] activeIterandOutputIndices, IteratorParameter[] iterInputs,
			IteratorParameter[] iterOutputs,
			gov.zenleza.mims.cse.parameter.ParameterValue[] iterandOutputValues,
			Realization realization) throws Exception;

	/**
	 * Called at the end of and iteration on this Iterator for any post processing
	 * or clean up.
	 * 
	 * @param activeIterandInputIndices
	 *          The indices of the iterand's <code>ParameterReference</code>s that
	 *          are inputs and have a relationship.
	 * @param activeIterandOutputIndices
	 *          The indices of the iterand's <code>ParameterReference</code>s that
	 *          are outputs and have a relationship.
	 * @param iterInputs
	 *          the Iterator inputs
	 * @param iterOutputs
	 *          the Iterator outputs
	 * @return values to be set for iterator's outputs if there are any.
	 * @throws Exception
	 *           If something goes wrong in finishing the run
	 */
	abstract protected ParameterValue[] finish(int[] activeIterandInputIndices,
			int[] activeIterandOutputIndices, IteratorParameter[] iterInputs,
			IteratorParameter[] iterOutputs) throws Exception;

	/**
	 * Clears the internal information about this's iterand.
	 */
	public void clearIterand() {
		// Clears every parameter on the iterator's execution and detaches the references that take
		// their values from them.
		iterandParamInfo = new ParameterInfo[0];
		activeIterandInputIndices = new int[0];
		activeIterandOutputIndices = new int[0];
		ParameterReference ref;
		ArrayList dependents;
		List executionParams = ParameterSet.getAllParameterReferences(execution);
		Iterator allRefsIter = executionParams.iterator();
		while (allRefsIter.hasNext()) {
			ref = (ParameterReference) allRefsIter.next();
			// clear all parameters
			ref.clearParameter();
			dependents = ref.getDependents();
			ListIterator depIter = dependents.listIterator();
			while (depIter.hasNext()) {
				ParameterSpecifierAndReference parameterProvider = (ParameterSpecifierAndReference) depIter
						.next();
				parameterProvider.getParameterReference().clearProvider();
			}
		}
		iteratorInputs = new IteratorParameter[0];
		iteratorOutputs = new IteratorParameter[0];
		iterand = null;
	}

	/**
	 * Gets the total realization count.
	 * 
	 * @return number of times iterand is executed
	 */
	protected abstract int getTotalRealizationCount();

	/**
	 * Returns the number of module parameters.
	 * 
	 * @return number of iterated parameters
	 */
	protected int getIterandParameterCount() {
		return iterandParamInfo.length;
	}

	/**
	 * Gets the parameter information.
	 * 
	 * @param position
	 *          index of parameter
	 * @return information about the parameter
	 */
	protected ParameterInfo getIterandParameterInfo(int position) {
		return iterandParamInfo[position];
	}

	/**
	 * Counts a realization that ended with an exception as completed and wakes
	 * processIterations().
	 */
	private void countFailedRealization() {
		synchronized (postProcessSynchronizer) {
			realizationsCompletedCount = realizationsCompletedCount + 1;
		}
		synchronized (submissionLock) {
			submissionLock.notify();
		}
	}

	/**
	 * Empties the executionQueue.
	 */
	protected void emptyQueue() {
		if (executionQueue != null) {
			executionQueue.clear();
		} else {
			// The queue is transient, so it is null after deserialization and is recreated here.
			executionQueue = Collections.synchronizedList(new LinkedList());
		}
	}

	/**
	 * Adds a realization to the end of the executionQueue
	 * 
	 * @param realization
	 *          the run to be queued.
	 */
	protected void queueRealization(Realization realization) {
		// Every realization needs a non-empty name and exactly one non-null value for each active
		// input, in ascending parameter position.
		Debug.assertTrue(((realization.name != null) && (realization.name.length() != 0)),
				"Realization name cannot be missing or empty.");
		ParameterValue[] inputs = realization.inputValues;
		Debug.assertTrue((inputs.length == activeIterandInputIndices.length),
				"There must be one value for each iterand input that has been selected to be set.");
		for (int i = 0; i < inputs.length; i++) {
			Debug.assertTrue((inputs[i] != null), "Input value " + i + " is null.");
		}
		executionQueue.add(realization);
	}

	/**
	 * Sets the string to display on the node panel object at the bottom.
	 * 
	 * @param statString
	 *          the new statusString
	 */
	protected void setStatusString(String statString) {
		statusString = statString;
	}

	/**
	 * Returns the progress display option.
	 * 
	 * @return option for display
	 */
	public String getProgressDisplayOption() {
		// there should only be one occurrence
		ParameterReference ref = ParameterReference.find(PROGRESS_DISPLAY_OPTION,
				null, getParameterReferences());
		if ((ref != null) && (ref.getParameterValue() != null)) {
			try {
				return (((StringChoiceType.Value) ref.getParameterValue()).getValue());
			} catch (Exception e) {
				// Any value that is not a StringChoiceType.Value yields "NONE", which
				// paintComponent() shows as blank progress text.
				return "NONE";
			}
		}
		return ("NONE");
	}

	/**
	 * Determines if continuation should occur in iterations on the condition of
	 * missing required files for a simulation.
	 * 
	 * @return true if continuation should continue even if a required file is
	 *         missing in one or more iterations
	 */
	public boolean getContinueOnMissingInput() {
		// there should only be one occurrence
		ParameterReference ref = ParameterReference.find(CONTINUE_ON_MISSING_INPUT,
				null, getParameterReferences());
		if ((ref != null) && (ref.getParameterValue() != null)) {
			return (((BooleanType.Value) ref.getParameterValue()).getValue());
		}
		return (false);
	}

	/**
	 * Class to record the parameter information for for each parameter in the
	 * iterand.
	 * 
	 */
	protected class ParameterInfo implements Serializable {
		static final long serialVersionUID = -2172621525343290028L;

		/**
		 * position of this parameter.
		 */
		private int position;

		/**
		 * Reference to the module's ParameterReference.
		 */
		private ModuleParameterReference ref;

		/** Indicates how the relationship of this could be used. */
		private int relationship;

		/** Indicates whether the relationship is active. */
		private boolean relationshipActive = false;

		/** Corresponds to level in loop with higher number enclosing lower. */
		private int loopLevel = 0;

		/** true if the parameter is an output. */
		private boolean output = false;

		/**
		 * Determines the position of this parameter.
		 * 
		 * @return the positin of this parameter
		 */
		public int getPosition() {
			return position;
		}

		/**
		 * Returns the <code>ParameterReference</code> for this.
		 * 
		 * @return the <code>ParameterReference</code> for this.
		 */
		public ModuleParameterReference getParameterReference() {
			return ref;
		}

		/**
		 * Returns the value for relationship.
		 * 
		 * @return the value for relationship
		 */
		public int getRelationship() {
			return relationship;
		}

		/**
		 * Determines if the relationship is active.
		 * 
		 * @return true if the <code>relationship</code> is active
		 */
		public boolean isRelationshipActive() {
			return relationshipActive;
		}

		/**
		 * Returns the level of looping.
		 * 
		 * @return looping level
		 */
		public int getLoopLevel() {
			return loopLevel;
		}

		/**
		 * Sets the output flag.
		 * 
		 * @param output
		 *          true if this output is an output.
		 */
		public void setOutput(boolean output) {
			this.output = output;
		}

		/**
		 * Determines if the parameter is an output.
		 * 
		 * @return true if the <code>output</code> is active
		 */
		public boolean isOutput() {
			return output;
		}

		/**
		 * Sets the looping level.
		 * 
		 * @param level
		 *          the current loop level
		 */
		public void setLoopLevel(int level) {
			loopLevel = level;
		}

		public String toString() {
			return (ref != null) ? ref.toString() : "";
		}
	}

	/**
	 * An Iterator is a DIASModule so that will work nicely with the Scenario
	 * workflow.
	 * 
	 */
	private static class IteratorModule extends BaseDIASModule {
		private final AbstractIterator iterator;

		/**
		 * Constructs the module for an iterator.
		 * 
		 * @param iterator
		 *          iterator with the data
		 * @throws CloneNotSupportedException
		 *           if module cannot be cloned
		 */
		public IteratorModule(AbstractIterator iterator)
				throws CloneNotSupportedException {
			super(TYPE);
			this.iterator = iterator;
		}

		/**
		 * Starts the iteration by calling method iterate() for the
		 * <code> iterator</code> for which this is a module.
		 * 
		 * @param modelState
		 *          the state of the model.
		 * @exception Exception
		 *              Could occur during the execution of this module
		 */
		public void startProcess(GeneralModelState modelState) throws Exception {
			// closeLog() flushes the lines written during this run.
			iterator.writeToLog("Starting Iterations");
			iterator.iterate();
			iterator.writeToLog("Iterations completed");
			iterator.closeLog();
		}

		/**
		 * cannot be edited.
		 * 
		 * @param editingInfo
		 *          information specifying where this would be viewed.
		 * 
		 */
		public void editMember(EditingInfo editingInfo) {
			DefaultUserInteractor.get()
					.notify("Cannot View", "This module cannot be viewed or edited",
							UserInteractor.ERROR);
		}

		/**
		 * cannot be edited.
		 * 
		 * @param scenario
		 *          the scenario from which the iterator is called.
		 * @param editingInfo
		 *          information specifying where this would be viewed.
		 */
		public synchronized void editFromScenario(Scenario scenario,
				EditingInfo editingInfo) {
			editMember(editingInfo);
		}
	}

	/**
	 * Class that that stores a realization that needs to be executed.
	 * 
	 */
	protected class Realization implements java.io.Serializable, java.lang.Cloneable {

		static final long serialVersionUID = 857131047362073347L;

		/**
		 * The iterand input values to set.
		 */
		public final ParameterValue[] inputValues;

		/**
		 * The human understandable name for this realization.
		 */
		public final String name;

		/**
		 * Any additional information for this realization. Subclasses of class AbstractIterator
		 * should cast Object <code>additionalInfo</code> to the Object that they
		 * expect.
		 */
		public final Object additionalInfo;

		/**
		 * Creates a new Realization object.
		 * 
		 * @param name
		 *          the unique name for this realization.
		 * @param inputValues
		 *          the iterand input values to set.
		 * @param additionalInfo
		 *          any additional information for this realization
		 */
		public Realization(String name, ParameterValue[] inputValues,
				Object additionalInfo) {
			this.name = name;
			this.inputValues = inputValues;
			this.additionalInfo = additionalInfo;
		}

		/**
		 * Returns a shallow clone of this realization.
		 * 
		 * @return a clone of this realization
		 */
		public Object clone() {
			try {
				return (super.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace(Debug.err);
				Debug.assertTrue(false, "unexpected failure to clone");
				return (null);
			}
		}
	}

	/**
	 * Displays the name, status and progress of the iteration.
	 * 
	 */
	public static class NodePanel extends JPanel {

		/**
		 * JProgressBar to keep track of the amount of simulations completed.
		 */
		protected JProgressBar progressBar;
		/** AbstractIterator associates with the node being displayed. */
		private final AbstractIterator iterator;

		/**
		 * Constructor for NodePanel, initializes the progressBar and the size.
		 * 
		 * @param iterator
		 *          AbstractIterator for which display exists
		 * @param name
		 *          the name of the AbstractIterator being displayed
		 */
		public NodePanel(AbstractIterator iterator, String name) {
			this.iterator = iterator;
			progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
			this.setLayout(null);
			add(progressBar);
			progressBar.setMinimum(0);

			int size = MIMSProperties.getDefaultTextSize();
			int defaultWidth = 6;
			int defaultHeight = 6;
			// Width is estimated in text-size units. For example, a 4-character name gives max(5,
			// 6) = 6 units.
			int stringLength = Math.max(name.length() + 1, defaultWidth);
			if (iterator.statusString != null) {
				stringLength = Math.max(iterator.statusString.length() + 1, stringLength);
			}
			this.setSize(stringLength * size, defaultHeight * size);
			this.setMinimumSize(new Dimension(stringLength * size, defaultHeight
					* size));
		}

		/**
		 * Paints the two lines of text (the iterator name and statusString) and
		 * adjusts the progressBar.
		 * 
		 * @param g
		 *          graphic to paint
		 */
		public void paintComponent(Graphics g) {
			String value;
			Font font = new Font("Dialog", Font.PLAIN, MIMSProperties
					.getDefaultTextSize());
			g.setFont(font);
			FontMetrics fm = g.getFontMetrics(font);
			int m_width = fm.charWidth('M');
			int m_height = fm.getHeight();

			int defaultWidth = m_width * 14;
			// The extra 2.3 lines for "All" make room for the percentage and time lines drawn at 5
			// and 5.9 line heights.
			int defaultHeight = (int) (4.5 * m_height);
			String title = iterator.getName();
			int title_width = fm.stringWidth(title);
			if (iterator.statusString == null)
				iterator.statusString = "";

			int status_width = fm.stringWidth(iterator.statusString);
			int JPanelWidth = Math.max(title_width + m_width,
					Math.max(status_width + m_width, defaultWidth));
			if ((iterator.progressDisplay != null)
					&& iterator.progressDisplay.equals("All"))
				this.setSize(JPanelWidth, defaultHeight + (int) (2.3 * m_height));
			else
				this.setSize(JPanelWidth, defaultHeight);

			g.drawString(title, (getWidth() - title_width) / 2, m_height);

			g.drawString(iterator.statusString, (getWidth() - fm
					.stringWidth(iterator.statusString))
					/ 2, (int) (2.2 * m_height));

			// determine the width of the JProgressbar
			progressBar.setBounds(m_width, (int) (2.65 * m_height), JPanelWidth
					- m_width, (int) (.75 * m_height));

			// choose the progress text according to the display option
			if (iterator.totalRealizationCount <= 0) {
				// A zero total hides the bar and also avoids dividing by zero in the percentages
				// below.
				progressBar.setVisible(false);
				value = "        ";
			} else {
				progressBar.setVisible(true);
				progressBar.setMaximum(iterator.totalRealizationCount);
				progressBar.setValue(iterator.realizationsCompletedCount);

				if ((iterator.progressDisplay != null)
						&& !iterator.progressDisplay.equals("Elapsed Time")) {

					if (iterator.progressDisplay.equals("Completed Count")) {

						value = iterator.realizationsCompletedCount + " of "
								+ iterator.totalRealizationCount + " completed";
					} else if (iterator.progressDisplay.equals("Percentage Completed")) {

						// The result is truncated. For example, 3 of 8 gives 37.5, shown as "37%
						// completed".
						int percentage = (int) ((100.0 * iterator.realizationsCompletedCount) / iterator.totalRealizationCount);
						value = percentage + "% completed";
					} else if (iterator.progressDisplay.equals("All")) {

						// draw the percentage
						String percentage = (int) ((100.0 * iterator.realizationsCompletedCount) / iterator.totalRealizationCount)
								+ "%";
						g.drawString(percentage, (getWidth() - fm.stringWidth(percentage))
								/ 2 + 5, 5 * m_height);

						// now display time
						long t = iterator.timeDuration / 1000;
						// For example, 3,725,000 ms gives t = 3725, so hr = 1, mr = 2 and s = 5,
						// displayed as "01:02:05". The "00" format pads to two digits; 100 hours
						// or more show extra digits.
						long hr = t / 3600;
						long mr = (t - hr * 3600) / 60;
						long s = t - mr * 60 - hr * 3600;

						value = AbstractIterator.timeformat.format(hr) + ":"
								+ AbstractIterator.timeformat.format(mr) + ":"
								+ AbstractIterator.timeformat.format(s);
						g.drawString(value, (getWidth() - fm.stringWidth(value)) / 2 + 5,
								(int) (5.9 * m_height));

						// completed count
						value = iterator.realizationsCompletedCount + " of "
								+ iterator.totalRealizationCount;
					} else {
						value = "        ";
					}
				} else {
					// elapsed time
					long t = iterator.timeDuration / 1000;
					long hr = t / 3600;
					long mr = (t - hr * 3600) / 60;
					long s = t - mr * 60 - hr * 3600;

					value = AbstractIterator.timeformat.format(hr) + ":"
							+ AbstractIterator.timeformat.format(mr) + ":"
							+ AbstractIterator.timeformat.format(s);
				}
			}
			g.drawString(value, (getWidth() - fm.stringWidth(value)) / 2 + 5,
					(int) (4.1 * m_height));
		}
	}

	/**
	 * The scenario realization simulation thread.
	 * 
	 */
	public static class ExecutionThread extends Thread {

		static final long serialVersionUID = 1L;
		/**
		 * The realization to execute.
		 */
		protected Realization realiz;

		/**
		 * The iterator which the is executing
		 */
		private final AbstractIterator iterator;

		/**
		 * Constructs the ExecutionThread which will run the realization.
		 * 
		 * @param iterator
		 *          iterator on which execution is to occur.
		 * @param realiz
		 *          the realization to execute
		 */
		public ExecutionThread(AbstractIterator iterator, Realization realiz) {
			this.iterator = iterator;
			this.realiz = realiz;
		}

		/**
		 * Executes the realization; called when the thread is started.
		 */
		public void run() {
			boolean finished = false;
			try {
				iterator.executeRealization(realiz);
				finished = true;
			} catch (InputFileNotFoundException exception) {
				// Sets status FAILED on the iterator's execution.
				iterator.execution.setStatus(Execution.FAILED);
				System.out.println(exception.getMessage());
			} catch (InterruptedException ie) {
				System.out.println("[SimulationThread] Execution of [" + realiz.name
						+ "] Interrupted.");
			} catch (Exception e) {
				System.out
						.println("Execution of [" + realiz.name + "] terminated.");
				e.printStackTrace();
			} finally {
				if (!finished) {
					iterator.countFailedRealization();
				}
			}
			// notify observers that the appearance changed
			iterator.notifyObservers(MObject.OBJECT_CHANGED);

		}

	}

	/**
	 * Determines if the user can change the ParameterReferences of the modules.
	 * Always <code>false</code> for an iterator.
	 * 
	 * @see gov.zenleza.mims.mobject.MObject#userCanChangeModules()
	 */
	public boolean userCanChangeModules() {
		return (false);
	}

}
