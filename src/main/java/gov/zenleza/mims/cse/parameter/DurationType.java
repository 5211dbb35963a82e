/*
 * Describes a duration parameter type whose values store a length in milliseconds together with
 * the unit they are shown in. The static parseDuration and formatDuration methods convert between
 * numeric text in a named unit and milliseconds, and HHHMMSS strings go through
 * getMillisfromStandard and getStandardfromMillis. A Value whose text contains "${" is not parsed
 * when built; getValue later evaluates it through ParameterEvaluator using its parameterReference.
 * In a table, the auxiliary column shows each row's unit as a label. The DurationEditor combo box
 * rebuilds the row's Value in the selected unit, writes it back with Table.setParameter, and
 * stores the unit in the shared chosenFormat field, which createParameterFromText then uses for
 * new values.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluationException;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.Component;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigInteger;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class DurationType extends StringRenderable
  implements HasActiveAuxiliaryColumn {
  static final long serialVersionUID = 1L;

  /**
   * Unit names offered by the auxiliary editor and by getAvailableFormats; parseDuration and
   * formatDuration also accept "HHHMMSS", which is not in this list.
   */
  private static Vector durationFormats = new Vector();

  static {
    durationFormats.add("milliseconds");
    durationFormats.add("seconds");
    durationFormats.add("minutes");
    durationFormats.add("hours");
    durationFormats.add("days");
    durationFormats.add("months");
    durationFormats.add("years");
    durationFormats.trimToSize();
  }

  // instance entries
  transient DurationEditor auxEditor = null;
  /**
   * Render cache for the auxiliary column; it is transient and so not serialized, unlike
   * chosenFormat.
   */
  transient String lastFormat = null;
  transient Component lastLabel = null;
  /**
   * Unit used when a value is built from text; the editor overwrites it whenever a unit is picked,
   * and null means the session default from MIMSProperties.
   */
  String chosenFormat = null;

  //constants for conversion units to ms
  public static final long MILTOSEC = 1000;
  public static final long MILTOMIN = MILTOSEC * 60;
  public static final long MILTOHR  = MILTOMIN * 60;
  public static final long MILTODAY = MILTOHR * 24;
  /**
   * A month is 2,592,000,000 ms, so twelve months are 360 days and one year (31,536,000,000 ms)
   * formats as 12.1666... months.
   */
  public static final long MILTOMONTH   = MILTODAY * 30;      //presupposes a 30 day month
  public static final long MILTOYR  = MILTODAY * 365;

  public DurationType(String name) {
    super(name);
    chosenFormat = MIMSProperties.getMimsDurationFormat();
  } //end constructor

  public String isSatisfiedBy(ParameterValue p) {
    // Only the class is checked; a Value whose text failed to parse still passes with millis of
    // zero.
    if (p instanceof Value) return null;
    else return "Invalid type";
  } //end isSatisfiedBy

  public String getLibraryCategory() {
    return "Duration Parameter Type";
  } //end getLibraryCategory

  public void edit(Window parentWindow, boolean enable, CommandProcessor
    comProc) {
    SimpleTypeEditor.apply(parentWindow,
      null, null, false,
      new SimpleTypeEditor.DescriptionActionListener(this, comProc),
      (enable) ? "Edit " + getName() : "View " + getName(), enable,this);
  } //end edit

  public String getValueAsText(ParameterValue paramValue) {
	  String text = "";
	  if (paramValue != null) {
		  try {
			  // Shows the text as entered, placeholders included; a null value gives "" and a
			  // value of another class fails the cast and gives "Invalid Duration".
			  text = ((Value)paramValue).getUnevaluatedString();
		  }
		  catch (Exception e) {
			  text = "Invalid Duration";
		  }
	  }
	  return text;
  }

  public static String[] getAvailableFormats() {
    // Fresh array on each call, so callers cannot alter the unit list through it.
    String[] formats = new String[durationFormats.size()];
    for (int i = 0; i < durationFormats.size(); i++)
      formats[i] = (String)durationFormats.get(i);
    return formats;
  } //end getAvailableFormats

  public String getChoosenFormat(){
    // Lazy default covers a chosenFormat set to null through setChoosenFormat.
    if (chosenFormat == null)
      chosenFormat = MIMSProperties.getMimsDurationFormat();
    return chosenFormat;
  } //end getChoosenFormat

  public void setChoosenFormat(String choosenFormat){
    chosenFormat = choosenFormat;
  } //end setChoosenFormat

  public String getToolTipText() {
    return "Enter a duration.  Click on the units to change them.";
  } //end getTooltipText

  public ParameterValue createParameterFromText(String value) throws Exception {
    // A null chosenFormat is passed through, and the Value constructor then falls back to the
    // session default.
    return new Value(value, chosenFormat);
  } //end createParameterFromText

  public Value createParameter(long value, String choosenFormat) throws
    Exception {
    return new Value(value, choosenFormat);
  } //end createParameter

  boolean doesRepresentNumber() {
    return false;
  } // end doesRepresentNumber

  public void accept(ParameterTypeVisitor v, ParameterValue pv) {
    v.dispatch(this, (Value)pv);
  } //end accept

  //
  // HasAuxiliaryValueTableCellRendererComponent
  //
  public Component getAuxiliaryValueTableCellRendererComponent(
    Table table, ParameterValue value, boolean selected, boolean focus, int
    row, int col) {
    try {
      // With no value, the label shows the chosen or default unit; lastFormat is cleared for the
      // default so the next real value builds a fresh label.
      if (value == null) {
        lastFormat = null;
        if (chosenFormat == null)
          lastLabel = new JLabel(MIMSProperties.getMimsDurationFormat());
        else {
          lastLabel = new JLabel(chosenFormat);
          lastFormat = chosenFormat;
        }
      }
      else {
        Value dValue = (Value)value;
        String format = dValue.getFormat();
        // Compared by reference, so a cached label is reused only when the same String object
        // comes back; an equal string from another object just builds a new label.
        if (format != lastFormat) {
          lastLabel = new JLabel(format);
          lastFormat = format;
        }
      }
      // One JLabel may be handed out for many cells in a row of renders.
      return lastLabel;
    }
    catch (Exception e) {
      // Reached when the value is not a DurationType.Value.
      return new java.awt.Label("Bad format");
    }
  } //end getAuxiliaryValueTableCellRendererComponent

  //
  // HasActiveAuxiliaryColumn methods
  //
  public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType values) {
    // One editor per DurationType, built on first request; the argument is not used.
    if (auxEditor == null) {
      auxEditor = new DurationEditor(this, durationFormats);
    }
    return auxEditor;
  } //end getAuxiliaryValueTableCellEditor

  //Code to perform conversion between the HHHMMSS standard time string
  //and milliseconds.
  public static long getMillisfromStandard(String hhhmmss) throws Exception{
    String shh = "";
    String mins = "";
    String smm = "";
    String sss = "";
    hhhmmss = hhhmmss.trim();
    //pull out the portion that represents hours
    if (hhhmmss.length() == 6){
      shh = hhhmmss.substring(0, 2);    //hours (hh)
      smm = hhhmmss.substring(2);       //remainder holding minutes and seconds
    } else if (hhhmmss.length() == 7){
      shh = hhhmmss.substring(0, 3);    //hours (hhh)
      smm = hhhmmss.substring(3);       //remainder holding minutes and seconds
    } else {
      //bad string passed in
      throw (new Exception(" Invalid Standard String"));
    }

    //find minutes
    mins = smm.substring(0, 2);      //minutes (mm)
    sss  = smm.substring(2);         //seconds (ss)

    long millis = (Long.parseLong(shh) * 3600 * 1000);        //millis from hours
    millis += (Long.parseLong(mins) * 60 * 1000);             //millis from minutes
    millis += (Long.parseLong(sss) * 1000);                   //millis from seconds
    return(millis);
  } //end getMillisfromStandard

  public static String getStandardfromMillis(long millis) {
    String value = "";                    //output value
    //load the data into a string
    long intHours = new Double(Math.floor(millis/(MILTOHR))).longValue();
    millis -= intHours * (MILTOHR);                                      //remove hours from input
    long intMins = new Double(Math.floor((millis)/(MILTOMIN))).longValue();
    millis -= intMins * (MILTOMIN);                              //remove mins
    double intSecs = Math.floor((millis)/(MILTOSEC));       //whole seconds
    long intSecsLong = new Double(intSecs).longValue();     //seconds as long
    //build a string containing the output, zero padded to HHHMMSS
    if (intHours < 100)
      value += "0";
    if (intHours < 10)
      value += "0";
    value += Long.toString(intHours);
    if (intMins < 10)
      value += "0";
    value += Long.toString(intMins);
    if (intSecsLong < 10)
      value += "0";
    value += Long.toString(intSecsLong);
    return(value);
  } //end getStandardfromMillis

  /** formatDuration method.  Function to take a current value in milliseconds,
    *  and a string identifying the format to convert it to, and spit out a
    *  value in that format.
    *  Should be principally called to provide output for getValue() in the
    *  value.
    */
  public static String formatDuration(long millis, String format) throws
    Exception {
	String result = "";
	// Divides by the unit's millisecond constant and prints with Double.toString. For example
	// 5,400,000 ms in "hours" gives 1.5 and then "1.5"; values of 1e7 or more come out in E
	// notation, so 31,536,000,000 ms in "milliseconds" gives "3.1536E10".
	Double doubleValue = new Double(millis);
	double value = doubleValue.doubleValue();
	if (format.equals("milliseconds")) {
		result = Double.toString(value);
	}
	else if (format.equals("seconds")) {
		value = doubleValue.doubleValue()/(double)MILTOSEC;
		result = Double.toString(value);
	}
	else if (format.equals("minutes")) {
		value = doubleValue.doubleValue()/(double)MILTOMIN;
		result = Double.toString(value);
	}
	else if (format.equals("hours")) {
		value = doubleValue.doubleValue()/(double)MILTOHR;
		result = Double.toString(value);
	}
	else if (format.equals("days")) {
		value = doubleValue.doubleValue()/(double)MILTODAY;
		result = Double.toString(value);
	}
	else if (format.equals("months")) {
		value = doubleValue.doubleValue()/(double)MILTOMONTH;
		result = Double.toString(value);
	}
	else if (format.equals("years")) {
		value = doubleValue.doubleValue()/(double)MILTOYR;
		result = Double.toString(value);
	}
	else if (format.equals("HHHMMSS")) {
	  try {
		  // If this throws, the trace is printed and the result stays "".
		  result = getStandardfromMillis(millis);
	  }
	  catch (Exception e) {
		  e.printStackTrace();
	  }
	}
	else {
		throw new Exception(format + " this format not recognized");
	}
	// drop a trailing ".0" from whole numbers
	if(result.endsWith(".0")) {
		result = result.substring(0,result.length()-2);
	}
	return result;
  } //end formatDuration

  /** parseDuration method.  Function to take an incoming string and figure out
    * what we think it means, converting it to milliseconds for internal MIMS
    * processing.  Fractions of millisecond durations are truncated.
  */
  public static long parseDuration(String string, String format) throws
    Exception {
	long longValue = 0;
	double originalValue;
	double realValue;
	// Parsed before the unit is checked, so every format, HHHMMSS included, needs text that
	// Double.parseDouble accepts or a NumberFormatException is thrown.
	originalValue = Double.parseDouble(string);
	if (format.equals("milliseconds")) {
		// Truncates toward zero, so "10.99" gives 10 ms.
		longValue = new Double(string).longValue();
	}
	else if (format.equals("seconds")) {
		// Each unit branch multiplies in double and truncates to long. For example "34.6" hours
		// gives 124,560,000 ms; a product landing just below a whole number loses one millisecond.
		realValue = originalValue * (double)MILTOSEC;
		longValue = new Double(realValue).longValue();
	}
	else if (format.equals("minutes")) {
		realValue = originalValue * (double)MILTOMIN;
		longValue = new Double(realValue).longValue();
	}
	else if (format.equals("hours")) {
		realValue = originalValue * (double)MILTOHR;
		longValue = new Double(realValue).longValue();
	}
	else if (format.equals("days")) {
		realValue = originalValue * (double)MILTODAY;
		longValue = new Double(realValue).longValue();
	}
	else if (format.equals("months")) {
		realValue = originalValue * (double)MILTOMONTH;
		longValue = new Double(realValue).longValue();
	}
	else if (format.equals("years")) {
		realValue = originalValue * (double)MILTOYR;
		longValue = new Double(realValue).longValue();
	}
	else if (format.equals("HHHMMSS")) {
		// Ignores the double parsed above and splits the digits as hours, minutes and seconds
		// instead.
		longValue = getMillisfromStandard(string);
	}
	else {
		throw new Exception(format + " this format not recognized");
	}
	return longValue;
  } //end parseDuration

  public boolean shouldEnable(ParameterReference pr) { return true; }

  /**
   * Keeps the text as entered, its unit and the milliseconds. Without a placeholder the text is
   * what getValue returns, and millis drive any unit change.
   */
  public static class Value extends AbstractParameterValue implements
    EvaluatableString {
    static final long serialVersionUID = 1L;
    protected String valueAsString;
    protected String format;
    protected long millis;

    public Value(String value, String format) {
      // Null or empty input becomes "0" before trimming and parsing.
      if (value == null || value.length() == 0)
        value = "0";
	  this.valueAsString = value.trim();
      this.format = (format!=null) ? format :
        MIMSProperties.getMimsDurationFormat();
      // Text with a placeholder leaves millis at 0 until getValue evaluates it.
      if(value.indexOf("${")<0) {
        try {
          // Unparseable text keeps its original string but gets millis of zero.
          millis = DurationType.parseDuration(valueAsString, this.format);
        }
        catch(Exception e) {
          // unparseable values default to zero
          millis=0;
        }
      }
    } //end Value()

    //store millis, translate to a value in the format
    public Value(long value, String format) throws Exception {
      this.millis = value;
      this.format = format;
      // An unknown unit makes this constructor throw from formatDuration.
      valueAsString =  DurationType.formatDuration(millis, format);
    } //end Value

    public String getValue() throws Exception {
      String val = "0";
      if(valueAsString != null) {
        val = valueAsString;
        // Placeholder text is resolved through the evaluator with the referenced type's name and
        // specifier; only a BigInteger result is treated as milliseconds and formatted, and any
        // other result returns the raw text.
        if(valueAsString.indexOf("${")>=0) {
          if (parameterReference==null) {
            throw new EvaluationException("Cannot evaluate value [" + valueAsString +
                                          "] parameterReference not defined");
          }
          if (parameterReference.getParameterSpecifier()==null) {
            throw new EvaluationException("Cannot evaluate value [" +
                                          valueAsString + "] ParameterSpecifier not defined");
          }
          Object object = ParameterEvaluator.evaluateParameter(
            parameterReference.getParameterType().getName(),
            parameterReference.getParameterSpecifier());
          if(object != null && object instanceof BigInteger) {
            // Caches the evaluated milliseconds, so getMillis afterwards reports them;
            // BigInteger.longValue keeps only the low 64 bits.
            millis = (((BigInteger)object).longValue());
            val =  DurationType.formatDuration(millis, getFormat());
          }
        }
        // Non-placeholder text is returned as stored, not reformatted from millis.
        return val;
      }
      val =  DurationType.formatDuration(millis, format);
      return val;
    } //end getValue

    public long getMillis() {
      return millis;
    } //end getMillis

    public void setFormat(String newFormat)
      throws Exception {
      format = newFormat;
      // Placeholder text keeps its wording and only the unit changes; otherwise the text is
      // rebuilt from millis, so 7,200,000 ms switched to "minutes" reads "120".
      if(valueAsString.indexOf("${")<0) {
        valueAsString = DurationType.formatDuration(millis, format);
      }
    } //end setFormat

    public String getFormat() {
      return format;
    } //end getFormat

    public String getUnevaluatedString() {
      if (valueAsString!= null) return valueAsString;
      else return "0";
    } // end getUnevaluatedString

    public String getEvaluatedString() {
      // Evaluation errors are swallowed and the stored text is returned instead.
      String str = (valueAsString != null) ? valueAsString : "";
      try {
        str = getValue();
      }
      catch (Exception e) {}
      return str;
    } // end getEvaluatedString

  } //end class Value

  /**
   * Combo box that edits a row's unit column; one instance is shared by all rows of its owning
   * type.
   */
  public static class DurationEditor extends JComboBox implements
    TableCellEditor {
    protected Vector listeners;
    protected Value origValue;
    protected Value newValue;
    protected Table table;
    protected int row, column;
    protected DurationType type;
    /**
     * owner receives the picked unit, while type is re-read from the table for each edited row and
     * builds the new value.
     */
    final DurationType owner;

    public DurationEditor(DurationType type, Vector formats) {
      super(formats);
      owner = type;
      addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The pick is stored on the owner even when no row value exists, so later text-created
          // values use it.
          owner.chosenFormat = getSelectedItem().toString();
          try {
            if (origValue ==null)
              fireEditingStopped();
            else {
              // if the original value has a placeholder in it,
              // then keep the placeholder
              if (origValue.getUnevaluatedString().indexOf("${")>=0) {
                // A placeholder is rebuilt from its text using the row type's chosenFormat, which
                // matches the pick just stored only when that type is the owner.
                newValue = (Value) DurationEditor.this.type.
                    createParameterFromText(origValue.getUnevaluatedString());
              }
              else {
                // Same milliseconds shown in the new unit, so 5,400,000 ms picked as "hours" reads
                // "1.5".
                newValue = DurationEditor.this.type.
                    createParameter(origValue.getMillis(),
                            getSelectedItem().toString());
              }
              fireEditingStopped();
            }
          }
          catch (Exception ee) {
            // On failure editing is not stopped and the table keeps its previous value.
            DefaultUserInteractor.get().notifyOfException(
              "Failure Setting Parameter Value to format "
              + getSelectedItem().toString(), ee,
              UserInteractor.ERROR);
          }
        } //end actionPerformed
      });
      listeners = new Vector();
      addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e){}
        // Losing focus commits whatever newValue holds at that moment.
        public void focusLost(FocusEvent e){fireEditingStopped();}
      });
    } //end DurationEditor()

    // SystematicTableCellEditor methods
    public Component getTableCellEditorComponent(
      JTable jTable, Object value, boolean selected, int row, int col) {
      // Get the value of the origValue from the table
      this.table = (Table)jTable;
      this.row = row;
      this.column = col;
      // The Value is read from the table row rather than from the cell argument; newValue starts
      // equal, so stopping without a pick writes the row back unchanged.
      origValue = (Value)this.table.getParameter(row);
      this.type = (DurationType)this.table.getParameterType(row);
      newValue = origValue;
      return this;
    } //end getTableCellEditorComponent

    public void cancelCellEditing() {
      fireEditingCanceled();
    } //end cancelCellEditing

    public Object getCellEditorValue() {
      // Returns the unit name, not a Value; the Value reaches the table only through setParameter.
      return getSelectedItem();
    } //end getCellEditorValue

    public boolean isCellEditable(EventObject anEvent) {
      return true;
    } //end isCellEditable

    public boolean shouldSelectCell(EventObject anEvent) {
      return true;
    } //end shouldSelectCell

    public boolean stopCellEditing() {
      fireEditingStopped();
      return true;
    } //end stopCellEditing

    public void addCellEditorListener(CellEditorListener l) {
      listeners.addElement(l);
    } //end addCellEditorListener

    public void removeCellEditorListener(CellEditorListener l) {
      listeners.removeElement(l);
    } //end removeCellEditorListener

    protected void fireEditingCanceled() {
      // Put old values back in table
      table.setParameter(origValue, row);
      ChangeEvent e = null;
      // Listeners are told in reverse order of registration, sharing one ChangeEvent that is
      // created only if at least one listener exists.
      for (int i = listeners.size()-1;  i >= 0; i--) {
        if (e == null) e = new ChangeEvent(this);
        ((CellEditorListener)listeners.elementAt(i)).
          editingCanceled(e);
      }
    } //end fireEditingCanceled

    protected void fireEditingStopped() {
      // Put new values into table
      table.setParameter(newValue, row);
      // save current value
      origValue = newValue;
      ChangeEvent e = null;
      for (int i = listeners.size()-1;  i >= 0; i--) {
        if (e == null) e = new ChangeEvent(this);
        ((CellEditorListener)listeners.elementAt(i)).
          editingStopped(e);
      }
    } //end fireEditingStopped
  } //end class DurationEditor
} //end class DurationType
