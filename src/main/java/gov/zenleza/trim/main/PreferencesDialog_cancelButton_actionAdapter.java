/*
 * Forwards each action event, unchanged, to cancelButton_actionPerformed on the PreferencesDialog
 * given at construction.
 */
package gov.zenleza.trim.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreferencesDialog_cancelButton_actionAdapter implements ActionListener {
	PreferencesDialog adaptee;

	PreferencesDialog_cancelButton_actionAdapter(PreferencesDialog adaptee) {
	  this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
	  adaptee.cancelButton_actionPerformed(e);
	}
}
