/*
 * Calls the results window's doShow whenever a click on the table has a click count above one.
 */
package gov.zenleza.trim.fate;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickListener extends MouseAdapter {
  final SimulationOutcomeGUI gui;
  DoubleClickListener(SimulationOutcomeGUI gui) {
    this.gui = gui;
  }
	public void mouseClicked(MouseEvent me) {
		if (me.getClickCount() > 1) {
			gui.doShow();
		}
	}
}
