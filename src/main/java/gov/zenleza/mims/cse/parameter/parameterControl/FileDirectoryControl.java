package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.HasToolTip;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.util.LabeledField;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Edits a FileDirectoryType parameter through a text field and a Browse button. Typed text and
 * chosen paths both reach the parameter through the generator's processor.
 */
class FileDirectoryControl extends ParameterControl {

    JTextField textField;

    JButton browseButton;

    final ParameterControlGenerator generator;

    FileDirectoryControl(ParameterControlGenerator generator,
            ParameterReference ref, Font labelFont, int labelAlignment) {
        super(ref, labelFont, labelAlignment);
        this.generator = generator;

    }

    /**
     * Pressing Enter or moving focus away commits the typed text. The button opens a file chooser
     * instead.
     */
    public void initialize() {
        textField = new JTextField(14);
        textField.setHorizontalAlignment(SwingConstants.LEFT);

        textField.addActionListener(new FileDirectoryActionListener(this));
        textField.addFocusListener(new FileDirectoryFocusListener(this));
        browseButton = new JButton("Browse");
        browseButton.addActionListener(new BrowseActionListener(this));
        JLabel label = new JLabel(ref.getParameterType().getName());
        setProperties(label, textField, browseButton);
        this.add(new LabeledField(label, textField, browseButton));
    }

    public void setEditing(boolean b) {
        textField.setEditable(b);
        browseButton.setEnabled(b);
    }

    public void updateControl() {

        boolean showEvaluated = false;
        Scenario scenario = getScenario();
        if (scenario != null) {
            showEvaluated = scenario.getShowEvaluated();
        }
        // While the field has focus, the raw text is shown, so the user edits the stored
        // expression and not its evaluated result.
        if (textField.hasFocus())
            showEvaluated = false;

        FileDirectoryType type = (FileDirectoryType) ref.getParameterType();

        ParameterValue param = ref.getParameterValue();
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
            // Only values containing "${" are evaluated. They are drawn in evaluatedColor, which
            // updateParameter reads as a marker.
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

        // The type's tooltip takes priority. The parameter description is used only when that
        // tooltip is blank.
        if (toolTipText.trim().length() == 0 && param != null)
            toolTipText = param.getDescription();
        textField.setToolTipText(toolTipText);

    }

    /**
     * Sets the parameter based on the contents of the textField
     */
    public void updateParameter() {
        // Text in evaluatedColor shows an evaluated result, not user input. Committing it would
        // replace the expression with its result.
        if (textField.getForeground().equals(evaluatedColor))
            return;

        String txt = textField.getText();

        FileDirectoryType type = (FileDirectoryType) ref.getParameterType();
        try {
            String currentText = type.getValueAsText(ref.getParameterValue());

            // Unchanged text is skipped, so losing focus alone does not set the parameter again.
            if (!txt.equals(currentText)) {

                // check if change
                ParameterValue param = null;
                if (txt != null) {
                    param = type.createParameterFromText(txt);
                }

                setParameter(generator.processor, ref, param);
            }
        } catch (Exception ex) {
            // on any exception then nothing will change
        }
    }

    public JComponent getControl() {
        return textField;
    }
}
