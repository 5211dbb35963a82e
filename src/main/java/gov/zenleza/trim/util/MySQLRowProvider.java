/*
 * Reads every row of one MySQL table on localhost. The first three columns of each row form a
 * header, returned as strings; the remaining columns are data, returned as doubles. The
 * constructor opens the connection, using the user and password from the program's preferences,
 * and runs the query at once. The result set's cursor is therefore shared state: getNextRow
 * advances it, and getRowHeader reads the same current row. So getRowHeader belongs after a
 * getNextRow call that returned non-null.
 */
package gov.zenleza.trim.util;

import gov.zenleza.trim.main.Main;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class MySQLRowProvider implements DataRowProvider {

  public static final int NUM_HEADER_COLS = 3;

  protected Connection connection = null;
  protected Statement statement = null;
  protected ResultSet resultSet = null;
  protected String dbName = null;
  protected String table = null;
  protected int numDataColumns = 0;
  
  public MySQLRowProvider(String dbName, String table) throws ClassNotFoundException, SQLException {
    this.dbName = dbName;
    this.table = table;
    Class.forName("com.mysql.jdbc.Driver");
    connection = 
      DriverManager.getConnection("jdbc:mysql://localhost/" + dbName, 
          Main.TRIMPreferences.getProperty("MYSQL_USER"), 
          Main.TRIMPreferences.getProperty("MYSQL_PASSWORD"));
    statement = connection.createStatement();
    resultSet = statement.executeQuery("SELECT * FROM " + table);
    //determine the number of data columns
    ResultSetMetaData rsmd = resultSet.getMetaData();
    // For example, a table with 9 columns gives 6 data columns.
    numDataColumns = rsmd.getColumnCount() - NUM_HEADER_COLS;
  }

  public String[] getColumnNames() throws Exception {
    ResultSetMetaData rsmd = resultSet.getMetaData();
    int numCols = rsmd.getColumnCount();
    String[] retval = new String[numCols - NUM_HEADER_COLS];
    for (int i = 0; i < numDataColumns; i++) {
      // JDBC columns are 1-based, so data index i reads column i + 1 + 3; i = 0 reads column 4.
      retval[i] = rsmd.getColumnName(i + 1 + NUM_HEADER_COLS);
    }
    return retval;
  }

  public String[] getHeaderColumnNames() {
    String[] retval = null;
    try {
      ResultSetMetaData rsmd = resultSet.getMetaData();
      retval = new String[NUM_HEADER_COLS];
      for (int i = 0; i < NUM_HEADER_COLS; i++) {
        retval[i] = rsmd.getColumnName(i + 1);
      }
    }
    catch(SQLException se) {
      // The stack trace is printed and the method returns null if getMetaData failed, or a partly
      // filled array if a later step failed.
      se.printStackTrace();
    }
    return retval;
  }
  
  public double[] getNextRow() throws Exception {
    double[] retval = (double[])null;
    // A null return means the cursor has passed the last row, which ends the data.
    if (resultSet.next()) {
      retval = new double[numDataColumns];
      for (int i = 0; i < numDataColumns; i++) {
        retval[i] = resultSet.getDouble(i + 1 + NUM_HEADER_COLS);
      }      
    }
    return retval;
  }
    
  public String[] getRowHeader() throws Exception {
    String[] retval = new String[NUM_HEADER_COLS];
    for (int i = 0; i < NUM_HEADER_COLS; i++) {
      retval[i] = resultSet.getString(i+1);
    }
    return retval;
  }
  
  public String getName() {
    // The database and table names are joined by a dot, for example "test.TRIMDATA".
    return dbName + "." + table;
  }

  public static void main(String[] args) {    
    try {
      new MySQLRowProvider("test", "TRIMDATA");
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  
}
