package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.HasToolTip;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.StringChoiceType;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.util.LabeledField;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Handles the creation of a combo box control to display the value
 * of a StringChoiceType. The user interaction to change the value is to select
 * from the available choices.
 */
class StringChoiceControl extends ParameterControl {

    /**
     * Its items are the type's available choices. When the type is editable, the user may also
     * type values that are not in the list.
     */
    JComboBox comboBox;


    private final ParameterControlGenerator generator;

    private boolean updatingControl;

    StringChoiceControl(ParameterControlGenerator generator, ParameterReference ref,
                        Font labelFont, int labelAlignment) {
        super(ref, labelFont, labelAlignment);
        this.generator = generator;
    }

    public void initialize() {
        StringChoiceType sType = (StringChoiceType) ref.getParameterType();

        // The choices are copied into a new Vector at setup, so later changes to the type's list
        // do not appear here.
        comboBox = new JComboBox(new Vector(sType.getAvailableChoices()));
        comboBox.setEditable(sType.isEditable());
        comboBox.addActionListener(new StringChoiceActionListener(this));
        comboBox.addFocusListener(new StringChoiceFocusListener(this));
        JLabel label = new JLabel(ref.getParameterType().getName());
        setProperties(label, comboBox);
        this.add(new LabeledField(label, comboBox));
    }

    public void setEditing(boolean b) {
        comboBox.setEnabled(b);
    }

    /**
     * Follows the same display rules as the text controls. The raw value is shown while focused.
     * Otherwise, values containing "${" are shown evaluated, in evaluatedColor.
     */
    public void updateControl() {

        boolean showEvaluated = false;
        Scenario scenario = getScenario();
        if (scenario != null) {
            showEvaluated = scenario.getShowEvaluated();
        }

        if (comboBox.hasFocus())
            showEvaluated = false;
        StringChoiceType type = (StringChoiceType) ref.getParameterType();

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
            String newText = ((EvaluatableString) param).getEvaluatedString();
            // On a non-editable combo box, setSelectedItem ignores items not in the list, so an
            // evaluated value matching no choice leaves the previous selection shown.
            updatingControl = true;
            comboBox.setSelectedItem(newText);
            updatingControl = false;
            comboBox.setForeground(evaluatedColor);
        } else {
            comboBox.setSelectedItem(valueText);
            comboBox.setForeground(Color.black);
        }

        String toolTipText = "";
        if (type instanceof HasToolTip) {
            toolTipText = type.getToolTipText();
        }

        if (toolTipText.trim().length() == 0 && param != null)
            toolTipText = param.getDescription();
        comboBox.setToolTipText(toolTipText);

    }

    /**
     * Called from the action listener on every selection change, and not on focus loss.
     */
    public void updateParameter() {

        if (updatingControl)
            return;
        String txt = (String) comboBox.getSelectedItem();

        StringChoiceType type = (StringChoiceType) ref.getParameterType();
        try {
            String currentText = type.getValueAsText(ref.getParameterValue());

            // Only a change from the stored text reaches setParameter.
            if (!txt.equals(currentText)) {

                // check if change
                ParameterValue param = null;
                // A blank or whitespace-only selection sets the parameter to null.
                if (txt != null && txt.trim().length() > 0) {
                    param = type.createParameterFromText(txt);
                }

                setParameter(generator.processor, ref, param);
            }
        } catch (Exception ex) {
            // on any exception then nothing will change
        }
    }

    public JComponent getControl() {
        return comboBox;
    }
}
