/*
 * Builds the Swing editor for a module that holds a name-keyed map of control files, adding a
 * combo box with Add, Edit/View and Delete buttons to the inherited module fields. Each button
 * handler calls createCtrlFile or editCtrlFile and then keeps the combo box items and the module's
 * map in step, because the two are changed separately. editCtrlFile shows a modal dialog whose
 * buttons and close handler only set the shared ctrlFileUpdated field. After the dialog returns,
 * that field decides whether the typed name, file path and text are written back. Right-clicking
 * the path field or text area shows the text after parameter evaluation, using the execution's
 * evaluator when there is one and the module's otherwise.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;
import gov.zenleza.mims.util.ModalEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.python.core.PyException;

/**
 * A GUI for editing CtrlFileLegacyModule objects and their components, the
 * CtrlFile objects.
 */
public class CtrlFileLegacyModuleGUI
    extends LegacyModuleGUI
{
  /**
   * Its items are meant to mirror the keys of the module's control-file map; updateButtons uses
   * its item count to enable the other controls.
   */
  protected JComboBox cbCtrlFiles;
  protected JButton   jbAdd;
  protected JButton   jbDel;
  protected JButton   jbEdit;
  /**
   * Set by the edit dialog's OK, Cancel and close handlers and read by editCtrlFile once the modal
   * dialog returns: -1 means undecided, YES means save, NO means discard.
   */
  protected int ctrlFileUpdated;

  /**
   * constructor for CtrlFileLegacyModuleGUI class
   * @param module CtrlFileLegacyModule
   * @param scenario Scenario
   * @param editingInfo EditingInfo
   */
  public CtrlFileLegacyModuleGUI(CtrlFileLegacyModule module,
                                 Scenario scenario, EditingInfo editingInfo)
  {
    super(module, scenario, editingInfo);
  }

  /**
   * constructor for CtrlFileLegacyModuleGUI
   *
   * @param parent JFrame
   * @param execution Execution
   * @param editingInfo EditingInfo
   */
  public CtrlFileLegacyModuleGUI(JFrame parent,
                                 Execution execution,
                                 EditingInfo editingInfo)
  {
    super(parent, execution, editingInfo);
  }

  //---------------------------------------------------------------------------
  //                        Protected GUI Methods

  /**
   * create a Box component to hold the TextBox components to be used to display
   * and edit Module and ControlFile parameters
   * @param isEditable boolean
   * @return Box
   */
  @Override
  public Box createTextBox(boolean isEditable)
  {
    Box textBox = new Box(BoxLayout.Y_AXIS);

    textBox.add(Box.createVerticalStrut(10));
    textBox.add(new JLabel(""));
    textBox.add(createExecNameOrPathField(canSave));
    textBox.add(createCtrlFilesField(canSave));
    textBox.add(createMObjectTypeField(canSave));
    textBox.add(createProcessNameField(canSave));
    textBox.add(createMarkCompleteWhenNoOutputsField(canSave));
    // The preprocess script field is added only when the module is a BaseModule.
    if (module instanceof BaseModule) {
      textBox.add(createPreprocessScriptField(canSave));
    }
    textBox.add(Box.createVerticalStrut(10));

    return textBox;
  }

  /**
   * create the LabeledField used to specify control files for models that use/need
   * them
   * @param canSave boolean
   * @return LabeledField
   */
  protected LabeledField createCtrlFilesField(boolean canSave)
  {
    // The combo is seeded once from the map's key set in the map's iteration order; after that the
    // button handlers keep it in step by hand.
    cbCtrlFiles = new JComboBox(((CtrlFileLegacyModule)module).
                                getCtrlFiles().keySet().toArray());
    cbCtrlFiles.setEnabled(true);
    cbCtrlFiles.setBackground(Color.white);
    cbCtrlFiles.setAlignmentX(JComboBox.LEFT_ALIGNMENT);

    jbAdd = new JButton("Add");
    jbAdd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // createCtrlFile has already put the new entry into the map, so only the combo box needs
        // the name here.
        String newName = createCtrlFile();

        if (newName != null) {
          cbCtrlFiles.addItem(newName);
        }
        updateButtons();  // Even if newName is null (i.e. failed to create a CtrlFile).
      }
    });

    // In read-only mode the button opens the same dialog, which then disables editing and the OK
    // button.
    String btnLabel = (canSave ? "Edit" : "View");
    jbEdit = new JButton(btnLabel);
    jbEdit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String oldName = (String)cbCtrlFiles.getSelectedItem();
        int index = cbCtrlFiles.getSelectedIndex();

        CtrlFile ctrlFile = (CtrlFile)
                            ((CtrlFileLegacyModule)module).getCtrlFiles().
                            get(oldName);
        String newName = editCtrlFile(oldName, ctrlFile);

        // editCtrlFile returns the old name unless OK was pressed with a different, unused name.
        // On a rename the same CtrlFile object moves to the new key, and the combo item is
        // replaced at the same index so the list order is kept.
        if (!oldName.equals(newName)) { // Name changed, update controlFiles
          ((CtrlFileLegacyModule)module).getCtrlFiles().remove(oldName);
          ((CtrlFileLegacyModule)module).getCtrlFiles().put(newName, ctrlFile);

          cbCtrlFiles.removeItemAt(index);
          cbCtrlFiles.insertItemAt(newName, index);
          cbCtrlFiles.setSelectedItem(newName);
        }
        updateButtons();
      }
    });

    jbDel = new JButton("Delete");
    jbDel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String fileName = (String)cbCtrlFiles.getSelectedItem();
        // CANCEL is the default choice, so dismissing the prompt keeps the file.
        int userAction = DefaultUserInteractor.get().selectOption(
            "Confirm Delete",
            "Delete Control File [" +
            cbCtrlFiles.getSelectedItem() + "]?",
            UserInteractor.OK_CANCEL,
            UserInteractor.CANCEL);

        // Only a YES (OK) result deletes; any other choice leaves both the list and the map unchanged.
        if (userAction == UserInteractor.YES) {
          cbCtrlFiles.removeItemAt(cbCtrlFiles.getSelectedIndex());
          ((CtrlFileLegacyModule)module).getCtrlFiles().remove(fileName);
          updateButtons();
        }
      }
    });
    // Sets the initial button state; for example, an empty map with canSave true leaves only Add
    // enabled.
    updateButtons();
    return new LabeledField("Control Files: ", cbCtrlFiles, jbAdd, jbEdit,
                            jbDel);
  }

  /**
   * enable or disable the add, edit, and delete buttons based on the specified
   * conditions
   */
  protected void updateButtons()
  {
    boolean hasTopics = (cbCtrlFiles.getItemCount() > 0);

    // Add needs only canSave; Delete needs canSave and at least one item; Edit/View needs only
    // items, so read-only users can still view a file. The combo itself is disabled while empty.
    jbAdd.setEnabled(canSave);
    jbDel.setEnabled(canSave && hasTopics);
    jbEdit.setEnabled(hasTopics);
    cbCtrlFiles.setEnabled(hasTopics);
  }

  /**
   * creates a control file.
   * @return Returns the new control file name created upon success and
   * null upon failure.
   */
  public String createCtrlFile()
  {
    // Returns null when the prompt is cancelled, the trimmed name is blank, or the name already
    // exists in the map.
    String newFileName = null;

    try {
      newFileName = DefaultUserInteractor.get().getString("Create Control File",
          "Enter a name for a new Control File",
          "");
      if (newFileName != null) {
        // Trimming happens before both checks, so "  run1 " is stored as "run1" and must differ
        // from the existing keys in that form.
        newFileName = newFileName.trim(); // It must be a valid name.
        if (newFileName.length() == 0) {
          DefaultUserInteractor.get().notify("Invalid Name",
              "A name must contain at least one letter.",
              UserInteractor.ERROR);
          newFileName = null;
        }
        else if ( ( (CtrlFileLegacyModule)module).getCtrlFiles().containsKey(
            newFileName)) {
          DefaultUserInteractor.get().notify("Invalid Name",
              "The name is not unique.", UserInteractor.ERROR);

          newFileName = null;
        }
        else { // newFileName is unique
          // The entry goes into the map here, before the caller adds the name to the combo box.
          CtrlFile newCtrlFile = new CtrlFile(newFileName);
          ( (CtrlFileLegacyModule)module).getCtrlFiles().put(newFileName,
              newCtrlFile);
        }
      }
    }
    catch (Exception e) {
      DefaultUserInteractor.get().notifyOfException(
          "Failure While Creating Control File", e,
          UserInteractor.ERROR);
    }
    return newFileName;
  }


  /**
   * program to edit a control file.
   *
   * @param ctrlFileName String: Name of CtrlFile
   * @param ctrlFile CtrlFile
   * @return String: name of newcontrol file
   */
  public String editCtrlFile(String ctrlFileName, CtrlFile ctrlFile)
  {
    // The dialog is modal (third argument true), so setVisible(true) further down blocks, and the
    // save logic after it runs only once the dialog is hidden.
    final MDialog dialog =
        new MDialog(new Frame(),
                    "Control File Editor" + (canSave ? "" : " (Read Only)"),
                    true);

    // Read-only dialogs start at NO, so closing them never prompts and never saves. Editable ones
    // start at -1, meaning undecided.
    ctrlFileUpdated = (canSave ? -1 : UserInteractor.NO);
    // Half the screen, centred: a 1920x1080 screen gives 960x540 at (480, 270). The later pack()
    // replaces this size with the preferred size, so in effect the position is what remains.
    Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
    int width = (int)(ss.getWidth()/2);
    int height = (int)(ss.getHeight()/2);
    int x = (int)((ss.getWidth() - width)/2);
    int y = (int)((ss.getHeight() - height)/2);
    dialog.setBounds(x, y, width, height);
    dialog.setResizable(true);
    final Container contentPane = dialog.getContentPane();
    contentPane.setLayout(new BorderLayout());

    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // The save prompt appears only while the choice is still undecided. OK and Cancel set the
        // field before hiding the dialog, and read-only dialogs start at NO.
        if (ctrlFileUpdated == -1) {
          ctrlFileUpdated =
          DefaultUserInteractor.get().selectOption("User prompt",
                                                   "Save Changes to Control File?",
                                                   UserInteractor.YES_NO,
                                                   UserInteractor.YES);
        }
        // Hiding the dialog ends the modal wait in editCtrlFile, and the prompt's answer is then
        // used there.
        dialog.setVisible(false);
        dialog.dispose();
      }
    });

    final JTextField tfCtrlFileName = new JTextField(ctrlFileName, 20);
    tfCtrlFileName.setEditable(canSave);

    final JTextField tfCtrlFilePath =
                                    new JTextField(ctrlFile.getFileName(), 40);
    tfCtrlFilePath.setEditable(canSave);
    tfCtrlFilePath.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        JTextField tf = (JTextField)e.getSource();
        // AWT reports the right mouse button as META_MASK. The exact equality means the preview is
        // skipped if another modifier such as Shift is held down.
        if (e.getModifiers() == MouseEvent.META_MASK) { // right click
          showEvaluatedString(dialog, "File Name = ", tf.getText(), tf.getX(),
                              tf.getX());
        }

      }
    });

    // 20 rows by 60 columns in a fixed-width font with no wrapping, so column layout in the file
    // text is kept. The caret at 0 makes the view start at the top.
    final JTextArea taCtrlFileText = new JTextArea(ctrlFile.getText(), 20, 60);
    taCtrlFileText.setFont(new Font("Monospaced", Font.PLAIN, 12));
    taCtrlFileText.setLineWrap(false);
    taCtrlFileText.setCaretPosition(0);
    taCtrlFileText.setEditable(canSave);
    taCtrlFileText.setBackground(Color.white);
    taCtrlFileText.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        JTextArea ta = (JTextArea)e.getSource();
        if (e.getModifiers() == MouseEvent.META_MASK) { // right click
          showEvaluatedText(ta);
        }
      }
    });

    final JButton jbOK = new JButton("OK");
    // OK is the only button that sets YES, so the only way a read-only dialog could save is
    // blocked here.
    jbOK.setEnabled(canSave);
    jbOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ctrlFileUpdated = UserInteractor.YES;
        dialog.setVisible(false);
      }
    });

    JButton jbCancel = new JButton("Cancel");
    jbCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ctrlFileUpdated = UserInteractor.NO;
        dialog.setVisible(false);
      }
    });

    JButton jbImport = new JButton("Import");
    jbImport.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Importing only replaces the text in the area; nothing reaches the CtrlFile unless OK is
        // pressed afterwards.
        String text = importCtrlFile();
        if (text != null) {
          taCtrlFileText.setText(text);
        }
      }
    });

    Box box = new Box(BoxLayout.Y_AXIS);
    box.add(Box.createVerticalStrut(10));
    box.add(new JLabel(""));
    box.add(new LabeledField("Name: ", tfCtrlFileName));
    box.add(new LabeledField("File Name: ", tfCtrlFilePath));
    box.add(Box.createVerticalStrut(10));

    contentPane.add(box, BorderLayout.NORTH);
    contentPane.add(new JScrollPane(taCtrlFileText,
                                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                    BorderLayout.CENTER);

    JPanel jpSouth = new JPanel(new FlowLayout());
    jpSouth.add(jbOK);
    jpSouth.add(jbCancel);
    jpSouth.add(jbImport);
    contentPane.add(jpSouth, BorderLayout.SOUTH);

    // pack() sizes the window to its components before the modal show, which blocks until OK,
    // Cancel or close hides it.
    dialog.pack();
    dialog.setVisible(true);

    /*
     * Finishup: Only save changes if OK was pressed.
     */
    if (ctrlFileUpdated == UserInteractor.YES) {
      String newName = tfCtrlFileName.getText().trim();

      // If the new name is taken, the user is told and the old name is kept, but the path and text
      // below are still saved.
      if (!ctrlFileName.equals(newName)) {  // Name has changed!
        if ( ( (CtrlFileLegacyModule)module).getCtrlFiles().containsKey(newName)) {
          DefaultUserInteractor.get().notify("Invalid Name",
                                             "The new name is not unique. \n" +
                                             "Name will not be changed.",
                                             UserInteractor.ERROR);
        }
        else {
          ctrlFileName = newName;
        }
      }

      // Path and text are written into the CtrlFile object itself, so the caller only needs to
      // move the map entry when the returned name differs.
      ctrlFile.setFileName(tfCtrlFilePath.getText());
      ctrlFile.setText(taCtrlFileText.getText());
    }

    return ctrlFileName;
  }


  /**
   * lets the user pick a file and reads its contents for the editor
   * @return the file contents, or null if no file was selected
   */
  protected String importCtrlFile()
  {
    // Stays null when the chooser is cancelled; otherwise it holds whatever FileMethods.readFile
    // returns for the chosen absolute path.
    String ctrlFileContent = null;
    JFileChooser fileChooser = MIMSProperties.getFileChooser();

    // Every setting is applied on each call, so the dialog opens as a single-file Import chooser
    // no matter how the chooser returned by MIMSProperties was last configured.
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setDialogTitle("Select File");
    fileChooser.setApproveButtonToolTipText("Select File to Import");
    fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    fileChooser.setApproveButtonText("Import");
    fileChooser.setMultiSelectionEnabled(false);
    if (fileChooser.showDialog(this, "Import") ==
        JFileChooser.APPROVE_OPTION) {
      File ctrlFile = fileChooser.getSelectedFile();
      String fileName = ctrlFile.getAbsolutePath();
      ctrlFileContent = FileMethods.readFile(fileName);
    }
    return ctrlFileContent;
  }

  /**
   * displays the evaluated text
   * @param ta JTextArea
   */
  protected void showEvaluatedText(JTextArea ta)
  {
    ParameterEvaluator evaluator = null;
    String rawText = ta.getText();
    String evaluatedText;
    // Holds the line most recently passed to the evaluator, so a PyException raised in the
    // per-line loop can name that line in the message.
    String line  = "";
    Color bg = ta.getBackground();

    ta.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // With empty text only the cursor is reset and no result window opens.
    if (rawText.length() > 0) { // Must be > 0
      try { // Try to resolve the parameter names

        // A GUI built for an execution evaluates with that execution's parameters; a GUI built for
        // a module alone uses the module's evaluator.
        if (execution != null) {
          evaluator = execution.getParameterEvaluator();
        }
        else {
          evaluator = module.getParameterEvaluator();
        }
        // Evaluate line by line first so a failure can report the offending line
        StringTokenizer st=new StringTokenizer(rawText, "\n");
        while(st.hasMoreTokens()) {
          line = st.nextToken();
          evaluator.getEvaluatedText(line);
        }

        // After every line has passed, the whole text is evaluated again in one call, and this
        // result is what is shown.
        evaluatedText = evaluator.getEvaluatedText(rawText);

      }
      catch (PyException ex) {
        evaluatedText = "==> Exception evaluating the following line: \n\n  "+line+ "\n\n==> This produced the follow error.\n\n  "+evaluator.getErrorMessage();
      }
      catch (Exception e) {
        evaluatedText = e.getMessage() + ", "  + evaluator.getErrorMessage();
      }

      // The evaluator is released whether evaluation succeeded or failed, once its error message
      // has been read.
      if (evaluator != null) {
        evaluator.release();
      }

      ta.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      // Shows either the evaluated text or the error text assembled above in a modal editor
      // window.
      ModalEditor.edit(new Frame(), "Evaluated Text", evaluatedText, true);
    }
    else {
      ta.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }
}
