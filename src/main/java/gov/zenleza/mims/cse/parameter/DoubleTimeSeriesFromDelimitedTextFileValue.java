/*
 * Reads a time series of doubles from a delimited text file whose first line names the columns:
 * one or more columns, joined by "+", give the date and another gives the value. open() resolves
 * the file name, substituting ${...} variables through the parameter evaluator, and attaches a
 * FileBuffer shared by absolute path through a static map, counting the records and the callers
 * that hold it open. getDate, getValue and getValueAsString then pull lines through that buffer,
 * which reads the file forward and keeps small caches of raw lines and parsed dates.
 * getIndexAtOrBefore scans dates to answer time-based lookups, and close releases the shared
 * buffer when its open count reaches zero. open must be called before any read, since the buffer
 * is null until then; edit runs a modal dialog on a deep copy, and editMember saves that copy to
 * the database.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.mims.units.Units;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;
import gov.zenleza.mims.util.ObjectCloner;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;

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
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.python.core.PyException;

public class DoubleTimeSeriesFromDelimitedTextFileValue extends LibraryMemberParameterValue implements
        DoubleTimeSeriesValue, CompatibleWithGenericTimeSeries {

    static final long serialVersionUID = 1L;

    public static final String READABLE_CLASS_NAME = "Time Series from File Value";

    public static final String READABLE_CLASS_NAME_PLURAL = "Time Series from File Values";

    /**
     * May contain ${...} variables; getEvaluatedFilename resolves them before open uses the name.
     */
    protected String fileName = "";

    /**
     * One or more column names separated by "+"; parseDate joins the matching fields with no
     * separator between them, so dateFormat must describe the joined text.
     */
    protected String dateLabel = "";

    /**
     * SimpleDateFormat pattern; when it lacks "zzz", parseDate appends " zzz" to it and the time
     * zone to the date text.
     */
    protected String dateFormat = "";

    protected String valueLabel = "";

    /**
     * Passed to StringTokenizer as a set of delimiter characters, so each character of the string
     * separates fields.
     */
    protected String delimiter = "\t";

    /**
     * Zone id appended to the date text for "zzz" parsing and passed to TimeZone.getTimeZone; it
     * may contain ${...} variables that are evaluated at parse time.
     */
    protected String timeZone = "GMT";

    /**
     * When false, the tokenizers also return delimiters as tokens and the field index advances
     * only on those tokens, so empty columns keep their position.
     */
    protected boolean treatMultipleDelimiterAsOne = true;

    protected boolean applyDaylightSavings = false;

    /**
     * Changed only through setUnits; the edit dialog shows it read-only.
     */
    protected Units units = StringUnits.create("not set");

    public String getReadableClassName(boolean plural) {
        return (plural ? READABLE_CLASS_NAME_PLURAL : READABLE_CLASS_NAME);
    }

    public DoubleTimeSeriesFromDelimitedTextFileValue(String name) {
        super(name);
    }

    public Units getUnits() {
        return this.units;
    }

    public void setUnits(Units units) {
        this.units = units;
    }

    public String getLibraryCategory() {
        return getReadableClassName(false);
    }

    /**
     * Opens the edit dialog with no parent frame and gets back the edited copy. If this object is
     * stored in the database, the copy is saved when editing is allowed and released in either
     * case; any failure is reported to the user as an error instead of being thrown.
     */
    public void editMember(EditingInfo editingInfo) {
        DoubleTimeSeriesFromDelimitedTextFileValue value = (DoubleTimeSeriesFromDelimitedTextFileValue) edit(
                (Frame) null, editingInfo.allowEditing());

        MimsDatabase database = MIMSProperties.getDatabase();
        try {
            if (getDBInfo().isInDB()) {
                if (editingInfo.allowEditing()) {
                    database.saveObject(value);
                }
                database.releaseObject(value);
            }

        } catch (Exception e) {
            DefaultUserInteractor.get().notifyOfException("Failure Saving "
                    + this.getLibraryCategory(), e, UserInteractor.ERROR);
        }

    }

    // *************************************************************************
    // * ValueSource interface methods *
    // **************************************************************************
    protected transient int valueUpdated;

    /**
     * Column index of valueLabel, set by open and refresh from the title line; -1 when the label
     * is not found, which getValue reports as an error listing the valid labels.
     */
    protected transient int fieldNumber;

    /**
     * Keyed by absolute path, so every value that opens the same file shares one FileBuffer, its
     * caches and its open count.
     */
    protected static TreeMap fileBuffers;//the static map of file name vs buffered time series data.

    /**
     * Null until open; getDate, getValue and getFieldNumber dereference it without a check.
     */
    protected transient FileBuffer buffer;

    /**
     * this class is used to buffer the contents of file by line. since there
     * will be only one instance of each timeseries data file, the buffer is
     * also used to share the time series data among time series data value
     * objects that reference the same file.
     * 
     */
    protected class FileBuffer {

        /**
         * FileBuffer is an inner class, so the delimiter and multiple-delimiter settings it uses
         * come from the value that created it, even when other values share it.
         */
        protected File file;

        /**
         * Its line number marks how far the file has been read; getRecord rewinds by reopening the
         * file, since a LineNumberReader cannot move backward.
         */
        protected LineNumberReader fileReader;

        /**
         * When a cache reaches this size, its lowest 15 keys are evicted before the next entry is
         * inserted.
         */
        protected int bufferSize = 30;

        /**
         * Record index to parsed Date; filled by getDate and getValue.
         */
        protected TreeMap dateTable = new TreeMap();

        /**
         * Record index to raw line text; filled by getRecord.
         */
        protected TreeMap recordTable = new TreeMap();

        /**
         * Count of lines after the title line, e.g. a file of 101 lines holds 100 records.
         */
        protected int numberOfRecords = 0;

        protected String titleLine;

        protected int numberOfTitleLines = 1;

        protected int numberOfFields = 0;

        /**
         * Reference count of open() calls not yet matched by close(); isOpen and close test it.
         */
        protected int numberOfOpens = 0;

        /**
         * File length at the last load; a different length on a later open triggers a reload of
         * the title line and the line count.
         */
        private long fileSize = 0;

        protected FileBuffer() {

        }

        /**
         * Loads on the first open or when the file length has changed, otherwise it only
         * increments the count. A load reads the title line, counts its fields with the outer
         * value's settings, then counts every line with a second reader so that numberOfRecords is
         * known before any record is read.
         */
        public synchronized void open(File file) throws Exception {
            if (numberOfOpens == 0 || (file.length() != fileSize)) {
                this.file = file;
                fileReader = new LineNumberReader(new FileReader(file));
                fileSize = file.length();
                //read title lines
                titleLine = fileReader.readLine();
                numberOfFields = new StringTokenizer(titleLine,
                        DoubleTimeSeriesFromDelimitedTextFileValue.this.getDelimiter(),
                        !DoubleTimeSeriesFromDelimitedTextFileValue.this
                                .getTreatMultipleDelimiterAsOne()).countTokens();
                // Starting at minus the title line count keeps the title line out of the total:
                // 101 lines end at 100.
                numberOfRecords = numberOfTitleLines * -1;
                //count the lines of the file
                BufferedReader reader = new BufferedReader(new FileReader(file));
                while (reader.readLine() != null) {
                    numberOfRecords++;
                }
                reader.close();
            }
            numberOfOpens++;
        }

        /**
         * The reader is closed only when the last holder closes; earlier calls just decrement the
         * count.
         */
        public synchronized void close() {
            numberOfOpens--;
            if (numberOfOpens <= 0) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                }
            }
        }

        /**
         * Re-reads the title line and the record count from the file the buffer was opened on,
         * using the current delimiter settings, and empties both caches. It does nothing before
         * the first open, and an IOException leaves the buffer reporting no records and no fields.
         */
        public void refresh() {
            if (fileReader != null) {
                try {
                    clear();
                    fileReader.close();
                    fileReader = new LineNumberReader(new FileReader(file));
                    //read title lines
                    titleLine = fileReader.readLine();
                    numberOfFields = new StringTokenizer(titleLine,
                            DoubleTimeSeriesFromDelimitedTextFileValue.this.getDelimiter(),
                            !DoubleTimeSeriesFromDelimitedTextFileValue.this
                                    .getTreatMultipleDelimiterAsOne()).countTokens();
                    numberOfRecords = numberOfTitleLines * -1;
                    //count the lines of the file
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    while (reader.readLine() != null) {
                        numberOfRecords++;
                    }
                    reader.close();
                } catch (IOException e) {
                    numberOfRecords = 0;
                    titleLine = "";
                    numberOfFields = 0;
                }
            }
        }

        /**
         * Returns the line of 0-based data record index. A cached line is returned directly;
         * otherwise the reader reopens when index lies behind its position and then reads forward
         * until it reaches the record, so sequential access reads each line once.
         */
        protected String getRecord(int index) throws NoSuchElementException {
            if (numberOfOpens > 0 && fileReader != null) {
                if (index < 0 || index >= numberOfRecords) {
                    throw new NoSuchElementException("Invalid record index [" + index + "].");
                }
                Integer keyIndex = new Integer(index);
                if (containsRecord(keyIndex)) {//record already in buffer  
                    return retrieveRecord(keyIndex);
                }
                // After the title line and record k have been read the reader's line number is k +
                // 2, so this is true when index comes before the last record read; e.g. after
                // record 5 (line number 7) a request for index 4 reopens the file.
                if (index < fileReader.getLineNumber() - numberOfTitleLines - 1) {
                    try {
                        fileReader.close();
                        clear();
                        fileReader = new LineNumberReader(new FileReader(file));
                        //read title lines
                        titleLine = fileReader.readLine();
                    } catch (IOException e) {
                        throw new NoSuchElementException("Cannot open Time Series File:"
                                + file.getAbsolutePath());
                    }
                }

                try {
                    String line = null;
                    // Reads while index is at or beyond the next unread record; from line number 1
                    // a request for index 0 reads one line and stops. Each line read is stored
                    // under the requested index, so only the target line remains cached under that
                    // key.
                    while (index >= fileReader.getLineNumber() - numberOfTitleLines) {
                        line = fileReader.readLine();
                        if (line == null) {
                            throw new NoSuchElementException("Invalid index [" + index
                                    + "], index exceeds number of records");
                        }
                        // A null line here means the file got shorter than the count taken at
                        // open.
                        add(new Integer(index), line);
                    }
                    return line;
                } catch (IOException e) {
                    throw new NoSuchElementException("Invalid index [" + index
                            + "], index exceeds number of records");
                }
            } else {
                throw new NoSuchElementException("Time Series File:"
                        + DoubleTimeSeriesFromDelimitedTextFileValue.this.fileName + " not open.");
            }
        }

        /**
         * Called before any rewind or reload, since cached entries are keyed by record index.
         */
        protected void clear() {
            dateTable.clear();
            recordTable.clear();
        }

        /**
         * Keys are Integer record indexes in a TreeMap, so firstKey evicts the earliest records
         * first.
         */
        protected void add(Object key, Date date) {
            if (bufferSize <= dateTable.size()) {//remove 1st half of the buffer
                for (int i = 0; i < bufferSize / 2; i++) {
                    dateTable.remove(dateTable.firstKey());
                }
            }
            dateTable.put(key, date);
        }

        protected void add(Object key, String record) {
            if (bufferSize <= recordTable.size()) {//remove 1st half of the buffer
                for (int i = 0; i < bufferSize / 2; i++) {
                    recordTable.remove(recordTable.firstKey());
                }
            }
            recordTable.put(key, record);
        }

        protected Date retrieveDate(Object key) {
            return (Date) dateTable.get(key);
        }

        protected String retrieveRecord(Object key) {
            return (String) recordTable.get(key);
        }

        protected boolean containsDate(Object key) {
            return dateTable.containsKey(key);
        }

        protected boolean containsRecord(Object key) {
            return recordTable.containsKey(key);
        }
    }

    //************************************************************************
    //**                       DoubleTimeSeriesValue interface methods
    //************************************************************************
    public int size() {
        // Zero before open, so loops bounded by size() do nothing on an unopened value.
        return buffer != null ? buffer.numberOfRecords : 0;
    }

    /**
     * Requires a prior open, since buffer is used without a null check; parsed dates are cached by
     * index so repeated scans over the same records skip parsing.
     */
    public Date getDate(int index) throws NoSuchElementException {
        Integer keyIndex = new Integer(index);
        if (buffer.containsDate(keyIndex)) {
            return buffer.retrieveDate(keyIndex);
        }
        Date date = parseDate(buffer.getRecord(index));
        buffer.add(keyIndex, date);
        return date;
    }

    /**
     * Builds the date text from the fields named in dateLabel and parses it. If the format has no
     * "zzz", the zone is resolved (evaluating ${...} with the parameter's evaluator, falling back
     * to the default zone's short name on failure), appended to the text and matched by an added "
     * zzz". Any parse failure becomes a NoSuchElementException naming the text and format.
     */
    private Date parseDate(String record) throws NoSuchElementException {
        String dateInFile = "";
        String zone = getTimeZone();

        String tokenString = dateLabel;//separated by "+"
        StringTokenizer tokenizer = new StringTokenizer(tokenString, "+");
        while (tokenizer.hasMoreTokens()) {
            // An unknown column gives field number -1, getField returns null and the text "null"
            // is appended, so the parse then fails.
            dateInFile += getField(getFieldNumber(tokenizer.nextToken()), record);
        }
        //remove space before processing
        dateInFile = dateInFile.trim();

        try {
            // A format containing "zzz" expects the zone inside the file's date text, so the
            // timeZone setting is not used in that branch.
            if (dateFormat.indexOf("zzz") < 0) { //zzz is not used for dateformat

                //get parameter specifier for current parameterreference. 
                ParameterSpecifier specifier = null;
                // For a reference parameter the variables are evaluated in the context of its
                // ultimate provider rather than its own specifier.
                if (parameterReference != null) {
                    specifier = parameterReference.isParameterAReference() ? parameterReference
                            .getUltimateProvider() : parameterReference.parameterSpecifier;
                }
                //if the timezone is defined using variables, evaluate it.
                if (zone != null && zone.indexOf("${") >= 0 && parameterReference != null
                        && specifier != null) {
                    ParameterEvaluator evaluator = null;
                    try {
                        evaluator = specifier.getParameterEvaluator();
                        zone = evaluator.getEvaluatedText(zone);
                    } catch (Exception e) {
                        zone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                    }
                    if (evaluator != null) {
                        evaluator.release();
                    }
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat(this.dateFormat + " zzz");
                //append the timezone to the date string            
                Date date = dateFormat.parse(dateInFile + " " + zone);
                // TimeZone.getTimeZone returns GMT for an id it does not recognise, and GMT never
                // reports daylight time.
                TimeZone tz = TimeZone.getTimeZone(zone);
                // When the instant falls in daylight time for the zone, the text is parsed again
                // with the zone's daylight short name, shifting the result by the zone's daylight
                // offset.
                if (applyDaylightSavings && tz.inDaylightTime(date)) {//daylight saving is observed
                    date = dateFormat.parse(dateInFile + " " + tz.getDisplayName(true,
                            TimeZone.SHORT));

                }
                return date;
            } else {
                return new SimpleDateFormat(dateFormat).parse(dateInFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new NoSuchElementException("Invalid date [" + dateInFile + " " + zone
                    + "] for format [" + this.dateFormat + " zzz" + "]");
        }
    }

    /**
     * Reads the record, takes the field at fieldNumber and parses it as a double. If the record
     * was not cached before this call, its date is also parsed and cached. Any failure inside the
     * try, including a missing field or an unparseable date, returns NaN instead of throwing; only
     * a bad field number or index throws.
     */
    public double getValue(int index) throws NoSuchElementException {
        String fieldValue = "";
        Integer keyIndex = new Integer(index);
        boolean containsRecord = buffer.containsRecord(keyIndex);
        String record = buffer.getRecord(index);
        // Checked after getRecord so that an out-of-range index is reported before a bad label.
        if (fieldNumber < 0) {
            String validFieldMessage = "No valid fields defined.";
            String[] valueLabels = getValueLabels();
            if (valueLabels.length > 0 && !(valueLabels[0]).equals("No Labels")) {
                validFieldMessage = "Valid fields = {";
                for (int i = 0; i < valueLabels.length; i++) {
                    validFieldMessage += valueLabels[i] + (i == valueLabels.length - 1 ? "}" : ", ");
                }
            }
            throw new NoSuchElementException("Invalid field [" + valueLabel + "] defined. "
                    + validFieldMessage);
        } else if (record != null) {
            String valueString = getField(fieldNumber, record);
            Double doubleValue;
            try {
                doubleValue = new Double(valueString.trim());
                //do not complain about invalid data in other columns. 
                if (!containsRecord) {
                    Date date = parseDate(record);
                    buffer.add(keyIndex, date);
                }
                // Missing values are matched after rounding to four decimals: with missing value
                // -999, a reading of -999.00004 gives round(-9990000.4) = -9990000 on both sides
                // and becomes NaN. A NaN missing value turns the check off.
                if (getRecognizeMissingValue() && !Double.isNaN(getMissingValue())) {
                    double value = doubleValue.doubleValue();
                    if (!Double.isNaN(value)
                            && (Math.round(10000 * value) == Math.round(10000 * getMissingValue()))) {
                        value = Double.NaN;
                    }
                    return value;
                }
                return doubleValue.doubleValue();
            } catch (Exception e) {
            }
        } else {
            throw new NoSuchElementException("index [" + index + "] exceeds number of records");
        }
        return Double.NaN;//value could not be read from the record
    }

    public String getValueAsString(int index) throws NoSuchElementException {
        return getValueAsString(index, fieldNumber);
    }

    /**
     * Trims the field and strips one leading double quote and, if then present, one trailing
     * quote, e.g. "\"abc\"" becomes abc; a missing field yields an empty string.
     */
    public String getValueAsString(int index, int fieldNumber) throws NoSuchElementException {
        String record = buffer.getRecord(index);
        if (record != null) {
            String value = getField(fieldNumber, record);
            value = value != null ? value.trim() : "";
            if (value.length() > 0 && value.charAt(0) == '"') {
                value = value.substring(1);//ignore first quote
                int lastCharacter = value.length() - 1;
                if (lastCharacter >= 0 && value.charAt(lastCharacter) == '"') {
                    value = value.substring(0, lastCharacter);//ignore last quote
                }
            }
            return value;
        }
        throw new NoSuchElementException("index [" + index + "] exceeds number of records");
    }

    /**
     * Tokenizes without returning delimiters, so consecutive delimiters collapse and empty column
     * names are dropped whatever treatMultipleDelimiterAsOne is set to; positions in this array
     * can then differ from the field numbers used by getField.
     */
    public String[] getValueLabels() {
        if (buffer == null || buffer.titleLine == null) {
            return new String[] { "No Labels" };
        }
        String delimiterStr = delimiter;
        StringTokenizer tokenizer = new StringTokenizer(buffer.titleLine, delimiterStr);
        int count = tokenizer.countTokens();
        String[] labels = new String[count];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            labels[i] = tokenizer.nextToken();
            i++;
        }
        return labels;
    }

    public void setFileName(String filename) {
        fileName = filename;
    }

    public void setDateLabel(String label) {
        dateLabel = label;
    }

    public void setDateFormat(String format) {
        dateFormat = format;
    }

    public void setApplyDaylightSavings(boolean apply) {
        this.applyDaylightSavings = apply;
    }

    public void setValueLabel(String label) {
        valueLabel = label;
    }

    public void setDelimiter(String del) {
        delimiter = del;
    }

    public void setTreatMultipleDelimiterAsOne(boolean t) {
        treatMultipleDelimiterAsOne = t;
    }

    public void setTimeZone(String tzone) {
        timeZone = tzone;
    }

    /**
     * Both are serialized with the value; the edit dialog sets them and getValue applies them.
     */
    protected boolean recognizeMissingValue;

    /**
     * Defaults to 0.0, so turning recognition on without setting a value makes zero readings NaN.
     */
    protected double missingValue;

    public void setRecognizeMissingValue(boolean b) {
        recognizeMissingValue = b;
    }

    public void setMissingValue(double d) {
        missingValue = d;
    }

    /**
     * returns file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * returns date label
     */
    public String getDateLabel() {
        return dateLabel;
    }

    /**
     * returns date format
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * get whether daylight savings time definitions are to be teken into
     * account
     */
    public boolean getApplyDaylightSavings() {
        return this.applyDaylightSavings;
    }

    /**
     * returns the label for the value field
     */
    public String getValueLabel() {
        return valueLabel;
    }

    /**
     * returns the delimiter string
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * returns treat multiple delimiter as one
     */
    public boolean getTreatMultipleDelimiterAsOne() {
        return treatMultipleDelimiterAsOne;
    }

    /**
     * returns the time zone to be used for the date field
     */
    public String getTimeZone() {
        return timeZone;
    }

    public boolean getRecognizeMissingValue() {
        return recognizeMissingValue;
    }

    public double getMissingValue() {
        return missingValue;
    }

    //************************************************************************
    //**                        DoubleValueSource interface methods
    //************************************************************************

    /**
     * returns the value at or before the given time. throws a
     * NoSuchElementException if the file is not open, or if the time is before
     * the first time or after the last time in the time series.
     */
    public double getValueAtOrBefore(Date targetDate) throws NoSuchElementException {
        // The negative indexes are sentinel codes from getIndexAtOrBefore; each is turned into an
        // exception with the matching message.
        int index = getIndexAtOrBefore(targetDate);
        switch (index) {
        case -2://file not open
            // The -2 case arises only when buffer is null, so the message uses the file name.
            throw new NoSuchElementException("Cannot open Time Series File:"
                    + this.fileName);
        // The message reads the first date again to show the range start.
        case -1://before first value
            throw new NoSuchElementException("Out of date range, [" + targetDate
                    + "] < first date [" + getDate(0) + "]. in file ["
                    + this.buffer.file.getAbsolutePath() + "].");
        case -99://after last value
            throw new NoSuchElementException("Out of date range, [" + targetDate
                    + "] > last date in file [" + this.buffer.file.getAbsolutePath() + "].");
        }
        return getValue(index);
    }

    /**
     * returns true if, and only if, a value in this time series is defined at
     * exactly the time specified.
     */
    public boolean isValueAvailableExactlyAtTime(Date targetDate) {
        // A negative sentinel index gives false; an exception while reading the date is caught
        // here and also gives false.
        int index = getIndexAtOrBefore(targetDate);
        try {
            return (index >= 0) && (targetDate.getTime() == getDate(index).getTime());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * gets the next date that occurs after the specified date.
     * 
     * @return the first date if the specified date is before it; null if the
     *         end of the time-series has been reached or the file is not open.
     */
    public Date getNextTime(Date d) {
        // For a date at or after the last record, getDate(index + 1) throws and the catch returns
        // null, which is how the end of the series is reported.
        int index = getIndexAtOrBefore(d);
        try {
            switch (index) {
            case -99://after last value
            case -2://file not open
                return null;
            case -1://before first value
                //return first date, if specified date is before that.
                return getDate(0);
            default:
                return getDate(index + 1);
            }
        } catch (Exception e) {
            return null;
        }
    }

    //************************************************************************
    //**                       Generic interface methods
    //************************************************************************
    /**
     * may need to be refreshed after loading the file.
     */
    public void open() throws Exception {
        // A name that evaluates to null, or a path that is not an existing regular file, fails
        // with an IOException. Each successful call adds one to the shared buffer's open count, so
        // each call needs a matching close.
        String actualFileName = getEvaluatedFilename();
        if (actualFileName == null) {
            String typeName = "";
            if (parameterReference != null) {
                typeName = parameterReference.getParameterType().getName();
            }
            throw new IOException("File name is not defined for time series " + typeName);
        }
        File file = new File(actualFileName);
        if (!file.exists() || !file.isFile()) {
            throw new IOException("File [" + file.getAbsolutePath() + "] does not exist");
        }
        // A buffer already attached is kept and re-opened with the current file; a new one is
        // looked up or created only when none is attached.
        if (buffer == null) {
            if (fileBuffers == null) {
                fileBuffers = new TreeMap();
            }
            if (fileBuffers.containsKey(file.getAbsolutePath())) {
                buffer = (FileBuffer) fileBuffers.get(file.getAbsolutePath());
            } else {
                buffer = new FileBuffer();
                fileBuffers.put(file.getAbsolutePath(), buffer);
            }
        }
        buffer.open(file);
        // Computed after buffer.open because it tokenizes the title line the buffer has just read.
        fieldNumber = getFieldNumber(valueLabel);
    }

    public boolean isOpen() {
        return (buffer != null && buffer.numberOfOpens > 0);
    }

    /**
     * closes the data source.
     */
    public void close() {
        // Each close releases one open; the last one also drops the buffer from the map and
        // detaches it, so the next open creates or finds a buffer afresh.
        if (buffer != null && buffer.numberOfOpens > 0) {
            // When the last user closes, the buffer is dropped from the shared map. The key is
            // the path of the file the buffer was opened on.
            buffer.close();
            if (buffer.numberOfOpens <= 0) {
                String fileName = buffer.file.getAbsolutePath();
                if (fileBuffers.containsKey(fileName)) {
                    fileBuffers.remove(fileName);
                    buffer = null;
                }
            }
        }
    }

    /**
     * Only acts while open; re-reads the title and record count with the current delimiter
     * settings, then recomputes the value column's index.
     */
    public void refresh() {
        if (buffer != null && buffer.numberOfOpens > 0) {
            buffer.refresh();
            fieldNumber = getFieldNumber(valueLabel);
        }
    }

    /**
     * Names without ${...}, including null and empty names, are returned unchanged. Names with
     * variables are evaluated by the parameter's evaluator and their separators set to the
     * platform's; when there is no specifier or evaluation fails, null is returned, which open
     * reports as an undefined file name. The evaluator is released in every case.
     */
    public String getEvaluatedFilename() {
        if (fileName == null || fileName.indexOf("${") < 0) {//check if it has substitutable vars
            return fileName;
        }
        if (parameterReference == null || parameterReference.getParameterSpecifier() == null) {
            return null;
        }
        ParameterEvaluator evaluator = null;
        try {
            //get parameter specifier for current parameterreference. 
            ParameterSpecifier specifier = parameterReference.isParameterAReference() ? parameterReference
                    .getUltimateProvider()
                    : parameterReference.parameterSpecifier;
            evaluator = specifier.getParameterEvaluator();
            return FileMethods.setFileSeparators(evaluator.getEvaluatedText(fileName),
                    File.separatorChar);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (evaluator != null)
                evaluator.release();
        }
        return null;
    }

    //******************************************************************************
    //**                     protected methods
    //******************************************************************************
    protected int getFieldNumber(String fieldName) {
        // Finds the column of fieldName in the title line. With collapsing on, "Date\tValue" gives
        // Date 0 and Value 1. With collapsing off, only delimiter tokens advance the index, so
        // "A\t\tB" places B at 2; -1 means not found.
        StringTokenizer tokenizer = new StringTokenizer(buffer.titleLine, delimiter,
                !getTreatMultipleDelimiterAsOne());
        int index = 0;

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equals(fieldName)) {//field found.
                return index;
            }
            if (getTreatMultipleDelimiterAsOne()) {
                index++;
            } else if (token.equals(delimiter)) {
                index++;
            }
        }
        return -1;//field not found.
    }

    /**
     * Returns the field at fieldNumber or null when the record has fewer fields. The comma step
     * runs whatever the delimiter is. With collapsing off, asking for an empty field returns the
     * delimiter token itself, which callers then trim.
     */
    protected String getField(int fieldNumber, String record) {
        //insert a space between consecutive commas so that empty fields
        //are kept as tokens: ",,g" => ", ,g"
        while (record.indexOf(",,") >= 0) {
            int idx = record.indexOf(",,");
            record = record.substring(0, idx + 1) + " " + record.substring(idx + 1);
        }

        // The return-delimiters flag is the inverse of the collapse setting, matching
        // getFieldNumber so that indexes line up with the title line.
        StringTokenizer tokenizer = new StringTokenizer(record, delimiter,
                !getTreatMultipleDelimiterAsOne());

        int index = 0;

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            if (index == fieldNumber) {
                return token;
            }
            if (this.getTreatMultipleDelimiterAsOne()) {
                index++;
            } else if (token.equals(delimiter)) {
                index++;
            }
        }
        return null;
    }

    /**
     * Returns the index of the last record whose date is at or before the target, or -2 when not
     * open, -1 when before the first date and -99 when after the last. With dates 1, 2, 3: target
     * 2.5 gives 1, target 3 gives 2 and target 4 gives -99; an empty file throws from getDate(0).
     */
    public int getIndexAtOrBefore(Date date) {

        if (buffer == null)
            return -2;//file not open: COULD NOT DETERMINE VALUE AT THIS TIME
        int index = 0;
        Date date1 = null;
        // Starting from the lowest cached index skips records already known to be at or before the
        // target; otherwise the scan starts at record 0.
        if (buffer.dateTable.size() > 0) {
            Integer key = (Integer) buffer.dateTable.firstKey();
            date1 = (Date) buffer.dateTable.get(key);
            //start from the first buffered date if it is not after the target date
            if (date1 != null && date1.getTime() <= date.getTime()) {
                index = key.intValue();
            }
        }

        date1 = getDate(index);
        //before first value
        if (date1.getTime() > date.getTime()) {
            return -1;
        } else {
            index++;
            // A linear scan that reads dates forward until one passes the target.
            for (int i = index; i < size(); i++) {
                date1 = getDate(i);
                if (date1.getTime() > date.getTime()) {
                    return i - 1;
                }
            }
            //check if the time is the last time.
            if (date1.getTime() == date.getTime()) {
                return size() - 1;//last index
            }
            return -99;//after last value: COULD NOT DETERMINE VALUE AT THIS TIME
        }

    }

    //************************************************************************
    //**                Generic interface methods
    //************************************************************************
    public DoubleTimeSeriesValue edit(Window window, boolean allowEditing) {
        // When editable, closing the window leaves -1 so the user is asked whether to save; a
        // read-only dialog starts at NO.
        valueUpdated = allowEditing ? -1 : UserInteractor.NO;
        // Parallel to delimiterDisplay: the combo box index picks the delimiter string, and index
        // 0 (tab) is used when nothing is selected.
        String[] delimitersStrings = { "\t", " ", "," };
        String[] delimiterDisplay = { "tab", "space", "comma" };
        String[] dateFormatStrings = { "yyyy/MM/dd", "yyyyMMdd", //ISO
                "MM/dd/yyyy", "MMddyyyy", //NON ISO
                "yyyyDDD", //JUILAN
                "yyyy/MM/dd HH:mm:ss", "yyyyMMdd HH:mm:ss", "MM/dd/yyyy HH:mm:ss",
                "MMddyyyy HH:mm:ss", "yyyyDDD HH:mm:ss", "yyyy/MM/dd HH:mm:ss zzz",
                "yyyyMMdd HH:mm:ss zzz", "MM/dd/yyyy HH:mm:ss zzz", "MMddyyyy HH:mm:ss zzz",
                "yyyyDDD HH:mm:ss zzz" };

        Object[] timeZoneArray = DoubleTimeSeriesGenericType.getTimeZones(false).toArray();
        DoubleTimeSeriesFromDelimitedTextFileValue copy = null;
        try {
            // The dialog edits a deep copy so that a cancelled edit leaves this object untouched;
            // if copying fails, this object itself is edited.
            copy = (DoubleTimeSeriesFromDelimitedTextFileValue) ObjectCloner.deepCopy(this);
        } catch (Exception e2) {
            copy = this;
        }
        final DoubleTimeSeriesFromDelimitedTextFileValue value = copy != null ? copy
                : new DoubleTimeSeriesFromDelimitedTextFileType.Value("new time series");
        value.setParameterReference(parameterReference);

        try {
            // Errors are ignored so the dialog still opens for a missing file; the label lists are
            // then just "No Labels".
            value.open(); //must be able to open this in order to edit it.
        } catch (Exception e) {
        }

        // Stays at 0 (tab) when the copy's delimiter is none of the three choices.
        int startDelimiter = 0;//default is tab
        if (delimiter == null) {
            delimiter = "\t";
        }
        for (int i = 0; i < delimitersStrings.length; i++) {
            if (value.delimiter.equals(delimitersStrings[i])) {
                startDelimiter = i;
                break;
            }
        }
        final String[] delimiterChar = delimitersStrings;

        // Modal, so setVisible(true) below blocks until a listener hides the dialog.
        final MDialog dialog = new MDialog(((Frame) window), "Edit " + this.getLibraryCategory(),
                true);
        final JTextField tfFileName = new JTextField(value.getFileName(), 40);
        final JComboBox cbDelimiter = new JComboBox(delimiterDisplay);
        final JComboBox cbDateLabel = new JComboBox();
        final JComboBox cbDateFormat = new JComboBox(dateFormatStrings);
        final JCheckBox cbApplyDaylightSavings = new JCheckBox("Apply Daylight Savings Adjustment");
        final JComboBox cbTimeZone = new JComboBox(timeZoneArray);
        final JComboBox cbValueLabel = new JComboBox();
        final JTextField tfUnits = new JTextField((this.units != null ? this.units.toString() : ""), 10);
        final JCheckBox cbtreatMultipleDelimiterAsOne = new JCheckBox(
                "Treat Multiple Delimiter As One");
        final JCheckBox cbrecognizeMissingValue = new JCheckBox();
        final JTextField tfMissingValue = new JTextField(
                Double.isNaN(value.getMissingValue()) ? "NaN" : Double.toString(value
                        .getMissingValue()), 10);

        //resize dialog
        Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        // Half the screen in each direction, centred: a 1920x1080 screen gives 960x540 at (480,
        // 270).
        int width = (int) (screenDimension.getWidth() / 2);
        int height = (int) (screenDimension.getHeight() / 2);
        dialog.setBounds((int) ((screenDimension.getWidth() - width) / 2), (int) ((screenDimension
                .getHeight() - height) / 2), width, height);
        dialog.setResizable(true);

        Container dialogContentPane = dialog.getContentPane();
        dialogContentPane.setLayout(new BorderLayout());
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Only an undecided, editable dialog asks; Cancel and OK have already set the
                // outcome.
                if (valueUpdated == -1) {
                    valueUpdated = DefaultUserInteractor.get().selectOption("User prompt",
                            "Save Changes to Parameter?", UserInteractor.YES_NO, UserInteractor.YES);
                }
                dialog.setVisible(false);
            }
        });

        //add file open procedure
        ActionListener al = new ActionListener() {
            // Pressing Enter in the file field stores the text on the copy and refreshes it.
            public void actionPerformed(ActionEvent e) {
                value.setFileName(tfFileName.getText());
                value.refresh();
            }
        };
        tfFileName.addActionListener(al);
        tfFileName.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                JTextField textField = (JTextField) (me.getSource());
                // The modifiers must equal the right-button mask exactly, so a right click with a
                // modifier key held shows nothing.
                if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {//show current path
                    showEvaluatedString(dialog, "File Name = ", textField.getText(), textField
                            .getX(), textField.getY());
                }
            }
        });
        cbDateLabel.setEditable(true);
        cbDateLabel.removeAllItems();
        // Refreshed before the combo boxes are filled so the labels come from the copy's current
        // settings.
        value.refresh();
        String[] valueLabels = value.getValueLabels();
        for (int i = 0; i < valueLabels.length; i++) {
            cbDateLabel.addItem(valueLabels[i]);
        }
        cbDateLabel.setSelectedItem(value.getDateLabel());
        cbDateFormat.setEditable(true);
        cbDateFormat.setSelectedItem(value.getDateFormat());
        cbTimeZone.setEditable(true);
        cbTimeZone.setSize(300, 50);
        cbTimeZone.setSelectedItem(value.getTimeZone());
        cbTimeZone.setEditable(true);
        // Names containing "$" are evaluated only at parse time, so no display name is looked up
        // for them.
        cbTimeZone
                .setToolTipText(value.getTimeZone().indexOf("$") < 0 ? TimeZone.getTimeZone(
                        value.getTimeZone()).getDisplayName() : "computed timezone");
        cbTimeZone.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                String tmZone = (String) e.getItem();
                cbTimeZone.setToolTipText(tmZone.indexOf("$") < 0 ? TimeZone.getTimeZone(tmZone)
                        .getDisplayName() : "computed timezone");
            }
        });
        cbTimeZone.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                JComboBox comboBox = (JComboBox) (me.getSource());
                if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {//show evaluated time zone
                    showEvaluatedString(dialog, "TimeZone = ", (String) comboBox.getSelectedItem(),
                            comboBox.getX(), comboBox.getY());
                }
            }
        });
        cbApplyDaylightSavings.setSelected(value.getApplyDaylightSavings());

        cbValueLabel.removeAllItems();
        cbValueLabel.setEditable(true);

        for (int i = 0; i < valueLabels.length; i++) {
            cbValueLabel.addItem(valueLabels[i]);
        }
        cbValueLabel.setSelectedItem(value.getValueLabel());
        cbDelimiter.setSelectedItem(delimiterDisplay[startDelimiter]);
        // A new delimiter is applied at once and the copy refreshed so its value column index is
        // recomputed.
        cbDelimiter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                int selectedDelimiter = cbDelimiter.getSelectedIndex() >= 0 ? cbDelimiter
                        .getSelectedIndex() : 0;
                value.setDelimiter(delimiterChar[selectedDelimiter]);
                value.refresh();
            }
        });

        cbtreatMultipleDelimiterAsOne.setSelected(value.getTreatMultipleDelimiterAsOne());
        cbtreatMultipleDelimiterAsOne.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                value.setTreatMultipleDelimiterAsOne(cbtreatMultipleDelimiterAsOne.isSelected());
                value.refresh();
            }
        });

        tfUnits.setEditable(false);

        //recognize system missing values
        tfMissingValue.setEnabled(value.getRecognizeMissingValue());
        // Text that does not parse as a double is replaced with "NaN", which parses on save and
        // turns missing-value matching off.
        tfMissingValue.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent fe) {

            }

            public void focusLost(FocusEvent fe) {
                try {
                    Double.parseDouble(tfMissingValue.getText());
                } catch (Exception e) {
                    tfMissingValue.setText("NaN");
                }
            }
        });
        cbrecognizeMissingValue.setSelected(value.getRecognizeMissingValue());
        cbrecognizeMissingValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                tfMissingValue.setEnabled(cbrecognizeMissingValue.isSelected());
            }
        });

        JTextArea taDescription = new JTextArea(this.description, 15, 60);
        taDescription.setLineWrap(true);
        taDescription.setCaretPosition(0);
        taDescription.setEditable(true);
        taDescription.setBackground(Color.white);

        JButton btnOk = new JButton("OK");
        // A read-only dialog can only be left by Cancel or by closing the window.
        btnOk.setEnabled(allowEditing);
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                valueUpdated = UserInteractor.YES;
                dialog.setVisible(false);
            }
        });

        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                valueUpdated = UserInteractor.NO;
                dialog.setVisible(false);
            }
        });

        Box mainBox = new Box(BoxLayout.Y_AXIS);

        mainBox.add(Box.createVerticalStrut(10));
        mainBox.add(new JLabel(""));
        mainBox.add(new LabeledField("File Name: ", tfFileName));
        mainBox.add(new LabeledField("Time Zone of Dates: ", cbTimeZone, cbApplyDaylightSavings));
        mainBox.add(new LabeledField("Delimiter: ", cbDelimiter, cbtreatMultipleDelimiterAsOne));
        mainBox.add(new LabeledField("Date label: ", cbDateLabel, new JLabel("Format:"),
                cbDateFormat));
        mainBox.add(new LabeledField("Value label: ", cbValueLabel, new JLabel("Units:"), tfUnits));
        mainBox.add(new LabeledField("Recognize Missing Value: ", cbrecognizeMissingValue,
                new JLabel("Missing Value: "), tfMissingValue));
        mainBox.add(Box.createVerticalStrut(10));
        mainBox.add(new LabeledField("Description:"));
        mainBox.add(new JScrollPane(taDescription, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        dialogContentPane.add(mainBox, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);
        dialogContentPane.add(buttonPanel, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setVisible(true);

        // Copied back into the copy only on YES; the copy is then refreshed so its field index
        // matches the new labels.
        if (valueUpdated == UserInteractor.YES) {
            value.setFileName(tfFileName.getText());
            value.setDateLabel((String) cbDateLabel.getSelectedItem());
            value.setDateFormat((String) cbDateFormat.getSelectedItem());
            value.setTimeZone((String) cbTimeZone.getSelectedItem());
            value.setApplyDaylightSavings(cbApplyDaylightSavings.isSelected());

            value.setValueLabel((String) cbValueLabel.getSelectedItem());
            value.setDelimiter(delimiterChar[cbDelimiter.getSelectedIndex() >= 0 ? cbDelimiter
                    .getSelectedIndex() : 0]);
            value.setTreatMultipleDelimiterAsOne(cbtreatMultipleDelimiterAsOne.isSelected());
            value
                    .setRecognizeMissingValue(cbrecognizeMissingValue
                            .isSelected());
            try {
                // Guards against text changed after the last focus check; unparseable text is
                // saved as NaN.
                value.setMissingValue(Double.parseDouble(tfMissingValue.getText()));
            } catch (Exception e) {
                value.setMissingValue(Double.NaN);
            }
            value.setDescription(taDescription.getText());
            value.refresh();
        }

        // Releases the copy's share of the file buffer in every case; the returned value is closed
        // and must be opened again before reading.
        value.close();
        dialog.dispose();
        return value;
    }

    /**
     * Shows label plus str in a popup at (x, y) on comp; when a parameter specifier is available,
     * str is shown after variable evaluation, or the evaluator's error message is shown if
     * evaluation fails. The evaluator is released afterwards.
     */
    protected void showEvaluatedString(Component comp, String label, String str,
            int x, int y) {

        String message = label + str;
        if (str != null && str.length() > 0 && parameterReference != null
                && parameterReference.getParameterSpecifier() != null) {
            ParameterEvaluator evaluator = null;
            try {
                evaluator = parameterReference.getParameterSpecifier().getParameterEvaluator();
                String evaluatedString = evaluator.getEvaluatedText(str);
                message = label + evaluatedString;
            } catch (PyException pe) {
                message = evaluator.getErrorMessage();
            } catch (Exception e) {
                message = e.getMessage() + ", " + evaluator.getErrorMessage();
            }
            if (evaluator != null) {
                evaluator.release();
            }
        }
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(message);
        menu.add(menuItem);
        menu.show(comp, x, y);
    }
}
