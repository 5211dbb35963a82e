package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

public class Ua_starODEDerivedParameter extends ODEDerivedParameter {

  ODEParameter U10;
  ODEParameter z0;
  ODEParameter L;


  public Ua_starODEDerivedParameter(ODEParameter _U10, ODEParameter _z0, ODEParameter _L) {
    super("Ua_star", "m/hr");
    U10 = _U10;
    z0 = _z0;
    L = _L;
  }

  /**
   * Calculates a dimensionless flux-gradient function which describes
   * the variation of wind or temperature with height from the surface
   * in the lowest region of the marine atmospheric boundary layer.
   */
  private double calculatePhi_m(double _z_L) {
    // The stable branches meet at z/L=1: 1+6*1 and 6+1 both give 7.
    double Beta_m = 6;
    double Gamma_m = 19.3;
    double result = 0.0;

    if (_z_L < 0) {
      // Example: z/L=-1 gives 20.3^-0.25 ≈ 0.471.
      result = Math.pow((1 - Gamma_m * _z_L), -0.25);  // unstable condition
    } else {
      if (_z_L >= 1) {
        result = Beta_m + _z_L;
      } else {
        result = 1 + Beta_m * _z_L;
      }
    }
    return result;
  }

  /**
   * Calculates air-side friction velocity:
   * Ua_star = k*U10/(ln(z/z_0)-Phi_m(z/L)*(z/L)+Phi_m(z/L)*(z_0/L)),
   * where k = 0.4, z = 10 meters, z_0 is the marine boundary layer roughness,
   * z/L is the Monin-Obukhov stability function, Phi_m(z/L) is the dimensionless
   * flux-gradient function.
   * Returns 1.0 if U10 is zero.
   * @throw IllegalArgumentException exception in case of
   * zero values in the denominators of the equation.
   */
  protected double calculateValue(double _time) throws IllegalArgumentException {
    double k = 0.4; // dimensionless von Karman constant
    double z = 10;
    double Phi_m = 0.0;
    double z_L = 0.0;
    double L_value = L.getValue(_time);
    double z0_value = z0.getValue(_time);
    double part1 = 0.0;
    double part2 = 0.0;
    double part3 = 0.0;
    double denominator = 0.0;
    double result = 0.0;

    // This returns before L and z0 are checked. With zero wind, a zero L or z0 does not throw.
    if (U10.getValue(_time) == 0) {
      return 1.0;
    }

    // it can not be 0
    if (L_value != 0) {
      z_L = z / L_value;
      Phi_m = calculatePhi_m(z_L);
      if (z0_value != 0) {
        part1 = Math.log(z / z0_value);
        part2 = Phi_m * z_L;
        part3 = Phi_m * z0_value / L_value;
        denominator = part1 - part2 + part3;
        if (denominator != 0) {
          result = ((U10.getValue(_time)) * k) / denominator;
        } else {
          // A zero denominator falls back to k*U10 instead of throwing.
          result = U10.getValue(_time) * k;
        }
      } else {
        String message = "Illegal value of roughness height z0=" + z0_value + ".";
        throw new IllegalArgumentException(message);
      }
    } else {
      String message = "Illegal value of Monin_Obukhov length=" + L_value + ".";
      throw new IllegalArgumentException(message);
    }
    return result;
  }
}
