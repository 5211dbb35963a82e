package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.HasToolTip;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.distribution.Distribution;
import gov.zenleza.mims.cse.parameter.distribution.DistributionType;
import gov.zenleza.mims.util.LabeledField;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A parameter control for distribution types.
 * A textfield is used to display the name of the selected distribution and an 
 * edit button is used to allow the user to edit the distribution for the
 * reference.
 */
class DistributionParameterControl extends ParameterControl
  {
  /**
   * Package-visible so DistributionEditListener can replace the value and read the type. This is a
   * working copy that reaches the reference only through updateParameter.
   */
  ParameterValue param;
  DistributionType type;
  
  private JTextField textField;
  private JButton editButton;
  /**
   * True from a completed edit until updateParameter has pushed param through the processor.
   */
  boolean updated;
  private final ParameterControlGenerator generator;
  
  /**
   * Constructs a new parameter control for the specified reference, using the
   * specified font.  This component is the <code>index</code>th in its parent
   * panel.
   */
  DistributionParameterControl(ParameterControlGenerator generator,
      ParameterReference reference, Font font, int index)
    {
    super(reference, font, index );
    this.generator = generator;
  }
  
  
  /** ParameterControl implementation. */
  public void initialize() {
    // Both casts assume the reference holds a DistributionType and, when set, a Distribution
    // value. Anything else throws ClassCastException here.
    type = (DistributionType) ref.getParameterType();
    param = ref.getParameterValue();
    textField = new JTextField(12 );
    textField.setText(param == null ? "" : ((Distribution) param).getName());
    textField.setEditable(false);
    updated = false;
    // The button reads "Set" while no value exists and "Edit" once one does; updateControl keeps
    // this in step.
    editButton = new JButton(param==null ? "Set" : "Edit");
    editButton.addActionListener(new DistributionEditListener(this));
    JLabel label = new JLabel(ref.getParameterType().getName());
    setProperties(label , textField , editButton );
    add(new LabeledField(label , textField , editButton ));
  }
  
  public void setEditing(boolean isEditing) {
    editButton.setEnabled(isEditing);
  }
  
  public void updateControl() {
    editButton.setText(param==null ? "Set" : "Edit");
    textField.setText(param == null ? "" : ((Distribution) param).getName());
    String tip = "";
    if (type instanceof HasToolTip) {
      tip = ((HasToolTip) type).getToolTipText();
    }
    // The type's tooltip wins. The value's description is used only when that tip is blank or
    // whitespace.
    if (tip.trim().length() == 0 && param != null) {
      tip = param.getDescription();
    }
    textField.setToolTipText(tip);
  }
  
  public void updateParameter() {
    try {
      // Only edits made through the button are written. If setParameter throws, updated stays true
      // and the next call retries.
      if (updated) {
        setParameter(generator.processor, ref, param);
        updated = false;
      }
    } catch (Exception e) { }
  }
  
  public JComponent getControl() {
    return textField;
  }
}
