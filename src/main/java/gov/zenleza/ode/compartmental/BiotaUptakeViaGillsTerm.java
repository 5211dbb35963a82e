package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;

import gov.zenleza.ode.ODETerm;

/**
 * This class represents the biota uptake via gills term of the
 * compartmental model.  
 * 
 *
 */
public class BiotaUptakeViaGillsTerm extends ODETerm {

	ODEParameter Kwb = null;
	ODEParameter Abw = null;
	ODEParameter Hbw = null;
	ODEDependentVariable Cw;
	ODEDependentVariable Cb = null;
	ODEConstantParameter rho_b = null;
	
	
	/**
	 * Constructor.
	 * 
	 * @param eqID The equationOD associated with this term
	 * @param kwb ODEParameter reference representing the organism/water partition coefficient
	 * @param abw ODEParameter reference representing the organism specific surface area or water
	 * @param hbw ODEParameter reference representing the HbwODEDerivedParameter
	 * @param cw ODEDependentVariable representing the Chemical concentrations in Water
	 * @param cb ODEDependentVariable representing the Chemical concentrations in organisms
	 * @param rho_b ODEConstantParameter representing the density of Biota
	 */
	public BiotaUptakeViaGillsTerm(Object eqID, ODEParameter kwb, 
									ODEParameter abw, ODEParameter hbw,
									ODEDependentVariable cw, ODEDependentVariable cb, 
									ODEConstantParameter rho_b) {

		super(eqID);
		this.Kwb = kwb;
		this.Abw = abw;
		this.Hbw = hbw;
		this.Cw = cw;
		this.Cb = cb;
		this.rho_b = rho_b;
	}
	

	/** Evaluates the term for the specified time.
	 * 
	 * @param y array of values for dependent variables.
	 * @param t The simulation time.
	 */
	protected double evaluateTerm(double[] y, double t) {
		// Evaluates as Kwb*Abw*(Cw - (Cb/Hbw)*rho_b): * and / bind left to right, so rho_b
		// multiplies. Example: Kwb 2, Abw 3, Cw 5, Cb 8, Hbw 4, rho_b 0.5 give 2*3*(5-1) = 24. An
		// Hbw of zero gives an infinite or NaN result, not an exception.
		double result = this.Kwb.getValue(t) * this.Abw.getValue(t) * 
						(((ODEConstantParameter) Cw).getValue(t) - ((ODEConstantParameter) Cb).getValue(t) * 1/Hbw.getValue(t) * this.rho_b.getValue(t));
		return(result);
	}
}
