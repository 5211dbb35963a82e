package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;

import gov.zenleza.ode.ODETerm;

/**
 * For internal workings of the ODE solver. Please refer to DegradationInWater
 * instead.
 * 
 * This calculates and applies the chemical degradation term due to water for the solute 
 * chemical compartment. The default implementation is a first order kinetic reaction
 * dCw/dt = -kwr * Ew * Cw * Vw. A term is added to the chemical
 * compartment for the DependentVariable "Cw" in the rate of change equation.
 *
 * @see gov.zenleza.ode.compartmental.Degradation
 * @see gov.zenleza.ode.ODETerm
 */
public class DegradationInWaterTerm extends ODETerm {

    ODEParameter XIw;

    ODEParameter kw_r;

    ODEDependentVariable Cw;

    ODEParameter Vw;

    /**
     * Defaults the equation ID to "water", so the term joins the rate of change of the water
     * concentration.
     */
    public DegradationInWaterTerm(ODEParameter XIw, ODEParameter kw_r,
			ODEDependentVariable Cw, ODEParameter Vw) {

		this("water", XIw, kw_r, Cw, Vw);
    }

    public DegradationInWaterTerm(Object eqID, ODEParameter XIw, ODEParameter kw_r,
			ODEDependentVariable Cw, ODEParameter Vw) {
		super(eqID);
		
		this.XIw = XIw;
		this.kw_r = kw_r;
		this.Cw = Cw;
		this.Vw = Vw;
    }	

    //TODO enforce name restrictions to ensure that the call to
    // getValue returns non-null object
    protected double evaluateTerm(double[] y, double t) {

		// Units multiply out as 1/h * gmol/m^3 * m^3 = gmol/h. y is not read, and the cast throws
		// unless Cw is also an ODEConstantParameter.
		return XIw.getValue(t) * kw_r.getValue(t) 
			* ((ODEConstantParameter) Cw).getValue(t) 
			* Vw.getValue(t);

    }
}
