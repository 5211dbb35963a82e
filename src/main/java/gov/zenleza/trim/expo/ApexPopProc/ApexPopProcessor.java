package gov.zenleza.trim.expo.ApexPopProc;

import java.sql.Connection;
import java.util.Vector;

/**
 *The ApexPopProcessor is the main application for processing population files for APEX.
 * The population files are listed in a control file and written to a MySQL database.
 * @version 1.2
 */

public class ApexPopProcessor
{

   public ApexPopProcessor()
   {
   }

/**The main method controls the processing of ALL data. The main application controls the
 * construction of the MySQL database tables. The MySQL connection to the database is
 * established by passing system properties of the MySQL UserName and MySQL Password.
 * The system properties can be passed to the application by:
 * -DMYSQL_USER= and -DMYSQL_PASSWORD=.
 * <p>
 * The input to the application is the control file name and the name of the MySQL database to
 * write the data. The control file lists the population files to process.
 * <p>
 * All population files in the control file must have the same age bins
 * or the processing will terminate.
 *
 *
 * @param args[0] Control File Name;<br>
 * args[1] MySQL database name
 */
   public static void main( String[] args )
   {
      // Credentials come from system properties rather than arguments, and the run stops with
      // status 1 if either is missing.
      String MySQLUserName = System.getProperty( "MYSQL_USER" );
      String MySQLPswrd = System.getProperty( "MYSQL_PASSWORD" );
      if ( MySQLUserName == null || MySQLPswrd == null )
      {
         System.err.println(
             "Usage error -DMYSQL_USER= and -DMYSQL_PASSWORD= : MySQL Username and/or Passowrd not specified. " );
         System.exit( 1 );
      }

      String popControlFileName = null;
      String APEXDBName = null;
      if ( args.length != 2 )
      {
         System.err.println(
             "Usage error: Enter  java -jar jarName.jar NameDIR:/PATH/controlFileName outputDatabaseName" );
         System.exit( 1 );
      }
      else
      {
         popControlFileName = args[ 0 ];
         APEXDBName = args[ 1 ];
      }

      System.err.println( "Apex Population Processor, Version 1.2" );

      ConnectionManager apexCnMgr = new ConnectionManager();
      int minAgeBin = 0;
      int mergedBins = 0;
      ApexDatabaseManager apexDBMgr = new ApexDatabaseManager();
      // The output database is dropped and recreated on every run, so earlier contents are lost.
      // These two calls use a server-level connection because the database may not exist yet.
      apexDBMgr.dropDB( apexCnMgr.setMySQLConnection( MySQLUserName, MySQLPswrd ), APEXDBName );
      apexDBMgr.createNewDB( apexCnMgr.setMySQLConnection( MySQLUserName, MySQLPswrd ), APEXDBName );
      // Only this connection is bound to the new database, and all later table work uses it.
      Connection con = apexCnMgr.setMySQLConnectionDB( APEXDBName, MySQLUserName, MySQLPswrd );
      apexDBMgr.addPopTables( con );

// construct min/max ages table
      MinMaxProcessor minMax = new MinMaxProcessor();
// construct file processor class that reads in the population files
      PopFileProcessor popInputFiles = new PopFileProcessor();
      popInputFiles.readPopFiles( popControlFileName );
      Vector genders = new Vector();
      Vector races = new Vector();
      // Both vectors are indexed by file position j, so they need an entry for every control-file
      // entry.
      genders = popInputFiles.getGender();
      races = popInputFiles.getRace();

      String[] popFileNames = new String[PopFileProcessor.popFiles.size()];
      PopFileProcessor.popFiles.copyInto( popFileNames );
      mergedBins = 0;
      int errIndic = 0;
      for ( int j = 0; j < popFileNames.length; j++ )
      {
         errIndic = 0;
         // the first file defines the age bins; later files must match them
         if ( j == 0 )
         {
            minMax.setAges( popFileNames[ j ] );
            // After setAges this is the count from the "maximum" line, because processLine keeps
            // the count of the line it read last.
            minAgeBin = minMax.returnBinCount();
            // mergedBins is the number of Ages rows when bins were merged at age 69, or 0 when no bin
            // reached 69.
            mergedBins = minMax.insertAges( minAgeBin, con, apexDBMgr );
         }
         else
         {
            errIndic = minMax.checkAges( popFileNames[ j ] );
         }
         // A mismatch exits with earlier files already written, leaving the database partly
         // filled.
         if ( errIndic == 1 )
         {
            System.err.println( "****ERROR*** Exiting System - Incomplete Database." );
            System.exit( 1 );
         }
         PopDataProcessor popDataTables = new PopDataProcessor(genders.get(j).toString(), races.get(j).toString());
         System.out.println( "pop file =" + popFileNames[ j ] );
         popDataTables.setPopData( con, minAgeBin, popFileNames[ j ], mergedBins, genders, races, j );
         apexDBMgr.cleanup();
      }
      apexCnMgr.closeConnection( con );
   }

}
