package gov.zenleza.mims.cse.scenario;

import anl.dias.core.Model;
import anl.dias.core.ModelState;
import anl.util.system.BlockClosure;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.parameter.BooleanType;
import gov.zenleza.mims.cse.parameter.DirectoryType;
import gov.zenleza.mims.cse.parameter.ExecutionMethodType;
import gov.zenleza.mims.cse.parameter.ExecutionMethodValue;
import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.LocalExecutionValue;
import gov.zenleza.mims.cse.parameter.LongType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReferenceArray;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterUtils;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.ScenarioParameterReference;
import gov.zenleza.mims.cse.parameter.StringChoiceType;
import gov.zenleza.mims.cse.parameter.StringRenderable;
import gov.zenleza.mims.cse.parameter.TextRepresentable;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.parameter.parameterControl.ParameterInputPanel;
import gov.zenleza.mims.db.AbstractDBGUIObservable;
import gov.zenleza.mims.db.DBArrayList;
import gov.zenleza.mims.dias.DIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.dias.MIMSContextBuilder;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.ParameterSource;
import gov.zenleza.mims.module.BaseModuleGUI;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.admin.AdminInfo;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.CollectionMethods;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.ObjectCloner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.swing.JPanel;

/**
 * Scenario is the base class for environmental modeling scenarios.
 */

public class  Scenario
	extends AbstractDBGUIObservable
	implements Serializable, Cloneable, GUIObservable,
			   ExtensibleParameterSpecifier, 
			   HierarchicalParameterSpecifier,
			   LibraryMember, DIASModule
{

	static final long serialVersionUID = 1L;

	/** The name (or "root"  for use in filenames and URLs) of the class */

	public static final String READABLE_CLASS_NAME = "Scenario";
	public static final String READABLE_CLASS_NAME_PLURAL = "Scenarios";

	/** This code is a base code for the update codes produced by this 
	 *  object.  Within the subclasses must start above this base code.
	 */
	static final int UPDATE_CODE_BASE = 19030500;

	/** Indicates that an MObject has been added to the Scenario. The
	 *  argument will be the MObject that was inserted.
	 */
	public static final int MOBJECT_INSERTED = 19030501;

	/** Indicates that an MObject has been removed from the Scenario.
	 * The argument will be the MObject that was removed.
	 */
	public static final int MOBJECT_REMOVED = 19030502;

	/** Indicates that a MObject has been selected.  The argument will
	 *  be the MObject that has been selected.
	 */
	public static final int MOBJECT_SELECTED = 19030503;

	/**
	 * Indicates that the execution state of the scenario has changed.
	 */

	public static final int EXECUTION_STATE_CHANGED = 
		UPDATE_CODE_BASE + 4;

	/**
	 * Indicates that some other ParameterReferencess have been added to the 
	 * scenario (other than by model execution).
	 */

	public static final int PARAMETERREFERENCES_ADDED = 
		UPDATE_CODE_BASE + 5;

	/**
	 * Indicates that some other ParameterReferences have been removed from the 
	 * scenario (other than by model execution).
	 */

	public static final int PARAMETERREFERENCES_REMOVED = 
		UPDATE_CODE_BASE + 6;
        
        /**
         * Indicates that the scenario state has changed, but the execution state
         * is not known to have changed.
         */
        public static final int SCENARIO_STATE_CHANGED = 
        	UPDATE_CODE_BASE + 7;


	/**
	 * These strings are the parameter names both when defaults are built and when they are looked
	 * up by name, so renaming one changes both sides.
	 */
	public static final String EXECUTION_METHOD = "Execution Method";
	public static final String SAVE_FREQUENCY = "Saving Frequency";

	public static final String FILE_MANAGEMENT_PARAMETERS =
		"File Management Parameters";
	public static final String DEFAULT_DIRECTORY_NAME = "Default Directory";
	public final static String DELETE_OLD_OUTPUTS = "Delete Old Output Files";
	public final static String CREATE_OUTPUT_DIRECTORIES =
		"Create Output Directories";
	public static final String EXECUTION_PATH = "Execution Path";
	public static final String OVERWRITE_SCRIPT_FILES = 
		"Overwrite Script Files";
	public static final String OVERWRITE_LOG_FILES = 
			"Overwrite Log Files";
	public static final String LOG_MODULE_START_AND_FINISH =
			"Log Module Start and Finish";
	public static final String KEEP_MODULE_LOGS = "Keep Module Logs";
	public static final String DELETE_INTERMEDIATE_FILES_WHEN_DONE =
			"Delete Intermediate Files When Done";
	public static final String DELETE_UNUSED_FINAL_FILES =
			"Delete Unused Final Files";
	
	public static final String DELETE_GENERATED_BATCH_FILES =
			"Delete Generated Batch Files";
	public static final String DELETE_GENERATED_INPUT_FILES =
			"Delete Generated Input Files";

	public static final String RANDOM_NUMBER_SEED_NAME = 
		"Random Number Seed";

	/**
	 * Keeps the MObjects in insertion order. Changes to the list are made while holding this
	 * scenario's lock.
	 */
	protected DBArrayList  mObjects;

	protected ParameterReferenceArray parameterReferences;
        
        /** Flag indicating whether this Scenario can take part in scenario hierarchies.
         */
        protected boolean canBeAModule = false;
        
	/** Flag indicating if this Scenario has been locked.*/
	protected boolean isLocked = false;

	/** Flag indicating whether two different panels should be displayed
	 * for ModuleGUI or if the evaluated parameters should be displayed.
	 */
	protected boolean showEvaluated = false;

	protected String mObjectType = null;

	protected String processName = null;

	protected transient CommandProcessor commandProcessor;

	protected transient MObject selectedMObject;

	/** true if this user can save (make changes to) this Scenario */
	protected boolean canSave;

	/** true if the Scenario has been terminated */
	protected transient boolean terminated;

	/** flag indicating if we have checked if this user can save
	 *  this Scenario
	 */
	protected boolean canSaveSet = false;

	/** The parent of this specifier in the hierarchy, if any.
	 */
	protected HierarchicalParameterSpecifier parent = null;

	/** signals that the Scenario's Files should be deleted before
	 * execution of the scenario.
	 */
	protected transient boolean deleteOutputFiles = false;

	/**
	 * Set by execute and dropped by cleanUp. isExecuting and waitForScenarioToRun read it.
	 */
	protected transient MIMSContextBuilder  contextBuilder;

	// this number generator is used for generating
	// random number seeds for the various modules.
	protected Random randomNumberGenerator = new Random();

	/**
	 * A new table is made at the start of each execute.
	 */
	protected transient Hashtable executionInfo;
	protected String executionLogFile;
	/**
	 * Maps computer name to its number of free processors. It is static, so all scenarios share
	 * it. The static synchronized methods that use it lock on Scenario.class, not on an instance.
	 */
	protected static Hashtable computerUsage = new Hashtable();

	/** The size of the Scenario GUI (used to maintain the size in the GUI) */
	protected Dimension guiSize;
	/** The location of the Scenario GUI (used to maintain the location of the
	 * GUI on screen) */
	protected Point guiLocation;
	/** Used to determine what format(s) of GUI (created from panels) have
	 * been saved (e.g., if the user never saw a graph of the
	 * data, then the graph is still null */
	protected boolean[] activeViews;
	/** Used to determine what menu(s) are active in a multi-view saved GUI */
	protected boolean[] activeMenus;
	/** Used to determine the order of the saved views */
	protected String[] viewOrder;
	/** Used to determine the title of the saved views */
	protected String[] viewTitle;

	// Used to determine the dividerLocation of the JSplitPane
	protected float[] splitPaneWeights;

	// Used to determine if the tree/graph is shown or collapsed
	protected boolean[] graphExpandedFlags;
	protected boolean[] treeExpandedFlags;
	public static int serialNumber = 0;

	protected boolean  overwriteScriptFiles;
	protected boolean  overwriteLogFiles;

	protected transient ParameterEvaluator evaluator = null;

	protected transient Exception runException = null;

	protected transient Date savedDate = null;

	/** cache space to make sure we don't reload classes more than once. */
	static Class scenarioGUIClass;

	/** See note in method where used. */
	static Class fileNameTypeClass;

	protected List /* ParameterInputPanel */ inputPanels;


	//--------------------------------------------------------
	//                 Methods
	//--------------------------------------------------------

    public synchronized Object clone() throws CloneNotSupportedException
    {
	Scenario scenario;
	// The parent is detached during the deep copy so the hierarchy above this scenario is not
	// copied into the clone, then put back afterwards.
	HierarchicalParameterSpecifier tmpParent = parent;
        // We clone the Scenario object and its decendants.     
        try
        {
	    parent = null;
	    // The copy's references are pointed at the copy rather than the original before it is
	    // returned.
	    scenario = (Scenario) ObjectCloner.deepCopy(this);
 	    ((ParameterReferenceArray)scenario.getParameterReferences()).setParameterSpecifier
		(scenario);
        }
        catch (Exception ex)
        {
            ex.printStackTrace(Debug.err);
            throw new CloneNotSupportedException(ex.toString());
        }
	parent = tmpParent;
	// need to reset the DBInfo
	scenario.initDBInfo();
        return scenario;
    }


	/**
	 * Constructor
	 */

	public Scenario(String name)
	{
		super(name);
		addDefaultParameters();
		mObjects = new DBArrayList();

	}


	/** Add default parameters for the scenario */

	private void addDefaultParameters()
	{
		// Builds the default references in this order: Execution Method, Saving Frequency, File
		// Management Parameters (a set) and Random Number Seed. Exceptions from setting default
		// values are swallowed, so construction never fails on them.
		parameterReferences = new ParameterReferenceArray(this);
		ParameterReference pr = new ScenarioParameterReference
			(
				new ExecutionMethodType
				(EXECUTION_METHOD),
				null, false,
				ParameterUtils.removeSpecialChars(EXECUTION_METHOD),
				true, false, false
			);
		try{ pr.setParameterValue(new LocalExecutionValue("local"), false); }
		catch(Exception e){ }
		pr.getParameterValue().setDescription(
				"Defines the type of execution for modules.");
		parameterReferences.add(pr);

		ParameterReference prSaveFrequency = new ScenarioParameterReference
			(
				new IntegerType(SAVE_FREQUENCY),
				null, false,
				ParameterUtils.removeSpecialChars(EXECUTION_METHOD),
				true, false, false
			);
		try
		{
			prSaveFrequency.setParameterValue(new IntegerType.Value(0), false);
		}
		catch(Exception e){}
		prSaveFrequency.getParameterType().setDescription(
				"Scenario saving frequency (minutes, 0=off)");
		prSaveFrequency.getParameterValue().setDescription(
				"Scenario saving frequency (minutes, 0=off)");
		parameterReferences.add(prSaveFrequency);

		ParameterReference fileManagementParametersRef =
			new ScenarioParameterReference
			(
					new ParameterSetType(FILE_MANAGEMENT_PARAMETERS),
					null, false,
					ParameterUtils.removeSpecialChars(FILE_MANAGEMENT_PARAMETERS),
					false, false, false
			);
		try
		{
			fileManagementParametersRef.setLocalParameterValue
			(new ParameterSetType.Value(FILE_MANAGEMENT_PARAMETERS), false);
		}
		catch (Exception e){}

		// Members of the File Management Parameters set. The set's base specifier is this
		// scenario, so getFileManagementFlag and the evaluator find them through the scenario.
		java.util.List fileParamSet = new ArrayList();
		fileParamSet.add(new ScenarioParameterReference
				(new DirectoryType(DEFAULT_DIRECTORY_NAME), null, false,
						ParameterUtils.removeSpecialChars(DEFAULT_DIRECTORY_NAME),
						true, false, false));

		ParameterReference deleteOldOutputPR = new ScenarioParameterReference
		(new BooleanType(DELETE_OLD_OUTPUTS), null,
			false, ParameterUtils.removeSpecialChars(DELETE_OLD_OUTPUTS), 
			true, false,false);
		try
		{
			deleteOldOutputPR.setParameterValue(
			  new BooleanType.Value(false), false);
		}
		catch (Exception e){}

		deleteOldOutputPR.getParameterValue().setDescription(
			"Switch that will delete old output files prior the execution.");

		fileParamSet.add(deleteOldOutputPR);

		ParameterReference overwriteScriptFilesPR =
			new ScenarioParameterReference
		( new BooleanType(OVERWRITE_SCRIPT_FILES), null,
			false, ParameterUtils.removeSpecialChars(OVERWRITE_SCRIPT_FILES), 
			true, false, false);
		try
		{
			overwriteScriptFilesPR.setParameterValue
			(new BooleanType.Value(false), false);
		}
		catch (Exception e){}
		overwriteScriptFilesPR.getParameterValue().setDescription(
			"Switch that will overwrite previous script files of executions.");
		fileParamSet.add(overwriteScriptFilesPR);

		ParameterReference overwriteLogFilesPR =
			new ScenarioParameterReference
		(new BooleanType(OVERWRITE_LOG_FILES), null, false,
				ParameterUtils.removeSpecialChars(OVERWRITE_LOG_FILES), true, false, false);
		try
		{
			overwriteLogFilesPR.setParameterValue(
					new BooleanType.Value(false), false);
		}
		catch (Exception e){}
		overwriteLogFilesPR.getParameterValue().setDescription(
				"Switch that will overwrite previous log files of executions.");
		fileParamSet.add(overwriteLogFilesPR);

		ParameterReference createOutputDirectoriesPR = new ScenarioParameterReference
		(new BooleanType(CREATE_OUTPUT_DIRECTORIES), null,
				false, 
				ParameterUtils.removeSpecialChars(CREATE_OUTPUT_DIRECTORIES), 
				true, false, false);
		try
		{
			createOutputDirectoriesPR.setParameterValue
			(new BooleanType.Value(true), false);
		}
		catch (Exception e){}
		createOutputDirectoriesPR.getParameterValue().setDescription(
			"Switch that will create needed output directories prior the execution.");

		fileParamSet.add(createOutputDirectoriesPR);


		ParameterReference logModuleStartAndFinishPR = new ScenarioParameterReference
		( new BooleanType(LOG_MODULE_START_AND_FINISH), null,
			false, ParameterUtils.removeSpecialChars(LOG_MODULE_START_AND_FINISH),
			true, false, false);
		try
		{
			logModuleStartAndFinishPR.setParameterValue(
				 new BooleanType.Value(true), false);
		}
		catch (Exception e){}
		logModuleStartAndFinishPR.getParameterValue().setDescription(
				"Indicates if the times that modules started and completed should be stored in a log for the scenario.");
		fileParamSet.add(logModuleStartAndFinishPR);

		StringChoiceType keepModuleLogsType = new StringChoiceType(KEEP_MODULE_LOGS);
		// These are the only accepted choices; shouldKeepModuleLogs returns "Yes" when the value
		// cannot be evaluated.
		keepModuleLogsType.setAvailableChoices(new String[]{"Yes","No","Only on Failure"});
		ParameterReference keepModuleLogsPR = new ScenarioParameterReference
		( keepModuleLogsType, null,
			false, ParameterUtils.removeSpecialChars(KEEP_MODULE_LOGS),
			true, false, false);
		try
		{
			keepModuleLogsPR.setParameterValue(
				 new StringChoiceType.Value("Yes"), false);
		}
		catch (Exception e){}
		keepModuleLogsPR.getParameterValue().setDescription(
				"Indicates if logs of each module's standard output and standard error should be kept.  If the logs are kept, there will be one log of each type for each module instance that is executed");
		fileParamSet.add(keepModuleLogsPR);
		
		ParameterReference deleteIntermediateFilesWhenDonePR = new ScenarioParameterReference
		( new BooleanType(DELETE_INTERMEDIATE_FILES_WHEN_DONE), null,
			false, ParameterUtils.removeSpecialChars(DELETE_INTERMEDIATE_FILES_WHEN_DONE),
			true, false, false);
		try
		{
			deleteIntermediateFilesWhenDonePR.setParameterValue(
				 new BooleanType.Value(false), false);
		}
		catch (Exception e){}
		deleteIntermediateFilesWhenDonePR.getParameterValue().setDescription(
				"Indicates if files that are produced by one module and read by another should be deleted when the scenario completes.");
		fileParamSet.add(deleteIntermediateFilesWhenDonePR);

		ParameterReference deleteUnusedFinalFilesPR = new ScenarioParameterReference
		( new BooleanType(DELETE_UNUSED_FINAL_FILES), null,
			false, ParameterUtils.removeSpecialChars(DELETE_UNUSED_FINAL_FILES),
			true, false, false);
		try
		{
			deleteUnusedFinalFilesPR.setParameterValue(
				 new BooleanType.Value(false), false);
		}
		catch (Exception e){}
		deleteUnusedFinalFilesPR.getParameterValue().setDescription(
				"Indicates if files that are produced in the scenario and are not read by another module and are not used as a scenario output parameter should be deleted when the scenario completes.");
		fileParamSet.add(deleteUnusedFinalFilesPR);

		ParameterReference deleteGeneratedBatchesPR = new ScenarioParameterReference
		( new BooleanType(DELETE_GENERATED_BATCH_FILES), null,
			false, ParameterUtils.removeSpecialChars(DELETE_GENERATED_BATCH_FILES),
			true, false, false);
		try
		{
			deleteGeneratedBatchesPR.setParameterValue(
				 new BooleanType.Value(false), false);
		}
		catch (Exception e){}
		deleteGeneratedBatchesPR.getParameterValue().setDescription(
				"Indicates if batch or script files generated by MIMS should be deleted.");
		fileParamSet.add(deleteGeneratedBatchesPR);

		ParameterReference deleteGeneratedInputFilesPR = new ScenarioParameterReference
		( new BooleanType(DELETE_GENERATED_INPUT_FILES), null,
			false, ParameterUtils.removeSpecialChars(DELETE_GENERATED_INPUT_FILES),
			true, false, false);
		try
		{
			deleteGeneratedInputFilesPR.setParameterValue(
				 new BooleanType.Value(false), false);
		}
		catch (Exception e){}
		deleteGeneratedInputFilesPR.getParameterValue().setDescription(
				"Indicates if input files generated by MIMS (e.g., control files or time series input) should be deleted.");
		fileParamSet.add(deleteGeneratedInputFilesPR);


		fileParamSet.add
		(
			new ScenarioParameterReference
			(new DirectoryType(EXECUTION_PATH), null,false,
					ParameterUtils.removeSpecialChars(EXECUTION_PATH), true, false, false)
		);


		((ParameterSetType.Value)fileManagementParametersRef.
						getParameterValue()).getValue().addParameterReferences
				(fileParamSet);

		((ParameterSetType.Value)fileManagementParametersRef.getParameterValue()).
			getValue().setBaseParameterSpecifier(this);
		parameterReferences.add(fileManagementParametersRef);

		// The seed has no default value, so unless the user sets one, execute leaves the generator
		// unseeded and getRandomNumberSeed throws.
		parameterReferences.add(new ScenarioParameterReference
				(
						new LongType(RANDOM_NUMBER_SEED_NAME), null, false,
						"", true, false, false
				));
	}


	/**
	 * The counter is static, so numbers are shared across all scenarios. The first call returns 1.
	 */
	public int getNextSerialNumber(){
		serialNumber++;
		return serialNumber;
	}

	public String getReadableClassName(boolean plural)
	{
		return plural ? (READABLE_CLASS_NAME_PLURAL) :
			(READABLE_CLASS_NAME);
	}
	/**
	 * @see gov.zenleza.mims.library.LibraryMember#getLibraryCategory
	 */
	public String getLibraryCategory(){
		return getReadableClassName(false);
	}

	/** Use the specified name as this Scenario's new name */
	public void setNameFromLibrary(String name)
	{
		setName(name);
	}

	/** return a library version which should be created by performing a
	 * deep copy to be added to the library
	 */
	public LibraryMember cloneForLibrary() throws CloneNotSupportedException
	{
		return (LibraryMember)this.clone();
	}

	/** Get the parent, if any, of this HierarchicalParameterSpecifier */
	public HierarchicalParameterSpecifier getParent()
	{
		return parent;
	}

	public void setExecutionLogFile( String executionLogFile)
	{
		this.executionLogFile = executionLogFile;
	}

	public String getExecutionLogFile ()
	{
		return executionLogFile;
	}

	/** Check to see if an execution log file exists for this
	 * scenario.
	 */

	public boolean hasExecutionLogFile()
	{
		boolean result = false;
		if (getExecutionLogFile() != null)
		{
			File f = new File (getExecutionLogFile());
			// An empty log file counts as no log.
			result = f.exists() && f.length() > 0;
		}
		return result;
	}

	/** Get a list of all the MObjects(table)s in the scenario. */

	public synchronized List getMObjects()
	{
		// Returns a shallow copy, so callers may iterate while MObjects are added or removed, and
		// changes to the returned list do not affect the scenario.
		DBArrayList lst = new DBArrayList();
		CollectionMethods.shallowCopy(lst, mObjects);
		return lst;
	}


	/** Get an MObject from the scenario by name, if it exists */
	
	public MObject getDomainObject(String name) throws Exception
	{
		// Returns the first MObject whose name matches exactly, and throws instead of returning
		// null when none does.
		Iterator iter = getMObjects().iterator();
		while (iter.hasNext())
		{
			MObject mObject = (MObject)iter.next();
			if (mObject.getName().equals(name))
				return mObject;
		}
		
		throw new Exception
		("Cannot find Domain Object:" + name+".");
	}

	/** Inform all those who care that the specified MObject has been
	 *  selected.
	 */

	public void selectMObject(MObject mObject)
	{
		// Selecting the already-selected MObject does nothing. Otherwise the previous selection's
		// process is cleared before observers hear of the new one, which may be null.
		if(mObject != selectedMObject)
		{
	    		if(selectedMObject != null)
	    		{
                		selectedMObject.selectProcess(null);
			}
			synchronized (this)
			{
				// synchronize on the setting of the value, not on
				// the notifyObservers call.
				selectedMObject = mObject;
			}
			notifyObservers(MOBJECT_SELECTED, mObject);
		}
	}

	/** Get the currently selected MObject, if any */

	public MObject getSelectedMObject()
	{
		return selectedMObject;
	}

	public synchronized void addMObject(MObject mObject)
	{
		insertMObject(mObject, mObjects.size());
	}


	/**
	 * index must be between 0 and the current size. The MObject's name at insertion becomes its
	 * original name. Observers are notified outside the lock.
	 */
	public void insertMObject(MObject mObject, int index)
	{
		synchronized (this)
		{
			mObjects.add(index, mObject);
			mObject.setOriginalName(mObject.getName());
			mObject.setScenario(this);
		}

		notifyObservers(MOBJECT_INSERTED, mObject);
	}


	/**
	 * Matches are by identity. Besides removing the MObject, this cuts parameter sources and
	 * references in the remaining MObjects, and in their executions, that point at it, so no link
	 * to a removed object survives.
	 */
	public void removeMObject(MObject mObject)
	{
		synchronized(this)
		{
			mObjects.remove(mObject);
			mObject.setScenario(null);

			Iterator siter = mObjects.iterator();

			while(siter.hasNext())
			{
				MObject otherMObject = (MObject)siter.next();

				// Remove any Parameter Sources from other MObjects that refer to mObject
				java.util.List parameterSources = otherMObject.getParameterSources();
				Iterator parameterSourceIter = parameterSources.iterator();

				while (parameterSourceIter.hasNext())
				{
					ParameterSource ps = (ParameterSource)parameterSourceIter.next();
					if (ps.getSource() == mObject)
					{
						otherMObject.removeParameterSource(ps);
					}
				}

				// Clear parameters from other MObjects that refer to mObject
				List prs = otherMObject.getParameterReferences();
				Iterator priter = prs.iterator();
				while (priter.hasNext())
				{
					ParameterReference pr = (ParameterReference)priter.next();
					if (pr.isParameterAReference())
					{
						if (pr.getParameterProvider() == mObject)
						{
							pr.clearParameter();
						}
					}
				}

				// Clear parameters from other MObjects' Executions that refer to mObject
				java.util.List processes = otherMObject.getProcesses();
				Iterator processIter = processes.iterator();
				while (processIter.hasNext())
				{
					gov.zenleza.mims.mobject.Process process =
						(gov.zenleza.mims.mobject.Process)processIter.next();

					Execution execution = process.getExecution();
					if (execution != null)
					{
						List prsE = execution.getParameterReferences();
						Iterator priterE = prsE.iterator();
						while (priterE.hasNext())
						{
							ParameterReference pr = (ParameterReference)priterE.next();
							if (pr.isParameterAReference())
							{
								if (pr.getParameterProvider() == mObject)
								{
									pr.clearParameter();
								}
							}
						}
					}
				}
			}
		}

		notifyObservers(MOBJECT_REMOVED, mObject);
	}

	/** Get a list of ParameterReference in the scenario (among other things, scenario
	 * parameters may be set directly at the scenario level), or may be set
	 * based on evaluated parameters from another scenario or from mObjects
	 * within this scenario.
	 */
	public synchronized List getParameterReferences()
	{
		return new ParameterReferenceArray(this.parameterReferences, this);
	}
	
	/** Set the ParameterSpecifiers of the ParameterReferences from the Scenario, all the 
	 *  MObjects, and all Executions to this Scenario or the appropriate MObject.
	 */
	
	public void setParameterSpecifiers()
	{
		parameterReferences.setParameterSpecifier(this);

		Iterator siter = getMObjects().iterator();
		while(siter.hasNext())
		{
			MObject otherMObject = (MObject)siter.next();

			((ParameterReferenceArray)otherMObject.getParameterReferences()).
				setParameterSpecifier(otherMObject);
	
			java.util.List processes = otherMObject.getProcesses();
			Iterator processIter = processes.iterator();
			while (processIter.hasNext())
			{
				gov.zenleza.mims.mobject.Process process =
					(gov.zenleza.mims.mobject.Process)processIter.next();

				Execution execution = process.getExecution();
				if (execution != null)
				{
					((ParameterReferenceArray)
							execution.getParameterReferences()).
							setParameterSpecifier(execution);
				}
			}
		}
	}




	/** Add the specified ParameterReference to the Scenario. */
	public synchronized void addParameterReferences(List lparameterReferences)
	{
		parameterReferences.addAll(lparameterReferences);
		notifyObservers(PARAMETERREFERENCES_ADDED,lparameterReferences);
		if(getScenarioParameterTableModel() !=  null)
			getScenarioParameterTableModel().
				noteMObjectParametersAdded
					(lparameterReferences);
	}

	/** Remove the specified ParameterReferences from the Scenario */
	public synchronized void removeParameterReferences(List lparameterReferences)
	{
		// References not present are ignored. The index reported to the table model is the
		// position at the moment of removal, after any earlier removals. Observers receive the
		// remaining references, not the removed ones.
		Iterator iter = lparameterReferences.iterator();
		while (iter.hasNext())
		{
			ParameterReference pr = (ParameterReference)iter.next();
			int index = parameterReferences.indexOf(pr);
			if (index >= 0)
			{
				parameterReferences.remove(index);
				if(getScenarioParameterTableModel() !=  null)
					getScenarioParameterTableModel().noteMObjectParameterRemoved(index);
			}
		}
		parameterReferences.trimToSize();

		notifyObservers(PARAMETERREFERENCES_REMOVED,parameterReferences);
	}

	/** Set the ParameterReference at the specified index to the 
	 * specified ParameterReference
	 */
	public void setParameterReference(int index, ParameterReference pr)
	{
		// Out-of-range indexes are ignored. The new reference is pointed at this scenario before
		// it is stored.
		if(index < 0 || index >= parameterReferences.size())
			return;
		pr.setParameterSpecifier(this);
		parameterReferences.set(index, pr);
	}


	/** Changes the display order of the ParameterReferences */
	public synchronized void reorderParameterReference(int ind1, int ind2)
	{
		// Moves the element at ind1 to ind2. For example, [A,B,C,D] with (3,1) becomes [A,D,B,C]
		// and with (1,3) becomes [A,C,D,B]. Equal or out-of-range indexes do nothing, and no
		// observers are notified.
		if(ind1 == ind2 || ind1 < 0  || ind1 >= parameterReferences.size() || 
				ind2 < 0  || ind2 >= parameterReferences.size())
			return;

		Object oldTI = parameterReferences.get(ind1);
		parameterReferences.remove(ind1);
		parameterReferences.add(ind2, oldTI);

	}


	public ScenarioParameterTableModel getScenarioParameterTableModel()
	{
		ScenarioParameterTableModel parameterTableModel =
			new ScenarioParameterTableModel(this, parameterReferences,
					canEdit(), getCommandProcessor()  );
		parameterTableModel.setBaseParameterSpecifier(this);
		return parameterTableModel;
	}


	@Override
	public void editMember(EditingInfo editingInfo) {
		ScenarioGUI tg = (ScenarioGUI)findFirstInstance(scenarioGUIClass==null ? 
				scenarioGUIClass = 
					loadClass("gov.zenleza.mims.cse.scenario.ScenarioGUI") :
				scenarioGUIClass);

		if(tg != null){tg.setVisible(true);}
		else            {new ScenarioGUI(this,editingInfo);}
	}

	/** can the user edit this Scenario. */
	public boolean canEdit()
	{
		// check if user can edit
		if (!canSaveSet && MIMSProperties.getDatabase() != null)
		{
			// Computed once, and only when a database is configured. Scenarios not yet in the
			// database count as savable.
			canSave = !getDBInfo().isInDB() ||
			EditingInfo.canSave(this);
			canSaveSet = true;
		}

		// and if not currently executing
		return canSave && !isExecuting();
	}

	/**
	 * Once stopExecution sets terminated, this reports false even while the context builder still
	 * reports executing.
	 */
	public boolean isExecuting()
	{
		return( contextBuilder != null && contextBuilder.isExecuting() && ! terminated );
	}

	public ArrayList getExecutions()
	{
		ArrayList executions = new ArrayList();
		Iterator mObjectIter = mObjects.iterator();
		while (mObjectIter.hasNext())
		{
			MObject m = (MObject) mObjectIter.next();
			List l = m.getProcesses();
			Iterator pit = l.iterator();
			while (pit.hasNext())
			{
				gov.zenleza.mims.mobject.Process pr = (gov.zenleza.mims.mobject.Process) pit.next();
				Execution e = pr.getExecution();
				if (e != null) executions.add(e);
			}
		}

		return executions;
	}


	// Get the exception that occured during the execution,
	// if any occured
	public Exception getRunException()
	{
		return runException;
	}

	// clear the run exception
	public void clearRunException()
	{

		runException = null;
	}



	/** Test the scenario for all exceptions during execution. */

	public List getExecutionExceptions()
	{
		ArrayList exceptions = new ArrayList();
		Iterator iter = getExecutions().iterator();
		while (iter.hasNext())
		{
			Execution execution = (Execution)iter.next();
			// Only executions whose status is 4 are consulted, and only their non-null runtime
			// exceptions are returned.
			if(execution != null && execution.getStatus()==Execution.FAILED)
			{
				if(execution.getRuntimeException() != null)
					exceptions.add(execution.getRuntimeException());
			}
		}
		return exceptions;
	}

	/** Get a list of all the Executions associated with the
	 * specified model class or subclass
	 */

	public List getExecutionsForModuleClass(Class moduleClass)
	{
		ArrayList executions = new ArrayList();
		Iterator iter = getExecutions().iterator();
		while (iter.hasNext())
		{
			Execution execution = (Execution)iter.next();
			// Executions whose module is a subclass of moduleClass are included too.
			if(execution != null && moduleClass.isAssignableFrom(execution.getModule().getClass()))
					executions.add(execution);
		}
		return executions;
	}
        
	public void performReset()
	{
		resetToNotRun();
	}
        
	/**
	 * Undo history is cleared only when some MObject actually reset. Dependents are verified and
	 * observers notified either way.
	 */
	public boolean resetToNotRun()
	{
		clearRunException();
		boolean hasReset = false;

		Iterator iter = getMObjects().iterator();
		while (iter.hasNext())
		{
			MObject m = (MObject) iter.next();
			if(m.resetStatus())hasReset = true;
		}
		if(hasReset)
                {
                    getCommandProcessor().clearHistory();
                }
                
                ScenarioGUI.verifyAllDependents(this);
                
                notifyObservers(SCENARIO_STATE_CHANGED);
		return hasReset;
	}

	/**
	 * Saves only when the frequency is positive and at least that many whole minutes have passed
	 * since savedDate. Integer division truncates, so with a frequency of 5, 4m59s gives 4 and
	 * does not save, while 5m00s gives 5 and saves. This expects savedDate to be set, which
	 * execute does when starting.
	 */
	public synchronized void saveIfExpired()
	{
		int freq = getSaveFrequency();

		// If the frequency is OFF, don't save the data
		if(freq > 0)
		{
			Date currDate = new Date();
			// time in minutes.
			long timespent = (currDate.getTime() -
					savedDate.getTime())/(1000*60);
			if(timespent >= freq)
			{
				save();
				savedDate = new Date();
			}
		}
	}


	/**
	 * Saves only scenarios already in the database that this user may save. Failures are reported
	 * to the user, not thrown.
	 */
	public synchronized void save()
	{
		try
		{
			if(getDBInfo().isInDB() && canSave){
				MIMSProperties.getDatabase().saveObject(this);
			}
		}
		catch(Exception ex)
		{
			DefaultUserInteractor.get().notifyOfException
			("Failure saving " + getReadableClassName(true)
					+ " prior to execution", ex, UserInteractor.ERROR);
		}
	}

	/** Starts the execution of the scenario. Returns once the
	 * simulation has been started.
	 */
	public synchronized void execute(List executionList)
	{
		// Steps run in this order: save, clear evaluators, read the file flags, prepare the
		// default directory, decide on output deletion, seed the generator, check links,
		// pre-process executions, and start. Every early return before the start leaves
		// contextBuilder as it was.
		clearRunException();

		// Save the Scenario when execution begins
		try
		{
			// This save runs whenever the scenario is in the database. It does not check canSave,
			// unlike save(). A failure is reported and execution continues.
			if(getDBInfo().isInDB()){
				MIMSProperties.getDatabase().saveObject(this);
			}
		}
		catch(Exception ex)
		{
			DefaultUserInteractor.get().notifyOfException
			("Failure saving " + getReadableClassName(true)
					+ " prior to execution", ex, UserInteractor.ERROR);
		}

		// clear all the evaluators from all of the parameters when execution starts
		clearAllEvaluators();

		// set the overwrite log files plus scripts here
		overwriteLogFiles = getFileManagementFlag(
				Scenario.OVERWRITE_LOG_FILES,false);
		overwriteScriptFiles = getFileManagementFlag(
				Scenario.OVERWRITE_SCRIPT_FILES,false);

		// Check if output directories need to be removed
		boolean deleteOldOutputs = getFileManagementFlag(
				Scenario.DELETE_OLD_OUTPUTS,false);

		File defaultDir = getDefaultDirectory();

		// A default directory that exists as a plain file blocks the run. Only the answer YES
		// lets the file be deleted and execution go on. Any other answer, or a failed delete,
		// returns without starting anything.
		if (defaultDir.exists() && defaultDir.isFile())
		{
			String defaultDirName = defaultDir.getAbsolutePath();
			int option = 
				DefaultUserInteractor.get().selectOption(
						"Confirm File Deletion",
						"[" +
						defaultDirName
						+"] is currently a file, but" +
						" is required to be a directory for simulation." +
						"  Should file be deleted?",
						UserInteractor.YES_NO,
						UserInteractor.NO);
			if (option == UserInteractor.YES)
			{
				if(!defaultDir.delete())
				{
					DefaultUserInteractor.get().notify
					("Message","Unable to delete file ["
							+defaultDir.getAbsolutePath()
							+ "]. Simulation has been terminated.",
							UserInteractor.NOTE);
					return;
				}
			}
			else
			{
				return;
			}
		}

		if(!defaultDir.exists())
		{
			// The user is asked before creating the directory only when the Create Output
			// Directories flag is off. When it is on, mkdirs runs without asking. Only YES
			// lets creation go ahead.
			if (!shouldCreateOutputDirectories())
			{
	
				String defaultDirName = defaultDir.getAbsolutePath();
				int option = 
					DefaultUserInteractor.get().selectOption(
							"Confirm Directory Creation",
							"Create directory [" +
							defaultDirName +
							"] before executing?",
							UserInteractor.YES_NO,
							UserInteractor.NO);
				if (option != UserInteractor.YES)
				{
					return;
				}
			}
			// mkdirs also creates missing parent directories. A failure here is recorded in
			// runException as well as shown, so a caller polling getRunException sees why nothing
			// started.
			if(!defaultDir.mkdirs())
			{
				DefaultUserInteractor.get().notify
				("Message","Unable to create directory ["
						+defaultDir.getAbsolutePath()
						+ "]. Simulation has been terminated.",
						UserInteractor.NOTE);
				runException = new Exception("Unable to create directory ["
						+defaultDir.getAbsolutePath()
						+ "]. Simulation has been terminated.");
				return;
			}
		}
		
		if(deleteOldOutputs)
		{
			// CANCEL cancels the run. YES turns on deleting old outputs. Any other choice
			// runs without deleting. When the flag is off, deleteOutputFiles is reset to false so
			// a value from an earlier run does not carry over.
			int choice =
					DefaultUserInteractor.get().selectOption
				("Confirm Deletion of Old Output Files",
				 "Delete Old Output Files Before Executing?\n" +
				"(not including databases or directories)",
				 UserInteractor.YES_NO_CANCEL,
				 UserInteractor.CANCEL);
			if(choice == UserInteractor.CANCEL)
			{
				// do not start the execution
				return;
			}
			deleteOutputFiles = choice == UserInteractor.YES;
		}
		else
		{
			deleteOutputFiles = false;
		}

		// Initialize the random number generator
		ParameterReference pr = ParameterReference.find(
				RANDOM_NUMBER_SEED_NAME,null,parameterReferences);

		// An Integer value is tried before a Long value. Errors are ignored, and with no value the
		// generator keeps its current state, so the module seeds drawn from it then differ between
		// runs.
		if(pr != null && pr.getParameterValue() !=  null){
			try
			{
				ParameterValue pval = pr.getParameterValue();
				if(pval instanceof IntegerType.Value)
				{
					randomNumberGenerator.setSeed(
							((IntegerType.Value)pval).getValue());
				}
				if(pval instanceof LongType.Value)
				{
					randomNumberGenerator.setSeed(
							((LongType.Value)pval).getValue());
				}
			}catch(Exception e){}
		}

		// Collects every reference reachable from the scenario, from each MObject and from each
		// MObject's executions. The link check below only accepts providers found in this
		// collection, so a connection to anything outside this scenario stops the run.
		List sparameterReferences = new ArrayList();
		sparameterReferences.addAll(
				ParameterSet.getAllParameterReferences(this));
		Iterator iter = getMObjects().iterator();
		while(iter.hasNext())
		{
			MObject mObject = (MObject)iter.next();
			sparameterReferences.addAll
				(ParameterSet.getAllParameterReferences(mObject));
			java.util.List processes = mObject.getProcesses();

			Iterator iter2 = processes.iterator();
			while (iter2.hasNext())
			{
				gov.zenleza.mims.mobject.Process process = (gov.zenleza.mims.mobject.Process)iter2.next();
				Execution e = process.getExecution();
				if (e != null)
				{
					sparameterReferences.addAll
						(ParameterSet.getAllParameterReferences(e));
				}
			}
		}

		
	
		// check if all links ok
		iter = sparameterReferences.iterator();
		while(iter.hasNext())
		{
			ParameterReference spr = (ParameterReference)iter.next();
			if(spr.isParameterAReference())
			{
				ParameterReference ppr = spr.getProvidersReference();
				if(sparameterReferences.contains(ppr)){
					continue;
				}
				else{
					String labelOfBroken = spr.getParameterType().getName();
					ParameterSpecifier pp = spr.getParameterSpecifier();
					// A reference inside a ParameterSet reports its base specifier's name, so the
					// message names the scenario, MObject or execution the user can open.
					if(pp instanceof ParameterSet){
						pp = ((ParameterSet)pp).getBaseParameterSpecifier();
					}
					DefaultUserInteractor.get().notify("Message",
							"Invalid connection, Unable to find source reference" +
							" for parameter ["+labelOfBroken+" of specifier ["+pp.getName() +
							"]. Simulation has been terminated.\n" +
							"Note:  New connections may need to be created for parameter.",
							UserInteractor.NOTE);
					runException = new Exception
					("Invalid connection, Unable to find source reference" +
							" for parameter ["+labelOfBroken+" of specifier ["+pp.getName() +
							"]. Simulation has been terminated.");

					return;
				}
			}
		}


		executionInfo = new Hashtable();

		// preprocess for each execution, if any exceptions happen here
		// they will be stored in the corresponding execution
		iter = getMObjects().iterator();
		while(iter.hasNext())
		{
			MObject mObject = (MObject)iter.next();
			java.util.List processes = mObject.getProcesses();
			Iterator iter2 = processes.iterator();
			while (iter2.hasNext())
			{
				gov.zenleza.mims.mobject.Process process = (gov.zenleza.mims.mobject.Process)iter2.next();
				Execution e = process.getExecution();
				// Executions with status 3 are skipped. A pre-execution failure is shown and kept
				// in runException, but the loop goes on and the simulation is still started below.
				if (e != null && e.getStatus() != Execution.COMPLETED)
				{
					try
					{
						e.performPreExecutionDuties();
					}
					catch (Exception ex)
					{
						DefaultUserInteractor.get().notifyOfException
						("Failure preformming pre-execution duties for "+
								"["+ e.getName() + "]", ex,
								UserInteractor.ERROR);
						runException = ex;
					}


				}
			}
		}

		try
		{
			// savedDate is set here so saveIfExpired measures autosave intervals from the start of
			// this run.
			savedDate = new Date();
			terminated = false;
			contextBuilder = new MIMSContextBuilder(this);
			contextBuilder.initialize();
			contextBuilder.startExecution();
			// Undo history is cleared once the simulation starts, so edits made before the run
			// cannot be undone afterwards.
			getCommandProcessor().clearHistory();
                }
		catch(Throwable ex)
		{
			DefaultUserInteractor.get().notifyOfException("Failure Starting Simulation",ex, UserInteractor.ERROR);
			runException = new Exception(ex.getMessage());
		}
               
	}

	/**
	 * The terminated flag is set first so isExecuting turns false at once. Executions with status
	 * 2 become 4. Termination runs on its own thread so this locked method returns without
	 * waiting.
	 */
	public synchronized void stopExecution()
	{
		terminated = true;

		//set status of all open executions to failed.
		ArrayList executions = getExecutions();
		Iterator j = executions.iterator();
		while (j.hasNext())
		{
			Execution execution = (Execution) j.next();
			int status = execution.getStatus();
			if(status == Execution.EXECUTING)
				execution.setStatus(Execution.FAILED);
		}

		// terminateSimulation is named here by a string, so renaming that method means changing
		// this string too.
		if(contextBuilder != null)
			new BlockClosure(
					"TerminationThread",this,"terminateSimulation").start();
		notifyObservers(SCENARIO_STATE_CHANGED);
	}


	public synchronized Hashtable getExecutionInfo()
	{
		return executionInfo;
	}

	/**
	 * Falls back to the process working directory when the value is missing, blank, the text
	 * "null", or cannot be evaluated.
	 */
	public synchronized File getDefaultDirectory()
	{

		File     f=null;
		try
		{
			String dirName =  getParameterEvaluator().eval(DEFAULT_DIRECTORY_NAME).toString();
			if (dirName !=null && !dirName.equals("null") && 
					dirName.trim().length()>0)
			{
				f = new File(dirName);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return (f!=null)? f : new File(System.getProperty("user.dir"));
	}

	public synchronized String getExecutionPath()
	{
		// Never returns null; evaluation failures give an empty string.
		String result = "";
		try
		{
			result =  getParameterEvaluator().eval(EXECUTION_PATH).toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return (result!=null)? result : "";
	}

	public synchronized long getRandomNumberSeed() throws Exception
	{
		try
		{
			// Any failure, including a non-numeric value, is reported with the same message.
			return Long.parseLong(getParameterEvaluator().eval
				(RANDOM_NUMBER_SEED_NAME).toString());
		}
		catch(Exception e)
		{
			throw new Exception("RANDOM_NUMBER_SEED_NAME is not defined");
		}
	}


	/**
	 * 0 means autosave is off. A missing value, a value of the wrong kind or an unreadable value
	 * also gives 0.
	 */
	public synchronized int getSaveFrequency()
	{
		int freq = 0;
		ParameterReference pr = ParameterReference.find
			(SAVE_FREQUENCY,null,parameterReferences);
		if(pr != null && pr.getParameterValue() != null)
		{
			IntegerType.Value intval =
					(IntegerType.Value)pr.getParameterValue();
			try
			{
				freq = intval.getValue();
			}
			catch(Exception ex){ freq = 0;}
		}
		return freq;
	}

	public ExecutionMethodValue getExecutionMethod()
	{
		ExecutionMethodValue eval = null;

                try
		{
                    eval = (ExecutionMethodValue)ParameterEvaluator.evaluateParameter
			(EXECUTION_METHOD, this);
                }
                catch(Exception e)
                {
                }
                
		// When the method cannot be evaluated, the user is told and local execution is used, so a
		// run is never refused for this reason.
		if(eval == null){
			DefaultUserInteractor.get().notify
			("Message","Unable to determine Execution Method" +
					" for Scenario ["+
					getName()+"], using Local Execution.",
					UserInteractor.NOTE);
		}

		return (eval != null )? eval : new LocalExecutionValue("Local");
	}

	public boolean shouldDeleteOutputFiles()
	{
		return deleteOutputFiles;
	}

	public boolean shouldCreateOutputDirectories()
	{
		return getFileManagementFlag(
			CREATE_OUTPUT_DIRECTORIES,true);
	}

	public boolean shouldOverwriteScriptFiles()
	{
		return overwriteScriptFiles;
	}

	public void setOverwriteScriptFiles(boolean value)
	{
		overwriteScriptFiles = value;
	}

	public boolean shouldOverwriteLogFiles()
	{
		return overwriteLogFiles;
	}

	public void setOverwriteLogFiles(boolean value)
	{
		overwriteLogFiles = value;
	}

	public boolean shouldLogStartAndFinishTimes()
	{
		return getFileManagementFlag(
			LOG_MODULE_START_AND_FINISH,true);
	}

	public String shouldKeepModuleLogs()
	{
                String result = null;

                try
		{
                  result = (String)ParameterEvaluator.evaluateParameter
                          (KEEP_MODULE_LOGS, this);
                }
                catch (Exception e)
                {
                }
                    
		return (result != null) ? result : "Yes";
	}

	public boolean shouldDeleteIntermediateFiles()
	{
		return getFileManagementFlag(
				DELETE_INTERMEDIATE_FILES_WHEN_DONE,false);
	}

	public boolean shouldDeleteUnusedFinalFiles()
	{
		return getFileManagementFlag(
				DELETE_UNUSED_FINAL_FILES,false);
	}

	public boolean shouldDeleteGeneratedBatchFiles()
	{
		return getFileManagementFlag(
				DELETE_GENERATED_BATCH_FILES,false);
	}

	public boolean shouldDeleteGeneratedInputFiles()
	{
		return getFileManagementFlag(
				DELETE_GENERATED_INPUT_FILES,false);
	}


	/**
	 * Only "1" or "true", matched case-sensitively, count as true, so "TRUE" gives false. Any
	 * evaluation failure returns defValue.
	 */
	protected boolean getFileManagementFlag(String name, boolean defValue)
	{
            boolean result;

            try
            {
                String v = ParameterEvaluator.evaluateParameter(name, this).toString();

                result = v.equals("1") || v.equals("true");
            }
            catch (Exception e)
            {
                result = defValue;
            }

            return result;
	}

    public CommandProcessor getCommandProcessor() 
    { 
        if(commandProcessor == null) commandProcessor = new CommandProcessor();
        return commandProcessor;     
    }
        
    public boolean getCanBeAModule()
    {
        return canBeAModule;
    }

    /** Set a flag indicating if this Scenario can take part in
     * a scenario modeling hierarchy.
     */
    public void setCanBeAModule(boolean canBeAModule)
    {
        this.canBeAModule = canBeAModule;
    }
    
    public boolean getIsLocked()
    {
        return isLocked;
    }
    
    public void setLock(boolean isLocked)
    {
        this.isLocked = isLocked;
        notifyObservers(SCENARIO_STATE_CHANGED);
    }

	/** Indicate if two different panels should be displayed
	 * for ModuleGUI or if the evaluated parameters should be displayed.
	 */

	public boolean getShowEvaluated()
	{
		return showEvaluated;
	}

	public void setShowEvaluated(boolean showEval)
	{
		showEvaluated = showEval;
		notifyObservers(SCENARIO_STATE_CHANGED);
	}

	public String getMObjectType()
	{
		return mObjectType;
	}


	public void setMObjectType(String mObjectType)
	{
		// A blank or null type is stored as null so the database key holds no empty text.
		if(mObjectType == null || mObjectType.trim().length() == 0)
			this.mObjectType = null;
		else
			this.mObjectType = mObjectType;
		updateDBKeys();
	}

	public String getProcessName()
	{
		return processName;
	}

	public void setProcessName(String processName)
	{
		// A blank or null process name is stored as null, as in setMObjectType.
		if(processName == null || processName.trim().length() == 0)
			this.processName = null;
		else
			this.processName = processName;
		updateDBKeys();
	}

	/**
	 * Slot 0 holds the MObject type and slot 1 the process name. An existing key array is reused
	 * when it has at least 2 entries; otherwise a new array of 5 is made.
	 */
	protected void updateDBKeys()
	{
		String[] keys = getDBInfo().getKeys();
		if (keys == null || keys.length < 2)
			keys = new String[5];
		
		keys[0] = mObjectType;
		keys[1] = processName;
		
		getDBInfo().setKeys(keys);
	}//updateDBKeys

	/** Each MObject is required to make available a method to get the icon
	 * that represents an object of that MObject type
	 */
	public Image getIcon()
	{
		return null;
	}

    /** Return an Execution that can be used to execute this
     * Scenario.  
     */
    public Execution getExecution() throws CloneNotSupportedException
    {
        // Works on a deep copy and leaves this scenario unchanged. Every scenario reference is
        // cast to ModuleParameterReference, so a reference of any other type ends in a
        // ClassCastException.
        Scenario scenario = (Scenario) this.clone();
        Iterator iter = this.parameterReferences.iterator();
        
        while(iter.hasNext())
        {
            ModuleParameterReference pr = (ModuleParameterReference) iter.next();
            if(!pr.isInput() && !pr.isOutput())
            {
                int index = this.parameterReferences.indexOf(pr);
                if(index >= 0)
                {
                    scenario.getParameterReferences().remove(index);
                }
            }
        }
        return new ScenarioExecution(scenario);
    }
    
    /** Adds scenario tabs to the <code>BasicExecutionGUI</code>.
     * Tabs include modules and execution parameters.
     */
    public Component[] getEditPanelsForExecution
        ( BasicExecutionGUI baseExecutionGui, BasicExecution basicExecution,
        CommandProcessor cp, boolean canEdit, EditingInfo editingInfo )
    {
        // Always two panels, named "Parameters" and "Module". The module GUI is disposed once its
        // text box and description panel have been taken.
        Component[] panels = new Component[2];
        panels[0] = baseExecutionGui.getParameterPanel
                        ( basicExecution, cp, canEdit, editingInfo );
        panels[0].setName("Parameters");
        panels[1] = new JPanel( new BorderLayout());
		panels[1].setName("Module");
		BaseModuleGUI bmg = new BaseModuleGUI(basicExecution, editingInfo);
		((JPanel)panels[1]).add(bmg.createTextBox(true), BorderLayout.NORTH);
		((JPanel)panels[1]).add(bmg.getDescriptionPanel(), BorderLayout.CENTER);
		bmg.dispose();
        return panels;
    }//getEditPanelsForExecution

	public synchronized void editFromScenario
	(Scenario parentScenario, EditingInfo editingInfo)
	{
		ScenarioGUI tg = (ScenarioGUI)findFirstInstance(scenarioGUIClass==null ? 
				scenarioGUIClass = 
					loadClass("gov.zenleza.mims.cse.scenario.ScenarioGUI") :
				scenarioGUIClass);

		if(tg != null){tg.setVisible(true);}
		else            {new ScenarioGUI(this,editingInfo);}
	}

	/** Get the appropriate parameter evaluator, from the ParameterEvaluator.
	 * 
	 * @return The parameter evaluator
	 * 
	 * @throws Exception

	 * @see gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator#getParameterEvaluator
	 **/
	public ParameterEvaluator getParameterEvaluator() throws Exception
	{
		return getParameterEvaluator(5);
	}


	/** Get the parameter evaluator appropriate to the mode, from the ParameterEvaluator.
	 * 
	 * @param mode
	 *       the evaluation mode.
	 *       
	 * @return
	 *       the parameter evaluator.
	 * @throws Exception 
	 * @see gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator#getParameterEvaluator
	 */
	public ParameterEvaluator getParameterEvaluator(int mode) throws Exception
	{
		// The references are pointed at this scenario on every call. A cached evaluator is reused
		// only while it is locked; otherwise a new one is made on each call.
		parameterReferences.setParameterSpecifier(this);

		if(evaluator == null || !evaluator.isLocked())
		{
			evaluator = ParameterEvaluator.getParameterEvaluator(this, mode);
		}
		return evaluator;
	}


	/** Set the parameter evaluator used by this object (e.g., for a worker thread
	 * that needs to get parameter evaluations).
	 * 
	 * @param evaluator
	 *       the evaluator to set.
	 */
	public void setParameterEvaluator(ParameterEvaluator evaluator)
	{
		this.evaluator = evaluator;
	}


	/** Clear the parameter evaluator and release any associated resources (e.g., temporary files).
	 * This can be called is the value in inputs, or other parameters has changed.
	 */
	public void clearParameterEvaluator()
	{
		// The evaluator is released before the reference is dropped so its resources are not left
		// behind.
		if (evaluator != null)
			evaluator.release();
		evaluator = null;
	}

	/** Clear all ParameterEvaluators that are associated with all ParameterSets in this
	 * Scenario.
	 */
	public void clearAllEvaluators()
	{
		// Also clears evaluators held by parameter sets that are values of scenario references,
		// such as File Management Parameters.
		this.clearParameterEvaluator();
		Iterator iter = mObjects.iterator();

		while(iter.hasNext())
		{
			MObject mObject = (MObject)iter.next();
			mObject.clearAllEvaluators();
		}
		
		iter = getParameterReferences().iterator();

		while(iter.hasNext())
		{
			ParameterReference pr = (ParameterReference)iter.next();
			ParameterType pt = pr.getParameterType();
			ParameterValue pv = pr.getParameterValue();
			if (pt instanceof ParameterSetType && pv != null)
			{
				ParameterSet ps = ((ParameterSetType.Value) pv).getValue();
				ps.clearAllEvaluators();
			}
		}
	}
	
	
	///////////////////  DIASModule interface methods //////////////////////
	
	/** Run this scenario as a module: copies the execution's input parameters
	 * into the scenario, executes the scenario, waits for it to complete and
	 * copies the scenario's output parameters back into the execution.
	 * 
	 * @param mstate
	 *             the model state holding the execution.
	 * 
	 * @throws Exception
	 */
	
	public void startProcess(GeneralModelState mstate) throws Exception
	{
		// Runs this scenario as a module: it copies inputs in, runs, waits, and copies outputs
		// back. Cached evaluators are released first so inputs copied from the execution are not
		// hidden by earlier evaluations.
		Execution execution = mstate.getExecution();
		ParameterEvaluator.releaseAll();
		
		ArrayList scenarioOutputParameterReferences = new ArrayList();
		
		// copy all the execution input files into the scenario
		List exParameterReferences = execution.getParameterReferences();
		Iterator iter = exParameterReferences.iterator();

		while(iter.hasNext())
		{
			ParameterReference pr = (ParameterReference)iter.next();
			// first look in the scenario for a matching parameter.
			ParameterReference scenarioParameterReference = ParameterReference.find
				(pr.getParameterType().getName(), null, this.getParameterReferences());
			
			if(scenarioParameterReference == null || ! (scenarioParameterReference instanceof ModuleParameterReference))
				continue;
			else
			{
				ModuleParameterReference mpr = (ModuleParameterReference)scenarioParameterReference;
				if(mpr.isInput())
				{
					if (pr.getParameterValue() != null)
						mpr.setParameterValue(pr.getParameterValue(), false);
					else
					{
						// A missing value on a required input throws before anything is executed.
						// An optional input with no value is cleared, so a value from a previous
						// run is not reused.
						if (mpr.isRequired())
							throw new Exception("Required input parameter [" +
								mpr.toString() + "] not defined.");
						else
							mpr.clearParameter();
					}
				}
				else if (mpr.isOutput())
				{
					scenarioOutputParameterReferences.add(mpr);
				}
			}
		}		
		
		// execute the scenario
		MIMSContextBuilder previousContextBuilder = contextBuilder;
	   	if(!getExecutions().isEmpty())
			execute(this.getExecutions());
		// wait for it to finish.
		if(contextBuilder != null && contextBuilder != previousContextBuilder)
			contextBuilder.waitUntilSimulationCompleted(0L);
		
		// copy remaining scenario output parameters into the execution parameters.
		iter = scenarioOutputParameterReferences.iterator();
		while(iter.hasNext())
		{
			ModuleParameterReference mpr = (ModuleParameterReference)iter.next();
			// On the way back, both the type name and the annotation must match an execution
			// parameter.
			ParameterReference pr = ParameterReference.find(
					mpr.getParameterType().getName(), mpr.getAnnotation(),
					exParameterReferences);
			Debug.assertTrue(pr != null, "No execution ParameterReference for " + mpr);
			ParameterValue pv = mpr.getParameterValue();
			ParameterType pt = mpr.getParameterType();
			
			if (pv != null)
			{
				// Evaluate any ParameterValues that have been deferred as expressions and have a
				// method to convert their string output to a value
				if (pv instanceof EvaluatableString && pt instanceof StringRenderable)
				{
					try
					{
						// A local parameter is evaluated against the execution. Otherwise it is
						// evaluated against the ultimate provider. If evaluation fails, the
						// unevaluated value is copied as is.
						ParameterSpecifier evalSpecifier = mpr.isParameterLocal() ?
							(ParameterSpecifier)mstate.getExecution() : mpr.getUltimateProvider();

						ParameterEvaluator pe =
							ParameterEvaluator.getParameterEvaluator(evalSpecifier);
						String stringResult = pe.eval(pt.getName()).toString();
						pv = ((StringRenderable)pt).createParameterFromText(stringResult);
						evalSpecifier.clearParameterEvaluator();
					}
					catch(Exception ex)
					{ }
				}
				
				pr.setParameterValue(pv, false);
			}
			else
				pr.clearParameter();
		}//while
		
		// The execution takes the combined status computed by getStatus.
		mstate.getExecution().setStatus(this.getStatus());
	}
	
	public ModelState createModelState(Model outputter, Execution execution)
		throws Exception
	{
		return new GeneralModelState(outputter, null, execution);
	}

	public void waitForScenarioToRun(int timeout) throws Exception
	{
		if(isExecuting())
			contextBuilder.waitUntilSimulationCompleted(timeout);
	}

	public void setParameterFromString(String parameterName, String stringValue)
		throws Exception
	{
		ParameterReference pr = ParameterReference.find
			(parameterName,null, getParameterReferences(),true);
		
		if (pr == null)
			throw new Exception("Scenario parameter [" + parameterName +
				"] not found.");
		
		if(pr.getParameterType() instanceof StringRenderable)
		{
			pr.setParameterValue(((StringRenderable)pr.getParameterType()).
				createParameterFromText(stringValue), true);
		}
		else if(pr.getParameterType() instanceof TextRepresentable)
		{
			pr.setParameterValue(((TextRepresentable)pr.getParameterType()).
				string2Value(stringValue), true);
		}
		else
		{
			throw new Exception
			("Error; cannot set parameter [" +  parameterName + "] from text.");
		}		
	}
	
	public void cleanUp(Execution execution) throws Exception
	{
		if(contextBuilder != null)
		{
			contextBuilder.cleanup();
			contextBuilder = null;
		}
		this.clearAllEvaluators();
		this.notifyObservers(SCENARIO_STATE_CHANGED);
	}

	/**
	 * Combines MObject statuses by priority. For example, {3,3,1} gives 1, {3,4,0} gives 4, and a
	 * scenario with no MObjects gives 3. Status codes other than 0 to 4 are ignored.
	 */
	public int getStatus()
	{
		boolean hasWait = false;
		boolean hasReady = false;
		boolean hasComplete = false;
		boolean hasFaulted = false;
		boolean hasOff = false;

		Iterator iter = getMObjects().iterator();
		while(iter.hasNext())
		{
			MObject mObject =(MObject)iter.next();
			int status = mObject.getExecutionStatus();
			switch(status)
			{
			case Execution.COMPLETED: hasComplete = true; break;
			case Execution.EXECUTING: hasWait = true; break;
			case Execution.PARAMETERS_SET: hasReady = true; break;
			case Execution.PARAMETERS_NOT_SET: hasOff = true; break;
			case Execution.FAILED: hasFaulted = true; break;
			}
		}

		// priority: 4, then 0, 1, 2; otherwise 3
		if(hasFaulted) return Execution.FAILED;
		if(hasOff) return Execution.PARAMETERS_NOT_SET;
		if(hasReady) return Execution.PARAMETERS_SET;
		if(hasWait) return Execution.EXECUTING;
		return Execution.COMPLETED;
	}
	
	public Random getRandomNumberGenerator()
	{
		return this.randomNumberGenerator;
	}
	
	public MIMSContextBuilder getContextBuilder()
	{
		return contextBuilder;
	}
	
	public void terminateSimulation()
	{
		if(contextBuilder != null){
			contextBuilder.terminateSimulation();
			contextBuilder.cleanup();
		}
	}

    public List createExtraInputFiles(GeneralModelState state, Executor executor, Computer computer) throws Exception
    {
        return null;
    }

    public List getExtraOutputFiles(GeneralModelState state, Executor executor, Computer computer) throws Exception
    {
        return null;
    }
	
	public void verifyInputFiles(GeneralModelState modelState,
			Executor executor, Computer computer)
	throws Exception 
	{
		List prs = ParameterSet.getAllParameterReferences(
				modelState.getExecution());
		Iterator iter  = prs.iterator();

		while(iter.hasNext())
		{
			ParameterReference pr = (ParameterReference)iter.next();
			if (pr instanceof ModuleParameterReference)
			{
			ModuleParameterReference mpr = (ModuleParameterReference)pr;

			if (mpr.isInput() && mpr.isRequired())
			{
					if (mpr.getParameterValue() != null)
				{
					ParameterType pt = mpr.getParameterType();

					// See if FileDirectorType, but not the file name
					// type (which is derived from FileDirectoryType but
					// whose value is not a file name).
					                    if (pt instanceof FileDirectoryType &&
										pt.getClass() != 
											(fileNameTypeClass==null ? 
												fileNameTypeClass = loadClass("gov.zenleza.mims.cse.parameter.FileNameType") :
												fileNameTypeClass))
					{
						FileDirectoryType.Value fd = 
							(FileDirectoryType.Value)mpr.getParameterValue();

						String strFileName = fd.getValue();
							if(!((FileDirectoryType)pt).isDirectory() && 
									!executor.doesFileExists(computer, strFileName))
						{
								// The missing file is written to the executor's log before the
								// exception is thrown, so the reason also appears in the run log.
								executor.writeToLog
								("Required input file [" +
										strFileName + "] does not exist");
								throw new Exception
								("Required input file [" +
										strFileName + "] does not exist");
						}
					}//if file parameter
				}
			}
			}
		}//while
	}

	public void performNonstandardPostprocessing(GeneralModelState modelState,
			Executor executor, Computer computer)
	throws Exception 
	{
		ParameterEvaluator.releaseAll();
	}

    public List getAdditionalMenuItems(Execution execution)
    {
        return new ArrayList(1);
    }

	/**
	 * Returns the first computer, in the order given, that still has a free processor. Names
	 * unknown to computerUsage are skipped. The table is filled from AdminInfo the first time it
	 * is used, or when it is empty.
	 */
	static synchronized Computer getAvailableComputer(String[] computers)
		throws Exception
	{
		if (computers == null || computers.length==0)
			throw new Exception
			("The list of selected computers for execution is empty.");
		
		if(computerUsage == null || computerUsage.isEmpty())
		{
			List cList = AdminInfo.getComputers();
			computerUsage = new Hashtable();
			Iterator iter = cList.iterator();
			while(iter.hasNext())
			{
				gov.zenleza.mims.session.admin.Computer computer =
					(gov.zenleza.mims.session.admin.Computer)iter.next();
				computerUsage.put(computer.getName(), new Integer
					(computer.getNumberOfProcessors()));
			}
		}
		
		for(int i=0;i<computers.length;i++)
		{
			if(computerUsage.containsKey(computers[i]))
			{
				int availableProcessors = ((Integer)
					computerUsage.get(computers[i])).intValue();
				if(availableProcessors > 0)
				{
					return AdminInfo.getComputer(computers[i]);
				}
			}
		}

		// no computer has an available processor.
		throw new Exception("No available computer for execution");
	}

	/** Get the size of the Scenario GUI */
	public Dimension getGUISize()
	{
		return guiSize;
	}

	/** Set the size of the Scenario GUI */
	public void setGUISize(Dimension guiSize)
	{
		this.guiSize = guiSize;
	}

	/** Get the location of the Scenario GUI */
	public Point getGUILocation()
	{
		return guiLocation;
	}

	/** Set the location of the Scenario GUI */
	public void setGUILocation(Point guiLocation)
	{
		this.guiLocation = guiLocation;
	}

	public List getInputPanels(){
		if(inputPanels ==  null) inputPanels = new ArrayList();	
		return inputPanels;
	}
	
	public ParameterInputPanel getInputPanel(String panelName)
	{
		Iterator i = getInputPanels().iterator();
		while (i.hasNext())
		{
			ParameterInputPanel p = (ParameterInputPanel)i.next();
			if (p.name.trim().equals(panelName.trim()))
				return p;
		}
		
		return null;
	}
	
	public Component[] getComponentPanels(CommandProcessor cp, boolean editable)
	{
		if( inputPanels == null ) inputPanels = new ArrayList();
		Component result[] =
			new Component[inputPanels.size()];
		
		// One component per input panel, in list order.
		for(int i=0;i<inputPanels.size();i++)
		{
			result[i] = ((ParameterInputPanel)inputPanels.get(i))
			.createComponent(cp, this);
		}

		return result;
	}
	
	/**
	 * Takes one processor from the count for this computer. A computer with 2 processors allows
	 * two reserves; the third throws until releaseComputer is called. Unknown computers also
	 * throw.
	 */
	static synchronized void reserveComputer(Computer computer)
		throws Exception
	{
		if(computerUsage.containsKey(computer.getName()))
		{
			int availableProcessors = ((Integer)
				computerUsage.get(computer.getName())).intValue();
			
			if( availableProcessors > 0)
			{					
				computerUsage.put(computer.getName(),
					new Integer(availableProcessors-1));
				return;
			}
		}

		throw new Exception("Computer "+computer.getName()+" not available");
	}
	
	/**
	 * Gives one processor back. Computers not in the table are ignored.
	 */
	static synchronized void releaseComputer(Computer computer)
	{
		if(computerUsage.containsKey(computer.getName()))
		{
			int availableProcessors = 
				((Integer)computerUsage.get
					(computer.getName())).intValue();

			computerUsage.put
			(computer.getName(), new Integer(availableProcessors+1));
			return;
		}
	}

	/**
	 * Turns ClassNotFoundException into an unchecked error so the call can sit inside the
	 * field-caching expressions where it is used.
	 */
	static Class loadClass(String className)
	{
		try{ return Class.forName(className); }
		catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
        
    ////////////////////     inner classes          /////////////////////////
    
    
    public static class RemoveMObjectCmd extends Command
    {
        private Scenario scenario;
        private MObject mObject;
        
        private Command preparationCommand;
        
        public RemoveMObjectCmd(String label, Scenario scenario, MObject mObject)
        {
            super(label);
            this.mObject = mObject;
            this.scenario = scenario;
        }
        
        /**
         * Executions are detached and connections broken through one composite command before
         * removal, so canUndo can ask that command.
         */
        public void execute()
            throws Exception
        {
            java.util.List commandsList = new ArrayList();
            
            Iterator iter = mObject.getProcesses().iterator();
            while(iter.hasNext())
            {
                gov.zenleza.mims.mobject.Process process = (gov.zenleza.mims.mobject.Process)iter.next();
                if (process.getExecution() != null)
                commandsList.add(new gov.zenleza.mims.mobject.Process.SetExecutionCmd(process, null));
            }
            
            commandsList.add(new ParameterReference.BreakConnectionsCmd(mObject.getParameterReferences()));
            preparationCommand = new CompositeCommand("Remove Executions", commandsList);
            
            preparationCommand.execute();
            
            scenario.removeMObject(mObject);
            noteExecuted();
        }
        
        public void undo()
            throws Exception
        {
            scenario.addMObject(mObject);
            noteUndone();
        }
        
        public boolean canUndo() { 
            // Undo is not allowed until execute has run and built the preparation command. redo
            // runs execute again and builds a new one.
            if(preparationCommand == null)
                return false;
            return preparationCommand.canUndo(); }
        
        public void redo()
            throws Exception
        {
            execute();
        }
        }
    
    
    public static class AddMObjectCmd extends Command
    {
        private Scenario scenario;
        private MObject mObject;
        
        public AddMObjectCmd(String label, Scenario scenario, MObject mObject)
        {
            super(label);
            this.mObject = mObject;
            this.scenario = scenario;
        }
        
        public void execute()
        {
            scenario.addMObject(mObject);
            noteExecuted();
        }
        
        public void undo()
        {
            scenario.removeMObject(mObject);
            noteUndone();
        }
        
        public boolean canUndo() { return true; }
        
        public void redo()
        {
            execute();
        }
    }

    public static class ChangeCanBeAModuleCmd extends Command
    {
        private Scenario scenario;
        private boolean newValue;
        private boolean oldValue;
        
        private Command preparationCommand;
        
        public ChangeCanBeAModuleCmd(String label, Scenario scenario, boolean canBeAModule)
        {
            super(label);
            this.newValue = canBeAModule;
            this.scenario = scenario;
        }
        
        public void execute()
            throws Exception
        {
            // The old value is captured at execute time, so redo records whatever the value is at
            // that moment.
            oldValue = scenario.getCanBeAModule();
            scenario.setCanBeAModule(newValue);
            noteExecuted();
        }
        
        public void undo()
            throws Exception
        {
            scenario.setCanBeAModule(oldValue);
            noteUndone();
        }
        
        public boolean canUndo() { 
            return true; }
        
        public void redo()
            throws Exception
        {
            execute();
        }
    }



}
