package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

/**
 * Air-side mass transfer coefficient kg. The Reynolds number is kept in the field Reo between
 * steps, so calculateReynoldsNumber must run before calculate_B2 or calculate_B3 read it.
 */
public class KgODEDerivedParameter extends ODEDerivedParameter {

  ODEParameter Ua_star;
  ODEParameter U10;
  ODEParameter Sca;
  ODEParameter z0;  // hydrodynamic roughness
  ODEParameter nu_a; // molecular viscosity of air
  
  /**
   * Constant multiplier on the U10/Ua_star term in both the B2 and the B3 equations.
   */
  int Ed_plus = 1;
  /**
   * Set only by calculateReynoldsNumber. If that call throws, the value from the previous call
   * stays in place.
   */
  double Reo = 0;
  
  public KgODEDerivedParameter(ODEParameter _Ua_star, ODEParameter _z0, ODEParameter _Sca, ODEParameter _U10, ODEParameter nu_a) {
    super("kg", "m/h");
    Ua_star = _Ua_star;
    z0 = _z0;
    Sca = _Sca;
    U10 = _U10;
    this.nu_a = nu_a;
  }

  /**
   * Calculates the empirical constant
   * B2=Ua_star/[E_d^+(U_10/Ua_star-5)+7.3*(Re_0^0.25)*sqrt(Sc_a)]
   * used for Re_0 >= 2.
   @throw IllegalArgumentException if the denominator is zero
   */
  private double calculate_B2(double _time) throws IllegalArgumentException {
    double result = 0.0;
    double element = 0.0;
    double element1 = 0.0;
    double element2 = 0.0;
    double u10_value = U10.getValue(_time);
    double ustar_value = Ua_star.getValue(_time);
    double schmidt_a = Sca.getValue(_time);
    // avoid zeros grid points for division
    if (u10_value == 0) {
      u10_value = 1.0;
    }
    // Ua_star is not zero here, because calculateValue checks it before calling this method.
    element1 = Ed_plus * (u10_value / ustar_value - 5);
    element2 = 7.3 * Math.pow(Reo, 0.25) * Math.pow(schmidt_a, 0.5);
    element = element1 + element2;
    if (element != 0) {
      result = ustar_value / element;
    } else {
      String message = "Illegal value of denominator=" + element + " in B2 equation calculation.";
      throw new IllegalArgumentException(message);
    }
    return result;

  }
  
  /**
   * Calculates the empirical constant
   * B3=Ua_star/[E_d^+(U_10/Ua_star-13.5)+13.6*(Sc_a)^0.66]
   * used for Re_0 <= 0.13.
   @throw IllegalArgumentException if the denominator is zero
   */
  private double calculate_B3(double _time) throws IllegalArgumentException {
    double result = 0.0;
    double element = 0.0;
    double element1 = 0.0;
    double element2 = 0.0;
    double u10_value = U10.getValue(_time);
    double ustar_value = Ua_star.getValue(_time);
    double schmidt_a = Sca.getValue(_time);
    // avoid zeros grid points for division
    if (u10_value == 0) {
      u10_value = 1.0;
    }
    // Example: Ua_star=0.5, U10=10, Sca=1 gives 6.5 + 13.6 = 20.1, so B3 = 0.5/20.1 ≈ 0.0249.
    element1 = Ed_plus * (u10_value / ustar_value - 13.5);
    element2 = 13.6 * Math.pow(schmidt_a, 0.66);
    element = element1 + element2;
    if (element != 0) {
      result = ustar_value / element;
    } else {
      String message = "Illegal value of denominator=" + element + " in B3 equation calculation.";
      throw new IllegalArgumentException(message);
    }
    return result;
  }

  /**
   * Sub-method which calculates the modified Reynolds number
   * Re_0 = Ua_star * z0 / nu_a
   * where Ua_star value from the corresponding Ua_star DerivedParameter
   * z0 - air side roughness parameter
   * nu_a -  air kinematic viscosity
   * @param _time - corresponding model time
   @throw IllegalArgumentException if nu_a is zero
   */
  private void calculateReynoldsNumber(double _time) throws IllegalArgumentException {
    double nu_a_value = nu_a.getValue(_time);
    double z0_value = z0.getValue(_time);
    double ustar_value = Ua_star.getValue(_time);
    if (nu_a_value != 0) {
      // A zero friction velocity or zero roughness gives Reo=0 instead of an error. Reo=0 then
      // selects the B3 branch.
      if ((ustar_value != 0)&& (z0_value != 0)) {
        Reo = ustar_value * (z0_value / nu_a_value);
      } else {
        // somebody is equal to the zero, but all cell should have
        // some values, so Reo=0
        Reo = 0.0;
      }
    } else {
      String message = "Illegal volume of the air compartment nu_a=" + nu_a;
      throw new IllegalArgumentException(message);
    }
  }
  
  /**
   * Calculates a value of the air side mass transfer coefficient:
   * kg = B2 if Reo >= 2; B3 if Reo <= 0.13;
   * linear interpolation between B2 and B3 if 0.13 < Reo < 2.
   @throw IllegalArgumentException
   */
  protected double calculateValue(double _time) throws IllegalArgumentException {
    double result = 0.0;
    double result1 = 0.0;
    double result2 = 0.0;

    try {
      // A failure here is only printed, and Reo keeps its earlier value.
      calculateReynoldsNumber(_time);
    } catch (IllegalArgumentException e) {
      System.err.println("KgODEDerivedParameter IllegalArgumentException in finding a ReynoldsNumber:");
      System.err.println(e.getMessage());
    }

    // A negative Sca is rejected because Math.pow of a negative number to 0.25 or 0.66 gives NaN.
    // A zero Ua_star is rejected because both B equations divide by it.
    if ((Ua_star.getValue(_time) != 0) && (Sca.getValue(_time) >= 0)) {
      // A failed B2 or B3 call is printed and not rethrown, so 0.0 is returned.
      if (Reo >= 2) {
        try {
          result = calculate_B2(_time);
        } catch (IllegalArgumentException e) {
          System.err.println("KgODEDerivedParameter IllegalArgumentException in finding a value(B2):");
          System.err.println(e.getMessage());
        }
      } else {
        if (Reo <= 0.13) {
          try {
            result = calculate_B3(_time);
          } catch (IllegalArgumentException e) {
            System.err.println("KgODEDerivedParameter IllegalArgumentException in finding a value(B3):");
            System.err.println(e.getMessage());
          }
        } else {
          // 0.13 < Reo < 2
          try {
            result1 = calculate_B2(_time);
            result2 = calculate_B3(_time);
          } catch (IllegalArgumentException e) {
            System.err.println("KgODEDerivedParameter IllegalArgumentException in finding a value:");
            System.err.println(e.getMessage());
          }
          // 1.87 is the width of the interval, 2 - 0.13. If either call above failed, its term is
          // 0.0 in this blend.
          result = (Reo - 0.13) * (result1 - result2) / 1.87 + result2;
        }
      }
    } else {
      String message = "Illegal value of air side friction velocity=" + Ua_star.getValue(_time) + " or air side Schmidt number=" + Sca.getValue(_time);
      throw new IllegalArgumentException(message);
    }
    return result;
  }
}
