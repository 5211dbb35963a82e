/*
 * Forwards each action event, unchanged, to TRIMButton_actionPerformed on the PreferencesDialog
 * given at construction.
 */
package gov.zenleza.trim.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreferencesDialog_TRIMButton_actionAdapter implements ActionListener {
	PreferencesDialog adaptee;

	PreferencesDialog_TRIMButton_actionAdapter(PreferencesDialog adaptee) {
	  this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
	  adaptee.TRIMButton_actionPerformed(e);
	}
}
