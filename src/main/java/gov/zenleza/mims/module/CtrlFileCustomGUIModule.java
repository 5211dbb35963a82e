/*
 * Adds to a control-file legacy module a custom GUI backed by a StateObject, which writes the
 * module's control files from the current parameter values. The StateObject is kept in customObj
 * and is created by reflection from stateObjClass inside openCustomGUI. The Reload menu item and
 * performReset clear it, so the next open creates a fresh instance. createExtraInputFiles relies
 * on that object through writeCtrlFile; if writing fails, it opens the GUI and tries once more.
 * getParameterMap and setParameterMap translate between parameter references and a map of strings
 * keyed by internal name.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.TextRepresentable;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.BasicExecution;
import gov.zenleza.mims.cse.scenario.BasicExecutionGUI;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.cse.scenario.ScenarioGUI;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class CtrlFileCustomGUIModule extends CtrlFileLegacyModule {

  static final long serialVersionUID = 1;

  public static final String READABLE_CLASS_NAME = "Custom GUI External Module";
  public static final String READABLE_CLASS_NAME_PLURAL = "Custom GUI External Modules";

  public static final String MYSQL_DATA_DIR_NAME = "MySQL Data Directory";

  /**
   * Shared state object that receives parameter values and writes the control files; it stays null
   * until openCustomGUI or setStateObject supplies one.
   */
  protected StateObject customObj = null;
  /**
   * Fully qualified class name that openCustomGUI passes to Class.forName when customObj is null.
   */
  protected String stateObjClass = "";

  private transient Execution execution = null;
  
  /**
   * Classpath resource path; setIconFromPath resolves it against this class.
   */
  private static final String iconPath = "/gov/zenleza/mims/cse/parameter/buttons/show.gif";

  

  /**
   * @param defaultName String
   */
  public CtrlFileCustomGUIModule(String defaultName) throws CloneNotSupportedException {
    super(defaultName);
    // Each constructor ends with this call, so every instance tries to load the same icon
    // whichever way it was built.
    setIconFromPath();
  }

  /**
   * @param defaultName String
   * @param directory String
   * @param ctrlFiles List
   * @param description String
   * @param classTemplate String
   * @param stateObject String
   * @param stateObjSetMethods TreeMap
   */
  public CtrlFileCustomGUIModule(String defaultName, String directory, List ctrlFiles,
                           String description, String classTemplate,
                           String stateObject, TreeMap stateObjSetMethods) throws
      CloneNotSupportedException {
    super(defaultName, directory, ctrlFiles, description, classTemplate, stateObject,
          stateObjSetMethods);
    setIconFromPath();
  }

  public CtrlFileCustomGUIModule(Element xmlNode) throws CloneNotSupportedException,
      ParserConfigurationException, SAXException {
    super(xmlNode);
    setIconFromPath();
  }
  
  public void setIconFromPath() {
    URL iconURL = this.getClass().getResource(iconPath);
    // If the resource is missing, the icon set by the superclass is left unchanged.
    if (iconURL != null) {
      setIcon(new ImageIcon(iconURL));
    }
  }

  /**
   * getLibraryCategory
   *
   * @return String
   */
  public String getLibraryCategory() {
    return READABLE_CLASS_NAME;
  }

  /**
   * editMember
   *
   * @param editingInfo EditingInfo
   */
  public void editMember(EditingInfo editingInfo) {
    // Reuses the first open custom GUI frame if one exists, so repeated edits bring that frame
    // forward instead of building another.
    CtrlFileLegacyModuleCustomGUI mainFrame = (CtrlFileLegacyModuleCustomGUI) findFirstInstance(
        CtrlFileLegacyModuleCustomGUI.class);
    if (mainFrame != null) {
      mainFrame.setVisible(true);
    }
    else {
      CtrlFileLegacyModuleCustomGUI customFrame = new CtrlFileLegacyModuleCustomGUI(this, null,
          editingInfo);
    }
  }
  /**
   * editFromScenario
   *
   * @param scenario Scenario
   * @param editingInfo EditingInfo
   */
  public synchronized  void editFromScenario(Scenario scenario,EditingInfo editingInfo) {
    CtrlFileLegacyModuleCustomGUI mainFrame = (CtrlFileLegacyModuleCustomGUI) findFirstInstance(
        CtrlFileLegacyModuleCustomGUI.class);
    if (mainFrame != null) {
      mainFrame.setVisible(true);
    }
    else {
      CtrlFileLegacyModuleCustomGUI customFrame = new CtrlFileLegacyModuleCustomGUI(this, scenario,
          editingInfo);
    }
  }


  /**
   * Returns two tabs, "Module", built from the custom GUI, and "Parameters".
   *
   * @param parentGUI BasicExecutionGUI
   * @param execution BasicExecution
   * @param commandProcessor CommandProcessor
   * @param canSave boolean
   * @param editingInfo EditingInfo
   * @return Component[]
   */
  public Component[] getEditPanelsForExecution(BasicExecutionGUI parentGUI, BasicExecution execution,
      CommandProcessor commandProcessor, boolean canSave, EditingInfo editingInfo) {

    JPanel retPanel = new JPanel(new BorderLayout());
    retPanel.setName("Module");
    // Borrow the text box and description panel from a temporary GUI, then dispose of it

    CtrlFileLegacyModuleCustomGUI gui = new CtrlFileLegacyModuleCustomGUI(parentGUI,
        execution, editingInfo);
    javax.swing.Box parBox = (gui.createTextBox(true));
    retPanel.add(parBox, BorderLayout.NORTH);
    JPanel descPanel = gui.getDescriptionPanel();
    retPanel.add(descPanel,BorderLayout.CENTER);
    gui.dispose();
    Component parPanel = parentGUI.getParameterPanel(execution, commandProcessor, canSave, editingInfo);
    parPanel.setName("Parameters");
    return new Component[] {retPanel, parPanel};
  }


  /**
   * Returns one File per control-file entry, in the key order of the control-file map; every file
   * is deleted and written again.
   */
  public List createExtraInputFiles(GeneralModelState modelState, Executor executor,
                                    Computer computerToRunModel) throws Exception {

    //Write each control file; relative names are resolved against the scenario's default directory
    Scenario scenario = modelState.getExecution().getScenario(false);
    String execDir = scenario.getDefaultDirectory().getAbsolutePath();
    Execution execution = modelState.getExecution();
    List retValue = new ArrayList();
    for (Iterator iter = getCtrlFiles().keySet().iterator(); iter.hasNext(); ) {
      String key = (String) iter.next();
      CtrlFile ctrlFileObj = (CtrlFile) ctrlFileMap.get(key);
      String fileName = ParameterEvaluator.evaluateString(ctrlFileObj.getFileName(), execution);
      // A name that is empty or only whitespace after evaluation stops the whole loop with an
      // IOException that names the key, so no later files are written.
      if (fileName.trim().length() > 0) {
        // A name counts as absolute if it starts with the separator or has a drive colon as its
        // second character; for example "C:\run\a.ctl" is kept, while "a.ctl" becomes execDir plus
        // separator plus "a.ctl".
        if (! (fileName.startsWith(File.separator) ||
               (fileName.length() > 1 && fileName.charAt(1) == ':'))) {
          fileName = execDir + File.separator + fileName;
        }
        File ctrlFile = new File(fileName);
        retValue.add(ctrlFile);
        // The old file is removed first so a failed write does not leave stale contents looking
        // current.
        if (ctrlFile.exists()) {
          ctrlFile.delete();
        }
        try {
          writeCtrlFile(ctrlFile, execution);
        }
        catch (Exception f) { //Assuming that the custom object does not exist or the state has been reset
          // The retry opens the GUI, which creates the state object if it is missing and loads the
          // parameter values into it; if the second write also fails, its exception is passed to
          // the caller.
          openCustomGUI(execution);
          writeCtrlFile(ctrlFile, execution);
        }
      }
      else {
        throw new IOException("Invalid filename for control file:" + key);
      }
    }
    return retValue;
  }

  /**
   * Precondition: customObj must exist; the parameter values are pushed into it before each write
   * so the file reflects the current execution.
   */
  public void writeCtrlFile(File ctrlFile, Execution execution) throws Exception {
    if (customObj == null) {
      throw new Exception("The State Object does not exist to write out the control file.  Open the Custom GUI first.");
    }
    else {
      customObj.specifyParameterValues(getParameterMap(execution));
      customObj.writeControlFile(ctrlFile);
    }
  }

  public void setStateObject(StateObject obj) {
    customObj = obj;
  }

  public StateObject getStateObject() {
    return customObj;
  }

  public void setStateObjectClass(String className) {
    stateObjClass = className;
  }

  public String getStateObjectClass() {
    return stateObjClass;
  }

  public void performReset() {
    // Clearing the state object is all a reset does; the next open or control-file write rebuilds
    // it from stateObjClass.
    reloadCustomGUI(null);
  }

  public List getAdditionalMenuItems(final Execution exec) {
    List menuList = new ArrayList(2);
    JMenuItem openGUI = new JMenuItem("Open Custom GUI");
    openGUI.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openCustomGUI(exec);
      }
    });
    JMenuItem reloadGUI = new JMenuItem("Reload Custom GUI");
    reloadGUI.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        reloadCustomGUI(exec);
      }
    });
    // Both items are disabled while the execution is running, so the state object is not replaced
    // or reloaded mid-run.
    boolean active = exec.getStatus() == Execution.EXECUTING;
    openGUI.setEnabled(!active);
    reloadGUI.setEnabled(!active);
    menuList.add(openGUI);
    menuList.add(reloadGUI);
    return menuList;
  }

  /**
   * Builds a map from internal name to text value for every text-representable parameter, removing
   * the data-directory prefix from values that begin with it.
   */
  public HashMap getParameterMap(Execution exec) throws Exception {
    Scenario sc = null;
    sc = exec.getScenario(true);
     String dataDir = null;
     int dirPrefixLen = -1;

     // If the data-directory parameter cannot be evaluated, the exception is swallowed, dataDir
     // stays null and no prefix is removed.
     try{
       ParameterEvaluator dirPe = sc.getParameterEvaluator();
       try {
         dataDir = dirPe.eval(MYSQL_DATA_DIR_NAME).toString();
       }
       finally {
         dirPe.release();
       }
       // The prefix length always covers one trailing separator: for "C:\data\" it is 8, and for
       // "C:\data" it is 7 + 1 = 8, so "C:\data\in.txt" becomes "in.txt" either way.
       if(dataDir.endsWith("\\"))
         dirPrefixLen = dataDir.length();
       else
         dirPrefixLen = dataDir.length() + 1;
     }catch(Exception e){}

    ParameterEvaluator pe = null;
    List parList = null;;

    if (exec == null) {
      pe = getParameterEvaluator();
      parList = getParameterReferences();
    }
    else {
       pe = exec.getParameterEvaluator();
      parList = exec.getParameterReferences();
    }
    HashMap parMap = new HashMap(parList.size());
    ModuleParameterReference pr = null;
    String val = null;
    String internalName = null;
    for (int i = 0; i < parList.size(); i++) {
      try {
        pr = (ModuleParameterReference) parList.get(i);
        // References with no internal name have no map key; null type or value, or a type that
        // can't be turned into text, are skipped as well.
        if (pr.getInternalName() == null) {
          continue;
        }
        internalName = pr.getInternalName();
        if ( (pr.getParameterType() == null) ||
            (pr.getParameterValue() == null)) {
          continue;
        }
        if (!(pr.getParameterType() instanceof TextRepresentable)) {
          continue;
        }
        // The evaluated value takes priority; the stored value is converted to text only when
        // evaluation returns null.
        Object evaluated = pe.eval(pr.getParameterType().getName());
        val = (evaluated == null) ? null : evaluated.toString();
        if (val == null) {
          val = ((TextRepresentable) pr.getParameterType()).value2String(pr.
              getParameterValue());
        }
        if(dataDir != null){
          if(val.startsWith(dataDir))
            val = val.substring(dirPrefixLen);
        }
        parMap.put(internalName, val);
      }
      catch (Exception f) {
        f.printStackTrace();
      }
    }
    // The evaluator is released once, after the loop has finished with it.
    pe.release();
    return parMap;
  }

  /**
   * Inverse of getParameterMap: only references whose internal name is a key in the map are
   * updated.
   */
  public void setParameterMap(HashMap map, Execution exec) throws Exception {
    ParameterEvaluator pe = null;
    List parList = null;
    if (exec == null) {
      pe = getParameterEvaluator();
      parList = getParameterReferences();
    }
    else {
      pe = exec.getParameterEvaluator();
      parList = exec.getParameterReferences();
    }
    ModuleParameterReference pr = null;
    String val = null;
    String internalName = null;
    ParameterValue pv = null;
    for (int i = 0; i < parList.size(); i++) {
      pr = (ModuleParameterReference) parList.get(i);
      pv = pr.getParameterValue();
      if (map.containsKey(pr.getInternalName())) {
        if (pr.getParameterType() == null) {
          continue;
        }
        if (!(pr.getParameterType() instanceof TextRepresentable)) {
          continue;
        }
        try {
          //--------Resetting the parameter value from the Map Passed //
          String vl = (String) map.get(pr.getInternalName());
          // Map values are expected to be Strings; a ClassCastException or a parse failure is
          // reported on stderr and that parameter keeps its old value.
          ParameterValue newPV = ( (TextRepresentable) pr.getParameterType()).
              string2Value(vl);
          // A null parse result also leaves the current value in place.
          if (newPV != null) {
            pr.setParameterValue(newPV,false);
          }
        }
        catch (Exception f) {
          System.err.println("The parameter " + pr.getInternalName() +
                             " could not be reset");
        }
      }
    }
  }

  private void openCustomGUI(Execution exec) {
    try {
      if (customObj == null) {
        if (stateObjClass != null) {
          customObj = (StateObject) Class.forName(stateObjClass).newInstance();
        }
        else {
          DefaultUserInteractor.get().
              notify("CustomGUI Invocation Error",
                     "Could not find either the StateObject or the StateObject Class.\n" +
                     "Hence could not open GUI.",
                     UserInteractor.ERROR);
        }
      }
      // Each open pushes fresh parameter values into the state object, whether it was just created
      // or already existed.
      customObj.specifyParameterValues(getParameterMap(exec));
    }
    catch (Exception e) {
      e.printStackTrace();
      DefaultUserInteractor.get().
          notify("Error Loading Custom GUI",
                 e.getMessage() + "Please Reload Custom GUI", UserInteractor.ERROR);
    }
    finally {
      // Attaches an observer only when the state object has none, so repeated opens don't register
      // extra frames.
      if (customObj != null && customObj.getObserverCount() < 1) {
        CtrlFileLegacyModuleCustomGUI mainFrame = (CtrlFileLegacyModuleCustomGUI)
            findFirstInstance(CtrlFileLegacyModuleCustomGUI.class);
        if (mainFrame != null) {
          customObj.addObserver(mainFrame);
        }
        else {
          // With no open frame, a hidden frame is built as the observer, using the scenario GUI's
          // editing info if one exists and otherwise a new EditingInfo based on the scenario's
          // database bind name.
          Scenario scenario = exec.getScenario(true);
          ScenarioGUI scGUI = ScenarioGUI.getScenarioGUI(scenario);
          EditingInfo gInfo;
          if(scGUI != null)
            gInfo =scGUI.getEditingInfo();
          else
           gInfo  = new EditingInfo(scenario,false,
              scenario.getDBInfo().getBindName(),
                                          scenario.getDBInfo().getBindName(),
                                          false,null);

          CtrlFileLegacyModuleCustomGUI frame = new CtrlFileLegacyModuleCustomGUI(null,
              exec,gInfo);
          customObj.addObserver(frame);
          frame.setVisible(false);
        }
      }
    }
    try {
      // Showing the GUI is done outside the first try block, so it runs even after a load error
      // has been reported.
      customObj.showGUI();
    }
    catch (Exception e) {
      e.printStackTrace();
      DefaultUserInteractor.get().notify("Error Loading Custom GUI",
                                         "Please Reload Custom GUI",
                                         UserInteractor.ERROR);
    }
  }

  private void reloadCustomGUI(Execution exec) {
    // Dropping the reference is the whole reload; the execution argument is not used here.
    setStateObject(null);
  }
}
