/*
 * Computes the wet-deposition rate as the product of air concentration, partition parameter,
 * rainfall rate, interfacial area and Lambda_g, each read at time t. The result goes to the
 * equation named by eqID, which is "water" by default.
 */
package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;
import anl.three_compartment_model.derived_parameters.HwaODEDerivedParameter;

import gov.zenleza.ode.ODETerm;

public class WetDepositionTerm extends ODETerm 
{
  ODEDependentVariable Ca;
  HwaODEDerivedParameter Hwa;
  ODEParameter Rhat; 	// Rhat is rainfall rate
  ODEParameter Aaw;
  ODEParameter Lambda_g;
  
  public WetDepositionTerm(ODEDependentVariable Ca, HwaODEDerivedParameter Hwa, ODEParameter Rhat,
      ODEParameter Aaw, ODEParameter Lambda_g)
  {
    this("water", Ca, Hwa, Rhat, Aaw, Lambda_g);
  }
  
  public WetDepositionTerm(Object eqID, ODEDependentVariable Ca, HwaODEDerivedParameter Hwa, 
      ODEParameter Rhat, ODEParameter Aaw, ODEParameter Lambda_g)
  {
    super(eqID);
    
    this.Ca = Ca;
    this.Hwa = Hwa;
    this.Rhat = Rhat;
    this.Aaw = Aaw;
    this.Lambda_g = Lambda_g;
  }

  protected double evaluateTerm(double[] y, double t)
  {
    // At runtime Ca must also be an ODEConstantParameter, or this cast throws ClassCastException.
    // For example, values 0.5, 2, 3, 10 and 0.1 give 0.5*2*3*10*0.1 = 3.
    return ((ODEConstantParameter)Ca).getValue(t)*
      ((ODEDerivedParameter)Hwa).getValue(t)*
      Rhat.getValue(t)*Aaw.getValue(t)*Lambda_g.getValue(t);
  }
}
