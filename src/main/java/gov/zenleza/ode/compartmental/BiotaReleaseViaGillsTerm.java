package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;

/**
 * This class represents the biota release via gills term of the
 * compartmental model.  
 * 
 * This class currently extends the BiotaUptakeViaGillsTerm
 * and simply negates the term to represent the Release term.
 * 
 *
 */
public class BiotaReleaseViaGillsTerm extends BiotaUptakeViaGillsTerm {
	
	/**
	 * Constructor.
	 * 
	 * @param eqID The equationOD associated with this term
	 * @param kwb ODEParameter reference representing the Transfer Coefficient
	 * @param abw ODEParameter reference representing the surface area
	 * @param hwb ODEParameter reference representing the partition coefficient
	 * @param cw ODEDependentVariable representing the Chemical concentrations in Water
	 * @param cb ODEDependentVariable representing the Chemical concentrations in Biota
	 * @param rho_b ODEConstantParameter representing the density of Biota
	 */
	public BiotaReleaseViaGillsTerm(String eqID, ODEParameter kwb, 
									ODEParameter abw, ODEParameter hwb,
									ODEDependentVariable cw, ODEDependentVariable cb, 
									ODEConstantParameter rho_b) {

		// Only a String equation ID is accepted here, although the parent constructor takes any
		// Object.
		super(eqID, kwb, abw, hwb, cw, cb, rho_b);
	}
	

	/** Evaluates the term for the specified time by simply extending the BiotaUptakeViaGillsTerm
	 * and simply negating the term to represent the Release term.
	 * 
	 * @param y array of values for dependent variables.
	 * @param t The simulation time.
	 */
	protected double evaluateTerm(double[] y, double t) {

		// Exact negation of the uptake value. An uptake and a release term built with the same
		// parameters always sum to zero. Any change to the parent formula changes this term as
		// well.
		return -(super.evaluateTerm(y,t));
	}

}
