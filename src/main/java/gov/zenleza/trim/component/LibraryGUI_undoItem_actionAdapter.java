/*
 * Forwards each action event from the undo menu item to undoItem_actionPerformed on the LibraryGUI
 * given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_undoItem_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_undoItem_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.undoItem_actionPerformed(e);
    }
}
