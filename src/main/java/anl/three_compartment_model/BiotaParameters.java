/*
 * Holds one fish group's parameters for the three-compartment model: the state variable Cbi, the
 * constants that describe the group, and the derived parameters built from them. The fields are
 * package-private, so ODEParameterLoader fills most of them directly and the getters and setters
 * cover only some. Derived objects hold references to the constants they were built from, so those
 * constants must be in place before the derived objects are created.
 */
package anl.three_compartment_model;

import anl.ode_model.ODEConstantParameter;
import anl.ode_model.ODEDependentVariable;
import anl.ode_model.ODEParameter;
import anl.three_compartment_model.derived_parameters.Wi_ODEDerivedParameter;

/**
* Class containing all the biotaparameters for the three compartment fish toxicity model.
* All these parameters (Except Cbi) are dependant and should not be modified except
* internally by the ThreeCompartmentSolver.
*/
public class BiotaParameters {
    ODEDependentVariable Cbi = null;
    /**
     * Left null unless setCbi is used. The loader instead points group 1's Cbi_p at group 0's Cbi,
     * so the two groups share one variable object.
     */
    ODEDependentVariable Cbi_p = null;
    ODEConstantParameter M = null;
    ODEParameter Fi_p = null;
    ODEParameter Kwbi = null;
    ODEParameter Abwi = null;
    ODEParameter Hbwi = null;
    ODEConstantParameter rho_bi = null;
    ODEParameter Ei = null;
    ODEParameter Cei = null;
    ODEConstantParameter XIbi = null;
    ODEConstantParameter k_bi_r = null;
    ODEConstantParameter a_bi = null;
    ODEConstantParameter b_bi = null;
    ODEConstantParameter c_bi = null;
    ODEConstantParameter d_bi = null;
    ODEConstantParameter Woi = null;
    /**
     * Built from Woi, a_bi and b_bi, and used as the input for Fi_p, Kwbi and Abwi.
     */
    Wi_ODEDerivedParameter Wi = null;
    ODEConstantParameter s1i = null;
    ODEConstantParameter s2i = null;
    ODEConstantParameter alpha_fi = null;
    ODEConstantParameter Kow = null;
    ODEConstantParameter f_Li = null;
    ODEConstantParameter Dow = null;
    ODEConstantParameter rho_1i = null;
    ODEConstantParameter rho_2i = null;
    ODEConstantParameter delta_P = null;
    ODEConstantParameter mu_w = null;
    ODEConstantParameter Koc = null;
 
    public ODEParameter getAbwi() {
        return Abwi;
    }
    public ODEDependentVariable getCbi() {
        return Cbi;
    }
    public ODEDependentVariable getCbi_p() {
        return Cbi_p;
    }
    public ODEParameter getCei() {
        return Cei;
    }
    public ODEParameter getEi() {
        return Ei;
    }
    public ODEParameter getFi_p() {
        return Fi_p;
    }
    public ODEParameter getHbwi() {
        return Hbwi;
    }
    public ODEConstantParameter getk_bi_r() {
        return k_bi_r;
    }
    public ODEParameter getKwbi() {
        return Kwbi;
    }
    public ODEConstantParameter getM() {
        return M;
    }
    public ODEConstantParameter getrho_bi() {
        return rho_bi;
    }
    public ODEConstantParameter getXIbi() {
        return XIbi;
    }
    public void setAbwi(ODEParameter _Abwi) {
        Abwi = _Abwi;
    }
    public void setCbi(ODEDependentVariable _Cbi) {
        Cbi = _Cbi;
        // Calling setCbi overwrites any earlier setCbi_p with this same variable. When Cbi_p must
        // point at another group's Cbi, set it after setCbi.
        setCbi_p(_Cbi);
        return;
    }
    public void setCbi_p(ODEDependentVariable _Cbi_p) {
        Cbi_p = _Cbi_p;
        return;
    }
    public void setCei(ODEParameter _Cei) {
        Cei = _Cei;
    }
    public void setEi(ODEParameter _Ei) {
        Ei = _Ei;
    }
    public void setFi_p(ODEParameter _Fi_p) {
        Fi_p = _Fi_p;
    }
    public void setHbwi(ODEParameter _Hbwi) {
        Hbwi = _Hbwi;
    }
    public void setk_bi_r(ODEConstantParameter _k_bi_r) {
        k_bi_r = _k_bi_r;
    }
    public void setKwbi(ODEParameter _Kwbi) {
        Kwbi = _Kwbi;
    }
    public void setM(ODEConstantParameter _M) {
        M = _M;
    }
    public void setrho_bi(ODEConstantParameter _rho_bi) {
        rho_bi = _rho_bi;
    }
    public void setXIbi(ODEConstantParameter _XIbi) {
        XIbi = _XIbi;
    }
}
