/*
 * Listener that ignores the event and calls deleteSourcesFromSimulation on its stored
 * OutdoorEnvironmentGUI.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteSources_actionAdapter implements ActionListener {
  OutdoorEnvironmentGUI adaptee;
  DeleteSources_actionAdapter(OutdoorEnvironmentGUI adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.deleteSourcesFromSimulation();
  }
}
