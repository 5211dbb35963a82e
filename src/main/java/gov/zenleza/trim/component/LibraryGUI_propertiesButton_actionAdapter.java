/*
 * Forwards each action event from the properties button to propertiesButton_actionPerformed on the
 * LibraryGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_propertiesButton_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_propertiesButton_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.propertiesButton_actionPerformed(e);
    }
}
