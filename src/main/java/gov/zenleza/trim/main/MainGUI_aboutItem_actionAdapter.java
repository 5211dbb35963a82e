/*
 * Forwards About menu clicks to MainGUI.aboutItem_actionPerformed, which shows the About dialog
 * with the main window as parent.
 */
package gov.zenleza.trim.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainGUI_aboutItem_actionAdapter implements ActionListener {
    MainGUI adaptee;

    MainGUI_aboutItem_actionAdapter(MainGUI adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.aboutItem_actionPerformed(e);
    }
}
