/*
 * Lets the user pick a target file and a delimiter for a FileSaveOperation. The constructor copies
 * the operation's file name and delimiter into two text fields. When the operation has no file
 * name yet, it opens a save chooser at once, and cancelling that chooser sets a flag that
 * shouldProceedWithOperation reports, so the caller can skip the dialog. doOK checks both fields
 * before hiding the dialog. getReportOperation then writes the field contents back into the
 * operation.
 */
package gov.zenleza.trim.analysis.report;

import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.property.RootObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * GUI for performing save of data to a file.
 */
public class FileSaveGUI extends ReportOperationGUI
{
  protected JTextField      txtFileName   = new JTextField(40);
  protected JTextField      txtDelimiters = new JTextField(3);
  protected JButton         btnBrowse     = new JButton("Browse...");

  /**
   * Starts true, so a panel built for an operation that already has a file name proceeds; only
   * doSelectFile changes it.
   */
  protected boolean         proceedWithOperation = true;

  /**
   * Constructs an instance of this class.
   * 
   * @param op the <code>FileSaveOperation</code> that owns this <code>ReportOperationGUI</code>
   * @param rootObject
   */
  public FileSaveGUI(
    FileSaveOperation op,
    RootObject rootObject
  )
  {
    super(op, rootObject);

    JPanel pnlFile = new JPanel();
    pnlFile.add(txtFileName);
    pnlFile.add(btnBrowse);
    btnBrowse.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          doSelectFile();
        }
      }
    );

    JPanel pnlDelimiter = new JPanel();
    pnlDelimiter.add(new JLabel("Delimiter:"));
    pnlDelimiter.add(txtDelimiters);
    txtDelimiters.setHorizontalAlignment(SwingConstants.CENTER);

    setLayout(new BorderLayout());
    add (pnlFile,        BorderLayout.CENTER);
    add (pnlDelimiter,   BorderLayout.SOUTH);

    populateGUI(op);

    // A missing file name opens the chooser while the panel is still being built, before any
    // dialog is shown; it runs after populateGUI, so a chosen path replaces the blank name text.
    if (((FileSaveOperation)operation).fileName == null)
      doSelectFile();
  }

  /**
   * Writes the file name and delimiter entered in the GUI into the
   * FileSaveOperation, creating the operation if there is none yet.
   */
  public ReportOperation getReportOperation(
    RootObject rootObject
  )
  {
    if (operation == null)
      operation = new FileSaveOperation(rootObject);
      
    FileSaveOperation saveOp = (FileSaveOperation)operation;

    // The name is stored as typed; doOK trims it only for its emptiness check.
    saveOp.fileName = txtFileName.getText();

    // A new FileAttributes carries only the delimiter, while an existing one is kept and just gets
    // the new delimiter.
    if (saveOp.fileAttr == null)
      saveOp.fileAttr = new FileAttributes(null, null, 0, 0, txtDelimiters.getText());
    else
      saveOp.fileAttr.setDelimiter(txtDelimiters.getText());

    return saveOp;
  }

  /**
   * Initializes the GUI controls with data from the given ReportOperation,
   * which must be a FileSaveOperation. Does nothing if it is null.
   */
  public void populateGUI(
    ReportOperation op
  )
  {
    if (op == null)
      return;

    if (!(op instanceof FileSaveOperation))
      throw new IllegalArgumentException("ReportOperation must be a FileSaveOperation " +
                                         "in FileSaveGUI.popluateGUI(). Found a " +
                                         op.getClass() + " instead.");

    FileSaveOperation saveOp = (FileSaveOperation)op;

    txtFileName.setText(saveOp.fileName);

    // Without attributes the delimiter field is cleared instead of keeping earlier text.
    if (saveOp.fileAttr != null)
    {
      String delim = saveOp.fileAttr.getDelimiter();
      txtDelimiters.setText(delim);
    }
    else
      txtDelimiters.setText("");
  }

  public void doOK()
  {
    // 0 equals JOptionPane.OK_OPTION. When a check below fails, the method returns with the dialog
    // still visible, so the user must correct the field or cancel.
    returnValue = 0;

    String fileName = txtFileName.getText().trim();
    if (fileName == null || fileName.length() == 0)
    {
      JOptionPane.showMessageDialog(this,
                                    "The file name cannot be empty",
                                    "Invalid File Name",
                                    JOptionPane.ERROR_MESSAGE);
      txtFileName.setRequestFocusEnabled(true);
      txtFileName.requestFocus();
      return;
    }

    // Not trimmed, so a single space or tab is accepted as a delimiter.
    String delim = txtDelimiters.getText();
    if (delim == null || delim.length() == 0)
    {
      JOptionPane.showMessageDialog(this,
                                    "The delimiter cannot be empty",
                                    "Invalid Delimiter",
                                    JOptionPane.ERROR_MESSAGE);
      txtDelimiters.setRequestFocusEnabled(true);
      txtDelimiters.requestFocus();
      return;
    }

    dialog.setVisible(false);
  }

	public void doSelectFile()
  {
    JFileChooser fc;
    fc = new JFileChooser(Main.getUserPath());
    fc.setDialogTitle("Save Data");
    fc.rescanCurrentDirectory();
    // Any outcome other than an approved, non-null file clears proceedWithOperation; approval
    // writes the absolute path to the operation and to the text field.
    if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
    {
      File file = fc.getSelectedFile();
      if (file != null)
      {
        ((FileSaveOperation)operation).fileName = file.getAbsolutePath();
        txtFileName.setText(((FileSaveOperation)operation).fileName);
        proceedWithOperation = true;
      }
      else
        proceedWithOperation = false;
    }
    else
      proceedWithOperation = false;
  }

  public boolean shouldProceedWithOperation()
  {
    return proceedWithOperation;
  }
}
