/*
 * Forwards each action event from the delete-scenario button to deleteScenButton_actionPerformed
 * on the ProjectGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectGUI_deleteScenButton_actionAdapter implements ActionListener {
    ProjectGUI adaptee;

    ProjectGUI_deleteScenButton_actionAdapter(ProjectGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.deleteScenButton_actionPerformed(e);
    }
}
