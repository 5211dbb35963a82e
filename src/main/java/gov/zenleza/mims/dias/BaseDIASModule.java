package gov.zenleza.mims.dias;

import anl.dias.core.Model;
import anl.dias.core.ModelState;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.module.BaseModule;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.util.FileMethods;

import java.io.File;
import java.util.List;

/**
 *  Abstract implementation of {@link DIASModule}.
 *
 *
 */

public abstract class BaseDIASModule extends BaseModule implements DIASModule {
	/**
	 * Fixed serialization id; changing it makes instances serialized earlier fail to deserialize.
	 */
	static final long serialVersionUID = -7451089156697379823L;

	/**
	 * The current number to add to the log file name
	 */
	public static int serialNumber = 0;


	/**
	 * Should we mark the execution to be completed when the standard output has nothing in it
	 */
	protected boolean markCompleteWhenNoOutputs;

	/**
	* Constructor
	*
	* @param label the label of the object.
	* @throws CloneNotSupportedException if the constructor fails
	*/
       public BaseDIASModule(String label) throws CloneNotSupportedException  {
		super(label);
	}

	/**
	 * Constructor
	 *
	 * @param label        the label of the object.
	 * @param description  the description of the object.
	 * @param params       the parameter list
	 * @param mObjectType  the type of object where this module should be placed
	 * @param processName  the name of the method this module should replace
	 * @throws CloneNotSupportedException if the constructor fails
	 */
	public BaseDIASModule(String label, String description, List params, String mObjectType, String processName)
		throws CloneNotSupportedException  {
		super(label, description, params, mObjectType, processName);
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Simple, effective serial number generator
	 *
	 * @return the next serial number to use when creating a filename
	 */

	public int getNextSerialNumber() {
		// Pre-increment, so the first number handed out is 1, and 0 stays free for runs that
		// overwrite their log files. The counter is static, so every module instance in the JVM
		// draws from one shared sequence.
		return ++serialNumber;
	}


        ////////////////////////////////////////////////////////////////////////////
	/**
	 * Default implementation creates a GeneralModelState object.
	 *
	 * @return  the new model state
	 * @param model the Model node representing this module
	 * @param execution the execution object representing this run
	 * @throws Exception if the model state cannot be created
	 */

        public ModelState createModelState(Model model, Execution execution) throws Exception {
		// Passes null as the second argument; subclasses that need a different state override this
		// method.
		return new GeneralModelState( model, null, execution );
        }

        ////////////////////////////////////////////////////////////////////////////
        /**
         * Delete the standard output and error files if they are empty.
         * @param execution the execution object representing this run
         */

	public void cleanUp( Execution execution ) throws Exception {
		// Only files that exist and hold zero bytes are removed; a log with any content survives,
		// and a null entry is skipped.
		if ( execution.getStandardOutputFile() != null &&
		     execution.getStandardOutputFile().exists() &&
		     execution.getStandardOutputFile().length() == 0L )
			execution.getStandardOutputFile().delete();
		if ( execution.getStandardErrorFile() != null &&
		     execution.getStandardErrorFile().exists() &&
		     execution.getStandardErrorFile().length() == 0L )
			execution.getStandardErrorFile().delete();
	}


	/**
	 * Set the standard output and error files.
	 *
	 * @param execution the execution object representing this run
	 */

	public void setStandardFiles( Execution execution ) {
		// Each call draws a new serial number when numbering is on, so both files of one run must
		// come from this single call to share the base name, e.g. run__7.log and run__7.err.
		String baseName = createLogFileBaseName( execution );
		execution.setStandardOutputFile( baseName + ".log" );
		execution.setStandardErrorFile( baseName + ".err" );
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * A helper to create the base portion of the log file names.  The name is constructed
	 * from the following information:
	 * <ol>
	 * <li>the scenario's default directory name (using the full pathname)
	 * <li>the execution name
	 * <li>the next system generated serial number if the scenario's overwrite log files flag
	 *     is false; otherwise it is 0
	 * </ol>
	 *
	 * @param execution  the execution object representing this run
	 * @return  the base name for the scenario
	 */

	protected String createLogFileBaseName( Execution execution ) {
		String directoryName = "";
		int nextSerialNumber;
		boolean useSerialNumber = true;

		// With no scenario, the directory stays empty and numbering stays on, giving a bare
		// relative name such as "run__3".
		Scenario scenario = execution.getScenario(true);
		if ( scenario != null ) {
			// Overwriting log files means the serial is always 0, so every run of the same
			// execution reuses one pair of names.
			useSerialNumber = !scenario.shouldOverwriteLogFiles();
			File df = scenario.getDefaultDirectory();
			// An absolute path keeps the file location independent of the working directory at run
			// time.
			directoryName = (df != null)? df.getAbsolutePath(): "";
		}

		if ( useSerialNumber )
			nextSerialNumber = getNextSerialNumber();
		else
			nextSerialNumber = 0;

		// The separator is added only for a non-empty directory, so an empty one does not produce
		// a name starting at the filesystem root.
		directoryName = ( directoryName.length() > 0 )?
			(directoryName + File.separator): "";

		// With directory "/data/s1", an execution whose name toFileName turns into "run", and
		// serial 7, this gives "/data/s1/run__7". With overwriting on, it gives "/data/s1/run__0"
		// every time.
		return directoryName + FileMethods.toFileName( execution.getName() ) +
			"__" + (new Integer(nextSerialNumber)).toString();

	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the list of extra input File objects; the default implementation returns null.
	 *
	 * @return extra inputfiles
	 * @param modelState the service provided to determine the inputfiles
	 * @param executor the service provided to do the execution
	 * @param computer the service provided to do the computation
	 * @exception Exception if the extra input files cannot be generated
	 */
	public List createExtraInputFiles( GeneralModelState modelState,
					   Executor executor,
					   Computer computer ) throws Exception {
		// Null, not an empty list, means there are no extra input files.
		return null;
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the list of extra name/File pairs; the default implementation returns null.
	 *
	 * @return list of output files to copy to the execution dataset
	 * @param modelState the service provided to determine the outputfiles
	 * @param executor the service provided to do the execution
	 * @param computer the service provided to do the computation
	 * @exception Exception if the extra output files cannot be generated
	 */
	public List getExtraOutputFiles( GeneralModelState modelState,
					 Executor executor,
					 Computer computer ) throws Exception {
		// Null, not an empty list, means there are no extra output files.
		return null;
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Do any postprocessing of the model; the default implementation does nothing.
	 *
	 * @param modelState the service provided to do the conversion
	 * @param executor the service provided to do the serialization
	 * @param computer the service provided to do the computing
	 * @exception Exception if the postprocessing fails
	 */
	public void performNonstandardPostprocessing( GeneralModelState modelState,
						      Executor executor,
						      Computer computer ) throws Exception {
	}


	 /**
         * retrieves the markCompleteWhenNoOutputs from the model
         * @return the markCompleteWhenNoOutputs
         */

        public boolean getMarkCompleteWhenNoOutputs() {
                return markCompleteWhenNoOutputs;
        }


        /**
        * sets the markCompleteWhenNoOutputs in the model
         * @param markCompleteWhenNoOutputs indicates whether or not to mark it complete if no outputs exist
        */

        public void setMarkCompleteWhenNoOutputs(boolean markCompleteWhenNoOutputs) {
		this.markCompleteWhenNoOutputs = markCompleteWhenNoOutputs;
	}


	/**
	 * This encapsulates the setting of the no output complete flag value as a command.
	 */
	public static class SetMarkCompleteWhenNoOutputsCmd extends Command {

		/**
		 * The new value for the flag
		 */
		private boolean newMark;

		/**
		 * The old value that may need to be restored
		 */
		private boolean oldMark;

		/**
		 * The module being changed
		 */
		private BaseDIASModule module;

		/**
		 * Constructor
		 *
		 * @param module the module to change
		 * @param value the new value
		 */
		public SetMarkCompleteWhenNoOutputsCmd( BaseDIASModule module, boolean value ) {
			super( "Change MarkCompleteWhenNoOutputs value" );
			this.module = module;
			this.newMark = value;
		}

		/**
		 * Implementation of execute for this command. Sets the new flag value on the module
		 * @throws Exception if the value cannot be set
		 */
		public void execute() throws Exception {
			// save the old value

			oldMark = module.getMarkCompleteWhenNoOutputs();
			// The old value is read when execute runs, not when the command is built, so undo
			// restores whatever was current at the last execute. Reading must come before setting.
			module.setMarkCompleteWhenNoOutputs( newMark );
			noteExecuted();
		}

		/**
		 *  Implementation of undo for this command. Restores the old flag value
		 * @throws Exception if the old value cannot be restored
		 */
		public void undo() throws Exception {
			// Restores the value saved by the most recent execute. Before any execute, oldMark is
			// still the boolean default, false.
			module.setMarkCompleteWhenNoOutputs(oldMark );
			noteUndone();
		}

		/**
		 * Always undoable
		 * @return always true
		 */
		public boolean canUndo() {
			return true;
		}

		/**
		 * Reperform the execute operation
		 * @throws Exception if the value cannot be set
		 */
		public void redo() throws Exception {
			// Re-running execute re-reads the current flag as the new undo target before applying
			// newMark again.
			execute();
		}
	}
}
