/*
 * Hands each action event it receives to the held OutdoorEnvironmentGUI's smartLink call; the
 * event itself is never read.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SmartLink_actionAdapter implements ActionListener {
  OutdoorEnvironmentGUI adaptee;

  SmartLink_actionAdapter(OutdoorEnvironmentGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.smartLink();
  }
}
