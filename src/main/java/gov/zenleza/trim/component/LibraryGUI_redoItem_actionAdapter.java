/*
 * Forwards each action event from the redo menu item to redoItem_actionPerformed on the LibraryGUI
 * given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_redoItem_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_redoItem_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.redoItem_actionPerformed(e);
    }
}
