/*
 * Forwards Exit menu clicks to MainGUI.exitItem_actionPerformed, which exits only if every open
 * internal frame closes.
 */
package gov.zenleza.trim.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainGUI_exitItem_actionAdapter implements ActionListener {
    MainGUI adaptee;

    MainGUI_exitItem_actionAdapter(MainGUI adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.exitItem_actionPerformed(e);
    }
}
