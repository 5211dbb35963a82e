package gov.zenleza.mims.predefined.temporalIterator;

import anl.dias.simulation.SimulationUtilities;

import gov.zenleza.mims.cse.parameter.DateType;
import gov.zenleza.mims.cse.parameter.DurationType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.module.Module;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

/**
 * A temporal iterator taking a start time, a total duration and a step duration. On each step it
 * writes the simulation's current time into its Current Time parameter.
 */
public class Stepper extends BaseDIASModule
{
	static final long serialVersionUID = 1;

	public static final String stepperMObjectType = "Temporal Iterator";
	static final String startTimeParameter = "Start Time";
	static final String totalTimeParameter= "Total Duration";
	static final String durationParameter = "Time Step Duration";

	public static final String currentTimeParameter = "Current Time";


	public Stepper( String name) throws CloneNotSupportedException
	{
		super( name);

	  mObjectType = stepperMObjectType;

		// create module parameter references to module provider parameters
		ModuleParameterReferenceToMObject start =
			new ModuleParameterReferenceToMObject(
        new DateType( startTimeParameter),
				null,
				true,
				"START_TIME",
				true,
				false,
				true, // is required for this module state
				Stepper.stepperMObjectType,
				null);

		ModuleParameterReferenceToMObject total =
			new ModuleParameterReferenceToMObject(
        new DurationType(totalTimeParameter),
				null,
				true,
				"TOTAL_TIME",
				true,
				false,
				true, // is required for this module state
				Stepper.stepperMObjectType,
				null);

		ModuleParameterReferenceToMObject step =
			new ModuleParameterReferenceToMObject(
        new DurationType(durationParameter),
				null,
				true,
				"DURATION",
				true,
				false,
				true, // is required for this module state
				Stepper.stepperMObjectType,
				null);

		// Unlike the three inputs, this reference has its fifth and sixth flags swapped. It is the
		// value that startProcess sets at every step.
		ModuleParameterReferenceToMObject current =
			new ModuleParameterReferenceToMObject(
        new DateType( currentTimeParameter),
				null,
				true,
				"CURRENT_TIME",
				false,
				true,
				true, // is required for this module state
				Stepper.stepperMObjectType,
				null);

		ArrayList moduleRefs = new ArrayList();
		moduleRefs.add( start);
		moduleRefs.add( total);
		moduleRefs.add( step);
		moduleRefs.add( current);

		addParameterReferences( moduleRefs);
	}

	/**
	 * Performs one step of the temporal iterator: sets the Current Time
	 * parameter to the simulation manager's current time and logs the step
	 * in the file returned from execution.getStandardOutputFile().
	 *
	 * If the execution has not run yet, its standard files are set up and
	 * cleared first.  If setting the parameter fails, the exception is
	 * logged in the file returned from execution.getStandardErrorFile() and
	 * rethrown.
	 *
	 * @param modelState contains the parameters describing the state of the
	 *         simulation and it should be the result of a call to
	 *         createModelState.
	 * @see #createModelState
	 */
	public synchronized void startProcess( GeneralModelState modelState)
      throws Exception
	{
		Execution exec = modelState.getExecution();
    Module sim = exec.getModule();

    // Standard file setup and clearing happen only until a step has completed. After that, steps
    // keep appending to the same files.
    if (!exec.getHasExecuted())
    {
      if ( sim instanceof gov.zenleza.mims.dias.BaseDIASModule)
      {
        ( (gov.zenleza.mims.dias.BaseDIASModule) sim).setStandardFiles( exec);
      }
      if (!exec.getHasExecuted())
      {
        exec.clearStandardOutputErrorFiles();
      }
    }
    // Both writers open in append mode, so each step adds lines instead of replacing earlier ones.
    PrintWriter out = new PrintWriter( new FileWriter(
        exec.getStandardOutputFile().getAbsolutePath(), true));
    PrintWriter err = new PrintWriter( new FileWriter(
        exec.getStandardErrorFile().getAbsolutePath(), true));

		// The time is read once, so the log line and any error message show the same value.
		Date currentTime = SimulationUtilities.getSimulationManager()
                       .getCurrentTime();
		try
		{
			// If no Current Time reference is found, the resulting exception goes through the
			// catch below like any other failure.
			ParameterReference modRef = ParameterReference.find(
          currentTimeParameter, null, exec.getParameterReferences());
			modRef.setLocalParameterValue( new DateType.Value( currentTime,
				"MM/dd/yyyy HH:mm:ss"), false);

			out.println( "Temporal Iterator Step: "+currentTime);
			out.close();
			err.close();
		}
		catch ( Exception e)
		{
			err.println( "Exception thrown at temporal iterator step: "+currentTime);
			err.println();
			e.printStackTrace( err);
			err.println();
			out.close();
			err.close();
			throw e;
		}
		// This is reached only after a successful step. A failed step leaves the flag false, so
		// the next step sets up and clears the standard files again.
		exec.setHasExecuted( true);
	}
}
