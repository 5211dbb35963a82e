package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

/**
 * <p>Title: Hwa derived parameter</p>
 * <p>Description:  This parameter represents the water-to-air distribution.  It
 * is used as input into the three compartment model.  This calculation (and the
 * HawODEDerivedParameter calculation) assume delH (the change in enthalpy,
 * negligable.</p>
 */

public class HwaODEDerivedParameter extends ODEDerivedParameter
{
    /**
     * The atmospheric-water distribution ratio, also used as an input into the model.
     */
   ODEParameter Haw_unit;
    
   /**
     * The temperature in degrees celsius
     */
   ODEParameter T;
    
    
    public HwaODEDerivedParameter(ODEParameter _Haw_unit, ODEParameter _T)
    {
        super("Hwa","none");
        Haw_unit = _Haw_unit;
        T = _T;
    }

    protected double calculateValue(double _time)
        throws IllegalArgumentException
    {
      //Gas constant
      double R = 8.31451; //TODO tbd need to find the units
      //Converting degrees Celsius to Kelvin
      double valueT = T.getValue(_time) + 273.15;


      double result = 0.0;

        //Hwa =  approx. (R*valueT) / haw_unit;
      double valueHaw_unit = this.Haw_unit.getValue(_time);

      // This guard is explicit because the division would otherwise yield Infinity or NaN without
      // error.
      if (valueHaw_unit != 0) {
        // This is the exact reciprocal of HawODEDerivedParameter for the same inputs, so Haw*Hwa =
        // 1. Both must keep the same R and Celsius offset for the air and water fluxes to share
        // one equilibrium. Example: T=25 and Haw_unit=2478.96 give Hwa ≈ 1.
        result =  R*valueT        / valueHaw_unit;
      }
      else {
        throw new IllegalArgumentException(
          "Illegal value denominator " +
          "Haw_unit=" + valueHaw_unit + " in HwaODEDerivedParameter " +
          "calculateValue(double)."
          );
      }

      return result;
    }
}
