package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.HasToolTip;
import gov.zenleza.mims.cse.parameter.LongType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.util.LabeledField;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A parameter control for long integer type parameters.  A text field is used
 * to edit the value.
 */
class LongParameterControl extends ParameterControl
  {
  /**
   * Constructs a new parameter control for the specified reference, using the
   * specified font.  This component is the <code>index</code>th in its parent
   * panel.
   */
  LongParameterControl(ParameterControlGenerator generator, 
      ParameterReference reference, Font font, int index) {
    super(reference, font, index );
    this.generator = generator;
  }
  
  /** The text field used to edit the value. */
  JTextField textField;
  
  private final ParameterControlGenerator generator;
  
  /** ParameterControl implementation. */
  public void initialize() {
    textField = new JTextField(10);
    textField.setHorizontalAlignment(SwingConstants.RIGHT);

    textField.addActionListener(new UpdateParameterActionListener(this));
    textField.addFocusListener(new LongFocusListener(this));

    JLabel label = new JLabel(ref.getParameterType().getName());
    setProperties(label , textField );

    add(new LabeledField(label, textField));
  }
  
  public void setEditing(boolean isEditing) {
    // Unlike the button-based controls, this toggles the field's editability rather than enabling
    // or disabling a button.
    textField.setEditable(isEditing);
  }
  
  public void updateControl() {
    // Evaluated text is shown only when four things hold: the scenario asks for it, the field
    // lacks focus, the value is an EvaluatableString, and its text contains "${". Otherwise the
    // raw text is shown in black.
    boolean showEvaluated = false;
    Scenario scen = getScenario();
    if (scen != null)
      showEvaluated = scen.getShowEvaluated();
    // Check if the textField has focus.  If it does, don't evaluate.
    if (textField.hasFocus())
      showEvaluated = false;
    
    LongType type = (LongType) ref.getParameterType();
    ParameterValue value = ref.getParameterValue();
    String text = value != null ? type.getValueAsText(value) : "";

    if (showEvaluated && value instanceof EvaluatableString && 
        text.indexOf("${")>=0) {
      String evalValue = ((EvaluatableString) value).getEvaluatedString();
      textField.setText(evalValue);
      // The evaluated colour doubles as a marker. updateParameter sees it and skips writing the
      // displayed text back.
      textField.setForeground(ParameterControl.evaluatedColor);
    } else {
      textField.setText(text);
      textField.setForeground(Color.black);
    }

    String tip = "";
    if (type instanceof HasToolTip) {
      tip = ((HasToolTip) type).getToolTipText();
    }
    // The value's description is used only when the type's tooltip is blank.
    if (tip.trim().length() == 0 && value != null) {
      tip = value.getDescription();
    }
    textField.setToolTipText(tip);
  }
  
  /**
   * Text equal to the current value's text is not written back. Blank or whitespace-only text
   * clears the parameter to null. If createParameterFromText or setParameter throws, the reference
   * is left unchanged.
   */
  public void updateParameter() {
    // This check is needed or else the unevaluated version of parameters
    // will be set when the user selects the focus on some other control.
    if(textField.getForeground().equals(ParameterControl.evaluatedColor)) {
      return;
    }
    
    String text = textField.getText();
    LongType type = (LongType) ref.getParameterType();
    try {
      if (!text.equals(type.getValueAsText(ref.getParameterValue()))) {
        ParameterValue param = text != null && text.trim().length() > 0 ?
            type.createParameterFromText(text) : null;
        setParameter(generator.processor, ref, param);
      }
    } catch (Exception e) {
    }
  }
  
  /** Returns the control displayed by this ParameterControl. */
  public JComponent getControl() {
    return textField;
  }
}
