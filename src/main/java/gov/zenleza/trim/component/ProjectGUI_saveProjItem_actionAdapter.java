/*
 * Forwards each action event from the save-project menu item to saveProjItem_actionPerformed on
 * the ProjectGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectGUI_saveProjItem_actionAdapter implements ActionListener {
    ProjectGUI adaptee;

    ProjectGUI_saveProjItem_actionAdapter(ProjectGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.saveProjItem_actionPerformed(e);
    }
}
