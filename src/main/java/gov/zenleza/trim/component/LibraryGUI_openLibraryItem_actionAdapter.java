/*
 * Forwards each action event from the open-library menu item to openLibraryItem_actionPerformed on
 * the LibraryGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_openLibraryItem_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_openLibraryItem_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.openLibraryItem_actionPerformed(e);
    }
}
