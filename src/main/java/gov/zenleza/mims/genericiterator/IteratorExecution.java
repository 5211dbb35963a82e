package gov.zenleza.mims.genericiterator;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.VisualStateUpdater;
import gov.zenleza.mims.cse.scenario.BasicExecution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.dias.DIASModule;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.util.EditingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Status of Execution of a Module
 */
public class IteratorExecution extends BasicExecution {
  static final long serialVersionUID = 1L;

  /**
   * info about how to iterate this Module
   */
  protected AbstractIterator iterator;

  /**
   * create an IteratorExecution (for the GUI) for the specified module and
   * iterator.
   * 
   * @param module
   *          - a DIASModule (a Scenario)
   */
  IteratorExecution(Module module, AbstractIterator iterator)
      throws CloneNotSupportedException {
    super(module);
    this.iterator = iterator;
  }

  /**
   * ask the user to specify an Iterator
   * 
   * @param scenario
   *          - the Scenario this execution uses
   * @param info
   *          - editing information passed on to the dialog
   */
  public void edit(Scenario scenario, EditingInfo info) {
    // Shows the existing IteratorExecutionGUI if one is found; otherwise builds a new one. The
    // class is looked up by name once and cached.
    IteratorExecutionGUI gui = (IteratorExecutionGUI) findFirstInstance(iteratorExecutionGUIClass == null ? (iteratorExecutionGUIClass = classForName("gov.zenleza.mims.genericiterator.IteratorExecutionGUI"))
        : iteratorExecutionGUIClass);
    if (gui != null)
      gui.setVisible(true);
    else
     new IteratorExecutionGUI(this, scenario, info, iterator);

  }

  /**
   * set parameter references for all the parameters to be varied Called by
   * IteratorExecutionGUI with parmaRefs built up by ParameterReferenceManager
   * 
   * @param parmaRefs
   *          an ArrayList of ModuleParameterReference
   */
  void setParameterReferences(java.util.ArrayList parmaRefs) {
    // Replaces any earlier references rather than adding to them.
    parameterReferences.clear();
    parameterReferences.addAll(parmaRefs);
    // specify that they "belong" to this scenario
    for (ParameterReference pr : (ArrayList<ParameterReference>)parmaRefs)
      pr.setParameterSpecifier(this);

    // The reference set changed, so readiness is checked again and the display is marked for
    // refresh.
    checkIfReady();
    VisualStateUpdater.noteUpdateRequired();
  }

  /**
   * Reset the iterator's completed realizations, then reset the status.
   * 
   * @return the result of the inherited status reset
   */
  public boolean resetStatus() {
    // Clears the iterator's completed realizations before the inherited status reset runs.
    iterator.resetRealizationsCompleted();
    return super.resetStatus();
  }

  /**
   * Called to allow the module execution to perform any pre-execution duties.
   * Set all parameter reference parameterSpecifier back to this and pass on the
   * the ParameterReferences.
   */
  public void performPreExecutionDuties() throws Exception {
    List<ModuleParameterReference> allParams = (List<ModuleParameterReference>) ParameterSet.getAllParameterReferences(this);
    // Each reference is pointed back at this execution before its own pre-execution step runs.
    for (ModuleParameterReference mpr : allParams) {
      mpr.setParameterSpecifier(this);
      mpr.performPreExecutionDuties(this);
    }
  }

  public String toString() {
    String name = super.toString();
    // With no iterand the inherited name is returned unchanged.
    DIASModule iterand = iterator.getIterand();
    if (iterand != null) {
      // Scenarios are shown in square brackets and other modules in parentheses.
      if (iterand instanceof Scenario)
        name += " [" + iterand.getName() + "]";
      else
        name += " (" + iterand.getName() + ")";
    }
    return name;
  }

  /**
   * cached class of IteratorExecutionGUI, loaded on first use
   */
  static Class iteratorExecutionGUIClass;

  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so the call can sit inside
   * an expression.
   */
  static Class classForName(String clsName) {
    try {
      return Class.forName(clsName);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
