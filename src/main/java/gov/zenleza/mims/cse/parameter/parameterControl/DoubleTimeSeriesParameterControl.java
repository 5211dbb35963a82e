package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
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
 * A parameter control for series of real values with associated date-times.
 * A textfield shows whether a series has been set and an edit button is used
 * to allow the user to edit the values for the reference.
 */
class DoubleTimeSeriesParameterControl extends ParameterControl
  {
  /**
   * Package-visible so DoubleTimeSeriesEditListener can replace the value. This is a working copy
   * that reaches the reference only through updateParameter.
   */
  ParameterValue param;
  DoubleTimeSeriesGenericType type;
  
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
  DoubleTimeSeriesParameterControl(ParameterControlGenerator generator, 
      ParameterReference reference, Font font, int index)
    {
    super(reference, font, index );
    this.generator = generator;
  }
  
  
  /** ParameterControl implementation. */
  public void initialize() {
    type = (DoubleTimeSeriesGenericType) ref.getParameterType();
    param = ref.getParameterValue();
    textField = new JTextField(12 );
    // Only reports whether a series exists; no count or dates are shown.
    textField.setText(param == null ? "" : "series of values");
    textField.setEditable(false);
    updated = false;
    // "Set" while no value exists, "Edit" once one does.
    editButton = new JButton(param==null ? "Set" : "Edit");
    editButton.addActionListener(new DoubleTimeSeriesEditListener(this));
    JLabel label = new JLabel(ref.getParameterType().getName());
    setProperties(label , textField , editButton );
    add(new LabeledField(label , textField , editButton ));
  }
  
  public void setEditing(boolean isEditing) {
    editButton.setEnabled(isEditing);
  }
  
  public void updateControl() {
    editButton.setText(param==null ? "Set" : "Edit");
    textField.setText(param == null ? "" : "series of values");
    String tip = "";
    if (type instanceof HasToolTip) {
      tip = ((HasToolTip) type).getToolTipText();
    }
    // The value's description is used only when the type's tooltip is blank.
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
