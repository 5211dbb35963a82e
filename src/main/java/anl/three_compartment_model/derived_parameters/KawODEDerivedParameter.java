package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;

/**
 * <p>Title: Air-water mass transfer constant derived parameter.</p>
 * <p>Description: Used to calculate the air-water rate constant. In Matlab:
 * Kaw = 1/((1/kg) + (1/(kw*Hwa)));</p>
 */

public class KawODEDerivedParameter extends ODEDerivedParameter
{
   KgODEDerivedParameter kg;
   KwODEDerivedParameter kw;
   HwaODEDerivedParameter Hwa;
   
   public KawODEDerivedParameter(KgODEDerivedParameter _kg,
                                 KwODEDerivedParameter _kw,
                                 HwaODEDerivedParameter _Hwa)
    {
        super("Kaw","m/hr");
        this.kg = _kg;
        this.kw = _kw;
        this.Hwa = _Hwa;
    }

    protected double calculateValue(double _time)
        throws IllegalArgumentException
    {
        double value_kg = this.kg.getValue(_time);
        double value_kw = this.kw.getValue(_time);
        double valueHwa = Hwa.getValue(_time);

        double result = 0.0;
        double v = 0.0; // used "v" to make sure that result is returned only once in a method

        // Kaw adds the gas-side and water-side resistances in series. Each value is divided by, so
        // any zero is rejected up front.
        if ((valueHwa != 0) && value_kg != 0 && value_kw != 0)
        {
          //B1 is Kaw = 1/((1/kg) + (1/(kw*Hwa)))
          result = (1 / value_kg) + (1 / (value_kw * valueHwa));
          // The sum can still be zero when the two resistances have opposite signs, so it is
          // checked before inverting. Example: kg=2, kw=1, Hwa=2 give 0.5+0.5=1, so Kaw=1.
          if (result != 0) {
            v = 1 / result; // v = is to make sure the inverse of result is in one single place
          }
          else {
            throw new IllegalArgumentException(
              "Illegal value denominator=" + result +
              " in B1 equation calculation."
              );
          }
      } else {
          throw new IllegalArgumentException(
            "Illegal argument value Hwa=" + valueHwa + ", kg=" + value_kg +
            ", kw=" + value_kw
          );
      } // END IF
      return v;
    } // END calculateValue
}
