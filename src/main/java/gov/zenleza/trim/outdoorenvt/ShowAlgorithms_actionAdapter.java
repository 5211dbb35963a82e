/*
 * Forwards every action event from the component it listens to into
 * OutdoorEnvironmentGUI.showAlgorithmsForLinks, ignoring the event's details.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowAlgorithms_actionAdapter implements ActionListener {
  OutdoorEnvironmentGUI adaptee;

  ShowAlgorithms_actionAdapter(OutdoorEnvironmentGUI adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.showAlgorithmsForLinks();
  }
}
