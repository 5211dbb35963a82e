package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;
import gov.zenleza.mims.cse.parameter.HasToolTip;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.util.LabeledField;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A parameter control for series of real values.
 * A textfield is used to display the number of values and an edit button is
 * used to allow the user to edit the values for the reference.
 */
class DoubleSeriesParameterControl extends ParameterControl
  {
  /**
   * Package-visible so DoubleSeriesEditListener can replace the value. This is a working copy that
   * reaches the reference only through updateParameter.
   */
  ParameterValue param;
  DoubleSeriesGenericType type;
  
  private JTextField textField;
  private JButton editButton;
  /**
   * Set by the listener after an edit, and cleared once the value has gone through the processor.
   */
  boolean updated;
  private final ParameterControlGenerator generator;

  /**
   * Constructs a new parameter control for the specified reference, using the
   * specified font.  This component is the <code>index</code>th in its parent
   * panel.
   */
  DoubleSeriesParameterControl(ParameterControlGenerator generator, ParameterReference reference, Font font, int index)
    {
    super(reference, font, index );
    this.generator = generator;
  }
  
  
  /** ParameterControl implementation. */
  public void initialize() {
    type = (DoubleSeriesGenericType) ref.getParameterType();
    param = ref.getParameterValue();
    textField = new JTextField(12 );
    // Shows the series length, so a value with 24 entries reads "24 values". The field is empty
    // when no value is set.
    textField.setText(param == null ? "" :
        ((DoubleSeriesValue) param).size() + " values");
    textField.setEditable(false);
    updated = false;
    // "Set" while no value exists, "Edit" once one does.
    editButton = new JButton(param==null ? "Set" : "Edit");
    editButton.addActionListener(new DoubleSeriesEditListener(this));
    JLabel label = new JLabel(ref.getParameterType().getName());
    setProperties(label , textField , editButton );
    add(new LabeledField(label , textField , editButton ));
  }
  
  public void setEditing(boolean isEditing) {
    editButton.setEnabled(isEditing);
  }
  
  public void updateControl() {
    editButton.setText(param==null ? "Set" : "Edit");
    textField.setText(param == null ? "" :
        ((DoubleSeriesValue) param).size() + " values");
    String tip = "";
    if (type instanceof HasToolTip) {
      tip = ((HasToolTip) type).getToolTipText();
    }
    // The value's description is a fallback, used only when the type gives no non-blank tooltip.
    if (tip.trim().length() == 0 && param != null) {
      tip = param.getDescription();
    }
    textField.setToolTipText(tip);
  }
  
  public void updateParameter() {
    try {
      // A failed setParameter leaves updated true, so the next call tries again.
      if (updated) {
        setParameter(generator.processor, ref, param);
        updated = false;
      }
    } catch (Exception e) { }
  }
  
  /** Returns the control displayed by this ParameterControl. */
  public JComponent getControl() {
    return textField;
  }
}
