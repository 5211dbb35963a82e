package gov.zenleza.trim.property;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObserver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * This is the GUI for the unevenly stepped from file property
 * It gives the user the option to read strip column data
 * from a data file and store an atomic command
 * to create an UnevenlySteppedFromFileProperty.
 */
public class UnevenlySteppedFromFilePropertyGUI extends JPanel
  implements GUIObserver
{

  private UnevenlySteppedFromFileProperty usProp = null;

  private RootObject rootObject = null;
  protected PropertiedObject propObj;

  // a link to the global undo manager so we can save execute commands
  private UndoCommandProcessor processor = null;

  // a link to the global command source so we can send status messages
  protected static CommandSource cmdSource = MainGUI.getCommandSource();

  // gui components
  protected JTextField txtFileName = new JTextField(18);
  protected JTextField txtDelimiter = new JTextField(3);
  protected JComboBox cboColumns = new JComboBox();
  protected JButton btnScanFile = new JButton("Scan File");
  protected JButton btnBrowse = new JButton("Browse");

  protected JToolBar toolBar = new JToolBar();
  protected JButton btnStore = new JButton("Store");
  protected JButton btnHelp = new JButton("Help");

  // all window have remembered the last file viewed
  protected static File lastFile = null;
  protected static String lastDelim = null;

  /**
   * Constructor for the UnevenlySteppedFromFilePropertyGUI. An UnevenlySteppedFromFileProperty
   * can be specified by separate gui panels for the file name, delimeter, and column
   * in the data file.  The panel controls must be enabled and disabled depending on
   * each other.
   */
  public UnevenlySteppedFromFilePropertyGUI(
    UndoCommandProcessor processor,
    UnevenlySteppedFromFileProperty usProp,
    PropertiedObject propertiedObject,
    RootObject rootObject
  )
  {
    super();
    this.processor = processor;
    this.usProp = usProp;
    this.propObj = propertiedObject;
    this.rootObject = rootObject;
    // Registered as an observer, but update ignores every message.
    usProp.addObserver(this);

    //
    // build the layout
    //
    if (lastFile != null)
      txtFileName.setText(lastFile.getAbsolutePath());

    JPanel pnlFileName = new JPanel();
    pnlFileName.setLayout(new BorderLayout(5,5));
    pnlFileName.add(new JLabel(" File Name:", SwingConstants.RIGHT), "West");
    pnlFileName.add(txtFileName, "Center");
    btnBrowse.setPreferredSize(new Dimension(85,20));
    btnBrowse.setMaximumSize(new Dimension(85,20));
    pnlFileName.add(btnBrowse,"East");
    btnBrowse.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        doBrowse();
      }
    });

    JPanel pnlDelimiter = new JPanel();
    pnlDelimiter.add(new JLabel(" Delimiter:", SwingConstants.RIGHT) );
    txtDelimiter.setHorizontalAlignment(JTextField.CENTER);
    if (lastDelim != null)
      txtDelimiter.setText(lastDelim);
    pnlDelimiter.add(txtDelimiter);
    btnScanFile.setPreferredSize(new Dimension(100,20));
    btnScanFile.setMaximumSize(new Dimension(100,20));
    pnlDelimiter.add(btnScanFile);
    btnScanFile.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        doScanFile();
      }
    });

    Box boxColumns = new Box(BoxLayout.X_AXIS );
    boxColumns.add(new JLabel(" Column Name: ", SwingConstants.RIGHT) );
    boxColumns.add(cboColumns);
    cboColumns.setMinimumSize(new Dimension(150,25));
    cboColumns.setPreferredSize(new Dimension(150,25));
    // The box stays disabled until a scan succeeds. validatePanel only checks the column while the
    // box is enabled, so this state decides whether a column is required.
    cboColumns.setEnabled(false);

    // build the toolbar
    toolBar.setPreferredSize(new Dimension(100,22));
    btnStore.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        storeDataInProperty();
      }
    });
    btnHelp.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        doHelp();
      }
    });
    toolBar.add(btnStore);
    toolBar.add(btnHelp);

    // now add all the elements in correct order
    JPanel pnlMain = new JPanel(new GridLayout(3,1,1,1));
    pnlMain.add(pnlFileName);
    pnlMain.add(pnlDelimiter);
    pnlMain.add(boxColumns);
    setLayout(new BorderLayout());
    add(toolBar,"North");
    add(pnlMain,"Center");

    // now that the GUI is complete, update the data if it exists
    if (usProp.isSet()) try
    {
      txtFileName.setText(usProp.getDataFileName());
      txtDelimiter.setText(usProp.getDelimiter());
      String[] cols = usProp.getAllColumnNames();
      // first three columns are for date time and time zone
      String[] tempCols = new String[cols.length - 3];
      System.arraycopy(cols,3,tempCols,0,cols.length-3);

      DefaultComboBoxModel model = new DefaultComboBoxModel(tempCols);
      cboColumns.setModel(model);
      cboColumns.setEnabled(true);
      // The model must be installed before selecting; selecting a name the model lacks leaves the
      // box unchanged.
      cboColumns.setSelectedItem(usProp.getColumnName());
    }
    catch (Exception e)
    {
      cmdSource.notify(e.getClass().toString(), e.getMessage(), CommandSource.ERROR);
    }
  }

  /**
   * Opens a file dialog, and sets the file name
   */
  protected void doBrowse()
  {
    try {
      File startFile = (lastFile == null) ? RootObjectGUI.getDataDirectory() : lastFile;
      JFileChooser ch = new JFileChooser(RootObjectGUI.getDataDirectory());
      ch.setDialogTitle("Choose Data File");
      int retval = ch.showOpenDialog(this);
      if (retval != JFileChooser.APPROVE_OPTION)
        return;

      File f = ch.getSelectedFile();
      txtFileName.setText(f.getAbsolutePath());

      // Shares the chosen directory through RootObjectGUI, so the next chooser in any window opens
      // there.
      RootObjectGUI.setDataDirectory(f);
      // Kept static so every new window of this kind starts with this file name filled in.
      lastFile = f;
    }
    catch (Exception e)
    {
      cmdSource.notify(e.getClass().toString(), e.getMessage(), CommandSource.ERROR);
    }
  }

  /**
   * shows a message box with basic help
   */
  private void doHelp()
  {
    cmdSource.notify(
      "Unevenly Stepped From File Property Help",
      ("This window is used for properties that have values which change over time.\n" +
       "1. Enter (or browse for) a file name and a delimiter.\n"+
       "2. Then press 'Scan File' to retreive the column names in the file.\n"+
       "3. Then select the column name in the data file that contains the data\n"+
       "   that you would like to use.\n" +
       "Note that the data in the file must be ordered so that the earliest date\n" +
       "is first and dates proceed to the latest date."),
       CommandSource.PLAIN
      );
  }

  /**
   * Scan the specified data file, and read the column headers. This procedure
   * also validates input before actually attempting scanning the file.
   */
  protected void doScanFile()
  {
    try
    {
      if (!validatePanel())
        return;

      String fName = txtFileName.getText();
      String delim = txtDelimiter.getText();
      // Remembered before the scan runs, so the delimiter is kept even if the scan fails.
      lastDelim = delim;

      String[] columns =  InputFileManager.getColumnNamesFromFile(
                             new File(fName), delim);
      if (columns == null)
      {
        cmdSource.notify(
          "Error Reading File",
          ("Could not find any columns in the file!\n" +
           "Please verify that the file exists and that\n" +
           "the delimiter is correct."),
          CommandSource.ERROR
        );
      } else {
        // populate the column drop down box
        // three first colummns are for date, time, and timezone
        String[] tempCols = new String[columns.length - 3];
        System.arraycopy(columns,3,tempCols,0,columns.length-3);
        DefaultComboBoxModel model = new DefaultComboBoxModel(tempCols);
        cboColumns.setModel(model);
        cboColumns.setEnabled(true);
      }
    }
    catch (Exception e)
    {
      // Exceptions with no message show their class name instead, and the stack trace goes to the
      // console.
      if (e.getMessage() != null) {
          cmdSource.notify("Error Reading File", e.getMessage(), CommandSource.ERROR);
      }
      else {
          cmdSource.notify("Error Reading File", e.getClass().toString(), CommandSource.ERROR);
          e.printStackTrace();
      }
    }
  }

  /**
   * Store the file, delimeter, and column in this property
   */
  protected boolean storeDataInProperty()
  {
    String fileName;
    String delim;
    String columnName;
    UnevenlySteppedFromFileProperty newProp;

    try
    {
      // When the column box is still disabled, the column is not checked here and the selected
      // item may be null.
      if (!validatePanel())
        return false;

      fileName = txtFileName.getText();
      delim = txtDelimiter.getText();
      columnName = (String)cboColumns.getSelectedItem();
      // A new property is built from the old one and the panel's values; the old property is left
      // as it was.
      newProp = new UnevenlySteppedFromFileProperty(usProp,fileName,columnName,delim);
      newProp.setDescriptionCmd(usProp.getDescription());
      // The swap goes through the undo processor as "Store Data", so it can be undone.
      processor.executeNoException(
        new AtomicCommand(propObj,"replacePropertyCmd",
          usProp,newProp),"Store Data",cmdSource, rootObject);
      // From here on the panel refers to the new property, so a second Store replaces the one now
      // held by the object.
      usProp = newProp;

      // notify the observers of the owning object that the data was replaced
      propObj.notifyObservers(PropertiedObject.PROPERTIES_CHANGED, this);
      return true;
    }

    catch (Exception exc)
    {
      cmdSource.notifyOfException(
        "Error Storing Data", exc, CommandSource.ERROR);
      DebugHelper.printThrowable(exc);
      return false;
    }
  }

  // We do not have to do anything on update messages.  Implemented as
  // part of the GUIObserver interface
  public void update(int updateCode, Object arg)
  {
  }

  /**
   * Helper method to validate all fields in this panel and notify the user
   * if a field is missing.  Returns true if the panel contains valid data.
   */
  protected boolean validatePanel()
  {
    // all fields must be specified before attempting to store the data
    String fName = txtFileName.getText();
    if (fName == null || fName.trim().length()==0)
    {
      cmdSource.notify(
        "Missing File Name",
        "A file name is required before scanning the file.",
        CommandSource.ERROR);
      return false;
    }

    String delim = txtDelimiter.getText();
    if (delim == null || delim.trim().length()==0)
    {
      cmdSource.notify(
        "Missing Delimiter",
        "A data delimiter is required before scanning the file.",
        CommandSource.ERROR);
      return false;
    }

    // the column name should only be checked if the column name combobox is enabled
    // the column combobox is enabled by the doScanFile method if the file data was
    // successfully read
    if (cboColumns.isEnabled())
    {
      String column = (String)cboColumns.getSelectedItem();
      if (column == null || column.trim().length()==0)
      {
        cmdSource.notify(
          "Missing Column",
          "A column name is required before scanning the file.",
          CommandSource.ERROR);
        return false;
      }
    }
    return true;
  }
}
