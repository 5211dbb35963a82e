/*
 * Table cell editor for Double values that edits through a text field. Each time a cell opens,
 * getTableCellEditorComponent records the cell's value. getCellEditorValue then parses the typed
 * text: empty text gives 0.0, and unparsable text shows a warning and falls back to the recorded
 * value.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
   An editor that supports double parameters.
 */
public class DoubleEditor extends DefaultCellEditor {
  JTextField field;
  Double origValue = null;

  public DoubleEditor () {
    super ( new JTextField() );
    this.field = (JTextField) getComponent();
    // Editing begins on the first click instead of the default double-click.
    this.setClickCountToStart( 1);
  }

  public Object getCellEditorValue () {
    String val = this.field.getText ();
    Double ret = null;
    try {
      // For example, "" gives 0.0 and "2.5" gives 2.5.
      ret = val.length () > 0 ? new Double( val) : new Double(0);
    }
    catch (Exception e) {
      DefaultUserInteractor.get().notifyOfException(
          "Invalid Double Value", e, JOptionPane.WARNING_MESSAGE);

      // Null when the cell held no value.
      ret = this.origValue;
    }
    return ret;
  }

  public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column) {
    // A non-Double cell value makes this cast throw ClassCastException.
    this.origValue = (Double) value;
    // use this editor's own text field component
    this.field = (JTextField) super.getTableCellEditorComponent (table, value, isSelected, row, column);

    this.field.addFocusListener ( new FocusAdapter() {
      public void focusLost  (FocusEvent e) { 
        field.select(0,0); 
      }
        
      // Selecting everything on focus lets typing replace the old number.
      public void focusGained (FocusEvent e) { 
        field.selectAll();
      }
      
    } );
    return this.field;
  }
}
