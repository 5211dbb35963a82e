package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;

import gov.zenleza.ode.ODETerm;

/**
 * This term handles advective transport out of water.
 *
 */

public class AdvectionOutOfWaterTerm extends ODETerm {
	ODEParameter Qw_out;
	ODEDependentVariable Cw;
	
	/**
	 * constructor
	 * @param Qw_out flow rate out of the water body [m^3/h]
	 * @param Cw concentration of pollutant in water [gmol/m^3]
	 */
	public AdvectionOutOfWaterTerm(ODEParameter Qw_out, ODEDependentVariable Cw){
		// Defaults the target equation to "water".
		this("water", Qw_out, Cw);
	}
	
	/**
	 * constructor
	 * @param eqID the ID of the equation for which this is a term
	 * @param Qw_out flow rate out of the water body [m^3/h]
	 * @param Cw concentration of pollutant in water [gmol/m^3]
	 */
	public AdvectionOutOfWaterTerm (Object eqID, ODEParameter Qw_out, ODEDependentVariable Cw){
		super(eqID);
		this.Qw_out = Qw_out;
		this.Cw = Cw;
		
	}
	
	/**
	 *  evaluate the term at the given time
	 * @param t the time at which to evaluate
	 * @return the value of the term
	 */
	protected double evaluateTerm(double[] y, double t) {
		// Removes mass at the current water concentration; Qw_out 50 and Cw 0.1 give -5. Cw must
		// be an ODEConstantParameter at run time, or the cast throws ClassCastException.
		return -Qw_out.getValue(t)*((ODEConstantParameter)Cw).getValue(t);
	}
}
