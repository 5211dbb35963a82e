package gov.zenleza.mims.module;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.FileNameType;
import gov.zenleza.mims.cse.parameter.ListParameterType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReferenceArray;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.BasicExecution;
import gov.zenleza.mims.cse.scenario.BasicExecutionGUI;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.AbstractDBGUIObservable;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.ObjectCloner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * <p>Title: BaseModule </p>
 *
 *   This module provides the basic infrastructure of a Module that can be
 * used in a scenario or in library members. This implementation can therefore
 * be used as a building block by other Module implementations.
 */
public class BaseModule
    extends AbstractDBGUIObservable
    implements Module, HasPreprocessor {

  static final long serialVersionUID = 1L;

  /**
   * An integer that defines the general base code for event notification. Events
   * that use codes beyond those defined in this interface and base interfaces must
   * have a higher code.
   */
  static final int UPDATE_CODE_BASE = 2011945;

  /**
   * The MObject type was changed.
   */
  public static final int MOBJECT_TYPE_CHANGED = UPDATE_CODE_BASE + 2;
  /**
   * The Process Name was changed.
   */
  public static final int PROCESS_NAME_CHANGED = UPDATE_CODE_BASE + 3;

  /**
   * A ParameterReference was added.
   */
  public static final int PARAMETERREFERENCES_ADDED = UPDATE_CODE_BASE + 5;

  /**
   * A ParameterReference was removed.
   */
  public static final int PARAMETERREFERENCES_REMOVED = UPDATE_CODE_BASE + 6;

  /**
   * The type of MObject this Module will be assigned to in a scenario or library member.
   * This field is optional and will not be checked for unless it contains a
   * non-null value.
   */
  protected String mObjectType = null;

  /**
   * The name of the Process in the MObject class this Module replaces.
   * This field is optional and will not be checked for unless it contains a
   * non-null value.
   */
  protected String processName = null;

  /**
   * The optional standard preprocessor script. This preprocessor would perform
   * the starting work of the preprocessor in a ModuleInstance.
   */
  protected String preprocessScript = null;

  /**
   * The parameters found in this Module.
   */
  protected ParameterReferenceArray parameterReferences;

  /**
   * An optional icon to use for this module.
   */
  protected ImageIcon icon = null;

  /**
   * The last assigned serial number.
   */
  public static int serialNumber = 0;

  /**
   * This is the evaluator used with this module.
   */
  protected transient ParameterEvaluator evaluator = null;

  /**
   * Creates a new blank Module. This constructor is provided in case a Module
   * is to be defined by defining each aspect of the Module. Normally, this will
   * not be the case, and a constructor with more data will be used.
   * @param name the name of the new Module.
   * @throws CloneNotSupportedException if a ParameterReference cannot be cloned.
   */
  public BaseModule(String name) throws CloneNotSupportedException {

    // Description, MObject type and process name start as empty strings rather than null.
    super(name);

    description = "";
    parameterReferences = new ParameterReferenceArray(this);
    mObjectType = "";
    processName = "";

  }

  /**
   * Creates a new Module with the given parameters.
   *
   * @param name the name of the new Module.
   * @param description the new Module's description.
   * @param parameterReferences the ParameterReferences to include in the
   * Module.
   * @param mObjectType the type of object where this module should be placed.
   * @param processName the name of the method this module should replace.
   * @throws CloneNotSupportedException if parameterReferences cannot be cloned.
   */
  public BaseModule(String name, String description,
                    List parameterReferences, String mObjectType,
                    String processName) throws CloneNotSupportedException {

    super(name);

    this.description = description;
    this.parameterReferences = new ParameterReferenceArray(this);
    // The given references are copied into a new array owned by this module, rather than keeping
    // the caller's list.
    ParameterReference.deepCopy(this.parameterReferences, parameterReferences);
    this.mObjectType = mObjectType;
    this.processName = processName;
  }

  /**
   * This method generates a serial number.
   * @return the new serial number
   */
  public int getNextSerialNumber() {
    // The counter is static, so every BaseModule instance shares it. It is incremented before
    // being returned: the first call returns 1, the next returns 2.
    serialNumber++;
    return serialNumber;
  }

  /**
   * @return the type of MObject for this Module. This provides a suggested
   * MObject for this module to be used. This is an optional field. When
   * placing a Module into an MObject, this field is only verified if it is not
   * null.
   */
  public String getMObjectType() {
    return mObjectType;
  }

  /**
   * Defines the type of MObject for this Module. This provides a suggested
   * MObject for this module to be used. This is an optional field. When
   * placing a Module into an MObject, this field is only verified if it is not
   * null.
   * @param mObjectType The type of MObject to set.
   */
  public void setMObjectType(String mObjectType) {

    // Observers are notified with the new value only after it has been stored.
    this.mObjectType = mObjectType;
    notifyObservers(MOBJECT_TYPE_CHANGED, mObjectType);
  }

  /**
   * @return the name of the Process in the MObject where this Module is to be
   * assigned. When placing a Module into an MObject, this field is only
   * verified if it is not null.
   */
  public String getProcessName() {
    return processName;
  }

  /**
   * Defines the name of the Process in the MObject where this Module is to be
   * assigned. When placing a Module into an MObject, this field is only
   * verified if it is not null.
   * @param processName The processName to set.
   */
  public void setProcessName(String processName) {
    this.processName = processName;
    notifyObservers(PROCESS_NAME_CHANGED, processName);
  }

  /**
   * @return this BaseModule's parent, which is the Object that this
   * BaseModule must look to to obtain the contents of its ParameterReferences.
   * A BaseModule always uses itself as its parameter specifer, so this
   * method will always return null.
   */
  public HierarchicalParameterSpecifier getParent() {
    // Because this is always null, the parent walk in getClassAndName ends at once for a
    // BaseModule itself. Only a subclass with a parent chain can produce the Scenario form.
    return null;
  }

  /**
   * Returns the name to be used in a human-readable format when referring to a
   * Class.
   *
   * @param plural <code>true</code> if the plural name should be returned
   * <code>false</code> if the singular name should be returned
   * @return the name to be used in a human-readable format when referring to a
   * Class
   */
  public String getReadableClassName(boolean plural) {

    if (plural) {
      return "Modules";
    }

    return "Module";
  }

  public String getClassAndName()  {
     // walk up the parents to find the enclosing Scenario, if any
     HierarchicalParameterSpecifier p = getParent();
     // The loop climbs the parent chain until a Scenario is found or the chain ends. If one is
     // found, " in " is added, followed by the Scenario's readable class name and its name in
     // brackets. Otherwise the text is just "Module [m]".
     while(p!=null && !(p instanceof Scenario)) {
       p = p.getParent();
     }
     if(p!=null && p instanceof Scenario) {
       return getReadableClassName(false)+" ["+getName()+"] in "+
           ((Scenario) p).getReadableClassName(false)+" ["+p.getName()+"]";
     }
     else return getReadableClassName(false)+" ["+getName()+"]";
   }

  /**
   * @return the icon for this module. If no icon has been assigned, null is
   * returned.
   */
  public java.awt.Image getIcon() {

    return this.icon != null ? this.icon.getImage() : null;
  }

  /**
   * Defines a the icon to use for this module.
   * @param newIcon the icon to use. If no icon is desired, pass in null.
   */
  public synchronized void setIcon(Image newIcon) {

    icon = newIcon != null ?  new ImageIcon(newIcon) : null;
    notifyObservers(PROCESS_NAME_CHANGED );
  }

  /**
   * Defines a the icon to use for this module.
   * @param newIcon the icon to use. If no icon is desired, pass in null.
   */
  public synchronized void setIcon(ImageIcon newIcon) {

    icon =  newIcon;
    notifyObservers(PROCESS_NAME_CHANGED );
  }

  /**
   * @return the optional preprocessing script for this module. It is
   * a piece of script that can be run as a standard preprocessing script.
   */
  public String getPreprocessScript() {
    return preprocessScript;
  }

  /**
   * Defines the optional preprocessing script for this module. It is a piece
   * of script that can be run as a standard preprocessing script.
   * @param preprocessScript the script to use
   */
  public void setPreprocessScript(String preprocessScript) {
    // Blank scripts are stored as null so performPreprocessing skips them. For example, "  \n"
    // becomes null, while " x " is kept as given, not trimmed.
    if (preprocessScript != null && preprocessScript.trim().length() == 0) {
      preprocessScript = null; // convert whitespace only to null
    }
    this.preprocessScript = preprocessScript;
  }

  /**
   * Returns all ParameterReferences contained within this Module
   *
   * @return a List of ParameterReferences the ParameterReferences in this
   * Module
   */
  public synchronized List getParameterReferences() {
    // Each call builds a new ParameterReferenceArray over the current references, with this module
    // as specifier.
    return new ParameterReferenceArray(parameterReferences, this);
  }

  /**
   * Adds a List of ParameterReferences to this Module
   *
   * @param parameterReferences the ParameterReferences to add to the Module
   */
  protected synchronized void addParameterReferences(List parameterReferences) {
    // This appends directly into the internal array, unlike getParameterReferences, which hands
    // out a new array on each call.
    this.parameterReferences.addAll(parameterReferences);
  }

  /**
   * Returns an Execution for this module that has all the parameters set to
   * their default values. By default this returns a BasicExecution but this
   * method may be overriden to return a different Execution if desired.
   *
   * @return a parameter specifier for this module with values set to defaults
   * @throws CloneNotSupportedException if the Execution cannot be made or
   * a default parameter cannot be cloned
   */
  public Execution getExecution() throws CloneNotSupportedException {
    return new BasicExecution(this);
  }

  /**
   * Obtains the category for this LibraryMember in the Library. This is used
   * to create a proper name when placing this object in a scenario.
   */
  public String getLibraryCategory() {

    return getReadableClassName(false);
  }

  /**
   * Clones this object. The clone will not have any connection to any
   * database. It is only an image of the object at this point in time.
   * @return a deep copy of this object
   * @throws CloneNotSupportedException if the object cannot be cloned.
   */
  public synchronized Object clone() throws CloneNotSupportedException {

    BaseModule clone;

    try {
      // The copy is made by ObjectCloner. Any exception there is rethrown as a
      // CloneNotSupportedException carrying only its toString text.
      clone = (BaseModule) ObjectCloner.deepCopy(this);
    }
    catch (Exception e) {
      throw new CloneNotSupportedException(e.toString());
    }

    // The clone gets fresh database info, and its parameter references are then pointed back at
    // the clone. This way its parameters are evaluated against the copy and not against this
    // module.
    clone.initDBInfo(); // clone an object w/o a CK or DM

    // restore its parameter specifiers to be this object.
    ( (ParameterReferenceArray) clone.getParameterReferences()).
        setParameterSpecifier(clone);

    return clone;
  }

  /**
   * Creates a copy of this object that can be saved into a library. This
   * default implementation simply makes a deep copy of this object and returns
   * it. In some instances you may wish to release certain connections.
   * This may result in a new object being created of the same type as this.
   *
   * @return a copy of this object that can be saved into a library
   * @throws CloneNotSupportedException if this object cannot be duplicated
   */
  public LibraryMember cloneForLibrary() throws CloneNotSupportedException {

    // A library copy is just clone(), so it carries no database connection either.
    return (LibraryMember) clone();
  }

  /**
   * Called to set the name of an object which is assigned via a dialog displayed
   * by the library.
   */
  public void setNameFromLibrary(String name) {

    setName(name);
  }

  /**
   * Displays a Gui for editing this object in the library. By default, this
   * simply displays a BaseModuleGUI, but other objects may
   * simply overload this method to display different GUIs.
   * @param editingInfo an object that contains a list of the editing canvases,
   * or null if no canvases are being used. This is just passed on to other
   * objects embedded in the GUI and does not need to be set by a library.
   */
  public void
      editMember(EditingInfo editingInfo) {
    // An editor already found for this module is brought back into view instead of opening a
    // second one. Otherwise a new BaseModuleGUI is created with no parent Scenario.
    BaseModuleGUI gui = (BaseModuleGUI)
                        findFirstInstance(BaseModuleGUI.class);
    if(gui != null) {
      gui.setVisible(true);
    }
    else {
      gui = new BaseModuleGUI(this, null, editingInfo);
    }
  }

  /**
   * Edits this module under the given parent Scenario.
   *
   * @param parentBasicModuleFromScenarioObject is the parent Scenario
   * that must be used to define the referenceable objects used in this module's
   * parameters.
   * @param editingInfo an object that contains a list of the editing canvases,
   * or null if no canvases are being used. This is just passed on to other
   * objects embedded in the GUI and does not need to be set by a library.
   */
  public synchronized void editFromScenario(Scenario parentBasicModuleFromScenarioObject,
                                            EditingInfo editingInfo) {

    // An editor that is already open is shown unchanged and keeps whatever Scenario it was built
    // with. Only a newly created editor receives this Scenario.
    BaseModuleGUI gui = (BaseModuleGUI)
                        findFirstInstance(BaseModuleGUI.class);
    if(gui != null) {
      gui.setVisible(true);
    }
    else {
      gui = new BaseModuleGUI(this, parentBasicModuleFromScenarioObject,
                              editingInfo);
    }
  }

  /**
   * Called to obtain an array of Components that are to be contained in a
   * BasicExecutionGUI. By default two panels are returned - one that
   * contains the documentation for this module and one with the list of
   * parameters in this module.
   * @note Classes implementing this method to supply additoinal panels should
   * be sure to call this parent method as well.
   *
   * @param parentGUI the GUI that is calling this method.
   * @param basicExecution the Execution for the viewer.
   * @param commandProcessor the CommandProcessor to use.
   * @param checkForAssociatedObjects sets if the user should be prompted when
   * an associated object cannot be found for a parameter.
   * @param editingInfo the editing information used by this GUI.
   * @return the panels used for this object.
   */
  public Component[] getEditPanelsForExecution(BasicExecutionGUI parentGUI,
      BasicExecution basicExecution,
      CommandProcessor commandProcessor,
      boolean checkForAssociatedObjects,
      EditingInfo editingInfo) {

    Component[] comp;

    // There are always exactly two panels, named "Module" and "Parameters". Subclasses that add
    // panels are expected to call this method and append to its result.
    comp = new Component[2];

    comp[0] = new JPanel(new BorderLayout());
    comp[0].setName("Module");

    BaseModuleGUI baseModuleGUI = new BaseModuleGUI(basicExecution,
        editingInfo);

    ( (JPanel) comp[0]).add(baseModuleGUI.createTextBox(true), BorderLayout.NORTH);
    ( (JPanel) comp[0]).add(baseModuleGUI.getDescriptionPanel(),
                            BorderLayout.CENTER);
    // The temporary GUI only builds the text box and the description panel. It is disposed once
    // those are placed in the first panel.
    baseModuleGUI.dispose(); // dispose of the GUI that was just created
    
    comp[1] = parentGUI.getParameterPanel(basicExecution, commandProcessor,
                                          checkForAssociatedObjects,
                                          editingInfo);   
    comp[1].setName("Parameters");
    return comp;
    
  }
  
  /**
   * Called prior to running so this module can create any extra input files
   * it needs in the run directory. By default, this method does nothing and
   * returns null.
   * @param generalModelState the General Model State for the module.
   * @param executor the Executor that will be used to run this module.
   * @param computer the Computer that will be used to run this module.
   * @return a List containing the full path of each file created
   * @exception Exception if the input files cannot be created or an object
   * in files cannot be cloned.
   */
  public List createExtraInputFiles(GeneralModelState generalModelState,
      Executor executor,
      Computer computer) throws Exception {

    return null;
  }

  /**
   * Called to verify that all required input files are present after
   * createExtraInputFiles has been called. By default, this method extracts
   * each ParameterReference in the Module and determines if it is a
   * FileDirectoryType. If so, its value is obtained. If it is required and
   * the input file does not exist, an InputFileNotFoundException
   * is thrown.
   * @param generalModelState the General Model State for the module.
   * @param executor the Executor that will be used to run this module.
   * @param computer the Computer that will be used to run this module.
   * @exception Exception if the input files cannot be verified.
   */
  public void verifyInputFiles(GeneralModelState generalModelState,
                               Executor executor,
                               Computer computer) throws Exception {
    List prs;
    ModuleParameterReference pr;
    ParameterType pt;
    ParameterValue pv;
    Execution execution = generalModelState.getExecution();

    // The execution's references are checked, not this module's own list, since those carry the
    // values being run.
    prs = ParameterSet.getAllParameterReferences(execution);

    for (int i = 0; i < prs.size(); i++) {
      // Every reference in the execution is assumed to be a ModuleParameterReference. Any other
      // kind fails this cast with a ClassCastException.
      pr = (ModuleParameterReference) prs.get(i);

      // Only required inputs that have a value are checked. Optional parameters, outputs and unset
      // values pass without a check.
      if (pr.isRequired() && pr.isInput()) {
        pv = pr.getParameterValue();

        if (pv != null) {

          pt = pr.getParameterType();
          // This is an exact-class comparison. FileNameType itself is skipped here, but a subclass
          // of FileNameType would still be checked.
          if (pt instanceof FileDirectoryType &&
              pt.getClass() != FileNameType.class) {
            String fileName = ( (FileDirectoryType.Value)
                pv).getValue();

            // if this is a file, check that the file exists. Directories
            // are not checked.
            if ( ( ( (FileDirectoryType) pt).isDirectory() == false) &&
                !executor.doesFileExists(computer, fileName)) {
              String error =
                  "Required file [" + fileName +
                  "] needed for parameter [" + pt.getName() + "] in execution [" +
                  execution.getName() + "] does not exist.";
              executor.writeToLog(error);
              // The error is logged and the execution's status is changed before the throw, so the
              // failure is recorded even if the caller only catches the exception.
              execution.setStatus(Execution.FAILED);
              throw new InputFileNotFoundException(error);
            }
          }
          
         // This test is separate from the one above, not an else branch. For a list whose member
         // type is a file type, each member's file is checked the same way.
         if(pt instanceof ListParameterType) {
           ParameterType mpt = ((ListParameterType)pt).getMemberType();
           if(mpt instanceof FileDirectoryType
              &&  mpt.getClass() != FileNameType.class) {
            // The value is assumed to be a ListParameterType.Value whose members are
            // FileDirectoryType.Value objects.
            List values =  ((ListParameterType.Value) pv).getValue();
            Iterator iter = values.iterator();
            while(iter.hasNext()) {
              FileDirectoryType.Value next = (FileDirectoryType.Value) iter.next();
              // need to set the parameter reference since it is null.
              next.setParameterReference(pr);
              String fileName = next.getValue();
              if ( ( ( (FileDirectoryType) mpt).isDirectory() == false) &&
                    !executor.doesFileExists(computer, fileName)) {
                String error =
                    "Required file [" + fileName +
                    "] needed for parameter [" + pt.getName() + "] in execution [" +
                    execution.getName() + "] does not exist.";
                executor.writeToLog(error);
                execution.setStatus(Execution.FAILED);
                throw new InputFileNotFoundException(error);
              }
            }
          }
        }
      }
    }
  }
  }

  /**
   * Called on a module to enable it to create a List of extra output files
   * if it has any. By default, this method does nothing and returns null.
   * @param generalModelState the General Model State for the module.
   * @param executor the Executor that will be used to run this module.
   * @param computer the Computer that will be used to run this module.
   * @return a List containing the full path of any additional files which will
   * be generated as part of running this module. This may be null if no
   * additional output files are being created.
   */
  public List getExtraOutputFiles(GeneralModelState generalModelState,
                                  Executor executor,
                                  Computer computer) throws Exception {
    return null;
  }

  /**
   * Called just before a scenario is run so the module can do any updating of
   * parameter values it needs to. One example would be to update a filename
   * based upon the current value of a parameter, or parameters.
   * @param generalModelState the General Model State for the module.
   * @throws Exception if the module cannot be preprocessed.
   */
  public void performPreprocessing(GeneralModelState generalModelState) throws
      Exception {

    // if the script is null, just return. Nothing to do.
    if (getPreprocessScript() == null) {
      // A null script means no preprocessing. This includes a script that was set as whitespace
      // only.
      return;
    }

    // The script is installed as a zero-argument function named "preprocess" in the execution's
    // evaluator and then called. Each run defines it from the current script.
    Execution execution = generalModelState.getExecution();
    Object sparam = null;
    try {
      ParameterEvaluator pe = execution.getParameterEvaluator();
      pe.defFunction("preprocess", new String[] {}, getPreprocessScript());
      pe.evalFunction("preprocess", new Object[] {});
    }
    catch (Exception e) {
      // On any failure, the execution's evaluator is cleared before the same exception is rethrown
      // unchanged, so a failure is never swallowed here.
      execution.clearParameterEvaluator();
      throw e;
    }

  }

  /**
   * Called just after a scenario is run to perform any postprocessing steps
   * not performed using the postprocessing capablitities of MIMS. By default,
   * this method does nothing.
   * @param generalModelState the General Model State for the module.
   * @param executor the Executor that was used to run  this module.
   * @param computer the Computer that was used to run this module.
   * @throws Exception if the postprocessing fails.
   */
  public void performNonstandardPostprocessing(GeneralModelState
                                               generalModelState, Executor executor, Computer computer) throws
      Exception {
    // Do Nothing
  }

  /**
   * Obtains an optional list of additional MenuItems that should be added to
   * the popup menu used within an ExecutionGUI.
   * @param execution the Execution the popup menu is to be displayed on.
   * @return a List of JMenuItems that should be added to this popup menu. By
   * default, this method returns an empty ArrayList.
   */
  public List getAdditionalMenuItems(Execution execution) {
    // A new list is returned on each call, so a caller that adds items does not affect other
    // callers.
    return new ArrayList(1);
  }

  /**
   * Obtains a ParameterEvaluator to use in evaluating all ParameterReferences
   * in this Module, using the default evaluator type.
   *
   * @return the ParameterEvaluator for this Module
   * @throws Exception if the evaluator cannot be created
   */
  public ParameterEvaluator getParameterEvaluator() throws Exception {
    return getParameterEvaluator(5);
  }

  /**
   * Obtains a ParameterEvaluator to use in evaluating all ParameterReferences
   * in this Module of the given type. A new ParameterEvaluator is created
   * unless the current one is locked.
   *
   * @param type The type of  ParameterEvaluator this set is to evaluate.
   *
   * @return the ParameterEvaluator for this ParameterSet
   * @throws Exception if the evaluator cannot be created
   */
  public ParameterEvaluator getParameterEvaluator(int type) throws Exception {

    // just in case something has changed without this set being notified,
    // the ParameterSpecifier should be reset to this set each time before
    // it is used.
    parameterReferences.setParameterSpecifier(this);

    // A locked evaluator is returned as is, even when a different type is requested. A missing or
    // unlocked one is replaced by a new evaluator of the given type on every call, so a caller
    // holding the previous one no longer shares it with this module.
    if (evaluator == null || !evaluator.isLocked()) {
      evaluator = ParameterEvaluator.getParameterEvaluator(this, type);
    }
    return evaluator;
  }

  /**
   * Defines the ParameterEvaluator to use.
   * @param evaluator the ParameterEvaluator to use for this set
   */
  public void setParameterEvaluator(ParameterEvaluator evaluator) {
    this.evaluator = evaluator;
  }

  /**
   * Called to mark the evaluator as no longer in use. The evaluator is
   * released and cleared.
   */
  public void clearParameterEvaluator() {

    // Release happens only for an existing evaluator. The field is set to null either way, so a
    // repeat call does nothing further.
    if (evaluator != null) {
      evaluator.release();
    }
    evaluator = null;

    return;
  }

  /**
   * Clears all evaluators used by this Module, including those of any
   * ParameterSet values among its parameters.
   */
  public void clearAllEvaluators() {
    // This module's evaluator is cleared first. Then each parameter holding a nested ParameterSet
    // value clears its own evaluators in turn; parameters with no value are skipped.
    clearParameterEvaluator();

    // loop through all parameter references that are ParameterSets and
    // clear the evaluators within them.
    Iterator iter = getParameterReferences().iterator();
    while (iter.hasNext()) {
      ParameterReference pr = (ParameterReference) iter.next();
      ParameterType pt = pr.getParameterType();
      ParameterValue pv = pr.getParameterValue();

      if (pt instanceof ParameterSetType && pv != null) {
        ParameterSetType.Value psv = (ParameterSetType.Value) pv;
        psv.getValue().clearAllEvaluators();
      }
    }

  }

  /**
   * Optional code that is called within MIMS to cause resetting of this module.
   * By default, it does nothing.
   */
  public void performReset() {
    // do nothing
  }
  
  /**
   * This class implements the Command interface to set the name of the
   * process.
   */
  public static class SetProcessNameCmd
      extends Command {
    private String newProcessName, oldProcessName;
    private Module module;

    /**
     * Creates a new BaseModule.SetProcessNameCmd
     * @param module is the Module
     * @param newProcessName is the new process name for the Module.
     */
    public SetProcessNameCmd(Module module, String newProcessName) {
      super("Change ProcessName");
      this.module = module;
      this.newProcessName = newProcessName;
    }

    /**
     * Performs the command.
     *
     * @throws Exception if this command cannot be performed.
     */
    public void execute() throws Exception {
      // The old name is read on each execute, so redo captures the current value again before
      // overwriting it. Undo goes through setProcessName, so observers are notified then too.
      oldProcessName = module.getProcessName();
      module.setProcessName(newProcessName);
      noteExecuted();
    }

    /**
     * Undoes the command.
     *
     * @throws Exception if this command cannot be undone
     */
    public void undo() throws Exception {
      module.setProcessName(oldProcessName);
      noteUndone();
    }

    /**
     * @return <code>true</code> if this command can be undone, or
     * <code>false</code> if it cannot.
     */
    public boolean canUndo() {
      return true;
    }

    /**
     * Redoes the command.
     *
     * @throws Exception if this command cannot be redone
     */
    public void redo() throws Exception {
      execute();
      return;
    }
  }
  
  /**
   * This class implements the Command interface to set the type of MObject
   * this module is intended to be associated with.
   */
  public static class SetMObjectTypeCmd
      extends Command {
    private String newType, oldType;
    private Module module;

    /**
     * Creates a new BaseModule.SetMObjectTypeCmd
     * @param module is the Module
     * @param newType is the new type of MObject for the Module.
     */
    public SetMObjectTypeCmd(Module module, String newType) {
      super("Change Component Type");
      this.module = module;
      this.newType = newType;
    }

    /**
     * Performs the command.
     *
     * @throws Exception if this command cannot be performed.
     */
    public void execute() throws Exception {
      // As in SetProcessNameCmd, the previous type is captured again on every execute. Undo
      // restores it through setMObjectType, which notifies observers.
      oldType = module.getMObjectType();
      module.setMObjectType(newType);
      noteExecuted();
    }

    /**
     * Undoes the command.
     *
     * @throws Exception if this command cannot be undone
     */
    public void undo() throws Exception {
      module.setMObjectType(oldType);
      noteUndone();
    }

    /**
     * @return <code>true</code> if this command can be undone, or
     * <code>false</code> if it cannot.
     */
    public boolean canUndo() {
      return true;
    }

    /**
     * Redoes the command.
     *
     * @throws Exception if this command cannot be redone
     */
    public void redo() throws Exception {
      execute();
      return;
    }
  }



}
