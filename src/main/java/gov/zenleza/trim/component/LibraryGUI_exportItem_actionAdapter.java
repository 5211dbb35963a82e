/*
 * Forwards each action event from the export menu item to exportItem_actionPerformed on the
 * LibraryGUI given at construction, unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_exportItem_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_exportItem_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.exportItem_actionPerformed(e);
    }
}
