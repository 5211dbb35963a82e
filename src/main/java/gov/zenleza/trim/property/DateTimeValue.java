/*
 * Holds one numeric reading stamped with a date, time and time zone, and parses the date and time
 * text into a single Date through formatters shared by all instances. The setters check input text
 * against those formatters. Once both date and time text are present, they rebuild the Date from
 * "date time zone". The getters format that Date back to text on demand and cache the result in
 * transient fields. Before each use the shared formatters are retargeted to the instance's zone,
 * and lastTimeZone records the zone they currently hold. Sorting orders instances by Date.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.algorithms.Sorting;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * A value together with the date, time and time zone it belongs to.
 */
public class DateTimeValue implements Serializable {
  /** version number */
  static final long serialVersionUID = 1L;

  public static final SimpleDateFormat dateAndTimeFormatter =
    new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");

  public static final SimpleDateFormat hhmmssFormatter =
    new SimpleDateFormat("HH:mm:ss");

  public static final SimpleDateFormat dateFormatter =
    new SimpleDateFormat("MM/dd/yyyy");

  public static final SimpleDateFormat infoFormatter =
    new SimpleDateFormat("EEE  a");

  /**
   * Zone the shared formatters are currently set to. New instances also take this value as their
   * starting zone when they are constructed.
   */
  private static String lastTimeZone=""; // used to check if formatters are already set to this timeZone
  private static LessDateTimeValue lessPred = new LessDateTimeValue();

  static {
    // Non-lenient parsing makes out-of-range fields, such as month 13 or hour 25, throw instead of
    // rolling over. The setters rely on that to reject bad text.
    dateAndTimeFormatter.setLenient(false);
    hhmmssFormatter.setLenient(false);
    dateFormatter.setLenient(false);
    infoFormatter.setLenient(false);
    // Runs after lastTimeZone is initialized to "", so the comparison there fails and the
    // formatters really are set. lastTimeZone then becomes "EST".
    setFormatterTimeZones("EST");
  }

  private transient String date="";	// is not serialized
  private transient String time="";	// is not serialized
  private transient String value="";	// is not serialized

  /**
   * Copies whatever zone the shared formatters hold at construction time, not a fixed default.
   */
  private String timeZone = lastTimeZone;
  private double doubleValue = Double.NaN;
  private Date dateAndTime = null;

  DateTimeValue() {
    initTransients();
  }
  public DateTimeValue(String date, String time, String timeZone, String value) {
    setDate(date);
    setTime(time);
    setTimeZone(timeZone);
    setValue(value);
    // Clears the cached strings after the setters have derived dateAndTime and doubleValue. The
    // getters later rebuild the strings from those two fields.
    initTransients();
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Default deserialization leaves transient fields null. Resetting them to empty strings lets
    // the getters' length checks regenerate them.
    initTransients();
  }

  /**
   * Compares only zone, number and Date. Two instances whose numbers are both unset (NaN) never
   * compare equal, because NaN == NaN is false.
   */
  public boolean equals(DateTimeValue that) {
    if (this.timeZone.equals(that.timeZone) &&
        this.doubleValue == that.doubleValue &&
        (this.dateAndTime == null ? that.dateAndTime == null : this.dateAndTime.equals(that.dateAndTime)))
      return true;
    return false;
  }

  private void initTransients() {
    date="";
    time="";
    value="";
  }

  public Object clone() throws CloneNotSupportedException {
    DateTimeValue newObject = new DateTimeValue();
    newObject.timeZone = timeZone;
    // Copies the Date so the clone and the original do not share one mutable object.
    newObject.dateAndTime = (dateAndTime == null) ? null : new Date(dateAndTime.getTime());
    newObject.doubleValue = doubleValue;
    return newObject;
  }

  static void sortArray(Array data) {
    Sorting.sort(data, lessPred);
  }

  private static void setFormatterTimeZones(String currTimeZone) {
    // Skips retargeting four formatters when the requested zone is the one already applied.
    if (currTimeZone.equals(lastTimeZone))
      return;
    lastTimeZone = currTimeZone;

    // uses only the raw offset of the zone, ignoring daylight saving time
    TimeZone tz = TimeZone.getTimeZone(currTimeZone);
    SimpleTimeZone stz = new SimpleTimeZone(tz.getRawOffset(), tz.getID());

    dateAndTimeFormatter.setTimeZone(stz);
    dateFormatter.setTimeZone(stz);
    hhmmssFormatter.setTimeZone(stz);
    infoFormatter.setTimeZone(stz);
  }

  private static class LessDateTimeValue implements BinaryPredicate {
    LessDateTimeValue() {}
    public boolean execute(Object first, Object second) {
      Date firstDate = ((DateTimeValue)first).getDateAndTime();
      Date secondDate = ((DateTimeValue)second).getDateAndTime();
      // A null first date counts as less, so unset entries sort to the front. Two nulls also
      // return true.
      if (firstDate==null)
        return true;
      if (secondDate==null)
        return false;
      if (firstDate.before(secondDate))
        return true;
      return false;
    }
  }

  public String getDateString() {
    // The cached text is regenerated only while it is empty and a Date exists.
    if (date.length() == 0 && dateAndTime!=null) {
      setFormatterTimeZones(timeZone);
      date = dateFormatter.format(dateAndTime);
    }
    return date;
  }
  public String getTimeString() {
    if (time.length() == 0 && dateAndTime!=null) {
      setFormatterTimeZones(timeZone);
      time = hhmmssFormatter.format(dateAndTime);
    }
    return time;
  }
  public String getTimeZoneString() {
    return timeZone;
  }
  public String getValueString() {
    // Derives the text from the number, so 5 yields "5.0".
    if (value.length() == 0 && !Double.isNaN(doubleValue))
      value = new Double(doubleValue).toString();
    return value;
  }
  public String getDateAndTimeString() {
    if (dateAndTime != null) {
      setFormatterTimeZones(timeZone);
      return dateAndTimeFormatter.format(dateAndTime);
    }
    return "<Unset>";
  }
  public Date getDateAndTime() {
    return dateAndTime;
  }
  public double getDoubleValue() {
    return doubleValue;
  }
  public String getDateInfoString() {
    if (dateAndTime==null)
      return "<Unset>";
    setFormatterTimeZones(timeZone);
    return infoFormatter.format(dateAndTime);
  }

  /**
   * Unchanged text succeeds at once. The parse result is discarded and only its failure matters.
   * The Date is rebuilt only once time text exists, and getTimeString may first format that text
   * from an existing Date.
   */
  public boolean setDate(String dateString) {
    if (dateString.equals(this.date))
      return true;
    try {
      setFormatterTimeZones(timeZone);
      dateFormatter.parse(dateString); 	// checks if format is correct
      this.date = dateString;
      if (getTimeString().length()>0)
        setDateAndTime();	// reset dateAndTime as time is set
      return true;
    } catch (Exception exc) {
    }
    return false;
  }
  public boolean checkFormat(SimpleDateFormat formatter, String string) {
    try {
      setFormatterTimeZones(timeZone);
      formatter.parse(string); 	// checks if format is correct
      return true;
    } catch (Exception exc) {
    }
    return false;
  }
  public boolean setTime(String timeString) {
    if (timeString.equals(this.time))
      return true;
    String checkString = timeString;
    // Pads short input to hh:mm:ss. For example, "7" becomes "07:00:00", "14" becomes "14:00:00",
    // and "7:30" gets a leading zero to "07:30" and then becomes "07:30:00".
    if (timeString.length() == 1) {
      checkString = new StringBuffer().append("0").append(timeString).append(":00:00").toString();
    } else {
      if (timeString.length() > 1 && timeString.charAt(1) == ':') { 	// add a leading zero 
        timeString = new StringBuffer().append("0").append(timeString).toString();
      }
      if (timeString.length() == 2) {
        checkString = new StringBuffer().append(timeString).append(":00:00").toString();
      } else if (timeString.length() == 5) {
        checkString = new StringBuffer().append(timeString).append(":00").toString();
      }
    }
    // Any other length is rejected before parsing.
    if (checkString.length() != 8) // must be 8 chrs long: hh:mm:ss
      return false;
    boolean parsedOK = checkFormat(hhmmssFormatter, checkString);
    if (parsedOK) {
      time = checkString;
      if (getDateString().length()>0)
        setDateAndTime();	// reset dateAndTime as date is set
    }
    return parsedOK;
  }
  public boolean setTimeZone(String timeZoneString) {
    if (timeZoneString.equals(timeZone))
      return true;
    try {
      TimeZone tz = TimeZone.getTimeZone(timeZoneString);
      // For unknown IDs getTimeZone returns GMT, so the ID mismatch rejects unrecognized names
      // such as "XYZ".
      if (tz==null || !tz.getID().equals(timeZoneString))
        return false;
      timeZone = timeZoneString.intern();
      setFormatterTimeZones(timeZoneString);
      // Reads the fields directly, so a Date is built only when both texts are already cached.
      if (this.date.length()>0 && this.time.length()>0)
        setDateAndTime();	// reset dateAndTime as date and time are set
      return true;
    } catch (Exception exc) {
    }
    return false;
  }
  public boolean setValue(String valueString) {
    if (valueString.equals(this.value))
      return true;
    try {
      Double val = new Double(valueString); 	// checks if it is a number
      this.value = valueString;
      this.doubleValue = val;
      return true;
    } catch (Exception exc) {
    }
    return false;
  }
  public Date setDateAndTime() {
    try {
      setFormatterTimeZones(timeZone);
      // The parsed text takes the form "MM/dd/yyyy HH:mm:ss EST". Any parse failure leaves
      // dateAndTime null rather than keeping the previous value.
      dateAndTime = dateAndTimeFormatter.parse(new StringBuffer().append(date).append(" ").append(time).append(" ").append(timeZone).toString());
    } catch(Exception exc) {
      dateAndTime = null;
    }
    return dateAndTime;
  }

  public String toString() {
    // Reports incomplete data when no Date exists. When a Date exists but the number is unset, the
    // value part shows "<Unset>".
    if (dateAndTime==null)
      return "Date / Time / Value not complete";
    if (Double.isNaN(doubleValue))
      return new StringBuffer().append(getDateAndTimeString()).append("  ").append("<Unset>").toString();
    else
      return new StringBuffer().append(getDateAndTimeString()).append("  ").append(getValueString()).toString();
  }
}
