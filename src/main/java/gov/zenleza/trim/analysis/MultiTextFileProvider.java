package gov.zenleza.trim.analysis;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.LoadCancel;
import com.borland.dx.dataset.Provider;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;
import com.objectspace.jgl.HashSet;

import gov.zenleza.trim.analysis.report.ColumnWithUnits;
import gov.zenleza.trim.analysis.report.FileAttributes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Title: MultiTextFileProvider</p>
 * <p>Description: Provides data from delimited text files to a <code>StorageDataSet</code>. It is less
 * general than the <em>TextFileProvider</em> because it makes several simplifying assumptions.</p>
 */

public class MultiTextFileProvider extends Provider implements LoadCancel {

  /** The full path to the input data files. */
  protected String[] fileNames = null;

  /** Describes the nature of the data in the fileNames to aid in parsing lines */
  protected FileAttributes[] fileAttrs = null;

  /** The parser for the input file. */
  protected StreamTokenizer tok;

  /** Used to read the metadata and the data. */
  protected BufferedReader reader = null;

  /** True if there is a valid columns array. */
  protected boolean haveColumns = false;

  /** True if there is a valid datatype array. */
  protected boolean haveTypes = false;

  /** Names of columns as read in from the first data file. */
  protected String[] columnNames = null;

  /** Names of columns as read in from the current data file. */
  protected String[] curColNames = null;

  /** Units read in from the first data file. */
  protected String[] units = null;

  /** Units read in from the current data file. */
  protected String[] curUnits = null;

  /** Array of JDataStore data type IDs, one for each column of the data file. */
  protected int[] dataTypes = null;

  /** Data types for the current file being read in */
  protected int[] curDataTypes = null;

  /** Display masks for this data source. */
  protected String[] displayMasks = null;

  /** Display masks for this file. */
  protected String[] curDisplayMasks = null;

  /** The parser for date columns. */
  SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("MM/dd/yyyy");

  /** The parser for time columns. */
  SimpleDateFormat timeFormat = new java.text.SimpleDateFormat("HH:mm:ss z");

  /** Let the computer deal with the date arithmetic. */
  Calendar calendar = Calendar.getInstance();

  /**
   * Setter for the name of the input files.
   *
   * @param fileNames  String[]
   * @param fileAttrs  FileAttributes[]
   * @shortdesc Basic constructor.
   */
  public MultiTextFileProvider(String[] fileNames, FileAttributes[] fileAttrs) {
    // Both arrays must be non-empty. Their lengths are matched in provideData.
    if (fileNames == null || fileNames.length == 0) {
      throw new IllegalArgumentException(
          "files cannot be empty in MultiTextfileProvider()!");
    }
    if (fileAttrs == null || fileAttrs.length == 0) {
      throw new IllegalArgumentException(
          "attrs cannot be empty in MultiTextfileProvider()!");
    }
    this.fileNames = fileNames;
    this.fileAttrs = fileAttrs;
  }

  /**
   * Interface implementation for <em>LoadCancel</em>.
   *
   * @shortdesc Cancels a load operation.
   */
  public void cancelLoad() {}

  /**
   * Interface implementation for <em>hasMoreData</em>.
   *
   * @param dataSet StorageDataSet
   * @return boolean
   * @shortdesc Checks for remaining data in a source.
   */
  public boolean hasMoreData(StorageDataSet dataSet) {
    // Always false, so the whole data set is loaded in one provideData call.
    return false;
  }

  /**
   * Interface implementation for <em>provideData</em>. Reads in the first file of the list and sets the
   * columns for the <code>StorageDataSet</code>.
   *
   * @param dataSet StorageDataSet
   * @param isRefresh boolean
   * @shortdesc Reads a delimited text file (e.g., delimited text or CSV) and sets the columns.
   */
  public void provideData(StorageDataSet dataSet, boolean isRefresh) {
    if (dataSet == null) {
      throw new IllegalArgumentException(
          "Variable 'dataSet' cannnot be null in MultiTextFileProvider.provideData()!");
    }
    if (fileNames == null || fileNames.length == 0) {
      throw new IllegalArgumentException(
          "fileNames cannot be empty in MultiTextFileProvider.provideData()!");
    }
    if (fileAttrs == null || fileAttrs.length == 0) {
      throw new IllegalArgumentException(
          "fileAttrs cannot be empty in MultiTextFileProvider.provideData()!");
    }
    // One attribute entry per file is required, but only the first file and its attributes are
    // read below.
    if (fileNames.length != fileAttrs.length) {
      throw new IllegalArgumentException(
          "fileNames and fileAttrs must have the same number of elements in MultiTextFileProvider.provideData()!");
    }
    try {
      // first do the initial read of the first file to get the columns
      int startDataRow = readInitialFileInformation(fileNames[0], fileAttrs[0]);

      // create the columns array and intialize it
      ColumnWithUnits[] columns = new ColumnWithUnits[curColNames.length];
      // With no units line, every column gets a null unit.
      if (curUnits == null) {
        curUnits = new String[curColNames.length];
      }
      int i = 0;
      for (i = columns.length - 1; i >= 0; i--) {
        columns[i] = new ColumnWithUnits(curColNames[i], curColNames[i],
                                         curDataTypes[i], curUnits[i]);
        if (curDisplayMasks[i] != null) {
          columns[i].setDisplayMask(curDisplayMasks[i]);
        }
        else {
          // This is the fallback scientific mask for columns without a stored or guessed mask.
          columns[i].setDisplayMask("0.0000000E0");
        }
      }
      dataSet.setColumns(columns);

      // ....then skip the rest of the file up to where we start to read data
      reader = new BufferedReader(new FileReader(fileNames[0]));
      String line = null;
      // readInitialFileInformation closes the reader, so the file is reopened and startDataRow
      // lines are skipped. For example, start row 2 with units: names are on line 3, units on line
      // 4, startDataRow is 4, and the next readLine returns line 5.
      for (i = startDataRow - 1; i >= 0; i--) {
        line = reader.readLine();
      }

      int[] decimalPlaces = new int[curColNames.length];
      boolean[] useEFormat = new boolean[curColNames.length];
      //Initialize the formatters. They are not thread safe, but should be reasonably quick.
      dateFormat.setLenient(true);

      // Create an empty <code>Variant</code> array for loading data.
      Variant[] varRow = dataSet.startLoading(this,
                                              8, false, false,
                                              false);

      // now read the rest of the rows, as needed
      int decimalPos = 0;
      int tempPos = 0;
      int col = 0;
      int row = startDataRow;
      int numCols = curColNames.length;
      String[] values = null;
      int endRow = fileAttrs[0].getEndRow();
      String endFlag = fileAttrs[0].getEndDataFlag();
      // With no end flag and no positive end row, the file is read to its end. When a flag is set,
      // endRow is ignored.
      if (endFlag == null && endRow <= 0) {
        endRow = Integer.MAX_VALUE;
      }
      boolean useFlag = endFlag != null;
      String curDelim = fileAttrs[0].getDelimiter();
      line = reader.readLine();
      while (line != null) {
        // Rows are 1-based physical line numbers, so endRow is inclusive. With startDataRow 4 and
        // endRow 10, lines 5 through 10 are loaded.
        row++;
        values = parseLine(line, curDelim);
        if (useFlag) {
          // The flag may appear anywhere in the line, and the flag line itself is not loaded.
          if (line.indexOf(endFlag) > -1) {
            break;
          }
        }
        else if (row > endRow) {
          break;
        }
        // The column count is checked after the end flag and the end row, so the flag line and
        // the first line past endRow need not split into numCols values. Blank lines are skipped.
        if (values.length == 0) {
          line = reader.readLine();
          continue;
        }
        if (values.length != numCols) {
          throw new RuntimeException(
              "Wrong number of values in row " + row +
              ".\n Expceted " + numCols + " but found " +
              values.length + ".");
        }

        for (col = curColNames.length - 1; col >= 0; col--) {
          switch (curDataTypes[col]) {
            case Variant.DATE:
              // The date is parsed leniently as MM/dd/yyyy. A ParseException reaches the catch
              // below.
              calendar.setTime(dateFormat.parse(values[col]));
              calendar.set(Calendar.HOUR, 0);
              calendar.set(Calendar.MINUTE, 0);
              calendar.set(Calendar.SECOND, 0);
              calendar.set(Calendar.MILLISECOND, 0);
              varRow[col].setDate(calendar.getTime().getTime());
              break;
            case Variant.DOUBLE:
              // These exact spellings map to the special double values.
              if (values[col].equals("Infinity")) {
                varRow[col].setDouble(Double.POSITIVE_INFINITY);
              }
              else if (values[col].equals("-Infinity")) {
                varRow[col].setDouble(Double.NEGATIVE_INFINITY);
              }
              else if (values[col].equals("NaN")) {
                varRow[col].setDouble(Double.NaN);
              }
              else {
                varRow[col].setDouble(Double.parseDouble(values[col]));
              }
              // The decimal digit count is overwritten by each row whose value has a '.' after its
              // first character, so the last such row sets the mask. For example, "3.14159" gives
              // 7 - 0 - 1 - 1 = 5.
              decimalPos = values[col].indexOf(".");
              int ePos = values[col].indexOf("e");
              if (ePos == -1) {
                ePos = values[col].indexOf("E");
              }
              // A leading 'e' is not taken as an exponent. Once any row uses an exponent,
              // useEFormat stays true for that column.
              if (ePos > 0) {
                useEFormat[col] = true;
              }
              else {
                ePos = 0;
              }
              if (decimalPos > 0) {
                decimalPlaces[col] = values[col].length() - ePos -
                        decimalPos -
                        1;
              }
              break;
            case Variant.STRING:
              varRow[col].setString(values[col]);
              break;
            default:
              throw new RuntimeException(
                  "Invalid column data type '" + curDataTypes[col] +
                  "' in provideData()");
          }
        }
        dataSet.loadRow();
        line = reader.readLine();
      }
      reader.close();
      reader = null;
      dataSet.endLoading();
      // Set the format for date columns.
      if (curDataTypes[0] == Variant.DATE) {
        // This is set after loading and checks the first column only.
        columns[0].setDisplayMask("MM/dd/yyyy");
      }
      if (decimalPlaces != null) {
        Column[] cols = dataSet.getColumns();
        String displayMask = "#";
        // One entry per column. Entries for string columns stay null.
        this.displayMasks = new String[cols.length];
        for (i = 0; i < cols.length; i++) {
          //Special processing for double columns...
          if (curDataTypes[i] == Variant.DOUBLE) {
            if (decimalPlaces[i] > 0) {
              // tail holds 30 zeros, so substring requires decimalPlaces[i] to be at most 30.
              String tail = "000000000000000000000000000000";
              // For example, 3 places gives "0.000", and "0.000E0" when exponents were seen.
              displayMask = "0." + tail.substring(0, decimalPlaces[i]);
            }
            else {
              displayMask = "0";
            }
            if (useEFormat[i]) {
              displayMask = displayMask + "E" + "0";
            }
            this.displayMasks[i] = displayMask;
          }
          else if (curDataTypes[i] == Variant.DATE) {
            this.displayMasks[i] = "MM/dd/yyyy";
          }

        }
      }
    }
    catch (Throwable e) {
      // Every Throwable, Errors included, is rethrown as a RuntimeException that carries only the
      // message. The class name is used when the message is blank.
      e.printStackTrace();
      String message = e.getMessage();
      if (message == null || message.trim().length() == 0) {
        throw new RuntimeException(e.getClass().toString());
      }
      else {
        throw new RuntimeException(message);
      }
    }
    finally {
      // This runs only when loading stopped early, because the success path closes the reader and
      // sets it to null.
      try {
        if (reader != null) {
          reader.close();
        }
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
  }

  /**
   * Reads in the header of the file, which includes the column names, and possibly column data types and units.
   *
   * @return int the line number where the data starts (i.e., the row number that can be sent to <em>readLine</em>)
   * @throws IOException
   * @param fileName String
   * @param attr FileAttributes
   */
  public int readInitialFileInformation(String fileName, FileAttributes attr) throws IOException {
    try {
      if (fileName == null || fileName.length() == 0) {
        throw new IOException("File cannot be empty or null!");
      }
      File file = new File(fileName);
      if (!file.exists()) {
        throw new IOException("File '" + fileName + "' does not exist!");
      }
      if (!file.canRead()) {
        throw new IOException(
            "You do not have permission to read the file '" +
            fileName + "'!");
      }
      String line = null;
      Vector lastLines = new Vector();
      int startRow = 0;
      int row = 0;
      reader = new BufferedReader(new FileReader(file));
      // Read File...
      String startFlag = attr.getStartDataFlag();
      if (startFlag != null) {
        // We have a start data flag...so get all the information based on that
        while (reader.ready()) {
          line = reader.readLine();
          row++;
          if (line.indexOf(startFlag) > -1) {
            // startRow is the flag's line number; lines read after the flag are added below.
            startRow = row;
            break;
          }
          else {
            lastLines.addElement(line);
          }
        }
        // the column names (and units) are either above the start data flag or right after it.
        if (attr.getColumnNamesAbove()) {
          // Units sit on the line directly above the flag, and the column names on the line above
          // that.
          if (attr.getHasUnits()) {
            // The last line before the flag ought to be the units..if they are there, the second last ought to be
            // the column names
            if (lastLines.size() < 2) {
              String message = null;
              if (lastLines.size() < 1) {
                message =
                    "Expected to find column names and units ABOVE the start data flag.\nFound no lines instead.";
              }
              else {
                message =
                    "Excepected to find column names above line\n'" +
                    (String) lastLines.elementAt(lastLines.size() - 1) +
                    "'\n but " +
                    "there was no data above this line.\n If this line looks like " +
                    "column names, then make sure that you\nhave not checked " +
                    "'Has Units' when opening the file.";
              }
              throw new RuntimeException(message);
            }
            curColNames = parseLine( (String) lastLines.elementAt(lastLines.size() -
                2), attr.getDelimiter());
            curUnits = parseLine( (String) lastLines.elementAt(lastLines.size() -
                1), attr.getDelimiter());
          }
          else {
            // Don't have units, so the last line must be the column names.
            curColNames = parseLine( (String) lastLines.elementAt(lastLines.size() -
                1), attr.getDelimiter());
          }
        }
        else {
          // Column names are the first line after the start data flag...
          if (reader.ready()) {
            line = reader.readLine();
            curColNames = parseLine(line, attr.getDelimiter());
            startRow++;
          }
          else {
            throw new RuntimeException(
                "No data found in file after start data flag!\nLast line read was: " +
                line);
          }
          if (attr.getHasUnits()) {
            if (reader.ready()) {
              line = reader.readLine();
              curUnits = parseLine(line, attr.getDelimiter());
              startRow++;
            }
            else {
              throw new RuntimeException(
                  "No units found in file after start data flag!\nLast line read was: " +
                  line);
            }
          }
        }
      }
      else {
        // There is no startDataFlag, so the column names start at the start row
        startRow = attr.getStartRow();
        // skip all the lines before the start row
        row = startRow;
        // getStartRow is the number of lines before the column names line.
        for (int i = startRow - 1; i >= 0; i--) {
          reader.readLine();
        }
        line = reader.readLine();
        curColNames = parseLine(line, attr.getDelimiter());
        row++;
        if (attr.getHasUnits()) {
          if (reader.ready()) {
            line = reader.readLine();
            curUnits = parseLine(line, attr.getDelimiter());
            row++;
          }
          else {
            throw new RuntimeException(
                "No units found in file after start data flag!\nLast line read was: " +
                line);
          }
        }
        // Set the start row to the current row
        startRow = row;
      } // Start data flag not null

      // At this point, we have any column names and have determined where the first row of data starts.
      // We might have units based on the hasUnits selection element
      // We might have column datatypes and displaymasks stored in the file attributes
      // We might still not have data types or display masks.

      // First, if columns are stored, confirm they match what we read, if not,set the columns
      // from the ones we are seeing.
      String[] storedColumnNames = attr.getColumnNames();
      // Stored names must match the file's names exactly, in the same order and count.
      if (storedColumnNames != null) {
        int[] storedDataTypes = attr.getDataTypes();
        if (storedDataTypes == null) {
          haveTypes = false;
        }
        if (storedDataTypes != null && storedColumnNames.length != storedDataTypes.length) {
          throw new RuntimeException(
              "Number of data types and number of column names must be the same in readInitialFileInformation()!");
        }
        if (storedColumnNames.length != curColNames.length) {
          throw new RuntimeException(
              "Expected " + storedColumnNames.length +
              " columns in file but found " +
              curColNames.length + ".");
        }
        for (int i = storedColumnNames.length - 1; i >= 0; i--) {
          if (!storedColumnNames[i].equals(curColNames[i])) {
            throw new RuntimeException(
                "Expected column name '" + storedColumnNames[i] +
                "' but found '" + curColNames[i] + "'.");
          }
        }
        // confirmed...assign...
        curDataTypes = storedDataTypes;
        curDisplayMasks = attr.getDisplayMasks();
        haveColumns = true;
      }
      else {
        // There we no columns specified so we ought to set them from what we read...
        // check to make sure that we don't have duplicate column names in the file

        for (int i = curColNames.length - 1; i >= 1; i--) {
          // Names are compared case-sensitively in every pair. Duplicates usually mean a units
          // line was read as names.
          for (int j = i - 1; j >= 0; j--) {
            if (curColNames[i].equals(curColNames[j])) {
              throw new IOException(
                  "Duplicate column names found in file: '" +
                  curColNames[i] +
                  "' in column " + i + "\nand '" +
                  curColNames[j] +
                  "' in column " + j +
                  ".\nIf these column names look like units " +
                  "then make sure that the \n'Has Units' box is checked when loading " +
                  "the file.");
            }
          }
        }
        // Set haveType/curDataTypes AND curDisplayMasks, if
        // having special columns will get the types for us
        getInfoForSpecialColumns(curColNames, attr);
        // The names and types just read are written back to attr.
        attr.setColumns(curColNames, curDataTypes, curDisplayMasks);
      }
      if (!haveTypes) {
        if (curDataTypes == null) {
          curDataTypes = new int[curColNames.length];
          Arrays.fill(curDataTypes, -1);
        }
        if (curDisplayMasks == null) {
          curDisplayMasks = new String[curColNames.length];
        }
        // Still don't have column data types. Read the first row of data
        // to see what type each column might be.
        if (reader.ready()) {
          // Types are guessed from the first data row only. Each value is tried as a double, then
          // as a lenient date, and otherwise becomes a string. So a blank or malformed first value
          // makes the whole column STRING.
          line = reader.readLine();
        }
        else {
          throw new RuntimeException("No data found after line \n'" + line +
                                     "'.");
        }
        String[] values = parseLine(line, attr.getDelimiter());
        this.dateFormat.setLenient(true);
        for (int i = curColNames.length - 1; i >= 0; i--) {
          // if we have not already set the column...
          if (curDataTypes[i] == -1) {
            // Only columns still marked -1 are guessed; known special or stored types are kept.
            try {
              Double.parseDouble(values[i]);
              curDataTypes[i] = Variant.DOUBLE;
              curDisplayMasks[i] = "0.000000E0";
            }
            catch (NumberFormatException nfe) {
              try {
                dateFormat.parse(values[i]);
                curDataTypes[i] = Variant.DATE;
                curDisplayMasks[i] = "MM/dd/yyyy";
              }
              catch (ParseException pe) {
                // Ok, not double or date...assume string here
                curDataTypes[i] = Variant.STRING;
                curDisplayMasks[i] = "";
              }
            }
          }
        }

      }
      // The result is the number of lines a fresh reader must skip to reach the first data line.
      return startRow;
    }
    finally {
      // The reader is always closed here, so callers must reopen the file to read data.
      if (reader != null) {
        reader.close();
      }
    }
  }

  /**
   * Splits a String using the given delimiter characters.
   *
   * @param str String -- Line from a file, potentially with data that is delimited.
   * @param delim String -- the delimiters to use to parse the line
   * @return String[]
   */
  public String[] parseLine(String str, String delim) {
    if (str == null) {
      return null;
    }
    // StringTokenizer treats every character of delim as a separator and merges runs of them, so
    // empty fields vanish: "a,,b" with "," yields ["a","b"], not three values. Leading and
    // trailing delimiters produce no tokens.
    StringTokenizer tok = new StringTokenizer(str, delim);
    int numTokens = tok.countTokens();
    String[] retval = new String[numTokens];
    for (int i = 0; i < numTokens; i++) {
      retval[i] = tok.nextToken().trim();
    }
    int len = retval.length;
    // eat a trailing token if its empty
    if (len > 0 && (retval[len - 1] == null || retval[len - 1].length() == 0)) {
      String[] tmp = new String[len - 1];
      System.arraycopy(retval, 0, tmp, 0, len - 1);
      retval = tmp;
    }
    return retval;
  }

  /**
   * If we are allowing special columns to be defined in the file attributes....
   * this gets the data type and display mask for each special column. It also sets the haveTypes variable.
   *
   * @param curColNames String[]
   * @param attr FileAttributes
   */
  public void getInfoForSpecialColumns(String curColNames[],
                                       FileAttributes attr) {
    curDataTypes = new int[curColNames.length];
    curDisplayMasks = new String[curColNames.length];
    // -1 marks a column whose type is not yet known.
    Arrays.fill(curDataTypes, -1);
    if (attr.getHasSpecialColumns()) {
      // haveTypes ends true only when every column is a special column with a known type.
      haveTypes = true;
      for (int i = curColNames.length - 1; i >= 0; i--) {
        curDataTypes[i] = attr.getDataTypeForSpecialColumn(curColNames[i]);
        curDisplayMasks[i] = attr.getFormatForSpecialColumn(curColNames[i]);
        if (curDataTypes[i] == -1) {
          haveTypes = false;
        }
      }
    }
    else {
      haveTypes = false;
    }
  }

  /**
   * Reads the column captions from the tokenizer up to the end of the line. The method makes
   * sure the tokenizer is not null and the column names are correctly read in and unique.
   *
   * @param fileName String
   * @param fa FileAttributes
   * @throws IOException
   * @return String[]
   * @shortdesc Reads in the column captions for a delimited text file.
   */
  private String[] readColumnCaptions(String fileName, FileAttributes fa) throws
      IOException {
    // The tokenizer must be assigned before column captions can be read.
    if (this.tok == null) {
      throw new IllegalArgumentException(
          "StreamTokenizer cannot be null in MultiTextFileProvider.readColumnCaptions()!");
    }
    Vector columnVec = new Vector();
    // Reading stops at end of line or end of file. Numeric tokens become Double strings, e.g. 2
    // becomes "2.0".
    while (tok.nextToken() != StreamTokenizer.TT_EOF &&
           tok.ttype !=
           StreamTokenizer.TT_EOL) {
      if (tok.ttype == StreamTokenizer.TT_WORD) {
        columnVec.add(tok.sval.trim());
      }
      else {
        columnVec.add(new Double(tok.nval).toString());
      }
    }
    if (columnVec.size() == 0) {
      throw new IOException("Columns not read in correctly!");
    }
    String[] newColNames = new String[columnVec.size()];
    columnVec.toArray(newColNames);
    // Final check for duplicate column names.
    HashSet hash = new HashSet();
    String searchCol = null;
    for (int i = newColNames.length - 1; i >= 0; i--) {
      // A non-null result means this name was already seen.
      searchCol = (String) hash.get(newColNames[i]);
      if (searchCol != null) {
        // The shared reader is closed before the duplicate error is thrown.
        reader.close();
        throw new IOException(
            "Duplicate column name found: " +
            newColNames[i] + ". All column names must be unique. \n" +
            "Please change the column names in your data file to be unique.\n" +
            "This could also be caused when a file " +
            "has units but you didn't check the Has Units\n" +
            "check box when opening the file.");
      }
      else {
        hash.put(newColNames[i]);
      }
    }
    return newColNames;
  }

  /**
   * This is null until provideData finishes successfully.
   */
  public String[] getDisplayMasks() {
    return displayMasks;
  }

  /**
   * Sets the delimiters of the first file's attributes as whitespace for the tokenizer
   *
   * @return String The delimiters.
   */
  private String setDelimiters(FileAttributes attr) {
    // The delimiters come from the first file's attributes, whatever attr is passed.
    String delims = this.fileAttrs[0].getDelimiter();
    for (int i = 0; i < delims.length(); i++) {
      int c = delims.charAt(i);
      // Each delimiter character is treated as whitespace, so the tokenizer splits on it.
      tok.whitespaceChars(c, c);
    }
    return delims;
  }

}
