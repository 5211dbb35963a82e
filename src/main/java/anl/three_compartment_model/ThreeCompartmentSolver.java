package anl.three_compartment_model;

import anl.lsode.LSODEFunctionData;
import anl.lsode.LSODEJacobianMatrixFunctionData;
import anl.lsode.LSODESolver;
import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;
import anl.three_compartment_model.derived_parameters.HawODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.HwaODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.KgODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.KwODEDerivedParameter;

/**
 * <p>Title: Three compartment model</p>
 * <p>Description: LSODE solver for the air, water and biota compartments.</p>
 */

public class ThreeCompartmentSolver extends LSODESolver
{
  /**
   * Boolean.getBoolean reads the system property once, when the instance is built. Only the text
   * "true", in any case, turns on the tab-separated trace that odeFunction prints.
   */
  boolean debug = Boolean.getBoolean("anl.3cm.debug");
  
  /**
   * The ODE dependent variable air concentration (g/m^3).
   */
  ODEDependentVariable Ca;
  
  /**
   * The ODE dependent variable water concentration (g/m^3).
   */
  ODEDependentVariable Cw;
  
  /**
   * The flow rate (inleak) of air(m^3/hr).
   */
  ODEParameter Qa_in;
  
  /**
   * The air concentration of chemical (gmol/L).
   */
  ODEParameter Ca_in;
  
  /**
   * The outleak of air (m^3/hr).
   */
  ODEParameter Qa_out;
  
  /**
   * The scavenging ratio used in calculating wet deposition (dimensionless).
   */
  ODEParameter Rhat;

  /**
   * The air-water interface (m^2).
   */
  ODEParameter Aaw;
  
  
  /**
   * The air-water interface (m^2).
   * (Same as Aaw)
   */

  ODEParameter Awa;
  
  /**
   * The decay rate constant in the air (1/yr) -> stays in years, undergoes conversion within the calculations
   */
  ODEParameter Lambda_g;

  /**
   * The overall mass transfer coefficient between air and water (m/hr).
   */
  ODEParameter Kaw;

  /**
   * The air to water ratio.
   * (dimensionless).
   */
  HawODEDerivedParameter Haw;
  
  /**
   * The areal atmospheric particle burdens (kg/km^2).
   */
  ODEParameter XIa;
  
  /**
   * The aerosol degradation rate constant in air (1/s).
   */
  ODEParameter ka_r;

  /**
   * The over water box air volume (m^3).
   */
  ODEParameter Va;
  
  /**
   * Chemical source to the air.
   */
  ODEParameter Sa;

  /**
   * The air/water partition coefficient (units? -- I think dimensionless).
   */
  ODEParameter Hmix;

  /**
   * The resuspended area in light of the time-dependent fraction (dimensionless).
   */
  ODEParameter L;
  
  /**
   * The air to water ratio (dimensionless).
   */
  ODEParameter Haw_unit;
  
  /**
   * The temperature (K).
   */
  ODEParameter T;

  /**
   * The gas phase mass transfer coefficient (m/hr).
   */
  ODEParameter Scw;
  
  /**
   * The wind speed (m/s).
   */
  ODEParameter U10;
  
  /**
   * The Schmidt number based on air viscocity, etc.(dimensionless).
   */
  ODEParameter Sca;

  /**
   * The setup parameter, used for calculations of Wet Deposition (units?)
   */
  ODEParameter z0;
  
  /**
   * The fetch, used in the eq. for wet deposition.
   */
  ODEParameter fetch;
  
  /**
   * Particle deposition velocity (cm/s).
   */
  ODEParameter nu_a;
  
  /**
   * The volume (net volume?) corrected for the solids and biotic loadings (m^3).
   */
  ODEParameter Vw;
  
  /**
   * The chemical water inleak (flow?) (L/hr).
   */
  ODEParameter Qw_in;
  
  /**
   * The advected chemical concentration water (gmol/L) .
   */
  ODEParameter Cw_in;
  
  /**
   * The chemical water outleak.
   */
  ODEParameter Qw_out;

  /**
   * The water to air partition coefficient, a reciprocal of Hwa (dimensionless).
   */
  HwaODEDerivedParameter Hwa;

  /**
   * The chemical mass transfer coefficient from water to air (dimensionless).
   */
  ODEParameter Kwa;
  
  /**
   * The suspended solids and colloidal organic carbon levels (kg/L/3.6).
   */
  ODEParameter XIw;

  /**
   * The rate constant for chemical degradation in water (1/yr).
   */
  ODEParameter kw_r;
  
  /**
   * Chemical load to the water compartment (gmol/s).
   */
  ODEParameter Sw;
  
  /**
   * The chemical "available" for volitization (gmol/L).
   */
  ODEParameter Ua_star;

  /**
   * The bulk phase (air) mass transfer coefficient (m/hr).
   */
  KgODEDerivedParameter kg;
  
  /**
   * The bulk phase mass (water) transfer coefficient (m/hr).
   */
  KwODEDerivedParameter kw;
  
  /**
   * The biotic parameters ().
   */
  BiotaParameters[] biota;

  
    /** 
     * Creates a new ODE array of dependent variables and parameters.  The size of the array is 
     * equal to the number of equations.  
     * Equations are numbered beginning at 0, so if the number of equations is 5, then
     * the equation numbers range from 0 to 4.
     **/
    public ThreeCompartmentSolver(int methodFlags, int numberOfEquations)
    {
      super(methodFlags, numberOfEquations);
    }

    /** 
     * Creates a new ODE array of dependent variables and parameters.  The size of the array is 
     * equal to the number of equations.  
     * Equations are numbered beginning at 0, so if the number of equations is 5, then
     * the equation numbers range from 0 to 4.
     **/
    public ThreeCompartmentSolver(int methodFlags, int numberOfEquations, int ml, int mu)
    {
      super(methodFlags, numberOfEquations, ml, mu);
    }

    /**
     * Absorption into the air.  Here the single-compartment Kaw*Awa*(Ca - Cw*Haw) 
     * equation is used.
     */
    protected double calcAbsorptionAir(double time) 
    {
      // This is negative when Ca exceeds Cw*Haw, so the air loses mass to water, and it is zero at
      // equilibrium. Example: Kaw=2, Awa=10, Ca=3, Cw=1, Haw=1 gives -2*10*(3-1) = -40.
      double result = -Kaw.getValue(time)*Awa.getValue(time)*(Ca.getValue(time) -
        Cw.getValue(time) * Haw.getValue(time));
      return result;
    }

    /**
     * Advection into the air (Q_a_in NOTE already multipled by the concentration 
     * Cain).  Q_in*C_in for air.
     */
    protected double calcAdvectionIntoAir(double time)
    {
      // This is a positive source for y[0]. It reads no state, so it does not change with Ca.
      return Qa_in.getValue(time)*Ca_in.getValue(time);
    }

    /**
     * Advection into the water ** (Q_w_in NOTE already multipled by the concentration Cwin).  This is Q_in*C_in for water,
     * NOTE:  Cw_in is a constant!
     */
    protected double calcAdvectionIntoWater(double time)
    {
      return Qw_in.getValue(time)*Cw_in.getValue(time);
    }

    
    /**
     * Advection out of the air (Q_a_in NOTE: already multipled by the concentration 
     * Ca).
     */
    protected double calcAdvectionOutOfAir(double time)
    {
      // The minus sign makes this a loss. With Ca = y[0]/Va the term is first order in the air
      // mass.
      return -Qa_out.getValue(time)*(Ca.getValue(time))*1.0;
    }

    /**
     * Advection out of the water (Q_w_out NOTE: already multipled by the concentration Cw).
     */
    protected double calcAdvectionOutOfWater(double time)
    {
      return -Qw_out.getValue(time)*(Cw.getValue(time))*1.0;
    }

    /**
     * Biotic uptake.  This is the absorption of chemical
     * with a uptake rate of k_w_b and respiration rate of k_b_w.
     */
    protected double calcBiotaUptake(double time, BiotaParameters _b)
    {
      double result = 0.0;
      // This is positive when Cw exceeds Cbi*rho_bi/Hbwi, so the organism gains chemical from
      // water. The water equation subtracts the same value, which keeps the exchange balanced. A
      // zero Hbwi gives an infinite or NaN value here rather than an exception, since this is
      // double arithmetic.
      result = _b.getKwbi().getValue(time)*_b.getAbwi().getValue(time)*(Cw.getValue(time)- (_b.getCbi().getValue(time)*(1/_b.getHbwi().getValue(time))*_b.getrho_bi().getValue(time)));
      return result;
    
  }
    
     
    /**
     * Degradation in the air (funtion of the reactive area and the area resistance 
     * toward particle-bound oxidation, K_A).  This was formaly called Corrosion
     * and dissipation, and was defined as the ambient particle burden, and the 
     * aerosol degradation rate constant, times the air concentration.  This 
     * resulted in a flux through the air, normalized through area. 
     */
    protected double calcDegradationInAir(double time)
    {
      double result = 0.0;

      //TODO figure out the units here

      result = -XIa.getValue(time)*ka_r.getValue(time)*Ca.getValue(time)*Va.getValue(time);
      return result;

    }

    /**
     * Degradation in prey
     * (formarly dissipation in the biota)This is equal to 
     * the rate constant for loss of chemical to all processes (includes all
     * debt terms), except for the loss to water
     * due to dissolved species and bacterial degradation.
     */
   protected double calcDegradationInBiota(double time, BiotaParameters _b)
    {
     return -_b.getXIbi().getValue(time)*_b.getk_bi_r().getValue(time)*_b.getCbi().getValue(time);
  }
 
    /**
     * Degradation in the water.
     */
    protected double calcDegradationInWater(double time)
    {
      double result = 0.0;

      //NOTE:  Here we have an issue because the XIw (suspended solids)
      //is in kg/L. But we need units of kg here.  Thus we need to
      //multiply by the volume of the cell.
      result = -XIw.getValue(time)*kw_r.getValue(time)*Cw.getValue(time)*Vw.getValue(time);
      return result;
   }
    
    /**
     * Mechanical release.
     */
  public double calcMechanicalRelease(double time, BiotaParameters _b)
    {
      return -_b.getEi().getValue(time)*_b.getCei().getValue(time);
    }
  
  /**
   * Mechanical uptake.
   */
  public double calcMechanicalUptake(double time, BiotaParameters _b)
    {
      //Note that the Cbi has a superscript P
	return _b.getCbi_p().getValue(time)*_b.getFi_p().getValue(time);
    }
   
    /**
     * The basic LSODE ODE function.
     * @param fd The LSODE function data.
     */
    protected void odeFunction(LSODEFunctionData fd)
    {
      double uptake=0.0;
      double mechUptake=0.0;
      int preyIdx=-1;
      int predIdx=-1;

      //An array of the derivatives (ordered)
      double[] ydot = fd.getYdot();
      
      //An array of the dependent variables (ordered)
      double[] y = fd.getY();

      //Real world time
      double _time = fd.getT();
      
      // The header lines print each time the function is evaluated at exactly time 0. The rows
      // printed further down follow the same column order.
      if (debug && _time == 0) {
        System.out.println("predator:\ttime\tFeeding\tuptakeViaGills\tmechanicalRelease\tdegradationInBbiota");
        System.out.println("prey:\ttime\tuptakeViaGills\tmechanicalRelease\tdegradationInBbiota");
        System.out.println("air:\ttime\tAdvectionIn\tAdvectionOut\tWetRemoval\tAbsorption\tDegradationInAir\tAirSource");
        System.out.println("water:\ttime\tAdvectionIn\tAdvectionOut\tWetDeposition\tVolitilization\tDegradationInWater\tWaterSource\tPredatorRreleaseViaGills\tPreyReleaseViaGills");
      }
      
      
      //Convert the masses to concentrations, except at the initial time
      if (_time != 0) {
        // y holds masses (concentration times volume or body weight), so they are turned back into
        // concentrations before any calc method reads Ca, Cw or Cbi. Moving this after the rate
        // terms would make those terms use the previous values. Example: y[0]=50 and Va=10 give
        // Ca=5. At time 0 the values already set on Ca, Cw and Cbi are used unchanged. Organism i
        // maps to y[i+2], so y must hold at least biota.length+2 entries.
        Ca.setValue(((y[0])/(Va.getValue(_time))));
        Cw.setValue(((y[1])/(Vw.getValue(_time))));
        for (int i=0;i<biota.length;i++){
          //This is in concentration units...and hence it must be converted to mass units when being used
        biota[i].getCbi().setValue(y[i+2]/(biota[i].Wi.getValue(_time)));
        }
      }

  // The trace reads y[3] and biota[1], so with debug on there must be at least two biota entries.
  if (debug) {
    System.out.println("y:\t"+_time+"\t"+y[0]+"\t"+y[1]+"\t"+y[2]+"\t"+y[3]);
    System.out.println("(Ca,Cw,Cprey,Cpred):\t"+_time+"\t"+
                       Ca.getValue(_time)+"\t"+
                       Cw.getValue(_time)+"\t"+
                       biota[0].Cbi.getValue(_time)+"\t"+ 
                       biota[1].Cbi.getValue(_time));
    System.out.println("(Va,Vw,Wprey,Wpred):\t"+_time+"\t"+
		       Va.getValue(_time)+"\t"+
		       Vw.getValue(_time)+"\t"+
		       biota[0].Wi.getValue(_time)+"\t"+
		       biota[1].Wi.getValue(_time));
  }

   //assume that the value in the Cbi is in gmol/g and this is in units of body weight, hence we multiply by 
        // Wi.getValue(_time)
       for (int i=0;i<biota.length;i++){
         // A nonzero M marks a predator, which also gains the feeding term from
         // calcMechanicalUptake. Any other entry gets only gill exchange, release and degradation.
         if (biota[i].getM().getValue(_time) != 0){
          predIdx = i;
          if (debug) {
            System.out.println("predator:\t"+_time+"\t"+calcMechanicalUptake(_time, biota[i])+"\t"+
                calcBiotaUptake(_time, biota[i])+"\t"+calcMechanicalRelease(_time, biota[i])
                +"\t"+calcDegradationInBiota(_time, biota[i]));
          }
         ydot[i+2] = calcMechanicalUptake(_time, biota[i]) + calcBiotaUptake(_time, biota[i]) + calcMechanicalRelease(_time, biota[i])
               + calcDegradationInBiota(_time, biota[i]);

         }
         else{
           preyIdx = i;
           if (debug) {
             System.out.println("prey:\t"+_time+
		     "\t"+calcBiotaUptake(_time, biota[i])+"\t"+calcMechanicalRelease(_time, biota[i])
                 +"\t"+calcDegradationInBiota(_time, biota[i]));
           }
           ydot[i+2] = calcBiotaUptake(_time, biota[i]) + calcMechanicalRelease(_time, biota[i])
               + calcDegradationInBiota(_time, biota[i]);

         }
         
       
     }
      
  //end of biota compartment dy/dt's
      
  // "Air" dy1/dt-compartment
      //add in the sources and sinks to the differential equation for Air
        
        if (debug) {
	  System.out.println("air:\t"+_time+
			     "\t"+calcAdvectionIntoAir(_time)+"\t"+calcAdvectionOutOfAir(_time)+
			     "\t"+calcWetRemoval(_time)+"\t"+
			     calcAbsorptionAir(_time)+"\t"+
			     calcDegradationInAir(_time)+
			     "\t"+Sa.getValue(_time));
	}
	
        // calcWetRemoval is the negative of calcWetDeposition, so the mass washed out of the air
        // here is the mass the water equation gains.
        ydot[0] = calcAdvectionIntoAir(_time) + calcAdvectionOutOfAir(_time) + calcWetRemoval(_time)
        + calcAbsorptionAir(_time) + calcDegradationInAir(_time)
        + Sa.getValue(_time);// S_A

        //Lastly Water compartment
        if (debug) {
	  // The water sum below subtracts gill uptake for biota[0] and biota[1] only, so exactly two
	  // biota entries are assumed. With a third entry, its y would change without a matching
	  // change in water. With fewer than two, ArrayIndexOutOfBoundsException is thrown.
	  System.out.println("water:\t"+_time+
			     "\t"+calcAdvectionIntoWater(_time)+"\t"+
			     calcAdvectionOutOfWater(_time)+"\t"+calcWetDeposition(_time)+
			     "\t"+calcVolatilizationWater(_time)+
			     "\t"+calcDegradationInWater(_time)+
			     "\t"+Sw.getValue(_time)+
			     "\t"+-calcBiotaUptake(_time, biota[0])+
			     "\t"+-calcBiotaUptake(_time, biota[1]));
	}
	
        //dy2/dt
        ydot[1] = calcAdvectionIntoWater(_time) + calcAdvectionOutOfWater(_time) + calcWetDeposition(_time)+
          calcVolatilizationWater(_time) - calcBiotaUptake(_time, biota[0]) - calcBiotaUptake(_time, biota[1]) + calcDegradationInWater(_time)
          + Sw.getValue(_time);
	
	if (debug) {

	  System.out.println("ydot:\t"+_time+"\t"+ydot[0]+"\t"+ydot[1]+"\t"+ydot[2]+"\t"+ydot[3]);
	}
	
    }
    

    protected void jacobianMatrixFunction(LSODEJacobianMatrixFunctionData jmfd)
    {
        
    }
        

    /**
     * Flux from air to water (wet deposition, gmol/day).
     * 
     * lambda_g is in 1/day
     */
    
    protected double calcWetDeposition(double time)
    {
       return ((Ca.getValue(time))*(Hwa.getValue(time))*Rhat.getValue(time)*Aaw.getValue(time)*Lambda_g.getValue(time));
    }
    
    /**
     * Flux from water to air (volitilization, gmol/day)
     */
    protected double calcVolatilizationWater(double time)
    {
      // This is negative when Cw exceeds Ca*Hwa. Hwa is built as the reciprocal of Haw, so this is
      // zero at the same equilibrium as calcAbsorptionAir, Ca = Cw*Haw.
      return -Kwa.getValue(time)*Aaw.getValue(time) * (Cw.getValue(time) - Ca.getValue(time) * Hwa.getValue(time));
    }
    
    
    /**
     * 
     *  Wet removal to the air.
     *  
     */
    protected double calcWetRemoval(double time)
    {
      // This is kept as the exact negative of calcWetDeposition. Changing one without the other
      // breaks the mass balance between air and water.
      return -calcWetDeposition(time);
    } 

    /**
     * @return Returns the biota.
     */
    public BiotaParameters[] getBiotaParameters() {
        // This returns the stored array itself, not a copy.
        return biota;
    }
    /**
     * @param _biota The biota to set.
     */
    public void setBiotaParameters(BiotaParameters[] _biota) {
      // The array is stored by reference and must be set before odeFunction runs, since a null
      // array fails at biota.length. Its order fixes which y entry each organism uses.
      this.biota = _biota;
    }
}
