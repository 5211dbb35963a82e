/*
 * Turns the wet-deposition product into a loss term, on the "air" equation by default. It reuses
 * WetDepositionTerm's fields and arithmetic and negates the result.
 */
package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;
import anl.three_compartment_model.derived_parameters.HwaODEDerivedParameter;

public class WetRemovalTerm extends WetDepositionTerm 
{
  public WetRemovalTerm(ODEDependentVariable ca, HwaODEDerivedParameter hwa,
      ODEParameter rhat, ODEParameter aaw, ODEParameter lambda_g)
  {
    super("air", ca, hwa, rhat, aaw, lambda_g);
  }
  
  public WetRemovalTerm(Object eqID, ODEDependentVariable ca, HwaODEDerivedParameter hwa,
      ODEParameter rhat, ODEParameter aaw, ODEParameter lambda_g)
  {
    super(eqID, ca, hwa, rhat, aaw, lambda_g);
  }
  
  // Same magnitude as the wet deposition term, taken as a loss
  protected double evaluateTerm(double[] y, double t)
  {
    // If the parent computes 3 for a given t, this returns -3.
    return -super.evaluateTerm(y, t);
  }
}
