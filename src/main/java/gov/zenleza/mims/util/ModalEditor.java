/*
 * Modal text editor built on MDialog. The static edit methods make a dialog for the given owner,
 * fill its text area and show it, and because a modal setVisible blocks until the dialog is
 * disposed, they read the result right after. OK sets accepted before disposing, so only OK
 * returns the text, while Cancel or closing the window leaves accepted false and gives null. In
 * view-only mode the area is read-only and Cancel is hidden, but OK still returns the unchanged
 * text.
 */
package gov.zenleza.mims.util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal dialog for editing (or viewing) a text.
 */
public class ModalEditor extends MDialog
{
  protected JScrollPane scrollPane;

  protected JTextArea textArea;

  protected JButton OKButton;

  protected JButton cancelButton;

  /** Set when the dialog is closed with OK. */
  protected boolean accepted = false;

  public ModalEditor(Frame owner)
  {
    super(owner, "", true);
    initialize();
  }

  public ModalEditor(Dialog owner)
  {
    super(owner, "", true);
    initialize();
  }

  private void initialize()
  {
    // 15 rows by 50 columns set the preferred size that pack uses, and word wrapping keeps long
    // lines within that width without horizontal scrolling.
    textArea = new JTextArea(15, 50);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    scrollPane = new JScrollPane(textArea);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(scrollPane, BorderLayout.CENTER);

    OKButton = new JButton("OK");
    cancelButton = new JButton("Cancel");
    OKButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // accepted must be set before dispose, since dispose releases the blocked setVisible call
        // in edit, which then reads the flag.
        accepted = true;
        dispose();
      }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(OKButton);
    buttons.add(cancelButton);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(OKButton);
  }

  /**
   * Shows text for editing.
   * @return the edited text, or null when the dialog is cancelled or closed.
   */
  public static String edit(Window owner, String title, String text)
  {
    return edit(owner, title, text, false);
  }

  /**
   * Shows text for editing, or only for viewing when viewOnly is true.
   * @return the edited text, or null when the dialog is cancelled or closed.
   */
  public static String edit(Window owner, String title, String text, boolean viewOnly)
  {
    // A Dialog owner keeps the editor tied to that dialog; a Frame is used as the owner, and any
    // other Window or null gives no owner.
    ModalEditor editor = (owner instanceof Dialog) ? new ModalEditor((Dialog) owner)
      : new ModalEditor((owner instanceof Frame) ? (Frame) owner : (Frame) null);
    editor.setTitle(title);
    editor.textArea.setText(text);
    editor.textArea.setCaretPosition(0);
    editor.textArea.setEditable(!viewOnly);
    editor.cancelButton.setVisible(!viewOnly);
    // pack sizes the dialog from the text area and buttons, and it must come before
    // setLocationRelativeTo so the centring uses the final size.
    editor.pack();
    editor.setLocationRelativeTo(owner);
    editor.setVisible(true);
    // Reached only after the dialog is disposed, because the modal setVisible blocks until then.
    return editor.accepted ? editor.textArea.getText() : null;
  }
}
