package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEParameter;

import gov.zenleza.ode.ODETerm;

/**
 * This term handles advective transport into water.
 *
 */

public class AdvectionIntoWaterTerm extends ODETerm {
	ODEParameter Qw_in;
	ODEParameter Cw_in;
	
	/**
	 * constructor
	 * @param Qw_in flow rate of water into the water body [m^3/h]
	 * @param Cw_in concentration of pollutant in water entering the water body [gmol/m^3]
	 */
	public AdvectionIntoWaterTerm(ODEParameter Qw_in, ODEParameter Cw_in){
		// Defaults the target equation to "water".
		this("water", Qw_in, Cw_in);
	}

	/**
	 * constructor
	 * @param eqID the ID of the equation for which this is a term
	 * @param Qw_in flow rate of water into the water body [m^3/h]
	 * @param Cw_in concentration of pollutant in water entering the water body [gmol/m^3] 
	 */
	public AdvectionIntoWaterTerm (Object eqID, ODEParameter Qw_in, ODEParameter Cw_in){
		super(eqID);
		this.Qw_in = Qw_in;
		this.Cw_in = Cw_in;
	}
	
	/**
	 *  evaluate the term at the given time
	 * @param t the time at which to evaluate
	 * @return the value of the term
	 */
	protected double evaluateTerm(double[] y, double t) {
		// In the documented units, m^3/h times gmol/m^3 gives gmol/h; Qw_in 50 and Cw_in 0.1 give
		// 5. The result depends only on t, not on the state array y.
		return Qw_in.getValue(t) * Cw_in.getValue(t);
	}
}
