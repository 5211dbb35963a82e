/*
 * Handles focus on a StringParameterControl's text field. Losing focus stores the text and then
 * refreshes the field. Gaining focus replaces any evaluated display with the stored raw text in
 * black, and the color reset matters because updateParameter refuses to store text shown in the
 * evaluated color.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.StringType;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class StringFocusListener extends FocusAdapter {
	private final StringParameterControl control;

	StringFocusListener(StringParameterControl control) {
		this.control = control;
	}

	public void focusLost(FocusEvent e) {
		control.updateParameter();
		control.updateControl();
	}

	public void focusGained(FocusEvent e) {
		JTextField actualField = (JTextField) e.getSource();
		final StringType t = (StringType) control.ref.getParameterType();
		ParameterValue param = control.ref.getParameterValue();
		String text = param != null ? t.getValueAsText(param) : "";
		control.textField.setText(text);
		control.textField.setForeground(Color.black);
	}
}
