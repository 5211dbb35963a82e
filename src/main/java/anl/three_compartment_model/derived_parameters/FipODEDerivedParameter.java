package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

/**
 * <p>Title: Fip Derived Parameter.</p>
 * <p>Description: the first term in the expression to represent the total release flux of the debit loss
 * process by lipid resorption (mechanical release).  FIP=Fip-ZipgdV dt</p>
 */

public class FipODEDerivedParameter extends ODEDerivedParameter
{
  //parameter that is calculated using intermediate parameters

  /**  not sure the unit should real careful!!!!!!!!!!!!!
   * It can return any value. Besides it's like the parameter Fip is
   * a mass, is going to be used for the g  as defined
   *The unit of the defined Ei Fip in KgWetFish/ day, by definition alpha fat,i, the fraction of lipid resorbed is,
   FipODEDerivedParameter alpha_fi*alpha_fi
    */

  Wi_ODEDerivedParameter Wi;
  ODEParameter a_bi;
  ODEParameter b_bi;
  ODEParameter c_bi;
  ODEParameter d_bi;

  /**
   * The fraction of lipid resorbed.
   */
  ODEParameter alpha_fi;


  public FipODEDerivedParameter( Wi_ODEDerivedParameter _Wi, ODEParameter _a_bi, ODEParameter _b_bi,
                                 ODEParameter _c_bi, ODEParameter _d_bi,
                           ODEParameter _alpha_fi)
  {
      super("Fip","g/day");
      this.Wi = _Wi;
      this.a_bi = _a_bi;
      this.b_bi = _b_bi;
      this.c_bi = _c_bi;
      this.d_bi = _d_bi;
      this.alpha_fi = _alpha_fi;
  }

  protected double calculateValue(double _time)
      throws IllegalArgumentException
 {
    double valueWi = this.Wi.getValue(_time);
    //Fip = (a_bi *valueWi^(-b_bi) + c_bi * valueWi^(-d_bi))*valueWi/alpha_fi (A set of coeffients)

    double value_alpha_fi = this.alpha_fi.getValue(_time);
    double result = 0.0;

    // alpha_fi divides the result, so zero is rejected.
    if (value_alpha_fi != 0)
    {
        // A zero weight returns 0 instead of evaluating Wi^(-b_bi), which would be Infinity for a
        // positive exponent.
        if (valueWi != 0)
        {
        double element1 = this.a_bi.getValue(_time) * Math.pow(valueWi, -this.b_bi.getValue(_time));
        double element2 = this.c_bi.getValue(_time) * Math.pow(valueWi,-this.d_bi.getValue(_time));
        // Example: a_bi=2, b_bi=0.5, c_bi=0, Wi=4, alpha_fi=0.5 give element1 = 2*4^-0.5 = 1 and
        // element2 = 0, so the result is 1*4/0.5 = 8.
        result = (element1 + element2)*valueWi/value_alpha_fi;
      }
        else //if valueWi is zero??
        {
         result = 0.0;
        }
      }
    else
    {
      throw
          new IllegalArgumentException(
          "Illegal argument value alpha_fi=" +
          value_alpha_fi + ".");
    }

     return result;
  }
}
