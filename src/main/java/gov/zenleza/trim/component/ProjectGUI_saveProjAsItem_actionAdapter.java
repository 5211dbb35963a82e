/*
 * Forwards each action event from the save-project-as menu item to saveProjAsItem_actionPerformed
 * on the ProjectGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectGUI_saveProjAsItem_actionAdapter implements ActionListener {
    ProjectGUI adaptee;

    ProjectGUI_saveProjAsItem_actionAdapter(ProjectGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.saveProjAsItem_actionPerformed(e);
    }
}
