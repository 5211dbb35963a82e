package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEParameter;

import gov.zenleza.ode.ODETerm;

/**
 * This term handles the term representing the egestion of mass from the organisms.
 *
 */

public class BiotaEgestionTerm extends ODETerm {
	ODEParameter E;
	ODEParameter Ce;
	
	/**
	 * No default equation ID; callers must always name the equation.
	 */
	public BiotaEgestionTerm(Object eqID, ODEParameter E, ODEParameter Ce)
	{
		super(eqID);
		this.E = E;
		this.Ce = Ce;
	}
	
	protected double evaluateTerm(double[] y, double t) {
		// The product is negated and divided by 24; E 48 and Ce 2 give -4.
		return -(E.getValue(t) * Ce.getValue(t)) / 24;
	}

}
