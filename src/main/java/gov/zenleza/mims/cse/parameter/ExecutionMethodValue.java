/*
 * Value of an execution method: its method name, an edit dialog that returns the result, and an
 * executor for a scenario.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.Scenario;

import java.awt.Window;

public interface ExecutionMethodValue extends ParameterValue {
  long serialVersionUID = 1L;

  public String getMethodName();

  public ExecutionMethodValue edit( Window parent, boolean deepCopy);

  public Executor createExecutor( Scenario scenario) throws Exception;
}
