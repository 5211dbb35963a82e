/*
 * Forwards New Library menu clicks to the static MainGUI.newLibraryItem_actionPerformed, which
 * calls LibraryGUI.newLibrary(false).
 */
package gov.zenleza.trim.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainGUI_newLibraryItem_actionAdapter implements ActionListener {
    MainGUI adaptee;

    MainGUI_newLibraryItem_actionAdapter(MainGUI adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        MainGUI.newLibraryItem_actionPerformed(e);
    }
}
