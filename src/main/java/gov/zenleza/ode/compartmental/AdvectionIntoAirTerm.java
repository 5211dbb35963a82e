package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEParameter;

import gov.zenleza.ode.ODETerm;

/**
 * This term handles advective transport into air.
 *
 */

public class AdvectionIntoAirTerm extends ODETerm {
	ODEParameter Qa_in;
	ODEParameter Ca_in;
	
	/**
	 * constructor
	 * @param Qa_in flow rate of air into atmosphere
	 * @param Ca_in concentration of pollutant in air entering atmosphere
	 */
	public AdvectionIntoAirTerm(ODEParameter Qa_in, ODEParameter Ca_in){
		// Defaults the target equation to "air".
		this("air", Qa_in, Ca_in);
	}

	/**
	 * constructor
	 * @param eqID the ID of the equation for which this is a term
	 * @param Qa_in flow rate of air into atmosphere
	 * @param Ca_in concentration of pollutant in air entering atmosphere
	 */
	public AdvectionIntoAirTerm (Object eqID, ODEParameter Qa_in, ODEParameter Ca_in){
		super(eqID);
		this.Qa_in = Qa_in;
		this.Ca_in = Ca_in;
	}
	
	/**
	 *  evaluate the term at the given time
	 * @param t the time at which to evaluate
	 * @return the value of the term
	 */
	protected double evaluateTerm(double[] y, double t) {
		// Inflow rate times inflow concentration; Qa_in 100 and Ca_in 0.02 give 2. The value
		// depends only on t, never on the state array y.
		return Qa_in.getValue(t) * Ca_in.getValue(t);
	}
}
