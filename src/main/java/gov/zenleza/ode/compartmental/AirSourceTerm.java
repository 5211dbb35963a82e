/*
 * Supplies a term whose value at time t is simply the source parameter Sa; the state array y is
 * ignored.
 */
package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEParameter;

import gov.zenleza.ode.ODETerm;

/**
 * This term handles air source.
 *
 */

public class AirSourceTerm extends ODETerm {
	ODEParameter Sa;
	
	public AirSourceTerm(ODEParameter Sa){
		// Defaults the equation ID to "air".
		this("air", Sa);
	}
	
	public AirSourceTerm(Object eqID, ODEParameter Sa)
	{
		super(eqID);
		this.Sa = Sa;
	}
	
	protected double evaluateTerm(double[] y, double t) {
		return Sa.getValue(t);
	}

}
