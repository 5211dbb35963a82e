/*
 * Model state for the master ODE model. After each solve, ODEModel.startProcess calls the subclass
 * hook to write results into the execution's parameter references, passing both scaled model time
 * and the date.
 */
package gov.zenleza.ode;

import anl.dias.core.Model;

import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.dias.GeneralModelState;

import java.util.Date;
import java.util.List;

public abstract class ODEMasterModelState extends GeneralModelState {
    
    public ODEMasterModelState(Model m, Object momentoState, Execution execution) {
        super(m, momentoState, execution);
    }

    public abstract void updateDependentVariableParameters(List parameterReferences,
            ODEParameters parameters, double time, Date solveToTime);

}
