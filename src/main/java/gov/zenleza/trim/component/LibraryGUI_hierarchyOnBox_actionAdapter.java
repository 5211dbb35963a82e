/*
 * Forwards each action event from the hierarchy check box to hierarchyOnBox_actionPerformed on the
 * LibraryGUI given at construction, passing the event unchanged.
 */
package gov.zenleza.trim.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LibraryGUI_hierarchyOnBox_actionAdapter implements ActionListener {
    LibraryGUI adaptee;

    LibraryGUI_hierarchyOnBox_actionAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.hierarchyOnBox_actionPerformed(e);
    }
}
