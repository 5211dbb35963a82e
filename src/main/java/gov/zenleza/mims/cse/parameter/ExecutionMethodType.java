/*
 * Defines a parameter type whose values are ExecutionMethodValue objects taken from a library
 * category. It checks type and value compatibility and shows a value as its method name using the
 * table's String renderer. An auxiliary column holds a "Set"/"Edit" button. Its editor creates a
 * value through Project.createMemberOfType when the row has none, runs the value's own edit
 * dialog, and writes the result back to the row. Class objects are resolved by name on first use
 * and cached in static fields shared by all instances.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.library.Project;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class ExecutionMethodType
    extends AbstractParameterType
 implements HasActiveAuxiliaryColumn, HasToolTip, ValueFromLibrary, HasSpecialParameterEditor {
  static final long serialVersionUID = 1L;

  public ExecutionMethodType( String name) {
    super(name);
  }

  public String getToolTipText() {
    // Yields "Selected Execution Method Type".
    return "Selected " + getLibraryCategory();
  }

  public void edit( Window window, boolean editable, CommandProcessor commandProcessor) {
    // The dialog title is "Edit <name>" or "View <name>", depending on editable.
    SimpleTypeEditor.apply( window, null, null, false,
        new SimpleTypeEditor.DescriptionActionListener( this, commandProcessor),
        ( editable ? "Edit ": "View ")+ getName(), editable, this);
  }

  public String getLibraryCategory() {
    return "Execution Method Type";
  }

  public String getLibraryCategoryName() {
    return "Execution Method";
  }

  /**
   * Filled lazily by getLibraryCategoryClass, editParameter or the auxiliary editor, whichever
   * runs first.
   */
  transient static Class executionMethodValueClass;
  public Class getLibraryCategoryClass() {
    if( executionMethodValueClass == null)
      executionMethodValueClass = classForName( "gov.zenleza.mims.cse.parameter.ExecutionMethodValue");
    return executionMethodValueClass;
  }

  public ParameterValue createParameter( Object object) {
    // Only an object that is already an ExecutionMethodValue is returned, as the same object;
    // anything else, null included, gives null.
    if( object instanceof ExecutionMethodValue)
      return (ExecutionMethodValue)object;
    else
      return null;
  }

  public ParameterValue editParameter( ParameterValue value, ParameterReference owner) {
    // A null value means a new one is created; a value of any other type returns null without
    // editing.
    if( value == null || value instanceof ExecutionMethodValue) {
      // The new value is a library member named "<type name> value" in the "Parameter Type"
      // category.
      if( value == null)
        value = (ExecutionMethodValue)Project.createMemberOfType( getName() + " value",
            "Parameter Type",
            executionMethodValueClass == null ?
                executionMethodValueClass = classForName( "gov.zenleza.mims.cse.parameter.ExecutionMethodValue") :
                executionMethodValueClass);
      if( value != null) {
        // The owning reference is attached before the dialog opens, and the caller receives
        // whatever edit(null, true) returns in place of the input value.
        value.setParameterReference( owner);
        value = ((ExecutionMethodValue)value).edit( null, true);
      }
      return value;
    }
    else
      return null;
  }

  transient static Class executionMethodTypeClass;
  public String isAssignableFrom( ParameterType parameter) {
    // Returns null (compatible) when the argument's class is ExecutionMethodType or a subclass,
    // otherwise a message; the argument must be non-null.
    if(
        ( executionMethodTypeClass == null ?
          executionMethodTypeClass =
          classForName( "gov.zenleza.mims.cse.parameter.ExecutionMethodType") :
          executionMethodTypeClass)
          .isAssignableFrom( parameter.getClass()))
      return null;
    else
      return "The parameter types are not compatible.";
  }

  public String isSatisfiedBy( ParameterValue parameter) {
    // A null parameter fails the instanceof test and yields "Invalid type".
    if( parameter instanceof ExecutionMethodValue)
      return null;
    else
      return "Invalid type";
  }

  transient static Class stringClass;
  public Component getValueTableCellRendererComponent( JTable table, ParameterValue value,
                                                       boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
    // Rows without a value render as empty text.
    String string = "";
    if( value != null)
      string = ((ExecutionMethodValue)value).getMethodName();
    return table.getDefaultRenderer( stringClass == null ?
                                     stringClass = classForName( "java.lang.String") :
                                     stringClass)
        .getTableCellRendererComponent( table, string, isSelected, hasFocus, row, column);
  }

  public TableCellEditor getValueTableCellEditor( ParameterType self) {
    // The value column has no editor of its own; editing goes through the auxiliary button.
    return null;
  }

  public void accept(ParameterTypeVisitor visitor, ParameterValue value) {
    visitor.dispatch(this, (ExecutionMethodValue)value);
  }

  public boolean shouldEnable( ParameterReference parameter) {
    return true;
  }

  /**
   * One button per type instance serves as the editor and a second one as the renderer. Both are
   * only created in the renderer, so the editor getter returns null until a row has been rendered.
   */
  transient AuxiliaryCellEditor auxiliaryButton;
  transient JButton auxiliaryRenderer;
  public Component getAuxiliaryValueTableCellRendererComponent( Table table, ParameterValue p,
                                                                boolean isSelected,
                                                                boolean hasFocus, int row, int column) {
    // Both buttons are created once per type instance and reused for every row.
    if( auxiliaryButton == null)
      auxiliaryButton = new AuxiliaryCellEditor( this, "Edit");
    if( auxiliaryRenderer == null)
      auxiliaryRenderer = new JButton( "Edit");
    // The label is "Set" when the row has no parameter and "Edit" otherwise.
    auxiliaryRenderer.setText( table.getParameter( row) == null ? "Set" : "Edit");
    return auxiliaryRenderer;
  }

  public TableCellEditor getAuxiliaryValueTableCellEditor( ParameterType self) {
    return auxiliaryButton;
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the same
   * message, so the lazy lookups can sit inside expressions.
   */
  static Class classForName( String name) {
    try {
      return Class.forName( name);
    }
    catch( java.lang.ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError( e.getMessage());
    }
  }

  /**
   * A button that acts as a table cell editor: clicking edits the row's value and commits it, and
   * losing focus also commits.
   */
  public static class AuxiliaryCellEditor extends JButton implements TableCellEditor {
    protected Vector listeners;
    /**
     * origValue is the row's value when editing began and is restored on cancel; newValue is what
     * a commit writes.
     */
    protected ExecutionMethodValue origValue;
    protected ExecutionMethodValue newValue;
    protected Table table;
    protected int row;
    protected int column;
    final private ExecutionMethodType owner;

    public AuxiliaryCellEditor( ExecutionMethodType owner, String string) {
      super( string);
      this.owner = owner;
      addActionListener( new ActionListener() {
        public void actionPerformed( ActionEvent e) {
          // Whatever edit returns, null included, is written to the row by fireEditingStopped.
          newValue = edit( origValue);
          fireEditingStopped();
        }});
      listeners = new Vector();
      addFocusListener( new FocusListener() {
        public void focusGained( FocusEvent e) {}
        // Because editing starts with newValue equal to origValue, losing focus without a click
        // writes the unchanged value back.
        public void focusLost( FocusEvent e) {
          fireEditingStopped();
        }
      });


    }
    public Component getTableCellEditorComponent( JTable table, Object value,
                                                  boolean isSelected,
                                                  int row, int column) {
      // The table must be a Table, or the cast throws ClassCastException.
      this.table = (Table)table;
      this.row = row;
      this.column = column;
      // The value argument is ignored; the current value is read from the table row.
      origValue = (ExecutionMethodValue)this.table.getParameter( row);
      newValue = origValue;
      setText( origValue == null ? "Set" : "Edit");
      return this;
    }
    public void cancelCellEditing() {fireEditingCanceled();}
    /**
     * Returns null because the fire methods write the value into the table directly through
     * setParameter.
     */
    public Object getCellEditorValue() {return null;}
    public boolean isCellEditable(EventObject anEvent) { return true;}
    public boolean shouldSelectCell(EventObject anEvent) { return true;}
    public boolean stopCellEditing() { fireEditingStopped(); return true;}

    public void addCellEditorListener( javax.swing.event.CellEditorListener l) {
      listeners.addElement( l);
    }

    public void removeCellEditorListener( javax.swing.event.CellEditorListener l) {
      listeners.removeElement( l);
    }
    protected void fireEditingCanceled() {
      // Cancelling puts the starting value back into the row before listeners are told.
      table.setParameter( origValue, row);
      ChangeEvent e = new ChangeEvent( this);
      for( int i= listeners.size() - 1; i >= 0; --i)
        ((javax.swing.event.CellEditorListener)listeners.elementAt( i)).editingCanceled( e);
    }
    protected void fireEditingStopped() {
      // The model must be a PRDataModel; the row update event makes the row repaint with its new
      // value and label.
      table.setParameter( newValue, row);
      ((PRDataModel)table.getModel()).fireTableRowsUpdated( row, row);
      // Advancing origValue keeps a later cancel from undoing an edit that was already committed.
      origValue = newValue;
      ChangeEvent e = new ChangeEvent( this);
      // Listeners are notified in reverse order of registration.
      for( int i= listeners.size() - 1; i >= 0; --i)
        ((javax.swing.event.CellEditorListener)listeners.elementAt( i)).editingStopped( e);
    }
    final ExecutionMethodValue edit( ExecutionMethodValue param) {
      if( param == null)
        param = (ExecutionMethodValue)Project.createMemberOfType( owner.getName() + " value",
            "Parameter Type",
            executionMethodValueClass == null ?
                executionMethodValueClass = classForName( "gov.zenleza.mims.cse.parameter.ExecutionMethodValue") :
                executionMethodValueClass);
      if( param != null) {
        // The row's ParameterReference comes from the table model and is attached before the edit
        // dialog opens.
        ParameterReference container = ((PRDataModel)table.getModel()).getParameterReference( row);
        param.setParameterReference( container);
        return param.edit( null, true);
      }
      else
        return null;
    }
  }
}
