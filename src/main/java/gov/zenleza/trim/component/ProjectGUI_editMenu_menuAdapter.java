/*
 * Relays only menu-selection events to editMenu_menuSelected on the ProjectGUI given at
 * construction; deselect and cancel events fall into empty handlers and are ignored.
 */
package gov.zenleza.trim.component;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class ProjectGUI_editMenu_menuAdapter implements MenuListener {
    ProjectGUI adaptee;

    ProjectGUI_editMenu_menuAdapter(ProjectGUI adaptee) {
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
