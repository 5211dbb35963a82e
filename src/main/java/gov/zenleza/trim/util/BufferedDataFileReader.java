/*
 * Abstract base for readers of delimited data files. The constructor checks that the file exists
 * and can be read, stores its absolute path, turns the delimiter text into the real delimiter, and
 * then calls scanFileForData. Subclasses supply the reading itself: variable names, indexes,
 * values at a time, and min and max values. Because scanFileForData runs inside this constructor,
 * it runs before any field initializers or constructor body of the subclass.
 */
package gov.zenleza.trim.util;

import gov.zenleza.trim.main.Main;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public abstract class BufferedDataFileReader
{
  /**
   * constructor:
   * 
   * @param fileNameToUse
   *          String
   * @param delimiterToUse
   *          String
   */
  public BufferedDataFileReader(String fileNameToUse, String delimiterToUse)
      throws IOException
  {

    // Rejects a null name and a name made only of whitespace. Bad names, missing files and
    // unreadable files all raise IllegalArgumentException, not IOException.
    if (fileNameToUse == null || fileNameToUse.trim().length() == 0)
    {
      throw new IllegalArgumentException(
          "The file name cannot be empty in BufferedTRIMResultsFileReader()!");
    }

    File f = new File(fileNameToUse);

    if (!f.exists())
    {
      throw new IllegalArgumentException("The file '" + f.getAbsolutePath()
          + "' does not exist.");
    }

    if (!f.canRead())
    {
      throw new IllegalArgumentException("The file '" + f.getAbsolutePath()
          + "' can not be read." + Main.ENDLINE + "Please check the read "
          + "permissions on the file.");
    }

    this.fileName = f.getAbsolutePath();

    // A null or empty delimiter becomes ";", which replaces the "," given as the field's default.
    if (delimiterToUse == null || delimiterToUse.length() <= 0)
    {
      this.delimiter = ";";
    }
    else
    {
      // turn each literal "\t" sequence into a tab character
      StringBuffer delim = new StringBuffer(delimiterToUse);
      // Goes right to left, so replacing two characters with one never shifts an index still to be
      // visited. The i check keeps charAt(i + 1) inside the string. Example: backslash followed by
      // "t" becomes one tab character.
      for (int i = delim.length() - 1; i >= 0; i--)
      {
        if (delim.charAt(i) == '\\' && i != delim.length() - 1
            && delim.charAt(i + 1) == 't')
        {
          delim.replace(i, i + 2, "\t");
        }
      }
      this.delimiter = delim.toString();
    }

    // Called last, so fileName and delimiter are already set when the subclass scan runs.
    scanFileForData();
  }

  /**
   * closes the file stream, if one is open.
   */
  public abstract void close();

  /**
   * get the absolute path to this file.
   * 
   * @return String
   */
  public String getFilename()
  {
    return this.fileName;
  }

  /**
   * get the index of the given variable name.
   * 
   * @param varName
   *          String
   * @return int
   */
  public abstract int getIndex(String varName);

  /**
   * get the minimum and maximum values found in every variable column.
   * 
   * @return double[][]
   */
  public abstract double[][] getMinAndMaxValues()
      throws IOException;

  public abstract String[] getVariableNamesFromFile()
      throws IOException;

  public long getEndingTime()
  {
    return endingTime;
  }

  public long getStartingTime()
  {
    return startingTime;
  }

  public long getTimeStepInterval()
  {
    return timeStepInterval;
  }

  /**
   * Counts every character of str that equals any character of delimiter, with each delimiter
   * character counted on its own. For str "a,b;c" and delimiter ",;" the result is 2. A delimiter
   * of ",," counts each comma twice, and a null str gives 0.
   */
  protected static int getNumDelimiters(String str, String delimiter)
  {

    int retval = 0;
    if (str == null)
    {
      return retval;
    }

    char[] kinds = delimiter.toCharArray();
    char[] array = str.toCharArray();

    for (int i = kinds.length - 1; i >= 0; i--)
    {
      for (int j = array.length - 1; j >= 0; j--)
      {
        if (array[j] == kinds[i])
        {
          retval++;
        }
      }
    }

    return retval;
  }

  public abstract double getValue(long time, int index)
      throws Exception;

  public abstract void getValuesFromFile(long time)
      throws Exception;

  protected abstract void scanFileForData()
      throws IOException;

  public void setNumberOfLinesToBuffer(int linesToBuffer)
  {
    this.numLinesToBuffer = linesToBuffer;
  }

  protected String fileName = null;
  protected String delimiter = ",";
  /**
   * No check is made on the value, because setNumberOfLinesToBuffer stores it unchanged.
   */
  protected int numLinesToBuffer = 30;
  /**
   * Both of these start at -1, and nothing in this class changes them.
   */
  protected int numValidTokensPerLine = -1;
  protected int startDataRow = -1;

  /**
   * Nothing in this class assigns these three, so the getters return 0 unless a subclass sets
   * them.
   */
  protected transient long startingTime = 0;
  protected transient long endingTime = 0;
  protected transient long timeStepInterval = 0;

  protected SimpleDateFormat dateFormat =
      new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");

  /**
   * The shared formats differ only in precision: seconds, minutes or hours, each followed by a
   * time zone.
   */
  protected static SimpleDateFormat fullDateFormat =
      new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
  protected static SimpleDateFormat hhmmDateFormat =
      new SimpleDateFormat("MM/dd/yyyy HH:mm z");
  protected static SimpleDateFormat hhDateFormat =
      new SimpleDateFormat("MM/dd/yyyy HH z");

}
