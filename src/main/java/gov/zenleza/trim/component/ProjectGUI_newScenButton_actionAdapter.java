/*
 * Forwards each action event from the new-scenario button to newScenButton_actionPerformed on the
 * ProjectGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectGUI_newScenButton_actionAdapter implements ActionListener {
    ProjectGUI adaptee;

    ProjectGUI_newScenButton_actionAdapter(ProjectGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.newScenButton_actionPerformed(e);
    }
}
