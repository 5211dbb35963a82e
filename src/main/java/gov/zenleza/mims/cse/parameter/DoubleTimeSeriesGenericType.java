/*
 * Defines a parameter type for generic floating-point time series whose values carry units. The
 * units decide whether another parameter type or a value can be accepted. In a parameter table,
 * the value cell shows only placeholder text. A shared "Set"/"Edit" button in the auxiliary column
 * opens a time-series editor, and a non-null result is kept in storedValue. set() later pushes
 * that stored value into output module references, and isReady reports whether one exists. The
 * static createDataSetIfc wraps a value as a date-indexed data set that must be opened before
 * reading and closed afterwards. Class objects are looked up lazily and cached in static fields
 * shared by all instances.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.analysisengine.tree.DataSetIfc;
import gov.zenleza.mims.analysisengine.tree.DateDataSetIfc;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.library.Project;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.mims.units.Units;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class DoubleTimeSeriesGenericType
    extends AbstractParameterType
    implements DoubleTimeSeriesType,
               HasActiveAuxiliaryColumn,
               ValueFromLibrary,
               HasToolTip,
               IsAutoSettable,
               HasSpecialParameterEditor {

    /**
     * Fixed serial version; the two button fields below are transient, so after deserialization
     * they are null and get rebuilt on the next auxiliary render.
     */
    static final long serialVersionUID = 1;

    /**
     * Copied into each value before it is edited, and replaced by the edited value's units
     * afterwards, so compatibility checks follow the last edit.
     */
    protected Units units;
    /**
     * Written by editAdditionalInfo and by the auxiliary editor when editing yields a value; read
     * by isReady, getConfiguredValue and set.
     */
    protected DoubleTimeSeriesValue storedValue;

    transient AuxiliaryCellEditor auxiliaryButton;
    transient JButton auxiliaryRenderer;

//_____________________________________________________________________________
    public DoubleTimeSeriesGenericType (String name, Units units) {
        super(name);
        this.units = units;
    }
//_____________________________________________________________________________
    public DoubleTimeSeriesGenericType (String name) {
        // Units default to a StringUnits built from fixed text until the user edits them.
        this(name, StringUnits.create("not set"));
    }
//_____________________________________________________________________________
    public Units getUnits() {return units;}
//_____________________________________________________________________________
    public void setUnits(Units units) {this.units = units; }
//_____________________________________________________________________________
    public String getToolTipText() {
        return "Selected " + this.getLibraryCategory();
    }
//_____________________________________________________________________________
    public void edit(java.awt.Window window,
    		         boolean editable, CommandProcessor cp) {

        // Substituting a fresh processor for null means the OK listener always has one whose
        // history it can clear.
        final CommandProcessor finalCp = (cp == null)?new CommandProcessor():cp;
    	
        // Finds the editor that owns the pressed button, then copies back its description and
        // rebuilds units from the field text.
        ActionListener okListener = new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    	    SimpleTypeEditor stt =
			SimpleTypeEditor.getEditorFromButton((java.awt.Component) e.getSource());

    	    description = stt.getDescription();

    	    String text = stt.getFieldText();
    	    units = StringUnits.create(text);
            if (finalCp != null) finalCp.clearHistory();
    	}
        };

    	// The editor starts from the current units text; the title says "Edit" or "View" depending
    	// on editable.
    	SimpleTypeEditor.apply(window, "Units", units.toString(), false, okListener,
                                (editable?"Edit ":"View ") + getName(), editable, this);
        }
//_____________________________________________________________________________
    public String getLibraryCategory() {return "Floating Point Time Series (generic)"; }
//_____________________________________________________________________________
    public String isAssignableFrom(ParameterType target) {


   	    // Resolved once and cached in a static field, so every instance shares the lookup.
   	    if (doubleTimeSeriesTypeClass == null) {
	       doubleTimeSeriesTypeClass = classForName("gov.zenleza.mims.cse.parameter.DoubleTimeSeriesType");
	    }

   	    // A null return means compatible; the target is accepted only if it implements
   	    // DoubleTimeSeriesType and its units are assignable to ours, otherwise a message explains
   	    // which check failed.
   	    if (doubleTimeSeriesTypeClass.isAssignableFrom(target.getClass()) ) {
    	    if (getUnits().isAssignableFrom(((DoubleTimeSeriesType) target).getUnits())) {
    		    return null;
    	    }
    	    return "The parameter units are not compatible.  Units ["+
        		    getUnits().toString()+ "] are not compatible with ["+
        		    ((DoubleTimeSeriesType) target).getUnits().toString()+"].";
        }
    	return "The parameter types are not compatible.";
        }
//_____________________________________________________________________________
    public String isSatisfiedBy(ParameterValue value) {
	// A null value also fails instanceof, so it reports "Invalid type" as well.
	if (!(value instanceof DoubleTimeSeriesValue)) {
	    return "Invalid type";
	}

	Units u = ((DoubleTimeSeriesValue) value).getUnits();
	// A value with no units is rejected before the assignability test is tried.
	if (u == null || !getUnits().isAssignableFrom(u)) {
	    return "Units of parameter are not compatible";
	}
	return null;
        }
//_____________________________________________________________________________
    public java.awt.Component getValueTableCellRendererComponent(
    	JTable table,
    	ParameterValue value,
    	boolean isSelected, boolean hasFocus,
    	int row, int column)
    {
    	// The series content is never shown in the cell, only this placeholder, or empty text when
    	// there is no value.
    	String s = (value == null)?"":"series of values";

        // Uses the table's default String renderer so the placeholder looks like any other text
        // cell.
        if (stringClass == null) stringClass = classForName("java.lang.String");

        return table.getDefaultRenderer(stringClass).getTableCellRendererComponent
            (table, s, isSelected, hasFocus, row, column);
    }
//_____________________________________________________________________________
    public TableCellEditor getValueTableCellEditor(ParameterType type) {
    	// No inline editor for the value column; values are set through the auxiliary button
    	// column.
    	return null;
    }
//_____________________________________________________________________________
    public void accept(ParameterTypeVisitor visitor, ParameterValue value) {
        // The cast throws ClassCastException if the value is not a DoubleSeriesValue.
        visitor.dispatch(this, (DoubleSeriesValue) value);
    }
//_____________________________________________________________________________
    public boolean shouldEnable(ParameterReference v) {
    	return true;
    }
//_____________________________________________________________________________
    public java.awt.Component getAuxiliaryValueTableCellRendererComponent(
    	        Table table,
    	        ParameterValue value,
    	        boolean isSelected, boolean hasFocus,
    	        int row, int column)
    {
        // One editor button and one renderer button, created on first render, serve every row.
        // The editor getter below returns null until a cell has been rendered once.
        if (auxiliaryButton == null) {
        	auxiliaryButton = new AuxiliaryCellEditor(this, "Edit");
        }
        if (auxiliaryRenderer == null) {
        	auxiliaryRenderer = new JButton("Edit");
        }
        auxiliaryRenderer.setText(table.getParameter(row) == null?"Set":"Edit");

        return auxiliaryRenderer;
    }
//_____________________________________________________________________________
    public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType type) {
        // Returns the single shared editor; null until the auxiliary renderer has run once.
        return auxiliaryButton;
    }
//_____________________________________________________________________________
    public boolean isReady(ParameterReference parameterReference) {
        return (storedValue != null);
    }
//_____________________________________________________________________________
    public DoubleTimeSeriesValue getConfiguredValue() {
        return storedValue;
    }
//_____________________________________________________________________________
    public void set(ParameterReference parameterReference) throws Exception {

        // Only output module references are affected; input and other references return without
        // any change.
        if ((parameterReference instanceof ModuleParameterReference) &&
            ((ModuleParameterReference) parameterReference).isOutput()) {

            if (storedValue != null) {
                parameterReference.setParameterValue(storedValue, false);
            } else if (((ModuleParameterReference) parameterReference).isRequired()) {
                String name = parameterReference.getParameterType().getName();
                throw new Exception("Value of required Parameter [" + name +
                "] cannot be set because type properties are not defined");
            }
        }
    }
//_____________________________________________________________________________
    public boolean canEditAdditionalInfo(ParameterReference v, boolean forEdit) {
    	// Additional info can be edited only for output module references; forEdit does not affect
    	// the answer.
    	if ((v instanceof ModuleParameterReference) &&
    		((ModuleParameterReference) v).isOutput()) {
    		return true;
    	}

    	return false;
    }
//_____________________________________________________________________________
    public  void editAdditionalInfo(ParameterReference v) {

        // On first use, a new member named "<name> value" is created in the "Floating Point Time
        // Series" category, limited to the compatible class; creation may return null, which the
        // next check handles.
        if (storedValue == null) {

            storedValue =
        	(DoubleTimeSeriesValue) Project.createMemberOfType(getName()+" value",
        		     "Floating Point Time Series",
        		     (compatibleWithGenericTimeSeriesClass == null)?
                     (compatibleWithGenericTimeSeriesClass = classForName("gov.zenleza.mims.cse.parameter.CompatibleWithGenericTimeSeries")):
                      compatibleWithGenericTimeSeriesClass);
        }

    	if (storedValue != null) {
            // Units and reference are set before editing so the editor starts from this type's
            // units; the edit result replaces storedValue, so a null result clears it.
            storedValue.setUnits(getUnits());
    		storedValue.setParameterReference(v);
    		storedValue = ((CompatibleWithGenericTimeSeries) storedValue).edit((java.awt.Frame) null, true);
    	}

        // Units are adopted and the reference updated only when the reference already has a value;
        // any exception from that update is ignored, and storedValue stays as edited.
        if (storedValue != null && v.getParameterValue() != null) {
            setUnits(storedValue.getUnits());

        	try {v.setParameterValue(storedValue, true);} catch (Exception e) {}
        }
    }
//_____________________________________________________________________________
    public String getLibraryCategoryName() {return "DoubleTimeSeriesValue"; }
//_____________________________________________________________________________
    public Class getLibraryCategoryClass() {
        // Same lazy, shared caching as the other class lookups.
        return (doubleTimeSeriesValueClass == null)?(doubleTimeSeriesValueClass=classForName("gov.zenleza.mims.cse.parameter.DoubleTimeSeriesValue")):doubleTimeSeriesValueClass;
    }
//_____________________________________________________________________________
    public ParameterValue createParameter(Object object) {
    	// Any other object, including null, produces no parameter.
    	if (object instanceof DoubleTimeSeriesValue) {
	    return (DoubleTimeSeriesValue) object;
    	}
    	return null;
    }
//_____________________________________________________________________________
    public static List getTimeZones(boolean includeDaylightSavings) {

        // Builds a sorted list of short zone IDs, optionally with their daylight-time short names.
        String[] tz = TimeZone.getAvailableIDs();
        List v = new ArrayList();
        for (int i = 0; i<tz.length; i++) {


            // Keeps only IDs that are three characters long after trimming, e.g. "UTC" is kept and
            // "America/New_York" is skipped.
            if (tz[i].trim().length() == 3) {
                   v.add(tz[i]);

                if (includeDaylightSavings) {
		             // For zones that use daylight time, the short daylight display name is added
		             // right after the ID.
		             TimeZone tzo = TimeZone.getTimeZone(tz[i]);
                     if (tzo.useDaylightTime()) {
        	            v.add(tzo.getDisplayName(true, TimeZone.SHORT));
                     }
                }
             }

        }

        // Natural string order over the mixed IDs and display names.
        Collections.sort(v);
        return v;
    }
//_____________________________________________________________________________
    public ParameterValue editParameter(ParameterValue value, ParameterReference v) {
    	// Any non-null value of another type falls through and returns null.
    	if (value == null || value instanceof DoubleTimeSeriesValue) {
    	    if (value == null) {
                value =
        	    (DoubleTimeSeriesValue) Project.createMemberOfType(getName()+" value",
        		         "Floating Point Time Series", (compatibleWithGenericTimeSeriesClass == null)? (compatibleWithGenericTimeSeriesClass = classForName("gov.zenleza.mims.cse.parameter.CompatibleWithGenericTimeSeries")):compatibleWithGenericTimeSeriesClass);
    	    }


        	// Creation can return null, in which case nothing is edited.
        	if (value != null) {
    		    value.setParameterReference(v);
            	((DoubleTimeSeriesValue) value).setUnits(getUnits());
    		    DoubleTimeSeriesValue result =
                    ((CompatibleWithGenericTimeSeries) value).edit((java.awt.Frame) null, true);

            	// The edited units become this type's units; unlike editAdditionalInfo, the result
            	// is returned to the caller rather than kept in storedValue.
            	if (result != null) setUnits(result.getUnits());

            	return result;
    		}
    	}

    	return null;
    }
//_____________________________________________________________________________
    public static DataSetIfc createDataSetIfc(DoubleSeriesType type,
    					     DoubleSeriesValue value) {

        // The two casts throw ClassCastException for mismatched arguments, and the catch passes it
        // on unchanged.
        try {
	   final DoubleTimeSeriesType ftype = (DoubleTimeSeriesType) type;
	   final DoubleTimeSeriesValue fvalue = (DoubleTimeSeriesValue) value;
	   return new DateDataSetIfc() {
	   	// Each adapter tracks its own open state; count stays -1 until open runs.
	   	boolean isOpen = false;
	   	int count = -1;

		public String getName() { return ftype.getName(); }

		public String getUnits() { return fvalue.getUnits().toString();}

		// The size is available only while open, and comes from the snapshot taken at open.
		public int getNumElements() throws Exception {
		    if (!isOpen) throw new Exception("Invalid Series not open");
		    return count;
		}

		// Opening twice throws; size is captured once here, so reads are bounds-checked against
		// the size at open time.
		public void open() throws Exception {
		    if (isOpen) throw new Exception("Dataset is already open");
		    fvalue.open();
		    count = fvalue.size();
		    isOpen = true;
		}

		// Closing requires a prior open; count keeps its last value but is unusable until
		// reopened.
		public void close() throws Exception {
		    if (!isOpen) throw new Exception("Dataset has not been opened");
		    fvalue.close();
		    isOpen = false;
		}

		// With count 5, n = 4 reads the last element, n = 5 throws NoSuchElementException, and n =
		// -1 throws a plain Exception.
		public double getElement(int n) throws Exception, java.util.NoSuchElementException {
		    if (!isOpen) throw new Exception("Dataset has not been opened");
		    if (n < 0) throw new Exception("Invalid index number");
		    if (n >= count) throw new java.util.NoSuchElementException("Invalid index number");
		    return fvalue.getValue(n);
		}

		// Same open and bounds rules as getElement, but returns the timestamp at that index.
		public java.util.Date getDate(int n) throws Exception, java.util.NoSuchElementException {
		    if (!isOpen) throw new Exception("Dataset has not been opened");
		    if (n < 0) throw new Exception("Invalid index number");
		    if (n >= count) throw new java.util.NoSuchElementException("Invalid index number");
		    return fvalue.getDate(n);
		}

		// Passes through the type's description text.
		public String getContentDescription() {
		    return ftype.getDescription();
		}
	   };
        } catch (Throwable e) {
            throw e;
        }
    }
//_____________________________________________________________________________
    public static class AuxiliaryCellEditor
    	extends JButton
        implements TableCellEditor
    {
    	/**
    	 * Registered listeners are notified from last to first in both fire methods.
    	 */
    	protected Vector listeners;
    	/**
    	 * origValue is the row's value when editing began and is restored on cancel; newValue is
    	 * written back on stop.
    	 */
    	protected DoubleTimeSeriesValue origValue;
        protected DoubleTimeSeriesValue newValue;
    	protected Table table;
    	protected int row, column;
        /**
         * The owning type receives non-null results as storedValue and adopts the edited units.
         */
        private final DoubleTimeSeriesGenericType owner;

    	public AuxiliaryCellEditor(DoubleTimeSeriesGenericType owner, String s) {
            super(s);
            this.owner = owner;
            final AuxiliaryCellEditor mySelf = this;
            // A click runs the modal edit and then commits its result, even when the result is
            // null.
            addActionListener(
        	    new ActionListener() {
		            public void actionPerformed(ActionEvent e) {
        	                newValue = mySelf.edit();
        	                mySelf.fireEditingStopped();
                        }
                    });

            listeners = new Vector();

            // Losing focus also commits; without a click newValue still equals origValue, so the
            // row is rewritten unchanged.
            addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
                    mySelf.fireEditingStopped();
                }
            });
        }
//_____________________________________________________________________________
        public Component getTableCellEditorComponent(JTable table,
        					     Object value,
        					     boolean isSelected,
                                                     int row, int column) {
    	    // Assumes the JTable is a Table; any other table type causes a ClassCastException
    	    // here.
    	    this.table = (Table) table;
    	    this.row = row;
    	    this.column = column;

    	    // Both start as the row's current value, so stopping without a click rewrites the same
    	    // value.
    	    newValue = origValue = (DoubleTimeSeriesValue) this.table.getParameter(row);
    	    setText(origValue == null ? "Set" : "Edit");

    	    return this;
        }
//_____________________________________________________________________________
        public void cancelCellEditing() {fireEditingCanceled();}
//_____________________________________________________________________________
        public Object getCellEditorValue() { return null;}
//_____________________________________________________________________________
        public boolean isCellEditable(EventObject event) { return true; }
//_____________________________________________________________________________
        public boolean shouldSelectCell(EventObject event) { return true; }
//_____________________________________________________________________________
        public boolean stopCellEditing() {
    	    // Stopping always succeeds and commits newValue.
    	    fireEditingStopped();
    	    return true;
        }
//_____________________________________________________________________________
        public void addCellEditorListener(CellEditorListener l) {
	        listeners.addElement(l);
	    }
//_____________________________________________________________________________
	    public void removeCellEditorListener(CellEditorListener l) {
	        listeners.removeElement(l);
	    }
//_____________________________________________________________________________
	    protected void fireEditingCanceled() {
	    	// Cancelling puts the value from the start of editing back into the row before
	    	// listeners are told.
	    	table.setParameter(origValue, row);

	        ChangeEvent e = new ChangeEvent(this);
	        for (int i=listeners.size()-1; i>=0; i--) {
	    	    ((CellEditorListener) listeners.elementAt(i)).editingCanceled(e);
	        }
	    }

    	protected void fireEditingStopped() {
    	    // Writes the result into the row and tells the model that this single row changed so
    	    // it repaints.
    	    table.setParameter(newValue, row);
    	    ((PRDataModel) table.getModel()).fireTableRowsUpdated(row, row);

    	    // After a commit, a later cancel restores this committed value; a null result clears
    	    // the row but leaves owner.storedValue as it was.
    	    origValue = newValue;
            if (newValue != null)
                owner.storedValue = newValue;;

    	    ChangeEvent e = new ChangeEvent(this);
    	    for (int i=listeners.size()-1; i>= 0; i--) {
                ((CellEditorListener) listeners.elementAt(i)).editingStopped(e);
    	    }
        }
//_____________________________________________________________________________
        final DoubleTimeSeriesValue edit() {
            // Edits the row's existing value, or creates a fresh member the same way
            // editAdditionalInfo does when the row is empty.
            DoubleTimeSeriesValue value = origValue;

    		if (value == null) {
                value =
        		    (DoubleTimeSeriesValue) Project.createMemberOfType(
                        owner.getName()+" value",
					    "Floating Point Time Series",
					    (compatibleWithGenericTimeSeriesClass == null)? (compatibleWithGenericTimeSeriesClass =
                      classForName("gov.zenleza.mims.cse.parameter.CompatibleWithGenericTimeSeries")):compatibleWithGenericTimeSeriesClass);
	        }

        	if (value != null) {

                    value.setUnits(owner.getUnits());
        	    		// The reference comes from the table model for the row being edited.
        	    		value.setParameterReference(((PRDataModel) table.getModel()).getParameterReference(row));

        	    		DoubleTimeSeriesValue value1 =
        	    			((CompatibleWithGenericTimeSeries)value).edit((java.awt.Frame) null, true);

                    // The owner adopts the edited units only when the edit returned a value.
                    if (value1 != null) owner.setUnits(value1.getUnits());

        	    		return value1;
        		}

        		// A failed creation returns null, which the commit then writes into the row.
        		return null;
    	}
    }
//_____________________________________________________________________________
    static Class doubleTimeSeriesTypeClass;
    static Class stringClass;
    static Class compatibleWithGenericTimeSeriesClass;
    static Class doubleTimeSeriesValueClass;

    /**
     * Turns the checked ClassNotFoundException into an error, so lookups can be used inside
     * expressions; the message is kept.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
