/*
 * Stores a LongParameterControl's value whenever the component it is registered on fires an
 * action. It does not refresh the control afterwards.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateParameterActionListener implements ActionListener {
    private final LongParameterControl control;

    UpdateParameterActionListener(LongParameterControl control) {
        this.control = control;
    }

    public void actionPerformed(ActionEvent e) {
        control.updateParameter();
    }
}
