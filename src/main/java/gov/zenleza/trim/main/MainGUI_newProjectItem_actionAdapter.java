/*
 * Forwards New Project menu clicks to MainGUI.newProjectItem_actionPerformed, which prompts for
 * project and scenario names first.
 */
package gov.zenleza.trim.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainGUI_newProjectItem_actionAdapter implements ActionListener {
    MainGUI adaptee;

    MainGUI_newProjectItem_actionAdapter(MainGUI adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.newProjectItem_actionPerformed(e);
    }
}
