/*
 * Handles the Edit button of a ListParameterControl by passing the control's working value to the
 * list type's editValue and marking it as updated. The parameter itself is only set later by
 * updateParameter.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.ListParameterType;

class ListEditActionListener implements java.awt.event.ActionListener {


    private final ListParameterControl control;

    ListEditActionListener(ListParameterControl control){
        this.control = control;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {

        // With no value yet, editing starts from a new empty list value.
        if (control.param == null) {
            control.param = new ListParameterType.Value();
        }

        try {
            control.type.editValue((ListParameterType.Value) control.param, control.generator.processor, true);
            control.updateControl();
            // The flag is set only after the edit and redraw succeed, so a failed edit never
            // triggers a write.
            control.updated = true;
        } catch (Exception ex) {
            // if there is an error, just leave it as it was
        }
    }
}
