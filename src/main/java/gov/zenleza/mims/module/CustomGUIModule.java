package gov.zenleza.mims.module;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.parameterControl.ParameterInputPanel;
import gov.zenleza.mims.cse.scenario.BasicExecution;
import gov.zenleza.mims.cse.scenario.BasicExecutionGUI;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A Models3 module whose executions are edited through a set of custom
 * parameter input panels.
 */

public class CustomGUIModule
    extends Models3Module {

  static final long serialVersionUID = 1L;

  /** human-readable name */
  public static final String READABLE_CLASS_NAME = "Custom Input Panel Module";
  /** plural human-readable name */
  public static final String READABLE_CLASS_NAME_PLURAL =
      "Custom Input Panel Modules";

  /**
   * Panels are kept in display order, and each index is also the slot the panel takes in
   * getEditPanelsForExecution.
   */
  protected List inputPanels = new ArrayList();
  /**
   * Filled on the first edit and reused on later ones.
   */
  static Class customGUIModuleGUIClass;

  /**
   * creates the object with default values
   * @param name name of the module
   * @throws CloneNotSupportedException if failure to initialize superclasses
   */
  public CustomGUIModule(String name) throws CloneNotSupportedException {
    super(name);
  }

  /**
   * creates a new module with a name and other properties
   *
   * @param name name
   * @param description description
   * @param topics topics list
   * @param executable filename
   * @param version version
   * @param author author
   * @param preprocessScriptList list of pre-processor scripts
   * @throws CloneNotSupportedException if failure to initialize superclasses
   */
  public CustomGUIModule(String name, String description, List topics,
                         String executable, String version, String author,
                         TreeMap preprocessScriptList) throws
      CloneNotSupportedException {
    super(name, description, topics, executable, version, author,
          preprocessScriptList);
  }

  /**
   * constructor using an XML element
   *
   * @param element Element
   * @throws CloneNotSupportedException from superclass if could not clone an
   * instance of a Module
   * @throws ParserConfigurationException if could not initialize a parser needed
   * to instantiate an object from an XML file
   * @throws SAXException if complex or simple generation error.
   */
  public CustomGUIModule(Element element) throws CloneNotSupportedException,
      ParserConfigurationException, SAXException {
    super(element);
  }

  /**
   * returns a string identifying the category within the libraryfor this type
   * of module
    * @return human-readable name
   */
  public String getLibraryCategory() {
    return READABLE_CLASS_NAME;
  }


  /**
   * edits a custom GUI module
   *
   * @param editingInfo EditingInfo
   */
  public void editMember(EditingInfo editingInfo) {
    // If findFirstInstance returns an editor, that editor is shown again and no second one is
    // built.
    CustomGUIModuleGUI existingGUI = (CustomGUIModuleGUI)
        findFirstInstance( (customGUIModuleGUIClass == null) ?
                          (customGUIModuleGUIClass =
                           loadClass(
        "gov.zenleza.mims.module.CustomGUIModuleGUI")) :
                          customGUIModuleGUIClass);
    if (existingGUI != null) {
      existingGUI.setVisible(true);
    }
    else {
      new CustomGUIModuleGUI(this, null, editingInfo);
    }
  }

  /**
   * getter method
   * @return returns the list of input panels
   */
  public List getInputPanels() {
    // A null list is replaced on demand, so this getter never returns null.
    if (inputPanels == null) {
      inputPanels = new ArrayList();
    }
    return inputPanels;
  }

  /**
   * getter method
   * @param panelName  name of the needed input panel
   * @return input panel with name panelName
   */
  public ParameterInputPanel getInputPanel(String panelName) {
    // Returns the first panel whose name matches, or null when none does.
    ParameterInputPanel ipn;
    Iterator iter = inputPanels.iterator();

    while (iter.hasNext()) {
      ipn = (ParameterInputPanel)iter.next();

      if (ipn.name.equals(panelName)) {
        return ipn;
      }
    }

    return null;
  }
  /**
   * generates editable panels for execution, construction includes all the
   * parameter input panels, one module-specific panel that has information
   * about the module, and the complete parameter panel.
   * @param parent the execution GUI that is trying to edit the execution
   * @param execution the execution whose components are being edited
   * @param commandProcessor CommandProcessor is used to create new commands for
   *                         editing.
   * @param canSave Flag defines read only or modify/Save behavior.
   * @param editingInfo EditingInfo
   * @return the components
   */
  public Component[] getEditPanelsForExecution(BasicExecutionGUI parent,
                                               BasicExecution execution,
                                               CommandProcessor
                                               commandProcessor,
                                               boolean canSave,
                                               EditingInfo editingInfo) {
    // The n input panels come first, then "Module" at n and "Parameters" at n+1. With 3 panels the
    // array has 5 slots, with Module at 3 and Parameters at 4.
    Component[] componentArray = new Component[inputPanels.size() + 2];

    for (int i = 0; i < inputPanels.size(); i++) {
      componentArray[i] = ( (ParameterInputPanel) inputPanels.get(i)).
          createComponent(commandProcessor, execution);
    }

    componentArray[inputPanels.size()] = new JPanel(new BorderLayout());
    componentArray[inputPanels.size()].setName("Module");

    // This GUI is built only to supply the text box and the description panel. It is disposed once
    // both have been added to the Module panel.
    CustomGUIModuleGUI cgmg = new CustomGUIModuleGUI(parent, execution,
                                                     editingInfo);
    ( (JPanel) componentArray[inputPanels.size()]).add(cgmg.createTextBox(true),
        BorderLayout.NORTH);
    ( (JPanel) componentArray[inputPanels.size()]).add(cgmg.getDescriptionPanel(),
        BorderLayout.CENTER);
    cgmg.dispose();

    componentArray[inputPanels.size() + 1] = parent.getParameterPanel(
        execution,
        commandProcessor,
        canSave,
        editingInfo);
    componentArray[inputPanels.size() + 1].setName("Parameters");

    return componentArray;
  }

  /**
   * loads a class
   *
   * @param className Name of class to load
   * @return loaded class
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException exception) {
      // Turning the checked exception into an error lets loadClass be called inside the expression
      // in editMember without a try block.
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }
}
