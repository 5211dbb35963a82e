/*
 * Forwards each action event from the new-library button to newLibButton_actionPerformed on the
 * ProjectGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectGUI_newLibButton_actionAdapter implements ActionListener {
    ProjectGUI adaptee;

    ProjectGUI_newLibButton_actionAdapter(ProjectGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.newLibButton_actionPerformed(e);
    }
}
