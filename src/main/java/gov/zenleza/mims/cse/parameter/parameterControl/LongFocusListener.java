/*
 * Handles focus on the long parameter's text field. Losing focus stores the typed text and then
 * refreshes the field from the stored value. Gaining focus shows the stored value's plain text, or
 * an empty field when there is no value, in black so it can be edited.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.LongType;
import gov.zenleza.mims.cse.parameter.ParameterValue;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class LongFocusListener extends FocusAdapter {
	private final LongParameterControl control;

	LongFocusListener(LongParameterControl control) {
		this.control = control;
	}

	public void focusLost(FocusEvent e) {
		control.updateParameter();
		control.updateControl();
	}

	public void focusGained(FocusEvent e) {
		JTextField actualField = (JTextField) e.getSource();
		final LongType t = (LongType) control.ref.getParameterType();
		ParameterValue param = control.ref.getParameterValue();
		String text = param != null ? t.getValueAsText(param) : "";
		control.textField.setText(text);
		control.textField.setForeground(Color.black);
	}
}
