package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;

/**
 * Overall air/water transfer velocity. It combines the kg, kw and Haw derived parameters.
 */
public class KwaODEDerivedParameter extends ODEDerivedParameter {

  KgODEDerivedParameter kg;
  KwODEDerivedParameter kw;
  HawODEDerivedParameter Haw;

  /**
   * KwaODEDerivedParameter Constructor, where
   * @param kg is a KgODEDerivedParameter, kw is a KwODEDerivedParameter,
   * Haw is a HawODEDerivedParameter
   */
  public KwaODEDerivedParameter(KgODEDerivedParameter _kg, KwODEDerivedParameter _kw, HawODEDerivedParameter _Haw) {
    super("Kwa", "m/h");
    kg = _kg;
    kw = _kw;
    Haw = _Haw;
  }

  /**
   * Calculates an overall air/water transfer velocity kwa:
   * 1/kwa = 1/kw + 1/(kg*Hwa),
   * where Hwa is a dimensionless Henry's Law coefficient,
   *       kw  is a water side mass transfer coefficient,
   *       kg  is an air side mass transfer coefficient.
   * @param _time where the current transfer coefficient is modeled
   * @throw IllegalArgumentException in case of zero values or a zero denominator
   */
  protected double calculateValue(double _time) throws IllegalArgumentException {
    double kg_value = ((ODEDerivedParameter) kg).getValue(_time);
    double kw_value = ((ODEDerivedParameter) kw).getValue(_time);
    double Haw_value = ((ODEDerivedParameter) Haw).getValue(_time);
    double result = 0.0;
    double v = 0.0;

    // All three values must be nonzero, because each one appears in a divisor.
    if ((Haw_value != 0) && (kg_value != 0) && (kw_value != 0)) {
      // Example: kw=2, kg=10, Haw=0.1 gives 0.5 + 1.0 = 1.5, so kwa ≈ 0.667.
      result = (1 / kw_value) + (1 / (kg_value * Haw_value));
      if (result != 0) {
        v = 1 / result;
      } else {
        String message = "Illegal value denominator=" + result + " in B1 equation calculation.";
        throw new IllegalArgumentException(message);
      }
    } else {
      String message = "Illegal argument value Hwa=" + Haw_value + ", kg=" + kg_value + ", kw=" + kw_value;
      throw new IllegalArgumentException(message);
    }
    return v;
  }
}
