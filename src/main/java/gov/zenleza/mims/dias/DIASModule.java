package gov.zenleza.mims.dias;

import anl.dias.core.Model;
import anl.dias.core.ModelState;

import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.module.Module;

/**
 *  A MIMS process designed for DIAS.  Derived from {@link Module}.
 *
 *
 */

public interface DIASModule extends Module {
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Start the process.
	 *
	 * @param modelState the object representing the current model
	 * @throws Exception if the process cannot be started
	 */
	public void startProcess( GeneralModelState modelState ) throws Exception;

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructs a model that represents the state of the process
	 * at the time of execution.
	 *
	 * @return  the new model state
	 * @param model the DIAS description of the model
	 * @param execution  the execution object representing this run
	 * @throws Exception if the model state cannot be constructed
	 */

	public ModelState createModelState(Model model, Execution execution ) throws Exception;

        ////////////////////////////////////////////////////////////////////////////
        /**
         * This cleans up files in an appropriate way.
         * @param execution the execution object representing this run
         * @throws Exception if the model cannot be cleaned up
        */

	public void cleanUp( Execution execution ) throws Exception;
}
