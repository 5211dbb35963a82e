/*
 * Forwards each action event from the open button to openButton_actionPerformed on the LibraryGUI
 * given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_openButton_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_openButton_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.openButton_actionPerformed(e);
    }
}
