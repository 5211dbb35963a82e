/*
 * Button listener that ignores the event and calls OutdoorEnvironmentGUI.deleteAlgorithmsFromLinks
 * on its stored GUI.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteAlgorithmsFromLinks_actionAdapter implements ActionListener {
    OutdoorEnvironmentGUI adaptee;

    DeleteAlgorithmsFromLinks_actionAdapter(OutdoorEnvironmentGUI adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.deleteAlgorithmsFromLinks();
    }
}
