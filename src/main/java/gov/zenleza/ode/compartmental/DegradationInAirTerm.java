package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;

import gov.zenleza.ode.ODETerm;

/**
 * For internal workings of the ODE solver. Please refer to DegradationInAir
 * instead.
 * 
 *  Internal workings:
 *  This evaluates the degradation in air as a term.  This term is applied
 *  (along with other terms) when evaluating the
 *  rate of change for Ca.
 *
 */
public class DegradationInAirTerm extends ODETerm {

    ODEParameter XIa;

    ODEParameter ka_r;

    ODEDependentVariable Ca;

    ODEParameter Va;

    /**
     * Defaults the equation ID to "air", so the term joins the rate of change of the air
     * concentration.
     */
    public DegradationInAirTerm(ODEParameter XIa, ODEParameter ka_r,
			ODEDependentVariable Ca, ODEParameter Va) {

		this("air", XIa, ka_r, Ca, Va);
    }

    public DegradationInAirTerm(Object eqID, ODEParameter XIa, ODEParameter ka_r,
			ODEDependentVariable Ca, ODEParameter Va) {
		super(eqID);
		
		this.XIa = XIa;
		this.ka_r = ka_r;
		this.Ca = Ca;
		this.Va = Va;
    }	

    //TODO enforce name restrictions to ensure that the call to
    // getValue returns non-null object
    protected double evaluateTerm(double[] y, double t) {

		// The product is taken at time t and y is never read. Ca is read through
		// ODEConstantParameter, so the cast throws if Ca does not also implement that type.
		return XIa.getValue(t) * ka_r.getValue(t) 
			* ((ODEConstantParameter) Ca).getValue(t) 
			* Va.getValue(t);

    }
}
