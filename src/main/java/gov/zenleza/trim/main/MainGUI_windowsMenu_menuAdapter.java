/*
 * Calls windowsMenu_menuSelected on the stored MainGUI each time the menu is selected; deselect
 * and cancel events are ignored by the empty methods.
 */
package gov.zenleza.trim.main;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MainGUI_windowsMenu_menuAdapter implements MenuListener {
	MainGUI adaptee;

	MainGUI_windowsMenu_menuAdapter(MainGUI adaptee) {
	  this.adaptee = adaptee;
	}
	public void menuSelected(MenuEvent e) {
	  adaptee.windowsMenu_menuSelected(e);
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}

}
