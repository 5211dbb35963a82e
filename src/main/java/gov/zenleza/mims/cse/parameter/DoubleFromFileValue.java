/*
 * A floating-point parameter whose value is looked up by key in a text file of key/value lines,
 * with an optional check of the units written after the value. getValue rereads the file when a
 * setter has flagged a change or the file's modification time differs from the one last seen, and
 * keeps the result in the inherited value field. File names containing "${" are first resolved
 * through the parameter reference's evaluator. edit shows a modal Swing dialog over a deep copy,
 * lets the user browse for the file and preview the looked-up value, and copies the fields back
 * only on OK; editMember saves and releases that copy in the database.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.parameter.evaluator.EvaluationException;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.Units;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;
import gov.zenleza.mims.util.ObjectCloner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/**
 * determines value at time of call
 */
public class DoubleFromFileValue extends DoubleValue {
  static final long serialVersionUID = 1L;

  /**
   * Returned by getLibraryCategory, so it also appears in the edit dialog title and in
   * save-failure messages.
   */
  public static final String READABLE_CLASS_NAME = "Floating Point from Keyed File";

  public static final String READABLE_CLASS_NAME_PLURAL = "Floating Points from Keyed File";

  protected String keyWord; //key for value or property in file

  protected String keyWordFile; //file containing key value pair

  /**
   * When true, the matching file line must carry a third token equal to the text of
   * getValueUnits().
   */
  protected boolean verifyUnits;

  /**
   * value updated during execution of {@link #edit} to the value of the option
   * selected in the edit dialog
   */
  protected transient int valueUpdated;

  /**
   * if the value has been changed by the user last should get value
   * each time the getValue method is called
   */
  protected transient boolean hasValueChanged;
  
  /**
   * keeps time and date of last modification to the file
   */
  protected transient long lastModified;
  
  /**
   * Constructor
   */
  public DoubleFromFileValue(double value){
    // hasValueChanged starts false and lastModified starts at 0, so the first getValue reads the
    // file only if a key file is set and exists; otherwise this value is returned.
    super("float from file");
    setValue(value);
  }
  
  /**
   * Constructor
   */
  public DoubleFromFileValue(String text){
    super(text);
    setValue(0.0);
  }
  
  /**
   * @return the value defined (current or if the file has been modified 
   * the reads the new value from the file)
   */
  public double getValue() throws Exception{
    // Because of short-circuiting, hasFileChange runs only when no setter flagged a change, so
    // lastModified is not refreshed on that call and a later call may read the file once more. If
    // the read throws, the flag stays set and the old value is kept.
    if(hasValueChanged || hasFileChange()){
      Units verifyUnits = null;
      if (shouldVerifyUnits()) {
        verifyUnits = getValueUnits();
      }
      value = getKeyValueFromFile(getKeyWordFile(), getKeyWord(), verifyUnits);
      hasValueChanged = false;
    }
    return value;
  }

  /** sets the keyWord property */
  public void setKeyWord(String text){
    keyWord = text;
    // Forces the next getValue to reread even if the file's timestamp is unchanged.
    hasValueChanged = true;
  }

  public String getKeyWord(){
    return keyWord;
  }

  /** sets the keyWordFile property */
  public void setKeyWordFile(String text){
    keyWordFile = text;
    hasValueChanged = true;
  }

  public String getKeyWordFile(){
    return keyWordFile;
  }

  public boolean shouldVerifyUnits() {
    return verifyUnits;
  }

  public void setVerifyUnits(boolean verifyUnits) {
    this.verifyUnits = verifyUnits;
  }

  /**
   * creates a copy with the same key word and key word file and the
   * value parsed from the text
   */
  @Override
  public DoubleValue createParameterFromText(String text) throws Exception{
    // The setters mark the copy as changed, so its first getValue attempts a file read instead of
    // returning the parsed number.
    DoubleFromFileValue copy = new DoubleFromFileValue(0);
    copy.setKeyWord(getKeyWord());
    copy.setKeyWordFile(getKeyWordFile());
    copy.value = Double.parseDouble(text);
    return copy;
  }

  //tells project class how to add
  @Override
  public String getLibraryCategory(){
    return DoubleFromFileValue.READABLE_CLASS_NAME;
  }

  //tells project class how to edit
  @Override
  public void editMember(EditingInfo info){
    // A null owner frame is passed, so the dialog has no parent window. edit returns the copy on
    // both OK and Cancel.
    DoubleFromFileValue newValue = (DoubleFromFileValue)edit((Frame)null, info
        .allowEditing());
    MimsDatabase db = MIMSProperties.getDatabase();
    try {
      // Only objects already stored are touched: they are saved when editing is allowed and always
      // released, and any failure is shown to the user instead of thrown.
      if (newValue.getDBInfo().isInDB()) {
        if (info.allowEditing()) {
          db.saveObject(newValue);
        } 
        db.releaseObject(newValue);
      }
    } catch (Exception e) {
      DefaultUserInteractor.get().notifyOfException("Failure Saving "
          + getLibraryCategory(), e, UserInteractor.ERROR);
    }
  }

  /**
   * child class does not need access to value parameter
   */
  @Override
  public boolean canEditValue(){
    // The number comes from the file, so DoubleGenericType offers no table value editor for this
    // type.
    return false;
  }

  @Override
  public DoubleValue edit(Window w, boolean allowEditing){
    //delay creating dialog until this object has been edited
    final MDialog dialog;
    //-1: no option selected yet, 5: OK, 6: cancel
    valueUpdated = (allowEditing) ? -1 : UserInteractor.NO;
    DoubleFromFileValue copyOfThis;
    try {
      // The dialog works on a copy so this object stays unchanged until the caller uses the
      // result; if copying fails, edits go directly to this object.
      copyOfThis = (DoubleFromFileValue)ObjectCloner.deepCopy(this);
    } catch (Exception ee1) {
      copyOfThis = this;
    }
    //need an object to return to project class
    final DoubleFromFileValue value;
    value = (copyOfThis != null) ? copyOfThis : new DoubleFromFileValue(0);
    dialog = new MDialog((Frame)w, "Edit " + getLibraryCategory(), true);
    final JTextField tfKeyFile = new JTextField(value.getKeyWordFile(), 40);
    JButton browseButton = new JButton("Browse");
    final JTextField tfKeyWord = new JTextField(value.getKeyWord(), 40);
    final JButton showButton = new JButton("Show");
    final JCheckBox cbVerifyUnits = new JCheckBox();
    //set dialog size and position
    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    int w2 = (int)(size.getWidth() / 2d);
    int h2 = (int)(size.getHeight() / 2d);
    // Half the screen size, centered; for a 1920x1080 screen that is 960x540 at (480, 270). pack()
    // later resizes the dialog to its preferred size.
    dialog.setBounds((int)((size.getWidth() - w2) / 2d), (int)((size.getHeight() - h2) / 2d), w2, h2);
    dialog.setResizable(true);
    //set contents of dialog
    Container content = dialog.getContentPane();
    content.setLayout(new BorderLayout());
    //set window closing behavior
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e){
        // Closing the window without pressing a button asks whether to save; a YES answer is
        // applied exactly like OK.
        if (valueUpdated == -1) {
          valueUpdated = DefaultUserInteractor.get().selectOption(
              "User prompt", "Save Changes to Parameter?",
              UserInteractor.YES_NO,
              UserInteractor.YES);
        } 
        dialog.setVisible(false);
      }
    });
    tfKeyFile.addMouseListener(new MouseAdapter(){
      @Override
      public void mouseClicked(MouseEvent e){
        JTextField field = (JTextField)e.getSource();
        // Reacts only to a right click with no other modifier, showing the evaluated file name, or
        // the evaluation error, in a popup.
        if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
          String fileName = field.getText();
          if(fileName != null && fileName.length() > 0){
            String evalFileName = null;
            try {
              evalFileName = getEvaluatedFileName(fileName);
              evalFileName = "File Name = " + evalFileName;
            } catch ( Exception ee ) {
              evalFileName = "Error evaluating filename, " + ee.getMessage();
            }
            JPopupMenu pop = new JPopupMenu();
            pop.add(new JMenuItem(evalFileName));
            pop.show(dialog, field.getLocation().x, field.getLocation().y + field.getHeight()*2);
          }
        }
      }
    });
    browseButton.setEnabled(allowEditing);
    browseButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
          // The chooser comes from MIMSProperties, so every option it needs is set here before it
          // is shown.
          JFileChooser fChooser = MIMSProperties.getFileChooser();
          fChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          fChooser.setDialogTitle("Select Keyword File");
          fChooser.setApproveButtonToolTipText("Select Keyword File");
          fChooser.setDialogType(JFileChooser.OPEN_DIALOG);
          fChooser.setApproveButtonText("Select");
          fChooser.setMultiSelectionEnabled(false);
          if(fChooser.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION){
            tfKeyFile.setText(fChooser.getSelectedFile().getAbsolutePath() );
          }
      }
    });
    showButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        JButton button = (JButton)e.getSource();
        String keyFile = tfKeyFile.getText();
        String keyWord = tfKeyWord.getText();
        // Previews using the text currently in the fields and the checkbox state, not the stored
        // settings; nothing happens unless both fields are non-empty.
        if(keyFile != null && keyFile.length() > 0 && keyWord != null && keyWord.length() > 0){
          String keyValue = null;
          try {
            Units verifyUnits = null;
            if (cbVerifyUnits.isSelected()) {
              verifyUnits = value.getValueUnits();
            }      
            // This local double shadows the copy named value; the line above still refers to the
            // copy.
            double value = getKeyValueFromFile(keyFile, keyWord, verifyUnits);
            keyValue = keyWord + " = " + Double.toString(value);
          } catch (Exception ee) {
            keyValue = keyWord + " not defined, " + ee.getMessage();
          }
          JPopupMenu pop = new JPopupMenu();
          pop.add(new JMenuItem(keyValue));
          pop.show(dialog, button.getLocation().x, button.getLocation().y + button.getHeight()*2);
        }
      }
    });
    cbVerifyUnits.setSelected(value.shouldVerifyUnits());
    String unitText = "[none]";
    // Shows the units that a unit check would require, or "[none]".
    if (value.getValueUnits() != null) {
      unitText = "[" + value.getValueUnits().toString() + "]";
    }
    JLabel lblValueUnits = new JLabel(unitText);
    // Filled from this object's description; the copy holds the same text.
    final JTextArea descriptionTA = new JTextArea(description, 15, 60);
    descriptionTA.setLineWrap(true);
    descriptionTA.setCaretPosition(0);
    descriptionTA.setEditable(true);
    descriptionTA.setBackground(Color.white);
    JButton b = new JButton("OK");
    // In read-only mode only Cancel or closing the window can end the dialog, and both leave
    // valueUpdated at NO.
    b.setEnabled(allowEditing);
    b.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
          valueUpdated = UserInteractor.YES;
          dialog.setVisible(false);
      }
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
          valueUpdated = UserInteractor.NO;
          dialog.setVisible(false);
      }
    });
    Box box = new Box(BoxLayout.Y_AXIS);
    box.add(Box.createVerticalStrut(10));
    box.add(new JLabel(""));
    box.add(new LabeledField("Key Word File: ", tfKeyFile, browseButton));
    box.add(new LabeledField("Key Word: ", tfKeyWord, showButton));
    box.add(new LabeledField("Verify Units: ", cbVerifyUnits, new JLabel("Unit Type:"), lblValueUnits));
    box.add(Box.createVerticalStrut(10));
    box.add(new LabeledField("Description:"));
    box.add(new JScrollPane(descriptionTA, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
    content.add(box, BorderLayout.NORTH);
    //cancel and submit buttons
    JPanel buttonPanel = new JPanel(new FlowLayout());
    buttonPanel.add(b);
    buttonPanel.add(cancel);
    content.add(buttonPanel, BorderLayout.SOUTH);
    dialog.pack();
    // The dialog is modal, so this call blocks until a button or the close handler hides it.
    dialog.setVisible(true);
    //if user had selected Ok update values
    if (valueUpdated  == UserInteractor.YES) {
      value.setKeyWordFile(tfKeyFile.getText());
      value.setKeyWord(tfKeyWord.getText());
      value.setVerifyUnits(cbVerifyUnits.isSelected());
      value.setDescription(descriptionTA.getText());      
    } 
    // Disposed only after the field contents have been read back.
    dialog.dispose();
    return value;
  }

  protected double getKeyValueFromFile(String filename, String keyWord, Units keyUnit) throws Exception{
    // A null keyUnit skips the unit check; otherwise the units are compared as their toString
    // text.
    filename = getEvaluatedFileName(filename);
    File keyFile = new File(filename);
    String verifyUnits = null;
    if (keyUnit != null ){
      verifyUnits = keyUnit.toString();
    }
    double keyValue;
    // A missing file is reported with the evaluated name, which helps when "${" expressions were
    // substituted.
    if ( keyFile.exists()){
      keyValue = getVariableFromFile(keyFile, keyWord, verifyUnits);      
    } else {
      throw new Exception("Invalid filename or file not found [" +  filename +"]");      
    }
    return keyValue;
  }
  
  /**
   * calls {@link java.io.File#lastModified()} to check for changes
   */
  private boolean hasFileChange(){
    // latest stays 0 when no file is set, evaluation fails or the file is missing. Any difference
    // from the stored time counts as a change: if a file stamped 1000 disappears, latest is 0,
    // this returns true and getValue then fails with file not found.
    long latest = 0;
    if( getKeyWordFile() != null){
      try{
        File file = new File( getEvaluatedFileName(getKeyWordFile()));
        if (file.exists() && file.lastModified() != latest ){
          latest = file.lastModified();
        }  
      }catch ( Exception e ){
      //does nothing, if exception is thrown then nothing is 
      //done
      }
    }
    if( lastModified != latest){
      lastModified = latest;
      return true;
    }
    return false;
  }

  /**
   * evaluates the variable part of a file name string and returns a 
   * new string updated if necessary with all evaluated values
   */
  public String getEvaluatedFileName(String rawFileName) throws EvaluationException {
    ParameterEvaluator evaluator = null;
    String fileName = rawFileName;
    // Only names containing "${" are evaluated; all others, including null, are returned
    // unchanged.
    if (fileName != null && fileName.indexOf("${") >= 0) {
      if (parameterReference != null) {
        if (parameterReference.getParameterSpecifier() != null) {
          try {
            evaluator = parameterReference.getParameterSpecifier().getParameterEvaluator();
            fileName = evaluator.getEvaluatedText(fileName);
          } catch (Exception e) {
            throw new EvaluationException("Cannot evaluate value [" + fileName + "] "
                + (e.getMessage() != null ? e.getMessage() : ""));
          } finally {
            // The evaluator is released on both success and failure, and any evaluation error is
            // rethrown as an EvaluationException carrying the file name.
            if ( evaluator != null ) {
              evaluator.release();
            }
          }
        } else {
          // A name with "${" cannot be resolved without a reference and its specifier, so it fails
          // here instead of being used as literal text.
          throw new EvaluationException("Cannot evaluate value [" + fileName +
          "] ParameterSpecifier not defined"); 
        }
      } else { 
        throw new EvaluationException("Cannot evaluate value [" + fileName +
        "] parameterReference not defined");
      }
    }
    return fileName;
  }
  
  /**
   * returns value for key in keyFile
   * 
   * @param keyFile
   *          file containing key value pairs
   * @param key
   *          key to look up
   * @param units
   *          units the file value must have, or null for no check
   * @exception Exception
   *              if the key, its units or its value are missing or invalid
   */
  public static double getVariableFromFile(File keyFile, String key, String units) throws Exception{
    BufferedReader reader = new BufferedReader(new FileReader(keyFile));
    String line;
    double fileValue = 0;
    String fileUnits;
    // Spaces, '=', ',', ':' and tabs all separate tokens. For "gain = 2.5 m" the key is gain, the
    // value 2.5 and the units m; tokens after the third are ignored.
    String delims = " =,:\t";
    StringTokenizer stGet;
    while ( (line = reader.readLine()) != null ) {
      //ignore comment lines
      if (line.startsWith("#") || line.startsWith("//") || 
          line.startsWith("!")){
        continue;
      }
      stGet = new StringTokenizer(line, delims);
      // Lines with fewer than two tokens are skipped. The first line whose key matches exactly,
      // case-sensitively, decides the result, and later duplicates are never read.
      if (stGet.countTokens() > 1) {
        String propName = stGet.nextToken();
        String propVal = stGet.nextToken();
        if (stGet.hasMoreTokens()) {
          fileUnits = stGet.nextToken();
        } else {
          fileUnits = null;
        }
        if (propName.equals(key)) {
          // Units are checked before the value is parsed, so a missing or different unit fails
          // even when the number is valid.
          if (units != null) {
            if (fileUnits == null) {
              reader.close();
              throw new Exception("Units for file value not defined.");
            } 
            if(!fileUnits.equals(units)){
              reader.close();
              throw new Exception("Units do not match [" + fileUnits + "] != [" +
                  units + "]");
            }
          }
          try {
            // The reader is closed on each return or throw path below; a parse failure names the
            // key, not the bad text.
            fileValue = Double.parseDouble(propVal);
            reader.close();
            return fileValue;
          } catch (Exception e) {
            reader.close();
            throw new Exception("Invalid value for keyword [" + key + "]");
          }         
        } 
      } 
    } 
    reader.close();
    // Reached when no line carries the key, including an empty file.
    throw new Exception("No value found for keyword [" + key + "]");
  }
  
}
