package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.Variant;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashMapIterator;
import com.objectspace.jgl.Pair;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * <p>Title: FileAttributes.java</p>
 * <p>Description: Contains information about how to parse the input file, what
 * fields are in the file, boundaries of the data area, etc. The data and formatting
 * of this information depends on the input file.</p>
 *
 */
public class FileAttributes
{
  public static final String END_ATTR = "END_ATTRIBUTES";

  protected String[] columnNames = null;
  protected int[] columnDataTypes = null;
  protected String[] columnDisplayMasks = null;
  protected int startRow = 0;
  /**
   * -1 means no end row has been set.
   */
  protected int endRow = -1;
  protected String startDataFlag = null;
  protected String endDataFlag = null;
  /**
   * The default delimiter is a semicolon. A null delimiter would be written out as the text
   * "null".
   */
  protected String delimiter = ";";
  // Character used to comment a line
  protected int commentChar = '#';
  protected boolean hasUnits = false;
  protected boolean columnNamesAboveFlag = true;
  protected boolean saveHeader = false;
  protected boolean saveFooter = false;
  protected String headerText = null;
  protected String footerText = null;
  protected String[] units = null;

  // Special columns are NOT included in the method getDataTypes().
  // K = String (key, column name), V = Integer (data type) or Pair (data type, format)
  protected HashMap specialColumns = new HashMap(false);

  public FileAttributes()
  {
  }

  public FileAttributes(String[] cols, int[] dataTypes, int start, int end,
                        String delim)
  {
    // The length check runs only when both arrays are given, so either one may be null on its own.
    if ( cols != null && dataTypes != null && cols.length != dataTypes.length )
      throw new IllegalArgumentException("Column name and data type array must have the same size.");

    columnNames = cols;
    columnDataTypes = dataTypes;
    // Both data flags stay null here, so these rows are what getStartRow and getEndRow report.
    startRow = start;
    endRow = end;
    delimiter = delim;
  }

  public FileAttributes(String[] cols, int[] dataTypes, String start, String end,
                        String delim)
  {
    if ( cols != null && dataTypes != null && cols.length != dataTypes.length )
      throw new IllegalArgumentException("Column name and data type array must have the same size.");

    columnNames = cols;
    columnDataTypes = dataTypes;
    // startRow stays 0 and endRow stays -1. A non-null flag makes the row getters return -1
    // anyway.
    startDataFlag = start;
    endDataFlag = end;
    delimiter = delim;
  }

  public void addSpecialColumn(String name, int dataType, String format)
  {
    Pair p = new Pair(new Integer(dataType), format);
    // Putting an existing name replaces its entry with this type and format Pair.
    specialColumns.put(name, p);
  }

  /**
   * Gets the data type of the special column with the given name.
   * Returns -1 if no data exists with the given name.
   * @param columnName the name of a special column
   * @return the data type of the special column
   */
  public int getDataTypeForSpecialColumn(String columnName)
  {
    return dataTypeOf(specialColumns.get(columnName));
  }

  /**
   * Gets the data type held in a specialColumns value.
   * The value is a Pair from addSpecialColumn, or an Integer from the other methods.
   * @param value a specialColumns value, or null
   * @return the data type, or -1 if value is null
   */
  private static int dataTypeOf(Object value)
  {
    if(value == null)
      return -1;
    if(value instanceof Pair)
      value = ((Pair)value).first;
    return ((Integer)value).intValue();
  }

  /**
   * Gets the format string for a specific special column.
   * @param columnName the name of the column
   * @return the format string for the column
   */
  public String getFormatForSpecialColumn(String columnName)
  {
    String retval = null;
    Object value = specialColumns.get(columnName);
    if(value instanceof Pair)
      retval = (String)((Pair)value).second;
    return retval;
  }

  /**
   * Gets the row number of the row where the column names are located.
   * Does not return valid data if getStartDataFlag() returns a non-null String.
   * @return an int specifying the row number
   */
  public int getStartRow()
  {
    // Once a start data flag is set, the stored row is hidden behind -1, even if it was set
    // earlier.
    if ( startDataFlag == null )
      return startRow;
    else
      return -1;
  }

  /**
   * Gets the row number of the last row of data.
   * Does not return valid data if getEndDataFlag() returns a non-null String.
   * @return an int specifying the row number
   */
  public int getEndRow()
  {
    if ( endDataFlag == null )
      return endRow;
    else
      return -1;
  }

  /**
   * Gets the column names. The data type of the names can be retrieved using
   * getDataTypes().
   * @return a String array of the column names
   */
  public String[] getColumnNames()
  {
    // This returns the internal array itself, so a caller that changes it changes this object.
    return columnNames;
  }

  /**
   * Gets the data types for each column.
   * @return an int array describing the data types of each column
   */
  public int[] getDataTypes()
  {
    return columnDataTypes;
  }

  /**
   * Gets the String that is found in the file at the location of the first
   * line of data. This does not contain the entire line.
   * If this returns a non-null String, do not try to use the information
   * returned by getStartRow().
   * @return a String containing some information on the first line of data
   */
  public String getStartDataFlag()
  {
    return startDataFlag;
  }

  /**
   * Gets the String that is found in the file at the location of the last
   * line of data. This does not contain the entire line.
   * If this returns a non-null String, do not try to use the information
   * returned by getEndRow().
   * @return a String containing some information on the last line of data
   */
  public String getEndDataFlag()
  {
    return endDataFlag;
  }

  /**
   * Gets the character(s) that are used in the file to delimit the fields.
   * @return the field delimiter(s) (e.g., a comma, tab, or semicolon)
   */
  public String getDelimiter()
  {
    return delimiter;
  }

  /**
   * Gets an array with one display mask per column.
   * Note: it is likely that any columns that use the default display mask
   * (i.e. we don't care about it) will have an entry in this array with a null String.
   * @return a String array of display masks for date columns in this file
   */
  public String[] getDisplayMasks()
  {
    return columnDisplayMasks;
  }

  /**
   * Gets a boolean behavior flag for whether or not units are returned.
   * @return true if units are returned for each column, otherwise returns false
   */
  public boolean getHasUnits()
  {
    return hasUnits;
  }

  /**
   * Gets the comment character that is used before a line.
   * @return an int specifying the comment character
   */
  public int getCommentChar()
  {
    return commentChar;
  }

  /**
   * Gets a boolean behavior flag.
   * @return true if the report library should pass the header in chunks,
   * otherwise returns false
   */
  public boolean shouldSaveHeader()
  {
    return saveHeader;
  }

  public boolean shouldSaveFooter()
  {
    return saveFooter;
  }

  /**
   * Gets the header text.
   * @return the header text
   */
  public String getHeader()
  {
    return headerText;
  }

  /**
   * Gets the footer text.
   * @return the footer text
   */
  public String getFooter()
  {
    return footerText;
  }

  /**
   * Gets the flag saying if the column names appear above the column
   * values
   * @return a boolean
   */
  public boolean getColumnNamesAbove()
  {
    return columnNamesAboveFlag;
  }

  public String[] getUnits()
  {
    return units;
  }

  public boolean getHasSpecialColumns()
  {
    return !specialColumns.isEmpty();
  }

  public Pair[] getSpecialColumns()
  {
    Pair[] retval = null;
    // An empty map yields null rather than a zero-length array.
    if(!specialColumns.isEmpty())
    {
      // Get the String keys
      Enumeration names = specialColumns.keys();
      // Get the values
      Enumeration values = specialColumns.elements();
      retval = new Pair[specialColumns.size()];
      int i = 0;
      while(names.hasMoreElements())
      {
        // Keys and values are paired by position, so both enumerations must walk the map in the
        // same order. Values may be an Integer or a Pair, depending on which method added the
        // column.
        retval[i++] = new Pair(names.nextElement(), values.nextElement());
      }
    }
    return retval;
  }

  /**
   * Sets the starting row where column names are found.
   * <p>NOTE: This method sets the "StartDataFlag" to null.</p>
   * @param start an int value
   */
  public void setStartRow(int start)
  {
    // Setting a row clears the matching flag, so the row takes effect. Setting a flag does not
    // clear the row, though the getter then hides it.
    startRow = start;
    startDataFlag = null;
  }

  /**
   * Sets the ending row number.
   * <p>NOTE: This method sets the EndDataFlag to null.</p>
   * @param end an int value
   */
  public void setEndRow(int end)
  {
    endRow = end;
    endDataFlag = null;
  }

  /**
   * Sets the column names, data types, and display masks.
   * Arrays should be same size as columns found in the file.
   * Date format masks can use java.text.SimpleDateFormat.
   * @param newNames a String array containing the column names
   * @param types an int array containing 7 (double), 13 (date), or 16 (string)
   * for each column found in the file
   * @param formats a String array containing SimpleDateFormat patterns,
   * or null (e.g. for columns with non-date data)
   */
  public void setColumns(String[] newNames, int[] types, String[] formats)
  {
    // Sanity check
    if ( newNames != null && types != null )
    {
      // Lengths are compared only when both names and types are non-null. The masks are checked
      // against the names only in that case too.
      if ( newNames.length != types.length )
        throw new IllegalArgumentException("Column name and data type array must have the same size.");
      // Check the masks array
      if(formats != null)
      {
        if(newNames.length != formats.length)
          throw new IllegalArgumentException("Column name and format array must have the same size.");

      }

    }

    // The arrays are kept by reference, not copied, so later changes by the caller show through
    // the getters.
    columnNames = newNames;
    columnDataTypes = types;
    columnDisplayMasks = formats;
  }

  /**
   * Sets a String containing information on the first line of data.
   * <p>Note: this must be one line.</p>
   * @param flag a String containing some information on the first line of data
   */
  public void setStartDataFlag(String flag)
  {
    startDataFlag = flag;
  }

  /**
   * Sets a String containing information on the last line of data.
   * <p>Note: this must be one line.</p>
   * @param flag a String containing some information on the last line of data
   */
  public void setEndDataFlag(String flag)
  {
    endDataFlag = flag;
  }

  /**
   * Sets the data types.
   * Format settings can use java.text.SimpleDateFormat.
   * @param newTypes an int array containing 7 (double), 13 (date), or 16 (string)
   * for each column found in the file. Format settings can use java.text.SimpleDateFormat.
   */
  public void setDataTypes(int[] newTypes)
  {
    columnDataTypes = newTypes;
  }

  /**
   * Sets the delimiter character(s).
   * This is the character used to delimit the fields (e.g., a comma, tab, or semicolon).
   * @param delim the field delimiter(s)
   */
  public void setDelimiter(String delim)
  {
    delimiter = delim;
  }

  /**
   * Sets the display mask strings.
   * Date columns should contain a format mask.
   * Non-date columns should contain a null.
   * @param newMasks a String array containing information on the display masks
   */
  public void setDisplayMasks(String[] newMasks)
  {
    columnDisplayMasks = newMasks;
  }

  /**
   * Sets a behavior flag; if true units are returned for each column.
   * @param has a boolean behavior flag
   */
  public void setHasUnits(boolean has)
  {
    hasUnits = has;
  }

  /**
   * Sets the comment character that is used before a line.
   * @param ch an char specifying the comment character
   */
  public void setCommentChar(char ch)
  {
    commentChar = ch;
  }

  /**
   * Sets a behavior flag; if true the report library should pass the header in chunks.
   * @param should a boolean behavior flag; if true the header is passed in chunks
   */
  public void setShouldSaveHeader(boolean should)
  {
    saveHeader = should;
  }

  public void setShouldSaveFooter(boolean should)
  {
    saveFooter = should;
  }

  /**
   * Sets a header text.
   * Report library saves the header text here if they were asked to get chunks.
   * @param newText the header text
   */
  public void setHeader(String newText)
  {
    headerText = newText;
  }

  /**
   * Sets the footer text.
   * @param newText a String containing the footer text
   */
  public void setFooter(String newText)
  {
    footerText = newText;
  }

  /**
   * Sets the columnNamesAboveFlag.
   * @param above true if the column names appear above the column values
   */
  public void setColumnNamesAbove(boolean above)
  {
    columnNamesAboveFlag = above;
  }

  /**
   * Sets the unit type Strings.
   * @param newUnits the unit type strings
   */
  public void setUnits(String[] newUnits)
  {
    units = newUnits;
  }

  /**
   * Sets the special columns information.
   * @param newNames a String array containing the special column names
   * @param types an int array containing 7 (double), 13 (date), or 16 (string)
   * for each column found in the file.
   */
  public void setSpecialColumns(String[] newNames, int[] types)
  {
    // Sanity check
    if(specialColumns == null)
      specialColumns = new HashMap(false);

    // Either argument being null empties the map. Otherwise entries are added to what is already
    // there, so names not passed in are kept.
    if(newNames == null || types == null)
    {
      specialColumns.clear();
      return;
    }
    if(newNames.length != types.length)
      throw new IllegalArgumentException("Column names must equal data types in setSpecialColumns().");

    // The map is built without duplicate keys, so a name that repeats leaves a single entry.
    for(int i = newNames.length - 1; i >= 0; i--)
      specialColumns.put(newNames[i], new Integer(types[i]));
  }

  /**
   * Populates all member data of this FileAttributes object
   * based on the given data string.
   * @param str String contains the output file attributes
   * @throws ReportException if the string is not in the expected format
   */
  public void inputFromString(String str) throws ReportException
  {
    //tokenizes the string to create the FileAttributes for the report
    StringTokenizer tok = new StringTokenizer(str, ReportOperation.ENDLINE);
    String line = null;
    String[] keyword_value = null;
    if( tok.hasMoreTokens() )
      line = tok.nextToken();
    else
      throw new ReportException("Unexpected end of file found.");

    // Parse the line into keyword and value
    keyword_value = ReportOperation.parseLine(line, ':');

    // Check for parsing errors
    if(keyword_value == null)
      throw new ReportException("Line break ':' was not found in the line \'" + line + "\'.");

    // Only the first line can select a column block, so the count keyword must come first, as
    // outputToString writes it. Whatever the first line holds, it is consumed here and is not read
    // again by the keyword loop below.
    if(keyword_value[0].equalsIgnoreCase("NumberOfColumns"))
    {
      // each column has a name line followed by a data type line
      int numCols = Integer.parseInt(keyword_value[1]);
      columnNames = new String[numCols];
      columnDataTypes = new int[numCols];
      for(int j = 0; j < numCols; j++)
      {
        // Get the column name
        line = tok.nextToken();
        // Parse the line into keyword and value
        keyword_value = ReportOperation.parseLine(line, ':');
        // This expects a ColumnName line right after the count. A ColumnType line here fails with
        // the column count in the message.
        if(!keyword_value[0].equalsIgnoreCase("ColumnName"))
          throw new ReportException("Expected to find " + numCols + " column names. Found " + keyword_value[0] + ".");
        columnNames[j] = keyword_value[1];
        // Get the column type
        if( tok.hasMoreTokens() )
        {
          line = tok.nextToken();
          // Parse the line into keyword and value
          keyword_value = ReportOperation.parseLine(line, ':');
          // Check for parsing errors
          if(keyword_value == null)
            throw new ReportException("Line break ':' was not found in the line \'" + line + "\'.");
          if(!keyword_value[0].equalsIgnoreCase("ColumnType"))
          {
            throw new ReportException("Expected to find 'ColumnType'."
                                      + "Found " + keyword_value[0] + ".");
          }
          // Regular column types match in any case, while special column types go through
          // getDataType, which needs the exact case.
          if(keyword_value[1].equalsIgnoreCase("String")) //$NON-NLS-1$
            columnDataTypes[j] = Variant.STRING;
          else if(keyword_value[1].equalsIgnoreCase("Double")) //$NON-NLS-1$
            columnDataTypes[j] = Variant.DOUBLE;
          else if(keyword_value[1].equalsIgnoreCase("Date")) //$NON-NLS-1$
            columnDataTypes[j] = Variant.DATE;
          else
            throw new ReportException("Expected to "
                                      + " find 'String','Double' or 'Date' for data "
                                      + "type in line \'" + line + "\'.");
        }
        else
          throw new ReportException("Unexpected end of file found at \'" + line + "\'.");
      }
    }
    else if(keyword_value[0].equalsIgnoreCase("NumberOfSpecialColumns"))
    {
      // We found the special columns number. Process them.
      // Each key will be holding a unique column name, value will hold data type.
      int numCols = Integer.parseInt(keyword_value[1]);
      // declare a column name String. Assign it in the following for loop.
      String colName = null;

      for(int j = 0; j < numCols; j++)
      {
        // Get the column name
        line = tok.nextToken();
        // Parse the line into keyword and value
        keyword_value = ReportOperation.parseLine(line, ':');
        // Check for parsing errors
        if(keyword_value == null)
          throw new ReportException("Line break ':' was not found in the line \'" + line + "\'.");
        if(!keyword_value[0].equalsIgnoreCase("SpecialColumnName"))
          throw new ReportException("Expected to find " + numCols + " special column names."
                                    + " Found " + j + ".");
        colName = keyword_value[1];

        // Get the column type
        if( tok.hasMoreTokens() )
        {
          line = tok.nextToken();
          // Parse the line into keyword and value
          keyword_value = ReportOperation.parseLine(line, ':');
          // Check for parsing errors
          if(keyword_value == null)
            throw new ReportException("Line break ':' was not found in the line \'" + line + "\'.");
          if(!keyword_value[0].equalsIgnoreCase("SpecialColumnType"))
          {
            throw new ReportException("Expected to find 'SpecialColumnType'."
                                      + "Found " + j + ".");
          }
          // getDataType throws RuntimeException, not ReportException, for an unknown type word.
          int type = getDataType(keyword_value[1]);
          // We now have both items. Save the type under a new key.
          specialColumns.put(colName, new Integer(type));
        }
        else
          throw new ReportException("Unexpected end of file found at \'" + line + "\'.");
      }

    }

    // Keyword lines may come in any order. A later duplicate overwrites an earlier one, and
    // reading stops at END_ATTR, so any text after it is ignored.
    while(tok.hasMoreTokens() )
    {
      line = tok.nextToken();
      String untrimmed = line;
      line = line.trim();
      // The marker is compared after trimming and ignoring case, so surrounding spaces and
      // lowercase still end the block.
      if (line.equalsIgnoreCase(END_ATTR) )
      {
        break;
      }
      else
      {
        // Parse the line into keyword and value
        keyword_value = ReportOperation.parseLine(line, ':');
        // Check for parsing errors
        if(keyword_value == null)
          throw new ReportException("Line break ':' was not found in the line \'" + line + "\'.");

        if(keyword_value[0].equalsIgnoreCase("StartRow"))
          startRow = Integer.parseInt(keyword_value[1]);

        else if(keyword_value[0].equalsIgnoreCase("EndRow"))
          endRow = Integer.parseInt(keyword_value[1]);

        else if(keyword_value[0].equalsIgnoreCase("StartDataFlag"))
          startDataFlag = keyword_value[1];

        else if(keyword_value[0].equalsIgnoreCase("ColumnsNamesAboveFlag"))
          columnNamesAboveFlag = Boolean.valueOf(keyword_value[1]).booleanValue();

        else if(keyword_value[0].equalsIgnoreCase("EndDataFlag"))
          endDataFlag = keyword_value[1];

        else if(keyword_value[0].equalsIgnoreCase("Delimiter"))
          // Read from the untrimmed line, so a tab or space delimiter is kept.
          delimiter = ReportOperation.parseUntrimmedValue(untrimmed, ':');

        else if(keyword_value[0].equalsIgnoreCase("CommentChar"))
          commentChar = keyword_value[1].charAt(0);

        else if(keyword_value[0].equalsIgnoreCase("HasUnits"))
          hasUnits = Boolean.valueOf(keyword_value[1]).booleanValue();

        else if(keyword_value[0].equalsIgnoreCase("SaveHeader"))
          saveHeader = Boolean.valueOf(keyword_value[1]).booleanValue();

        else if(keyword_value[0].equalsIgnoreCase("SaveFooter"))
          saveFooter = Boolean.valueOf(keyword_value[1]).booleanValue();

        else
          throw new ReportException("Unrecognized keyword \'" + keyword_value[0] + "\'.");
      }
    }
  }

  /**
   * Get a string representation of this object.
   * It contains the column names and their data types
   * followed by the other attributes.
   * @return String
   */
  public String outputToString()
  {
    StringBuffer sb = new StringBuffer();
    // Get the column names
    if(columnNames != null && columnDataTypes != null)
    {
      sb.append("NumberOfColumns : "+ columnNames.length + ReportOperation.ENDLINE);
      for(int j = 0; j < columnNames.length; j++)
      {
        sb.append("ColumnName : " + columnNames[j] + ReportOperation.ENDLINE);
        // Every type must be 7, 13 or 16, or getDataTypeString throws RuntimeException partway
        // through building the string.
        sb.append("ColumnType : " + getDataTypeString(columnDataTypes[j]) + ReportOperation.ENDLINE );
      }
    }
    else if(specialColumns != null)
    {
      sb.append("NumberOfSpecialColumns : " + specialColumns.size() + ReportOperation.ENDLINE);
      // We are processing special columns. Get them all.
      for(HashMapIterator iter = specialColumns.begin(); !iter.atEnd();
      iter.advance())
      {
        Pair pair = (Pair)iter.get();
        // each key will be holding a unique column name, value will hold data type
        sb.append("SpecialColumnName : " + pair.first + ReportOperation.ENDLINE);
        sb.append("SpecialColumnType : " + getDataTypeString(dataTypeOf(pair.second)) + ReportOperation.ENDLINE );
      }
    }
    // Get the delimiter
    sb.append("Delimiter : " + delimiter + ReportOperation.ENDLINE);
    // commentChar is held as an int, so it is cast back to char to write the character instead of
    // its code.
    sb.append("CommentChar : " + (char)commentChar + ReportOperation.ENDLINE);
    sb.append("HasUnits : " + hasUnits + ReportOperation.ENDLINE);
    sb.append("SaveHeader : " + saveHeader + ReportOperation.ENDLINE);
    sb.append("SaveFooter : " + saveFooter + ReportOperation.ENDLINE);
    // Start row or start data flag
    if(startDataFlag == null)
      sb.append("StartRow : " + startRow + ReportOperation.ENDLINE);
    else
    {
      sb.append("StartDataFlag : " + startDataFlag + ReportOperation.ENDLINE);
      // The column-names-above flag is written only alongside a start data flag, so it is lost on
      // a round trip that uses StartRow.
      sb.append("ColumnsNamesAboveFlag : " + columnNamesAboveFlag + ReportOperation.ENDLINE);
    }

    // End row or end data flag
    if(endDataFlag == null)
      sb.append("EndRow : " + endRow + ReportOperation.ENDLINE);
    else
      sb.append("EndDataFlag : " + endDataFlag + ReportOperation.ENDLINE);
    // inputFromString stops at this marker, so it must stay last.
    sb.append(END_ATTR + ReportOperation.ENDLINE);
    return sb.toString();
  }

  protected String getDataTypeString(int type)
  {
    String retval = null;
    switch(type)
    {
      case Variant.DOUBLE:
        retval = "Double";
        break;
      case Variant.DATE:
        retval = "Date";
        break;
      case Variant.STRING:
        retval = "String";
        break;
      default:
        // Any code other than 7, 13 or 16 cannot be written out, so the data type arrays must hold
        // only these codes.
        throw new RuntimeException("Invalid data type in FileAttributes.getDataTypeString() : " + type);
    }
    return retval;
  }

  /**
   * Given a string return an int constant
   * @param typeStr
   * @return 7 (double), 13 (date) or 16 (string)
   */
  protected int getDataType(String typeStr)
  {
    // Matching is case-sensitive: "string" is rejected while "String" maps to 16.
    int retVal = -1;
    if (typeStr.equals("String") )
      retVal = Variant.STRING;
    else if (typeStr.equals("Double") )
      retVal = Variant.DOUBLE;
    else if (typeStr.equals("Date") )
      retVal = Variant.DATE;
    else
      throw new RuntimeException("Invalid data type string in FileAttributes.getDataType() : " + typeStr);
    return retVal;
  }

}
