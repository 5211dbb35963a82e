/*
 * Forwards each action event from the save-library menu item to saveLibItem_actionPerformed on the
 * LibraryGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_saveLibItem_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_saveLibItem_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.saveLibItem_actionPerformed(e);
    }
}
