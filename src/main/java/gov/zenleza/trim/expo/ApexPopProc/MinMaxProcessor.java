package gov.zenleza.trim.expo.ApexPopProc;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * minAge and maxAge are static, so the bins from the first file are shared with every instance for
 * the later checks.
 */
public class MinMaxProcessor
{
  private static Vector minAge = new Vector();
  private static Vector maxAge = new Vector();
  private boolean endProcess = false;
  private int binCount = 0;

  public MinMaxProcessor()
  {
  }

  /**
   * Skips lines until one contains "minimum", then until one contains "maximum". Both matches are
   * case-sensitive. For "minimum age = 0 5 18", minAge becomes ["0","5","18"]. A missing file or
   * no "minimum" line exits with status 1.
   */
  public void setAges( String fName )
  {
    FileReader fInput = null;
    BufferedReader r1 = null;
    String c1 = null;
    c1 = null;
    c1 = null;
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
    r1 = new BufferedReader( fInput );
    int indicator = -1;
    do
    {
      try
      {
        c1 = r1.readLine();
        if ( c1 == null )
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
      indicator = c1.indexOf( "minimum" );
    }
    while( indicator < 0 );
    minAge = processLine( c1 );
    indicator = -1;
    do
    {
      try
      {
        c1 = r1.readLine();
      }
      catch( IOException ex1 )
      {
        System.err.println( ex1 );
        System.err.println( "Error occured while reading " + fName );
        System.exit( 1 );
      }
      indicator = c1.indexOf( "maximum" );
    }
    while( indicator < 0 );
    maxAge = processLine( c1 );
    try
    {
      r1.close();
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

  public int returnSize()
  {
    return minAge.size();
  }

  // splits the space separated values after '=' and records their count in binCount
  private Vector processLine( String lineIn )
  {
    String temp = "";

    // If there is no '=', indexOf gives -1, and adding 1 keeps the whole line.
    temp = lineIn.substring( lineIn.indexOf( "=" ) + 1 );
    binCount = 0;
    Vector vecTemp = new Vector();

    // Only spaces separate values. A line with nothing after '=' yields an empty vector and a
    // count of 0.
    StringTokenizer tempTokenizer = new StringTokenizer( temp, " " );

    while( tempTokenizer.hasMoreTokens() )
    {
      vecTemp.add( tempTokenizer.nextToken() );
    }
    binCount = vecTemp.size();
    return vecTemp;
  }

  /**
   * Reads the header the same way as setAges and returns 1 at the first difference in bin count or
   * value, otherwise 0. Values are compared as integers, so "05" matches "5". A non-numeric value
   * throws NumberFormatException.
   */
  public int checkAges( String fName )
  {
    int errFlag = 0;
    Vector minAgeTemp = new Vector();
    Vector maxAgeTemp = new Vector();
    FileReader fInput = null;
    BufferedReader r1 = null;
    String c1 = null;
    c1 = null;
    c1 = null;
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
    r1 = new BufferedReader( fInput );
    int indicator = -1;
    do
    {
      try
      {
        c1 = r1.readLine();
        if ( c1 == null )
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
      indicator = c1.indexOf( "minimum" );
    }
    while( indicator < 0 );
    minAgeTemp = processLine( c1 );
    indicator = -1;
    do
    {
      try
      {
        c1 = r1.readLine();
      }
      catch( IOException ex1 )
      {
        System.err.println( ex1 );
        System.err.println( "Error occured while reading " + fName );
        System.exit( 1 );
      }
      indicator = c1.indexOf( "maximum" );
    }
    while( indicator < 0 );
    maxAgeTemp = processLine( c1 );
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
      r1.close();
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
    int maxBin1 = 0;
    int d1 = 0;
    String a = "";
    String b = "";
    String a2 = "";
    String b2 = "";
    int maxBin = 0;
    int maxBin2 = 0;
    // ageBin must not exceed the stored bin count. Finds the first bin whose minimum or maximum is
    // at least 69; maxBin2 is its 1-based number.
    for( int dataToAdd3 = 0; dataToAdd3 < ageBin; dataToAdd3++ )
    {
      if ( Integer.parseInt( minAge.get( dataToAdd3 ).toString()) >= 69 || Integer.parseInt(maxAge.get( dataToAdd3 ).toString()) >= 69 )
      {
        maxBin2 = dataToAdd3 + 1;
        maxBin = Integer.parseInt( minAge.get( dataToAdd3 ).toString() );
        break;
      }
    }
    // Zero means no bin reaches 69, so every bin is stored unchanged.
    if ( maxBin2 == 0 )
    {
      for( int dataToAdd5 = 0; dataToAdd5 < ageBin; dataToAdd5++ )
      {
        a2 = ( String ) minAge.get( dataToAdd5 );
        b2 = ( String ) maxAge.get( dataToAdd5 );
        maxBin = Integer.parseInt( a2 );
        maxBin1 = Integer.parseInt( b2 );

        dataToAdd2 = "insert into Ages set AgeBin= " + ( dataToAdd5 + 1 ) +
            ", MinAge= " + maxBin + ", MaxAge= " + maxBin1 + "";

        dbDML.exeUpdateDB( db, dataToAdd2 );
        dataToAdd2 = "";
        maxBin = 0;
        maxBin1 = 0;
      }
    }
    else
    {
      // Example: minimums [0,18,65,70] and maximums [17,64,69,99] give maxBin2 = 3. The rows are
      // 1:0-17, 2:18-64 and 3:65-99, and 3 is returned.
      for( int dataToAdd4 = 0; dataToAdd4 < maxBin2; dataToAdd4++ )
      {
        a2 = ( String ) minAge.get( dataToAdd4 );
        b2 = ( String ) maxAge.get( dataToAdd4 );
        maxBin = Integer.parseInt( a2 );
        maxBin1 = Integer.parseInt( b2 );
        // True only on the last pass, which writes the merged bin.
        if ( dataToAdd4 >= maxBin2 - 1 )
        {
          // The merged bin takes its MaxAge from the final input bin, so it reaches the oldest age
          // in the file.
          dataToAdd = "insert into Ages set AgeBin= " + ( dataToAdd4 + 1 ) +
              ", MinAge= " + maxBin + ", MaxAge= " + Integer.parseInt( maxAge.get( ageBin - 1 ).toString()) + "";
        }
        else
        {
          dataToAdd = "insert into Ages set AgeBin= " + ( dataToAdd4 + 1 ) +
              ", MinAge= " + maxBin + ", MaxAge= " + maxBin1 + "";
        }
        dbDML.exeUpdateDB( db, dataToAdd );
        dataToAdd = "";
        maxBin = 0;
        maxBin1 = 0;
      }
    }
    return maxBin2;
  }
}
