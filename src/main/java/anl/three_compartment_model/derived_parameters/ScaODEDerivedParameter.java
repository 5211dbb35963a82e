package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

/**
 * Derived parameter calculates the air Schmidt number according to the temperature:
 * Sca = viscosity / dg
 * where
 * viscosity (a function of temperature) is the kinematic air viscosity
 * dg is the molecular diffusion coefficient of a gas in air
 */
public class ScaODEDerivedParameter extends ODEDerivedParameter {
	
	private ODEParameter T;	
	
	public ScaODEDerivedParameter(ODEParameter _T) {
		super("Sca", "none");
		T = _T;		
	}

	protected double calculateValue(double _time) throws IllegalArgumentException {
                double temp = T.getValue(_time);
		// The pressure is fixed at 1.0. Only the temperature varies with time.
		double pressure = 1.0;
                double volA = 20.09875;
		double volB = 102.375;
                double mA = 28.97; //air
                double mB = 112.56;
		// An ad-hoc formula for air kinematic viscosity
		double viscosity = 0.1346 + ((temp > 0)? (0.000935 * temp) : 0);
		// simplified equation of the molecular diffusion coefficient of a gas
                double mr = (mA + mB) / (mA * mB);
                // The temperature is converted to kelvin by adding 273.15 before the 1.75 power.
                double dgTop = 0.001 * Math.pow((temp + 273.15), 1.75) * Math.sqrt(mr);
                double dgBot = pressure * Math.pow((Math.pow(volA, 0.3333) + Math.pow(volB, 0.3333)), 2);
                double dg = dgTop / dgBot;
		// actually, it only works when the denominator is not 0.
		return viscosity / dg;
  }
}
