/*
 * Keeps a StringChoiceControl's combo box in step with focus. Losing focus only redraws, because
 * selections are committed by action events rather than on focus loss. Gaining focus selects the
 * raw stored text in black. Any action this fires reaches updateParameter with the stored text and
 * so changes nothing.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.StringChoiceType;

import java.awt.Color;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;

class StringChoiceFocusListener extends java.awt.event.FocusAdapter {


    private final StringChoiceControl control;

    StringChoiceFocusListener(StringChoiceControl control){
        this.control = control;
    }

    public void focusLost(FocusEvent e) {
        // re-update the control so it can change the text appearance
        control.updateControl();
    }

    public void focusGained(FocusEvent e) {
        JComboBox t = (JComboBox) e.getSource();
        StringChoiceType type = (StringChoiceType) control.ref.getParameterType();
        ParameterValue param = control.ref.getParameterValue();
        String valueText = "";
        if (param != null)
            valueText = type.getValueAsText(param);
        control.comboBox.setSelectedItem(valueText);
        control.comboBox.setForeground(Color.black);
    }
}
