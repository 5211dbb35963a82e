package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.ExecutionMethodType;
import gov.zenleza.mims.cse.parameter.ExecutionMethodValue;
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
 * A parameter control for execution method types.
 * A textfield is used to display the name of the execution method and an
 * edit button is used to allow the user to edit the method for the reference.
 */
class ExecutionMethodParameterControl extends ParameterControl
  {
  /**
   * Package-visible so ExecutionMethodEditListener can replace the value. This is a working copy
   * that reaches the reference only through updateParameter.
   */
  ParameterValue param;
  ExecutionMethodType type;
  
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
  ExecutionMethodParameterControl(ParameterControlGenerator generator, 
      ParameterReference reference, Font font, int index)
    {
    super(reference, font, index );
    this.generator = generator;
  }
  
  
  /** {@inheritDoc} **/
  public void initialize() {
    // Assumes an ExecutionMethodType reference whose value, when set, is an ExecutionMethodValue.
    // Otherwise a ClassCastException is thrown.
    type = (ExecutionMethodType) ref.getParameterType();
    param = ref.getParameterValue();
    textField = new JTextField(12 );
    textField.setText(param == null ? "" : 
      ((ExecutionMethodValue) param).getMethodName());
    textField.setEditable(false);
    updated = false;
    // "Set" while no value exists, "Edit" once one does.
    editButton = new JButton(param==null ? "Set" : "Edit");
    editButton.addActionListener(new ExecutionMethodEditListener(this));
    JLabel label = new JLabel(ref.getParameterType().getName());
    setProperties(label , textField , editButton );
    add(new LabeledField(label , textField , editButton ));
  }
  
  /** {@inheritDoc} **/
  public void setEditing(boolean isEditing) {
    editButton.setEnabled(isEditing);
  }
  
  /** {@inheritDoc} **/
  public void updateControl() {
    editButton.setText(param==null ? "Set" : "Edit");
    textField.setText(param == null ? "" : 
      ((ExecutionMethodValue) param).getMethodName());
    
    String tip = "";
    if (type instanceof HasToolTip) {
      tip = ((HasToolTip) type).getToolTipText();
    }
    // The value's description is used only when the type's tooltip is blank or whitespace.
    if (tip.trim().length() == 0 && param != null) {
      tip = param.getDescription();
    }
    textField.setToolTipText(tip);
  }
  
  /** {@inheritDoc} **/
  public void updateParameter() {
    try {
      // A failed setParameter leaves updated true, so the next call tries again.
      if (updated) {
        setParameter(generator.processor, ref, param);
        updated = false;
      }
    } catch (Exception e) { }
  }
  
  /** {@inheritDoc} **/
  public JComponent getControl() {
    return textField;
  }
}
