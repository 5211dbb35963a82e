/*
 * Mutable record for a delimited external text file: name, delimiter, optional column-name and
 * units rows, and line positions defaulting to -1.
 */
package gov.zenleza.trim.util;

/**
 * Holds information about an external text file
 */
public class FileAttributes {

  public String fileName = null;
  public String delimiter = null;
  public boolean hasColumnNames = true;
  public boolean hasUnits = false;
  public String [] columnNames = null;
  public String [] units = null;
  public int numValuesPerLine = -1;
  public int columnNameLine = -1;
  public int unitsLine = -1;
  public int startDataLine = -1;
  public int endDataLine = -1;


}
