/*
 * Edits a string parameter in one text field. updateControl shows the stored value either as raw
 * text or, when the scenario asks for it, as the evaluated string in a separate color.
 * updateParameter turns raw text back into a value and stores it through the generator's
 * processor, and the text color tells it which kind of text the field holds.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.HasToolTip;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.util.LabeledField;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

class StringParameterControl extends ParameterControl {

	private final ParameterControlGenerator generator;

	StringParameterControl(ParameterControlGenerator processor,
			ParameterReference ref, Font font, int columns) {
				super(ref, font, columns);
				this.generator = processor;
			}

	JTextField textField;

	public void initialize() {
		textField = new JTextField(14);
		textField.setHorizontalAlignment(JTextField.LEFT);
		textField.addActionListener(new StringTextFieldActionListener(this));
		textField.addFocusListener(new StringFocusListener(this));
		JLabel label = new JLabel(ref.getParameterType().getName());
		setProperties(label, textField);
		add(new LabeledField(label, textField));
	}

	public void setEditing(boolean isEditing) {
		textField.setEditable(isEditing);
	}

	public void updateControl() {
		boolean showEvaluated = false;
		Scenario scenario = getScenario();
		if (scenario != null)
			showEvaluated = scenario.getShowEvaluated();
		//do not showEvaluated when the text field has focus
		if (textField.hasFocus())
			showEvaluated = false;
		StringType type = (StringType) ref.getParameterType();
		ParameterValue param = ref.getParameterValue();
		String valueAsText = param != null ? type.getValueAsText(param) : "";
		// Raw text is shown unless evaluated display is on with the field unfocused, the value is
		// an EvaluatableString, and its text contains "${". For example, a value without "${"
		// stays black even when evaluated display is on.
		if (!showEvaluated || !(param instanceof EvaluatableString) || valueAsText.indexOf("${") < 0) {
			textField.setText(valueAsText);
			textField.setForeground(Color.black);
		} else {
			String evaluatedParam = ((EvaluatableString) param).getEvaluatedString();
			textField.setText(evaluatedParam);
			textField.setForeground(ParameterControl.evaluatedColor);
		}
		String toolTip = type instanceof HasToolTip ? ((HasToolTip) type).getToolTipText() : "";
		// A blank tooltip from the type falls back to the value's description.
		if (toolTip.trim().length() == 0 && param != null)
			toolTip = param.getDescription();
		textField.setToolTipText(toolTip);
	}

	public void updateParameter() {
		// Text in the evaluated color is an expansion, not what the user typed, so it is not
		// stored.
		if (textField.getForeground().equals(ParameterControl.evaluatedColor))
			return;
		String val = textField.getText();
		StringType type = (StringType) ref.getParameterType();
		try {
			String oldval = type.getValueAsText(ref.getParameterValue());
			// Nothing is stored when the text matches the stored value's text. A parse failure is
			// dropped, and after focus loss updateControl puts the stored text back.
			if (!val.equals(oldval)) {
				ParameterValue param = val != null ? type.createParameterFromText(val) : null;
				setParameter(generator.processor, ref, param);
			}
		} catch (Exception e) {
		}
	}

	public JComponent getControl() {
		return textField;
	}
}
