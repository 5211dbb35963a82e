package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;
import gov.zenleza.mims.analysisengine.gui.ScreenUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * This class defines the dialog that pops up when the user requests
 * a table of data to be exported.  The information includes the delimiter
 * to use in the exported file and the file name
 */

public class ExportDialog extends JDialog {
  private JTextField delimitField = null;
  private JTextField fileField = null;
  /**
   * These results are static, so they hold the outcome of the most recent dialog and are read
   * through the static getters after showExportDialog returns.
   */
  private static String delimiter = null;
  private static String outputFile = null;
  private static String exportOption = null;
  private JComboBox optionBox = null;

  /** Shows the dialog box and gets the result
   * @param p a JFrame object
   * @param title name for the dialog box
   * @param dbToExport name of the database to export
   * @param exportOptions Options to export
   * @return boolean true if the user selected the OK button, false otherwise
   */
  public static boolean showExportDialog(JFrame p, String title,
      String dbToExport, String[] exportOptions) {
    // The constructor is modal and calls show(), so it blocks until OK or Cancel disposes the
    // dialog; didOK is read only after that.
    ExportDialog dlg = new ExportDialog(p, title, dbToExport, exportOptions);
    return dlg.didOK;
  }
  private boolean didOK = false;
  private String dbToExport;
  private String exportFileName;
  private String lastExportDir = null;
  private static String dbSubType = null;

  /** Constructs a modal dialog asking the user for the export
   * delimiter, output file and (optionally) export option
   **/
  private ExportDialog(JFrame parent, String title, String dbToExport, String[] exportOptions) {
    super(parent);
    setModal(true);
    if (exportOptions != null) {
      System.out.println("exportOptions = " + exportOptions.length);
    }

    if(title == null || title.length() == 0) {
      setTitle("Select Export Configuration");
    }
    else {
      setTitle(title);
    }
    this.dbToExport = dbToExport;
    // Clears an option left over from an earlier dialog, so getExportOption stays null unless OK
    // is pressed with an option selected.
    this.exportOption = null;
    if(exportOptions != null) {
      optionBox= new JComboBox(exportOptions);
    }
    initialize();
    pack();
    setLocation(ScreenUtils.getPointToCenter(this));
    // Must come last: the dialog is modal, so show() does not return until the dialog is disposed.
    show();
  }

  /** Creates the components of the dialog and lays them out
   **/
  protected void initialize() {
	// The sub type is static and is read here, so setDBSubType must be called before the dialog is
	// shown to affect the default name.
	String dbsubtype = this.getDBSubType();
    Border border = BorderFactory.createEmptyBorder(5,5, 5, 5);
    getContentPane().setLayout(new BorderLayout());
    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(border);
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    // Define the panel used to accept the delimiter information
    JPanel delimitPanel = new JPanel();
    delimitPanel.add(new JLabel("Delimiter to place between values"));
    delimitField = new SingleCharField(null,null,5);
    delimitField.setHorizontalAlignment(JTextField.CENTER);
    delimitPanel.add(delimitField);
    mainPanel.add(delimitPanel, BorderLayout.NORTH);

    JPanel filePanel = new JPanel();
    filePanel.setLayout(new BorderLayout(3, 2));
    filePanel.add(new JLabel("Output File"),
               BorderLayout.WEST);
    fileField = new JTextField(25);
    filePanel.add(fileField, BorderLayout.CENTER);
    JButton browseButton = new JButton("Browse");
    if(lastExportDir == null) {
      lastExportDir =
          DaveUtils.getDaveDataDir(getParent());
    }

    String extension = ".csv";
    // With a sub type the default name is <dir>/<db>_<sub>.csv, e.g. "emis" and "daily" give
    // "emis_daily.csv"; without one it is <dir>/<db>.csv.
    if (dbsubtype != null && !dbsubtype.equals("")){    	
    	exportFileName = lastExportDir + File.separator + dbToExport +"_" +
    			dbsubtype + extension;
    }else{
    exportFileName = lastExportDir + File.separator + dbToExport + extension;
    }
    // The OUTPUT_FILE system property, when set, replaces the computed default name.
    if(System.getProperty("OUTPUT_FILE") != null) {
      fileField.setText(System.getProperty("OUTPUT_FILE"));
    }
    else {
      fileField.setText(exportFileName);
    }
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        System.out.println("export file = " + fileField.getText());
        File exportFile = new File(fileField.getText());

        JFileChooser fileChooser = new JFileChooser(fileField.getText());
        System.out.println("exportFileParent = " +
                           exportFile.getParentFile());
        // The chooser starts in the folder of whatever path is currently typed and preselects that
        // file.
        fileChooser.setCurrentDirectory(exportFile.getParentFile());
        fileChooser.setSelectedFile(exportFile);
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle("Specify name of file to contain database contents");
        int returnVal = fileChooser.showDialog(ExportDialog.this,
                                               "Accept");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
          exportFileName = fileChooser.getSelectedFile().getAbsolutePath();
          fileField.setText(exportFileName);
          // A chosen file also updates the directory used for this dialog's default name.
          lastExportDir = fileChooser.getSelectedFile().getParent();
        }
      }
    });

    filePanel.add(browseButton, BorderLayout.EAST);
    mainPanel.add(filePanel, BorderLayout.CENTER);
    if(optionBox != null) {
      JPanel optionPanel = new JPanel();
      optionPanel.add(new JLabel("Export options"));
      optionPanel.add(optionBox);
      mainPanel.add(optionPanel, BorderLayout.SOUTH);
    }

    // The DELIMITER system property overrides the comma default, which is also what getDelimiter
    // returns when no delimiter is stored.
    if(System.getProperty("DELIMITER") != null) {
      delimitField.setText(System.getProperty("DELIMITER"));
    }
    else {
      delimitField.setText(",");
    }

    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          delimiter = delimitField.getText();

          // An empty delimiter keeps the dialog open; nothing is stored as accepted and didOK
          // stays false.
          if(delimiter == null || delimiter.length() < 1) {
            DefaultUserInteractor.get().notify(ExportDialog.this,
              "Error setting delimiter",
              "Please enter a valid delimiter",
              2
            );
          }
          else {
            outputFile = fileField.getText();
            didOK = true;
            // Index -1 means nothing is selected; the option then stays null. The shown label is
            // mapped to its short form before it is stored.
            if(optionBox != null && optionBox.getSelectedIndex() != -1) {
               exportOption = DaveConstants.getShortMetricFor(optionBox.getSelectedItem().toString());
            }
            dispose();
          }
        }
      }
    );

    buttonPanel.add(okButton);

    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Cancel leaves didOK false and clears the results, so getDelimiter falls back to ','
          // and getOutputFile returns null.
          delimiter = null;
          outputFile = null;
          dispose();
        }
      }
    );

    buttonPanel.add(cancelButton);
    // Pressing Enter triggers OK, including its delimiter check.
    getRootPane().setDefaultButton(okButton);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
  }

  /** Returns the selected delimiter
   * @return char the delimiter that the user has selected, ',' if none
   */
  public static char getDelimiter() {
    // Only the first character of the entered text is used; ',' is returned before any dialog has
    // been accepted or after Cancel.
    if(delimiter != null) {
      return delimiter.charAt(0);
    }
    else return ',';
  }

  /** Sets the output file name
   * @param filename the name for the output file
   * @return the output file name
   */
  public static String setOutputFile(String filename) {
    outputFile = filename;
    return outputFile;
  }

  /** Returns the file name that the user has selected
   * @return a String value - the output filename
   */
  public static String getOutputFile() {
    return outputFile;
  }

  /** Returns the export option that the user has selected
   * @return the user selected option for the dataset
   */
  public static String getExportOption() {
    return exportOption;
  }

  /** Shows the dialog asking for the delimiter, file name and export option
   * @param title the title of the dialog
   * @param dbToExport name of the database to export
   * @param exportOptions Options to export
   * @return boolean - true if the user has pressed the OK
   * Button. False otherwise.
   */
  public static boolean showExportDialog(String title, String dbToExport, String[] exportOptions) {
    ExportDialog dlg = new ExportDialog(null, title, dbToExport, exportOptions);
    return dlg.didOK;
  }
  
  /** Sets the database sub type used in the default file name
  *  @param sub the database sub type
  *  @return the sub type that was set
  */
  public static String setDBSubType(String sub) {
	dbSubType = sub;
    return dbSubType;
  }
  
  /** Returns the database sub type
   * @return String the database sub type
   */
  public static String getDBSubType() {
	    return dbSubType;
	  }
}
