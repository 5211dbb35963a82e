/*
 * Calls addLinkToOE on the stored OutdoorEnvironmentGUI whenever an action fires; the event itself
 * is not passed on.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddLink_actionAdapter implements ActionListener {

	OutdoorEnvironmentGUI adaptee;

	AddLink_actionAdapter(OutdoorEnvironmentGUI adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.addLinkToOE();
	}

}
