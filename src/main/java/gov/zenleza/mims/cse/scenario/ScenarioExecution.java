/*
 * Execution whose module is a Scenario, keeping the scenario's parent in step with its own and
 * taking its status from the scenario after a reset.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.mobject.MObject;

/**
 *
 * ScenarioExecution  is used to execute a Scenario.  The difference between a ScenarioExecution and a 
 * BasicExecution is:
 * 
 * The setMObject() method of the ScenarioExecution also sets the parent of the
 * Scenario associated with this execution.
 */
public class ScenarioExecution extends BasicExecution {

	/** To enable Serializable */
	static final long serialVersionUID = 1L;
	
	/** Constructor
	   @param scenario The scenario associated with this execution.
	 
	   @throws CloneNotSupportedException
	 */
	public ScenarioExecution(Scenario scenario) throws CloneNotSupportedException {
	  super(scenario);
	}
	
	/** Set the parent of this execution and the parent of the module associated
	   with the exection
	 
	   @param parent  Set the parent of this execution.
	*/
	public void setMObject(MObject parent){
	  // The cast requires the module to be a Scenario; its parent field is assigned directly after
	  // the execution's own parent is set.
	  super.setMObject(parent);
	  ((Scenario)getModule()).parent = parent;
	}

	/**
	  Resets the scenario to NOT RUN and, if this execution is no longer
	  in a pre-run state, resets this execution's status as well.
	  Readiness is then checked and the execution takes on the
	  status of the scenario.
	  
	  @return true if a status was reset.
	 */
	public boolean resetStatus() {
	  // ok is true if the scenario reset reports a change or this execution was past its pre-run
	  // states; the final status is always copied from the scenario, after checkIfReady.
	  boolean ok = false;
	 
	  // First reset the status of the scenario
	  ok = ((Scenario) getModule()).resetToNotRun();
	
	  // Then let the execution decide if it is ready or not.
	  if (!isStatusPreRun()) {
	    setStatus(Execution.PARAMETERS_NOT_SET);
	    ok = true;
	  }

	  checkIfReady();
	  setStatus(((Scenario) getModule()).getStatus());
	  return ok;
	}
}
