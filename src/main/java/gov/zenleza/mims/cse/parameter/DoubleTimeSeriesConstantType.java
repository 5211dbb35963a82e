package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.units.Units;

import java.awt.Component;
import java.awt.Frame;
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

public class DoubleTimeSeriesConstantType extends DoubleType implements
      DoubleTimeSeriesType,
      HasActiveAuxiliaryColumn,
      HasToolTip{

   static final long serialVersionUID = 1L;

   /**
    * Transient, so it is not serialized and is rebuilt on the next render.
    */
   transient AuxiliaryCellEditor auxiliaryButton;
   transient JButton auxiliaryRenderer;

   /**
    * constructor
    *
    * @param name java.lang.String
    */
   public DoubleTimeSeriesConstantType(String name){
      super(name);
   }

   /**
    * constructor
    *
    * @param name java.lang.String
    * @param description java.lang.String
    */
   public DoubleTimeSeriesConstantType(String name, String description){
      super(name, description);
   }

   /**
    * Gets the category of this type for purposes of classifying it in a
    * library view.
    *
    * @return String representing a general description of a category of
    *         values--e.g., "Dates"
    */
   public String getLibraryCategory(){
      return "Floating Point Constant Time Series";
   }

   /**
    * Set units.
    *
    * @param units The corresponding the units value to be set.
    */
   public void setUnits(Units units){
      this.units = units;
   }

   //===========================================================
   // begin DoubleTimeSeriesType Interface Methods
   //===========================================================
   /**
    * Gets an auxiliary value table cell renderer for the specified
    * parameter.
    *
    * @param table The corresponding table.
    * @param value The corresponding parameter value.
    * @param isSelected Indicates whether or not selected.
    * @param hasFocus Indicates whether or not the specified value
    * has focus.
    * @param row The corresponding row number.
    * @param column The corresponding column number.
    * @return Component
    */
   public Component getAuxiliaryValueTableCellRendererComponent(
         Table table,
         ParameterValue value,
         boolean isSelected,
         boolean hasFocus,
         int row,
         int column){
      // One editor button and one renderer button serve every row of this type, so they are built
      // on first render and reused from then on.
      if (auxiliaryButton == null) {
         auxiliaryButton = new AuxiliaryCellEditor(this, "Edit");
      }
      if (auxiliaryRenderer == null) {
         auxiliaryRenderer = new JButton("Edit");
      }
      // The shared button must be relabeled on each call, because the previous row's label would
      // otherwise carry over: "Set" for an empty row, "Edit" once a value exists.
      auxiliaryRenderer.setText(table.getParameter(row) == null? "Set":"Edit");
      return auxiliaryRenderer;
   }

   /**
    * Gets the auxiliary value table cell editor for the specified
    * parameter.
    *
    * @param value The corresponding constant time series type value.
    * @return TableCellEditor
    */
   public TableCellEditor getAuxiliaryValueTableCellEditor(
         ParameterType value){
      // Returns the button created by the renderer, so this is null until at least one cell of
      // this type has been rendered; the argument is not used.
      return auxiliaryButton;
   }
   //===========================================================
   // begin DoubleTimeSeriesType Interface Methods
   //===========================================================
   public void accept(ParameterTypeVisitor visitor, ParameterValue value){
      // Throws ClassCastException unless the value is a DoubleTimeSeriesConstantType.Value.
      visitor.dispatch(this, (Value)value);
   }
   //===========================================================
   // begin ParameterType interface methods
   //===========================================================
   public String getValueAsText(ParameterValue value){
      String rval = "";

      // Null or any other value type gives an empty string.
      if (value != null && value instanceof Value) {
         rval = Double.toString(((Value)value).getConstantValue());
      }
      return rval;
   }

   public ParameterValue createParameterFromText(String text) throws Exception{
      // Throws NumberFormatException on unparsable text; surrounding whitespace is accepted. The
      // new value is named "unnamed".
      double d = java.lang.Double.parseDouble(text);
      Value value = new Value();
      value.setConstantValue(d);
      return value;
   }

   //===========================================================
   // begin DoubleTimeSeriesConstantValue class
   //===========================================================

   public static class Value extends DoubleTimeSeriesConstantValue{
      static final long serialVersionUID = 1L;
      /**
       * constructor
       *
       * @param name java.lang.String
       */
      public Value(String name){
         super(name);
      }
      /**
       * constructor
       *
       * @param constantValue double
       */
      public Value(double constantValue){
         super("unnamed");
         setConstantValue(constantValue);
      }

      /**
       * constructor
       */
      public Value(){
         super("unnamed");
      }
   }

   //===========================================================
   // begin AuxiliaryCellEditor Class
   //===========================================================

   public static class AuxiliaryCellEditor
      extends JButton
      implements TableCellEditor
   {
      /**
       * Button-based cell editor that opens the value dialog and stores the result with
       * table.setParameter.
       */
      protected Vector listeners;

      protected DoubleTimeSeriesValue origValue;

      protected DoubleTimeSeriesValue newValue;

      protected Table table;

      protected int row;

      protected int column;

      private final DoubleTimeSeriesConstantType owner;

      public AuxiliaryCellEditor(DoubleTimeSeriesConstantType owner, String labelString) {
         super(labelString);
         this.owner = owner;

         // A click opens the modal dialog and, after it closes, commits whatever it returned.
         addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent ae ) {
               edit();
               fireEditingStopped();
            }
         });

         listeners = new Vector();

         // Losing focus also commits, writing back newValue as it stands.
         addFocusListener( new FocusListener() {
            public void focusGained( FocusEvent fe ) {
            }
            public void focusLost( FocusEvent fe ) {
               fireEditingStopped();
            }
         });
      }

      /**
       * Gets the table cell editor component.
       *
       * @param table The corresponding table.
       * @param value The corresponding object value.
       * @param isSelected Indicates whether or not selected.
       * @param row The corresponding row number.
       * @param column The corresponding column number.
       * @return Component
       */
      public Component getTableCellEditorComponent(
            JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column){
         this.table = (Table)table;
         this.row = row;
         this.column = column;

         // The row's parameter must be a DoubleTimeSeriesValue or null. newValue starts equal to
         // it, so stopping without a click writes back the same object.
         origValue = (DoubleTimeSeriesValue)(this.table.getParameter(row));
         newValue = origValue;
         setText(origValue == null ? "Set" : "Edit");

         return this;
      }

      public void cancelCellEditing() {
         fireEditingCanceled();
      }

      /**
       * The result reaches the table through setParameter in the fire methods, never through this
       * return value.
       */
      public Object getCellEditorValue() {
         return null;
      }

      public boolean isCellEditable( EventObject e ) {
         return true;
      }

      public boolean shouldSelectCell( EventObject e ) {
         return true;
      }

      public boolean stopCellEditing() {
         fireEditingStopped();
         return true;
      }

      public void addCellEditorListener( CellEditorListener cel ) {
         listeners.addElement(cel);
      }

      public void removeCellEditorListener( CellEditorListener cel ) {
         listeners.removeElement( cel );
      }

      protected void fireEditingCanceled() {
         // Cancel writes back the value captured when editing began, or the last committed one.
         table.setParameter(origValue, row);
         ChangeEvent ce = new ChangeEvent( this );

         // Use reverse order in case one of the objects being notified decides
         // to remove itself from the list
         for (int i = listeners.size() - 1; i >= 0; i--) {
            ((CellEditorListener) listeners.elementAt(i)).editingCanceled( ce );
         }
      }

      protected void fireEditingStopped() {
         table.setParameter(newValue, row);
         // After a commit the committed value becomes the restore point, so a later cancel brings
         // back this value and not the one from before it.
         origValue = newValue;
         ChangeEvent ce = new ChangeEvent( this );

         // Use reverse order in case one of the objects being notified decides
         // to remove itself from the list
         for (int i = listeners.size() - 1; i >= 0; i--) {
            ((CellEditorListener) listeners.elementAt(i)).editingStopped( ce );
         }
      }

      /**
       * An empty row gets a fresh Value (0.0, named "unnamed") to edit. The dialog hands back its
       * own copy, so the table's object is replaced on commit rather than changed in place.
       */
      final void edit(){
         if( origValue == null )
            newValue = new Value();

         if( newValue != null ) {
            newValue = ((CompatibleWithGenericTimeSeries)newValue).
               edit((Frame)null, true);
         }
      }
   }
}
