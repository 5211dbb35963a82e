package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

/**
 * <p>Title: Ei Derived Parameter.</p>
 * <p>Description: the first term in the expression to represent the total release flux of the debit loss
 * process by lipid resorption (mechanical release).  InEi=(1-_alpha_fi)Fip</p>
 */

public class EiODEDerivedParameter extends ODEDerivedParameter
{
  //parameter that is calculated using intermediate parameters
  /**
   *  This is the 1-alpha_fi product; it can return any value. Besides
   * it's like the parameter Fip is going to calculate a mass,
   * is going to be used for the g  as defined as

   EiODEDerivedParameter Ei; The unit of the defined Ei is g because it represents the resorbed lipid that has bound Ceipd chemical
   ODEParameter alpha_fi; //alpha_fi is fraction of lipids resorbed downwards
    */
  FipODEDerivedParameter Fip;

  /**
   * The unit of the defined Ei is g because it represents the resorbed lipid that has bound Ceipd chemical
   * ODEParameter alpha_fi;//alpha_fi is fraction of lipids resorbed downwards
   */
  ODEParameter alpha_fi;


  public EiODEDerivedParameter( FipODEDerivedParameter _Fip,
                           ODEParameter _alpha_fi)
  {
      super("Ei","g/day");
      this.Fip = _Fip;
      this.alpha_fi = _alpha_fi;
  }

  protected double calculateValue(double _time)
      throws IllegalArgumentException
  {
      double result = 0.0;

      // This is the fraction of Fip that is not resorbed. Example: alpha_fi=0.25 and Fip=8 give 6,
      // and alpha_fi=1 gives 0. The Fip calculation throws for a zero alpha_fi.
      result = (1-this.alpha_fi.getValue(_time)) * this.Fip.getValue(_time);      
      return result;
  }
}
