/*
 * Stores the string field's text when the user presses Enter in it. Unlike focus loss, it does not
 * refresh the field afterwards.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StringTextFieldActionListener implements ActionListener {
	private final StringParameterControl control;

	StringTextFieldActionListener(StringParameterControl control) {
		this.control = control;
	}

	public void actionPerformed(ActionEvent e) {
		control.updateParameter();
	}
}
