/*
 * Calls addComptToComposite on the CompositeCompartmentGUI given at construction whenever an
 * action fires; the event itself is not passed on.
 */
package gov.zenleza.trim.outdoorenvt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddComptToComposite_actionAdapter 
	implements ActionListener {
		
		CompositeCompartmentGUI adaptee;
		
		AddComptToComposite_actionAdapter(CompositeCompartmentGUI adaptee){
			this.adaptee = adaptee;
		}
		
		public void actionPerformed(ActionEvent e){
			adaptee.addComptToComposite();
		}
		
	}
