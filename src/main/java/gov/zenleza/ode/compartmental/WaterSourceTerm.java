/*
 * Adds a time-dependent source rate to an ODE equation, by default the one keyed "water". The rate
 * depends only on t, read from the Sw parameter, and never on the state array.
 */
package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEParameter;

import gov.zenleza.ode.ODETerm;

public class WaterSourceTerm extends ODETerm
{
  ODEParameter Sw;
  
  public WaterSourceTerm(ODEParameter Sw)
  {
    this("water", Sw);
  }
  public WaterSourceTerm(Object eqID, ODEParameter Sw)
  {
    super(eqID);
    
    this.Sw = Sw;
  }

  protected double evaluateTerm(double[] y, double t)
  {
    return Sw.getValue(t);
  }
}
