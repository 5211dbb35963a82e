/*
 * Holds a DIAS model state together with a memento object and its Execution, both fixed at
 * construction and only read afterward.
 */
package gov.zenleza.mims.dias;

import anl.dias.core.Model;
import anl.dias.core.ModelState;

import gov.zenleza.mims.cse.scenario.Execution;

public class GeneralModelState extends ModelState {
  protected Object momento;
  protected Execution execution;

  public GeneralModelState(Model model, Object momento, Execution execution) {
    super(model);
    this.momento = momento;
    this.execution = execution;
  }

  public Object getMomento() {
    return momento;
  }
  
  public Execution getExecution() {
    return execution;
  }
}
