package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;
import anl.three_compartment_model.derived_parameters.HawODEDerivedParameter;

import gov.zenleza.ode.ODETerm;

/**
 * This term handles gas absorption term.
 *
 */
public class AbsorptionTerm extends ODETerm{
	/**
	 * Each field holds a parameter reference, and every evaluation reads its value at the
	 * requested time t.
	 */
	ODEParameter Kaw;
	ODEParameter Awa;
	ODEDependentVariable Ca;
	ODEDependentVariable Cw;
	HawODEDerivedParameter Haw;
	
	/**
	 * constructor
	 * @param Kaw 
	 * @param Awa 
	 * @param Ca 
	 * @param Cw 
	 * @param Haw 
	 */
	public AbsorptionTerm(ODEParameter Kaw, ODEParameter Awa,ODEDependentVariable Ca, 
				ODEDependentVariable Cw, HawODEDerivedParameter Haw){
		// Binds the term to the "air" equation by default.
		this("air", Kaw, Awa, Ca, Cw, Haw);
	}

	/**
	 * constructor
	 * @param eqID
	 * @param Kaw 
	 * @param Awa 
	 * @param Ca 
	 * @param Cw
	 * @param Haw
	 */
	public AbsorptionTerm(Object eqID, ODEParameter Kaw, ODEParameter Awa, ODEDependentVariable Ca, 
							ODEDependentVariable Cw, HawODEDerivedParameter Haw){
		super(eqID);
		this.Kaw = Kaw;
		this.Awa = Awa;
		this.Ca = Ca;
		this.Cw = Cw;
		this.Haw = Haw;
	}

	/**
	 * compute the value of this term at the given time
	 * @param t the time to compute this value
	 * @return the value of this term
	 */
	protected double evaluateTerm(double[] y, double t) {
		// Negative when Ca exceeds Cw times Haw, so the term then removes mass from its equation.
		// Example: Kaw 2, Awa 10, Ca 3, Cw 1, Haw 2 gives -2*10*(3-2) = -20. Ca and Cw must be
		// ODEConstantParameter instances at run time, or the cast throws ClassCastException.
		double returnVal = -Kaw.getValue(t) * Awa.getValue(t) * (((ODEConstantParameter)Ca).getValue(t) - 
				((ODEConstantParameter)Cw).getValue(t)*((ODEDerivedParameter)Haw).getValue(t)); 
		return returnVal;
	}
}
