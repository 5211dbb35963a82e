/*
 * Hands each action event, unchanged, to the LibraryGUI supplied at construction by calling its
 * deleteButton_actionPerformed method.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_deleteButton_actionAdapter implements ActionListener {
	LibraryGUI adaptee;

	LibraryGUI_deleteButton_actionAdapter(LibraryGUI adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.deleteButton_actionPerformed(e);
	}

}
