/*
 * Computes a feeding contribution: the prey concentration times the feeding parameter, divided by
 * 24, both read at time t rather than taken from y.
 */
package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;

import gov.zenleza.ode.ODETerm;

/**
 * This term handles foodchain transport 
 *
 */

public class BiotaFeedingTerm extends ODETerm {
	ODEDependentVariable Cb_prey;
	ODEParameter F_prey;
	
	public BiotaFeedingTerm(Object eqID, ODEDependentVariable Cb_prey, ODEParameter F_prey){
		super(eqID);
		this.Cb_prey = Cb_prey;
		this.F_prey = F_prey;
	}
	
	public BiotaFeedingTerm(String eqID, ODEDependentVariable Cb_prey, ODEParameter F_prey){
		super(eqID);
		this.Cb_prey = Cb_prey;
		this.F_prey = F_prey;
	}

	protected double evaluateTerm(double[] y, double t) {
		// Cb_prey must also be an ODEConstantParameter, or this cast fails at run time; for
		// example, 2 × 12 / 24 gives 1.0.
		return ((ODEConstantParameter) Cb_prey).getValue(t)*F_prey.getValue(t) / 24.0;
	}

}
