/*
 * Forwards each action event from the save-library-as menu item to saveLibAsItem_actionPerformed
 * on the LibraryGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_saveLibAsItem_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_saveLibAsItem_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.saveLibAsItem_actionPerformed(e);
    }
}
