package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

public class Wi_ODEDerivedParameter extends ODEDerivedParameter {

  ODEParameter Woi;
  ODEParameter a_bi;
  ODEParameter b_bi;

  /**
   * Wi_ODEDerivedParameter Constructor, where
   * @param _Woi is a initial body mass at the start of the simulation,
   * @param _a_bi - a parameter, which is used in creating a body mass growth curve,
   * @param _b_bi - a parameter, which is used in creating a body mass growth curve.
   */
  public Wi_ODEDerivedParameter(ODEParameter _Woi, ODEParameter _a_bi, ODEParameter _b_bi) {
    super("W", "g");
    Woi = _Woi;
    a_bi = _a_bi;
    b_bi = _b_bi;
  }

  /**
   * Calculates the body mass:
   * Wi=[W_oi^(b_g)+a_bi*b_g*t]^(1/b_g)
   * where t is the model time in days (_time / 24).
   @throw IllegalArgumentException in case if b_bi=0,
   @return body mass W value from the equation Wi=[W_oi^(b_g)+a_bi*b_g*t]^(1/b_g)
   */
  protected double calculateValue(double _time) throws IllegalArgumentException {
    double result = 0.0;
    double b_g = b_bi.getValue(_time);
    double exponent = 0.0;
    double insideExp = 0.0;
    // The model time is in hours and the growth law uses days.
    double _time_days = _time / 24;

    // b_bi=0 is rejected because the outer exponent is 1/b_g.
    if (b_g != 0) {
      exponent = 1 / b_g;
      insideExp = Math.pow(Woi.getValue(_time), b_g) + a_bi.getValue(_time) * b_g * _time_days;
      // Example: Woi=1, b_g=0.5, a_bi=2, t=48 h (2 days) gives 1 + 2 = 3, and 3^2 = 9. A negative
      // insideExp with a fractional exponent gives NaN.
      result = Math.pow(insideExp, exponent);
    } else {
      String message = "Illegal value of b_bi=" + b_g + ".";
      throw new IllegalArgumentException(message);
    }
    return result;
  }
}
