/*
 * Keeps a DurationControl's field in step with focus. On focus loss it commits the typed text and
 * then redraws, so an evaluated display can come back. On focus gain it shows the raw stored text
 * in black, so the user edits the expression rather than its evaluated result.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.DurationType;
import gov.zenleza.mims.cse.parameter.ParameterValue;

import java.awt.Color;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class DurationFocusListener extends java.awt.event.FocusAdapter {


    private final DurationControl control;

    DurationFocusListener(DurationControl control){
        this.control = control;
    }

    public void focusLost(FocusEvent e) {
        control.updateParameter();
        // re-update the control so it can change the text appearance
        control.updateControl();
    }

    public void focusGained(FocusEvent e) {
        JTextField t = (JTextField) e.getSource();
        DurationType type = (DurationType) control.ref.getParameterType();
        ParameterValue param = control.ref.getParameterValue();
        String valueText = "";
        if (param != null)
            valueText = type.getValueAsText(param);
        control.textField.setText(valueText);
        control.textField.setForeground(Color.black);
    }
}
