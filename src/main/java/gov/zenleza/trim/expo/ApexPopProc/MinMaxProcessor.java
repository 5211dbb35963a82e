/*
 * Reads age-bin bounds from population file headers, checks later files against them and writes
 * the Ages table. A header is the first line containing "minimum" and the next line containing
 * "maximum", each holding space-separated values after "=". setAges stores the first file's bounds
 * in static vectors that checkAges and insertAges both read, so setAges has to run first. binCount
 * is rewritten by every header line parsed. A missing or unreadable file ends the JVM through
 * System.exit.
 */
package gov.zenleza.trim.expo.ApexPopProc;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.StringTokenizer;
import java.util.Vector;

public class MinMaxProcessor
{
  /**
   * Static, so bounds stored through one instance are the ones every instance later compares and
   * inserts.
   */
  private static Vector minAge = new Vector();
  private static Vector maxAge = new Vector();
  private boolean endProcess = false;
  /**
   * Holds the token count of the last header line parsed; after setAges or checkAges, that is the
   * maximum line's count.
   */
  private int binCount = 0;

  public MinMaxProcessor()
  {
  }

  /**
   * Lines are skipped until one contains "minimum"; reaching end of file first prints an
   * invalid-header message and exits. The search for "maximum" starts on the next line, so that
   * line must come after the minimum line.
   */
  public void setAges( String fName )
  {
    FileReader fInput = null;
    BufferedReader reader = null;
    String line = null;
    try
    {
      fInput = new FileReader( fName );
    }
    catch( FileNotFoundException e )
    {
      System.err.println( "File Not Found " + fName );
      System.err.println( e );
      System.exit( 1 );
    }
    reader = new BufferedReader( fInput );
    int indicator = -1;
    do
    {
      try
      {
        line = reader.readLine();
        if ( line == null )
        {
          System.err.println( "Invalid Header in " + fName );
          System.exit( 1 );
        }
      }
      catch( IOException ex )
      {
        System.err.println( ex );
        System.err.println( "Error occured while reading " + fName );
        System.exit( 1 );
      }
      // indexOf matches the word anywhere in the line, not only at its start.
      indicator = line.indexOf( "minimum" );
    }
    while( indicator < 0 );
    minAge = processLine( line );
    indicator = -1;
    do
    {
      try
      {
        line = reader.readLine();
      }
      catch( IOException ex1 )
      {
        System.err.println( ex1 );
        System.err.println( "Error occured while reading " + fName );
        System.exit( 1 );
      }
      indicator = line.indexOf( "maximum" );
    }
    while( indicator < 0 );
    maxAge = processLine( line );
    try
    {
      reader.close();
    }
    catch( IOException ex2 )
    {
      System.err.println( ex2 );
      System.err.println( "Error occured while closing " + fName );
      System.exit( 1 );
    }
  }

  public int returnBinCount()
  {
    return binCount;
  }

  /**
   * Counts the stored minimum values, which can differ from returnBinCount if the two header lines
   * hold different numbers of values.
   */
  public int returnSize()
  {
    return minAge.size();
  }

  // splits the space separated values after '=' and records their count in binCount
  private Vector processLine( String lineIn )
  {
    String temp = "";

    // Text after the first "=" is split on spaces; with no "=", indexOf gives -1 and the whole
    // line is split. Example: "minimum = 0 18 65" yields tokens 0, 18 and 65 and a binCount of 3.
    // Tokens stay strings until Integer.parseInt, which throws on any non-numeric token.
    temp = lineIn.substring( lineIn.indexOf( "=" ) + 1 );
    binCount = 0;
    Vector vecTemp = new Vector();

    StringTokenizer tempTokenizer = new StringTokenizer( temp, " " );

    while( tempTokenizer.hasMoreTokens() )
    {
      vecTemp.add( tempTokenizer.nextToken() );
    }
    binCount = vecTemp.size();
    return vecTemp;
  }

  /**
   * Parses the header as setAges does and returns 0 only when both lists match the stored ones in
   * length and, position by position, in numeric value. Otherwise it prints the mismatch and
   * returns 1, which main treats as fatal.
   */
  public int checkAges( String fName )
  {
    int errFlag = 0;
    Vector minAgeTemp = new Vector();
    Vector maxAgeTemp = new Vector();
    FileReader fInput = null;
    BufferedReader reader = null;
    String line = null;
    try
    {
      fInput = new FileReader( fName );
    }
    catch( FileNotFoundException e )
    {
      System.err.println( "File Not Found " + fName );
      System.err.println( e );
      System.exit( 1 );
    }
    reader = new BufferedReader( fInput );
    int indicator = -1;
    do
    {
      try
      {
        line = reader.readLine();
        if ( line == null )
        {
          System.err.println( "Invalid Header in " + fName );
          System.exit( 1 );
        }
      }
      catch( IOException ex )
      {
        System.err.println( ex );
        System.err.println( "Error occured while reading " + fName );
        System.exit( 1 );
      }
      indicator = line.indexOf( "minimum" );
    }
    while( indicator < 0 );
    minAgeTemp = processLine( line );
    indicator = -1;
    do
    {
      try
      {
        line = reader.readLine();
      }
      catch( IOException ex1 )
      {
        System.err.println( ex1 );
        System.err.println( "Error occured while reading " + fName );
        System.exit( 1 );
      }
      indicator = line.indexOf( "maximum" );
    }
    while( indicator < 0 );
    maxAgeTemp = processLine( line );
    // A length mismatch returns 1 before any values are compared.
    if ( minAge.size() != minAgeTemp.size() )
    {
      System.err.println(
          "Minimum ages in  " + fName + " are not consistent with previously processed files" );
      System.err.println(
          "Check age bins reported in  " + fName + "." );
      return 1;
    }
    if ( maxAge.size() != maxAgeTemp.size() )
    {
      System.err.println(
          "Maximum ages in  " + fName + " are not consistent with previously processed files" );
      System.err.println( "Check age bins reported in  " + fName + "." );
      return 1;
    }
    for( int outer = 0; outer < minAge.size(); outer++ )
    {
      // Values compare as integers, so "05" and "5" count as equal.
      if ( Integer.parseInt( minAge.get( outer ).toString() ) != Integer.parseInt(minAgeTemp.get( outer ).toString()) )
      {
        System.err.println(
            "Minimum ages in  " + fName + " are not consistent with previously processed files" );
        return 1;
      }
    }

    for( int outer2 = 0; outer2 < minAge.size(); outer2++ )
    {
      if ( Integer.parseInt( maxAge.get( outer2 ).toString()) != Integer.parseInt(maxAgeTemp.get( outer2 ).toString()) )
      {
        System.err.println(
            "Maximum ages in  " + fName + " are not consistent with previously processed files" );
        return 1;
      }
    }
    try
    {
      reader.close();
    }
    catch( IOException ex2 )
    {
      System.err.println( ex2 );
      System.err.println( "Error occured while closing " + fName );
      System.exit( 1 );
    }
    return errFlag;
  }

  // bins from the first one reaching age 69 onward are merged into a single last bin
  public int insertAges( int ageBin, Connection db, ApexDatabaseManager dbDML )
  {
    String dataToAdd = "";
    String dataToAdd2 = "";
    int binMaxAge = 0;
    String minText = "";
    String maxText = "";
    int binMinAge = 0;
    int mergedBin = 0;
    // ageBin must not exceed the stored bin count. Finds the first bin whose minimum or maximum is
    // at least 69; mergedBin is its 1-based number.
    for( int bin = 0; bin < ageBin; bin++ )
    {
      // A bin reaches 69 if either bound is 69 or more, so a 60-69 bin starts the merge even
      // though its minimum is below 69.
      if ( Integer.parseInt( minAge.get( bin ).toString()) >= 69 || Integer.parseInt(maxAge.get( bin ).toString()) >= 69 )
      {
        mergedBin = bin + 1;
        binMinAge = Integer.parseInt( minAge.get( bin ).toString() );
        break;
      }
    }
    // When no bin reaches 69, each of the first ageBin bins is inserted unchanged and 0 is
    // returned. Example: minimums [0,18] and maximums [17,64] give rows 1:0-17 and 2:18-64.
    if ( mergedBin == 0 )
    {
      for( int bin = 0; bin < ageBin; bin++ )
      {
        minText = ( String ) minAge.get( bin );
        maxText = ( String ) maxAge.get( bin );
        binMinAge = Integer.parseInt( minText );
        binMaxAge = Integer.parseInt( maxText );

        dataToAdd2 = "insert into Ages set AgeBin= " + ( bin + 1 ) +
            ", MinAge= " + binMinAge + ", MaxAge= " + binMaxAge + "";

        dbDML.exeUpdateDB( db, dataToAdd2 );
        dataToAdd2 = "";
        binMinAge = 0;
        binMaxAge = 0;
      }
    }
    else
    {
      // Example: minimums [0,18,65,70] and maximums [17,64,69,99] give mergedBin = 3. The rows are
      // 1:0-17, 2:18-64 and 3:65-99, and 3 is returned.
      for( int bin = 0; bin < mergedBin; bin++ )
      {
        minText = ( String ) minAge.get( bin );
        maxText = ( String ) maxAge.get( bin );
        binMinAge = Integer.parseInt( minText );
        binMaxAge = Integer.parseInt( maxText );
        // Only the final iteration takes this branch. It keeps its own minimum but takes the
        // maximum of bin ageBin, so the later bins fold into it and get no rows of their own.
        if ( bin >= mergedBin - 1 )
        {
          dataToAdd = "insert into Ages set AgeBin= " + ( bin + 1 ) +
              ", MinAge= " + binMinAge + ", MaxAge= " + Integer.parseInt( maxAge.get( ageBin - 1 ).toString()) + "";
        }
        else
        {
          dataToAdd = "insert into Ages set AgeBin= " + ( bin + 1 ) +
              ", MinAge= " + binMinAge + ", MaxAge= " + binMaxAge + "";
        }
        dbDML.exeUpdateDB( db, dataToAdd );
        dataToAdd = "";
        binMinAge = 0;
        binMaxAge = 0;
      }
    }
    // main passes this value on to PopDataProcessor.setPopData as mergedBins.
    return mergedBin;
  }
}
