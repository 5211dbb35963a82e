/*
 * Forwards each action event it receives to the ProjectGUI given at construction by calling its
 * viewScenButton_actionPerformed handler.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectGUI_viewScenButton_actionAdapter implements ActionListener {
  ProjectGUI adaptee;

  ProjectGUI_viewScenButton_actionAdapter(ProjectGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.viewScenButton_actionPerformed(e);
  }
}
