/*
 * Describes a parameter type whose values are floating-point time series held in memory, and
 * supplies the Swing parts that show and edit them in a parameter table. The type itself holds
 * units, which the edit dialog replaces along with the description. In the table, the value cell
 * shows only a point count and cannot be edited in place. The auxiliary column holds a button
 * whose editor opens the row's series editor and then writes the series back into that table row.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.mims.units.Units;

import java.awt.Component;
import java.awt.Frame;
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
import javax.swing.table.TableCellRenderer;

public class DoubleTimeSeriesInMemoryType extends AbstractParameterType
                              implements DoubleTimeSeriesType, HasActiveAuxiliaryColumn, HasToolTip
{
  static final long serialVersionUID = 1L;
  /**
   * Units label for values of this type; set by the constructor, setUnits or the edit dialog, and
   * its toString text is what the dialog shows.
   */
  protected Units units;
  /**
   * Cache of the String class, filled on first use and shared by every instance, used to ask a
   * table for its default text renderer.
   */
  static Class stringClass;

  //----------------------------------------------------
  public DoubleTimeSeriesInMemoryType(String name, Units units)
  {
    super(name);
    this.units = units;
  }

  //----------------------------------------------------
  public DoubleTimeSeriesInMemoryType(String name)
  {
    // Without explicit units the type starts with units built from a placeholder label.
    this(name, StringUnits.create("not set"));
  }

  //----------------------------------------------------
  public Units getUnits()
  {
    return units;
  }

  //----------------------------------------------------
  public void setUnits(Units units)
  {
    this.units = units;
  }

	  //----------------------------------------------------
	  public void edit(Window owner, boolean editable, final CommandProcessor cp)
	  {
		// A missing processor is replaced by a fresh one, so the listener below always has a
		// processor to call.
		final CommandProcessor finalProcessor = (cp == null) ? new CommandProcessor() : cp;
		ActionListener al =
		  new ActionListener()
		  {
		    public void actionPerformed(ActionEvent e)
		    {
		      Object source = e.getSource();
		      Component comp = (Component)source;
		      // The editor dialog is recovered from the button that fired the event, then its
		      // description and units text replace this type's current ones.
		      SimpleTypeEditor ste = SimpleTypeEditor.getEditorFromButton(comp);
		      description = ste.getDescription();
		      String unitsString = ste.getFieldText();
		      units = StringUnits.create(unitsString);
		      // The processor's history is cleared only after the new description and units have
		      // been applied.
		      if(finalProcessor != null)
		        finalProcessor.clearHistory();
		    }
		  };

		// Opens the editor with one Units field prefilled from the current units; the title begins
		// with Edit or View depending on editable, and the listener above runs on the dialog's
		// button action.
		SimpleTypeEditor.apply(
		  owner,
		  "Units",
		  units.toString(),
		  false,
		  al,
		  (editable ? "Edit " : "View ") + getName(),
		  editable,
		  this);

	  }

  //----------------------------------------------------
  public String getLibraryCategory()
  {
    return "Floating Point Time Series (in memory)";
  }

  //----------------------------------------------------
  public String isSatisfiedBy(ParameterValue parameterValue)
  {
    // Returns null when the value is acceptable and an error message otherwise; only this type's
    // nested Value passes.
    if (parameterValue instanceof Value)
      return null;
    else
      return "Invalid type";
  }

  //----------------------------------------------------
  public Component getValueTableCellRendererComponent(JTable table,
      ParameterValue value, boolean isSelected, boolean hasFocus, int row,
      int column)
  {
    String s;
    // An unset cell shows an empty string; otherwise it shows the point count, so a series of 12
    // points shows 12 values.
    if (value == null)
    {
      s = "";
    }
    else
    {
      s = ((Value) value).size() + " values";
    }

    // Uses the table's own renderer for String, so the cell looks like other text cells; the class
    // object is looked up once and then cached.
    TableCellRenderer tcr = table.getDefaultRenderer( 
        stringClass == null ? (stringClass = classForName("java.lang.String")):stringClass);
    return tcr.getTableCellRendererComponent(table, s, isSelected, hasFocus,
        row, column);
  }

  //----------------------------------------------------
  public TableCellEditor getValueTableCellEditor(ParameterType objectType)
  {
    // The value cannot be edited in the table cell.
    return null;
  }

  //----------------------------------------------------
  public boolean shouldEnable(ParameterReference reference)
  {
    return true;
  }

  //----------------------------------------------------
  public String getToolTipText()
  {
    return getLibraryCategory();
  }

  //----------------------------------------------------
  transient AuxiliaryCellEditor auxiliaryButton;
  /**
   * Both auxiliary components are transient, so they are not serialized with the type and are
   * rebuilt on first render; the one editor button is shared by all rows.
   */
  transient JButton auxiliaryRenderer;
  
  //----------------------------------------------------
  public Component getAuxiliaryValueTableCellRendererComponent(
      Table table , ParameterValue value, boolean isSelected, boolean hasFocus,
      int row, int column)
  {
    // The editor is created here along with the renderer, so getAuxiliaryValueTableCellEditor
    // returns null until this method has run at least once.
    if(auxiliaryButton == null)
      auxiliaryButton = new AuxiliaryCellEditor(this, "Edit");
    if(auxiliaryRenderer == null)
      auxiliaryRenderer = new JButton("Edit");

    // The label shows Edit when the row already has a series and Set when it has none yet.
    Object param = table.getParameter(row);
    auxiliaryRenderer.setText(
        param == null ? "Set" : "Edit");
    return auxiliaryRenderer;
  }

  //----------------------------------------------------
  public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType objectType)
  {
    return auxiliaryButton;
  }
  
  //-----------------------------------------------------
  public void accept(ParameterTypeVisitor ptv, ParameterValue pv)
  {
    // Hands this type and the value to the visitor; pv must be this type's Value or null,
    // otherwise the cast throws ClassCastException.
    ptv.dispatch(this, (Value) pv);
  }

  //-----------------------------------------------------
  // Loads a class by name.
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch(ClassNotFoundException ex)
    {
      // A missing class is rethrown as NoClassDefFoundError, so callers need not handle a checked
      // exception.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  //-----------------------------------------------------
  public static class AuxiliaryCellEditor
    extends JButton
    implements TableCellEditor
  {
    /**
     * Registered CellEditorListeners, notified in reverse order of registration when editing stops
     * or is cancelled.
     */
    protected Vector listeners;
    /**
     * Series the row held when editing began; it is put back on cancel.
     */
    protected DoubleTimeSeriesValue origValue;
    /**
     * Series written back on stop; it equals origValue unless edit created a new series for an
     * empty row.
     */
    protected DoubleTimeSeriesValue newValue;
    /**
     * Table, row and column are captured by getTableCellEditorComponent and must be set before
     * either fire method runs, since both write into table.
     */
    protected Table table;
    protected int row;
    protected int column;
    private final DoubleTimeSeriesInMemoryType owner;

    //---------------------------------------------------
    public AuxiliaryCellEditor(DoubleTimeSeriesInMemoryType owner, String name)
    {
      super(name);
      this.owner = owner;
      // A click opens the series editor and then ends editing at once, writing newValue into the
      // row.
      addActionListener(
        new ActionListener()
        {
          //---------------------------------------------
          public void actionPerformed(ActionEvent e)
          {
            edit();
            fireEditingStopped();
          }
        });

      listeners = new Vector();
      // Losing focus also ends editing with a commit rather than a cancel.
      addFocusListener(
          new FocusListener()
          {
            //-------------------------------------------------
            public void focusGained(FocusEvent event)
            {
            }

            //-------------------------------------------------
            public void focusLost(FocusEvent event)
            {
              fireEditingStopped();
            }
          });
    }

    //---------------------------------------------------
    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected, int row, int column)
    {
      // The table must be the application's Table type, because the row's series is read and
      // written through it.
      this.table = (Table) table;
      this.row = row;
      this.column = column;

      // origValue and newValue both start as the row's current series, so stopping without editing
      // writes the same series back.
      origValue = (DoubleTimeSeriesValue) this.table.getParameter(row);
      newValue = origValue;
      setText(origValue == null ? "Set" : "Edit");

      return this;
    }

    //---------------------------------------------------
    public void cancelCellEditing()
    {
      fireEditingCanceled();
    }

    //---------------------------------------------------
    public Object getCellEditorValue()
    {
      // No result travels through this return value; the fire methods store the series directly
      // with table.setParameter.
      return null;
    }

    //---------------------------------------------------
    public boolean isCellEditable(EventObject event)
    {
      return true;
    }

    //---------------------------------------------------
    public boolean shouldSelectCell(EventObject event)
    {
      return true;
    }

    //---------------------------------------------------
    public boolean stopCellEditing()
    {
      fireEditingStopped();
      return true;
    }

    //---------------------------------------------------
    public void addCellEditorListener(CellEditorListener l)
    {
      listeners.addElement(l);
    }

    //---------------------------------------------------
    public void removeCellEditorListener(CellEditorListener l)
    {
      listeners.removeElement(l);
    }

    //---------------------------------------------------
    protected void fireEditingCanceled()
    {
      // Cancelling puts the original series back into the row before any listener is told.
      table.setParameter(origValue, row);
      ChangeEvent ce = new ChangeEvent(this);
      for (int i = listeners.size() - 1; i >= 0; i--)
      {
        CellEditorListener cel = (CellEditorListener) listeners.elementAt(i);
        cel.editingCanceled(ce);
      }
    }

    //---------------------------------------------------
    protected void fireEditingStopped()
    {
      // Committing stores newValue and makes it the new baseline, so a later cancel restores the
      // committed series rather than the earlier one.
      table.setParameter(newValue, row);
      origValue = newValue;
      ChangeEvent ce = new ChangeEvent(this);
      for (int i = listeners.size() - 1; i >= 0; i--)
      {
        CellEditorListener cel = (CellEditorListener) listeners.elementAt(i);
        cel.editingStopped(ce);
      }
    }
    
    //---------------------------------------------------
    final void edit()
    {
      // An empty row gets a fresh unnamed in-memory series, so the Set button creates a value; a
      // row that has a series edits that same series.
      if(origValue == null)
        newValue = new Value();
    
      // The series is edited through CompatibleWithGenericTimeSeries, so the row's value must
      // implement it or the cast fails.
      if(newValue != null)
      {
        // open the value editor
        ((CompatibleWithGenericTimeSeries) newValue).edit(
            (Frame)null, true /*editable*/);
      }
    }
    
  }

  //-----------------------------------------------------
  //The value type associated with the parameter type.
  public static class Value extends DoubleTimeSeriesInMemoryValue
  {
    static final long serialVersionUID = 1L;

    //---------------------------------------------
    public Value(String name)
    {
      super(name);
    }

    //---------------------------------------------
    public Value()
    {
      // With no argument the series is named unnamed, as happens when the editor button creates a
      // row's first series.
      super("unnamed");
    }
  }
}
