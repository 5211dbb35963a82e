package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

/**
 * <p>Title: Haw derived parameter</p>
 * <p>Description: Solves the EQ for Haw (air-to-water ratio.)  This is eqation is
 * Haw = (H(T)/HaT) exp{delH/R[1/T-1/HT]}.  Assumptions are: delH negligable.</p>
 */

public class HawODEDerivedParameter extends ODEDerivedParameter
{
    /**
     * The atmospheric-water distribution ratio, also used as an input into the model.
     */
   ODEParameter Haw_unit;
    
   /**
     * The temperature in degrees celsius
     */
   ODEParameter T;
    
    
   public HawODEDerivedParameter(ODEParameter _Haw_unit, ODEParameter _T)
    {
        super("Haw","none");
        this.Haw_unit = _Haw_unit;
        this.T = _T;
    }

    protected double calculateValue(double _time)
        throws IllegalArgumentException
    {
      //Gas constant
      double R = 8.31451; //TODO tbd need to find the units
      //Converting degrees Celsius to Kelvin
      double valueT = this.T.getValue(_time) + 273.15;


      // Haw = Haw_unit / (R*T), with T in kelvin. Example: T=25 gives 298.15 K and R*T ≈ 2478.96,
      // so Haw_unit=2478.96 gives Haw=1. There is no zero check, so T=-273.15 gives an infinite or
      // NaN result.
      double result = 0.0;

        //Haw =  approx. haw_unit / (R*valueT);
        result =  this.Haw_unit.getValue(_time) / (R*valueT);
        
        return result;
    }
}
