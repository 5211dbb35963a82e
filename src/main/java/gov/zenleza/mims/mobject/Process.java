package gov.zenleza.mims.mobject;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;

/**
 * A particular type of MObject process that contains information, such as
 * parameters, that tells the underlying model how to run the process
 */
public class Process
    extends AbstractProcess {

  static final long serialVersionUID = 1L;

  /**
   * The ParameterSpecifier that provides the Parameter information
   */
  protected Execution execution = null;

  /**
   * The readable version of this class's name. Must be public so it can be accessed in subclasses.
   */
  public static final String READABLE_CLASS_NAME = "Process";
  /**
   * The readable version of this class's name, in plural. Must be public so it can be accessed in
   * subclasses.
   */
  public static final String READABLE_CLASS_NAME_PLURAL = "Processes";

  /**
   * Constructor - creates a new Process
   *
   * @param newName The name of the Process
   * @param newMObject The MObject this Process belongs to
   */
  public Process(String newName, MObject newMObject) {
    super(newName, newMObject);
  }

  /**
   * Sets the ParameterSpecifier to use for this MObject. Any ParameterSpecifiers in place before
   * this command will be removed.
   *
   * @param newExecution the ParameterSpecifier to use
   */
  public void setExecution(Execution newExecution) {
    execution = newExecution;
    if (execution != null) {
      // The execution is bound to this process's MObject before checkIfReady runs, so the check
      // sees it already attached.
      execution.setMObject(mObject);
      execution.checkIfReady();
    }
    // The MObject is told of every change, including a change to null. mObject must be non-null
    // here because it is dereferenced unconditionally.
    mObject.noteExecutionChanged(this);

  }

  /**
   * Returns the ParameterSpecifier to use for this MObject.
   *
   * @return The ParameterSpecifer to use
   */
  public Execution getExecution() {
    return execution;
  }

  /**
   * Clones this object. We need to override this to handle the execution object.
   *
   * @return a deep copy of this object
   * @throws CloneNotSupportedException If an object cannot be cloned.
   */
  public Object clone()
      throws CloneNotSupportedException {
    Process processClone = (Process) super.clone();

    // super.clone copies the execution reference. Dropping it keeps the clone from sharing the
    // original's Execution, which setExecution bound to the original's MObject. A clone starts
    // with no execution until one is set.
    processClone.execution = null;
    return processClone;
  }

  /**
   * Returns a printable version of this name
   */
  public String toString() {

    String output = name;

    if (execution != null) {
      HierarchicalParameterSpecifier myRoot = execution.getParent();

      // When the owning MObject hides process names, the name is dropped. For name "emit" and
      // execution text "run1", the result is ": run1" instead of "emit: run1".
      if ( (myRoot != null) && (myRoot instanceof MObject) &&
          ( (MObject) myRoot).hideProcessNames()) {
        output = ": " + execution.toString();
      }
      else {
        output = name + ": " + execution.toString();
      }
    }

    return output;
  }

  /**
   * This class implements the Command interface to set the execution for this process. As part of
   * setting the execution, all connections to existing parameters are broken.
   */
  public static class SetExecutionCmd
      extends Command {
    protected Process process;
    protected Execution execution;
    protected Execution oldExecution;
    protected ParameterReference.BreakConnectionsCmd breakConnectionsCmd = null;

    /**
     * Constructor
     *
     * @param input is the Process
     * @param parentParamSpecifier is the new ParameterSpecifier to set
     */
    public SetExecutionCmd(Process input, Execution parentParamSpecifier) {
      super("Set Module Instance");
      process = input;
      execution = parentParamSpecifier;
    }

    /**
     * executes this command
     */
    public void execute() {

      oldExecution = process.getExecution();
      if (oldExecution != null) {

        // The replaced execution's parameter connections are broken before the new execution is
        // set. The break command is kept so undo can restore those connections.
        breakConnectionsCmd = new ParameterReference.BreakConnectionsCmd(ParameterSet.
            getAllParameterReferences(oldExecution));
        breakConnectionsCmd.execute();
      }

      process.setExecution(execution);
      noteExecuted();
      return;
    }

    /**
     * performs an undo
     */
    public void undo() {
      // Undo runs execute's steps in reverse order: the old execution goes back first, and then
      // its broken connections are restored.
      process.setExecution(oldExecution);

      if (breakConnectionsCmd != null) {
        breakConnectionsCmd.undo();

      }
      noteUndone();
      return;
    }

    /**
     * returns true if this can be undone
     */
    public boolean canUndo() {

      // The command is undoable when nothing was broken, or when the break itself can be undone.
      return (breakConnectionsCmd == null || breakConnectionsCmd.canUndo());
    }

    public void redo() {
      execute();
      return;
    }
  }

}
