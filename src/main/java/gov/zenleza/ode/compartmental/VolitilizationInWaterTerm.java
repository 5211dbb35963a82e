/*
 * Computes a volatilization rate for one ODE equation as minus Kwa times Aaw times the gap between
 * Cw and Ca scaled by Hwa, with every value read at time t.
 */
package gov.zenleza.ode.compartmental;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEDerivedParameter;
import anl.ode_model.ODEParameter;
import anl.three_compartment_model.derived_parameters.HwaODEDerivedParameter;

import gov.zenleza.ode.ODETerm;

public class VolitilizationInWaterTerm extends ODETerm {

	ODEParameter Aaw;
	ODEParameter Kwa;
	ODEDependentVariable Ca;
	ODEDependentVariable Cw;
	HwaODEDerivedParameter Hwa;
	
	public VolitilizationInWaterTerm(ODEParameter Aaw, ODEParameter Kwa, ODEDependentVariable Ca, ODEDependentVariable Cw, HwaODEDerivedParameter Hwa){
		// With no equation ID given, the term is attached to the "water" equation.
		this("water",Aaw,Kwa,Ca,Cw,Hwa);
	}
	
	public VolitilizationInWaterTerm(Object eqID, ODEParameter Aaw, ODEParameter Kwa, ODEDependentVariable Ca, ODEDependentVariable Cw, HwaODEDerivedParameter Hwa){
		super(eqID);
		this.Aaw = Aaw;
		this.Kwa = Kwa;
		this.Ca = Ca;
		this.Cw = Cw;
		this.Hwa = Hwa;
	}
	
	protected double evaluateTerm(double[] y, double t){	
		// Ca and Cw must be ODEConstantParameter instances or the casts throw. For example, Kwa 2,
		// Aaw 3, Cw 5, Ca 1 and Hwa 4 give -2*3*(5-1*4) = -6.
		return -Kwa.getValue(t)*Aaw.getValue(t)*(((ODEConstantParameter)Cw).getValue(t) - ((ODEConstantParameter)Ca).getValue(t)*((ODEDerivedParameter)Hwa).getValue(t));
	}
}
