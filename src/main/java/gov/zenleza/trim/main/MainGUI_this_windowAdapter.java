/*
 * Relays only window-closing events to the stored MainGUI's windowClosing; other window events
 * keep WindowAdapter's empty defaults.
 */
package gov.zenleza.trim.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainGUI_this_windowAdapter extends WindowAdapter {
	MainGUI adaptee;

	MainGUI_this_windowAdapter(MainGUI adaptee) {
	  this.adaptee = adaptee;
	}
	public void windowClosing(WindowEvent e) {
	  adaptee.windowClosing(e);
	}
}
