package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.mims.units.Units;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/** This class represents a type of a Parameter which is a variable in a file
 *
 */
public abstract class FileVariableType extends SimpleFileType
{
  /**
   * The Units object shown in the dialog is created with StringUnits.create, and undo/redo
   * commands copy it through its toString() text.
   */
  static final long serialVersionUID = 1L;

  protected String variableNameInFile;
 
  protected Units units;

  public FileVariableType(String name)
  {
    super(name);
    variableNameInFile = null;
    // Units is never left null: it holds the text "not set" until real units are set. The edit
    // dialog calls toString() on it unconditionally.
    units = StringUnits.create("not set");
  }
  
  /**
   * Both names and units are taken as given. A null variableNameInFile is allowed and leaves the
   * dialog's name field empty.
   */
  public FileVariableType(String paramName, String variableNameInFile, 
      String units)
  {
    super(paramName);
    this.variableNameInFile = variableNameInFile;
    this.units = StringUnits.create(units);
	}

  /** Returns a user friendly name for this type of parameter. "File Variable Parameter
   * Type"
   * @return a short description of this kind of parameter */
  public String getLibraryCategory() { return "File Variable Parameter Type"; }
  
  public void accept(ParameterTypeVisitor v, ParameterValue pv)
  {
    v.dispatch(this, (FileDirectoryType.Value) pv);
	}
  
  /** Sets the units of the variable
   * @param units the units of the variable */
  public void setUnits(String units)
  {
    this.units = StringUnits.create(units);
	}
  
  /** Returns the units of the variable  
  * @return the units of the variable */
  public Units getUnits()
  { return units; }

  /** Sets the name of the variable in the file
   * @param name the name of the variable in the file*/
  public void setVariableNameInFile(String name)
  {
    variableNameInFile = name;
  }

  /** Gets the name of the variable in the file. There may
   * be several variables represented by this parameter type*/
  public String getVariableNameInFile()
  {
    return variableNameInFile;
  }

  /** Open an edit dialog for this SimpleFileType
   * @param parent the Window which should be the parent of the edit dialog such as
   *               a EditLibraryDialog
   * @param modal if true the dialog allows editing, otherwise it is view only
   * @param cmdProc the command processor */
   public void edit(Window parent, boolean modal, CommandProcessor cmdProc)
   {
     if (cmdProc != null)
       cmdProc.clearHistory();

     EditDialog d;
     // The dialog is attached to the parent only when it is a Frame or a Dialog. Any other Window,
     // or null, gets a dialog with no visible owner.
     if(parent instanceof Frame)
        d = new EditDialog(this, (Frame)parent,
          (modal ? "Edit " : "View ")+getName(), modal);
     else if(parent instanceof Dialog)
        d = new EditDialog(this, (Dialog)parent,
          (modal ? "Edit " : "View ")+getName(), modal);
     else
        d = new EditDialog(this, (modal ? "Edit " : "View ") + getName(), modal);
     d.setVisible(true);
  }
   
     
  /**
   * Editing dialog for a FileVariableType. Changes reach the owner only when OK is pressed in an
   * editable dialog, and they are written straight to its fields, not through a command processor.
   */
  protected static class EditDialog extends MDialog
  {
    JTextField tfVariableNameInFile;
    JTextField tfUnits;
    JTextArea taDescription;
    private JButton okButton;
    private JButton cancelButton;
    boolean canEdit;
    final FileVariableType owner;

    protected EditDialog(FileVariableType owner, Frame parent, String title,
                         boolean canEdit)
    {
      // The dialog is always modal. canEdit only decides whether the values can be changed.
      super(parent,title,true);
      this.owner = owner;
      this.canEdit = canEdit;
      initialize();
    }

    protected EditDialog(FileVariableType owner, Dialog parent, String title,
                         boolean canEdit)
    {
      super(parent,title,true);
      this.owner = owner;
      this.canEdit = canEdit;
      initialize();
    }

    protected EditDialog(FileVariableType owner, String title, boolean canEdit)
    {
      // A fresh hidden Frame is the owner here, because the dialog needs some owner.
      super(new Frame(), title, true);
      this.owner = owner;
      this.canEdit = canEdit;
      initialize();
    }

    protected void initialize()
    {
      // The dialog is sized to half the screen height and a third of its width, then centred. For
      // example, a 1920x1080 screen gives a 640x540 dialog at (640, 270).
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      int height = (int) (screenSize.getHeight() / 2);
      int width = (int) (screenSize.getWidth() / 3);
      int verticalPos = (int) ((screenSize.getHeight() - height) / 2);
      int horizontalPos = (int) ((screenSize.getWidth() - width) / 2);
      setLocation (horizontalPos, verticalPos);
      setSize(width, height);

      /* Set the background from the session color preference */
      setBackground(MIMSProperties.getBackground());
      Container cp = getContentPane();
      cp.setLayout(new BorderLayout());

      Box northBox = new Box(BoxLayout.Y_AXIS);

      tfVariableNameInFile = new JTextField(owner.variableNameInFile, 16);
      // The units are shown as their text form. The OK handler turns that text back into units
      // with StringUnits.create.
      tfUnits = new JTextField(owner.units.toString(), 10);
      northBox.add(new LabeledField("Variable Name",tfVariableNameInFile));
      northBox.add(new LabeledField("Units", tfUnits));

      cp.add(northBox, BorderLayout.NORTH);

      JScrollPane jsp = new JScrollPane();
      jsp.setBorder(new TitledBorder("Description"));
      taDescription = new JTextArea(10, 40);
      taDescription.setText(owner.getDescription());
      taDescription.setLineWrap(true);  // wrap rather than scroll
      taDescription.setWrapStyleWord(true);
      // In view mode only the description and OK are disabled. The name and units fields stay
      // typable, but their text is never applied.
      taDescription.setEnabled(canEdit);
      jsp.getViewport().add(taDescription);
      cp.add(jsp, BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      cancelButton = new JButton("Cancel");
      okButton = new JButton("OK");
      okButton.setEnabled(canEdit);
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);
      cp.add(buttonPanel, BorderLayout.SOUTH);

      /*  Update variable name, units and description, then dispose of the window */
      okButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // OK is disabled when canEdit is false, so this check is a second guard against writing
          // changes from a view-only dialog.
          if(canEdit)
          {
            // These direct assignments do not go through SetUnitsCmd or SetVariableNameInFileCmd,
            // so they cannot be undone.
            owner.variableNameInFile = tfVariableNameInFile.getText();
            owner.units = StringUnits.create(tfUnits.getText());
            owner.setDescription(taDescription.getText());
          }

          dispose();
        }
      });

      /*  Dispose of the window */
      cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dispose();
        }
      });
    }
  }
  
  /** Create a file variable type that is appropriate for the given file.
   * @param file the file to check
   * @return a file variable type for the file, or null if the file is not
   * a valid type of file */
  public static FileVariableType createSpecForFileType(File file)
  {
    // Only the Models3 gridded type is tried. Any file it rejects gives null, so callers must
    // check for null.
    FileVariableType fileVarType = new Models3GriddedVariableType("M3IO");
    if(fileVarType.isValidFileType(file))
      return fileVarType;
    else
      return null;
  }

  /** Sets the fileName and variable name from the a variable in the file.
   * @param f the file
   * @param cmdProc the command processor
   * @throws Exception if the variable cannot be set */
   abstract public void setVariableFromFile(File f, CommandProcessor cmdProc)
     throws Exception;
   

  /** Returns true if the file is the correct type for this parameter
   * @param f the file
   * @return true if the file is the correct type for this parameter */
  abstract public boolean isValidFileType(File f);
  
  /** Adds all of the file variables cotaining in the file into the set
   * @param f the file to be read in
   * @param dimensions the dimensions which will be included from the file. Other
   * dimensions will be excluded
   * @param generatedBy a reference to the parameter reference which generated the 
   * given parameter set. If not null, this is added to the parameter reference in set 
   * along with those dimensions. This provides a trace back to the the file which has 
   * the parameter.
   * @param cmdProc to record the undo/redo commands
   * @exception Exception if there is problem adding the parameters*/
  abstract public void addFileVariablesToSet(File f, String dimensions, 
    ParameterReference generatedBy, CommandProcessor cmdProc) throws Exception;
    
   /**
    * Undoable command that changes a FileVariableType's units. The units are kept as text and
    * rebuilt with StringUnits.create on each set.
    */
   public static class SetUnitsCmd extends Command
   {
     FileVariableType fileVariableType;
     String oldUnits;
     String newUnits;

     public SetUnitsCmd(FileVariableType fileVariableType, String newUnits)
     {
       super("Change Variable Units");
       this.fileVariableType = fileVariableType;
       this.newUnits = newUnits;
     }

     public void execute()
     {
       // The previous units are captured when the command runs, not when it is built. So the
       // command restores whatever was current at that moment.
       oldUnits = fileVariableType.getUnits().toString();
       fileVariableType.setUnits(newUnits);
       noteExecuted();
     }

     public void undo()
     {
       fileVariableType.setUnits(oldUnits);
       noteUndone();
     }

     public boolean canUndo()
     { return true; }

     public void redo()
     {
       // Redo runs execute again, which re-captures the old units from the current state. After an
       // undo that is the value the undo restored.
       execute();
     }
   } 
   
   /**
    * Undoable command that changes the variable name. A null name is stored and restored as is.
    */
   public static class SetVariableNameInFileCmd extends Command
   {
     FileVariableType fileVariableType;
     String oldVariableNameInFile;
     String newVariableNameInFile;

     public SetVariableNameInFileCmd(FileVariableType fileVariableType, 
       String newVariableNameInFile)
     {
       super("Change Variable Name");
       this.fileVariableType = fileVariableType;
       this.newVariableNameInFile = newVariableNameInFile;
     }

     public void execute()
     {
       // As with SetUnitsCmd, the old name is captured on every execute, including each redo.
       oldVariableNameInFile = fileVariableType.getVariableNameInFile();
       fileVariableType.setVariableNameInFile(newVariableNameInFile);
       noteExecuted();
     }

     public void undo()
     {
       fileVariableType.setVariableNameInFile(oldVariableNameInFile);
       noteUndone();
     }

     public boolean canUndo()
     { return true; }

     public void redo()
     {
       execute();
     }
   } 
}
