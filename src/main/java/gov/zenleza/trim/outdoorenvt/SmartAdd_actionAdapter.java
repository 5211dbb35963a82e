/*
 * Hands each action event it receives to the held OutdoorEnvironmentGUI's smartAddCompartmentsToOE
 * call; the event itself is never read.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SmartAdd_actionAdapter implements ActionListener {
  OutdoorEnvironmentGUI adaptee;

  SmartAdd_actionAdapter(OutdoorEnvironmentGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.smartAddCompartmentsToOE();
  }
}
