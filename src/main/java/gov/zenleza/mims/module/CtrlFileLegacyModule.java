/*
 * Keeps a keyed map of control files for an external legacy module. Before a run, it writes each
 * one to disk with its parameters evaluated, and it writes the run script through
 * LegacyModuleCtrlFileScriptExporter. The map comes from one of the constructors, either read from
 * an XML element by LegacyModuleReader or handed in by the caller. Callers then change it through
 * setCtrlFile or directly through the live map from getCtrlFiles. createExtraInputFiles and
 * exportToXML both walk that same map in key order, so an entry added later shows up in both the
 * written files and the saved XML. editMember and editFromScenario share a GUI class that is
 * resolved lazily and used to find an already open editing window.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.BasicExecution;
import gov.zenleza.mims.cse.scenario.BasicExecutionGUI;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.LegacyModuleCtrlFileScriptExporter;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.FileMethods;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class CtrlFileLegacyModule extends EnvVarLegacyModule
{
  static final long serialVersionUID = 1;
  /**
   * Returned by getLibraryCategory, so every instance of this class is filed under this label.
   */
  public static final String READABLE_CLASS_NAME = "Default External Module";
  public static final String READABLE_CLASS_NAME_PLURAL =
    "Default External Modules";

  /**
   * Maps each control file key to its entry. createExtraInputFiles, setCtrlFile and exportToXML
   * cast every value to CtrlFile, while getCtrlFile also accepts a plain String value and returns
   * it as the text.
   */
  protected TreeMap ctrlFileMap;

  //-----------------------------------------------------------------------------------------------------------------
  // Constructors
  //-----------------------------------------------------------------------------------------------------------------

  /***
   * Creates a module with the given name and an empty control file map.
   *
   * @param name name of the module
   * @throws CloneNotSupportedException
   */
  public CtrlFileLegacyModule(String name) throws CloneNotSupportedException
  {
    super(name);
    ctrlFileMap = new TreeMap();
  }


  /**
   * Creates a Module instance using the provided arguments.
   *
   * @param name   Name of the module (displayed on screen).
   * @param modelObjectName   Generally the model instance name, such as "CMAQ"
   * @param argumentList List of Strings defining the list and order or arguments needed for the model.
   * @param processName   Name of the process.
   * @param executablePath   Full path to the executable program associated with this legacy external module.
   * @param description   HTML Description that will be shown to users.
   * @param ctrlFileMap treemap of control file key -> CtrlFile mappings
   * @throws CloneNotSupportedException
   */
  public CtrlFileLegacyModule(String name, String modelObjectName, List argumentList,
                       String processName, String executablePath, String description,
                       TreeMap ctrlFileMap) throws CloneNotSupportedException
  {
    super(name, modelObjectName, argumentList, processName, executablePath, description);
    // The caller's map is stored by reference, not copied, so changes made through getCtrlFiles or
    // setCtrlFile are seen by the caller and the other way round.
    this.ctrlFileMap = ctrlFileMap;
  }

  /**
   * Class constructor given an element.
   *
   * @param element From which to create object
   * @throws CloneNotSupportedException
   * @throws ParserConfigurationException
   * @throws SAXException
   */
  public CtrlFileLegacyModule(Element element)
        throws CloneNotSupportedException, ParserConfigurationException, SAXException
  {
    super(element);
    // The superclass reads the common module settings from the element first; the control file
    // entries are then read from the same element.
    ctrlFileMap = LegacyModuleReader.getCtrlFiles(element);
  }


  /**
   * Returns the live map rather than a copy; the custom GUI adds entries and changes file names
   * through it directly.
   */
  public TreeMap getCtrlFiles()
  {
    return ctrlFileMap;
  }

  /**
   * Returns the entry's text, or null when the key is absent. A value that is not a CtrlFile is
   * cast to String and returned as is.
   */
  public String getCtrlFile(String ctrlFileKey)
  {
    if (ctrlFileMap.containsKey(ctrlFileKey))
    {
      Object value = ctrlFileMap.get(ctrlFileKey);
      return (value instanceof CtrlFile) ? ((CtrlFile)value).getText() : (String)value;
    }
    else
      return null;
  }

  /**
   * When the key has no entry, a new CtrlFile is created and stored first. Only the text is set
   * here; the entry's file name is not touched.
   */
  public void setCtrlFile(String ctrlFileKey, String ctrlFileValue)
  {
    CtrlFile ctrlFile = (CtrlFile)ctrlFileMap.get(ctrlFileKey);
    if (ctrlFile == null)
    {
      ctrlFile = new CtrlFile(ctrlFileKey);
      ctrlFileMap.put(ctrlFileKey,ctrlFile);
    }
    ctrlFile.setText(ctrlFileValue);
  }

  /**
   * Writes one file per map entry and returns the files in key order. Processing stops with an
   * IOException at the first entry whose evaluated file name is blank or whose text fails to
   * evaluate, and files written before that point stay on disk.
   */
  public List createExtraInputFiles(GeneralModelState modelState, Executor executor, Computer computer)
        throws Exception
  {
    Scenario scenario = modelState.getExecution().getScenario(false);
    // defaultDirAbsPath is null when the execution has no scenario; relative file names are then
    // left relative to the process working directory.
    String defaultDirAbsPath = (scenario == null) ? null : scenario.getDefaultDirectory().getAbsolutePath();
    Execution execution = modelState.getExecution();
    List createdFiles = new ArrayList();
    Set keys = getCtrlFiles().keySet();
    Iterator keyIt = keys.iterator();
    while (keyIt.hasNext())
    {
      String ctrlFileKey = (String)keyIt.next();
      CtrlFile ctrlFile = (CtrlFile)ctrlFileMap.get(ctrlFileKey);
      // The stored file name may contain parameters, so it is evaluated against the execution
      // before the blank check and the path handling.
      String fileName = ParameterEvaluator.evaluateString(ctrlFile.getFileName(), execution);
      String currLine = "";
      if (fileName.trim().length() > 0)
      {
        // A name counts as absolute when it starts with the separator or has a colon as its second
        // character. For example, with default directory /data/run, "in.ctl" becomes
        // /data/run/in.ctl, while "/tmp/in.ctl" and "C:\in.ctl" are kept unchanged.
        if ((defaultDirAbsPath != null) && !fileName.startsWith(File.separator) &&
            !((fileName.length() >= 2) && (fileName.charAt(1) == ':')))
        {
          // This is NOT an abs path, make it relative to the execution directory.
          fileName = defaultDirAbsPath + File.separator + fileName;
        }

        File file = new File(fileName);

        createdFiles.add(file);
        // Missing parent directories are created only when a scenario exists and asks for output
        // directories; otherwise a missing parent makes the FileWriter below throw.
        if ((scenario != null) && execution.getScenario(true).shouldCreateOutputDirectories())
        {
          file.getParentFile().mkdirs();
        }

        if (file.exists())
          file.delete();

        PrintWriter pw = new PrintWriter(new FileWriter(file));
        String text = null;
        try
        {
          text = ctrlFile.getText();
          StringTokenizer tok = new StringTokenizer(text, "\n");
          // Each line is first evaluated on its own and the result discarded, so that a failure
          // leaves currLine naming the offending line in the IOException message. The whole text
          // is then evaluated again for the actual output.
          while (tok.hasMoreTokens())
          {
            currLine = tok.nextToken();
            ParameterEvaluator.evaluateString(currLine, execution, computer.getOS());
          }
          text = ParameterEvaluator.evaluateString(text, execution, computer.getOS());
          pw.print(FileMethods.replaceLinefeeds(text));
          pw.close();
        }
        catch (Exception exception)
        {
          // Only the original exception's message is kept. currLine is still empty when the
          // failure happens before any line is read, for example when the text is null.
          throw new IOException(
                "While evaluating control file line " +
                "[" + currLine + "].\n" +
                exception.getMessage());
        }
      }
      else
      //file name is blank for ctrl file object
      {
        // A blank evaluated name cannot be turned into a file, so the map key is reported instead.
        throw new IOException("Invalid filename for control file [" + ctrlFileKey + "].");
      }
    }
    return createdFiles;
  }

  /**
   * Writes the run script to the path from createScriptFileName. A failure to create or open it is
   * rethrown with the absolute path, and the writer is closed in finally whether or not the export
   * succeeds.
   */
  public File createBatchFile(GeneralModelState modelState, Computer computer, boolean localhost)
    throws Exception
  {
    String scriptFileName = createScriptFileName(modelState.getExecution());
    File script = new File(scriptFileName);
    LegacyModuleCtrlFileScriptExporter modelExporter = null;

    //just try to create the file
    Object possibleErrorMessage = null;
    FileWriter fw = null;
    try
    {
      // createNewFile returns false without error for an existing file, and FileWriter then
      // truncates that file, so an old script is overwritten rather than rejected.
      script.createNewFile();
      fw = new FileWriter(script);
    }
    catch(Exception e)
    {
      possibleErrorMessage = e.getMessage();
      throw new Exception("Cannot write script file ["+script.getAbsolutePath()+"] ("+possibleErrorMessage+").");
    }

    try
    {
      modelExporter = new LegacyModuleCtrlFileScriptExporter(
        new PrintWriter(fw), modelState.getExecution(), computer);
      modelExporter.export(localhost);
    }
    finally
    {
      fw.close();
    }

    return script;
  }

  public String getLibraryCategory()
  {
    return READABLE_CLASS_NAME;
  }

  /**
   * Resolved through classForName on the first editMember or editFromScenario call, then reused by
   * both methods.
   */
  private static Class ctrlFileLegacyModuleGuiClass;

  /**
   * If findFirstInstance returns a GUI of that class, it is made visible again; otherwise a new
   * GUI is built with no scenario.
   */
  public void editMember(EditingInfo pref)
  {
    CtrlFileLegacyModuleGUI gui = (CtrlFileLegacyModuleGUI)
      findFirstInstance(
        ctrlFileLegacyModuleGuiClass != null ? ctrlFileLegacyModuleGuiClass :
          (ctrlFileLegacyModuleGuiClass = classForName("gov.zenleza.mims.module.CtrlFileLegacyModuleGUI")));

    if (gui != null)
    {
      gui.setVisible(true);
    }
    else
    {
      gui = new CtrlFileLegacyModuleGUI(this,null,pref);
    }
  }

  /**
   * Does the same lookup as editMember but passes the scenario to a newly built GUI; unlike
   * editMember, it is synchronized on the module.
   */
  public synchronized void editFromScenario(Scenario scenario, EditingInfo preferences)
  {
    CtrlFileLegacyModuleGUI gui = (CtrlFileLegacyModuleGUI)
      findFirstInstance(
        ctrlFileLegacyModuleGuiClass != null ? ctrlFileLegacyModuleGuiClass :
          (ctrlFileLegacyModuleGuiClass = classForName("gov.zenleza.mims.module.CtrlFileLegacyModuleGUI")));

    if (gui != null)
    {
      gui.setVisible(true);
    }
    else
    {
      gui = new CtrlFileLegacyModuleGUI(this,scenario,preferences);
    }
  }

  /**
   * Returns two tabs in order, "Module" then "Parameters". The module tab is built from a
   * temporary GUI, which is disposed once its text box and description panel have been taken.
   */
  public Component[] getEditPanelsForExecution(BasicExecutionGUI execGUI, BasicExecution execution,
    CommandProcessor commandProcessor, boolean canSave, EditingInfo pref)
  {
    Component[] comp = new Component[2];

    comp[0] = new JPanel(new BorderLayout());
    comp[0].setName("Module");

    CtrlFileLegacyModuleGUI gui = new CtrlFileLegacyModuleGUI(execGUI, execution, pref);
    ( (JPanel)comp[0]).add(gui.createTextBox(true), BorderLayout.NORTH);
    ( (JPanel)comp[0]).add(gui.getDescriptionPanel(), BorderLayout.CENTER);
    gui.dispose();

    // The parameters tab comes from the execution GUI, not from this module.
    comp[1] = execGUI.getParameterPanel(execution, commandProcessor, canSave, pref);
    comp[1].setName("Parameters");

    return comp;
  }

  /**
   * Inside the class element, the model object type, process name and executable are written as
   * three argument elements in that order, followed by one ctrlfile element per map entry in key
   * order. The module name, argument values, control file text and description pass through
   * replaceSpecialChars. LegacyModuleXMLExporter then writes the remaining settings one
   * indentation level deeper.
   */
  public void exportToXML(FileWriter writer, String spaces) throws Exception
  {
    String lineSeparator = System.getProperty("line.separator");
    writer.write(spaces + "<module name=\"" +
      LegacyModuleXMLExporter.replaceSpecialChars(getName()) + "\">" + lineSeparator);
    writer.write(spaces + "  <class " +
      "java=\"" + getClass().getName() + "\">" + lineSeparator);
    writer.write(spaces + "    <argument>" +
      LegacyModuleXMLExporter.replaceSpecialChars(getMObjectType()) + "</argument>" +
      lineSeparator);
    writer.write(spaces + "    <argument>" +
      LegacyModuleXMLExporter.replaceSpecialChars(getProcessName()) + "</argument>" +
      lineSeparator);
    writer.write(spaces + "    <argument>" +
      LegacyModuleXMLExporter.replaceSpecialChars(getExecutableNameOrPath()) + "</argument>" +
      lineSeparator);

    Set keys = ctrlFileMap.keySet();
    Iterator keyIt = keys.iterator();
    while (keyIt.hasNext())
    {
      String ctrlFileKey = (String)keyIt.next();
      CtrlFile ctrlFile = (CtrlFile)ctrlFileMap.get(ctrlFileKey);
      writer.write(spaces + "    <ctrlfile name=\"" + ctrlFileKey + "\" filename=\"" + ctrlFile.getFileName() + "\">" );
      writer.write(spaces + "       " + LegacyModuleXMLExporter.replaceSpecialChars(ctrlFile.getText()) + lineSeparator);
      writer.write(spaces + "    </ctrlfile>" + lineSeparator);
    }
    writer.write(spaces + "  </class>" + lineSeparator);

    String description = getDescription();
    // The HTMLDescription element is left out when the description is null or only whitespace, and
    // it is written trimmed otherwise.
    if (description != null && description.trim().length() > 0)
    {
      writer.write(spaces + "  <HTMLDescription>" + lineSeparator);
      writer.write(spaces + "    " + LegacyModuleXMLExporter.replaceSpecialChars(description.trim()) +
        lineSeparator);
      writer.write(spaces + "  </HTMLDescription>" + lineSeparator);
    }

    LegacyModuleXMLExporter exporter = new LegacyModuleXMLExporter(this, writer);
    exporter.export(spaces + "  ");

    writer.write(spaces + "</module>" + lineSeparator);
  }

  /**
   * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
   *
   * @param className fully-qualified name of the class
   * @return class based on its name
   */
  static Class classForName(String className)
  {
    Class result = null;
    try
    {
      result = Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      // Turning the checked exception into an Error lets the class-caching expressions in
      // editMember and editFromScenario call this without a try block.
      throw new NoClassDefFoundError(ex.getMessage());
    }
    return result;
  }
}
