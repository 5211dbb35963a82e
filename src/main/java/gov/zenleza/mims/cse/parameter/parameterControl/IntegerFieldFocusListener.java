/*
 * Keeps an IntegerField's text in step with focus. On focus loss it commits the typed text through
 * updateParameter and then redraws through updateControl. On focus gain it replaces the field with
 * the stored value as formatted by the IntegerType, or empty when there is none. The text is drawn
 * in black so the user edits the raw value.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ParameterValue;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class IntegerFieldFocusListener extends FocusAdapter {


    private final ParameterControlGenerator.IntegerField control;

    IntegerFieldFocusListener(ParameterControlGenerator.IntegerField control){
        this.control = control;
    }

    public void focusLost(FocusEvent e) {
        control.updateParameter();
        // re-update the control so it can change the text appearance
        control.updateControl();
    }

    public void focusGained(FocusEvent e) {
        JTextField t = (JTextField) e.getSource();
        IntegerType type = (IntegerType) control.ref.getParameterType();
        ParameterValue param = control.ref.getParameterValue();
        String valueText = "";
        if (param != null)
            valueText = type.getValueAsText(param);
        control.textField.setText(valueText);
        control.textField.setForeground(Color.black);
    }
}
