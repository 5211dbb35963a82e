/*
 * Returns Hmix times Awa, each read at the requested time, with no checks on either input.
 */
package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

/**
 * Derived parameter calculates the air compartment volume.
 */
public class VaODEDerivedParameter extends ODEDerivedParameter {

    ODEParameter Hmix;
    ODEParameter Awa;

    public VaODEDerivedParameter(ODEParameter _Hmix, ODEParameter _Awa) {
        super("Va", "m^3");
        Hmix = _Hmix;
        Awa = _Awa;
    }

    protected double calculateValue(double time) throws IllegalArgumentException {
        double result = 0;
        // Zero or negative inputs pass straight through, so Hmix=100 and Awa=400 give 40000.
        result = Hmix.getValue(time) * Awa.getValue(time);
        return result;
    }
}
