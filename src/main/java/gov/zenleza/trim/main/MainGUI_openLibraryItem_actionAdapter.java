/*
 * Forwards Open Library menu clicks to MainGUI.openLibraryItem_actionPerformed, which passes the
 * event on to LibraryGUI.
 */
package gov.zenleza.trim.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainGUI_openLibraryItem_actionAdapter implements ActionListener {
    MainGUI adaptee;

    MainGUI_openLibraryItem_actionAdapter(MainGUI adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.openLibraryItem_actionPerformed(e);
    }
}
