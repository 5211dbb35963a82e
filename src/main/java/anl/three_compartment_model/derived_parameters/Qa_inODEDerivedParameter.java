/*
 * Gives a rate as Hmix times the square root of Awa times U10, all read at the same model time,
 * with no checks on the inputs.
 */
package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

/**
 * Derived parameter calculates the air turbulence induced ventilation rate.
 */
public class Qa_inODEDerivedParameter extends ODEDerivedParameter {
	
	ODEParameter Hmix;
	ODEParameter Awa;
        ODEParameter U10;
	
	public Qa_inODEDerivedParameter(ODEParameter _Hmix, ODEParameter _Awa, ODEParameter _U10) {
		super("Qa_in", "m^3/h");
		Hmix = _Hmix;
		Awa = _Awa;
		U10 = _U10;
	}

	protected double calculateValue(double _time) throws IllegalArgumentException {
		double result = 0;

                double u10_value = U10.getValue(_time);
                // A zero wind speed is replaced by 1.0, so the result never falls to zero because
                // of calm wind: Hmix=100 and Awa=400 give 100*20*1=2000.
                if (u10_value == 0) {
                   u10_value = 1.0;
                }

                result = Hmix.getValue(_time) * Math.sqrt(Awa.getValue(_time)) * u10_value;
		
		return result;
	}	
}
