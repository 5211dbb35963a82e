/*
 * Forwards each action event, unchanged, to OKButton_actionPerformed on the PreferencesDialog
 * given at construction.
 */
package gov.zenleza.trim.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreferencesDialog_OKButton_actionAdapter implements ActionListener {
	PreferencesDialog adaptee;

	PreferencesDialog_OKButton_actionAdapter(PreferencesDialog adaptee) {
	  this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
	  adaptee.OKButton_actionPerformed(e);
	}
}
