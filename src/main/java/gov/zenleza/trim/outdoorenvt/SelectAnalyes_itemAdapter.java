/*
 * Forwards every item-state change from the component it listens to into
 * OutdoorEnvironmentGUI.selectNewAnalyses, ignoring the event's details.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectAnalyes_itemAdapter implements ItemListener {
  OutdoorEnvironmentGUI adaptee;

  SelectAnalyes_itemAdapter(OutdoorEnvironmentGUI adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.selectNewAnalyses();
  }
}
