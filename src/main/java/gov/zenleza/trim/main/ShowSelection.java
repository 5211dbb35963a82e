package gov.zenleza.trim.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

/**
 * ShowSelection creates a listener used to show an
 * internal frame selected from the menu.
 */
class ShowSelection implements ActionListener {

	private JInternalFrame frame;

	ShowSelection(JInternalFrame f) {
		frame = f;
	}
	public void actionPerformed(ActionEvent ev) {
		// Restore the frame from its icon first. A veto is ignored and the frame is shown anyway.
		try {
			frame.setIcon(false);
		} catch (PropertyVetoException e) {
		}

		frame.show();
	}
}
