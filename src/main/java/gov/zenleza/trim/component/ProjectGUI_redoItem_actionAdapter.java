/*
 * Forwards each action event from the redo menu item to redoItem_actionPerformed on the ProjectGUI
 * given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectGUI_redoItem_actionAdapter implements ActionListener {
    ProjectGUI adaptee;

    ProjectGUI_redoItem_actionAdapter(ProjectGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.redoItem_actionPerformed(e);
    }
}
