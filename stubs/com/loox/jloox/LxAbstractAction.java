/*
 * Stand-in for the action class of JLoox (com.loox.jloox), a commercial GIS/diagram toolkit
 * that no package registry serves: a Swing action whose work is processAction.
 */
package com.loox.jloox;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public abstract class LxAbstractAction extends AbstractAction {
    public LxAbstractAction(String name, String label, String tooltip, Icon icon, boolean enabled) {
        super(label, icon);
        putValue(Action.ACTION_COMMAND_KEY, name);
        putValue(Action.SHORT_DESCRIPTION, tooltip);
        setEnabled(enabled);
    }

    public abstract void processAction(ActionEvent event);

    public void actionPerformed(ActionEvent event) {
        processAction(event);
    }

    /** Sets the button text ("" leaves only the icon and tooltip). */
    public void setOriginalLabel(String label) {
        putValue(Action.NAME, label);
    }
}
