/*
 * Converts the typed duration when the user picks a new format in a DurationControl. It records
 * the choice on the control and the type, then parses the text as seconds in the old format. It
 * formats those seconds in the new format, stores the result as the parameter and shows it.
 * Picking the format already in use does nothing.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.DurationType;

class DurationFormatActionListener implements java.awt.event.ActionListener {


    private final DurationControl control;

    DurationFormatActionListener(DurationControl control){
        this.control = control;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        DurationType type = (DurationType) control.ref.getParameterType();
        DurationType.Value param = (DurationType.Value) control.ref
                .getParameterValue();
        long seconds = 0;
        String txt = control.textField.getText();
        String oldFormat = type.getChoosenFormat();

        control.formatString = (String) control.formatField.getSelectedItem();

        if (!control.formatString.equals(oldFormat)) {
            type.setChoosenFormat(control.formatString);

            // Text that cannot be parsed in the old format leaves the field and the parameter
            // unchanged, while the new format stays chosen.
            try {

                // convert the current text from the old format to the new one
                if (txt != null) {
                    seconds = DurationType.parseDuration(txt, oldFormat);
                    txt = DurationType.formatDuration(seconds, control.formatString);

                    param = (DurationType.Value) type.createParameterFromText(txt);
                    control.setParameter(control.generator.processor, control.ref, param);
                    control.textField.setText(txt);
                }
            } catch (Exception ex) {
                // on any exception then nothing will change
            }

        }
    }
}
