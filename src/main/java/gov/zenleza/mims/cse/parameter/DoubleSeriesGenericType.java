/*
 * Describes a parameter type whose values are series of doubles carrying units, and links the
 * type's units to those values. Units are edited as text in a simple dialog. Values are created as
 * project library members and then edited through their own edit method, and each edit that
 * returns a value copies its units back onto the type. Compatibility checks compare units, tables
 * show a value as its element count, and a button column edits values and records each non-null
 * result in the shared storedValue. Static helpers wrap a value as a data set and open it in a
 * viewer dialog, and class objects are loaded once and cached in static fields.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.analysisengine.gui.DataSetViewer;
import gov.zenleza.mims.analysisengine.tree.DataSetIfc;
import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.library.Project;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.mims.units.Units;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class DoubleSeriesGenericType extends AbstractParameterType
        implements DoubleSeriesType, HasActiveAuxiliaryColumn, ValueFromLibrary,
        HasToolTip, IsAutoSettable, HasSpecialParameterEditor {

    static final long serialVersionUID = 1;

    /**
     * Replaced by edit(), and by every value edit that returns a value; isAssignableFrom and
     * isSatisfiedBy check compatibility against it.
     */
    protected Units units;
    /**
     * Null until a value is created or committed; isReady depends only on it, set() pushes it to
     * output references, and AuxiliaryCellEditor writes each non-null committed value here.
     */
    protected DoubleSeriesValue storedValue;

    /**
     * Transient, so both buttons are null after deserialization until the auxiliary renderer runs
     * again and rebuilds them.
     */
    transient AuxiliaryCellEditor auxiliaryButton;
    transient JButton auxiliaryRenderer;

    public DoubleSeriesGenericType(String name, Units units) {
        super(name);
        this.units = units;
    }

    /**
     * Units start as string units built from "not set" until the user edits them.
     */
    public DoubleSeriesGenericType(String name) {
        this(name, StringUnits.create("not set"));
    }


    /**
     * Get the units of the series.
     * @return the units of the series
     */
    public Units getUnits() {
        return units;
    }

    public void setUnits(Units units) {
        this.units = units;
    }

    /**
     * A null processor is replaced by a fresh one so the listener always has one to clear. The
     * listener finds the editor through the clicked button, takes its description and text, and
     * replaces the units with string units built from that text. The dialog title starts with
     * "Edit " or "View " depending on editable, so a read-only call on a type named Flow shows
     * "View Flow".
     */
    public void edit(Window owner, boolean editable, CommandProcessor processor) {
        final CommandProcessor finalProcessor =
                (processor == null) ? new CommandProcessor() : processor;

        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                final SimpleTypeEditor editor =
                        SimpleTypeEditor.getEditorFromButton((Component) event.getSource());

                description = editor.getDescription();
                String newValueString = editor.getFieldText();

                units = StringUnits.create(newValueString);
                if (finalProcessor != null) {
                    finalProcessor.clearHistory();
                }
            }
        };

        SimpleTypeEditor.apply(owner,
                "Units",
                units.toString(),
                false,
                al,
                ((editable) ? "Edit " : "View ") + getName(),
                editable,
                this);
    }

    public String getLibraryCategory() {
        return "Floating Point Series (generic)";
    }

    public String getLibraryCategoryName() {
        return "DoubleSeriesValue";
    }

    /**
     * Lazily filled cache for the class returned by getLibraryCategoryClass.
     */
    static Class doubleSeriesValueClass;

    /**
     * The first call loads the class by name and stores it, and later calls reuse the cached
     * object.
     */
    public Class getLibraryCategoryClass() {
        return (doubleSeriesValueClass == null) ? (doubleSeriesValueClass = loadClass("gov.zenleza.mims.cse.parameter.DoubleSeriesValue")) : doubleSeriesValueClass;
    }

    /**
     * Only DoubleSeriesValue items are accepted. Any other object, including null, yields null.
     */
    public ParameterValue createParameter(Object selectedItem) {
        if (selectedItem instanceof DoubleSeriesValue) {
            return (DoubleSeriesValue) selectedItem;
        }
        return null;
    }

    public String getToolTipText() {
        return "Selected " + getLibraryCategory();
    }

    /**
     * Readiness ignores the reference and depends only on whether a stored value exists.
     */
    public boolean isReady(ParameterReference parameterReference) {
        return (storedValue != null);
    }

    public DoubleSeriesValue getConfiguredValue() {
        return storedValue;
    }

    /**
     * Acts only on output module references. A stored value is assigned with the flag false. A
     * required output with no stored value throws, and optional outputs or non-output references
     * are left unchanged.
     */
    public void set(ParameterReference parameterReference) throws Exception {
        if (parameterReference instanceof ModuleParameterReference &&
                ((ModuleParameterReference) parameterReference).isOutput()) {
            if (storedValue != null) {
                parameterReference.setParameterValue(storedValue, false);
            } else if (((ModuleParameterReference) parameterReference).isRequired()) {
                throw new Exception("Value of required Parameter [" + parameterReference.getParameterType().getName() + "] cannot be set because type properties are not defined");
            }
        }
    }

    /**
     * The editable flag is ignored; only output module references qualify.
     */
    public boolean canEditAdditionalInfo(ParameterReference parameter, boolean editable) {
        return (parameter instanceof ModuleParameterReference &&
                ((ModuleParameterReference) parameter).isOutput());
    }

    /**
     * Creates a library member with the compatible-series class if no value is stored yet.
     */
    public void editAdditionalInfo(ParameterReference parameterReference) {
        if (storedValue == null) {
            storedValue = (DoubleSeriesValue) Project.createMemberOfType(getName() + " value", "Floating Point Series", compatibleClass == null ? (compatibleClass = loadClass("gov.zenleza.mims.cse.parameter.CompatibleWithGenericDoubleSeries")) : compatibleClass);
        }

        if (storedValue != null) {
            storedValue.setUnits(getUnits());
            storedValue.setParameterReference(parameterReference);
            // The result of the value's own editor replaces storedValue, so a null result clears
            // it and isReady then returns false.
            storedValue = ((CompatibleWithGenericDoubleSeries) storedValue).edit((Frame) null, true);
        }

        // Synchronizes only when the reference already holds a value; any exception from the
        // assignment is swallowed, leaving the reference unchanged.
        if (storedValue != null && parameterReference.getParameterValue() != null) {
            setUnits(storedValue.getUnits());
            // did edit so synch the parameterValue
            try {
                parameterReference.setParameterValue(storedValue, true);
            } catch (Exception e) {
                // This will occur if the parameterValue cannot take
                //      the parameterValue
            }
        }
    }

    /**
     * Returns null when compatible, otherwise a message. The other type's class must implement
     * DoubleSeriesType, and then this type's units must be assignable from the other's units.
     */
    public String isAssignableFrom(ParameterType other) {
        if ((doubleSeriesTypeClass == null ? (doubleSeriesTypeClass = loadClass("gov.zenleza.mims.cse.parameter.DoubleSeriesType")) : doubleSeriesTypeClass).isAssignableFrom(other.getClass())) {
            if (getUnits().isAssignableFrom(((DoubleSeriesType) other).getUnits())) {
                return null;
            } else {
                return ("The parameter units are not compatible.  Units [" +
                        getUnits().toString() + "] are not compatible with [" +
                        ((DoubleSeriesType) other).getUnits().toString() + "].");
            }
        } else {
            return "The parameter types are not compatible.";
        }
    }

    /**
     * Null means satisfied. A null value fails the instanceof test and gives "Invalid type", and a
     * series with null units is rejected.
     */
    public String isSatisfiedBy(ParameterValue parameterValue) {
        String result = null;

        if (!(parameterValue instanceof DoubleSeriesValue)) {
            result = "Invalid type";
        } else {
            Units pvUnits = ((DoubleSeriesValue) parameterValue).getUnits();
            if ((pvUnits == null) || !(getUnits().isAssignableFrom(pvUnits))) {
                result = "Units of parameter are not compatible";
            }
        }
        return result;
    }

    static Class stringClass;


    /**
     * A series of 12 entries is shown as "12 values" and a null value as an empty string, both
     * drawn by the table's default String renderer.
     */
    public Component getValueTableCellRendererComponent(
            JTable table, ParameterValue parameterValue,
            boolean isSelected, boolean hasFocus, int row, int column) {
        String displayString = (parameterValue == null) ?
                "" :
                ((DoubleSeriesValue) parameterValue).size() + " values";

        return table.getDefaultRenderer(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getTableCellRendererComponent(
                table,
                displayString,
                isSelected,
                hasFocus,
                row, column);
    }

    /**
     * No inline editor is offered for the value column; values are edited through the auxiliary
     * button column instead.
     */
    public TableCellEditor getValueTableCellEditor(ParameterType type) {
        return null;
    }

    /**
     * A value that is not a DoubleSeriesValue makes the cast throw ClassCastException; null passes
     * the cast.
     */
    public void accept(ParameterTypeVisitor visitor, ParameterValue value) {
        visitor.dispatch(this, (DoubleSeriesValue) value);
    }

    public boolean shouldEnable(ParameterReference parameterReference) {
        return true;
    }

    /**
     * A button used as a table cell editor. A click runs edit() and then commits, and losing focus
     * also commits. The edited value goes straight into the table via setParameter, which is why
     * getCellEditorValue returns null.
     */
    public static class AuxiliaryCellEditor extends JButton
            implements TableCellEditor {

        /**
         * Listeners are notified from last to first.
         */
        protected Vector listeners;
        protected DoubleSeriesValue origValue;
        protected DoubleSeriesValue newValue;

        /**
         * The JTable handed in is cast to Table, so any other table class causes a
         * ClassCastException.
         */
        protected Table table;
        protected int row;
        protected int column;

        private final DoubleSeriesGenericType seriesType;

        public AuxiliaryCellEditor(final DoubleSeriesGenericType seriesType,
                                   String editLabel) {
            super(editLabel);


            this.seriesType = seriesType;

            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    newValue = edit();
                    fireEditingStopped();
                }
            });

            listeners = new Vector();

            // Match on the cellEditor's focus instead..
            addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent focusEvent) {
                    // No-op
                }

                public void focusLost(FocusEvent focusEvent) {
                    fireEditingStopped();
                }
            });
        }

        /**
         * Records the cell position and takes the row's current parameter as both the original and
         * the pending value. The label reads "Set" when the row is empty and "Edit" otherwise.
         */
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {


            this.table = (Table) table;
            this.row = row;
            this.column = column;
            origValue = (DoubleSeriesValue) this.table.getParameter(row);
            newValue = origValue;
            setText(origValue == null ? "Set" : "Edit");

            return this;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        public Object getCellEditorValue() {
            return null;
        }

        public boolean isCellEditable(EventObject anEvent) {

            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public boolean stopCellEditing() {
            fireEditingStopped();
            return true;
        }

        public void addCellEditorListener(CellEditorListener l) {
            listeners.addElement(l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            listeners.removeElement(l);
        }

        /**
         * Restores origValue to the row. Because every commit advances origValue, a cancel after a
         * commit restores the last committed value, not the one from when editing began.
         */
        protected void fireEditingCanceled() {
            table.setParameter(origValue, row);
            ChangeEvent ce = new ChangeEvent(this);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((CellEditorListener) listeners.elementAt(i)).editingCanceled(ce);
            }
        }

        /**
         * Writes newValue, even if null, and fires a row update so the model re-reads it.
         * Advancing origValue keeps a later cancel from reverting this commit.
         */
        protected void fireEditingStopped() {

            // Force the table model to retrieve the new value..
            table.setParameter(newValue, row);

            ((PRDataModel) table.getModel()).fireTableRowsUpdated(row, row);

            origValue = newValue;


            // A null result is written to the table but never clears the type's stored value.
            if (newValue != null) {
                // Store the stored value separately, so later
                // we can use this even if the parameter changes.
                seriesType.storedValue = newValue;
            }

            ChangeEvent ce = new ChangeEvent(this);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((CellEditorListener) listeners.elementAt(i)).editingStopped(ce);
            }
        }

        /**
         * Starts from the original value, or from a new library member when the row is empty. It
         * then applies the type's units and the row's parameter reference before running the
         * value's own editor. On a non-null result the units are copied back onto the type. The
         * result may be null, and the caller then writes null into the row.
         */
        final DoubleSeriesValue edit() {

            DoubleSeriesValue tAuxiliaryValue = origValue;

            if (tAuxiliaryValue == null) {
                tAuxiliaryValue = (DoubleSeriesValue) Project.createMemberOfType(seriesType.getName() + " value", "Floating Point Series", compatibleClass == null ? (compatibleClass = loadClass("gov.zenleza.mims.cse.parameter.CompatibleWithGenericDoubleSeries")) : compatibleClass);
            }

            if (tAuxiliaryValue != null) {
                tAuxiliaryValue.setUnits(seriesType.getUnits());
                tAuxiliaryValue.setParameterReference(((PRDataModel) table.getModel()).getParameterReference(row));

                tAuxiliaryValue =
                        ((CompatibleWithGenericDoubleSeries) tAuxiliaryValue).edit((Frame) null, true);

                if (tAuxiliaryValue != null) {
                    seriesType.setUnits(tAuxiliaryValue.getUnits());
                }
            }

            return tAuxiliaryValue;
        }
    }


    /**
     * Returns null until the auxiliary renderer has run at least once and created the editor.
     */
    public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType parameterType) {
        return auxiliaryButton;
    }

    /**
     * Lazily creates the editor and the renderer buttons on first render. One shared renderer
     * button is relabeled for each row it draws.
     */
    public Component getAuxiliaryValueTableCellRendererComponent(
            Table table, ParameterValue parameterValue,
            boolean isSelected, boolean hasFocus,
            int row, int column) {

        if (auxiliaryButton == null) {
            auxiliaryButton = new AuxiliaryCellEditor(this, "Edit");
        }
        if (auxiliaryRenderer == null) {
            auxiliaryRenderer = new JButton("Edit");
        }

        auxiliaryRenderer.setText((table.getParameter(row) == null) ? "Set" : "Edit");

        return auxiliaryRenderer;

    }

    /**
     * Accepts only null or a DoubleSeriesValue, and returns null for any other type. A null input
     * is replaced by a new library member before editing. Units are copied back only when the edit
     * returns a value, and storedValue is never touched here.
     */
    public ParameterValue editParameter(ParameterValue parameterValue, ParameterReference parameterReference) {

        if (parameterValue == null || parameterValue instanceof DoubleSeriesValue) {
            if (parameterValue == null) {
                parameterValue = (DoubleSeriesValue) Project.createMemberOfType(getName() + " value", "Floating Point Series", compatibleClass == null ? (compatibleClass = loadClass("gov.zenleza.mims.cse.parameter.CompatibleWithGenericDoubleSeries")) : compatibleClass);
            }

            if (parameterValue != null) {
                parameterValue.setParameterReference(parameterReference);
                ((DoubleSeriesValue) parameterValue).setUnits(getUnits());
                ParameterValue parameterValueNew = ((CompatibleWithGenericDoubleSeries) parameterValue).edit((Frame) null, true);
                if (parameterValueNew != null) {
                    setUnits((((DoubleSeriesValue) parameterValueNew).getUnits()));
                }

                return parameterValueNew;
            }
        }

        return null;
    }


    /**
     * Wraps a series as a data set with explicit open and close state. Opening twice or closing
     * while closed throws. Element access requires the set to be open and checks bounds against
     * the count taken at open: with 5 elements, getElement(-1) throws Exception and getElement(5)
     * throws NoSuchElementException. Labels are "row i" and need no open.
     */
    public static DataSetIfc createDataSetIfc(final DoubleSeriesType seriesType, final DoubleSeriesValue seriesValue) {
        return new LabeledDataSetIfc() {
            boolean isOpen = false;
            // Stays -1 until the first open; getNumElements refuses to return it while the set is
            // closed.
            int count = -1;

            public String getName() {
                return seriesType.getName();
            }

            public String getUnits() {
                return seriesValue.getUnits().toString();
            }

            public int getNumElements() throws Exception {
                if (!isOpen)
                    throw new Exception("Invalid Series not open");

                return count;
            }

            public void open() throws Exception {
                if (isOpen) {
                    throw new Exception("Dataset is already open");
                }
                seriesValue.open();
                // The size is captured once here, so later changes to the series are seen only
                // after closing and reopening.
                count = seriesValue.size();
                isOpen = true;

                return;
            }

            public void close() throws Exception {
                if (!isOpen) {
                    throw new Exception("Dataset has not been opened");
                }
                seriesValue.close();
                isOpen = false;
                return;
            }

            public double getElement(int i) throws Exception, NoSuchElementException {
                if (!isOpen) {
                    throw new Exception("Dataset has not been opened");
                }
                if (i < 0) {
                    throw new Exception("Invalid index number");
                }
                if (i >= count) {
                    throw new NoSuchElementException("Invalid index number");
                }
                return seriesValue.getValue(i);
            }

            public String getLabel(int i) throws Exception, NoSuchElementException {
                // No open-state or bounds check; any index, even negative, yields a label.
                return "row " + Integer.toString(i);
            }

            public String getContentDescription() {
                return seriesType.getDescription();
            }
        };
    }

    /**
     * For time series, every date is checked first and any null date aborts with an error
     * notification before a dialog is built. The data set factory is then chosen by the parameter
     * type, so time-series types use their own adapter.
     */
    public static void viewSeriesParameter(ParameterReference p) {
        DoubleSeriesType seriesType = (DoubleSeriesType) p.getParameterType();
        DoubleSeriesValue seriesValue = (DoubleSeriesValue) p.getParameterValue();

        if (seriesValue instanceof DoubleTimeSeriesValue) {
            try {
                seriesValue.open();
                int len = seriesValue.size();
                for (int i = 0; i < len; i++) {
                    if (((DoubleTimeSeriesValue) seriesValue).getDate(i) == null) {
                        throw new Exception("Invalid dates in series.");
                    }
                }
            } catch (Exception e) {
                DefaultUserInteractor.get().notifyOfException("Cannot View Series", e, UserInteractor.ERROR);
                return;
            }
            seriesValue.close();
        }

        DataSetIfc tDataSet;
        if (seriesType instanceof DoubleTimeSeriesType) {
            tDataSet = DoubleTimeSeriesGenericType.createDataSetIfc(seriesType, seriesValue);
        } else {
            tDataSet = DoubleSeriesGenericType.createDataSetIfc(seriesType, seriesValue);
        }

        DataSetIfc[] dataSets = new DataSetIfc[1];
        dataSets[0] = tDataSet;
        JDialog tJDialog = new JDialog();

        // The dialog takes one third of the screen width and two thirds of its height, centered.
        // On a 1920x1080 screen that gives 640x720 placed at (640, 180).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int dialogWidth = (int) (screenSize.getWidth() / 3.0);
        int dialogHeight = (int) (screenSize.getHeight() / 1.5);
        int x = (int) ((screenSize.getWidth() - dialogWidth) / 2.0);
        int y = (int) ((screenSize.getHeight() - dialogHeight) / 2.0);

        tJDialog.setBounds(x, y, dialogWidth, dialogHeight);
        tJDialog.setResizable(true);

        // If the viewer cannot be built, an error message appears and the empty dialog is still
        // shown.
        try {
            tJDialog.getContentPane().add(new DataSetViewer(tJDialog, dataSets));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(tJDialog, "Invalid dataSets", "Error Message", JOptionPane.ERROR_MESSAGE);
        }

        tJDialog.setVisible(true);
    }

    /**
     * Shared by every path that creates a value as a library member, including the nested editor.
     */
    static Class compatibleClass;
    static Class doubleSeriesTypeClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the lazy class
     * caches can call this inside expressions without a try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
