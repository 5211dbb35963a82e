package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Gill lamella water-side transport coefficient. The steps must run in the order hi, li, Vi, Ngzi,
 * because each one uses the ones before it.
 */
public class KwbiODEDerivedParameter extends ODEDerivedParameter {

  Wi_ODEDerivedParameter Wi;
  ODEParameter Dow;

  ODEParameter rho_1i;
  ODEParameter rho_2i;
  ODEParameter delta_P;
  ODEParameter mu_w;

  /**
   * KwbiODEDerivedParameter Constructor, where
   * @param Wi is the body mass parameter,
   *        Dow is the diffusivity of oxygen in water,
   *        mu_w is the viscosity of water,
   *        rho_1i and rho_2i are gill width constants,
   *        delta_P is the pressure drop through the gills.
   */
  public KwbiODEDerivedParameter(Wi_ODEDerivedParameter _Wi, ODEParameter _Dow, ODEParameter _mu_w, ODEParameter _rho_1i, ODEParameter _rho_2i, ODEParameter _delta_P) {
    super("Kwbi", "m/h");
    Wi = _Wi;
    Dow = _Dow;
    rho_1i = _rho_1i;
    rho_2i = _rho_2i;
    delta_P = _delta_P;
    mu_w = _mu_w;
  }

  /**
   * Calculates the hydraulic width of the gill lamella:
   * hi=0.5/(0.118*rho_1i*Wi^rho_2i)^1.19
   * @return an hi value.
   */
  private double calculate_hi(double _time) throws IllegalArgumentException {
    double hi = 0.0;
    double expDenominator = 0.0;
    double rho_1i_value = rho_1i.getValue(_time);
    double Wi_value = ((ODEDerivedParameter) Wi).getValue(_time);

    // Zero rho_1i or Wi is rejected. The intent is that a zero base is not raised to the 1.19
    // power and then divided into 0.5.
    if ((rho_1i_value != 0) && (Wi_value != 0)) {
      expDenominator = 0.118 * rho_1i_value * Math.pow(Wi_value, rho_2i.getValue(_time));
      hi = 0.5 / (Math.pow(expDenominator, 1.19));
    } else {
      String message = "Illegal value denominator rho_1i=" + rho_1i_value + " or Wi=" + Wi_value + " in equation F2.";
      throw new IllegalArgumentException(message);
    }
    return hi;
  }

  /**
   * Calculates li=Wi^0.294
   * @return an li value.
   */
  private double calculate_li(double _time) {
    double li = 0.0;

    // Example: Wi=100 gives 100^0.294 ≈ 3.87.
    li = Math.pow(((ODEDerivedParameter) Wi).getValue(_time), 0.294);
    return li;
  }

  /**
   * Calculates the Lamellar Graetz number:
   * Nzgi=(li*Dow)/(hi^2*Vi)
   * where Dow is the diffusivity of oxygen in water,
   *       Vi is the velocity of water through the gills
   * @return an Nzgi value.
   * @throw IllegalArgumentException in case of zero values in the parameters.
   */
  private double calculate_Ngzi(double _time, double _li, double _hi, double _Vi) throws IllegalArgumentException {
    double Ngzi = 0.0;

    if ((_hi != 0) && (_Vi != 0)) {
      Ngzi = (_li * Dow.getValue(_time)) / (Math.pow(_hi, 2) * _Vi);
    } else {
      String message = "Illegal value denominator hi=" + _hi + " or Vi=" + _Vi + " in equation F3.";
      throw new IllegalArgumentException(message);
    }
    return Ngzi;
  }

  /**
   * Calculates the velocity of water through the gills:
   * Vi=(delta_P*hi^2)/(3*mu_w*li)
   * where delta_P is the pressure drop through the gills,
   *       mu_w is the viscosity of water,
   *       li and hi are gill parameters.
   * @return a Vi value.
   */
  private double calculate_Vi(double _time, double _li, double _hi) throws IllegalArgumentException {
    double Vi = 0.0;
    double delta_P_value = delta_P.getValue(_time);
    double mu_w_value = mu_w.getValue(_time);

    if ((mu_w_value != 0) && (_li != 0)) {
      // With hi left at 0.0 by a failed calculate_hi, Vi comes out 0.0. Ngzi then throws, and the
      // final check in calculateValue reports the failure.
      Vi = (delta_P_value * Math.pow(_hi, 2)) / (3 * mu_w_value * _li);
    } else {
      String message = "Illegal value denominator mu_w=" + mu_w_value + " or li=" + _li + " in equation F5.";
      throw new IllegalArgumentException(message);
    }
    return Vi;
  }

  /**
   * Calculates a value of an effective gill lamella water side mass transport coefficient:
   * kwbi=[Dow/hi]*[(1-0.99*exp(-0.66*Nzgi))/(0.5*Nzgi)],
   * the result is multiplied by 36 to give m/h.
   * return a kwbi value.
   * @throw IllegalArgumentException in case of zero values in the parameters.
   */
  protected double calculateValue(double _time) throws IllegalArgumentException {
    double hi = 0.0;
    double li = 0.0;
    double Vi = 0.0;
    double Ngzi = 0.0;
    double result = 0.0;
    double brackets = 0.0;

    try {
      hi = calculate_hi(_time);
    } catch (IllegalArgumentException e) {
      System.err.println("KwbiODEDerivedParameter IllegalArgumentException in finding a hydraulic width of gill lamella:");
      System.err.println(e.getMessage());
    }
    li = calculate_li(_time);

    try {
      Vi = calculate_Vi(_time, li, hi);
    } catch (IllegalArgumentException e) {
      System.err.println("KwbiODEDerivedParameter IllegalArgumentException in finding a velocity of water through the gills:");
      System.err.println(e.getMessage());
    }

    try {
      Ngzi = calculate_Ngzi(_time, li, hi, Vi);
    } catch (IllegalArgumentException e) {
      System.err.println("KwbiODEDerivedParameter IllegalArgumentException in finding a Lamellar Graetz number of the gill lamella:");
      System.err.println(e.getMessage());
    }
    // A zero hi or Ngzi is rejected. The next step divides by both.
    if ((hi != 0) && (Ngzi != 0)) {
      brackets = (1 - 0.99 * Math.exp(-0.66 * Ngzi)) / (0.5 * Ngzi);
      result = (Dow.getValue(_time) * brackets) / hi;
      // unit conversion to m/h
      result *= 36.0;
    } else {
      String message = "Illegal value denominator hi=" + hi + " or Ngzi=" + Ngzi + " in equation F1.";
      throw new IllegalArgumentException(message);
    }
    return result;
  }

  /**
   * Method is used by a wrapped DerivedParameter (in case if
   * calculation process depends on the list of values)
   * to get the intermediate values hi, li, Vi and Ngzi.
   * @params given time of the model run
   * @return an ArrayList of calculated values
   */
  public List getCalculatedValues(double _time) throws IllegalArgumentException {
    double hi = 0.0;
    double li = 0.0;
    double Vi = 0.0;
    double Ngzi = 0.0;
    double result = 0.0;
    double brackets = 0.0;

    // The list holds Double values in the order hi, li, Vi, Ngzi. A step that failed contributes
    // 0.0.
    ArrayList list = new ArrayList();

    try {
      hi = calculate_hi(_time);
    } catch (IllegalArgumentException e) {
      System.err.println("KwbiODEDerivedParameter IllegalArgumentException in finding a hydraulic width of gill lamella:");
      System.err.println(e.getMessage());
    }
    list.add(new Double(hi));
    li = calculate_li(_time);
    list.add(new Double(li));

    try {
      Vi = calculate_Vi(_time, li, hi);
    } catch (IllegalArgumentException e) {
      System.err.println("KwbiODEDerivedParameter IllegalArgumentException in finding a velocity of water through the gills:");
      System.err.println(e.getMessage());
    }
    list.add(new Double(Vi));

    try {
      Ngzi = calculate_Ngzi(_time, li, hi, Vi);
    } catch (IllegalArgumentException e) {
      System.err.println("KwbiODEDerivedParameter IllegalArgumentException in finding a Lamellar Graetz number of the gill lamella:");
      System.err.println(e.getMessage());
    }
    list.add(new Double(Ngzi));

    // The list is returned only if hi and Ngzi are nonzero. Otherwise the F1 exception is thrown,
    // the same as in calculateValue.
    if ((hi != 0) && (Ngzi != 0)) {
      brackets = (1 - 0.99 * Math.exp(-0.66 * Ngzi)) / (0.5 * Ngzi);
      result = (Dow.getValue(_time) * brackets) / hi;
    } else {
      String message = "Illegal value denominator hi=" + hi + " or Ngzi=" + Ngzi + " in equation F1.";
      throw new IllegalArgumentException(message);
    }
    return list;
  }
}
