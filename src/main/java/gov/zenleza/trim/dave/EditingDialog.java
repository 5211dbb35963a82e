/*
 * Abstract dialog whose three buttons route user actions to subclass hooks: a change notice
 * enables OK, OK commits through acceptChanges and may keep the dialog open, and both Close and
 * the window's close box discard through discardChanges before disposing.
 */
package gov.zenleza.trim.dave;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Base of the DAVE dialogs that show or edit something: a dialog with an OK, a Close and a Help
 * button under the content a subclass puts in the CENTER of the content pane. OK stays disabled
 * until <tt>setHasChanged</tt> is called; it then calls <tt>acceptChanges</tt> and closes the
 * dialog if that returns true. Close, and closing the window, call <tt>discardChanges</tt> and
 * close it. Help calls <tt>getHelp</tt>.
 * <p>
 * Subclasses call <tt>super.jbInit()</tt> before adding their own content, then <tt>pack()</tt>.
 */
public abstract class EditingDialog extends JDialog {

    protected JButton okButton = new JButton();
    protected JButton closeButton = new JButton("Close");
    protected JButton helpButton = new JButton("Help");

    public EditingDialog(String title, String okButtonText, boolean modal) {
        // The cast selects the JDialog constructor that takes a Frame owner; a bare null would
        // match several overloads.
        super((Frame) null, title, modal);
        okButton.setText(okButtonText);
        // The close box does nothing by itself, so the listener below alone decides what happens:
        // changes are discarded and the dialog is then disposed.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                discardChanges();
                dispose();
            }
        });
    }

    /**
     * Builds the button row at the bottom of the dialog.
     */
    protected void jbInit() throws Exception {
        JPanel buttonPanel = new JPanel();
        // OK starts out disabled each time the button row is built.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When acceptChanges returns false, the dialog stays open with the user's input
                // intact.
                if (acceptChanges())
                    dispose();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Close always discards, even when OK has been enabled.
                discardChanges();
                dispose();
            }
        });
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getHelp();
            }
        });
        buttonPanel.add(okButton);
        buttonPanel.add(closeButton);
        buttonPanel.add(helpButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Marks the dialog's content as changed, which lets the user accept it.
     */
    protected void setHasChanged() {
        // Enabling is one-way: nothing in this class disables OK again.
        okButton.setEnabled(true);
    }

    /**
     * Applies the changes; returns false to keep the dialog open.
     */
    protected abstract boolean acceptChanges();

    /**
     * Called by Close and by the window's close box, and always followed by dispose.
     */
    protected abstract void discardChanges();

    /**
     * Called by Help; the dialog stays open.
     */
    protected abstract void getHelp();
}
