/*
 * Builds a labeled duration editor with a right-aligned text field and a combo box of format names
 * from DurationType. initialize must run first because it creates both widgets that the other
 * methods and listeners use. updateControl copies the parameter into the widgets, and
 * updateParameter parses the text back and sets the parameter when the text changed. The action,
 * focus and format listeners call these on Enter, on focus changes and on a new format choice.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.DurationType;
import gov.zenleza.mims.cse.parameter.HasToolTip;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.util.LabeledField;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class DurationControl extends ParameterControl {

    JTextField textField;

    JComboBox formatField;

    /**
     * Written by DurationFormatActionListener with the combo's newly selected format name.
     */
    String formatString;

    final ParameterControlGenerator generator;

    DurationControl(ParameterControlGenerator generator, ParameterReference ref,
                    Font labelFont, int labelAlignment) {
        super(ref, labelFont, labelAlignment);
        this.generator = generator;
    }

    public void initialize() {
        DurationType type = (DurationType) ref.getParameterType();
        textField = new JTextField(10);
        textField.setHorizontalAlignment(SwingConstants.RIGHT);
        textField.addActionListener(new DurationActionListener(this));
        textField.addFocusListener(new DurationFocusListener(this));

        formatField = new JComboBox(DurationType.getAvailableFormats());
        String choosenFormatField = type.getChoosenFormat();
        // The combo starts on the format the type has stored, so typed text is read in that
        // format.
        formatField.setSelectedItem(choosenFormatField);
        formatField.addActionListener(new DurationFormatActionListener(this));
        JLabel label = new JLabel(ref.getParameterType().getName());

        setProperties(label, textField, formatField);
        this.add(new LabeledField(label, textField, formatField));
    }

    public void setEditing(boolean b) {
        textField.setEditable(b);
        formatField.setEnabled(b);
    }

    public void updateControl() {

        // Evaluated text is shown only when the scenario asks for it; with no scenario, the raw
        // text is shown.
        boolean showEvaluated = false;
        Scenario scenario = getScenario();
        if (scenario != null) {
            showEvaluated = scenario.getShowEvaluated();
        }
        // While the user is typing, the raw stored text stays in the field so an evaluated display
        // never replaces it.
        if (textField.hasFocus())
            showEvaluated = false;

        DurationType type = (DurationType) ref.getParameterType();

        ParameterValue param = ref.getParameterValue();
        // The format listener ignores a choice equal to the type's current format, so this resync
        // leaves the parameter alone.
        formatField.setSelectedItem(type.getChoosenFormat());

        String valueText = "";
        if (param != null)
            valueText = type.getValueAsText(param);

        // For now just look for reference =${ and assume that it is in
        // the middle of a string to be evaluated if found. If it is found
        // it should be ok to try to evaluate it. This later may be
        // changed to use the regex, but that is overkill at the present.
        // Even evaluating this in this way is a bit careful, but would
        // allow to use evaluateable string referencing a simple string.
        if (showEvaluated && (param instanceof EvaluatableString)
                && valueText.indexOf("${") >= 0) {
            // Only text containing "${" is evaluated, and it is drawn in evaluatedColor, which
            // updateParameter uses to tell evaluated text from typed text.
            String newText = ((EvaluatableString) param).getEvaluatedString();

            textField.setText(newText);
            textField.setForeground(evaluatedColor);
        } else {
            textField.setText(valueText);
            textField.setForeground(Color.black);
        }

        String toolTipText = "";
        if (type instanceof HasToolTip) {
            toolTipText = type.getToolTipText();
        }

        if (toolTipText.trim().length() == 0 && param != null)
            toolTipText = param.getDescription();
        textField.setToolTipText(toolTipText);

    }

    public void updateParameter() {
        // Text in evaluatedColor is the evaluated result, not the stored expression, so writing it
        // back would overwrite the expression.
        if (textField.getForeground().equals(evaluatedColor))
            return;

        String txt = textField.getText();

        DurationType type = (DurationType) ref.getParameterType();
        String selectedFormat = (String) formatField.getSelectedItem();
        try {
            String currentText = type.getValueAsText(ref.getParameterValue());

            // Comparing with the stored text skips setParameter when nothing changed, for example
            // when focus leaves an untouched field.
            if (!txt.equals(currentText)) {

                // check if change
                ParameterValue param = null;
                // Empty or blank text gives a null value, which clears the parameter.
                if (txt != null && txt.trim().length() > 0) {
                    param = type.createParameterFromText(txt);
                }

                setParameter(generator.processor, ref, param);
            }

        } catch (Exception ex) {
            // on any exception then nothing will change
        }
    }

    /**
     * The text field, not the format combo, is the control returned to callers.
     */
    public JComponent getControl() {
        return textField;
    }
}
