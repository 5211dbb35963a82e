/*
 * Defines a parameter type whose values each wrap a chemical mechanism family, and supplies the
 * table pieces that show and edit those values. The value column is drawn with the table's default
 * String renderer and shows the family name. The auxiliary column shows one shared button labelled
 * "Set" or "Edit", depending on whether the row already holds a parameter. The shared button
 * editor remembers the row's parameter and calls the family's editFromTable. When editing stops or
 * the button loses focus, it writes the result back into the table and then notifies its
 * listeners. editParameter offers the same editing through a dialog, creating a default-named
 * value when none is given.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.chemmech.ChemicalMechanismFamily;
import gov.zenleza.mims.cse.parameter.chemmech.ChemicalMechanismFamilyDialog;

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
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * This specialized type holds chemical mechanisms relevant to photochemical
 * models. It defines a specialized Table cell editor and a specialized Value,
 * which exists only for this type
 *
 * @see gov.zenleza.mims.cse.parameter.chemmech.ChemicalMechanismFamily
 */
public class ChemicalMechanismType extends AbstractParameterType
    implements HasActiveAuxiliaryColumn, ValueFromLibrary,HasToolTip,HasSpecialParameterEditor
{
    static final long serialVersionUID = 1L;
    /*! Shared editor for the auxiliary column (the edit button). */
    protected static ChemMechButtonEditor editor = null;

    /*! Shared renderer button for the auxiliary column. */
    protected static JButton auxButton;

    public ChemicalMechanismType(String name)
    {
        super(name);
    }

    public String getLibraryCategoryName(){
        return "Chemical Mechanism Family";
    }
    
    /*! Cached class object for the library category. */    
    static private Class chemicalMechanismFamilyClass;

    public Class getLibraryCategoryClass(){
        // Resolved once and then reused; a missing class surfaces as NoClassDefFoundError from
        // classForName.
        if ( chemicalMechanismFamilyClass == null ){ // assumes no multi-threading
            chemicalMechanismFamilyClass = classForName("gov.zenleza.mims.cse.parameter.chemmech.ChemicalMechanismFamily");
        }    
        return chemicalMechanismFamilyClass;
    }

    public String getLibraryCategory()
    {
        return "Chemical Mechanism Family Parameter Type";
    }

    /**
     * Returns a String representation of the selected mechanism
     *
     * @param value The parameterValue to convert to String
     *
     * @return The string of the mechanism
    */
    public String getValueAsText(ParameterValue value)
    {
        // A null value or any value of another class reads as the empty string.
        if(value == null || ! (value instanceof Value))
            return "";
        else return ((Value)value).getValueName();
    }

    /**
     * Returns the tooltip for this type.
     *
     * @return the tool tip
    */
    public String getToolTipText()
    {
        return "Selected Chemical Mechanism";
    }
    protected ParameterValue createParameterFromText(String text) throws Exception
    {
        // The whole text becomes the name of a new family.
        return new Value(text);
    }

    public ParameterValue createParameter(Object value){
        // Any object that is not a family, including null, yields null.
        if(value instanceof ChemicalMechanismFamily)
            return new Value((ChemicalMechanismFamily)value);
        return null;
    }
    /*! Lazily creates the shared button editor. */
    public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType unused){
        // Only the first caller's type is bound to the editor; later calls return the same object,
        // whatever type they are called on.
        if ( editor == null ){
            editor = new ChemMechButtonEditor(this);
        }

        return editor;
    }

    public boolean shouldEnable(ParameterReference val){
         return true;
    }

    public Component getAuxiliaryValueTableCellRendererComponent(Table table,
        ParameterValue value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        if ( auxButton == null ){
            auxButton = new JButton("Edit");
        }

        // An empty row reads "Set" and a filled one reads "Edit"; the single button is relabelled
        // on every render.
        auxButton.setText(table.getParameter(row)==null? "Set" : "Edit");
        return auxButton;
    }

    
    public String isSatisfiedBy(ParameterValue val){
        // null fails this instanceof test too, so an unset value is reported as "Invalid type";
        // null means acceptable.
        if ( val instanceof Value ){
            return null;
        }
        else{
            return "Invalid type";
        }
    }
    
    static private Class fStringClass;
    
    public Component getValueTableCellRendererComponent(JTable table,
                                                 ParameterValue value,
                                                 boolean isSelected, boolean hasFocus,
                                                 int row, int column){
    
          // A missing value is shown as "Not Defined" rather than left blank.
          String s = value == null? "Not Defined" : ((Value)value).getValueName();
          
          // the String class is resolved once and cached for the default renderer lookup
          Class stringclass;
          if ( fStringClass == null ){
            fStringClass = classForName("java.lang.String");
          }
          stringclass = fStringClass;
          
          // Reusing the table's String renderer makes the family name look like any other text
          // cell.
          Component comp = table.getDefaultRenderer(stringclass)
                                .getTableCellRendererComponent(table, s, isSelected,
                                                                hasFocus, row, column);
          
          
          return comp;
      }
      public TableCellEditor getValueTableCellEditor (ParameterType paramtype){
          // No value-column editor is supplied; changes go through the auxiliary button instead.
          return null;
      }    

    public void edit(final Window parent,
                     final boolean allowEditing,
                     final CommandProcessor commandProcessor)
    {
        // The title starts with "Edit " or "View " according to allowEditing, and the same flag is
        // passed on to the editor.
        SimpleTypeEditor.apply(parent,
            null,
            null,
            false,
            new SimpleTypeEditor.DescriptionActionListener(this,
                commandProcessor),
            (allowEditing ? "Edit " : "View ") + this.getName(),
            allowEditing,
            this);
    }

    
    public void accept(ParameterTypeVisitor v, ParameterValue param)
    {
        // The cast selects the visitor overload for this type's Value; any other parameter class
        // throws ClassCastException here.
        v.dispatch(this,(Value)param);
    }

    public static class Value extends AbstractParameterValue {
        static final long serialVersionUID = 1L;
        protected ChemicalMechanismFamily family;

        public Value(ChemicalMechanismFamily family){
            this.family = family;
        }
        /**
         * Builds a fresh family carrying only the given name.
         */
        public Value(String name){
            family = new ChemicalMechanismFamily(name);
        }

        public ChemicalMechanismFamily get(){ return this.family; }

        public String getValueName(){
            return this.family.getName();
        }
    }    

    /**
     * This custom editor is always able to edit. It's the cell editor for the
     * ChemicalMechanismType.
    */    
    public static class ChemMechButtonEditor extends JButton
        implements TableCellEditor
    {
        private final ChemicalMechanismType mechanismType;
        protected Vector listeners;
        protected Value originalValue;
        protected Value newValue;
        protected Table table;
        protected int row;
        protected int column;

        public ChemMechButtonEditor(final ChemicalMechanismType chemType){
            super("Edit");
            this.mechanismType = chemType;

            // A click on the editor button starts editing of the current row's value.
            this.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    edit();
                }});

            this.listeners = new Vector();
            
            // Losing focus commits: fireEditingStopped stores newValue in the table and tells the
            // listeners.
            this.addFocusListener(new FocusListener(){
                public void focusGained(FocusEvent e){}
                public void focusLost(FocusEvent e){
                    fireEditingStopped();
                }});
        }
        
        /*! Remembers the table cell being edited and the parameter stored in
            that row; the button itself is returned as the editor component.
        */
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value, boolean isSelected,
                                                     int row, int column){
            this.table = (Table)table;
            this.row = row;
            this.column = column;
            // Both fields start on the same object, so a stop with no edit writes back what was
            // already in the row.
            this.originalValue = (Value) this.table.getParameter(row);
            this.newValue = this.originalValue;
            return this;
        }
        public void cancelCellEditing(){
            fireEditingCanceled();
        }
        public Object getCellEditorValue(){
            // A marker object is returned instead of the value, because the fire methods have
            // already put the real value into the table.
            return Auxiliary.instance;
        }
        public boolean isCellEditable(EventObject anEvent){
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent){
            return true;
        }

        public boolean stopCellEditing(){
            fireEditingStopped();
            return true;
        }

        public void addCellEditorListener(CellEditorListener l){
            this.listeners.addElement(l);
        }
        public void removeCellEditorListener(CellEditorListener l){
            this.listeners.removeElement(l);
        }
        
        protected void fireEditingCanceled(){
            // The original parameter is restored before listeners hear of the cancel, so they see
            // the row as it was.
            this.table.setParameter(this.originalValue, row);
            ChangeEvent e = new ChangeEvent(this);
            // Listeners are notified from the last one added to the first.
            for(int i = listeners.size() - 1; i >= 0; i--){
                ((CellEditorListener)listeners.elementAt(i)).editingCanceled(e);
            }
        }
        protected void fireEditingStopped(){
            // newValue is written even if edit() never ran, which then just restores the original.
            this.table.setParameter(this.newValue, row);
            ChangeEvent e = new ChangeEvent(this);
            for(int i = listeners.size() - 1; i >= 0; i--){
                ((CellEditorListener)listeners.elementAt(i)).editingStopped(e);
            }
        }
        
        void edit(){
            // When the row held nothing, a value is made with the type's name plus " value", so a
            // type named "Mech" gives "Mech value".
            if ( newValue == null ){                
                this.newValue = new ChemicalMechanismType.Value(this.mechanismType.getName() + " value");
            }
            this.newValue.get().
                editFromTable(this, true);
        }
    }
    
    protected static Class classForName(String name) {
        try {
            return  Class.forName(name);
        }
        catch ( ClassNotFoundException nocl){
            // The checked exception becomes an Error, so callers need no try block.
            throw new java.lang.NoClassDefFoundError(nocl.getMessage());
        }
    }
    
    public ParameterValue editParameter(ParameterValue parameterValue, ParameterReference owner){
         // A value of another class is refused with null, and nothing is edited.
         if (parameterValue != null && !(parameterValue instanceof Value) ) return null;
           if (parameterValue == null){ 
                parameterValue = new Value(this.getName() + " value");
            }
            
            // The owner reference is attached before the dialog opens, whether the value was given
            // or newly made.
            parameterValue.setParameterReference(owner);
            // Only the dialog is constructed; the method returns the same value object whose
            // family was handed to it.
            new ChemicalMechanismFamilyDialog(((Value)parameterValue).get(), true);
        return parameterValue;
    }  
}
