/*
 * Defines a parameter type for floating-point time series read from a delimited text file, holding
 * one committed Value in storedValue. edit() opens a modal dialog on a copy of that value and
 * refreshes the copy's label lists whenever the file name, delimiter or multiple-delimiter flag
 * changes. Only when the dialog ends with YES are the widget contents copied into storedValue, and
 * then into the type's own description and units. Tables show the value as a text summary and edit
 * it through AuxiliaryCellEditor, a button that edits the row's value and writes it back with
 * Table.setParameter. After a successful run, storedValue is handed to any module parameter
 * reference that still has no value.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.StringUnits;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.EventObject;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.python.core.PyException;

public class DoubleTimeSeriesFromDelimitedTextFileType extends AbstractDoubleTimeSeriesType 
                                                              implements HasPrePostExecutionDuties, IsFile {
  static final long serialVersionUID = 1;

  /**
   * Parallel to delimiterText, so index i of one array matches index i of the other (2 is "comma"
   * and ","); the delimiter combo box is built from delimiterText, so its selected index indexes
   * this array.
   */
  protected static final String[] delimiterCharacter =
                                {"\t", " ", ","};
  protected static final String[] delimiterText =
                                {"tab", "space", "comma"};
  /**
   * Committed value of this type; it stays null until the first OK or YES in edit() creates it,
   * and the cell editor and post-execution step both read it.
   */
  protected Value storedValue;

  /**
   * Dialog outcome, written by the button and window listeners and read after the modal setVisible
   * call returns.
   */
  transient int valueUpdated;
  /**
   * One editor instance per type object, handed out for every auxiliary cell of this type.
   */
  transient AuxiliaryCellEditor auxiliaryButton = new AuxiliaryCellEditor(this, "Set");
  transient JButton auxiliaryRenderer;

  public DoubleTimeSeriesFromDelimitedTextFileType(String name) {
    super(name);
  }

  public DoubleTimeSeriesFromDelimitedTextFileType(String libName,String desc) {
    super(libName,desc);
  }

  public String getLibraryCategory() {
    return "Floating Point Time Series (File)";
  }

  /**
   * Case-insensitive lookup from name to character, for example "Comma" gives ","; an unknown name
   * gives null.
   */
  public static String getDelimiterCharacter(String delimiterName) {
    for (int i=0;i<delimiterText.length;i++) {
      if (delimiterText[i].equalsIgnoreCase(delimiterName)) {
        return delimiterCharacter[i];
      }
    }
    return null;
  }

  /**
   * Reverse lookup, for example "\t" gives "tab"; any other string, such as ";", gives null.
   */
  public static String getDelimiterName(String delimiter) {
    for (int i=0;i<delimiterCharacter.length;i++) {
      if (delimiterCharacter[i].equalsIgnoreCase(delimiter)) {
        return delimiterText[i];
      }
    }
    return null;
  }

  protected void editValue(Table table, DoubleTimeSeriesValue value) {
  }

  /**
   * The type argument is ignored; the same button editor is returned every time.
   */
  public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType type) {
    return auxiliaryButton;
  }

  /**
   * Returns the File named by the parameterValue.
   * @param parameterValue ParameterValue
   * @return File of the parameterValue, otherwise null
   */
  public File getFile(ParameterValue parameterValue) {
    String filename;
    File file = null;
    // A null argument or any other value class fails this test, so the result is null; so is a
    // Value whose file name is null.
    if (parameterValue instanceof DoubleTimeSeriesFromDelimitedTextFileType.Value) {
      filename = ((DoubleTimeSeriesFromDelimitedTextFileType.Value)parameterValue).getFileName();
      file = filename!=null?new File(filename):null;
    }
    return file;
  }

  public Component getAuxiliaryValueTableCellRendererComponent(Table table, ParameterValue parameterValue,
      boolean isSelected, boolean hasFocus,
      int row, int column) {
    // auxiliaryButton is transient, so it is null after deserialisation and is rebuilt here. The
    // renderer has its own button, apart from the editor.
    if (auxiliaryButton == null) {
      auxiliaryButton = new AuxiliaryCellEditor(this, "Set");
    }
    if (auxiliaryRenderer == null) {
      auxiliaryRenderer = new JButton("Set");
    }
    // Same rule the editor uses: "Set" when the row has no parameter yet, "Edit" when it has one.
    auxiliaryRenderer.setText(table.getParameter(row)==null?"Set":"Edit");
    // Enabling of the editor button is only decided when storedValue has a reference. Otherwise
    // it keeps whatever enabled state it had before. The renderer button's enabled state is set
    // by Table.AuxiliaryRenderer after this returns.
    if (storedValue != null && storedValue.parameterReference != null) {
      auxiliaryButton.setEnabled(shouldEnable(storedValue.parameterReference));
    }
    return auxiliaryRenderer;
  }

  /**
   * Buttons are enabled only for parameters that are not themselves references to another
   * parameter.
   */
  public boolean shouldEnable(ParameterReference reference) {
    return !reference.isParameterAReference();
  }

  public void edit(Window parent, boolean modifiable, CommandProcessor commandProcessor) {
    // -1: editable and not yet answered, 5: OK, 6: cancel
    valueUpdated = modifiable?-1:UserInteractor.NO;
    // Offered as choices only; the combo box is made editable below, so any other pattern can be
    // typed.
    String dateFmts[] = {"yyyy/MM/dd", "yyyyMMdd", "MM/dd/yyyy", "MMddyyyy", "yyyyDDD", "yyyy/MM/dd HH:mm:ss",
        "yyyyMMdd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "MMddyyyy HH:mm:ss", "yyyyDDD HH:mm:ss"};

    Object[] timezones = DoubleTimeSeriesGenericType.getTimeZones(false).toArray();
    Value cloneVal;
    // The dialog's listeners change only this copy, so Cancel leaves storedValue as it was; if
    // cloning is refused, storedValue itself is edited.
    try {
      cloneVal = storedValue!= null?(Value)storedValue.clone():new Value();
    }
    catch (CloneNotSupportedException e) {
      cloneVal = storedValue;
    }
    final Value value = cloneVal;
    // Refreshed before the label lists are read from it, just as each listener refreshes after
    // changing a setting.
    value.refresh();
    // parent is cast, so it must be a Frame or null; the dialog is modal, so setVisible(true)
    // below blocks until a listener hides it.
    MDialog dialog = new MDialog((Frame)parent, "Edit "+getLibraryCategory(), true);
    final JTextField tfFileName = new JTextField(value.getFileName(), 40);
    final JComboBox cbDelimiter = new JComboBox(delimiterText);
    final JComboBox cbDateLabel = new JComboBox();
    final JComboBox cbDateFormat = new JComboBox(dateFmts);
    final JCheckBox cbDaylight = new JCheckBox("Apply Daylight Savings Adjustment");
    final JComboBox cbTimeZone =  new JComboBox(timezones);
    final JComboBox cbValueLabel = new JComboBox();
    final JTextField tfUnits = new JTextField(units.toString(), 10);
    final JCheckBox cbtreatMultipleDelimiterAsOne = new JCheckBox("Treat Multiple Delimiter As One");
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // Half the screen in each direction, centred: a 1920x1080 screen gives 960x540 at (480, 270).
    int width = (int)(d.getWidth()/2.0);
    int height = (int)(d.getHeight()/2.0);
    dialog.setBounds((int)((d.getWidth()-width)/2.0), (int)((d.getHeight()-height)/2.0),width, height);
    dialog.setResizable(true);
    Container contentPane = dialog.getContentPane();
    contentPane.setLayout(new BorderLayout());
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Only an editable dialog closed without OK or Cancel asks; the YES or NO answer goes
        // straight into valueUpdated, so YES commits just like OK.
        if (valueUpdated == -1) {
          valueUpdated = DefaultUserInteractor.get().selectOption("User prompt", "Save Changes to Parameter?", UserInteractor.YES_NO, UserInteractor.YES);
        }
        dialog.setVisible(false);
      }
    });
    tfFileName.addActionListener(new ActionListener() {
      // Pressing Enter only reloads the labels; the commit reads the text field directly. Once
      // removeAllItems clears the selection, the first label added becomes selected in both boxes.
      public void actionPerformed(ActionEvent e) {
        value.setFileName(tfFileName.getText());
        value.refresh();
        cbDateLabel.removeAllItems();
        String[] labels = value.getValueLabels();
        for (int i=0;i<labels.length;i++) {
          cbDateLabel.addItem(labels[i]);
        }
        cbValueLabel.removeAllItems();
        for (int i=0;i<labels.length;i++) {
          cbValueLabel.addItem(labels[i]);
        }
      }
    });

    cbDateLabel.setEditable(true);
    cbDateLabel.removeAllItems();
    // The same label list feeds both the date and the value combo box; each box then selects the
    // label stored in the value.
    String[] labels = value.getValueLabels();
    for (int i=0;i<labels.length;i++) {
      cbDateLabel.addItem(labels[i]);
    }
    cbDateLabel.setSelectedItem(value.getDateLabel());
    cbDateFormat.setEditable(true);
    cbDateFormat.setSelectedItem(value.getDateFormat());
    cbTimeZone.setSelectedItem(value.getTimeZone());
    // TimeZone.getTimeZone falls back to GMT for an unknown ID, so the tooltip then shows GMT's
    // name.
    if (value.getTimeZone() != null) {
      cbTimeZone.setToolTipText(TimeZone.getTimeZone(value.getTimeZone()).getDisplayName());
    } else {
      cbTimeZone.setToolTipText("");
    }
    cbTimeZone.addItemListener(new ItemListener() {
      // Fires once for the item deselected and once for the item selected, in that order, so the
      // tooltip ends on the new zone.
      public void itemStateChanged(ItemEvent e) {
        String tz = (String) e.getItem();
        cbTimeZone.setToolTipText(TimeZone.getTimeZone(tz).getDisplayName());
      }
    });
    cbDaylight.setSelected(value.getApplyDaylightSavings());
    cbValueLabel.removeAllItems();
    cbValueLabel.setEditable(true);
    for (int i=0;i<labels.length;i++) {
      cbValueLabel.addItem(labels[i]);
    }
    cbValueLabel.setSelectedItem(value.getValueLabel());

    // A delimiter missing from the table gives a null name and no selection; getSelectedIndex then
    // returns -1, which is read below as tab.
    cbDelimiter.setSelectedItem(getDelimiterName(value.getDelimiter()));
    cbDelimiter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int d_index = cbDelimiter.getSelectedIndex();
        // Index -1 (nothing selected) falls back to 0, the tab delimiter.
        d_index = d_index>=0?d_index:0;
        value.setDelimiter(delimiterCharacter[d_index]);
        value.refresh();
        cbDateLabel.removeAllItems();
        String[] labels = value.getValueLabels();
        for (int i=0;i<labels.length;i++) {
          cbDateLabel.addItem(labels[i]);
        }
        cbValueLabel.removeAllItems();
        for (int i=0;i<labels.length;i++) {
          cbValueLabel.addItem(labels[i]);
        }
      }
    });
    cbtreatMultipleDelimiterAsOne.setSelected(value.getTreatMultipleDelimiterAsOne());
    // Merging runs of delimiters can change the columns found, so the label lists are rebuilt the
    // same way as for a delimiter change.
    cbtreatMultipleDelimiterAsOne.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        value.setTreatMultipleDelimiterAsOne(cbtreatMultipleDelimiterAsOne.isSelected());
        value.refresh();
        cbDateLabel.removeAllItems();
        String[] labels = value.getValueLabels();
        for (int i=0;i<labels.length;i++) {
          cbDateLabel.addItem(labels[i]);
        }
        cbValueLabel.removeAllItems();
        for (int i=0;i<labels.length;i++) {
          cbValueLabel.addItem(labels[i]);
        }
      }
    });
    // Local area shadowing the description field; it is editable even when the dialog is not, but
    // its text is kept only on YES.
    final JTextArea description = new JTextArea(this.description, 15, 60);
    description.setLineWrap(true);
    description.setCaretPosition(0);
    description.setEditable(true);
    description.setBackground(Color.white);
    JButton okButton = new JButton("OK");
    // With OK disabled, only Cancel or closing the window remain, and both leave valueUpdated at
    // NO.
    okButton.setEnabled(modifiable);
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        valueUpdated = UserInteractor.YES;
        dialog.setVisible(false);
      }
    });
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        valueUpdated = UserInteractor.NO;
        dialog.setVisible(false);
      }
    });
    Box form = new Box(BoxLayout.Y_AXIS);
    form.add(Box.createVerticalStrut(10));
    form.add(new JLabel(""));
    form.add(new LabeledField("File Name: ", tfFileName));
    form.add(new LabeledField("Time Zone of Dates: ", cbTimeZone, cbDaylight));
    form.add(new LabeledField("Delimiter: ", cbDelimiter, cbtreatMultipleDelimiterAsOne));
    form.add(new LabeledField("Date label: ", cbDateLabel, new JLabel("Format:"), cbDateFormat));
    form.add(new LabeledField("Value label: ", cbValueLabel, new JLabel("Units:"), tfUnits));
    form.add(Box.createVerticalStrut(10));
    form.add(new LabeledField("Description:"));
    form.add(new JScrollPane(description, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
    contentPane.add(form, BorderLayout.NORTH);
    JPanel closePanel = new JPanel(new FlowLayout());
    closePanel.add(okButton);
    closePanel.add(cancelButton);
    contentPane.add(closePanel, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setVisible(true);
    // The commit reads the widgets rather than the working copy, so edits to the copy are not
    // carried over apart from what the widgets show.
    if (valueUpdated == UserInteractor.YES) {
      if (storedValue == null) {
        storedValue = new Value();
      }
      storedValue.setFileName(tfFileName.getText());
      storedValue.setDateLabel((String)cbDateLabel.getSelectedItem());
      storedValue.setDateFormat((String)cbDateFormat.getSelectedItem());
      String tZone = (String)cbTimeZone.getSelectedItem();
      storedValue.setTimeZone(tZone);
      storedValue.setApplyDaylightSavings(cbDaylight.isSelected());
      storedValue.setValueLabel((String)cbValueLabel.getSelectedItem());
      int d_index = cbDelimiter.getSelectedIndex();
      // Same -1-to-tab fallback as in the delimiter listener.
      d_index = d_index>=0?d_index:0;
      storedValue.setDelimiter(delimiterCharacter[d_index]);
      storedValue.setTreatMultipleDelimiterAsOne(cbtreatMultipleDelimiterAsOne.isSelected());
      // The description and units belong to the type, not to storedValue.
      this.description = description.getText();
      units = StringUnits.create(tfUnits.getText());
    }
    dialog.dispose();
  }

  public Component getValueTableCellRendererComponent(JTable table,
                                                      ParameterValue parameterValue,
                                                      boolean isSelected,
                                                      boolean hasFocus,
                                                      int row, int column) {
    String s;
    if (parameterValue == null) {
      s = "";
    } else {
      // A null value gives empty text; any other value must be a Value. A label "flow" shows
      // "Series of flow", and a blank label with 12 points shows "Series of 12 Elements".
      String valueLabel = ((Value)parameterValue).getValueLabel();
      if (valueLabel != null && valueLabel.trim().length() > 0) {
        s = "Series of "+valueLabel;
      } else {
        int numberOfValues = ((DoubleTimeSeriesValue)parameterValue).size();
        s = "Series of "+Integer.toString(numberOfValues)+" Elements";
      }
    }
    // pass the real work off to the real String renderer
    TableCellRenderer defaultRenderer = table.getDefaultRenderer(stringClass!=null?stringClass :
                                                                     (stringClass = loadClass("java.lang.String")));
    return defaultRenderer.getTableCellRendererComponent(table, s, isSelected, hasFocus, row, column);
  }

  /**
   * Display, at the given point on the screen, a popup with the result of
   * evaluating the passed expression. (The passed expression can have variables.)
   * @param parent AWT Component
   * @param parameterSpecifier supplies the evaluator
   * @param title String
   * @param expression String
   * @param x int PopupX position relative to passed coordinate system
   * @param y int PopupY position relative to passed coordinate system
   */
  protected void showEvaluatedString(Component parent, ParameterSpecifier parameterSpecifier,
                                     String title, String expression,
                                     int x, int y) {
    // Starts as the title plus the raw expression; a null expression appends as "null" and is
    // shown without evaluation.
    String msg = new StringBuffer().append(title).append(expression).toString();
    ParameterEvaluator parameterEvaluator = null;
    if (expression != null && expression.length() > 0) {
      try {
        // If getting the evaluator throws, parameterEvaluator stays null: a PyException then keeps
        // the raw message, and any other exception shows only its own message.
        parameterEvaluator = parameterSpecifier.getParameterEvaluator();
        String expressionEvaluated = parameterEvaluator.getEvaluatedText(expression);
        msg = new StringBuffer().append(title).append(expressionEvaluated).toString();
      }
      catch (PyException e) {
        msg = parameterEvaluator!=null?parameterEvaluator.getErrorMessage():msg;
      }
      catch (Exception e) {
        StringBuffer buffer = new StringBuffer().append(e.getMessage());
        if (parameterEvaluator != null) {
          buffer.append(", ").append(parameterEvaluator.getErrorMessage());
        }
        msg = buffer.toString();
      }
      // Release happens after success or any caught failure, and only when an evaluator was
      // obtained.
      if (parameterEvaluator != null)
        parameterEvaluator.release();
    }
    JPopupMenu tempMenu = new JPopupMenu();
    tempMenu.add(new JMenuItem(msg));
    tempMenu.show(parent, x, y);
  }

  public void performPreExecutionDuties(ParameterReference parameterReference) {
  }

  public void performPostSuccessfulExecutionDuties(ParameterReference parameterReference) {
    // Only a module reference that still has no value receives storedValue; a clone refusal is
    // swallowed and leaves the reference empty.
    if (storedValue != null && parameterReference instanceof ModuleParameterReference &&
        parameterReference.getParameterValue() == null) {
      try {
        parameterReference.setParameterValue(storedValue, false);
      }
      catch (CloneNotSupportedException e) {
      }
    }
  }

  /**
   * Lazily filled cache used by the value renderer, so Class.forName runs once per class load.
   */
  static Class stringClass;

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
//-----------------------------------------------------------------
  public static class Value extends DoubleTimeSeriesFromDelimitedTextFileValue {
    static final long serialVersionUID = 1L;
    public Value(String name) {
      super(name);
    }
    public Value() {
      super("unnamed");
    }
  }
//-----------------------------------------------------------------
  public static class AuxiliaryCellEditor extends JButton implements TableCellEditor {
    /**
     * Registered CellEditorListeners, notified from the last added to the first.
     */
    protected Vector listeners;
    protected Value origValue;
    protected Value newValue;
    protected Table table;
    protected int row;
    protected int column;
    /**
     * Supplies storedValue when there is no edited value to install.
     */
    private final DoubleTimeSeriesFromDelimitedTextFileType owner;

    public AuxiliaryCellEditor(DoubleTimeSeriesFromDelimitedTextFileType owner, String s) {
      super(s);
      this.owner = owner;
      addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The edit runs before the stop event. That event installs newValue in the row.
          newValue = (Value)newValue.edit((Frame)null, true);
          fireEditingStopped();
        }
      });

      listeners = new Vector();
      addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        }
        // Losing focus ends the edit and commits newValue the same way.
        public void focusLost(FocusEvent e) {
          fireEditingStopped();
        }
      });
    }

  //-----------------------------------------------------------------
    public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row, int column) {
      // The JTable must be a Table, or this cast throws; row and column are kept for the fire
      // methods.
      table = (Table)t;
      this.row = row;
      this.column = column;
      origValue = (Value)table.getParameter(row);
      // newValue is the row's own object, not a copy; an empty row starts from a fresh Value named
      // "new time series".
      newValue = origValue!=null?origValue:new Value("new time series");
      setText(origValue == null ? "Set" : "Edit");
      return this;
    }

  //-----------------------------------------------------------------
    public void cancelCellEditing() {
      // Puts origValue back into the row before telling the listeners.
      fireEditingCanceled();
    }

  //-----------------------------------------------------------------
    public Object getCellEditorValue() {
      return null;
    }

  //-----------------------------------------------------------------
    public boolean isCellEditable(EventObject e) {
      return true;
    }

  //-----------------------------------------------------------------
    public boolean shouldSelectCell(EventObject e) {
      return true;
    }

  //-----------------------------------------------------------------
    public boolean stopCellEditing() {
      fireEditingStopped();
      return true;
    }

  //-----------------------------------------------------------------
    public void addCellEditorListener(CellEditorListener l) {
      listeners.addElement(l);
    }

  //-----------------------------------------------------------------
    public void removeCellEditorListener(CellEditorListener l) {
      listeners.removeElement(l);
    }

  //-----------------------------------------------------------------
    protected void fireEditingCanceled() {
      // After an earlier stop, origValue holds the installed value, so cancelling restores that
      // value rather than the one first shown.
      table.setParameter(origValue, row);
      ChangeEvent changeEvent = new ChangeEvent(this);
      for (int i = listeners.size() - 1; i >= 0; i--) {
        ((CellEditorListener)listeners.elementAt(i)).editingCanceled(changeEvent);
      }
    }

  //-----------------------------------------------------------------
    protected void fireEditingStopped() {
      // The row takes the edited newValue, or the owner's storedValue when there is none. That
      // value also becomes the baseline for a later cancel.
      newValue = newValue!=null?newValue:owner.storedValue;
      table.setParameter(newValue, row);
      origValue = newValue;
      ChangeEvent changeEvent = new ChangeEvent(this);
      for (int i = listeners.size() - 1; i >= 0; i--) {
        ((CellEditorListener)listeners.elementAt(i)).editingStopped(changeEvent);
      }
    }
  } //end class AuxiliaryCellEditor
}
