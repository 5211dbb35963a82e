/*
 * Calls addSourcesToLibrary on the OutdoorEnvironmentGUI given at construction whenever an action
 * fires; the event itself is not passed on.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddSourcesToLibrary_actionAdapter implements ActionListener {
	
	OutdoorEnvironmentGUI adaptee;
	
	AddSourcesToLibrary_actionAdapter(OutdoorEnvironmentGUI adaptee){
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e){
		adaptee.addSourcesToLibrary();
	}
	
	
}
