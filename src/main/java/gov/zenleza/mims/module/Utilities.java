package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.scenario.Execution;

import java.util.List;

public class Utilities {
  
  /**
   * If the provided execution has status 3, reset it to status 0, reset the
   * dependent executions of its output parameters and recheck readiness.
   * 
   * @param execution Execution to update.
   */
  public static void resetCompletedStatus(Execution execution) {
    // Any other status leaves the execution untouched.
    if (execution.getStatus() == Execution.COMPLETED) {
      execution.setStatus(Execution.PARAMETERS_NOT_SET);
      // reset the dependent executions of this scenario
      List paramRefs = ParameterSet.getAllParameterReferences(execution);
      // Dependents of output references are reset before checkIfReady, so readiness is judged on
      // the reset state. Every reference must be a ModuleParameterReference.
      for(int i = 0; i < paramRefs.size(); i++) {
        ModuleParameterReference paramRef = (ModuleParameterReference)paramRefs.get(i);
        if (paramRef.isOutput())
          paramRef.resetDependentExecutions();
      }
      execution.checkIfReady();
    }
  }
}
