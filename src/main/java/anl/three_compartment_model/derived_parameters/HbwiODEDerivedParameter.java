package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

/**
 * <p>Title: Hbwi derived parameter</p>
 * <p>Description: Used by the three compartment model.
 * This is a concentration of specific lipids in relation to Kow for organic compounds.</p>
 */

public class HbwiODEDerivedParameter extends ODEDerivedParameter
{
    ODEParameter Kow;
    ODEParameter f_Li;
    
    public HbwiODEDerivedParameter(ODEParameter _Kow, ODEParameter _f_Li)
    {
        super("Hbwi","none");
        this.Kow = _Kow;
        this.f_Li = _f_Li;
    }

    /**
     * Hbwi= Kow * f_Li (dimensionless)
     */
    protected double calculateValue(double _time)
        throws IllegalArgumentException
    {
        double result = 0.0;

        // The result is zero when either input is zero, and CeiODEDerivedParameter rejects that
        // value with an exception.
        result = Kow.getValue(_time) * f_Li.getValue(_time);
        return result;
    }
}
