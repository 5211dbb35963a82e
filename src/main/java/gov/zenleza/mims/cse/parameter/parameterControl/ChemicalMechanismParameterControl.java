package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.ChemicalMechanismType;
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
 * A parameter control for chemical mechanisms.
 * A text field is used to display the chemical mechanism used by the model
 * and an edit button is used to allow the user to edit the chemical mechanism
 * for the reference.
 */
class ChemicalMechanismParameterControl extends ParameterControl
  {
  /**
   * Package-visible so ChemicalMechanismEditListener can replace the value. This is a working copy
   * that reaches the reference only through updateParameter.
   */
  ParameterValue param;
  ChemicalMechanismType type;
  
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
  ChemicalMechanismParameterControl(ParameterControlGenerator generator, ParameterReference reference, Font font, int index)
    {
    super(reference, font, index );
    this.generator = generator;
  }
  
  
  /** ParameterControl implementation. */
  public void initialize() {
    type = (ChemicalMechanismType) ref.getParameterType();
    param = ref.getParameterValue();
    textField = new JTextField(12 );
    // Unlike the other button controls, an unset value shows "Not Defined" rather than an empty
    // field.
    textField.setText(param == null ? "Not Defined" : 
        ((ChemicalMechanismType.Value) param).getValueName());
    textField.setEditable(false);
    updated = false;
    // "Set" while no value exists, "Edit" once one does.
    editButton = new JButton(param==null ? "Set" : "Edit");
    editButton.addActionListener(new ChemicalMechanismEditListener(this));
    JLabel label = new JLabel(ref.getParameterType().getName());
    setProperties(label , textField , editButton );
    add(new LabeledField(label , textField , editButton ));
  }
  
  public void setEditing(boolean isEditing) {
    editButton.setEnabled(isEditing);
  }
  
  public void updateControl() {
    editButton.setText(param==null ? "Set" : "Edit");
    textField.setText(param == null ? "Not Defined" : 
        ((ChemicalMechanismType.Value) param).getValueName());
    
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
