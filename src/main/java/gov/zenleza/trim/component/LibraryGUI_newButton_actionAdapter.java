/*
 * Forwards each action event from the new button to newButton_actionPerformed on the LibraryGUI
 * given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_newButton_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_newButton_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.newButton_actionPerformed(e);
    }
}
