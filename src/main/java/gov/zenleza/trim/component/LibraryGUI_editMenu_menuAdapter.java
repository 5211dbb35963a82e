/*
 * Relays only menu-selection events to editMenu_menuSelected on the LibraryGUI given at
 * construction; deselect and cancel events fall into empty handlers and are ignored.
 */
package gov.zenleza.trim.component;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class LibraryGUI_editMenu_menuAdapter implements MenuListener {
    LibraryGUI adaptee;

    LibraryGUI_editMenu_menuAdapter(LibraryGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void menuSelected(MenuEvent e) {
        adaptee.editMenu_menuSelected(e);
    }
    public void menuDeselected(MenuEvent e) {
    }
    public void menuCanceled(MenuEvent e) {
    }
}
