package gov.zenleza.ode;

import anl.dias.core.Model;

import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.dias.GeneralModelState;

import java.util.ArrayList;
import java.util.List;

/** Model state of an ODE module; holds the ODE terms the module
 * contributes to the ODE model.
 */
public class ODEModelState extends GeneralModelState {
    
    /**
     * Replaced as a whole by setODETerms. ODEModule passes the same list whose terms it registers
     * with the ODE model.
     */
    List odeTerms = new ArrayList();

    public ODEModelState(Model m, Object momentoState, Execution execution) {
        super(m, momentoState, execution);
    }
    
    public void setODETerms(List terms) {
        this.odeTerms = terms;
    }

}
