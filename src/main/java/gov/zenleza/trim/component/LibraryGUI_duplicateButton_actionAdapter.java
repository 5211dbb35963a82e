/*
 * Forwards each action event from the duplicate button to duplicateButton_actionPerformed on the
 * LibraryGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_duplicateButton_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_duplicateButton_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.duplicateButton_actionPerformed(e);
    }
}
