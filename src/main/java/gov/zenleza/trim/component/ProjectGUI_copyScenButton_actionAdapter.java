/*
 * Forwards each action event from the copy-scenario button to copyScenButton_actionPerformed on
 * the ProjectGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectGUI_copyScenButton_actionAdapter implements ActionListener {
    ProjectGUI adaptee;

    ProjectGUI_copyScenButton_actionAdapter(ProjectGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.copyScenButton_actionPerformed(e);
    }
}
