package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.library.Project;
import gov.zenleza.mims.units.Units;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A generic double parameter type that can be replaced 
 * with a DoubleValue 
 */
public class DoubleGenericType extends DoubleType implements HasToolTip, IsAutoSettable {
  static final long serialVersionUID = 1L;
  protected DoubleValue storedValue;
  transient AuxiliaryCellEditor auxiliaryButton;
  transient JButton auxiliaryRenderer;

  /**
   * Constructor.
   * 
   * @param typeName
   *          name of the type
   * @param units
   *          units of the type
   */
  public DoubleGenericType(String typeName, Units units) {
    // units must not be null, because its text form is what is stored.
    super(typeName, units.toString());
  }

  /**
   * Constructor.
   * 
   * @param typeName
   *          name of the type
   */
  public DoubleGenericType(String typeName) {
    super(typeName);
  }

  /**
   * @return the value as text, or an empty string if it cannot be read
   */
  @Override
  public String getValueAsText(ParameterValue value){
    // Any failure to read the value, such as a missing key file, shows as an empty cell instead of
    // an error.
    String valueAsText = "";
    try {
      valueAsText = Double.toString(((DoubleValue)value).getValue());
    } catch (Exception e) {
    }
    return valueAsText;
  }

  public String getToolTipText(){
    return "Selected " + getLibraryCategory();
  }

  public String getLibraryCategory(){
    return "Floating Point (generic)";
  }
  /**
   * @return a value created from the text by the stored value, or a
   * new constant value if no value is stored
   */
  @Override
  public ParameterValue createParameterFromText(String text) throws Exception{
    DoubleValue value = null;
    // Delegating keeps the stored subclass and its settings, so a file-based value keeps its file
    // and key.
    if (storedValue != null) {
      value = storedValue.createParameterFromText(text);
    } else {
      value = new DoubleConstantValue(0);
      value = value.createParameterFromText(text);
    }
    return value;
  }

  /**
   * table cell renderer will be the default renderer of the class of
   * {@link #getValueAsText}.
   */
  public Component getValueTableCellRendererComponent(JTable table, ParameterValue value, boolean isSelected, boolean hasFocus, int row, int column){
    String text = "";
    if (value == null) {
      text = "";
    } else {
      text = getValueAsText(value);
    }
    return table.getDefaultRenderer(String.class).getTableCellRendererComponent(table,text, isSelected, hasFocus, row, column);
  }

  boolean doesRepresentNumber(){
    return true;
  }

  public void accept(ParameterTypeVisitor visitor, ParameterValue value){
    visitor.dispatch(this, (DoubleValue)value);
  }

  /**
   * can always change to another type
   */
  @Override
  public boolean shouldEnable(ParameterReference reference){
    return true;
  }

  //if set use default editor
  @Override
  public TableCellEditor getValueTableCellEditor(ParameterType pType){
    // Without a stored value, or when the stored value does not allow direct editing (file-based
    // values), the cell has no inline editor.
    if (storedValue != null && storedValue.canEditValue()) {
      return super.getValueTableCellEditor(pType);
    } 
    return null;
  }

  @Override
  public Component getAuxiliaryValueTableCellRendererComponent(Table table, ParameterValue v, boolean isSelected, boolean hasFocus, int row, int column){
    // One button is shared by every row. Its label is reset on each render: "Set" for an empty
    // row, "Edit" otherwise.
    if (auxiliaryButton == null) {
      auxiliaryButton = new AuxiliaryCellEditor("Edit");
    }
    if (auxiliaryRenderer == null) {
      auxiliaryRenderer = new JButton("Edit");
    }
    auxiliaryRenderer.setText((table.getParameter(row) == null) ? "Set" : "Edit");
    return auxiliaryRenderer;
  }

  /**
   * returns auxiliaryButtonEditor defined in
   * {@link #getAuxiliaryValueTableCellRendererComponent}
   */
  @Override
  public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType pType){
    // This is null until the auxiliary column has been rendered once.
    return auxiliaryButton;
  }

  /**
   * @return true if a parameter value has been defined.
   */
  public boolean isReady(ParameterReference pr){
    return storedValue != null;
  }

  /**
   * Returns the value associated with this parameter type. Should only be
   * called after {@link #set} method was called .
   * 
   * @return The configuredValue value
   */
  public DoubleValue getConfiguredValue(){
    return storedValue;
  }

  public void set(ParameterReference reference) throws Exception{
    // Only output module parameters receive the stored value. A missing value is an error only
    // when the parameter is required. Other references are left alone.
    if (reference instanceof ModuleParameterReference &&
        ((ModuleParameterReference)reference).isOutput()) {
      if (storedValue != null) {
        reference.setParameterValue(storedValue, false);
      } else if(((ModuleParameterReference)reference).isRequired()) {
        throw new Exception("Value of required Parameter [" + reference.getParameterType().getName() +
            "] cannot be set because type properties are not defined");
      }
    }
  }
  
  /**
   * returns true if this is an output parameter which must be defined by
   * the user at some point during the time this parameter is enabled.
   */
  @Override
  public boolean canEditAdditionalInfo(ParameterReference pr, boolean canEdit){
    // canEdit is ignored; the answer depends only on the reference being an output.
    if (pr instanceof ModuleParameterReference &&
        ((ModuleParameterReference)pr).isOutput()) {
      return true;
    }
    return false;
  }

  /**
   * Edits value activated by auxiliary button
   */
  @Override
  public void editAdditionalInfo(ParameterReference parameterRef){
    if (storedValue == null) {
      storedValue = (DoubleValue)Project.createMemberOfType(getName() + " value", "Floating Point Value", DoubleValue.class);
    }          
    if (storedValue != null) {
      storedValue.setParameterReference(parameterRef);
      // edit returns a copy, so storedValue is replaced even when the user cancels.
      storedValue = storedValue.edit((Frame)null, true);
    }
    // The edited value is pushed only into a reference that already holds a value. Failures are
    // ignored.
    if (storedValue != null && parameterRef.getParameterValue() != null) {
      try {
        parameterRef.setParameterValue(storedValue, true);
      } catch (Exception e) {
      }
    }
  }

  /**
   * button editor for the auxiliary column
   */
  public class AuxiliaryCellEditor extends JButton implements TableCellEditor {
    /** list of cell editor listeners */
    protected Vector listeners;

    /** value prior to editing */
    protected DoubleValue origValue;

    /** new value after editing */
    protected DoubleValue newValue;

    /** table containing this editor */
    protected Table table;

    /** cell row being edited */
    protected int row;

    /** cell column being edited */
    protected int column;

    /**
     * Constructor of the AuxiliaryCellEditor object
     */
    public AuxiliaryCellEditor(String buttonName){
      super(buttonName);
      addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          newValue = edit();
          fireEditingStopped();
        }
      });
      listeners = new Vector<javax.swing.event.CellEditorListener>();
      // Losing focus also commits, writing newValue, which is still the original value if no edit
      // happened.
      addFocusListener(new FocusListener(){
        public void focusGained(FocusEvent e){
        }

        public void focusLost(FocusEvent e){
          fireEditingStopped();
        }
      });
    }

    /** @return this button */
    public Component getTableCellEditorComponent(JTable tbl, Object obj, boolean isSelected, int r, int c){
      // This editor only works inside a Table whose model is a PRDataModel.
      table = (Table)tbl;
      row = r;
      column = c;
      origValue = (DoubleValue)table.getParameter(row);
      newValue = origValue;
      setText(origValue == null ? "Set" : "Edit");
      return this;
    }

    /** cancel editing and generate cancel event to listeners */
    public void cancelCellEditing(){
      fireEditingCanceled();
    }

    /**
     * No value is returned here. Results reach the table through setParameter in
     * fireEditingStopped.
     */
    public Object getCellEditorValue(){
      return null;
    }

    public boolean isCellEditable(java.util.EventObject anEvent){
      return true;
    }

    public boolean shouldSelectCell(java.util.EventObject anEvent){
      return true;
    }

    public boolean stopCellEditing(){
      fireEditingStopped();
      return true;
    }

    public void addCellEditorListener(javax.swing.event.CellEditorListener l){
      listeners.addElement(l);
    }

    public void removeCellEditorListener(javax.swing.event.CellEditorListener l){
      listeners.removeElement(l);
    }

    /**
     * restores the original value and notifies the listeners
     */
    protected void fireEditingCanceled(){
      table.setParameter(origValue, row);
      javax.swing.event.ChangeEvent evt = new javax.swing.event.ChangeEvent(this);
      // Listeners are notified from last to first, so one removing itself during the loop does not
      // skip another.
      for (int i = listeners.size() - 1; i >= 0; i--) {
        ((javax.swing.event.CellEditorListener)listeners.elementAt(i)).editingCanceled(evt);
      }
    }

    /**
     * stores the new value and notifies the listeners
     */
    protected void fireEditingStopped(){
      table.setParameter(newValue, row);
      ((PRDataModel)table.getModel()).fireTableRowsUpdated(row, row);
      origValue = newValue;
      // If no value could be created, null is written to the row but the previously stored value
      // is kept.
      if (newValue != null) {
        //keep the edited value for use by the set method
        storedValue = newValue;
      }
      javax.swing.event.ChangeEvent evt = new javax.swing.event.ChangeEvent(this);
      for (int i = listeners.size() - 1; i >= 0; i--) {
        ((javax.swing.event.CellEditorListener)listeners.elementAt(i)).editingStopped(evt);
      }
    }

    /**
     * edits the original value, creating one if none is set
     * 
     * @return the edited value, or null if no value could be created
     */
    final DoubleValue edit(){
      DoubleValue param = origValue;
      if (param == null) {
        param = (DoubleValue)Project.createMemberOfType(DoubleGenericType.this.getName() + " value", "Floating Point Value", DoubleValue.class);
      }          
      if (param != null) {
        param.setParameterReference(((gov.zenleza.mims.cse.parameter.PRDataModel)table.getModel()).getParameterReference(row));
        //use the units of this type for the value
        param.setValueUnits(DoubleGenericType.this.getUnits());
        return param.edit((Frame)null, true);
      } 
      return null;
    }
  }
}
