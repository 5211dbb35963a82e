/*
 * Forwards each action event from the undo menu item to undoItem_actionPerformed on the ProjectGUI
 * given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectGUI_undoItem_actionAdapter implements ActionListener {
    ProjectGUI adaptee;

    ProjectGUI_undoItem_actionAdapter(ProjectGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.undoItem_actionPerformed(e);
    }
}
