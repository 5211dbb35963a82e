/*
 * Supplies a floating-point parameter whose number is read from a delimited text file: a header
 * line locates the key and value columns, and the first later row whose key column equals the key
 * value gives the number. getValue caches that number and rereads the file only when a setter has
 * marked the settings changed or the file's modification time differs from the one last seen. The
 * file name may contain ${...} references, which are expanded through the parameter reference's
 * evaluator before use. A modal dialog edits a deep copy of the settings, and editMember saves
 * that copy when it is stored in the database.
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

public class DoubleFromDelimitedTextFileValue extends DoubleValue
{
   static final long serialVersionUID = 1;
   public static final String READABLE_CLASS_NAME = "Floating Point from Delimited Text File";
   public static final String READABLE_CLASS_NAME_PLURAL = "Floating Points from Delimited Text File";

   /**
    * Header token naming the column that holds the number; keyName names the column matched
    * against keyValue, and delTextFile is the path, possibly holding ${...} references.
    */
   protected String valueName;
   protected String keyName;
   protected String keyValue;
   protected String delTextFile;
   protected boolean verifyUnits;

   /**
    * Transient, so after deserialization hasValueChanged is false and lastModified is 0; the next
    * getValue then rereads whenever the file exists, because its modification time differs from 0.
    */
   protected transient int valueUpdated;
   protected transient boolean hasValueChanged;
   protected transient long lastModified;

   public DoubleFromDelimitedTextFileValue(double value)
   {
      super("float from file");
      this.setValue(value);
   }

   public DoubleFromDelimitedTextFileValue(String name)
   {
      super(name);
      this.setValue(0.0);
   }

   /** getValue - retrieve a value from a delimited text file.
    */
   public double getValue() throws Exception
   {
      // Short-circuit order matters: when a setter has flagged a change, hasFileChange is not
      // called and lastModified is not updated, so the following call still sees a time change and
      // reads the file once more.
      if(hasValueChanged || hasFileChange())
      {
         Units units = null;
         // With verification off, null units are passed and no unit name reaches the file reader.
         if(this.shouldVerifyUnits()) units = getValueUnits();
         this.value = getValueFromFile(getDelTextFile(), getValueName(), getKeyName(),
                                 getKeyValue(), units);
         this.hasValueChanged = false;
      }
      return this.value;
   }

   public void setValueName(String name)
   {
      this.valueName = name;
      hasValueChanged = true;
   }

   public String getValueName()
   {
      return this.valueName;
   }

   public void setKeyName(String name)
   {
      this.keyName = name;
      hasValueChanged = true;
   }

   public String getKeyName()
   {
      return this.keyName;
   }

   public void setKeyValue(String value)
   {
      this.keyValue = value;
      hasValueChanged = true;
   }

   public String getKeyValue()
   {
      return this.keyValue;
   }

   public void setdelTextFile(String file)
   {
      this.delTextFile = file;
      hasValueChanged = true;
   }

   public String getDelTextFile()
   {
      return this.delTextFile;
   }

   public boolean shouldVerifyUnits()
   {
      return this.verifyUnits;
   }

   public void setVerifyUnits(boolean value)
   {
      this.verifyUnits = value;
   }

   /** createParameterFromText - create a DoubleFromDelimitedTextFileValue from the assumed string rep.
    */
   public DoubleValue createParameterFromText(String text) throws Exception
   {
      // Each setter marks the copy as changed, so the number parsed from text below lasts only
      // until the copy's first getValue, which replaces it with the file's value.
      DoubleFromDelimitedTextFileValue dv = new DoubleFromDelimitedTextFileValue(0.0D);
      dv.setValueName(this.getValueName());
      dv.setKeyName(this.getKeyName());
      dv.setKeyValue(this.getKeyValue());
      dv.setdelTextFile(this.getDelTextFile());
      dv.value = Double.parseDouble(text);
      return dv;
   }

   public String getLibraryCategory()
   {
      return READABLE_CLASS_NAME;
   }

   public void editMember(EditingInfo editParms)
   {
      // Edits a copy rather than this object; the copy is what gets saved and released.
      DoubleFromDelimitedTextFileValue sv = (DoubleFromDelimitedTextFileValue) this.edit((Frame)null, editParms.allowEditing());

      MimsDatabase mimsDB = MIMSProperties.getDatabase();

      try
      {
         // Only objects already stored in the database are saved, and only when editing was
         // allowed; release happens in both cases.
         if(sv.getDBInfo().isInDB() == true)
         {
            if(editParms.allowEditing() == true)
               mimsDB.saveObject(sv);
            mimsDB.releaseObject(sv);
         }
      }catch(Exception ex)
      {
         DefaultUserInteractor.get().notifyOfException("Failure Saving " + getLibraryCategory(), ex, UserInteractor.ERROR);
      }
   }

   /**
    * Returns false, so the number itself is not offered for direct entry; edit changes the file,
    * key and column settings instead.
    */
   public boolean canEditValue() {
      return false;
   }

   public DoubleValue edit(Window parent, boolean allowEdits)
   {
      MDialog dialog;
      JTextField tfTextFile;
      JTextField tfValueName;
      JTextField tfKeyName;
      JTextField tfKeyValue;
      JButton browse;
      JButton show;
      JCheckBox verifyUnits;
      JLabel unitsLbl;
      String vUnitName;
      JTextArea tameTextArea;
      JButton ok;
      JButton cancel;
      Dimension screenSize;
      int height;
      int width;

      // -1: editable and not yet confirmed, 5: accept changes, 6: discard changes
      this.valueUpdated = allowEdits ? -1 : UserInteractor.NO;

      DoubleFromDelimitedTextFileValue tV;
      try
      {
         // A failed deep copy falls back to this object, in which case accepted dialog changes are
         // applied to it directly.
         tV = (DoubleFromDelimitedTextFileValue) ObjectCloner.deepCopy(this);
      }catch(Exception ex)
      {
         tV = this;
      }
      if(tV == null) tV = new DoubleFromDelimitedTextFileValue(0.0D);
      final DoubleFromDelimitedTextFileValue value = tV;
      // create GUI

      dialog = new MDialog((Frame)parent, "Edit " + getLibraryCategory(), true);
      tfTextFile = new JTextField(value.getDelTextFile(), 40);
      browse = new JButton("Browse");
      tfValueName = new JTextField(value.getValueName(), 40);
      tfKeyName = new JTextField(value.getKeyName(), 15);
      tfKeyValue = new JTextField(value.getKeyValue(), 20);
      show = new JButton("Show");
      verifyUnits = new JCheckBox();

      // The dialog is half the screen wide and half the screen tall, centered; pack below may
      // later resize it.
      screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      height = (int) (screenSize.getWidth()/2d);
      width = (int) (screenSize.getHeight()/2d);
      dialog.setBounds((int)((screenSize.getWidth() - height)/2d), (int)((screenSize.getHeight() - width)/2d),
                       height, width);
      dialog.setResizable(true);

      Container contentPane = dialog.getContentPane();
      contentPane.setLayout(new BorderLayout());

      dialog.addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent we)
         {
            // The prompt appears only if neither OK nor Cancel set a decision and editing is
            // allowed; read-only dialogs start at NO and close silently.
            if(valueUpdated == -1)
            {
               valueUpdated = DefaultUserInteractor.get().selectOption("User prompt",
                  "Save Changes to Parameter?", UserInteractor.YES_NO, UserInteractor.YES);
            }
            dialog.setVisible(false);
         }
      });

      tfTextFile.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent me)
         {
            JTextField src = (JTextField)me.getSource();
            // Requires exactly the right-button mask, so a right click with a modifier key held
            // shows nothing; the popup shows the ${...}-expanded name or the evaluation error.
            if(me.getModifiers() == InputEvent.BUTTON3_MASK)
            {
               String fileName = src.getText();
               if(fileName != null && fileName.length() > 0)
               {
                  String displayStr;
                  try
                  {
                     String evalName = getEvaluatedFileName(fileName);
                     displayStr = "File Name = " + evalName;
                  }catch(Exception ex)
                  {
                     displayStr = "Error evaluating filename, " + ex.getMessage();
                  }
                  JPopupMenu popupMenu = new JPopupMenu();
                  popupMenu.add(new JMenuItem(displayStr));
                  popupMenu.show(dialog, src.getLocation().x, src.getLocation().y + 2*src.getHeight());
               }
            }
         }
      });

      browse.setEnabled(allowEdits);
      browse.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            JFileChooser jfc = MIMSProperties.getFileChooser();
            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            jfc.setDialogTitle("Select Delimited Text File");
            jfc.setApproveButtonToolTipText("Select Delimited Text File");
            jfc.setDialogType(JFileChooser.OPEN_DIALOG);
            jfc.setApproveButtonText("Select");
            jfc.setMultiSelectionEnabled(false);
            int returnValue = jfc.showOpenDialog(dialog);
            if(returnValue == JFileChooser.APPROVE_OPTION)
            {
               tfTextFile.setText(jfc.getSelectedFile().getAbsolutePath());
            }
         }
      });

      show.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            JButton src = (JButton)e.getSource();
            // Uses the current field and checkbox contents, not the saved settings, so a lookup
            // can be tried before pressing OK.
            String fileName = tfTextFile.getText();
            String valueName = tfValueName.getText();
            String keyName = tfKeyName.getText();
            String keyValue = tfKeyValue.getText();
            // All four fields must be non-empty; otherwise the button does nothing.
            if(fileName != null && fileName.length() > 0 &&
                valueName != null && valueName.length() > 0 &&
                keyName != null && keyName.length() > 0 &&
                keyValue != null && keyValue.length() > 0)
            {
               String displayStr;
               try
               {
                  Units units = null;
                  if(verifyUnits.isSelected())
                     units = value.getValueUnits();

                  double value = getValueFromFile(fileName, valueName, keyName, keyValue, units);
                  displayStr = valueName + " = " + Double.toString(value);
               }catch(Exception ex)
               {
                  displayStr = valueName + " not defined, " + ex.getMessage();
               }
               JPopupMenu popupMenu = new JPopupMenu();
               popupMenu.add(new JMenuItem(displayStr));
               popupMenu.show(dialog, src.getLocation().x, src.getLocation().y + 5*src.getHeight());
            }
         }
      });

      verifyUnits.setSelected(value.shouldVerifyUnits());
      // The label shows the parameter's units in brackets, or [none] when it has no units.
      vUnitName = value.getValueUnits() != null ? "[" + value.getValueUnits().toString() + "]" : "[none]";
      unitsLbl = new JLabel(vUnitName);

      // The area is editable even in read-only mode, but its text is written back only when OK was
      // pressed.
      tameTextArea = new JTextArea(description, 15, 60);
      tameTextArea.setLineWrap(true);
      tameTextArea.setCaretPosition(0);
      tameTextArea.setEditable(true);
      tameTextArea.setBackground(Color.white);

      ok = new JButton("OK");
      // With edits disallowed, OK stays disabled, so valueUpdated can only become NO and nothing
      // below is applied.
      ok.setEnabled(allowEdits);
      ok.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            valueUpdated = UserInteractor.YES;
            dialog.setVisible(false);
         }
      });

      cancel = new JButton("Cancel");
      cancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            valueUpdated = UserInteractor.NO;
            dialog.setVisible(false);
         }
      });


      Box box = new Box(BoxLayout.Y_AXIS);
      box.add(Box.createVerticalStrut(10));
      box.add(new JLabel(""));
      box.add(new LabeledField("Delimited Text File: ", tfTextFile, browse));
      box.add(new LabeledField("Key Field: ", tfKeyName, new JLabel("Key Value"), tfKeyValue));
      box.add(new LabeledField("Value Field: ", tfValueName, show));
      box.add(new LabeledField("Verify Units: ", verifyUnits, new JLabel("Unit Type:"), unitsLbl));
      box.add(Box.createVerticalStrut(10));
      box.add(new LabeledField("Description:"));
      box.add(new JScrollPane(tameTextArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
      contentPane.add(box, BorderLayout.NORTH);

      JPanel panel = new JPanel(new FlowLayout());
      panel.add(ok);
      panel.add(cancel);
      contentPane.add(panel, BorderLayout.SOUTH);

      dialog.pack();
      // The dialog is modal, so this call blocks until a button or the close handler hides it and
      // valueUpdated holds the decision.
      dialog.setVisible(true);

      if(valueUpdated == UserInteractor.YES)
      {
         // The setters mark the copy as changed, so its next getValue rereads the file with the
         // new settings.
         value.setdelTextFile(tfTextFile.getText());
         value.setValueName(tfValueName.getText());
         value.setKeyName(tfKeyName.getText());
         value.setKeyValue(tfKeyValue.getText());
         value.setVerifyUnits(verifyUnits.isSelected());
         value.setDescription(tameTextArea.getText());
      }

      dialog.dispose();
      // The copy is returned whether or not changes were accepted; on Cancel it holds the original
      // settings.
      return value;
   }

   protected double getValueFromFile(String fileName, String valueName, String keyName,
                                   String keyValue, Units units) throws Exception
   {
      // The file name is expanded first, so an error message shows the evaluated path rather than
      // the raw ${...} text.
      String evalName = getEvaluatedFileName(fileName);
      File f = new File(evalName);
      String unitName = units != null? units.toString(): null;
      if(f.exists())
      {
         return getVariableFromFile(f, valueName, keyName, keyValue, unitName);
      }else
         throw new Exception("Invalid filename or file not found [" + evalName + "]");
   }

   /**
    * Returns true when the current modification time differs from the stored one and records the
    * new time. A missing file or a failed name evaluation counts as time 0, so going from present
    * to absent reports one change and the following read throws.
    */
   private boolean hasFileChange()
   {
      long currentDateTime = 0L;
      if(getDelTextFile() != null)
      {
         try
         {
            String fileName = getEvaluatedFileName(getDelTextFile());
            File f = new File(fileName);
            if(f.exists() && f.lastModified() != currentDateTime)
               currentDateTime = f.lastModified();
         }catch(Exception ex)
         {
         }
      }
      if(lastModified != currentDateTime)
      {
         lastModified = currentDateTime;
         return true;
      }
      return false;
   }

   public String getEvaluatedFileName(String fileName) throws EvaluationException
   {
      String result = fileName;
      // Names without ${ are returned unchanged; null is returned as null.
      if(result != null && result.indexOf("${") >= 0)
      {
         // Expansion needs both a parameter reference and its specifier; without either, an
         // EvaluationException names the unexpanded text.
         if(this.parameterReference == null)
            throw new EvaluationException("Cannot evaluate value [" + result + "] parameterReference not defined");
         if(this.parameterReference.getParameterSpecifier() == null)
            throw new EvaluationException("Cannot evaluate value [" + result + "] ParameterSpecifier not defined");

         ParameterEvaluator pe = null;
         try
         {
            pe = this.parameterReference.getParameterSpecifier().getParameterEvaluator();
            result = pe.getEvaluatedText(result);
         }catch(Exception ex)
         {
            String msg = "Cannot evaluate value [" + result + "] ";
            if(ex.getMessage() != null) msg += ex.getMessage();
            // Any evaluator failure is rewrapped as an EvaluationException carrying the text and
            // the original message, if it had one.
            throw new EvaluationException(msg);
         }finally
         {
            // The evaluator is released even when evaluation throws.
            if(pe != null) pe.release();
         }
      }
      return result;
   }

   /**
    * Reads lines until a match. Example: valueName depth, keyName id, keyValue A7; header "id,
    * depth" sets keyIndex 0 and valueIndex 1, then row "A7 3.5" gives key A7 and value 3.5, so 3.5
    * is returned.
    */
   public static double getVariableFromFile(File f, String valueName, String keyName,
                                   String keyValue, String unitName) throws Exception
   {
      BufferedReader br = new BufferedReader(new FileReader(f));
      String line = null;
      int keyIndex = -1;
      int valueIndex = -1;
      while((line = br.readLine()) != null)
      {
         // Lines starting with #, // or ! are skipped as comments wherever they appear.
         if(!line.startsWith("#") && !line.startsWith("//") && !line.startsWith("!"))
         {
            // Spaces, =, :, tab and comma all separate tokens, and runs of separators count as
            // one, so empty fields are not counted when columns are numbered.
            StringTokenizer st = new StringTokenizer(line, " =:\t,");
            // Lines with fewer than two tokens are skipped in both the header and data phases.
            if(st.countTokens() > 1)
            {
               // Header scanning continues across lines until both names have been found; an index
               // found on one line is kept while later lines look for the other.
               if(keyIndex < 0 || valueIndex < 0)
               {
                  int tokenIndex = 0;
                  while(st.hasMoreTokens())
                  {
                     String token = st.nextToken();
                     // If a name appears more than once on a header line, its last position wins.
                     if(token.equals(valueName))
                        valueIndex = tokenIndex;
                     if(token.equals(keyName))
                        keyIndex = tokenIndex;
                     tokenIndex++;
                  }
               }else
               {
                  String key = null;
                  String value = null;
                  int tokenNum = 0;
                  while(st.hasMoreTokens())
                  {
                     String tokenValue = st.nextToken();
                     if(keyIndex == tokenNum)
                        key = tokenValue;
                     if(valueIndex == tokenNum)
                        value = tokenValue;
                     tokenNum++;
                  }
                  // Only the first row whose key matches is used; later rows with the same key are
                  // never read.
                  if(key != null && key.equals(keyValue))
                  {
                     // found the desired key, get the value...
                     double dValue = 0.0;
                     try
                     {
                        // A row too short to reach the value column leaves value null, and parsing
                        // it fails into the invalid-value exception below.
                        dValue = Double.parseDouble(value);
                        br.close();
                        return dValue;
                     }catch(Exception ex)
                     {
                        br.close();
                        throw new Exception("Invalid value for key [" + keyValue + "]");
                     }
                  }
               }
            }
         }
      }
      br.close();
      // Reached when the header names are never both found or no row has the wanted key.
      throw new Exception("No value found for key [" + keyValue + "]");
   }
}
