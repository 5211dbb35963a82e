/*
 * Runs MySQL table and database statements over a JDBC connection the caller supplies, and builds
 * the fixed population schema. Each SQL method joins its statement text, prepares it and runs it.
 * An SQLException is printed to standard error and swallowed, so the only failure signal a caller
 * gets is the null from exeQueryDB. addPopTables creates tables through addTable and stamps the
 * load time through exeUpdateDB, so its connection must already point at the target database, as
 * main arranges after dropDB and createNewDB.
 */
package gov.zenleza.trim.expo.ApexPopProc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 *
 * <p><b>Title:</b> ApexDatabaseManager MySQL.</p>
 * <p>
 * <b>Description:</b> This Class creates and drops MySQL databases and tables and runs SQL
 * statements for the ApexPopProcessor Application.
 *</p>
 * <br>
 * @version 1.2
 */


public class ApexDatabaseManager
{

   Vector fieldNames = new Vector();
   Vector fieldTypes = new Vector();

   public ApexDatabaseManager()
   {

   }

   /**
    * The if not exists clause does nothing when the database is already there; the name is in the
    * statement, so the connection needs no selected database.
    */
   public void createNewDB( Connection con, String dbName )
   {

      try
      {
         String SQL = "create database if not exists " + dbName;
         PreparedStatement stmt = con.prepareStatement( SQL );
         stmt.executeUpdate( SQL );
      }
      catch( SQLException e )
      {
         System.err.println( "When trying to create a new DB: " + e );
         return;
      }
   }

   /**
    * With if exists, dropping a missing database does not raise an error, so main can call this
    * before createNewDB on a first run.
    */
   public void dropDB( Connection con, String dbName )
   {

      try
      {
         String SQL = "drop database if exists " + dbName;
         PreparedStatement stmt = con.prepareStatement( SQL );
         stmt.executeUpdate( SQL );
      }
      catch( SQLException e )
      {
         System.err.println( "When trying to drop an existing DB: " + e );
         return;
      }
   }

   /**
    * Builds one create table statement from parallel name and type vectors, pairing them by index,
    * so columnTypes needs at least as many entries as columnNames. Example: names [A, B], types
    * [int, char(1)] and indexFields ", primary key(A) " give "create table if not exists T (A int,
    * B char(1), primary key(A) )".
    */
   public void addTable( Connection con, String tableName, Vector columnNames, Vector columnTypes,
                         String indexFields )
   {

      String SQL = "create table if not exists " + tableName + " (";
      for ( int k = 0; k < columnNames.size(); k++ )
      {
         SQL += columnNames.elementAt( k ).toString();
         SQL = new StringBuffer( SQL ).append( " " ).toString();
         SQL = SQL + columnTypes.elementAt( k ).toString();
         // A comma follows every column but the last, so a single column gets none.
         if ( columnNames.size() > 1 )
         {
            if ( k != columnNames.size() - 1 )
            {
               SQL = SQL + ", ";
            }

         }
      }
      // indexFields is placed straight after the last type with nothing between, so a non-empty
      // value must begin with its own comma.
      SQL = new StringBuffer( SQL ).append( indexFields ).append( ")" ).toString();
      try
      {
         PreparedStatement stmt = con.prepareStatement( SQL );
         stmt.executeUpdate( SQL );
      }
      catch( SQLException exc )
      {
         System.err.println( "When trying to create a table: " + exc );
         return;
      }
   }

   public void dropTable( Connection con, String tableName )
   {

      try
      {
         String SQL = "drop table if exists " + tableName;
         PreparedStatement stmt = con.prepareStatement( SQL );
         stmt.executeUpdate( SQL );
      }
      catch( SQLException e )
      {
         System.err.println( "When trying to drop an existing table: " + e );
         return;
      }
   }

   /**
    * Truncate removes every row but keeps the table definition.
    */
   public void deleteTableData( Connection con, String tableName )
   {
      try
      {
         String SQL = "truncate table " + tableName;
         PreparedStatement stmt = con.prepareStatement( SQL );
         stmt.executeUpdate( SQL );
      }
      catch( SQLException e )
      {
         System.err.println( "When trying to delete data from an existing table: " + e );
         return;
      }
   }

   /**
    * addPopTables and MinMaxProcessor.insertAges send their inserts here; a failed row is only
    * reported, so processing carries on.
    */
   public void exeUpdateDB( Connection con, String SQL )
   {
      try
      {
         PreparedStatement stmt = con.prepareStatement( SQL );
         stmt.executeUpdate( SQL );
         stmt.close();
      }
      catch( SQLException e )
      {
         System.err.println( "When trying to insert/delete data from an existing table: " + e );
         return;
      }
   }

   /**
    * The caller owns the returned ResultSet and must read a null as a failed query.
    */
   public ResultSet exeQueryDB( Connection con, String SQL )
   {
      ResultSet result = null;
      try
      {
         PreparedStatement stmt = con.prepareStatement( SQL );
         result = stmt.executeQuery();
      }
      catch( SQLException e )
      {
         System.err.println( "When trying to create a result set: " + e );
         return null;
      }
      return result;
   }

   // Method to add basic population tables to MySQL DB

   public void addPopTables( Connection con )
   {
      // Creates six tables in order: Ages, TotPop, AgePop, hsectTable, Races and dbdate. It then
      // inserts the single dbdate row holding the server's current time. A table that already
      // exists is left as it is.
      String pNote = "";

// Age Table added
      Vector vNames = new Vector();
      Vector vTypes = new Vector();
      pNote = "";
      vNames.add( "AgeBin" );
      vTypes.add( "int unsigned not null" );
      // Names and types pair by position, so AgeBin gets int unsigned and MinAge and MaxAge each
      // get tinyint unsigned.
      vNames.add( "MinAge" );
      vNames.add( "MaxAge" );
      vTypes.add( "tinyint unsigned not null" );
      vTypes.add( "tinyint unsigned not null" );
      pNote = ", primary key(AgeBin), unique MaxMin(MaxAge,MinAge) ";
      addTable( con, "Ages", vNames, vTypes, pNote );
      Vector TotPopNames = new Vector(); //Table to Hold Total Population by Demographic and HSECT
      Vector TotPopTypes = new Vector();
      TotPopNames.add( "hsectID" );
      TotPopNames.add( "Gender" );
      TotPopNames.add( "RaceID" );
      TotPopNames.add( "PopCnt" );
      TotPopTypes.add( "mediumint unsigned not null" );
      TotPopTypes.add( "char(1) not null" );
      TotPopTypes.add( "tinyint unsigned not null" );
      TotPopTypes.add( "mediumint unsigned not null" );
      pNote = ", primary key(hsectID, Gender, RaceID) ";
      addTable( con, "TotPop", TotPopNames, TotPopTypes, pNote );

// AgePop Table
      vNames.clear();
      // The shared vectors are cleared before reuse so that the previous table's columns do not
      // carry into the next statement.
      vTypes.clear();
      vNames.add( "hsectID" );
      vNames.add( "Gender" );
      vNames.add( "RaceID" );
      vNames.add( "AgeBin" );
      vNames.add( "PopCnt" );
      vTypes.add( "mediumint unsigned not null" );
      vTypes.add( "char(1) not null" );
      vTypes.add( "tinyint unsigned not null" );
      vTypes.add( "tinyint unsigned not null" );
      vTypes.add( "mediumint unsigned not null" );
      pNote = ", primary key(hsectID, AgeBin, Gender, RaceID) ";
      addTable( con, "AgePop", vNames, vTypes, pNote );

// hsect Table added
      vNames.clear();
      vTypes.clear();
      vNames.add( "hsectID" );
      vNames.add( "hsectString" );
      // auto_increment lets MySQL assign hsectID, while the unique key stops one string being
      // stored twice.
      vTypes.add( "mediumint unsigned not null auto_increment" );
      vTypes.add( "varchar(20) not null" );
      pNote = ", primary key(hsectID) , unique hsectString(hsectString) ";
      addTable( con, "hsectTable", vNames, vTypes, pNote );

// RaceTable added
      vNames.clear();
      vTypes.clear();
      vNames.add( "RaceID" );
      vNames.add( "RaceDesc" );
      vNames.add( "ShortDesc" );
      vTypes.add( "tinyint not null auto_increment" );
      vTypes.add( "varchar(50) " );
      vTypes.add( "char(6) not null" );
      pNote = ", primary key(RaceID) ";
      addTable( con, "Races", vNames, vTypes, pNote );

// dbdate Table added
      vNames.removeAllElements();
      vTypes.removeAllElements();
      vNames.add( "recnum" );
      vNames.add( "db_date" );
      vTypes.add( "tinyint unsigned not null" );
      vTypes.add( "datetime not null" );
      // recnum is the primary key, so the insert below with recnum=1 can succeed only once per
      // table.
      pNote = ", primary key(recnum) ";
      addTable( con, "dbdate", vNames, vTypes, pNote );

// add db date
      this.exeUpdateDB( con, "insert into dbdate set recnum=1, db_date = NOW()" );
      pNote = "";
      PreparedStatement stmt = null;
   }
   /**
    * Only requests garbage collection and finalization, which the JVM may ignore; main calls it
    * after each population file.
    */
   public void cleanup()
   {
      System.gc();
      java.lang.System.runFinalization();

   }

}
