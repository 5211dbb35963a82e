/*
 * Forwards each action event, unchanged, to userButton_actionPerformed on the PreferencesDialog
 * given at construction.
 */
package gov.zenleza.trim.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreferencesDialog_userButton_actionAdapter implements ActionListener {
	PreferencesDialog adaptee;

	PreferencesDialog_userButton_actionAdapter(PreferencesDialog adaptee) {
	  this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
	  adaptee.userButton_actionPerformed(e);
	}
}
