/*
 * Runs SQL statements on a Connection the caller supplies: creating and dropping databases and
 * tables, emptying tables, and running updates or queries. Each method catches its failures,
 * prints a GUIException stack trace and returns false or null instead of throwing. Callers
 * therefore test the returned value. Database and table names are joined straight into the SQL
 * text. getDatabaseList is the only method that opens its own connection. It gets it from the
 * parent tab pane's connection manager and closes it before returning.
 */
package gov.zenleza.trim.risk.eco;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * @see EcoRiskTabPane
 *
 */
public class DatabaseManager {

    // Works with MySQL DBs
    
    /** Parent of this instance */
    private EcoRiskTabPane myParent;

	/**
	 * Leaves myParent null. getDatabaseList and the error dialogs in createNewDB read myParent, so
	 * this instance only suits the other methods, which work on the connection alone.
	 */
	public DatabaseManager(){

	}

    public DatabaseManager(EcoRiskTabPane aTabbedPane) {
        myParent = aTabbedPane;
    }

    /**
     * create a new database on this connection
     * @param aConn
     * @param dbName
     * @return
     */
    protected boolean createNewDB(Connection aConn, String dbName)
    {

        try {

            // With "if not exists", asking for an existing database still succeeds and returns
            // true. A name the server rejects raises SQLException and shows the dialog below.
            String a_query = "create database if not exists " + dbName;
            PreparedStatement a_pstmt = aConn.prepareStatement (a_query);
            a_pstmt.executeUpdate();
            return true;
        } catch (SQLException sqle)
        {
           String msg =
               "<html> Select Valid Database Name. </html>";
           JOptionPane.showMessageDialog(myParent.myDBSelectorPanel, msg,
                                         "Error: Database Name Is Invalid",
                                         JOptionPane.ERROR_MESSAGE);
           return false;
        } catch (NullPointerException npe)
        {
            // A null connection, such as the null that setMySQLConnection returns on failure,
            // fails at prepareStatement and is reported with the same invalid-name message.
            String msg =
                "<html> Select Valid Database Name. </html>";
            JOptionPane.showMessageDialog(myParent.myDBSelectorPanel, msg,
                                          "Error: Database Name Is Invalid",
                                          JOptionPane.ERROR_MESSAGE);
            return false;

        }
    }

    /**
     * drop a MySQL DB on the server.
     * @param aConn
     * @param dbName
     * @return
     */
    protected boolean dropDB(Connection aConn, String dbName)
    {
        try
        {
            // With "if exists", dropping a database that is absent still returns true.
            String a_query = "drop database if exists " + dbName;
            PreparedStatement a_pstmt = aConn.prepareStatement (a_query);
            a_pstmt.executeUpdate();
            return true;

        } catch (Throwable t) {
            GUIException e = new GUIException( "Exception in method dropDB", t );
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Add a table in the ACTIVE database for this connection
     * @param aConn
     * @param tblName
     * @param fieldInfo
     * @param hasPrimaryKey
     * @param primaryKey
     * @return
     */
    protected boolean addTable( Connection aConn, String tblName,
            Vector fieldInfo, boolean hasPrimaryKey, String primaryKey)
    {

        // Example: fieldInfo ["id INT", "name CHAR(20)"] with primaryKey "(id)" gives "create
        // table if not exists t (id INT, name CHAR(20), PRIMARY KEY (id))". The key text is
        // appended as given, so the caller supplies the parentheses.
        String aMySQLCommand  = "create table if not exists ";
        aMySQLCommand += tblName;
        aMySQLCommand += " (";
        for (int i=0; i < fieldInfo.size(); ++i) {
            aMySQLCommand += fieldInfo.elementAt(i).toString();
            // Puts a separator between fields but none after the last. A single field gets no
            // comma.
            if (fieldInfo.size()>1 && i!=fieldInfo.size()-1) {
                aMySQLCommand += ", ";
            }
        }
        if (hasPrimaryKey){
            aMySQLCommand += ", PRIMARY KEY ";
            aMySQLCommand += primaryKey;
        }
        aMySQLCommand += ")";

        try {
            PreparedStatement a_pstmt = aConn.prepareStatement(aMySQLCommand);
            a_pstmt.executeUpdate();
            return true;
        } catch (Throwable t) {
            GUIException e = new GUIException( "Exception in method addTable", t );
            e.printStackTrace();
            return false;
        }
    }

    /**
     * drop a table
     * @param aConn
     * @param tblName
     * @return
     */
    protected boolean dropTable( Connection aConn, String tblName )
    {
        try
        {
            String a_query = "drop table if exists " + tblName;
            PreparedStatement a_pstmt = aConn.prepareStatement (a_query);
            a_pstmt.executeUpdate();
            return true;
        } catch (Throwable t) {
            GUIException e = new GUIException( "Exception in method dropTable", t );
            e.printStackTrace();
            return false;
        }
    }

    /**
     * delete all the data from the tbl for an ACTIVE db
     * (keeps the structure, but deletes all records)
     * @param aConn
     * @param tblName
     * @return
     */
    protected boolean deleteTableData( Connection aConn, String tblName )
    {
        try
        {
            // Truncate removes every row but keeps the table definition. A commit is then sent
            // through the same statement object.
            String a_query = "truncate table " + tblName;
            PreparedStatement a_pstmt = aConn.prepareStatement (a_query);
            a_pstmt.executeUpdate();
            a_pstmt.execute("commit");
            return true;
        } catch (Throwable t) {
            GUIException e = new GUIException( "Exception in method deleteTableData", t );
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Accepts any statement, whether or not it returns rows. The statement is closed only after
     * success. On failure, the trace message includes the exception class and text.
     */
    protected boolean execute( Connection aConn, String aQuery ){

      try {
          PreparedStatement aPrepStat = aConn.prepareStatement( aQuery );
          aPrepStat.execute();
          aPrepStat.close();
          return true;
      } catch (Throwable t) {
          GUIException e = new GUIException( "Exception in method execute. Error thrown: " +
                                              t.getClass() + t.getMessage(), t );
          e.printStackTrace();
          return false;
      }

  } // end method execute

    /**
     * For insert, update, delete or DDL. The affected-row count is discarded and only success or
     * failure is reported.
     */
    protected boolean exeUpdateDB( Connection aConn, String aQuery ){

        try {
            PreparedStatement aPrepStat = aConn.prepareStatement( aQuery );
            aPrepStat.executeUpdate();
            aPrepStat.close();
            return true;
        } catch (Throwable t) {
            GUIException e = new GUIException( "Exception in method exeUpdateDB", t );
            e.printStackTrace();
            return false;
        }

    } // end method exeUpdateDB

    // Note: Calling method is responsible for closing the connection,
    // preparedstatement & resultset objects.
    protected ResultSet exeQueryDB(Connection aConn, String aQuery){

        // The PreparedStatement is left open because closing it would close the returned
        // ResultSet. Callers close it through rs.getStatement(), as getDatabaseList does.
        try {
            PreparedStatement aPrepStat = aConn.prepareStatement( aQuery );
            ResultSet myResultSet = aPrepStat.executeQuery();
            return myResultSet;
        } catch (Throwable t) {
            GUIException e = new GUIException( "Exception in method exeQueryDB", t );
            e.printStackTrace();
            return null;
        }

    }// end method exeQueryDB

    // Note: the result set is scroll-insensitive and updatable
    protected ResultSet getScrollableResultSet( Connection aConn, String aQuery ){

        try {

            // The scroll-insensitive, updatable type lets the caller move backward, jump to rows
            // and update them through the ResultSet. The Statement stays open for the caller to
            // close.
            final Connection localConn = aConn;
            Statement stmt = localConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                              ResultSet.CONCUR_UPDATABLE);
            ResultSet rs = stmt.executeQuery(aQuery);

            return rs;
        } catch (Throwable t) {
            GUIException e = new GUIException( "Exception in method getScrollableResultSet", t );
            e.printStackTrace();
            return null;
        }

    } // method getScrollableResultSet

    /**
     * Returns one entry per database name, taken from column 1 of "show databases". It returns
     * null when the query or the reading of rows fails.
     */
    protected Vector getDatabaseList(){

        ResultSet myRS;
        String aQuery = "show databases";
        Vector dbList = new Vector();

        Connection aConn = myParent.myConnMan.setMySQLConnection();
        myRS = exeQueryDB(aConn, aQuery);

        // Also reached when the connection could not be opened, because exeQueryDB catches the
        // resulting exception and returns null.
        if(myRS==null){
            System.err.println("Null ResultSet returned from show databases");
            dbList = null;
        } else {
            try{
                while(myRS.next()){
                    dbList.add(myRS.getString(1));
                }// end while(rs.next())
            } catch (Throwable t) {
                GUIException e = new GUIException( "Exception in method populateComboBoxes", t );
                e.printStackTrace();
                dbList = null;
            } finally {
                // Closing the statement also releases its ResultSet. This happens even after a
                // read failure.
                try {
                    myRS.getStatement().close();
                } catch (SQLException sqle) {
                    sqle.printStackTrace();
                }
            }
        }

        // The connection is opened by this method, so it is closed here whether or not the query
        // worked.
        if (aConn != null) {
            try {
                aConn.close();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }
        }

        return dbList;
    }
}
