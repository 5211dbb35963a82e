package anl.three_compartment_model.derived_parameters;

import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;

/**
 * <p>Title: Abwi derived parameter </p>
 * <p>Description: Used to get the reactive surface area of one species of fish </p>
 */

public class AbwiODEDerivedParameter extends ODEDerivedParameter
{

    //parameter that is calculated using intermediate parameters from the look up table
    /**
     * The A_bw,i algorithm is converted to the following code:
     * Sg_i = s1_i * Wi^s2_i    // Sg_i constants are from Table 1
     * A_bwi = 0.5 * Sg_i * Conversion_factor(m^2/cm^2)   
     * Wi is the weight of a species of fish as the output of Wi_DerivedParameter
     *  ODEParameter s1i; - the value is from Table 1
     *  ODEParameter s2i;- the value is from Table 1
    
  	*/
	
/**
 * The weight of a fish
 */
	Wi_ODEDerivedParameter Wi;
	
/**
 * the constants for Sg_i eq. see Table 1
 */
		
	ODEParameter s1i;
	ODEParameter s2i;
	
		public AbwiODEDerivedParameter( Wi_ODEDerivedParameter _Wi,ODEParameter _s1i,ODEParameter _s2i)
    {
        super("Abwi","m^2");
        this.Wi = _Wi;
        this.s1i=_s1i;
	  	this.s2i=_s2i;
    }

		private double calculate_Sgi(double _time)
	{
	    double Sgi=0.0;
	    // The allometric surface area is Sg = s1 * Wi^s2, in cm^2.
	    Sgi =  this.s1i.getValue(_time)*Math.pow(this.Wi.getValue(_time),this.s2i.getValue(_time));
		return Sgi;
	}

    protected double calculateValue(double _time)
        throws IllegalArgumentException
    {
        double Sgi = 0.0;
      	double Abwi = 0.0;
		Sgi = calculate_Sgi(_time);
		Abwi= 0.5 * Sgi;
        // Half of Sg is used, then converted from cm^2 to m^2 by 1e-4. Example: s1=10, s2=0.5,
        // Wi=100 gives Sg=100, so Abwi = 50 cm^2 = 0.005 m^2.
        return Abwi * 0.0001; //convert to units of m^2
    }
}
