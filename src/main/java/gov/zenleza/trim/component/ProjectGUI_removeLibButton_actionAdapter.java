/*
 * Forwards each action event from the remove-library button to removeLibButton_actionPerformed on
 * the ProjectGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectGUI_removeLibButton_actionAdapter implements ActionListener {
    ProjectGUI adaptee;

    ProjectGUI_removeLibButton_actionAdapter(ProjectGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.removeLibButton_actionPerformed(e);
    }
}
