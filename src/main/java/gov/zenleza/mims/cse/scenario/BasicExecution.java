package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;
import gov.zenleza.mims.cse.parameter.IsAutoSettable;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.PRDataModel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReferenceArray;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.StringRenderable;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.db.DBArrayList;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.module.UsesAutoSettable;
import gov.zenleza.mims.util.AbstractGUIObservable;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelListener;

/**
 * A class to represent the details necessary
 * to execute all the important aspects of a
 * BasicExecution object. This class can contain
 * another Execution object or be an "atomic"
 * execution component
 */
public class BasicExecution extends AbstractGUIObservable
  implements Execution, ExtensibleParameterSpecifier {

  /**
   * Fields that are not transient are saved with the object, so this value stays fixed while their
   * layout is compatible.
   */
  static final long serialVersionUID = 1L;

  // We own this module and can change it as we chose.
  protected Module dataProcessor;
  /**
   * The values set in this class are 0, 1, 3 and 4. isStatusPreRun counts 0 and 1 as not yet run.
   */
  protected int status = 0;
  protected MObject mObject;
  protected ParameterReferenceArray parameterReferences;
  /**
   * If not null, then this links back a Module's
   * input parameter to an output parameter value of another,
   * previously run Execution object.
   */
  protected DBArrayList inputParameters;
  /**
   * If not null, then this keeps track of the link
   * of this Execution object's Module's output parameters
   * to other Module objects' inputs.
   */
  protected DBArrayList outputParameters;
  protected File scriptFile, logFile, errorFile;
  protected Exception exception;
  protected boolean monitorOutput;
  // column types used by the BEDataModel
  protected int[] modelColumnTypes;
  // memory of the active pane when the GUI for this execution is closed
  protected int activePane;

  /**
   * Transient fields come back null or false after deserialization. createDataModel and
   * getParameterEvaluator rebuild them on demand.
   */
  protected transient BEDataModel model = null;
  protected transient boolean hasExecuted = false;
  protected transient ParameterEvaluator evaluator = null;

  public BasicExecution(Module dataProcessor) throws CloneNotSupportedException {
    super(dataProcessor.getName());
    setDescription(dataProcessor.getDescription());
    this.dataProcessor = dataProcessor;
    inputParameters = new DBArrayList();
    outputParameters = new DBArrayList();
    monitorOutput = false;
    List params = dataProcessor.getParameterReferences();
    // The list is sized to the module's references and filled by ParameterReference.deepCopy, with
    // this execution as the specifier.
    parameterReferences = new ParameterReferenceArray(params.size(), this);
    ParameterReference.deepCopy(parameterReferences, params);
  }

  // readable class name used in messages
  @Override
  public String getReadableClassName(boolean plural) {
    return plural ? "Module Instances" : "Module Instance";
  }

  // class name and name, plus the enclosing Scenario if any
  @Override
  public String getClassAndName() {
    HierarchicalParameterSpecifier parent = this.getParent();
    while (parent != null && ! (parent instanceof Scenario) )
      parent = parent.getParent();
    if (parent != null && parent instanceof Scenario)
          return getReadableClassName(false) + " [" + getName() + "] in "
            + ( (Scenario) parent).getReadableClassName(false) + " [" + parent.getName() + "]";
        else
          return getReadableClassName(false) + " [" + getName() + "]";
  }

   public Module getModule() { return dataProcessor; }
  public int getStatus() { return status; }
  public HierarchicalParameterSpecifier getParent() {
    return mObject;
  }
  public List getParameterReferences() {
    // A new ParameterReferenceArray is built on every call, with this execution as its specifier.
    return (new ParameterReferenceArray(parameterReferences,this));
  }
  public synchronized void addParameterReferences(List references) {
    parameterReferences.addAll(references);
  }

  public synchronized void removeParameterReferences(List references) {
    for (Iterator it = references.iterator(); it.hasNext(); ) {
      ParameterReference ref = (ParameterReference) it.next();
      // Only the first matching entry is removed. References not in the list are skipped.
      int index = parameterReferences.indexOf(ref);
      if (index >= 0) {
        parameterReferences.remove(index);
      }
    }
    parameterReferences.trimToSize();
  }
  public void setParameterReference(int index, ParameterReference param) {
    // An out-of-range index is ignored silently, and param is then not re-pointed to this
    // execution.
    if (index >= 0 && index < parameterReferences.size()) {
      param.setParameterSpecifier(this);
      parameterReferences.set(index, param);
    }
  }

  /* look up the ParameterReference by name and set its parameter value
    * from the String rep */
   public void setParameterFromString(String parameterTypeName, String sValue) throws Exception {
     ParameterReference paramRef = ParameterReference.find(parameterTypeName, null, getParameterReferences(), true);
     if (paramRef == null)
       throw new Exception("Module Instance parameter [" + parameterTypeName + "] not found.");
     ParameterType paramType = paramRef.getParameterType();
     if (paramType instanceof StringRenderable) {
       ParameterValue paramValue = ( (StringRenderable) paramType).createParameterFromText(sValue);
       paramRef.setParameterValue(paramValue, true);
     }
     else
       throw new Exception("Error; cannot set parameter [" + parameterTypeName + "] from text.");
   }

  public void setMonitorOutput(boolean monitorOutput) { this.monitorOutput = monitorOutput; }
  public boolean getMonitorOutput() { return monitorOutput; }
  public void reorderParameterReference(int fromRow, int toRow) {
    if (fromRow != toRow) {
      int max = parameterReferences.size();
      if (fromRow >= 0 && fromRow < max && toRow >= 0 && toRow < max) {
        // Example: on [A,B,C,D] with fromRow 3 and toRow 1, D is removed and reinserted at 1,
        // giving [A,D,B,C]; with fromRow 1 and toRow 3 the result is [A,C,D,B].
        Object temp = parameterReferences.get(fromRow);
        parameterReferences.remove(fromRow);
        parameterReferences.add(toRow, temp);
      }
    }
  }  // reorderParameterReference

  public Image getIcon() {

    return dataProcessor.getIcon();
  }

  public void setMObject(MObject mObject) {
    this.mObject = mObject;
    // Observers are told every time the parent is set, even when the same MObject is passed again.
    this.notifyObservers(Execution.MOBJECT_CHANGED);
  }

  static Class basicExecutionGUIClass;
  public void edit(Scenario scenario, EditingInfo editingInfo) {
    // The GUI class is loaded once and cached. A window that already exists is shown again.
    // Otherwise a new one is built, and its constructor makes it visible.
    BasicExecutionGUI beGUI = (BasicExecutionGUI) this.findFirstInstance(
      basicExecutionGUIClass != null ? basicExecutionGUIClass :
      (basicExecutionGUIClass = classForName("gov.zenleza.mims.cse.scenario.BasicExecutionGUI")) );
    if (beGUI != null)
      beGUI.setVisible(true);
    else
      beGUI = new BasicExecutionGUI(this,scenario,editingInfo);
  }

  /**
   * Check if the executor for this BasicExecution
   * is ready to execute. This occurs when all
   * required inputs are fulfilled.
   */
  public void checkIfReady() {
    // If not already ready, then
    // this state can change to ready
    List params = ParameterSet.getAllParameterReferences(this);

    // if any parameter reference is an action-required ModuleParamRef, exit
    Iterator iter = params.iterator();
    // One action-required ModuleParameterReference is enough to force status 0. If there is none,
    // the status becomes 1, except that 3 is kept.
    while (iter.hasNext()) {
      ParameterReference pr = (ParameterReference) iter.next();
      if (pr instanceof ModuleParameterReference &&  ( (ModuleParameterReference) pr).isActionRequired() ) {
        this.setStatus(Execution.PARAMETERS_NOT_SET);
        return;
      }
    }

    if ( getStatus() != Execution.COMPLETED )
      this.setStatus(Execution.PARAMETERS_SET);
  }

  /**
   * Get to the parent Scenario node.
   * Uses our convention that a Scenario
   * object is the first to handle this
   * method that is not a topLevel node
   */
  public Scenario getScenario(boolean keepLooking) {
    // With keepLooking false, this returns the nearest Scenario ancestor. With true, it climbs to
    // a Scenario that has no parent. It returns null if no such ancestor exists.
    HierarchicalParameterSpecifier hps = this.getParent();
    while (hps != null) {
      if ( !(hps instanceof Scenario) ||
          (keepLooking == true && hps.getParent() != null)) {
        hps = hps.getParent();
      }
      else
        break;
    }
    return (Scenario) hps;
  }

  public void setScriptFile(String filename) { scriptFile = new File(filename); }
  public File getScriptFile() { return (scriptFile); }
  public void setStandardOutputFile(String filename) { logFile = new File(filename); }
  public File getStandardOutputFile() { return (logFile); }
  public void setStandardErrorFile(String filename) { errorFile = new File(filename); }
  public File getStandardErrorFile() { return (errorFile); }

  public void setRuntimeException(Exception e) {
    // An exception with a null message is dropped and the earlier one is kept. Passing null clears
    // it.
    if (e == null || e.getMessage() != null)
      exception = e;
  }
  public Exception getRuntimeException() { return exception; }

  public void clearStandardOutputErrorFiles() {
    // A failed delete is ignored. The stored exception is cleared either way.
    if ( (logFile != null) && (logFile.exists()) )
      logFile.delete();
    if ( (errorFile != null) && (errorFile.exists()) )
      errorFile.delete();
    exception = null;
  }

  /**
   * Setting the current value again does nothing, and observers are not notified.
   */
  public synchronized void setStatus(int status) {
    // If the status was success, then we are
    // dependent on the upstream components
    // so we need to clear our saved data
    if (this.status != status) {
      // Leaving status 3 runs the pre-execution duties, but only when the enclosing Scenario is
      // not executing.
      if (this.status == Execution.COMPLETED) {
        Scenario scenario = getScenario(false);
        if (scenario != null && !scenario.isExecuting()) {
          try {
            performPreExecutionDuties();
          }
          catch (Exception e) {
            this.status = Execution.FAILED;
          }
        }
      }
      this.status = status;
      // Entering status 3 runs the post-success duties. If they throw, the status ends as 4, and
      // observers are still notified.
      if (this.status == Execution.COMPLETED) {
        try {
          performPostSuccessfulExecutionDuties();
        }
        catch (Exception e) {
          e.printStackTrace();
          this.status = Execution.FAILED;
        }
      }

      notifyObservers(Execution.STATUS_CHANGED);
    }
  } // setStatus()

  /**
   * Reset the status such that prior results will not be reused.
   * This does not clear the "hasExecuted" flag.
   */
  public boolean resetStatus() {
    // The status goes to 0 only if it was not already 0 or 1. checkIfReady and the module reset
    // always run, so the status may end as 1.
    boolean changed = false;
    if (isStatusPreRun() == false) {
      this.setStatus(Execution.PARAMETERS_NOT_SET);
      changed = true;

      // close the series values of all parameter references
      java.util.List params = ParameterSet.getAllParameterReferences(this);
      Iterator iter = params.iterator();
      while (iter.hasNext()) {
        ParameterReference pr = (ParameterReference) iter.next();
        ParameterValue pv = pr.getParameterValue();
        // DoubleSeriesValue values are closed so that series from the previous run are not reused.
        if (pv != null && pv instanceof DoubleSeriesValue)
          ((DoubleSeriesValue) pv).close();
      }
    }
    checkIfReady();
    getModule().performReset();
    return changed;
  }

  public boolean isStatusPreRun() {
      return status == Execution.PARAMETERS_NOT_SET || status == Execution.PARAMETERS_SET;
  }


  public void setHasExecuted(boolean bool) { hasExecuted = bool; }
  public boolean getHasExecuted() { return hasExecuted; }

  /**
   * Performs the pre-execution duties of every module parameter reference.
   * @throws Exception
   */
  public void performPreExecutionDuties() throws Exception {
    java.util.List params = ParameterSet.getAllParameterReferences(this);
    for (Iterator it = params.iterator(); it.hasNext(); ) {
      ParameterReference pr = (ParameterReference) it.next();
      if (pr instanceof ModuleParameterReference)
        ( (ModuleParameterReference) pr).performPreExecutionDuties(this);
    }
  }

  /**
   * Perform all duties necessary to clean up after a successful run.
   */
  public void performPostSuccessfulExecutionDuties() throws Exception {
    // This needs a parent Scenario. Without one, the NullPointerException reaches setStatus, which
    // sets status 4.
    getScenario(false).clearAllEvaluators();

    List params = ParameterSet.getAllParameterReferences(this);
    Iterator iter = params.iterator();
    while (iter.hasNext()) {
      // Every reference is cast to ModuleParameterReference. Any other type throws
      // ClassCastException, which also ends in status 4.
      ModuleParameterReference pr = (ModuleParameterReference) iter.next();
      pr.performPostSuccessfulExecutionDuties(this);
      // Auto-setting needs both a module that UsesAutoSettable and a parameter type that
      // IsAutoSettable.
      if (this.getModule() instanceof UsesAutoSettable && pr.getParameterType() instanceof IsAutoSettable)
        ((IsAutoSettable) pr.getParameterType()).set(pr);
      // a required output must have a value after the run
      if (pr.isOutput() && pr.isRequired() && pr.getParameterValue() == null)
        throw new Exception("Required output parameter [" + pr.getParameterType().getName() + "] not defined");
    }
  }

    /**
     * Called when the last table listener goes away. The next createDataModel builds a fresh
     * model.
     */
    private void clearModel() {
      model = null;
    }

   /**
   * Create a new PRDataModel that is associated with this
   * Execution. Only one such model can be associated
   * with an object at a time. This sets the Data Model's parameter
   * specifier to be this object.
   */
   public PRDataModel createDataModel(boolean isEditable, CommandProcessor processor) {
     // The column types are stored first because the BEDataModel constructor reads
     // basicExec.modelColumnTypes.
     this.modelColumnTypes = getModelColumnTypes();
     model = new BEDataModel(this, parameterReferences, isEditable, processor);
     model.setBaseParameterSpecifier(this);
     return model;
   }

   // an extra column is shown for modules that use auto-settable parameters
   protected int[] getModelColumnTypes() {
     // The auto-settable layout has seven columns, with 9 inserted before 3. The other layout has
     // six.
     return ( (getModule() instanceof UsesAutoSettable)?
       new int[]{6, 1, 2, 4, 9, 3, 5}:
       new int[]{6, 1, 2, 4, 3, 5} );
   }

  public ParameterEvaluator getParameterEvaluator() throws Exception {
    return getParameterEvaluator(5);
  }

  public ParameterEvaluator getParameterEvaluator(int evaluatorType) throws Exception {
    // Since we don't serialize the parameter specifiers,
    // we must always initialize them here if not already done.
    parameterReferences.setParameterSpecifier(this);
    // A locked evaluator is kept. An unlocked or missing one is replaced on every call, possibly
    // with a different evaluatorType.
    if (evaluator == null || !evaluator.isLocked()) {
      evaluator = ParameterEvaluator.getParameterEvaluator(this,evaluatorType);
    }
    return evaluator;
  }

  /**
   * Set the ParameterEvaluator for this object.
   */
  public void setParameterEvaluator(ParameterEvaluator evaluator) {
    this.evaluator = evaluator;
  }

  /**
   * Clear the ParameterEvaluator for this object.
   */
  public void clearParameterEvaluator() {
    // The evaluator is released before the reference is dropped, so it is not left held.
    if (evaluator != null)
      evaluator.release();
    evaluator = null;
  }

  /**
   * Cause all ParameterEvaluators for subparts of this
   * object to be cleared.
   */
  public void clearAllEvaluators() {
    clearParameterEvaluator();
    for (Iterator it = getParameterReferences().iterator(); it.hasNext(); ) {
      ParameterReference pReference = (ParameterReference) it.next();
      ParameterType pType = pReference.getParameterType();
      ParameterValue pValue = pReference.getParameterValue();
      // The loop recurses into nested parameter sets. Any non-null value of a ParameterSetType is
      // assumed to be a ParameterSetType.Value.
      if (pType instanceof ParameterSetType) {
        if (pValue != null) {
          ((ParameterSetType.Value)pValue).getValue().clearAllEvaluators();
        }
      }
    }
  }

  // loads a class by name
  static Class classForName(String name) {
    try { return Class.forName(name); }
    catch (ClassNotFoundException e) {
      // ClassNotFoundException is turned into an Error, so callers need no checked handling.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


   /**
   * A DataModel to display a parameter list of Module objects.
   */

  protected static class BEDataModel extends PRDataModel {

    /**
     * This is the same list object as the execution's parameterReferences, so row edits here
     * change the execution directly.
     */
    protected ArrayList parameterReferences;  // ParameterReferenceArray<ModuleParameterReference>
    protected BasicExecution execution;

    BEDataModel(BasicExecution basicExec, ArrayList paramRefs,
            boolean isEditable, CommandProcessor processor) {
      super(basicExec.modelColumnTypes, isEditable, processor);
      parameterReferences = paramRefs;
      execution = basicExec;
    }

    public ParameterReference getParameterReference(int row) {
      // A row that is not a ModuleParameterReference throws ClassCastException.
      return (ModuleParameterReference) parameterReferences.get(row);
    }

    public void replaceParameterReference(int row, ParameterReference refer) {
      parameterReferences.set(row, refer);
    }

    public int getRowCount() {
      return parameterReferences.size();
    }

    // override to clear model when no more listeners
    @Override
    public void removeTableModelListener(TableModelListener listener) {
      // When the listener count drops to zero, the execution stops holding this model.
      super.removeTableModelListener(listener);
      int cnt = this.listenerList.getListenerCount();
      if (cnt == 0)
        execution.clearModel();
    }

  }  // BEDataModel

}
