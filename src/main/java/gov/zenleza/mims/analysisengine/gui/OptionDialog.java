/*
 * A dialog with OK and Cancel in a right-aligned panel that records in result which button closed
 * it. A subclass builds its content and then calls setContent. It may override acceptValues to
 * check and take values before OK closes the dialog. Callers show the dialog, which blocks while a
 * modal one is open, and then read getResult.
 */
package gov.zenleza.mims.analysisengine.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A dialog of options with OK and Cancel buttons. After it is closed, <code>getResult()</code>
 * tells which of them closed it (closing the window counts as Cancel).
 */
public class OptionDialog extends JDialog
{
    public static final int CANCEL_RESULT = 0;
    public static final int OK_RESULT = 1;

    /**
     * Starts as Cancel, so closing the window, which only disposes it, leaves Cancel.
     */
    protected int result = CANCEL_RESULT;

    /** Holds the OK and Cancel buttons; subclasses may add more. */
    protected JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    public OptionDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
        // Disposing rather than hiding ends a modal setVisible(true) call in the caller.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // OK closes only when acceptValues agrees; otherwise the dialog stays open and
                // result keeps its old value.
                if (acceptValues())
                {
                    result = OK_RESULT;
                    dispose();
                }
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                result = CANCEL_RESULT;
                dispose();
            }
        });
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        // Enter anywhere in the dialog presses OK.
        getRootPane().setDefaultButton(ok);
    }

    /**
     * Puts the content above the buttons, sizes the dialog and centres it on the screen.
     */
    protected void setContent(JComponent content)
    {
        // The button panel always goes at the bottom, so setContent should be called once, after
        // the content is complete.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // pack must come before centring, because getPointToCenter uses the dialog's current size.
        pack();
        setLocation(ScreenUtils.getPointToCenter(this));
    }

    /**
     * Called when OK is pressed; takes the values from the dialog.
     * @return false to keep the dialog open (e.g. for a wrong value)
     */
    protected boolean acceptValues()
    {
        return true;
    }

    /**
     * @return OK_RESULT or CANCEL_RESULT
     */
    public int getResult()
    {
        return result;
    }
}
