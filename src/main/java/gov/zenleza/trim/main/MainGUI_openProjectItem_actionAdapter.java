/*
 * Forwards each action event it receives, unchanged, to openProjectItem_actionPerformed on the
 * MainGUI given at construction.
 */
package gov.zenleza.trim.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainGUI_openProjectItem_actionAdapter implements ActionListener{
	MainGUI adaptee;
	
	MainGUI_openProjectItem_actionAdapter(MainGUI adaptee){
		this.adaptee = adaptee;
	}
	
	public void actionPerformed(ActionEvent e){
		adaptee.openProjectItem_actionPerformed(e);
	}
	
}
