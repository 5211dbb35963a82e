/*
 * Calls addChemicalsToOutdoorEnvt on the OutdoorEnvironmentGUI given at construction whenever an
 * action fires; the event is not passed on.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddChemicals_actionAdapter
	implements ActionListener {

		OutdoorEnvironmentGUI adaptee;
		
		AddChemicals_actionAdapter(OutdoorEnvironmentGUI adaptee){
			this.adaptee = adaptee;
		}
		
		public void actionPerformed(ActionEvent e){
			adaptee.addChemicalsToOutdoorEnvt();
		}
		
	}
