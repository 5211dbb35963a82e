/*
 * Keeps a FileDirectoryControl's path field in step with focus. Losing focus commits the typed
 * path and then redraws, so an evaluated path can be shown again. Gaining focus puts the raw
 * stored text back in black, so the user edits the stored value and not its evaluated form.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.ParameterValue;

import java.awt.Color;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class FileDirectoryFocusListener extends java.awt.event.FocusAdapter {

    private final FileDirectoryControl control;

    FileDirectoryFocusListener(FileDirectoryControl control){
        this.control = control;
    }

    public void focusLost(FocusEvent e) {
        control.updateParameter();
        // re-update the control so it can change the text appearance
        control.updateControl();
    }

    public void focusGained(FocusEvent e) {
        JTextField t = (JTextField) e.getSource();
        FileDirectoryType type = (FileDirectoryType) control.ref.getParameterType();
        ParameterValue param = control.ref.getParameterValue();
        String valueText = "";
        if (param != null) {
            valueText = type.getValueAsText(param);
        }
        control.textField.setText(valueText);
        control.textField.setForeground(Color.black);
    }
}
