/*
 * Gives the TRIM editing dialogs a shared lifecycle: construction registers the dialog in a static
 * list and replaces the window's default close with discardChanges plus dispose, jbInit adds the
 * button row, and subclasses enable OK through setHasChanged. Every close path here ends in the
 * overridden dispose, which drops the dialog from the list, so closeAll reaches the dialogs not
 * yet disposed.
 */
package gov.zenleza.trim.util;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.main.MainGUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Base of the TRIM dialogs that edit or choose something: a dialog with an OK, a Close and a Help
 * button under the content a subclass puts in the CENTER of the content pane. OK stays disabled
 * until <tt>setHasChanged</tt> is called; it then calls <tt>acceptChanges</tt> and closes the
 * dialog if that returns true. Close, and closing the window, call <tt>discardChanges</tt> and
 * close it. Help calls <tt>getHelp</tt>.
 * <p>
 * Subclasses call <tt>super.jbInit()</tt> before adding their own content, then <tt>pack()</tt>.
 * Changes go through <tt>processor</tt> so they can be undone, like in IFrameAndProcessor.
 */
public abstract class EditingDialog extends JDialog implements GUIObserver {

    protected JButton okButton = new JButton();
    protected JButton closeButton = new JButton("Close");
    protected JButton helpButton = new JButton("Help");

    /** The command source to which user interaction requests are delegated. */
    protected static CommandSource cmdSource = MainGUI.getCommandSource();
    /**
     * Taken for each instance when the dialog is built, for subclasses to send their changes
     * through.
     */
    protected UndoCommandProcessor processor = MainGUI.getUndoCommandProcessor();

    /** The dialogs not yet disposed, for closeAll. */
    private static Vector openDialogs = new Vector();

    public EditingDialog(String title, String okButtonText, boolean modal) {
        super(MainGUI.getMainGUI(), title, modal);
        okButton.setText(okButtonText);
        // DO_NOTHING_ON_CLOSE stops Swing from hiding the window by itself, so the listener below
        // decides: changes are discarded, then the dialog is disposed and leaves openDialogs.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                discardChanges();
                dispose();
            }
        });
        // Registered at construction, before jbInit or pack, so closeAll reaches a dialog even if
        // it was never shown.
        openDialogs.add(this);
    }

    /**
     * Builds the button row at the bottom of the dialog.
     */
    protected void jbInit() throws Exception {
        JPanel buttonPanel = new JPanel();
        // Starts disabled on every jbInit; only setHasChanged turns it on, and nothing here turns
        // it off again.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A false result from acceptChanges keeps the dialog open.
                if (acceptChanges())
                    dispose();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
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
        // SOUTH leaves the CENTER of the content pane free for the subclass content.
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Marks the dialog's content as changed, which lets the user accept it.
     */
    protected void setHasChanged() {
        okButton.setEnabled(true);
    }

    /**
     * Applies the changes; returns false to keep the dialog open.
     */
    protected abstract boolean acceptChanges();

    protected abstract void discardChanges();

    protected abstract void getHelp();

    public void dispose() {
        // Every close path, closeAll included, goes through here, keeping the static list in step
        // with the dialogs still open.
        openDialogs.remove(this);
        super.dispose();
    }

    /**
     * Discards the changes of every open editing dialog and closes it.
     */
    public static void closeAll() {
        // Iterates over a copy because each dispose removes its dialog from openDialogs during the
        // loop.
        Object[] dialogs = openDialogs.toArray();
        for (int i = 0; i < dialogs.length; i++) {
            EditingDialog dialog = (EditingDialog) dialogs[i];
            dialog.discardChanges();
            dialog.dispose();
        }
    }
}
