/*
 * Carries what an evaluation may need: an optional scenario, the simulation date, the simulation
 * and output step numbers, the step duration and an initiator object. A context can start without
 * a time and be moved forward with setTime. setTime changes the date and the steps but keeps the
 * scenario, duration and initiator. Fields that are never given stay null or zero.
 */
package gov.zenleza.trim.property;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.util.Duration;

import java.util.Date;

/**
 * The circumstances under which a property value is asked for: the scenario,
 * the simulation time and steps, and the object that started the evaluation
 * (the initiator, which keys the evaluation state of formulas).
 */
public class ValueContext
{
	private Scenario scenario = null;
	private Date simulationTime = null;
	private int simulationTimeStep = 0;
	private int outputTimeStep = 0;
	private Duration timeStepDuration = null;
	private Object initiator = null;

	/**
	 * A context with no time, for the given initiator; setTime gives it one.
	 */
	public ValueContext(Object initiator) {
		this.initiator = initiator;
	}

	/**
	 * A context at the given time; the context is its own initiator.
	 */
	public ValueContext(Date date) {
		this.simulationTime = date;
		// With itself as initiator, each such context is its own key and shares formula evaluation
		// state with no other context.
		this.initiator = this;
	}

	public ValueContext(Scenario scenario, Date date, int simulationTimeStep,
			Duration timeStepDuration, int outputTimeStep, Object initiator) {
		this.scenario = scenario;
		this.simulationTime = date;
		this.simulationTimeStep = simulationTimeStep;
		this.timeStepDuration = timeStepDuration;
		this.outputTimeStep = outputTimeStep;
		this.initiator = initiator;
	}

	/**
	 * Changes the context in place, so one object can be reused step after step; scenario,
	 * duration and initiator are left as they were.
	 */
	public void setTime(Date date, int simulationTimeStep, int outputTimeStep) {
		this.simulationTime = date;
		this.simulationTimeStep = simulationTimeStep;
		this.outputTimeStep = outputTimeStep;
	}

	public Date getSimulationTime() { return simulationTime; }

	public int getSimulationTimeStep() { return simulationTimeStep; }

	public int getOutputTimeStep() { return outputTimeStep; }

	public Duration getTimeStepDuration() { return timeStepDuration; }

	public Scenario getScenario() { return scenario; }

	public Object getInitiator() { return initiator; }

	public String toString() {
		return "ValueContext at " + simulationTime + " (step " + simulationTimeStep
				+ ", output step " + outputTimeStep + ")";
	}
}
