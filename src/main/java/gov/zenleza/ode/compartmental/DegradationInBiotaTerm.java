package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;

import gov.zenleza.ode.ODETerm;

/**
 * For internal workings of the ODE solver. Please refer to DegradationInBiota
 * instead.
 * 
 * This calculates and applies the chemical source and sink term due to degradation in the biota
 * compartment. The default implementation is a first order reaction, so
 *  Eb * kbr * Cb.
 * @see gov.zenleza.ode.compartmental.Degradation
 * @see gov.zenleza.ode.ODETerm
 */
public class DegradationInBiotaTerm extends ODETerm {
    ODEParameter XIb;
    ODEParameter kb_r;
    ODEDependentVariable Cb;

    /**
     * Both constructors store the same fields. This overload is chosen when the arguments are
     * statically typed ODEConstantParameter.
     */
    public DegradationInBiotaTerm(Object eqID, ODEConstantParameter XIb,
                                  ODEConstantParameter kb_r,
			                      ODEDependentVariable Cb) {
		super(eqID);
        this.XIb = XIb;
		this.kb_r = kb_r;
		this.Cb = Cb;
    }

    public DegradationInBiotaTerm(Object eqID, ODEParameter XIb,
                                  ODEParameter kb_r,
			                      ODEDependentVariable Cb) {
		super(eqID);
        this.XIb = XIb;
		this.kb_r = kb_r;
		this.Cb = Cb;
    }	

    protected double evaluateTerm(double[] y, double t) {
        // There is no volume factor, so the result is per unit biota mass. y is not read, and the
        // cast throws unless Cb is also an ODEConstantParameter.
        return XIb.getValue(t) * kb_r.getValue(t) 
		    * ((ODEConstantParameter) Cb).getValue(t);
    }
}
