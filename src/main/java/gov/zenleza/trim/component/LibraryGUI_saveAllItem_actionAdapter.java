/*
 * Forwards each action event from the save-all menu item to saveAllItem_actionPerformed on the
 * LibraryGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_saveAllItem_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_saveAllItem_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.saveAllItem_actionPerformed(e);
    }
}
