/*
 * Builds a dialog that shows and edits the description of a GUIObservable. While open, it listens
 * to that observable: it refreshes the text when the description changes and disposes itself when
 * the object is deleted. Typing in the text area calls setHasChanged. Accepting sends the new text
 * through the command processor, and both accepting and discarding unregister the dialog as an
 * observer.
 */
package gov.zenleza.trim.util;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.property.RootObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * <p>Title: DescriptionGUI</p>
 *
 */

public class DescriptionGUI extends EditingDialog
{

    private GUIObservable observable = null;
    private boolean changed;
    private RootObject rootObject;
  
    public DescriptionGUI(GUIObservable observable, RootObject rootObject)
    {
        // The title is built from observable.getName(), so a null observable fails here, before
        // any field is set.
        super("Description: " + observable.getName(), "Accept", false);
        this.observable = observable;
        this.rootObject = rootObject;
        // The dialog registers before the text area is filled; acceptChanges and discardChanges
        // each call removeObserver, so either way of closing stops the updates.
        observable.addObserver(this);
        changed = false;

        // Perform whatever is needed to initialize this component.
        try
        {
            // The superclass layout is built first, then this class adds its panel and packs. An
            // exception is only printed, and the constructor still returns.
            super.jbInit();
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void update(int updateCode, Object arg)
    {
        switch (updateCode)
        {
            case GUIObservable.DESCRIPTION_CHANGED: // description changed
                // This overwrites the text area, so any typing not yet accepted is lost when the
                // description changes elsewhere.
                descTextArea.setText(observable.getDescription());
                break;
            case GUIObservable.OBJECT_DELETED: // observable disposed
                dispose();
                break;
            default:
                break;
        }
    }

    JPanel descPanel = new JPanel();
    JLabel descLabel = new JLabel();
    JScrollPane jScrollPane1 = new JScrollPane(
                                   JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                   JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    JTextArea descTextArea = new JTextArea();
    /**
     * Each key pressed, released or typed in the text area calls setHasChanged while changed is
     * false.
     */
    class KeyTyped
        implements KeyListener
    {
        public void keyReleased(KeyEvent e)
        {
            if (changed == false)
            {
                setHasChanged();
            }
        }
        public void keyPressed(KeyEvent e)
        {
            if (changed == false)
            {
                setHasChanged();
            }
        }
        public void keyTyped(KeyEvent e)
        {
            if (changed == false)
            {
                setHasChanged();
            }
        }
    }
    KeyTyped keyListener = new KeyTyped();
    BorderLayout borderLayout2 = new BorderLayout();

    protected void jbInit() throws Exception
    {
        descPanel.setLayout(borderLayout2);
        descLabel.setText("Description:");
        this.getContentPane().add(descPanel, BorderLayout.CENTER);
        descPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        descPanel.add(descLabel, BorderLayout.NORTH);
        descPanel.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(descTextArea, null);
        descTextArea.addKeyListener(keyListener);
        descPanel.setPreferredSize(new Dimension(300, 200));
        descTextArea.setText(observable.getDescription());
        descTextArea.setLineWrap(true);
        descTextArea.setWrapStyleWord(true);
        this.pack();
    }

    protected boolean acceptChanges()
    {
        // The edit is not set on the observable directly. It runs as an AtomicCommand on the
        // observable with "setDescriptionCmd" and the current text, labelled "Update Description",
        // for cmdSource and rootObject.
        processor.executeNoException(new AtomicCommand(observable,
                                                       "setDescriptionCmd",
                                                       descTextArea.getText()),
                                     "Update Description", cmdSource, rootObject);
        observable.setChanged(false);
        observable.removeObserver(this);

        return true;
    }

    protected void getHelp()
    {

    }

    /**
     * Only the observer is removed; the typed text is dropped, and the observable keeps its old
     * description.
     */
    protected void discardChanges()
    {
        observable.removeObserver(this);
    }
}
