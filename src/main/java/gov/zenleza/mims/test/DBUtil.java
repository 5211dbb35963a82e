package gov.zenleza.mims.test;

import gov.zenleza.mims.db.DatabaseAccessException;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.db.Serial.SerialDB;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.FileMethods;

import java.io.File;

import junit.framework.TestCase;

/**
 * A generic class for setting up a database.  This is a convenience class that
 * any test case can extend to utilize database access during tests.
 * <p>
 * Run tests that extend this class using these Java command line options:
 * <ul compact>
 *   <li> -DMIMSUT_DBASE= database type (Serial or Poet)
 *   <li> -DMIMSUT_DBSTRING= database specific string describing the location
 *          of a database.
 * </ul>
<PRE>
   Sample command line: 
       java -DMIMSUT_DBASE=Serial        
            -DMIMSUT_DBSTRING=TestCaseDB@localhost@/@C:\\databases\\ 
            junit.textui.TestRunner gov.zenleza.mims.test.MyDelevoperTest
      
   This database string uses SerialDB as the data store to use a file system OQL 
   database.  The arguments to the database string are:
       name       the database name (TestCaseDB)
       host           the host name of this computer (localhost)
       user           is not used by the file system database (/)
       root directory this directory holds all user data files (C:\\databases\\) 

   Sample command line for POET:
        java -DMIMSUT_DBASE="Poet" -DMIMSUT_DBSTRING="Poet@localhost@poet@<password>@TestCaseDB" junit.textui.TestRunner gov.zenleza.mims.test.MyDelevoperTest

   This database string uses Poet OQL database software to store data.
   The argument are:
       name       the database name (TestCaseDB)
       host           the host name of this computer (localhost)
       user           the user name of your account on this computer (poet)
       password 	  this is needed by POET (&lt;password&gt;)
</PRE>
 */

public class DBUtil extends TestCase
{
  /**
   * Both properties are read again in closeDatabase, so they must not change while a test runs.
   */
  static String TYPE_PROP_NAME = "MIMSUT_DBASE";
  static String STRING_PROP_NAME = "MIMSUT_DBSTRING";

  public DBUtil(String testName)
  {
    super(testName);
  }
  
  /**
   * Setup the unit test by opening a database and setting the global 
   * mims database access. Further this test case deletes the opened database
   * when closing the unit test. 
   */
  protected void setUp()throws Exception
  {
    try
    {
      // Any failure to open exits the JVM with status 1, which stops the whole run instead of
      // failing one test.
      openDataBase();
    }
    catch (Exception ex1)
    {
      ex1.printStackTrace();
      System.exit(1);
    }
  }
  
  /**
   * Tear down this test case by cleaning the database.
   */
  protected void tearDown()
  {
    try
    {
      closeDatabase();
    }    
    catch(Exception ex1)
    {
      ex1.printStackTrace();
      System.exit(1);
    }
  }

  /**
   * Open a database for unit testing using the JavaVM properties 
   * MIMSUT_DBASE (database type string) and MIMSUT_DBSTRING (database specific
   *  parameters multiple parameters are separated with '@'.
   */
  public static void openDataBase() throws Exception
  {
    String dbType = System.getProperty(TYPE_PROP_NAME);
    String dbString = System.getProperty(STRING_PROP_NAME);
    // Both properties are required. If either is missing, a DatabaseAccessException is thrown.
    if( dbType == null || dbString == null)
      throw new DatabaseAccessException("Set " + TYPE_PROP_NAME + " and " + 
        STRING_PROP_NAME + " on the Java command line to enable database use " +
        "during tests.");

    MimsDatabase db;
    // The comparison is case-sensitive, so "poet" or "serial" fall through to the error.
    if(dbType.equals("Poet"))
    {
      db = MimsDatabase.getOptionalDatabase(dbType);
      // A Poet database is created before it is opened. A Serial database is only opened.
      db.create(dbString);
    }
    else if(dbType.equals("Serial"))
    {
      db = new SerialDB();
    }
    else
      throw new DatabaseAccessException(
      "Expected database type of 'Poet' or 'Serial' but found '" + dbType + "'."
      );

    db.open(dbString);
    // Registered globally. closeDatabase takes the database back from here.
    MIMSProperties.setDatabase(db);
  }  

  /**
   * Close the database.  This cleans up database resources.  Some database types
   * require that its storage files are permanently removed.  Until this method
   * is called the storage files remain allocated.
   */
  public static void closeDatabase() throws Exception
  {
    // Closes whatever database is registered now, even one set outside openDataBase.
    MimsDatabase db = MIMSProperties.getDatabase();
    db.close();
    
    //a Serial db must have its storage wiped clean.
    if(db instanceof SerialDB)
      FileMethods.deleteTree(new File(System.getProperty(STRING_PROP_NAME)));
    else if(db.getClass().getName().equals("gov.zenleza.mims.db.Poet.ODMG"))
    {
      //The storage directory follows a fixed-length prefix of the
      //connect string.
      String dbString = System.getProperty(STRING_PROP_NAME);
      // A connect string shorter than 12 characters throws StringIndexOutOfBoundsException here.
      String dirName = dbString.substring(12);
      FileMethods.deleteTree(new File(dirName));
    }
  }

  /**
   * Return an error string if database parameters are not specified as java
   * properties.  Otherwise return a null.
   */
  public static String areDBVariablesSet()
  {
    // Returns a message instead of throwing, so a caller can decide whether to skip database
    // tests.
    String dbType = System.getProperty(TYPE_PROP_NAME);
    String dbString = System.getProperty(STRING_PROP_NAME);
    if( dbType == null || dbString == null)
    {
      return "Set " + TYPE_PROP_NAME + " and " + STRING_PROP_NAME +
              " on the Java command line to enable database use during tests.";
    }

    return null;
  }
}
