/*
 * Holds the parameters of one biota group in the compartmental ODE model: a dependent variable for
 * its toxin concentration, constants read from a biota object, and derived parameters built from
 * both. The constructor links each derived parameter to the constants it is built from and to
 * shared chemical and water parameters taken from the whole-model parameter object. update then
 * refreshes the constants and, outside the base time, the concentration. The whole-model class
 * creates one instance for prey and one for predator.
 */
package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;
import anl.three_compartment_model.derived_parameters.AbwiODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.CeiODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.EiODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.FipODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.HbwiODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.KwbiODEDerivedParameter;
import anl.three_compartment_model.derived_parameters.Wi_ODEDerivedParameter;

import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.ode.ODEMasterModelState;
import gov.zenleza.ode.ODEParameters;

import java.util.Date;

public class ChemicalDispersionModelBiotaODEParamters extends ODEParameters 
{
	/**
	 * The only dependent variable here, in gram-moles of toxin per gram of fish; every other field
	 * is a constant or derived parameter.
	 */
	ODEDependentVariable Cb = null;
	FipODEDerivedParameter F_p = null;	
	ODEParameter Kwb = null;
	ODEParameter Abw = null;
	HbwiODEDerivedParameter Hbw = null;
	ODEConstantParameter rho_b = null;
  ODEParameter E = null;
	ODEParameter Ce = null;
	ODEConstantParameter a_b = null;
	ODEConstantParameter b_b = null;
	ODEConstantParameter c_b = null;
	ODEConstantParameter d_b = null;
	ODEConstantParameter Wo = null;
	Wi_ODEDerivedParameter W = null;
	
	ODEConstantParameter s1 = null;
	ODEConstantParameter s2 = null;
	ODEConstantParameter alpha_f = null;
	ODEConstantParameter f_L = null;
	ODEConstantParameter rho_1 = null;
	ODEConstantParameter rho_2 = null;
	
	
  /*
	 * Creates new <code>ChemicalDispersionModelBiotaODEParamters</code> instance.
	 *
	 * @param execution an <code>Execution</code> value
	 * @param parms the parameters of the whole model, shared by all biota
	 */
	public ChemicalDispersionModelBiotaODEParamters(Execution execution, ChemicalDispersionModelODEParamters parms, double timeScaleFactor) 
	{
    // The time scale factor goes to the base class unchanged, so biota values share the whole
    // model's time scaling.
    super(execution,timeScaleFactor);
		Cb = new ODEDependentVariable("Cbi","gmol toxin / g fish");
		a_b = new ODEConstantParameter("a_bi","none");
		b_b = new ODEConstantParameter("b_bi","none");
		c_b = new ODEConstantParameter("c_bi","none");
		d_b = new ODEConstantParameter("d_bi","none");
		Wo = new ODEConstantParameter("Woi","g");
		f_L = new ODEConstantParameter("f_Li","none");
	  alpha_f = new ODEConstantParameter("alpha_fi","none");
		s1 = new ODEConstantParameter("s1i","cm^2/g^s2i");
		s2 = new ODEConstantParameter("s2i","none");
		rho_1 = new ODEConstantParameter("rho_1i","cm^2/(g m^2)");
		rho_2 = new ODEConstantParameter("rho_2i","none");
		rho_b = new ODEConstantParameter("rho_bi","g fish/m^3 fish");
		
		// W depends only on Wo, a_b and b_b; c_b and d_b reach the model only through F_p on the
		// next line.
		W = new Wi_ODEDerivedParameter(Wo, a_b, b_b);
		F_p = new FipODEDerivedParameter(W, a_b,  b_b,  c_b,  d_b,  alpha_f);
		// E uses F_p, so W, F_p and E must be built in this order, since each constructor takes
		// the previous object.
		E = new EiODEDerivedParameter (F_p, alpha_f);
		// Dow, mu_w and delta_P are read from parms here, so parms must already have created them
		// before this constructor runs; the whole-model constructor creates them before it builds
		// either biota instance.
		Kwb = new KwbiODEDerivedParameter(W, parms.getDow(),parms.getMu_w(),rho_1,rho_2,parms.getDelta_P());
		Abw = new AbwiODEDerivedParameter(W,s1,s2);
		// Hbw combines the shared Kow with this biota's lipid fraction, so prey and predator get
		// separate partition values from one chemical coefficient.
		Hbw = new HbwiODEDerivedParameter(parms.getKow(),f_L);
		// Ce is tied to this instance's Cb, so it follows the concentration of this biota only.
		Ce = new CeiODEDerivedParameter(Hbw,Cb,parms.getKoc(),f_L);
	}

	public ODEConstantParameter getA_b() {
		return a_b;
	}

	public ODEParameter getAbw() {
		return Abw;
	}

	public ODEConstantParameter getAlpha_f() {
		return alpha_f;
	}

	public ODEConstantParameter getB_b() {
		return b_b;
	}

	public ODEConstantParameter getC_b() {
		return c_b;
	}

	public ODEDependentVariable getCb() {
		return Cb;
	}

	public ODEParameter getCe() {
		return Ce;
	}

	public ODEConstantParameter getD_b() {
		return d_b;
	}

	public ODEParameter getE() {
		return E;
	}

	public ODEConstantParameter getF_L() {
		return f_L;
	}

	public FipODEDerivedParameter getF_p() {
		return F_p;
	}

	public HbwiODEDerivedParameter getHbw() {
		return Hbw;
	}

	public ODEParameter getKwb() {
		return Kwb;
	}

	public ODEConstantParameter getRho_1() {
		return rho_1;
	}

	public ODEConstantParameter getRho_2() {
		return rho_2;
	}

	public ODEConstantParameter getRho_b() {
		return rho_b;
	}

	public ODEConstantParameter getS1() {
		return s1;
	}

	public ODEConstantParameter getS2() {
		return s2;
	}

	public Wi_ODEDerivedParameter getW() {
		return W;
	}

	public ODEConstantParameter getWo() {
		return Wo;
	}


  /*
	 * Reads the parameter values of the given biota object.
	 *
	 */
  public void update(MObject biota, Date baseTime, Date fromDate, Date toDate)
  {
		// When toDate is null or equal to baseTime, Cb keeps its current value, but the constants
		// below are still refreshed. The whole-model update treats Ca and Cw the same way.
		if(toDate == null || toDate.equals(baseTime))
			;//skip update of Cb
		else
	    updateODEVariable(Cb,getParameterValue(biota,"biota toxic concentration"),
			                     baseTime,fromDate,toDate);
		
		// Each value is looked up on the biota object by its exact parameter name, so a renamed
		// parameter on that object stops its field from being updated.
		updateODEVariable(a_b,getParameterValue(biota,"weight coefficient[a]"),baseTime,fromDate,toDate);
		updateODEVariable(b_b,getParameterValue(biota,"weight coefficient[b]"),baseTime,fromDate,toDate);
		updateODEVariable(c_b,getParameterValue(biota,"weight coefficient[c]"),baseTime,fromDate,toDate);
		updateODEVariable(d_b,getParameterValue(biota,"weight coefficient[d]"),baseTime,fromDate,toDate);
		updateODEVariable(Wo,getParameterValue(biota,"initial weight"),baseTime,fromDate,toDate);
		updateODEVariable(s1,getParameterValue(biota,"surface area coefficient 1"),baseTime,fromDate,toDate);
		updateODEVariable(s2,getParameterValue(biota,"surface area coefficient 2"),baseTime,fromDate,toDate);
		updateODEVariable(rho_1,getParameterValue(biota,"hydraulic width coefficient 1"),baseTime,fromDate,toDate);		
		updateODEVariable(rho_2,getParameterValue(biota,"hydraulic width coefficient 2"),baseTime,fromDate,toDate);
		updateODEVariable(f_L,getParameterValue(biota,"lipid mass fraction"),baseTime,fromDate,toDate);
		updateODEVariable(rho_b,getParameterValue(biota,"density"),baseTime,fromDate,toDate);
		updateODEVariable(alpha_f,getParameterValue(biota,"food assimilation efficiency"),baseTime,fromDate,toDate);

  }
	
	/**
	 * Left empty: the whole-model parameters call the MObject overload with the predator or prey
	 * object instead.
	 */
	public void update(ODEMasterModelState ms, Date baseTime, Date fromDate, Date toDate) {};

}
