/*
 * Calls addCompartmentsToOutdoorEnvt on the OutdoorEnvironmentGUI given at construction whenever
 * an action fires; the event is not passed on.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddCompartments_actionAdapter
	implements ActionListener{

		OutdoorEnvironmentGUI adaptee;
		
		AddCompartments_actionAdapter(OutdoorEnvironmentGUI adaptee){
			this.adaptee = adaptee;
		}
		
		public void actionPerformed(ActionEvent e){
			adaptee.addCompartmentsToOutdoorEnvt();
		}
		
	}
