package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.grid.GridFamily;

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
 * Represents a parameter type that relates to a grid family
 * 
 * 
 */
public class GridFamilyType extends AbstractParameterType implements
		HasActiveAuxiliaryColumn, ValueFromLibrary, HasToolTip {
	  static final long serialVersionUID = 1L;
	  /**
	   * One editor is shared by every GridFamilyType. It is created on the first request, so its
	   * owner is whichever type asked first.
	   */
	  protected static GridFamButtonEditor editor = null;
	  /**
	   * A single shared "Edit" button is used to draw every auxiliary cell, in every table.
	   */
	  protected static JButton auxButton;
	  static Class stringClass;
	  static Class gridFamilyValueClass;

	  /** Create a grid family type
	     * @param name type name */
	  public GridFamilyType(String name)
	  {
	    super(name);
	  }

	  /** Return the library category name. Returns "Grid Family Parameter Type"
	     * @return the library category name*/
	  public String getLibraryCategory()
	  {
	    return "Grid Family Parameter Type";
	  }

	  /** Returns the value as a string for this parameter
	     * @param pv the parameter value
	     * @return the value as a string for this parameter */
	  public String getValueAsText(ParameterValue pv)
	  {
	    if(pv != null && pv instanceof GridFamilyType.Value)
	      return ((Value)pv).getValueName();
	    else
	      return "";
	  }

	  /**
	     * Returns the tip string for this parameter type, shown in a tool tip over
	     * a parameter cell in a spreadsheet such as a ParameterTable. This is shared
	     * by all of the parameters that are instances of the same ParameterType.
	     * @return the tip string for this parameter type
	     */
	  public String getToolTipText()
	  {
	    return "Selected Grid Family";
	  }

	  
	  /** Converts the text String into a ParameterValue
	     * @param text the parameter value as a string
	     * @exception Exception if that text is not valid for this parameter type*/
	  protected ParameterValue createParameterFromText(String text) throws Exception
	  {
	    return new Value(text); 
	  }

	  /**
	   * Only a GridFamily spec produces a value. Any other object, including null, returns null.
	   */
	  public ParameterValue createParameter(Object spec)
	  {
	    if(spec instanceof GridFamily)
	      return new Value((GridFamily)spec);
	    else
	      return null;
	  }

	  public Component getAuxiliaryValueTableCellRendererComponent(
	     Table table, ParameterValue pv,
        boolean isSelected, boolean hasFocus, int row, int column)
	  {
	    if(auxButton == null)
	      auxButton = new JButton("Edit");
	    return auxButton;
	  }

        /**
         * The auxiliary Edit button is enabled for every reference, whatever its state.
         */
        public boolean shouldEnable(ParameterReference ref)
    {
	  return true;
	}

	  public Component getValueTableCellRendererComponent(JTable table,
	    ParameterValue pv, boolean isSelected, boolean hasFocus, int row,
       int column)
	  {
	    String s;

	    if(pv == null)
	        s = "Not defined";
	     else
	        s =((Value)pv).getValueName();

	    // The String class is looked up once and cached. The renderer used is the table's default
	    // renderer for String cells.
	    return table.getDefaultRenderer(stringClass==null ?
	        (stringClass = loadClass("java.lang.String")) : stringClass)
	            .getTableCellRendererComponent(table, s, isSelected, hasFocus,
	                row, column);
	  }

	  public TableCellEditor getValueTableCellEditor(ParameterType pt)
	  {
	    return null;
	  }
           /** Open an edit dialog for this ParameterType
     * @param parent the Window which should be the parent of the edit dialog
     *        such as a EditLibraryDialog
     * @param modal if true the type can be edited, otherwise it is view only
     * @param cmdProc the CommandProcessor to execute commands. If this is not used, 
     *        this can be null */
    public void edit(Window parent, boolean modal, CommandProcessor cmdProc)
    {
      SimpleTypeEditor.apply(parent, null, null, false, 
        new SimpleTypeEditor.DescriptionActionListener(this, cmdProc), 
        (modal ? "Edit " : "View ")+getName(), modal, this);
    }
	  
      public void accept(ParameterTypeVisitor v, ParameterValue pv)
  {
    v.dispatch(this, (Value)pv);
  } 
	  
	  public  TableCellEditor getAuxiliaryValueTableCellEditor(
         ParameterType pt)
	  {
	    if(editor != null)
	      return editor;
	    editor = new GridFamButtonEditor(this);
	    return editor;
	  }

	  /** Makes sure that this type is fulfilled by the correct value
	     * @param pv value needed to fulfill this type
	     * @return null if the parameter value pv satisfies this parameter
	     * or a string representing why the value does not satisfy the parameter. */
	  public String isSatisfiedBy(ParameterValue pv)
	  {
	    if(pv instanceof Value)
	        return null;
	     else
	        return "Invalid type";
	  }
	  
	  /** Returns the name of the LibraryCategory that members of this class
	     * are in, "Grid Family".
	     * @return a name of the LibraryCategory that members of this class are in */
	    public String getLibraryCategoryName()
	    { return "Grid Family"; }

	    /** Returns the class representing a LibraryCategory that members are in,
	     * which is the GridFamilyType.Value class
	     * @return the class representing a LibraryCategory that members are in */
	    public Class getLibraryCategoryClass()
	    {
	      // "$Value" is the binary name of the nested Value class, which Class.forName requires.
	      return gridFamilyValueClass == null ? (gridFamilyValueClass =
	        loadClass("gov.zenleza.mims.cse.parameter.GridFamilyType$Value")) : 
	          gridFamilyValueClass;
	    }
	    
	    /**
	     * Lookup failures become NoClassDefFoundError, an Error, so callers need no
	     * checked-exception handling.
	     */
	    static Class loadClass(String name)
	    {
	      try
	      {
	        return Class.forName(name);
	      }
	      catch(ClassNotFoundException e)
	      {
	        throw(new NoClassDefFoundError(e.getMessage()));
	      }
	    }
	    
 
	   /**
	    * Cell editor that shows an Edit button. It reads the row's value when editing starts and
	    * writes it back to the Table on stop or cancel.
	    */
	   public static class GridFamButtonEditor extends JButton
		    implements TableCellEditor
		  {
		    protected Vector listeners;
		    protected Value originalValue;
		    protected Value newValue;
		    protected Table table;
		    protected int row;
		    protected int column;
	     
               private final GridFamilyType owner;

		    public GridFamButtonEditor(GridFamilyType owner)
		    {
			      super("Edit");// this class extends JButton
			      this.owner = owner;
			      addActionListener(
			      new ActionListener()
			      {
			        public void actionPerformed(ActionEvent e)
			        {
			          edit();
			        }
			      });
			      listeners = new Vector();
			      // Losing focus counts as finishing the edit, so the current newValue is written
			      // to the table.
			      addFocusListener(
			      new FocusListener()
			      {
			        public void focusGained(FocusEvent e)
			        {

			        }
			        public void focusLost(FocusEvent e)
			        { fireEditingStopped(); }
			      });
		    }
		    /** Returns a component that is used to edit a instance of a
		        multipart value.
		        @param t the table that is editing a value. Must be a Table
		        @param v the value being edited
		        @param isSelected is the cell to be rendered selected
		        @param r the row of the table being edited
		        @param c the column of the table being edited
		        @returns the Component that the Table should use to edit
		        the value*/
		    public Component getTableCellEditorComponent(JTable t, Object v,
			          boolean isSelected, int r, int c)
			    {
			      // The table must be a Table, not just a JTable. Any other table throws
			      // ClassCastException.
			      table = (Table) t;
			      row = r;
			      column = c;
			      originalValue = (Value)table.getParameter(row);
			      // newValue starts as the same object as the original value. It is replaced only
			      // when the row has no value yet.
			      newValue = originalValue;
			      return this;
			    }
			   
                   /** Cancels the editing, and restores the original value in 
                        the Table */
                   public void cancelCellEditing()
		    { fireEditingCanceled(); }

		    /**
		     * The edited value is not returned here. It reaches the table through
		     * table.setParameter in fireEditingStopped.
		     */
		    public Object getCellEditorValue()
		    { return Auxiliary.instance; }
			    
                    /** Called to see if event is to start the edit */
		    public boolean isCellEditable(EventObject anEvent)
		    { return true; }
			    
                    /** Called to see if the event should select the cell which
                        in this case means that the default editor should not
                        be used. */
		    public boolean shouldSelectCell(EventObject anEvent)
		    { return true; }
			   
                   /** Tell listeners that editing stopped and set the value of
                        the parameter in the Table */
		    public boolean stopCellEditing()
		    {
		      fireEditingStopped();
		      return true;
		    }
			    
                /** Adds a cell editor listener */
		    public void addCellEditorListener(CellEditorListener l) 
		    { listeners.addElement(l); }

		    public void removeCellEditorListener(CellEditorListener l) 
		    { listeners.removeElement(l); }
			      
	         /** Cancels the editing, and restores the original value in 
                        the Table. Tells listeners that editing was
                        canceled */
		    protected void fireEditingCanceled()
		    {
			      // The value read when editing began is written back before listeners hear of the
			      // cancel.
			      table.setParameter(originalValue, row);
			      ChangeEvent event = new ChangeEvent(this);
			      // Listeners are called in reverse order of registration.
			      for (int i = listeners.size() - 1; i >= 0; i--)
			          ((CellEditorListener) listeners.elementAt(i)).
			          editingCanceled(event);
			      
		    }

		   
		    protected void fireEditingStopped()
		    { 
			      // The value is stored in the table before listeners are told that editing
			      // stopped.
			      table.setParameter(newValue, row);
			      ChangeEvent event = new ChangeEvent(this);
			      for (int i = listeners.size() - 1; i >= 0; i--)
			          ((CellEditorListener) listeners.elementAt(i)).
			          editingStopped(event);
		    }
			   
		    void edit()
		    {
			     
			      // A row with no value gets a new grid family named after the row's parameter
			      // type. It is used from then on, even if the edit is later cancelled.
			      if(newValue == null)
			      {
				        String name = table.getParameterType(row).getName();
				        GridFamily gd = new GridFamily(name);
				        newValue = new Value(gd);
			      }
			      //edit the grid family from the table
			      newValue.get().editFromTable(this, true);
		    }
		  }

	   /**
	    * Wraps a GridFamily. The constructors keep whatever is passed, and getValueName calls
	    * family.getName() without a null check.
	    */
	   public static class Value extends AbstractParameterValue
		  {
	     protected GridFamily family;
	  
	  
         static final long serialVersionUID = 1l;
	  
	     /** Create a grid family parameter value
		 * @param value the value */
	     public Value(GridFamily value) 
	     {
	   	 family = value;
		  }

	     /** Create a grid family parameter value
		 * @param valueName value name */
	     public Value(String valueName)
		  { family = new GridFamily(valueName); }

	     /** Returns the value represented by this parameter value */
	     public GridFamily get()
		  { return family; }

	     public String getValueName()
		  { return family.getName(); }
           
               
		  }
	
}
