package gov.zenleza.mims.module;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.PRDataModel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReferenceArray;
import gov.zenleza.mims.cse.scenario.BasicExecution;
import gov.zenleza.mims.cse.scenario.BasicExecutionGUI;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.LegacyModuleEnvVarScriptExporter;
import gov.zenleza.mims.cse.scenario.LocalExecutor;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.ExtensibleBaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.xmlparser.XMLParser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Module that runs an external executable through a generated script file. It implements
 * UsesAutoSettable itself, so this class and every subclass count as UsesAutoSettable.
 */
public class LegacyModule extends ExtensibleBaseDIASModule implements ExternalModule, UsesAutoSettable {

  static final long serialVersionUID = 1L;

  /**
   * Observer update codes for this class are offsets from this base. For example,
   * EXECUTABLE_NAMEORPATH_CHANGED is 1257000 + 4 = 1257004.
   */
  static final int UPDATE_CODE_BASE = 1257000;

  /**
   * The path and name of the executable file that will be executed in this LegacyModule.
   */
  protected String executableNameOrPath;

  /**
   * The indicator of executable name or path change.
   */
  public static final int EXECUTABLE_NAMEORPATH_CHANGED = UPDATE_CODE_BASE + 4;

  /**
   * The types of the columns in the data model.
   */
  protected int[] modelColumnTypes;

  /**
   * Construct a new external module with the given name.
   *
   * @param name
   *          the name of the module
   * @throws java.lang.CloneNotSupportedException
   *           if an object cannot be created
   */
  public LegacyModule(final String name) throws CloneNotSupportedException {
    super(name);

    // The name starts as an empty string rather than null, so getters, the edit field and the
    // export all see a string until one is set.
    executableNameOrPath = "";
  }

  /**
   * Construct a new legacy module with the given name and executable name or path.
   *
   * @param name
   *          the name of the module
   * @param mObjectType
   *          the type of the module (e.g., medm, emf, ...)
   * @param parameterReferences
   *          an array of parameter references
   * @param processName
   *          the process associated with this module
   * @param description
   *          the description of this module
   * @param executableNameOrPath
   *          the name of the executable command with related arguments (full file path can be
   *          specified)
   *
   * @throws java.lang.CloneNotSupportedException
   *           if an object cannot be created
   */
  public LegacyModule(final String name, final String mObjectType, final List parameterReferences,
      final String processName, final String description, final String executableNameOrPath)
          throws CloneNotSupportedException {

    super(name, mObjectType, parameterReferences, processName, description);

    this.executableNameOrPath = executableNameOrPath;
  }

  /**
   * Construct a new legacy module from the given XML element.
   *
   * @param element
   *          the XML element that holds the module's information
   * @throws java.lang.CloneNotSupportedException
   *           if an object cannot be created
   * @throws org.xml.sax.SAXException
   *           if an error occurs while parsing is being done
   * @throws javax.xml.parsers.ParserConfigurationException
   *           if an error occurs while creating parser
   */
  public LegacyModule(final Element element)
      throws CloneNotSupportedException, ParserConfigurationException, SAXException {
    // Only the name comes from an attribute. Everything else is read from child elements below.
    super(element.getAttribute("name"));

    Element descElement = XMLParser.getChildNodeOfType(element, "HTMLDescription", 0);
    if (descElement != null) {
      description = XMLParser.getTextOfNode(descElement);
    }
    // Class arguments are positional: index 0 is the object type, 1 the process name and 2 the
    // executable. This is the same order exportToXML writes them in. Missing trailing arguments
    // leave those fields unassigned here.
    final String[] thisClassArguments = LegacyModuleReader.getClassArguments(element);

    if (thisClassArguments.length > 0) {
      mObjectType = thisClassArguments[0];
    }
    if (thisClassArguments.length > 1) {
      processName = thisClassArguments[1];
    }
    if (thisClassArguments.length > 2) {
      executableNameOrPath = thisClassArguments[2];
    }

    final Element parameterElement = XMLParser.getChildNodeOfType(element, "parameters", 0);
    // The parameter list is wrapped with this module as its owner. It is rebuilt from the
    // "parameters" child element.
    parameterReferences = new ParameterReferenceArray(
        LegacyModuleReader.buildParameterReferences(parameterElement), this);

    }

  /**
   * Gets the name and path of the executable command of this module.
   *
   * @return the name and path of the executable command
   */
  public String getExecutableNameOrPath() {
    return executableNameOrPath;
  }

  /**
   * Sets the name or path of the executable command of this module.
   *
   * @param eNameOrPath
   *          the name or path of the executable command
   */
  public void setExecutableNameOrPath(final String eNameOrPath) {
    executableNameOrPath = eNameOrPath;
    // Observers get the new value with EXECUTABLE_NAMEORPATH_CHANGED. LegacyModuleGUI.update uses
    // this code to refresh its text field.
    notifyObservers(EXECUTABLE_NAMEORPATH_CHANGED, eNameOrPath);
  }

  /**
   * @see gov.zenleza.mims.module.Module#createDataModel(boolean, boolean,
   *      gov.zenleza.mims.command.CommandProcessor)
   */
public PRDataModel createDataModel(final boolean canModifyColumns, final boolean canModifyCellValues,
      final CommandProcessor processor) {
    // This must run before the model is built, because the LDPTableModel constructor reads
    // modelColumnTypes from this module.
    modelColumnTypes = getModelColumnTypes();
    return new LDPTableModel(this, processor, canModifyColumns, canModifyCellValues);
  }

  /**
   * The method subclasses can override to change the column types
   */
  protected int[] getModelColumnTypes() {
    // Since this class implements UsesAutoSettable, this check always holds here, and the
    // seven-entry array is returned.
    if (this instanceof UsesAutoSettable) {
      return new int[] {6, 1, 7, 2, 4, 9, 5};
    }
    return new int[] {6, 1, 7, 2, 4, 5};
  }

  /**
   * @see gov.zenleza.mims.module.Module#editMember(gov.zenleza.mims.util.EditingInfo)
   */
  @Override
public void editMember(final EditingInfo info) {
    // An already open editor for this module is reused. The GUI class is looked up once and cached
    // in the static field.
    final LegacyModuleGUI gui = (LegacyModuleGUI) this
        .findFirstInstance(
            legacyModuleGUIClass == null ? legacyModuleGUIClass = classForName("gov.zenleza.mims.module.LegacyModuleGUI")
                : legacyModuleGUIClass);

    if (gui != null) {
      gui.setVisible(true);
    } else {
      new LegacyModuleGUI(this, null, info);
    }
  }

  /**
   * @see gov.zenleza.mims.module.Module#editFromScenario(gov.zenleza.mims.cse.scenario.Scenario,
   *      gov.zenleza.mims.util.EditingInfo)
   */
  @Override
public synchronized void editFromScenario(final Scenario scenario, final EditingInfo info) {
    final LegacyModuleGUI gui = (LegacyModuleGUI) this
        .findFirstInstance(
            legacyModuleGUIClass == null ? legacyModuleGUIClass = classForName("gov.zenleza.mims.module.LegacyModuleGUI")
                : legacyModuleGUIClass);

    if (gui != null) {
      gui.setVisible(true);
    } else {
      new LegacyModuleGUI(this, scenario, info);
    }
  }

  /**
   * Returns a <code>LegacyModuleGUI</code> to edit this module.
   *
   * @see gov.zenleza.mims.module.Module#getEditPanelsForExecution
   *      (BasicExecutionGUI,
   *      gov.zenleza.mims.cse.scenario.BasicExecution, CommandProcessor,
   *      boolean, gov.zenleza.mims.util.EditingInfo)
   */
  @Override
public Component[] getEditPanelsForExecution(final BasicExecutionGUI scenarioFrame, final BasicExecution execution,
      final CommandProcessor processor, final boolean execInProcess, final EditingInfo info) {
    // Two panels are returned, named "Module" and "Parameters", in that order.
    final Component[] comps = new Component[2];
    comps[0] = new JPanel(new BorderLayout());
    comps[0].setName("Module");

    // the module text box and descriptionPanel
    final LegacyModuleGUI moduleGUI = new LegacyModuleGUI(scenarioFrame, execution, info);
    ((JPanel) comps[0]).add(moduleGUI.createTextBox(true), BorderLayout.NORTH);
    ((JPanel) comps[0]).add(moduleGUI.getDescriptionPanel(), BorderLayout.CENTER);
    // Only the components built by the temporary GUI are kept; the GUI itself is disposed.
    moduleGUI.dispose();

    // The parameter panel;
    comps[1] = scenarioFrame.getParameterPanel(execution, processor, execInProcess, info);
    comps[1].setName("Parameters");

    return comps;
  }

  /**
   * @see gov.zenleza.mims.dias.BaseDIASModule#verifyInputFiles
   *      (gov.zenleza.mims.dias.GeneralModelState,
   *      gov.zenleza.mims.cse.scenario.Executor,
   *      gov.zenleza.mims.session.admin.Computer)
   */
  @Override
public void verifyInputFiles(final GeneralModelState modelState, final Executor executor, final Computer computer)
      throws Exception {

    // check the command to be executed by legacy model
    if (executor instanceof LocalExecutor) {
      // The executable is checked only for a LocalExecutor. On failure the execution status is set
      // to 4 and the message is logged. The exception is rethrown, so the base-class file check
      // does not run.
      try {
        ((LocalExecutor) executor).getExecutableFile(modelState.getExecution(), getExecutableNameOrPath());
      } catch (Exception exc) {
        modelState.getExecution().setStatus(Execution.FAILED);
        executor.writeToLog(exc.getMessage());
        throw exc;
      }
    }
    // other file need to be tested for its existence
    super.verifyInputFiles(modelState, executor, computer);
  }

  /**
   * Exports this legacy module to a specified xml file.
   *
   * @param writer
   *          the reference fo the handler of that XML file
   * @param indentString
   *          the space string used for indenting
   *
   * @throws java.lang.Exception
   *           when an exception occurs that the file cannot be exported
   */
public void exportToXML(final FileWriter writer, final String indentString) throws Exception {
    final String LS = System.getProperty("line.separator");

    // export the module tag
    writer.write(indentString + "<module name=\"" +
        LegacyModuleXMLExporter.replaceSpecialChars(getName()) + "\">" + LS);

    // export the class tag
    writer.write(indentString + "  <class java=\"" + this.getClass().getName() + "\">" + LS);
    // The order of these arguments must match the positions read by the XML constructor.
    writer.write(indentString + "    <argument>" +
        LegacyModuleXMLExporter.replaceSpecialChars(getMObjectType()) + "</argument>" + LS);
    writer.write(indentString + "    <argument>" +
        LegacyModuleXMLExporter.replaceSpecialChars(getProcessName()) + "</argument>" + LS);
    // The executable is escaped before it is embedded as element text.
    writer.write(indentString + "    <argument>" +
        LegacyModuleXMLExporter.replaceSpecialChars(getExecutableNameOrPath()) + "</argument>" + LS);
    writer.write(indentString + "  </class>" + LS);

    // export HTML Description tag
    final String desc = getDescription();
    // The description is written only when it is non-blank, and it is trimmed. On reading, a
    // missing element leaves the description as it was.
    if (desc != null && desc.trim().length() > 0) {
      writer.write(indentString + "  <HTMLDescription>" + LS);
      writer.write(indentString + "    " +
          LegacyModuleXMLExporter.replaceSpecialChars(desc.trim()) + LS);
      writer.write(indentString + "  </HTMLDescription>" + LS);
    }
    // export the parameters
    final LegacyModuleXMLExporter exporter = new LegacyModuleXMLExporter(this,
        writer);
    exporter.export(indentString + "  ");

    // close the module tag
    writer.write(indentString + "</module>" + LS);
  }

  /**
   * @see gov.zenleza.mims.dias.BaseDIASModule#startProcess(gov.zenleza.mims.dias.GeneralModelState)
   */

  @Override
public void startProcess(final GeneralModelState modelState) throws Exception {
    // This always throws, so any caller reaching it fails.
    throw new Exception("StartProcess of LegacyModule should not be executed");
  }

  /**
   * Create the script file name. The name of the file contains the location of the scenario
   * directory, the name of the execution, and the serial number.
   *
   * @param execution
   *          the execution containing this module
   * @return the full script file name
   */
  protected String createScriptFileName(final Execution execution) {
    //<scenario directory>/<execution_name>__<serialNumber>.bat
    String fullDir = "";
    // Without a parent scenario nothing is overwritten and no directory is prefixed, so the name
    // is relative to the working directory.
    boolean overWriteScriptFile = false;
    boolean overWriteLogFile = false;

    final Scenario parentScenario = execution.getScenario(true);

    if (parentScenario != null) {
      overWriteScriptFile = parentScenario.shouldOverwriteScriptFiles();
      overWriteLogFile = parentScenario.shouldOverwriteLogFiles();

      final File fullDirFile = parentScenario.getDefaultDirectory();
      fullDir = (fullDirFile != null) ? fullDirFile.getAbsolutePath() : "";
    }

    // Overwriting the script takes precedence over overwriting the log. For example, with
    // directory /s and serial 12 and no overwrite, the name is "/s/<toFileName(name)>__12.bat".
    // With script overwrite it always ends in "__0.bat".
    int serialNumberToUse = BaseDIASModule.serialNumber;

    // Verify if the serial number needs to be used
    // When the script file needs to be overwritten, it is good to use the serialNumber = 0
    // When the log file needs to be overwritten, the next serial number is used
    if (overWriteScriptFile) {
      serialNumberToUse = 0;
    } else if (overWriteLogFile) {
      serialNumberToUse = getNextSerialNumber();
    }

    // To avoid "null/file" as the path of the file
    final String dirPath = fullDir.length() > 0 ? (fullDir + File.separator) : "";

    final String scriptFileName =
        dirPath
        + FileMethods.toFileName(execution.getName())
        + "__"
        + new Integer(serialNumberToUse).toString()
        + ".bat";

    // The chosen name is recorded on the execution as well as returned.
    execution.setScriptFile(scriptFileName);

    return scriptFileName;
  }

  /**
   * Legacy modules need a batchfile created, for execution both in and out of process, this method
   * does the appropriate steps and returns the resulting batchFile.
   *
   * @param modelState
   *          GeneralModelState specifies the execution to make the batch file for
   * @param computer a <code>Computer</code>
   * @param execOutofProcess a <code>boolean</code>
   * @exception Exception if the script file cannot be written
   * @return a <code>File</code>
   */
  @Override
public File createBatchFile(final GeneralModelState modelState, final Computer computer,
                              final boolean execOutofProcess) throws Exception {
	  
	  String batchFileName = createScriptFileName(modelState.getExecution());
	  final File batchFile = new File(batchFileName);
	  FileWriter writer = null;

	  try {
		  // If the file already exists, createNewFile leaves it alone, and the FileWriter then
		  // truncates it.
		  batchFile.createNewFile();
		  writer = new FileWriter(batchFile);
	  } catch (final Exception exc) {
		  // The error is rethrown with the absolute path so the failing location is visible.
		  throw new Exception("Cannot write script file [" +
				  batchFile.getAbsolutePath() + "] (" +
				  exc.getMessage() + ").");
	  }

	  try {
		  final PrintWriter printWriter = new PrintWriter(writer);
		  final LegacyModuleEnvVarScriptExporter exporter = new LegacyModuleEnvVarScriptExporter(
				  printWriter, modelState.getExecution(), computer);
		  
		  exporter.export(execOutofProcess);

	  } finally {
		  // PrintWriter(Writer) adds no buffer of its own. Closing the FileWriter here, even when
		  // export throws, therefore flushes all the text written.
		  writer.close();
	  }
	  return batchFile;
  }

  /**
   * Used when we need to look up the class. If it cannot be created for some reason, we throw a
   * NoClassDefFoundError.
   */

  static Class legacyModuleGUIClass;

  /**
   * A missing class becomes an Error, not a checked exception, so the call can be used inside
   * expressions.
   */
  static Class classForName(final String name) {
    try {
      return Class.forName(name);
    } catch (final ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Undoable command for changing the executable. The previous value is captured at execute time,
   * not at construction.
   */
  public static class SetExecutableNameOrPathCmd extends Command {

    private String newPath;

    private String oldPath;

    private LegacyModule module;

    /**
     * @param module a <code>LegacyModule</code> The module whose executable name or path the cmd changes
     * @param path a <code>String</code> The new executable name or path
     */
    public SetExecutableNameOrPathCmd(final LegacyModule module, final String path) {
      super("Change ExecutableNameOrPath");
      this.module = module;
      newPath = path;
    }

    /**
     * @see gov.zenleza.mims.command.Command#execute()
     */
    @Override
    public void execute() throws Exception {
      // The current value must be read before it is set, otherwise undo would restore the new
      // path.
      oldPath = module.getExecutableNameOrPath();
      module.setExecutableNameOrPath(newPath);
      noteExecuted();
    }

    /*
     * @see Command#undo()
     */
    @Override
    public void undo() throws Exception {
      module.setExecutableNameOrPath(oldPath);
      noteUndone();
    }

    /*
     * @see Command#canUndo()
     */
    @Override
    public boolean canUndo() {
      return true;
    }

    /*
     * @see Command#redo()
     */
    @Override
    public void redo() throws Exception {
      // Redo re-executes, so oldPath is captured again from the value current at that moment.
      execute();
    }

  }

  /**
   * The <code>AbstractTableModel</code> that contains all references
   * in LegacyModule. This class is a thin wrapper over
   * <code>PRDataModel</code>.
   */
  public static class LDPTableModel extends PRDataModel {
    /**
     * Rows map one-to-one onto the module's parameterReferences by index. Reads and replacements
     * go straight to that list.
     */
    private final LegacyModule legacyModule;

    LDPTableModel(final LegacyModule module, final CommandProcessor cmdProcessor,
                          final boolean canModifyColums, final boolean canModifyCellValues) {
      // The column types come from the module field that createDataModel fills just before this
      // call.
      super(module.modelColumnTypes, canModifyColums, canModifyCellValues, cmdProcessor);
      legacyModule = module;
      setBaseParameterSpecifier(module);
    }

    @Override
    public ParameterReference getParameterReference(final int row) {
      return (ParameterReference) legacyModule.parameterReferences.get(row);
    }

    @Override
    public void replaceParameterReference(final int row, final ParameterReference newPR) {
      legacyModule.parameterReferences.set(row, newPR);
    }

    @Override
    public int getRowCount() {
      return legacyModule.parameterReferences.size();
    }
  }
}
