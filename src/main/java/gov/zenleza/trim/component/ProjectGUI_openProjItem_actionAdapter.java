/*
 * Forwards each action event from the open-project menu item to openProjItem_actionPerformed on
 * the ProjectGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectGUI_openProjItem_actionAdapter implements ActionListener {
    ProjectGUI adaptee;

    ProjectGUI_openProjItem_actionAdapter(ProjectGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.openProjItem_actionPerformed(e);
    }
}
