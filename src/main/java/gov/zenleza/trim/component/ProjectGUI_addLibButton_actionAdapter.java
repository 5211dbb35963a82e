/*
 * Forwards each action event from the add-library button to addLibButton_actionPerformed on the
 * ProjectGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectGUI_addLibButton_actionAdapter implements ActionListener {
    ProjectGUI adaptee;

    ProjectGUI_addLibButton_actionAdapter(ProjectGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.addLibButton_actionPerformed(e);
    }
}
