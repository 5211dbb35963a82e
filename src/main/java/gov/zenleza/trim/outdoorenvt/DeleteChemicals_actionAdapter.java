/*
 * Listener that ignores the event and calls deleteChemicalsFromSimulation on the
 * OutdoorEnvironmentGUI it was built with.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteChemicals_actionAdapter implements ActionListener {
    OutdoorEnvironmentGUI adaptee;
    DeleteChemicals_actionAdapter(OutdoorEnvironmentGUI adaptee) {
        this.adaptee = adaptee;
    }
    
    public void actionPerformed(ActionEvent e) {
        adaptee.deleteChemicalsFromSimulation();
    }
}
