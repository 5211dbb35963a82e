package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluationException;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * ParameterType whose values are chosen from a list of strings.
 */
public class StringChoiceType extends StringRenderable {

    static final long serialVersionUID = 1L;

    protected ArrayList selection = new ArrayList();

    protected boolean shouldSort = false;

    protected boolean isEditable;

    /**
     * Dialog outcome for edit(): -1 while an editable dialog is open and undecided, 5 to save, 6
     * to discard. It is transient, like cellEditor, so neither is serialized, and a deserialized
     * type rebuilds its editor on first render.
     */
    transient int valueUpdated;

    /**
     * Shared combo box editor, built lazily from selection, shouldSort and isEditable at first
     * render. Only a saved edit() clears it, so setAvailableChoices, setShouldSort or setEditable
     * do not reach an editor that already exists.
     */
    private transient TableCellEditor cellEditor;

    /**
     * Constructs a StringChoiceType with the provided name.
     * 
     * @param name name of the parameter type.
     */
    public StringChoiceType(String name) {
        super(name);
    }

    /**
     * Returns a String indicating why this Object and the specifed parameter are not compatible, or null if the parameter can be assigned to this Object.
     * <p>
     * ParameterValues of this class are assignable only if the underlying parameter type and the list of choices are the same.
     * 
     * @param t ParameterType to check the compatibility with.
     * @return String indicating why this Object and the specifed parameter are not compatible, or null if the parameter can be assigned to this Object.
     */
    public String isAssignableFrom(ParameterType t) {
        String types = null;
        // The Class object is looked up once and cached in a static field.
        if (stringChoiceTypeClass == null) {
            stringChoiceTypeClass = classForName("gov.zenleza.mims.cse.parameter.StringChoiceType");
        }
        // Subclasses of StringChoiceType pass this check too. A null t throws
        // NullPointerException.
        if (stringChoiceTypeClass.isAssignableFrom(t.getClass())) {
            // check for choices
            if (getAvailableChoices().size() != ((StringChoiceType) t).getAvailableChoices().size()) {
                types = "List of available choices for " + getLibraryCategory() + " do not match.";
            } else if (!((StringChoiceType) t).getAvailableChoices().containsAll(getAvailableChoices())) {
                types = "List of available choices for " + getLibraryCategory() + " do not match.";
            }
        } else {
            types = "The parameter types are not compatible.";
        }
        return types;
    }

    /**
     * Gets a String indicating the category of the library.
     * 
     * @return String indicating the category of the library.
     */
    public String getLibraryCategory() {
        return "String Choice Parameter Type";
    }

    /**
     * Returns a String indicating why the provided value is not valid for this parameter type, or null if the specified parameter is valid for this parameter type.
     * 
     * @param value parameter value to check for validity.
     * @return String indicating why the provided value is not valid for this parameter type, or null if the specified parameter is valid for this parameter type.
     */
    public String isSatisfiedBy(ParameterValue value) {
        String validityString = null;
        if (!(value instanceof Value)) {
            validityString = "Invalid type";
        } else {
            String v = ((Value) value).getUnevaluatedString();
            // An editable type accepts any text. Otherwise the raw, unevaluated string must equal
            // one of the choices exactly. A null value fails the instanceof test and reports
            // "Invalid type".
            if (!isEditable) {
                if (!getAvailableChoices().contains(v)) {
                    validityString = "Parameter value [" + v + "] is not a valid choice";
                }
            }
        }
        return validityString;
    }

    /**
     * Determines if this StringChoiceType is editable.
     * 
     * @return true if this StringChoiceType is editable.
     */
    public boolean isEditable() {
        return isEditable;
    }

    /**
     * Shows a dialog box for editing the data associated with this StringChoiceType.
     * 
     * @param parent parent window used in displaying the dalog box.
     * @param editable true if the editting is permitted.
     * @param commandProcessor a command processor (not used).
     */
    public void edit(Window parent, boolean editable, CommandProcessor commandProcessor) {
        // A read-only dialog starts as a discard, so closing its window neither prompts nor saves.
        valueUpdated = editable ? -1 : UserInteractor.NO;
        // All edits go to this copy. selection is replaced only on a save, so Cancel or a declined
        // prompt leaves the type unchanged.
        final ArrayList copy = new ArrayList(selection);
        // parent must be a Frame or null, otherwise the cast throws ClassCastException.
        final MDialog jdSelection = new MDialog((Frame) parent, "Edit " + getLibraryCategory(), true);
        final JCheckBox jcbSort = new JCheckBox("", shouldSort);
        final JCheckBox jcbEdit = new JCheckBox("", isEditable);
        final JTable jtChoices = createEditTable(copy);
        final JButton jbInsert = new JButton("<html><u>I</u>nsert Row</html>");
        final JButton jbDelete = new JButton("<html><u>D</u>elete Row</html>");
        jbInsert.setMnemonic('I');
        jbDelete.setMnemonic('D');
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        double screenWidth = screenDim.getWidth();
        double screenHeight = screenDim.getHeight();
        // The dialog takes half the screen width and two thirds of its height, centered. On a
        // 1920x1080 screen it is 960x720 at (480, 180).
        int frameWidth = (int) (screenWidth / 2);
        int frameHeight = (int) (screenHeight / 1.5);
        jdSelection.setBounds((int) ((screenWidth - frameWidth) / 2), (int) ((screenHeight - frameHeight) / 2), frameWidth, frameHeight);
        jdSelection.setResizable(true);
        Container cp = jdSelection.getContentPane();
        cp.setLayout(new BorderLayout());
        jdSelection.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (valueUpdated == -1) {
                    // Ending a pending cell edit first writes its text into copy, so that text is
                    // part of what the prompt may save. Only a prompt result of 5 saves.
                    if (jtChoices.isEditing()) {
                        jtChoices.getCellEditor().stopCellEditing();
                    }
                    valueUpdated = DefaultUserInteractor.get().selectOption("User prompt", "Save Changes to Parameter Type?", UserInteractor.YES_NO, UserInteractor.YES);
                }
                jdSelection.setVisible(false);
            }
        });
        final JTextArea jtaDesc = new JTextArea(this.getDescription(), 5, 60);
        jtaDesc.setLineWrap(true);
        jtaDesc.setCaretPosition(0);
        jtaDesc.setEditable(true);
        jtaDesc.setBackground(Color.white);

        JButton jbOK = new JButton("OK");
        // OK is the only control that sets valueUpdated to 5 directly, so a read-only dialog never
        // saves.
        jbOK.setEnabled(editable);
        jbOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jtChoices.isEditing()) {
                    jtChoices.getCellEditor().stopCellEditing();
                }
                valueUpdated = UserInteractor.YES;
                jdSelection.setVisible(false);
            }
        });

        JButton jbCancel = new JButton("Cancel");
        jbCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jtChoices.isEditing()) {
                    jtChoices.getCellEditor().stopCellEditing();
                }
                valueUpdated = UserInteractor.NO;
                jdSelection.setVisible(false);
            }
        });
        Box panel = new Box(BoxLayout.Y_AXIS);
        panel.add(Box.createVerticalStrut(10));
        panel.add(new LabeledField("Description:"));
        panel.add(new JScrollPane(jtaDesc, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        panel.add(Box.createVerticalStrut(10));
        panel.add(new LabeledField("View Sorted List During Selection:", jcbSort, new JLabel("Editable ComboBox:"), jcbEdit));
        panel.add(Box.createVerticalStrut(10));

        JPanel p = new JPanel(new BorderLayout());
        p.setBackground(Color.gray);
        p.setBorder(BorderFactory.createEtchedBorder());
        p.add(new JScrollPane(jtChoices), BorderLayout.CENTER);
        JPanel jpEdit = new JPanel(new FlowLayout());
        jpEdit.add(jbInsert);
        jpEdit.add(jbDelete);
        p.add(jpEdit, BorderLayout.SOUTH);

        // Listen for changes in the selection
        jtChoices.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {

                // Intermediate events are skipped while the selection is still being dragged.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                // Delete requires both a selected row and an editable dialog.
                jbDelete.setEnabled(jtChoices.getSelectedRowCount() > 0 && editable);
            }
        });

        jbInsert.setEnabled(editable);
        jbInsert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // the row to which to add the new item
                int row = jtChoices.getSelectedRowCount() > 0 ? jtChoices.getSelectedRow() + 1 : copy.size();
                // row is taken before the editor is stopped and defaults to the end of the list.
                // With three rows and row 1 selected, the blank goes in at index 2. With nothing
                // selected, it goes in at index 3.
                if (jtChoices.isEditing()) {
                    jtChoices.getCellEditor().stopCellEditing();
                }

                // A single space, not an empty string, is the placeholder for a new choice.
                copy.add(row, " ");
                jtChoices.clearSelection();
                jtChoices.revalidate();
                // Selecting the new row fires the selection listener, which enables Delete when
                // the dialog is editable.
                jtChoices.setRowSelectionInterval(row, row);
                jtChoices.repaint();

                if (jtChoices.getRowCount() == 1) {
                    // got an empty table
                    jtChoices.editCellAt(0, 0);
                    if (jtChoices.isEditing()) {
                        jtChoices.getCellEditor().stopCellEditing();
                    }

                }

            }
        });

        jbDelete.setEnabled(false); // button is enabled when the user clicks on a row
        jbDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jtChoices.isEditing()) {
                    jtChoices.getCellEditor().stopCellEditing();
                }
                // Delete is enabled only while a row is selected, so getSelectedRow is a valid
                // index here. Clearing the selection afterwards disables the button again.
                copy.remove(jtChoices.getSelectedRow());
                jtChoices.clearSelection();
                jtChoices.revalidate();
                jtChoices.repaint();
            }
        });

        JPanel jpOKCancel = new JPanel(new FlowLayout());
        jpOKCancel.add(jbOK);
        jpOKCancel.add(jbCancel);

        cp.add(panel, BorderLayout.NORTH);
        cp.add(p, BorderLayout.CENTER);
        cp.add(jpOKCancel, BorderLayout.SOUTH);

        // Everything below relies on show() returning only after one of the handlers has hidden
        // the dialog and set valueUpdated.
        jdSelection.show();
        // check if values updated
        if (valueUpdated == UserInteractor.YES) {
            // Ok button clicked, else cancel hit or windowClosing and values not
            // saved
            shouldSort = jcbSort.isSelected();
            isEditable = jcbEdit.isSelected();
            setDescription(jtaDesc.getText());
            selection.clear();
            selection.addAll(copy);
            // Dropping the editor makes the next render rebuild the combo box from the new
            // choices, sort flag and editable flag.
            cellEditor = null;
        }
        jdSelection.dispose();
    }

    /**
     * Create and return a JTable that can be used to edit the elements in choiceList
     */
    private JTable createEditTable(List choiceList) {
        String columnNames[] = { "Choices" };
        Class columnClasses[] = { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass };
        // The model reads and writes choiceList itself, so cell edits land directly in the
        // caller's list.
        AbstractTableModel tableModel = new AbstractTableModel() {
            public int getColumnCount() {
                return 1;
            }

            public int getRowCount() {
                return choiceList.size();
            }

            public Object getValueAt(int row, int col) {
                return choiceList.get(row);
            }

            public String getColumnName(int col) {
                return columnNames[col];
            }

            public Class getColumnClass(int col) {
                return columnClasses[col];
            }

            public boolean isCellEditable(int row, int col) {
                return true;
            }

            public void setValueAt(Object value, int row, int col) {
                choiceList.set(row, value);
                this.fireTableCellUpdated(row, col);
            }
        };
        
        JTable jtChoices = new JTable(tableModel);
        jtChoices.setBackground(MIMSProperties.getNonHighLightColor());
        jtChoices.setSelectionBackground(MIMSProperties.getHighLightColor());
        jtChoices.setSelectionForeground(Color.black);
        jtChoices.setGridColor(Color.black);
        jtChoices.setRowSelectionAllowed(true);
        // edit and release the first cell once
        jtChoices.editCellAt(0, 0);
        // On an empty list editCellAt returns false without starting an edit, so nothing is
        // stopped.
        if (jtChoices.isEditing()) {
            // force edit to complete
            jtChoices.getCellEditor().stopCellEditing();
        }
        return jtChoices;
    }

    /**
     * Returns the text associated with value.
     * 
     * @param value parameter value to be converted to, and returned as text.
     * @return text of Object value.
     */
    public String getValueAsText(ParameterValue value) {
        String s = "";
        if (value != null && value instanceof Value) {
            s = ((Value) value).getUnevaluatedString();
        }
        return s;
    }

    /**
     * Returns a String describing this object.
     * 
     * @return a String describing this object.
     */
    public String getToolTipText() {
        return "Select text from List.";
    }

    /**
     * Sets the list of available choices for the StringChoiceType.
     * 
     * @param selection List of available choices for the StringChoiceType.
     */
    public void setAvailableChoices(List selection) {
        this.selection.clear();
        this.selection.addAll(selection);
    }

    /**
     * Sets the list of available choices for the StringChoiceType.
     * 
     * @param sel List of available choices for the StringChoiceType.
     */
    public void setAvailableChoices(String[] sel) {
        ArrayList list = new ArrayList(sel.length);
        for (int i = 0; i < sel.length; i++) {
            list.add(sel[i]);
        }
        setAvailableChoices(list);
    }

    /**
     * Gets the list of available choices for the StringChoiceType.
     * 
     * @return List of available choices for the StringChoiceType.
     */
    public List getAvailableChoices() {
        return new ArrayList(selection);
    }

    /**
     * Sets if the list selection is sorted.
     * 
     * @param shouldSort true if the list selection is sorted.
     */
    public void setShouldSort(boolean shouldSort) {
        this.shouldSort = shouldSort;
    }

    /**
     * Returns true if the list selection is sorted.
     * 
     * @return true if the list selection is sorted.
     */
    public boolean getShouldSort() {
        return shouldSort;
    }

    /**
     * Sets if the list selection is editable.
     * 
     * @param isEditable true if the list selection is editable.
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * Gets if the list selection is editable.
     * 
     * @return true if the list selection is editable.
     */
    public boolean getEditable() {
        return isEditable;
    }

    /*------------------------- Parameter table support ------------------------------------------------*/

    /**
     * Returns the Component to be used to draw the cell. The shared combo box cell editor is created on first use. If the value is not set, the parameter in
     * the Table is set to null.
     * 
     * @param table the table being rendered
     * @param value the ParameterValue for the cell to be rendered
     * @param isSelected true if the cell is selected
     * @param hasFocus true if the cell has focus
     * @param row row index of the cell
     * @param column column index of the cell
     * @return button showing the unevaluated text of the value, or "Not Set".
     */
    public Component getValueTableCellRendererComponent(JTable table, ParameterValue value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Inside a Table, the value passed in is ignored in favour of the row's stored parameter.
        if (table instanceof Table) {
            value = ((Table) table).getParameter(row);
        }
        String s = (value == null || !(value instanceof Value)) ? "Not Set" : ((Value) value).getUnevaluatedString();
        if (cellEditor == null) {
            // create the cell editor - it is the same for all rows
            ArrayList list = new ArrayList(selection);
            if (shouldSort) {
                Collections.sort(list);
            }
            list.add(0, "Not Set");
            Vector v = new Vector(list.size());
            for (int i = 0; i < list.size(); i++) {
                v.add(new Value((String) list.get(i)));
            }
            cellEditor = new ComboBoxCellEditor(this, new JComboBox(v.toArray()));
            ((ComboBoxCellEditor) cellEditor).setEditable(isEditable);
        }
        // Anything shown as "Not Set" that is not already null is replaced with null. This covers
        // a non-Value object and a Value whose text is "Not Set", including the one picked from
        // the combo's first entry.
        if ((table instanceof Table) && (s.equals("Not Set")) && (value != null)) {
            ((Table) table).setParameter(null, row); // "Not Set" must refer to a null object
        }
        return new JButton(s);
    }

    /**
     * Returns the Component that is used to edit the cell.
     * 
     * @param parameterType is determined by the table cell renderer routine.
     * @return combo box editor
     */
    public TableCellEditor getValueTableCellEditor(ParameterType parameterType) {
        // This returns null until the renderer has run once for this type.
        return cellEditor;
    }

    /**
     * Creates a parameter value based on the specified String argument.
     * 
     * @param value String representation of a parameter value.
     * @return parameter value based on the specified String argument.
     * @throws Exception any errors
     */
    public ParameterValue createParameterFromText(String value) throws Exception {
        return new Value(value);
    }

    /**
     * Indicates if the ParameterType represents a number.
     * 
     * @return false, this class does not represent a number.
     */
    boolean doesRepresentNumber() {
        return false;
    }

    /**
     * Visitor pattern.
     * 
     * @param v visitor.
     * @param value parameter value.
     */
    public void accept(ParameterTypeVisitor v, ParameterValue value) {
        v.dispatch(this, (Value) value);
    }

    /**
     * Gets the value of the named parameter, which must be a StringChoiceType value.
     * 
     * @param parameterDisplayName String name of param
     * @param searchLocationHint may be null
     * @param listOfPossibleReferences containing both parameterReferences and parameterValues in order to properly resovle the parameter references.
     * @return the evaluated value of the parameter
     * @throws Exception if the parameter cannot be found, is not set, or cannot be evaluated
     */
    public static String getValue(String parameterDisplayName, Object searchLocationHint, List listOfPossibleReferences) throws Exception {
        ParameterReference reference = ParameterReference.findWithException(parameterDisplayName, searchLocationHint, listOfPossibleReferences);
        // A value of another parameter type makes this cast throw ClassCastException.
        StringChoiceType.Value value = (StringChoiceType.Value) reference.getParameterValue();
        if (value == null) {
            throw new ParameterNotSetException(reference);
        }
        return value.getValue();
    }

    /**
     * Gets the value of the named parameter, which must be a StringChoiceType value, or the default value if the parameter is not set.
     * 
     * @param parameterDisplayName String name of param
     * @param searchLocationHint may be null
     * @param listOfPossibleReferences containing both parameterReferences and parameterValues in order to properly resovle the parameter references.
     * @param defaultValue value returned if the parameter is not set
     * @return the evaluated value of the parameter, or defaultValue
     * @throws Exception if the parameter cannot be found or cannot be evaluated
     */
    public static String getValueOrDefault(String parameterDisplayName, Object searchLocationHint, List listOfPossibleReferences, String defaultValue) throws Exception {
        ParameterReference reference = ParameterReference.findWithException(parameterDisplayName, searchLocationHint, listOfPossibleReferences);
        StringChoiceType.Value value = (StringChoiceType.Value) reference.getParameterValue();
        // Only a null value yields the default. A set value that fails to evaluate still throws.
        if (value == null) {
            return defaultValue;
        }
        return value.getValue();
    }

    /*---------------------------------- Value class --------------------------------------*/
    // Note: must maintain compatibility on deserialization
    /**
     * ParameterValue for ParameterType.
     */
    public static class Value extends AbstractParameterValue implements EvaluatableString {
        protected String value;

        static final long serialVersionUID = 1L;

        /**
         * Constructs value with specified String.
         * 
         * @param value String to use as value.
         */
        public Value(String value) {
            this.value = value;
        }

        /** {@inheritDoc} */
        public String getValue() throws EvaluationException {
            String tmp = value;
            // Only text containing "${" is evaluated. Anything else, including null, is returned
            // unchanged.
            if (tmp != null && tmp.indexOf("${") >= 0) {
                if (parameterReference == null) {
                    throw new EvaluationException(new StringBuffer().append("Cannot evaluate value [").append(value).append("] parameterReference not defined").toString());
                }
                if (parameterReference.getParameterSpecifier() == null) {
                    throw new EvaluationException(new StringBuffer().append("Cannot evaluate value [").append(value).append("] ParameterSpecifier not defined").toString());
                }
                ParameterEvaluator pe = null;
                try {
                    pe = parameterReference.getParameterSpecifier().getParameterEvaluator();
                    return pe.getEvaluatedText(value);
                } catch (Exception e) {
                    // The evaluator is released here only on failure.
                    if (pe != null) {
                        // attempt to release evaluator
                        pe.release();
                    }

                    // A null exception message is replaced by an empty string rather than the text
                    // "null".
                    throw new EvaluationException(new StringBuffer().append("Cannot evaluate value [").append(value).append("] ").append(e.getMessage() != null ? e.getMessage() : "").toString());
                }
            }
            return value;
        }

        /** {@inheritDoc} */
        public String getUnevaluatedString() {
            return value;
        }

        /** {@inheritDoc} */
        public String getEvaluatedString() {
            // This falls back to the raw text when evaluation fails for any reason.
            String evaluated = getUnevaluatedString();
            try {
                evaluated = getValue();
            } catch (Exception e2) {
                // ignore
            }
            return evaluated;

        }

        /**
         * Returns string representation of this object.
         * 
         * @return string representation of this object.
         */
        public String toString() {
            return value;
        }
    } // end value class

    /*---------------------------- ComboBoxCellEditor --------------------------------------*/
    /**
     * CellEditor that uses a combo box.
     */
    public static class ComboBoxCellEditor extends DefaultCellEditor {

        protected Vector listeners;

        protected Value origValue;

        protected Value newValue;

        protected Table table;

        protected int row;

        protected int column;

        protected JComboBox comboBox;
        
        private final StringChoiceType owner;

        /**
         * Creates a cell editor that uses a combo box.
         * 
         * @param owner the StringChoiceType this editor belongs to.
         * @param jComboBox JComboBox.
         */
        public ComboBoxCellEditor(StringChoiceType owner, final JComboBox jComboBox) {
            super(jComboBox);
            this.owner = owner;
            this.comboBox = jComboBox;
            listeners = new Vector();
            // Every selection change ends the edit and commits the selection, including a change
            // made in code.
            comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fireEditingStopped();
                }
            });
            comboBox.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                }

                public void focusLost(FocusEvent e) {
                    fireEditingStopped();
                }
            });
        }

        /**
         * Enables comboBox to be altered, if true.
         * 
         * @param editable Enables comboBox to be altered, if true.
         */
        public void setEditable(boolean editable) {
            comboBox.setEditable(editable);
        }

        /*---------------------------- javax.swing.CellEditor implementations --------------------------------------*/

        /**
         * Returns the combo box, set to the current value of the edited row.
         * 
         * @param t table.
         * @param value not currently used.
         * @param isSelected true if the cell is to be rendered with highlighting.
         * @param row row index of the cell being edited.
         * @param column column index of the cell being edited.
         * @return the combo box.
         */
        public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row, int column) {
            // table, row and column must be set before setSelectedItem. Selecting an item can fire
            // the action listener, which calls fireEditingStopped and writes through these fields.
            // The cast requires a Table; any other JTable throws ClassCastException.
            this.table = (Table) t;
            this.row = row;
            this.column = column;
            origValue = (Value) table.getParameter(row);
            newValue = origValue;
            comboBox.setSelectedItem(origValue);
            return comboBox;
        }

        /**
         * Cancels the edtiing and fires ChangeEvent.
         */
        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        /**
         * Not implemented.
         * 
         * @return null.
         */
        public Object getCellEditorValue() {
            return null;
        }

        /**
         * @param anEvent event from a mouse.
         * @return true.
         */
        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        /**
         * @param anEvent event from a mouse.
         * @return true.
         */
        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        /**
         * Ends editing session and fires ChangeEvent.
         * 
         * @return true.
         */
        public boolean stopCellEditing() {
            fireEditingStopped();
            return true;
        }

        /**
         * Adds a listener for a ChangeEvent.
         * 
         * @param l listener.
         */
        public void addCellEditorListener(CellEditorListener l) {
            listeners.addElement(l);
        }

        /**
         * Removes a listener for a ChangeEvent.
         * 
         * @param l listener.
         */
        public void removeCellEditorListener(CellEditorListener l) {
            listeners.removeElement(l);
        }

        /*---------------------------------------*/

        /**
         * Fires editingCanceled() to all listeners.
         */
        protected void fireEditingCanceled() {
            // This restores the value held when editing began, or the last committed one.
            table.setParameter(origValue, row);
            comboBox.setSelectedItem(origValue);
            ChangeEvent ce = new ChangeEvent(this);
            // Listeners are notified from the most recently added backwards.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((CellEditorListener) listeners.elementAt(i)).editingCanceled(ce);
            }
        }

        /**
         * Fires editingStopped() to all listeners.
         */
        protected void fireEditingStopped() {
            Object obj = comboBox.getSelectedItem();
            // A null selection commits nothing, but listeners are still told that editing stopped.
            if (obj != null) {
                // An editable combo can return typed text as a String, which is wrapped in a new
                // Value. Otherwise the item is one of the Value objects built by the renderer.
                if (obj instanceof String) {
                    newValue = new Value((String) obj);
                } else {
                    newValue = (Value) obj;
                }
                // The model must be a PRDataModel for the cast below. origValue then follows the
                // committed value, so a later cancel restores that value instead of the one from
                // when editing began.
                table.getModel().setValueAt(newValue, row, column);
                ((PRDataModel) table.getModel()).fireTableRowsUpdated(row, row);
                origValue = newValue;
            }
            ChangeEvent ce = new ChangeEvent(this);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((CellEditorListener) listeners.elementAt(i)).editingStopped(ce);
            }
        }
    } // end ComboBoxCellEditor class

    static Class stringChoiceTypeClass = null;

    static Class stringClass = null;

    /**
     * The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError, so the lazy
     * lookups need no throws clause.
     */
    static Class classForName(String clas) {
        try {
            return Class.forName(clas);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
