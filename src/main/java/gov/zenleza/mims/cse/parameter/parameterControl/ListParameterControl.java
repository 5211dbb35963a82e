/*
 * Shows a list parameter as a read-only text summary with an Edit button. The field param holds a
 * working value read in initialize. The edit listener changes this value and sets updated.
 * updateControl draws from the working value, and updateParameter writes it to the reference only
 * when updated is set.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.HasToolTip;
import gov.zenleza.mims.cse.parameter.ListParameterType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.util.LabeledField;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

class ListParameterControl extends ParameterControl {

    ParameterValue param;

    ListParameterType type;

    private JTextField textField;

    private JButton editButton;

    boolean updated;

    final ParameterControlGenerator generator;

    ListParameterControl(ParameterControlGenerator generator, ParameterReference ref,
                         Font labelFont, int labelAlignment) {
        super(ref, labelFont, labelAlignment);
        this.generator = generator;

    }

    public void initialize() {
        type = (ListParameterType) ref.getParameterType();
        param = ref.getParameterValue();
        textField = new JTextField(12);
        textField.setText(type.getValueAsText(param));
        // The list text can never be typed into; changes come only through the Edit button.
        textField.setEditable(false);
        updated = false;
        editButton = new JButton("Edit");
        editButton.addActionListener(new ListEditActionListener(this));
        JLabel label = new JLabel(ref.getParameterType().getName());
        setProperties(label, textField, editButton);
        this.add(new LabeledField(label, textField, editButton));
    }

    public void setEditing(boolean b) {
        // Editing mode only enables or disables the button; the text field stays read-only either
        // way.
        textField.setEditable(false);
        editButton.setEnabled(b);
    }

    public void updateControl() {

        // Draws from the working value, not the reference, so edits that are not yet saved still
        // show.
        textField.setText(type.getValueAsText(param));

        ParameterValue parameterValue = ref.getParameterValue();

        String toolTipText = "";
        if (type instanceof HasToolTip) {
            toolTipText = type.getToolTipText();
        }

        // The tooltip falls back to the description of the stored value, not the working one.
        if (toolTipText.trim().length() == 0 && parameterValue != null)
            toolTipText = parameterValue.getDescription();
        textField.setToolTipText(toolTipText);

    }

    public void updateParameter() {

        try {
            if (updated) {
                setParameter(generator.processor, ref, param);
                // Clearing the flag stops repeat calls from setting the same value again; if
                // setParameter throws, the flag stays set and a later call tries again.
                updated = false;
            }
        } catch (Exception ex) {
            // on any exception then nothing will change
        }
    }

    public JComponent getControl() {
        return textField;
    }
}
