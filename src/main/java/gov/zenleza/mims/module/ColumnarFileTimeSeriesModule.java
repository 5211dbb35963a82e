package gov.zenleza.mims.module;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesValue;
import gov.zenleza.mims.cse.parameter.ListParameterType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.BasicExecution;
import gov.zenleza.mims.cse.scenario.BasicExecutionGUI;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JPanel;

/**
 * Class for a Module which pulls inputs from the parameters for the execution
 * and writes them out as a columnar file which then serves as the input to a
 * legacy model. The format of the columnar file can be customized, such as the
 * delimiter and including a title line or not.
 */
public class ColumnarFileTimeSeriesModule extends CtrlFileLegacyModule{

   static final long serialVersionUID = 1;
   /** the readable class name of this class */
   public static final String READABLE_CLASS_NAME = "Columnar File Time Series Module";
   /** the readable name of this class in plural form */
   public static final String READABLE_CLASS_NAME_PLURAL = "Columnar File Time Series Modules";

   /** base number used for the integer change update codes for this class */
   static final int UPDATE_CODE_BASE = 2011945;

   /** integer update code used to signal that the delimiter has changed */
   public static final int DELIMITER_CHANGED = UPDATE_CODE_BASE + 10;
   /** integer update code used to signal that the file name has changed */
   public static final int FILE_NAME_CHANGED = UPDATE_CODE_BASE + 11;
   /** integer update code used to signal that the has title line flag has changed */
   public static final int HAS_TITLE_LINE_CHANGED = UPDATE_CODE_BASE + 13;
   /** integer update code used to signal that the field descriptions have changed */
   public static final int FIELD_DESCRIPTION_CHANGED = UPDATE_CODE_BASE + 13;

   /**
    * Name to be used for the date/time field, if any, in a field description. This will be
    * checked for when generating the columnar file so as to output a data field; also used by the
    * GUI window to allow user to pick this as a field to write out.
    */
   protected static String DATE_FIELD_NAME = "Time Series Date";

   /** holds the name for the file this module will write */
   protected String fileName = "";

   /** holds the delimiter string to be used to separate output fields */
   protected String delimiter = "\t";

   /** flag to denote if the first row of the file this module will write will be a title line */
   protected boolean hasTitleLine = false;

   /** holds the collection of fields including data and the header information */
   protected ArrayList fieldDescriptions = new ArrayList();

   /**
     * Initializes the object by registering the model with the Repository
     * It is assumed that the unique name does not refer to an existing module.
     *
     * @param uniqueName 	unique name that should be assiged to the model
     * @exception <CODE>CloneNotSupportedException</CODE> if module could not
     * register with the repository
     */
   public ColumnarFileTimeSeriesModule( String uniqueName )
            throws CloneNotSupportedException {
      super( uniqueName );
   }

  /**
   * Creates a ColumnarFileTimeSeriesModule object
   *
   * @param uniqueName 	unique name that should be assiged to the model
   * @param description textual description of the command
   * @param referenceIDs FileLegacyModuleType.IDs for the elements referenced by this module
   * @param category the category to which the command belongs.
   * @param executableInfo 	Information about the executable. If null, the new
   * the default executable will be used. Each operating system will have
   * its own specification.
   * @param inputOutputInfo Standard input, output, and error files for module.
   * @param mapping TreeMap containing N ParameterReferences or (String,
   * ParameterReference) pairs where the String is the name of the
   * symbol used in the body of the property "parameterFilePattern" and the
   * ParameterReference is a reference to a ParamterType defined in the
   * system.
   * @exception <CODE>CloneNotSupportedException</CODE> if module could not
   * register with the repository
   */
  public ColumnarFileTimeSeriesModule(String uniqueName, String description,
                            List referenceIDs, String category, String executableInfo,
                            String inputOutputInfo, TreeMap mapping) throws CloneNotSupportedException
  {
    super(uniqueName, description, referenceIDs, category, executableInfo, inputOutputInfo, mapping);
  }

  /**
   * Returns the name of the category or user library that this module belongs to.
   * @return String denoting the library category
   */
  public String getLibraryCategory() {
    return READABLE_CLASS_NAME;
  }


  /**
   * Method to override the one in the FileLegacyModule class - this creates the columnar file based
   * on the field descriptions.
   *
   * @param state model state holding the execution
   * @param executor executor running the module
   * @param computer Platform on which the user wants to run on.
   * @exception java.lang.Exception if one happens
   * @return List of input files needed before running the module
   *
   */
  public List createExtraInputFiles(GeneralModelState state, Executor executor, Computer computer) throws Exception {

    Scenario execScenario = state.getExecution().getScenario(false);
    String absExecDir = (execScenario == null) ? null : execScenario.getDefaultDirectory().getAbsolutePath();


    Execution execution = state.getExecution();
    ArrayList inFiles = new ArrayList();
    // The parent's extra input files come first in the list, and the columnar file is appended
    // after them.
    inFiles.addAll(super.createExtraInputFiles(state, executor, computer));

    // The file name is evaluated against the execution's parameters before use, so it can change
    // from one execution to the next.
    String localFileName = execution.getParameterEvaluator().getEvaluatedText(getFileName());
    // A name that is neither absolute on Unix (a leading separator) nor on Windows (a drive letter
    // such as "C:") is placed under the scenario's default directory. For example, "flow.txt"
    // becomes "<defaultDir>/flow.txt". The length test keeps charAt(1) from failing on a
    // one-character name.
    if ((absExecDir != null) && (! localFileName.startsWith(File.separator)) &&
        ((localFileName.length() < 2) || (localFileName.charAt(1) != ':'))) { // if does not have a slash or Win drive letter on front, add absolute execution dir
      localFileName = absExecDir+File.separator+localFileName; // update filepath to use an absolute pathname
    }
    File columnarFile = new File(localFileName); // this is the file we will write
    FileWriter fw = null;
    PrintWriter pw = null;
    // try to create the file
    try {
      columnarFile.createNewFile(); // NOTE: will overwrite any file that already exists!
      fw = new FileWriter(columnarFile);
      pw = new PrintWriter(fw);
    } catch (Exception ex) {
      // The original message is kept and the resolved path is added, so the caller can see which
      // file failed.
      throw new Exception("Cannot create columnar file [" + localFileName + "], (" + ex.getMessage() + ").");
    }
    if (hasTitleLine()) { // if should print the title line
       // A list parameter writes its own headers, joined with the module delimiter, so a list adds
       // as many title columns as it adds data columns.
       for (Iterator iterator = getFieldDescriptions().iterator(); iterator.hasNext(); ) {
         String[] descElts = (String[])iterator.next();
         ParameterReference descRef = null; // holds parameter reference matching header label
         // if the descriptor is a reference to a ParameterType
         if ((descRef = ParameterReference.find(descElts[0], /*unitSystem*/null, 
                                execution.getParameterReferences(), /*wantInvalid*/true)) != null) {
           // if the parameter type is a list
           if (descRef.getParameterType() instanceof ListParameterType) {
             // print the title with proper headers for the list
             pw.print(((ListParameterType)(descRef.getParameterType())).getHeaders(((ListParameterType.Value)(descRef.getParameterValue())), descElts[1], getDelimiter()));
           } else { // else print the basic title from the description
             pw.print(descElts[1]);
           }
         } else { // none of the above, print basic title from description
           pw.print(descElts[1]); // just write the description label
         }
         // Same separator rule as the data rows, so the title labels line up with the data
         // columns.
         if (iterator.hasNext()) // if not been printed last one
            pw.print(getDelimiter()); // print delimeter
         else
            pw.println(); // print newline for end of line
       }
    }

    // get all the time series data open before going through the time steps
    for (Iterator iterator = getFieldDescriptions().iterator(); iterator.hasNext(); ) {
      // Every time series must be open before getNextTime and the row loop read from it. A failure
      // to open one is logged with the parameter name and then rethrown, which stops the file
      // before any rows are written.
      ParameterReference descRef = null; // holds parameter reference matching the field description
      String[] fieldElements = (String[])iterator.next();
      if ((descRef = ParameterReference.find(fieldElements[0], /*unitSystem*/null, 
                                 execution.getParameterReferences(), /*wantInvalid*/true)) != null) {
        // if we have a parameter value
        if (descRef.getParameterValue() != null) {
          // if we have a column for a time series
          if (descRef.getParameterValue() instanceof DoubleTimeSeriesValue) {
            DoubleTimeSeriesValue value = (DoubleTimeSeriesValue) descRef.getParameterValue();
            try {
              value.open();
            } catch (Exception ex) {
              System.out.println("Cannot open time series:" + descRef.getParameterType().getName());
              throw ex;
            }
          } else if (descRef.getParameterType() instanceof ListParameterType) {
            ListParameterType pType = (ListParameterType)descRef.getParameterType();
            // When the member type is DoubleTimeSeriesType, every member is cast to
            // DoubleTimeSeriesValue and opened.
            List pValue = ((ListParameterType.Value)descRef.getParameterValue()).getValue();
            if (pType.getMemberType() instanceof DoubleTimeSeriesType) {
              for (int i=0; i < pValue.size(); i++) {
                DoubleTimeSeriesValue value = (DoubleTimeSeriesValue) pValue.get(i);
                try {
                  value.open();
                } catch (Exception ex) {
                  System.out.println("Cannot open time series in List:" + pType.getName());
                  throw ex;
                }
              }
            }
          }
        }
      }
    }

    // Loop through the times for all the time series in all the columns that are time series
    Date currTime = new Date(0);
    // Each pass writes one row for the next time found in any series. The first query starts just
    // after epoch 0. With no time series fields at all, getNextTime returns null at once and only
    // the title line, if any, is written.
    while ((currTime = getNextTime(currTime, execution)) != null) {
      for (Iterator iterator = getFieldDescriptions().iterator(); iterator.hasNext(); ) {
         // A field description is a String array: [0] is the parameter name or DATE_FIELD_NAME,
         // [1] is the title label, [2] is the date format (date field only), and [3] is the text
         // written when no value exists.
         String[] descElts = (String[])iterator.next();
         // if this descriptor is the one denoting the date field top be written
         if (descElts[0].equals(DATE_FIELD_NAME)) {
            // The date column is written in whatever pattern the description holds, so a pattern
            // such as "yyyy-MM-dd HH:mm" gives one formatted timestamp per row.
            SimpleDateFormat formatter = new SimpleDateFormat(descElts[2]); // third element is date format string
            pw.print(formatter.format(currTime)); // format the current date of the time series
         } else {  // not the date field, so write a data value
           ParameterReference descRef = null; // holds parameter reference matching the field description
           if ((descRef = ParameterReference.find(descElts[0], /*unitSystem*/null, 
                                  execution.getParameterReferences(), /*wantInvalid*/true)) != null) {
             // if we have a parameter value
             if (descRef.getParameterValue() != null) {
               // if we have a column for a time series
               if (descRef.getParameterValue() instanceof DoubleTimeSeriesValue) {
                  // get the current value
                  DoubleTimeSeriesValue value = (DoubleTimeSeriesValue) descRef.getParameterValue();
                  // make sure that there is a value exactly at the time being written
                  if (value.isValueAvailableExactlyAtTime(currTime)) {
                     // A value is written only when the series has a point exactly at this row's
                     // time. A series with sparser steps gets the null text in the rows between
                     // its points instead of repeating its earlier value.
                     double fieldVal = value.getValueAtOrBefore(currTime); // grab value
                     // A NaN stored in the series is treated as a missing value and written as the
                     // null text.
                     if (Double.isNaN(fieldVal)) { // null field
                        pw.print(descElts[3]); // print the null text
                     } else { // valid field
                        pw.print(fieldVal);
                     }
                  } else { // not valid value at currTime
                     pw.print(descElts[3]); // print the null text
                  }
               } else if (descRef.getParameterType() instanceof ListParameterType) {
                  ListParameterType pType = (ListParameterType)descRef.getParameterType();
                  ListParameterType.Value msgVal = (ListParameterType.Value) descRef.getParameterValue();
                  ParameterType mType = pType.getMemberType();
                  List pValue = msgVal.getValue();
                  // A list parameter spreads over several columns in the same row, one per member,
                  // so a three-member list adds three columns. Every row therefore has as many
                  // columns as the list has members.
                  for (int i=0; i < pValue.size(); i++) { // NOTE: for each item in the list!!
                     // if the field member type is a time series
                     if (mType instanceof DoubleTimeSeriesType) {
                       // get the current value
                       DoubleTimeSeriesValue value = (DoubleTimeSeriesValue) pValue.get(i);
                       // make sure that there is a value exactly at the time being written
                       if (value.isValueAvailableExactlyAtTime(currTime)) {
                          double fieldVal = value.getValueAtOrBefore(currTime); // grab value
                          if (Double.isNaN(fieldVal)) { // null field
                             pw.print(descElts[3]); // print the null text
                          } else { // valid field
                             pw.print(fieldVal);
                          }
                       } else { // not valid value in time series at currTime
                          pw.print(descElts[3]); // print the null text
                       }
                     } else { // else not a time series - use the evaluator to get the value for this field
                        String evalParam = execution.getParameterEvaluator().getParameterAsString( mType, (ParameterValue) pValue.get(i)); // get curr list member
                        if (evalParam != null) { // has a value
                          pw.print(execution.getParameterEvaluator().getEvaluatedText(evalParam)); // evaluate the value for Parameter name and print it
                        } else { // null value
                          pw.print(descElts[3]); // print null text
                        }
                     }
                     // Members are joined with the same delimiter as fields, so the file reads as
                     // one flat row with no marker between lists.
                     if (i+1 < pValue.size()) { // if there are more list members to print, then print seperator
                        pw.print(getDelimiter());
                     }
                  } // for all members of the list parameter
              } else { // else not a time series or a list, use the evaluator to get the value for this field
                // A parameter that is neither a time series nor a list gives the same evaluated
                // value on every row.
                pw.print(execution.getParameterEvaluator().getStringForName(descElts[0])); // need to print out the value itself
              }
            } else { // null value
              pw.print(descElts[3]); // print null text
            }
          } else { // none of the above, print null text
             pw.print(descElts[3]); // just write out the nulltext
          }
        }
         // The delimiter goes between fields and a newline follows the last one, so no row ends
         // with a trailing delimiter.
         if (iterator.hasNext()) // if not been printed last one
            pw.print(getDelimiter()); // print delimeter
         else
            pw.println(); // print newline for end of line
      }
    } // end while currTime
    // get all the time series data closed after going through the time steps
    for (Iterator iterator = getFieldDescriptions().iterator(); iterator.hasNext(); ) {
      // Close pass. It walks the same fields and applies the same type tests as the open pass, so
      // every series opened above is closed here.
      ParameterReference descRef = null; // holds parameter reference matching the field description
      String[] fieldElements = (String[])iterator.next();
      if ((descRef = ParameterReference.find(fieldElements[0], /*unitSystem*/null, 
                                 execution.getParameterReferences(), /*wantInvalid*/true)) != null) {
        // if we have a parameter value
        if (descRef.getParameterValue() != null) {
          // if we have a column for a time series
          if (descRef.getParameterValue() instanceof DoubleTimeSeriesValue) {
            DoubleTimeSeriesValue value = (DoubleTimeSeriesValue) descRef.getParameterValue();
            value.close();
          } else if (descRef.getParameterType() instanceof ListParameterType) {
            ListParameterType pType = (ListParameterType)descRef.getParameterType();
            List pValue = ((ListParameterType.Value)descRef.getParameterValue()).getValue();
            if (pType.getMemberType() instanceof DoubleTimeSeriesType) {
              for (int i=0; i < pValue.size(); i++) {
                DoubleTimeSeriesValue value = (DoubleTimeSeriesValue) pValue.get(i);
                value.close();
              }
            }
          }
        }
      }
    }
    // Closing the PrintWriter also closes the FileWriter under it.
    pw.close(); // close the file
    execution.clearAllEvaluators(); // make sure the parameters re-evaluate in case an evaluator was opened along the way
    inFiles.add(columnarFile);
    return inFiles;
  }

  /**
   * Get the next time in all the time series that are included in the field descriptions
   * @param currTime Date which is the current time
   * @param execution Execution with the parameter values used during data generation
   * @return Date with next time step to use, or null if there are no more times
   */
  protected Date getNextTime(Date currTime, Execution execution) {
     // Start one millisecond past the current time so the series are asked for a time strictly
     // later than the row just written, and the row loop always moves forward.
     Date nextTime = new Date(currTime.getTime() + 1); // advance past current time
     // Long.MAX_VALUE marks "nothing found yet"; any real next time from any series is earlier and
     // replaces it.
     Date minFoundTime = new Date(Long.MAX_VALUE); // holds the earliest time in all the series
     for (Iterator iterator = getFieldDescriptions().iterator(); iterator.hasNext(); ) {
        String[] descElts = (String[])iterator.next(); // grab just one field description
        // if this descriptor is not the one denoting the date field (which is skipped)
        if (!descElts[0].equals(DATE_FIELD_NAME)) {
           ParameterReference pRef = null;
           if ((pRef = ParameterReference.find(descElts[0], /*unitSystem*/null, 
                             execution.getParameterReferences(), /*wantInvalid*/true)) != null) { // get parameter reference associated with this field
              if (pRef.getParameterValue() != null) {
                 ParameterValue value = pRef.getParameterValue();
                 if (value instanceof DoubleTimeSeriesValue) {
                   DoubleTimeSeriesValue series = (DoubleTimeSeriesValue) value;
                   // Keep the earliest next time across all series. For example, with series
                   // stepping at 0:00, 1:00 and at 0:00, 0:30, the rows come out at 0:00, 0:30 and
                   // 1:00.
                   if ((series.getNextTime(nextTime) != null) &&
                       (series.getNextTime(nextTime).getTime() < minFoundTime.getTime())) {
                    minFoundTime = series.getNextTime(nextTime);
                   }
                 } else if (value instanceof ListParameterType.Value) {
                    ListParameterType pType = (ListParameterType)pRef.getParameterType();
                    List pValue = ((ListParameterType.Value)value).getValue();
                    ParameterType mType = pType.getMemberType();
                    // An empty list, or a list whose members are not time series, adds no times.
                    if ((mType instanceof DoubleTimeSeriesType) && (pValue.size() > 0)) { // for a non-empty list of time series
                       for (int i=0; i < pValue.size(); i++) { // for all list members
                         // grab reference to member
                         DoubleTimeSeriesValue tValue = (DoubleTimeSeriesValue) pValue.get(i);
                         if ((tValue.getNextTime(nextTime) != null) &&
                             (tValue.getNextTime(nextTime).getTime() < minFoundTime.getTime())) {
                           minFoundTime = tValue.getNextTime(nextTime);
                         }
                       }
                    }
                 }
             }
          }
       }
    }
    // No series had a later time, so return null, which ends the row loop in
    // createExtraInputFiles.
    if (minFoundTime.getTime() >= Long.MAX_VALUE) {
       minFoundTime = null;
    }
    return minFoundTime;
  }

  /**
   * Method to override the one in the FileLegacyModule class for adding output files names
   * without adding them to the parameter evaluator so as not to make them visible to the user
   * @param state model state holding the execution
   * @param executor executor running the module
   * @param computer Computer on which the user wants to run on.
   * @exception java.lang.Exception if one happens
   * @return List of output files required
   */
  public List getExtraOutputFiles(GeneralModelState state, Executor executor, Computer computer) throws Exception {

    Execution execution = state.getExecution();
    Scenario scenario = execution.getScenario(false);
    String fileNameToWrite = ParameterEvaluator.evaluateString(getFileName(), execution);
    // With no scenario, the evaluated name is used exactly as it stands.
    File absExecDir = scenario == null ? null : scenario.getDefaultDirectory();
    // Same path rule as createExtraInputFiles, so the file listed as output is the file that gets
    // written. Keep the two in step.
    if ((absExecDir != null) && (! fileNameToWrite.startsWith(File.separator)) &&
        ((fileNameToWrite.length() < 2) || (fileNameToWrite.charAt(1) != ':'))) { // if does not have a slash or Win drive letter on front, add absolute execution dir
      fileNameToWrite = absExecDir.getAbsolutePath()+File.separator+fileNameToWrite; // update filepath to use an absolute pathname
    }
    ArrayList outFiles = new ArrayList();
    // Exactly one output file is reported: the resolved columnar file.
    outFiles.add(new File(fileNameToWrite)); // return the file to be written
    return outFiles;
  }

  /**
   * Specifies the GUI class associated with this type of object.
   * Note that this method assumes that there will only be one
   * GUI associated with this type of ModelFramework object.
   */
  static Class guiClass;

  /**
   * Opens a default editor for the current instance of ColumnarFileTimeSeriesModule.
   * The information will be editable. If an editor window is already open for this instance,
   * it will be brought to the front. If one is not open, one will be created.
   *
   * @param info EditingInfo object describing the editing session
   */
  public void editMember(EditingInfo info) {
    // The GUI class is loaded on first use and cached in the static guiClass. After that, an open
    // editor is looked up and brought forward instead of a second one being created.
    ColumnarFileTimeSeriesModuleGUI gui = (ColumnarFileTimeSeriesModuleGUI)
        findFirstInstance((guiClass == null) ?
            guiClass = loadClass("gov.zenleza.mims.module.ColumnarFileTimeSeriesModuleGUI") : guiClass);
    if (gui != null) {
      gui.setVisible(true);
    }
    else { // no such window found, so create and show one
      gui = new ColumnarFileTimeSeriesModuleGUI(this, /*parent scenario*/null, info);
    }
  } // method editMember

  /**
   * Opens or creates an editor for the object with the given
   * name and parent.
   *
   * @param parent Scenario containing this module
   */
  public synchronized void editFromScenario(Scenario parent, EditingInfo info) {
    ColumnarFileTimeSeriesModuleGUI gui = (ColumnarFileTimeSeriesModuleGUI)
        findFirstInstance((guiClass == null) ?
            guiClass = loadClass("gov.zenleza.mims.module.ColumnarFileTimeSeriesModuleGUI") : guiClass);
    if (gui != null) {
      gui.setVisible(true);
    }
    else { // no such window found, so create and show one
      gui = new ColumnarFileTimeSeriesModuleGUI(this, parent, info);
    }
  } // editFromScenario()

  /**
   * Returns the editing GUI for this class as part of a BasicExecutionGUI in an Execution context
   * @param simulation GUI to contain the new panels
   * @param execution Execution containing the Module
   * @param editable Whether the GUI components will be enabled
   * @param info EditingInfo
   */
  public Component[] getEditPanelsForExecution(BasicExecutionGUI simulation,
                                               BasicExecution execution,
                                               CommandProcessor undoMgr,
                                               boolean editable,
                                               EditingInfo info)
  {
     // The result always holds two panels: index 0 is "Module" and index 1 is "Parameters".
     Component[] panels = new Component[2]; // will hold the ModuleGUI and the ParametersGUI
     panels[0]= new JPanel(new BorderLayout());
     panels[0].setName("Module"); // set name of panel
     ColumnarFileTimeSeriesModuleGUI moduleGUI = new ColumnarFileTimeSeriesModuleGUI(simulation, execution, info);
     ((JPanel)panels[0]).add(moduleGUI.createTextBox(true), BorderLayout.NORTH); // put on the top
     ((JPanel)panels[0]).add(moduleGUI.getDescriptionPanel(), BorderLayout.CENTER);
     // The GUI is built only to borrow its text box and description panel. Those components stay
     // in panels[0] after the window is disposed.
     moduleGUI.dispose(); // dispose this window instance
     panels[1] = simulation.getParameterPanel(execution, undoMgr, editable, info);
     panels[1].setName("Parameters"); // set name of panel
     return panels;
  } // getEditPanelsForExecution()

   public String getFileName() {
      return fileName;
   }

   public String getDelimiter() {
      return delimiter;
   }

   public boolean hasTitleLine() {
      return hasTitleLine;
   }

   /** returns the descriptions in the collection as an arraylist (makes shallow copy for safety) */
   public ArrayList getFieldDescriptions() {
      // Callers always get a list, never null, so they can iterate without checking.
      if (fieldDescriptions == null) {
         return new ArrayList(); // return a blank array list object
      } else {
        // Only the list is copied. The String arrays inside are shared with the module, so
        // changing an element changes the module's description.
        return new ArrayList(fieldDescriptions); // make a copy for safety
      }
   }

   public void setFileName(String fileName) {
      this.fileName = fileName; // set the value
      notifyObservers(FILE_NAME_CHANGED, fileName); // notify this field has changed
   }

   public void setDelimiter(String delimiter) {
      this.delimiter = delimiter; // set the value
      notifyObservers(DELIMITER_CHANGED, delimiter); // notify this changed
   }

   public void setHasTitleLine(boolean hasTitleLine) {
      this.hasTitleLine = hasTitleLine; // set the value
      // No new value is passed with this notification, so observers must read hasTitleLine()
      // themselves.
      notifyObservers(HAS_TITLE_LINE_CHANGED); // notify this changed
   }

   /** Stores the given arraylist as the field descriptions */
   public void setFieldDescriptions(ArrayList fieldDescriptions) {
      // The given list is stored as is, not copied. Later changes a caller makes to it show up in
      // the module.
      this.fieldDescriptions = fieldDescriptions;
   }

   /** Loads the Class whose name is passed as a parameter; this
    * allows handling of the potential ClassNotFoundException
    * thrown as a possibility from Class.forName (which we don't
    * want just passed up the inheritance chain)
    *
    * @param className	String holding the name of the class to load
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException ex) {
         // ClassNotFoundException is turned into NoClassDefFoundError. That is an Error, so
         // callers such as editMember need not declare a checked exception.
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

  /**
   * Command to set the fields descriptions of this module
   */
  public static class SetFieldDescriptionsCmd extends Command
  {
    private ArrayList newFields; // new field descriptions
    private ArrayList oldFields; // old field descriptions

    /** holds the module we are to change */
    private ColumnarFileTimeSeriesModule module;

    /**
     * Creates a command to send a set the fields for a module
     * @param module Module we are setting the field descriptions of
     * @param newFields New value arlist to assign to field descriptions
     */
    public SetFieldDescriptionsCmd(ColumnarFileTimeSeriesModule module, ArrayList newFields)
    {
      super("Change Field Descriptions");
      this.module = module; // stores reference to the module
      this.newFields = newFields; // store value for later use
    }

    public void execute() throws Exception
    {
      // The old list is taken at execute time through getFieldDescriptions, so undo puts back the
      // list contents as they were before this command.
      oldFields = module.getFieldDescriptions(); // considered a copy for a change event
      module.setFieldDescriptions(newFields);
      noteExecuted();
    }

    public void undo() throws Exception
    {
      module.setFieldDescriptions(oldFields); // assign the arraylist
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo() throws Exception
    {
      // Redo runs execute again, which first records the current value as the old one. This works
      // because undo has already put the earlier value back.
      execute();
    }


  } // class SetFieldDescriptionsCmd

  /**
   * Command to set the has title line field of this module
   */
  public static class SetHasTitleLineCmd extends Command
  {
    private boolean newState; // new flag value
    private boolean oldState; // old flag value

    /** holds the module we are to change */
    private ColumnarFileTimeSeriesModule module;

    /**
     * Creates a command to send a set the has title line flag
     * @param module Module we are setting the flag of
     * @param newState New value flag to change has title line flag to
     */
    public SetHasTitleLineCmd(ColumnarFileTimeSeriesModule module, boolean newState)
    {
      super("Change Has Title Line State");
      this.module = module; // stores reference to the module
      this.newState = newState; // store value for later use
    }

    public void execute() throws Exception
    {
      // The old flag is read on every execute, so a redo after an undo restores the right value
      // for the next undo.
      oldState = module.hasTitleLine();
      module.setHasTitleLine(newState);
      noteExecuted();
    }

    public void undo() throws Exception
    {
      module.setHasTitleLine(oldState); // set has title line flag to old value
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo() throws Exception
    {
      execute();
    }

  } // class SetHasTitleLineCmd

  /**
   * Command to set the delimiter of this module
   */
  public static class SetDelimiterCmd extends Command
  {
    private String newDelimiter; // new delimiter value
    private String oldDelimiter; // old delimiter value

    /** holds the module we are to change */
    private ColumnarFileTimeSeriesModule module;

    /**
     * Creates a command to send a set the delimiter
     *
     * @param module Module we are setting the delimeter of
     * @param newDelimiter New value for delimiter
     */
    public SetDelimiterCmd(ColumnarFileTimeSeriesModule module, String newDelimiter)
    {
      super("Change Delimiter");
      this.module = module; // stores reference to the module
      this.newDelimiter = newDelimiter; // store value for later use
    }

    public void execute() throws Exception
    {
      // The old delimiter is captured at execute time for the same reason, so a redo followed by
      // an undo still restores the earlier delimiter.
      oldDelimiter = module.getDelimiter();
      module.setDelimiter(newDelimiter);
      noteExecuted();
    }

    public void undo() throws Exception
    {
      module.setDelimiter(oldDelimiter); // set delimiter field to old value
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo() throws Exception
    {
      execute();
    }


  } // class SetDelimiterCmd

  /**
   * Command to set the file name of this module
   */
  public static class SetFileNameCmd extends Command
  {
    private String newName; // new file name value
    private String oldName; // old file name value

    /** holds the module we are to change */
    private ColumnarFileTimeSeriesModule module;

    /**
     * Creates a command to send a set the file name
     *
     * @param module Module we are setting the file name of
     * @param newName New name value
     */
    public SetFileNameCmd(ColumnarFileTimeSeriesModule module, String newName)
    {
      super("Change File Name");
      this.module = module; // stores reference to the module
      this.newName = newName; // store value for later use
    }

    public void execute() throws Exception
    {
      // The old name is recorded before the change, so undo puts back the name that was active
      // when this command ran.
      oldName = module.getFileName();
      module.setFileName(newName); // calls set on module using newName
      noteExecuted();
    }

    public void undo() throws Exception
    {
      module.setFileName(oldName); // set file name field to old value
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo() throws Exception
    {
      execute();
    }


  } // class SetFileNameCmd

}
