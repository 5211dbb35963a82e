package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;

import gov.zenleza.ode.ODETerm;

/**
 * This term handles advective transport out of air.
 *
 */

public class AdvectionOutOfAirTerm extends ODETerm {
	ODEParameter Qa_out;
	ODEDependentVariable Ca;
	
	/**
	 * constructor
	 * @param Qa_out flow rate out of atmosphere [m^3/h]
	 * @param Ca concentration of pollutant in air in atmosphere [gmol/m^3]
	 */
	public AdvectionOutOfAirTerm(ODEParameter Qa_out, ODEDependentVariable Ca){
		
		// Defaults the target equation to "air".
		this("air", Qa_out, Ca);
	}
	
	/**
	 * constructor
	 * @param eqID the ID of the equation for which this is a term
	 * @param Qa_out flow rate out of atmosphere [m^3/h]
	 * @param Ca concentration of pollutant in air in atmosphere [gmol/m^3]
	 */
	public AdvectionOutOfAirTerm (Object eqID, ODEParameter Qa_out, ODEDependentVariable Ca)
	{
		super(eqID);
		this.Qa_out = Qa_out;
		this.Ca = Ca;
	}
	
	/**
	 *  evaluate the term at the given time
	 * @param t the time at which to evaluate
	 * @return the value of the term
	 */
	protected double evaluateTerm(double[] y, double t) {
		// Removes mass at the current air concentration; Qa_out 100 and Ca 0.02 give -2. Ca must
		// be an ODEConstantParameter at run time, otherwise the cast throws ClassCastException.
		return -Qa_out.getValue(t)*((ODEConstantParameter)Ca).getValue(t);
	}
}
