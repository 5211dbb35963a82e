package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

/**
 * Water-side mass transfer coefficient kw. The intermediate values Uw_star, Us_plus,
 * schmidtCoefficient and schmidtExponent are held in fields that calculateValue fills in order.
 */
public class KwODEDerivedParameter extends ODEDerivedParameter {

  ODEParameter Ua_star;
  ODEParameter fetch;
  ODEParameter Scw;
  ODEParameter U10;
  double Uw_star = 0;
  double Us_plus = 0;  // wind velocity at the water surface

  double schmidtCoefficient = 0;
  double schmidtExponent = 0;

  /**
   * KwODEDerivedParameter Constructor, where
   * @param Ua_star is a ODEParametr of air stress velocity at the atmospheric
   * surface boundary layer; fetch is a current fetch length (determined by
   * distance to shore and the wind direction); Scw is a ODEParameter Schmidt
   * number; U10 is a ODEParameter wind velocity in 10 meters above water surface.
   */
  public KwODEDerivedParameter(ODEParameter _Ua_star, ODEParameter _fetch, ODEParameter _Scw, ODEParameter _U10) {
    super("kw", "m/h");
    Ua_star = _Ua_star;
    fetch = _fetch;
    Scw = _Scw;
    U10 = _U10;
  }

  /**
   * Calculates:
   * a = 0.09691-(0.01053*ln(U_s_plus))
   * where a is used as the Schmidt number coefficient
   * in calculateValue() method
   * U_s_plus - is the wind velocity at the water surface
   @throw IllegalArgumentException
   in case if U_s_plus is less than zero
   */
  private void calculate_a(double _time) throws IllegalArgumentException {
    double a0 = 0.09691;
    double a1 = 0.01053;
    // Us_plus is at least 0.02*U10 with U10 replaced by 1.0 when zero. Example: Us_plus=0.35 gives
    // ln ≈ -1.05, so a ≈ 0.108.
    if (Us_plus >= 0) {
      schmidtCoefficient = a0 - a1 * Math.log(Us_plus);
    } else {
      String message = "Illegal value of the wind velocity at water surface Us_plus=" + Us_plus;
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * Calculates:
   * n = 0.5778-(0.01771*ln(U_s_plus))
   * where n is used as the Schmidt number exponent
   * in calculateValue() method
   * U_s_plus - is the wind velocity at the water surface
   @throw IllegalArgumentException
   in case if U_s_plus is less than zero
   */
  private void calculate_n() throws IllegalArgumentException {
    double n0 = 0.5778;
    double n1 = 0.01771;
    if (Us_plus >= 0) {
      // With Us_plus=0.35, n ≈ 0.5778 + 0.0186 ≈ 0.596.
      schmidtExponent = n0 - n1 * Math.log(Us_plus);
    } else {
      String message = "Illegal value of the wind velocity at water surface Us_plus=" + Us_plus;
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * Calculates the wind velocity at the water surface from equations:
   * U_s_plus = 0.035*U_10, if fetch_length >= 30;
   * U_s_plus = 0.020*U10, if fetch_length <= 10;
   * U_s_plus = U10* [0.020 + (fetch_length-10)*(0.035-0.020)/20] otherwise
   */
  private void calculateUs_plus(double _time) {
    double result = 0.0;
    double result1 = 0.0;
    double result2 = 0.0;
    double fetch_value = fetch.getValue(_time);

    if (fetch_value >= 30) {
      result = calculateUs_plusSub(0.035, _time);
    } else {
      if (fetch_value <= 10) {
        result = calculateUs_plusSub(0.02, _time);
      } else {
        // 10 < fetch_length < 30
        result1 = calculateUs_plusSub(0.02, _time);
        result2 = calculateUs_plusSub(0.035, _time);
        // 20 is the width of the fetch interval, 30 - 10.
        result = (fetch_value - 10) * (result2 - result1) / 20 + result1;
      }
    }
    Us_plus = result;
  }

  /**
   * Method calculates the wind velocity at the water surface:
   * U_s_plus = n * U10
   * where @param n is the given factor.
   */
  private double calculateUs_plusSub(double n, double _time) {
    double result = 0.0;
    double u10_value = U10.getValue(_time);
    // avoid zeros grid points for division
    if (u10_value == 0) {
      u10_value = 1.0;
    }
    result = n * u10_value;
    return result;
  }

  /**
   * Calculates the friction velocity at the water surface:
   * U_w_star = 1.13*U_a_star
   */
  private void calculateUw_star(double _time) {
    Uw_star = 1.13 * Ua_star.getValue(_time);
  }

  /**
   * Calculates a value of the water side mass transfer coefficient:
   * kw = Uw_star*a/(S_cw^n)
   * @throw IllegalArgumentException in the case of the illegal schmidt number
   */
  protected double calculateValue(double _time) throws IllegalArgumentException {
    double result = 0.0;
    double denominator = 0.0;
    double S_cw_value = Scw.getValue(_time);
    calculateUw_star(_time);
    // Us_plus must be set before calculate_a and calculate_n, which read only the field.
    calculateUs_plus(_time);

    try {
      // If calculate_a or calculate_n throws, the message is printed and the coefficient or
      // exponent keeps its earlier value.
      calculate_a(_time);
    } catch (IllegalArgumentException e) {
      System.err.println("KwODEDerivedParameter IllegalArgumentException in finding a Schmidt number coeffitient:");
      System.err.println(e.getMessage());
    }
    try {
      calculate_n();
    } catch (IllegalArgumentException e) {
      System.err.println("KwODEDerivedParameter IllegalArgumentException in finding a Schmidt number exponent:");
      System.err.println(e.getMessage());
    }

    // A negative Scw is rejected because Math.pow of a negative base to a fractional exponent
    // gives NaN.
    if (S_cw_value >= 0) {
      // When Uw_star or the coefficient is zero, 0.0 is returned without an exception.
      if ((Uw_star != 0) && (schmidtCoefficient != 0)) {
        denominator = Math.pow(S_cw_value, schmidtExponent);
        if (denominator != 0) {
          result = Uw_star * schmidtCoefficient / denominator;
        } else {
          String message = "Illegal value of denominator=" + denominator + " in B7 equation calculation.";
          throw new IllegalArgumentException(message);
        }
      }
    } else {
      String message = "Illegal value of the water side Schmidt number Va=" + S_cw_value;
      throw new IllegalArgumentException(message);
    }
    return result;
  }
}
