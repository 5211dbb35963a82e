/*
 * Provides a date parameter type and its value class, built on one static table of
 * SimpleDateFormat objects keyed by pattern text, plus a "Default" entry taken from
 * MIMSProperties. A Value holds either literal date text, which is parsed and re-rendered at
 * construction, or text containing "${", which is kept as-is and evaluated through
 * ParameterEvaluator only when getValue is called. Every parse and format goes through the static
 * formatDate and parseDate, which look up the shared formatter by key and set its time zone before
 * use. The field chosenFormat is shared by the edit dialog, the DateEditor combo box, the
 * auxiliary-column renderer and the methods that create new values.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluationException;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.Describable;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class DateType extends StringRenderable implements HasActiveAuxiliaryColumn
{

  static final long serialVersionUID = 1L;

  /**
   * Maps each pattern string, and the key "Default", to one shared formatter. Lookups use the
   * exact key, so a format string that is not a key makes formatDate and parseDate throw "No date
   * formatter found".
   */
  private static HashMap dateFormatters = new HashMap(20);
  /**
   * Ordered list of format keys, passed straight to the combo boxes as their items; after static
   * init it holds "Default" at index 0 followed by the 11 fixed patterns.
   */
  private static Vector dateFormats = new Vector(20);

  /**
   * Format key used for new values and shown in the tooltip. string2Value and
   * createParameterFromText treat null as "Default", while edit and getToolTipText replace null
   * with the pattern string from MIMSProperties.
   */
  protected String chosenFormat = null;

  /**
   * Created on first request in getAuxiliaryValueTableCellEditor, then reused for every row of
   * this type.
   */
  transient DateEditor auxEditor = null;
  transient String lastFormat = null;
  /**
   * Set by the dialog buttons and close handler, and read in edit after the modal setVisible(true)
   * call returns.
   */
  protected transient int valueUpdated;
  transient Component lastLabel = null;

  static {
    dateFormats.add("yyyy/MM/dd");
    dateFormats.add("yyyyMMdd");
    dateFormats.add("MM/dd/yyyy");
    dateFormats.add("MMddyyyy");
    dateFormats.add("yyyyDDD");
    dateFormats.add("yyyy/MM/dd HH:mm:ss");
    dateFormats.add("yyyyMMdd HH:mm:ss");
    dateFormats.add("MM/dd/yyyy HH:mm:ss");
    dateFormats.add("MMddyyyy HH:mm:ss");
    dateFormats.add("yyyyDDD HH:mm:ss");
    dateFormats.add("MM/dd/yyyy HH:mm:ss zzz");
    
    // Non-lenient formatters reject out-of-range fields; for example, "2023/02/30" with
    // "yyyy/MM/dd" fails instead of rolling over into March.
    for(int i = 0; i < dateFormats.size(); i++) {
      String format = (String) dateFormats.get(i);
      SimpleDateFormat formatter = new SimpleDateFormat(format);
      formatter.setLenient(false);
      dateFormatters.put(format, formatter);
    }
    // The "Default" formatter is built after the loop, so it is never made non-lenient, and it is
    // inserted at index 0 so it is listed first.
    SimpleDateFormat sdf = new SimpleDateFormat(MIMSProperties.getMimsDateFormat());
    dateFormats.add(0, "Default");
    dateFormatters.put("Default", sdf);
  }

  public DateType(String name) {
    super(name);
  }

  /**
   * Checks only the class, so any Value is accepted, including one that holds an unevaluated "${"
   * reference.
   */
  public String isSatisfiedBy(ParameterValue value) {
    if(value instanceof Value) return null;
    return "Invalid type";
  }

  public String getLibraryCategory() {
    return "Date Parameter Type";
  }

  public String value2String(ParameterValue value) throws Exception {
    if(value == null) return "";
      if(value instanceof Value) {
        Date d = ((Value) value).getDate();
        String format = ((Value) value).getFormat();
        return formatDate(d, format, ((Value) value).getTimeZone());
    } else {
      throw new Exception("Invalid argument type in DateType.value2String()");
    }
  }

  /**
   * Parses in the JVM default zone, then builds the Value from the Date, which formats it again;
   * for example, "20240105" under "yyyyMMdd" comes back as "20240105".
   */
  public ParameterValue string2Value(String label) throws Exception {
    if(label == null || label.equals("")) return null;
    String format = chosenFormat == null ? "Default" : chosenFormat;
    Date date = parseDate(label, format, TimeZone.getDefault());
    return new Value(date, format);
  }

  /**
   * setVisible(true) on the modal dialog blocks, so the code after it runs only once OK, Cancel or
   * the close handler has hidden the dialog. On YES, a changed description is sent through the
   * command processor as a CompositeCommand, while the chosen format is assigned directly.
   */
  public void edit(Window parent, boolean editable, CommandProcessor commandProcessor) {
    // -1: no choice made yet, 5: OK, 6: cancel
    valueUpdated = (editable ? -1 : UserInteractor.NO);
    if(chosenFormat == null)
      chosenFormat = MIMSProperties.getMimsDateFormat();
    final MDialog dialog;
    if(parent instanceof Frame)
      dialog = new MDialog((Frame) parent, "Edit " + getLibraryCategory(), true);
    else if(parent instanceof Dialog)
      dialog = new MDialog((Dialog) parent, "Edit " + getLibraryCategory(), true);
    else
      dialog = new MDialog(new Frame(), "Edit " + getLibraryCategory(), true);
    // For a non-editable combo box, selecting an item that is not in the list leaves the current
    // selection unchanged.
    final JComboBox formats = new JComboBox(dateFormats);
    formats.setSelectedItem(chosenFormat);
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // Half the screen each way, centred; for example, 1920x1080 gives 960x540 at (480,270). The
    // later pack() sets the size to the preferred size, so only the position is kept.
    final int w = (int) (dim.getWidth() / 2.);
    final int h = (int) (dim.getHeight() / 2.);
    dialog.setBounds((int) ((dim.getWidth() - w) / 2.), (int) ((dim.getHeight() - h) / 2.), w, h);
    dialog.setResizable(true);
    Container mainPanel = dialog.getContentPane();
    mainPanel.setLayout(new BorderLayout());
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Only a close with no button decision prompts the user; a YES answer then saves exactly
        // as OK does.
        if(valueUpdated == -1) {
          valueUpdated = DefaultUserInteractor.get().selectOption("User prompt", "Save Changes to Parameter?", UserInteractor.YES_NO, UserInteractor.YES);
        }
        dialog.setVisible(false);
      }
    }
   );
    final JTextArea descriptionField = new JTextArea(getDescription(), 15, 60);
    descriptionField.setLineWrap(true);
    descriptionField.setCaretPosition(0);
    descriptionField.setEditable(true);
    descriptionField.setBackground(Color.white);
    JButton ok = new JButton("OK");
    // In read-only mode valueUpdated already starts at NO and OK is disabled, so the dialog never
    // saves.
    ok.setEnabled(editable);
    ok.addActionListener(new ActionListener() {
                         public void actionPerformed(ActionEvent e) {
                           valueUpdated = UserInteractor.YES;

                           dialog.setVisible(false);
                         }
                       }
                      );
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener() {
                         public void actionPerformed(ActionEvent e) {
                           valueUpdated = UserInteractor.NO;
                           dialog.setVisible(false);
                         }
                       }
                      );

    Box box = new Box(BoxLayout.Y_AXIS);
    box.add(Box.createVerticalStrut(10));
    box.add(new JLabel(""));
    box.add(new LabeledField("Select Default Format: ", formats));
    box.add(Box.createVerticalStrut(10));

    Box contentPane = box;
    LabeledField descriptionLabel = new LabeledField("Description:");
    contentPane.add(descriptionLabel);
    JScrollPane scroll = new JScrollPane(descriptionField, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    contentPane.add(scroll);
    mainPanel.add(contentPane, BorderLayout.NORTH);
    JPanel btnPanel = new JPanel(new FlowLayout());
    btnPanel.add(ok);
    btnPanel.add(cancel);
    mainPanel.add(btnPanel, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setVisible(true);
    if(valueUpdated == UserInteractor.YES) {
      ArrayList commands = new ArrayList();
      // A command is built only when the text differs, so an unchanged description issues no
      // command.
      if(!descriptionField.getText().equals(getDescription())) {
        commands.add(new Describable.SetDescriptionCmd(this, descriptionField.getText()));
        commandProcessor.executeAndHandleException(new CompositeCommand("Edit Type", commands));
      }
      // Applied on YES even when the description was left unchanged.
      chosenFormat = (String) formats.getSelectedItem();
    }

    // Disposed only after the description text and combo selection have been read.
    dialog.dispose();

  }

  /**
   * Returns the stored text without evaluating it, so references show as "${...}". Any exception,
   * such as a failed cast, yields "Invalid Date".
   */
  public String getValueAsText(ParameterValue value) {
    String text = "";
    if(value != null) {
      try {
        text = ((Value) value).getUnevaluatedString();
      } catch(Exception ex) {
        text = "Invalid Date";
      }
    }
    return text;

  }

  public String getToolTipText() {
    if(chosenFormat==null)
      chosenFormat = MIMSProperties.getMimsDateFormat();
    return "Enter a date as " + chosenFormat;
  }

  /**
   * Copies the keys in list order, so "Default" comes first.
   */
  public static String[] getAvailableFormats() {
    String[] formats = new String[dateFormats.size()];
    for(int i = 0; i < dateFormats.size(); i++)
      formats[i] = (String) dateFormats.get(i);
    return formats;
  }

  public String getChoosenFormat() {
    return chosenFormat;
  }

  /**
   * The Value constructor keeps "${" text unparsed. Other text is parsed and re-rendered, and a
   * mismatch with the format throws IllegalArgumentException.
   */
  public ParameterValue createParameterFromText(String text) throws Exception {
    if(this.chosenFormat != null)
      return new Value(text, chosenFormat);
    else
      return new Value(text, "Default");
  }

  public Value createParameter(Date date, String dateFormat) throws Exception {
    return new Value(date, dateFormat);
  }


  boolean doesRepresentNumber() {
    return false;
  }

  /**
   * A non-null value of another class fails the cast with ClassCastException.
   */
  public void accept(ParameterTypeVisitor visitor, ParameterValue p) {
    visitor.dispatch(this, (Value) p);
  }

  /**
   * For reference text, date stays null until getValue evaluates it. For literal text, date and
   * valueAsString are kept in step by the constructors and setters.
   */
  public static class Value extends AbstractParameterValue implements EvaluatableString
  {
    static final long serialVersionUID = 1L;
    transient String lastValue = null;
    protected String valueAsString;
    protected String format;
    protected java.util.TimeZone tz = null;
    protected Date date;

    /**
     * Literal text is parsed, and then re-rendered so the stored text matches the formatter
     * output. Only the "zzz" pattern can supply a zone other than the JVM default, through
     * parseTZ.
     */
    public Value(String dateAsString, String format) {
      valueAsString = dateAsString;
      this.format = format;
      tz = TimeZone.getDefault();
      try {
        if((dateAsString != null) && (dateAsString.length() > 0)){
          if(dateAsString.indexOf("${")<0) { 
            date = parseDate(dateAsString, format, TimeZone.getDefault());
            if(parseTZ(dateAsString, format)!=null)
              tz = parseTZ(dateAsString, format);
            valueAsString=formatDate(date, format, tz);
          }
        }
      } catch(Exception ex) {
        // The cause is printed and then rethrown as an unchecked IllegalArgumentException carrying
        // the original message.
        System.out.println("dateString=" + dateAsString + ", format=" + format);
        throw new IllegalArgumentException(ex.toString());
      }
    }

    public Value(Date date, String format) throws Exception {
      this.date = date;
      valueAsString = null;
      this.format = format;
      tz = TimeZone.getDefault();
      valueAsString = formatDate(date, format, tz);
    }

    /**
     * For reference text, the evaluated Date is formatted in this value's format and zone. If the
     * result is not a Date, dateString keeps the raw "${...}" text and the parse below throws.
     */
    public String getValue() throws Exception {
      String text = "";
      String dateString = "";

      if(valueAsString!=null) {
        dateString = valueAsString;
        if(valueAsString.indexOf("${")>= 0) {
          if(parameterReference==null)
            throw new EvaluationException("Cannot evaluate value [" + valueAsString + "] parameterReference not defined");
          if(parameterReference.getParameterSpecifier()==null )
            throw new EvaluationException("Cannot evaluate value [" + valueAsString + "] ParameterSpecifier not defined");
          Object value =  ParameterEvaluator.evaluateParameter(parameterReference.getParameterType().getName(),
              parameterReference.getParameterSpecifier());
          if(value!=null && value instanceof Date)
            dateString = formatDate((Date)value, getFormat(), getTimeZone());
        }

      } else
        dateString = formatDate(date, format, tz);
      // The result text is parsed again, so date always matches the text just returned; the parse
      // uses the value's zone.
      date = parseDate(dateString, format, getTimeZone());
      text = dateString;
      return text;
    }

    public Date getDate() {
      return date;
    }

    /**
     * Reference text keeps its text and only the key changes. Literal values are re-rendered; for
     * example, 2024-01-05 moved from "yyyyMMdd" to "MM/dd/yyyy" becomes "01/05/2024".
     */
    public void setFormat(String format) throws Exception {
      this.format = format;

      if(valueAsString.indexOf("${")<0) {
        tz = tz == null ? TimeZone.getDefault() : tz;
        valueAsString = formatDate(date, format, tz);
      }
    }

    public String getFormat() {
      return format;
    }

    /**
     * A null zone means the JVM default. For reference text the zone is left unchanged.
     */
    public void setTimeZone(TimeZone zone)
        throws Exception {
      if(valueAsString.indexOf("${")<0) {
        tz = zone == null ? TimeZone.getDefault() : zone;
        valueAsString = formatDate(date, format, tz);
      }

    }

    /**
     * Fills in the default zone on first use and stores it, so later formatting uses the same
     * zone.
     */
    public TimeZone getTimeZone() {
      tz = tz == null ? TimeZone.getDefault() : tz;
      return tz;
    }

    public String getUnevaluatedString() {
      if(valueAsString!= null)
        return valueAsString;
      else
        return "0";
    }
    
    /**
     * Any exception from getValue leaves the fallback: the stored text, or "" when there is none.
     */
    public String getEvaluatedString() {
      String text = valueAsString!= null ? valueAsString: "";
      try {
      text = getValue();
      } catch(Exception ex) {
        
      }
      return text;
    }

  }

  /**
   * Sets the zone on the shared formatter, and the zone stays set. A null tz therefore formats in
   * whatever zone the previous call on that key left.
   */
  public static String formatDate(Date date, String format, TimeZone tz) throws Exception {
    SimpleDateFormat formatter = (SimpleDateFormat) dateFormatters.get(format);
    try {
      if(formatter == null) {
        throw new Exception("No date formatter found for format " + format);
      } else {
        if(tz != null)
          formatter.setTimeZone(tz);
        return formatter.format(date);
      }
    } catch(ParseException e) {
      throw new Exception(date.toString() + " cannot be converted to the format: " + formatter.toPattern());
    }
  }

  /**
   * DateFormat.parse(String) may stop before the end of the text, so trailing characters after a
   * complete date are ignored. A ParseException is rethrown with the pattern in its message.
   */
  public static Date parseDate(String dateString, String format, TimeZone tz) throws Exception {
    SimpleDateFormat formatter = (SimpleDateFormat) dateFormatters.get(format);
    try {
      if(formatter == null) {
        throw new Exception("No date formatter found for format " + format);
      } else {
        if(tz != null)
          formatter.setTimeZone(tz);
        return formatter.parse(dateString);
      }
    } catch(java.text.ParseException e) {
      throw new Exception(dateString + " cannot be converted to the format: " + formatter.toPattern());
    }
  }

  public static TimeZone parseTZ(String dateString, String format) {
    try {

      SimpleDateFormat formatter = (SimpleDateFormat) dateFormatters.get(format);
      // A zone is read only for patterns containing "zzz"; every other key gives null, and the
      // caller then keeps the default zone.
      if(formatter == null || format.indexOf("zzz")<0) {

        return null;
      } else {
        // The abbreviation is taken from the same character offset as "zzz" in the pattern. This
        // works because the fields before it have fixed width; in "MM/dd/yyyy HH:mm:ss zzz" it
        // starts at index 20.
        int start = format.indexOf("zzz");
        String tz = dateString.substring(start, start + 3);
        // A daylight abbreviation becomes the standard one; for example, "PDT" becomes "PST".
        if(tz.charAt(1)=='D')
          tz = tz.substring(0, 1) + "S" + tz.substring(2, 3);
        TimeZone dateTz = TimeZone.getTimeZone(tz);
        // getTimeZone returns GMT for an unknown ID, whose ID then differs from the text, so
        // unrecognized abbreviations give null.
        if(!dateTz.getID().equalsIgnoreCase(tz))
          return null;
        else
          return dateTz;
      }
    } catch(Exception e) {
      // Short strings and other failures give null rather than an exception.
      return null;
    }
  }

  /**
   * When an item is picked in this combo box, it sets the owner's chosenFormat, rebuilds the
   * current row's Value in that format, and commits it to the Table.
   */
  public static class DateEditor extends JComboBox implements TableCellEditor
  {
    protected Vector listeners;
    protected Value origValue;
    protected Value newValue;
    protected Table table;
    protected int row;
    protected int column;
    protected DateType type;
    final DateType owner;

    public DateEditor(DateType owner, Vector formats) {
      super(formats);
      this.owner = owner;
      addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                          try {
                            // This assignment must come before createParameterFromText, which
                            // reads chosenFormat for the new key.
                            owner.chosenFormat = getSelectedItem().toString();
                            if(origValue != null) {
                              if(origValue.getUnevaluatedString().indexOf("${")>=0) {
                                // Reference text cannot be re-rendered, so a new Value is built
                                // from the same text under the new key. Literal values are rebuilt
                                // from their parsed Date.
                                newValue = (Value) type.createParameterFromText(origValue.getUnevaluatedString());
                              } else
                                newValue = type.createParameter(origValue.getDate(), owner.chosenFormat);

                            }
                            fireEditingStopped();
                          } catch(Exception ex) {
                            DefaultUserInteractor.get().notifyOfException("Failure Setting Parameter Value to format " + getSelectedItem().toString(), ex, UserInteractor.ERROR);
                          }
                        }
                      }
                     );
      listeners = new Vector();

    }

    /**
     * Records the row and its current Value. newValue starts equal to it, so stopping without a
     * pick re-stores the same value.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      this.table = (Table) table;
      this.row = row;
      this.column = column;
      origValue = (Value) this.table.getParameter(row);
      type = (DateType) this.table.getParameterType(row);
      newValue = origValue;
      return this;
    }

    public void cancelCellEditing() {
      fireEditingCanceled();
    }

    /**
     * Returns the chosen format key; the Value itself has already been written through
     * table.setParameter.
     */
    public Object getCellEditorValue() {
      return getSelectedItem();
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
     * Puts the original Value back into the row before notifying listeners, who are called from
     * last added to first.
     */
    protected void fireEditingCanceled() {
      table.setParameter(origValue, row);
      ChangeEvent myEvent = new ChangeEvent(this);
      for(int i = listeners.size() - 1; i >= 0; i--) {
        ((CellEditorListener) listeners.elementAt(i)).editingCanceled(myEvent);
      }
    }

    /**
     * The committed value becomes the new baseline, and its format becomes the owner's
     * chosenFormat, which then applies to new values and to rendering.
     */
    protected void fireEditingStopped() {
      if(newValue != null) {
        table.setParameter(newValue, row);
        origValue = newValue;
        owner.chosenFormat = origValue.getFormat();
      }
      ChangeEvent myEvent = new ChangeEvent(this);
      for(int i = listeners.size() - 1; i >= 0; i--) {
        ((CellEditorListener) listeners.elementAt(i)).editingStopped(myEvent);
      }
    }

  }

  /**
   * Rendering also sets chosenFormat from a non-null row value. The label is reused only when the
   * same String object arrives again, because formats are compared with != rather than equals.
   */
  public Component getAuxiliaryValueTableCellRendererComponent(
      Table table, ParameterValue parameterValue, boolean isSelected, boolean hasFocus, int row, int column) {

      try {
        if(parameterValue == null) {
          lastFormat = null;
          if(chosenFormat == null)
            lastLabel = new JLabel(MIMSProperties.getMimsDateFormat());
          else {
            lastLabel = new JLabel(chosenFormat);
            lastFormat = chosenFormat;
          }
        } else {
          String format = ((Value) parameterValue).getFormat();
          if(format != lastFormat) {
            lastLabel = new JLabel(format);
            lastFormat = format;
            chosenFormat = format;
          }
        }

        return lastLabel;
      }catch(Exception ex) {
        // If the cast to Value fails, a plain AWT Label is shown instead.
        return new Label("Bad format");
      }
  }

  /**
   * One editor, tied to this DateType, is shared by all rows.
   */
  public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType pt) {
    if(auxEditor == null)
      auxEditor = new DateEditor(this, dateFormats);
    return auxEditor;
  }

  public boolean shouldEnable(ParameterReference parameter) {
    return true;
  }
}
