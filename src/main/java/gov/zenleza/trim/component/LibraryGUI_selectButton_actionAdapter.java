/*
 * Forwards each action event from the select button to selectButton_actionPerformed on the
 * LibraryGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_selectButton_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_selectButton_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.selectButton_actionPerformed(e);
    }
}
