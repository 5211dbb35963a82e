package gov.zenleza.trim.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

public class MySQLDataRowAcceptor implements DatabaseRowAcceptor {
  
  protected Connection connection = null;
  protected Statement statement = null;
  protected String dbStr = null;
  protected String table = null;
  protected String insertPrefix = null;
  
  /***************************************************************************
   * This method performs any setup needed for accepting rows of data.
   * @param info An optional number of Object's for use by the 
   *             DataRowAcceptor implementation.
   * @exception Any exception encountered by the implementation
   **************************************************************************/
  public void startAcceptingData(Object[] info) throws Exception {
    // setDB and setTable must both be called first. setTable also builds the INSERT prefix the
    // acceptDataRow methods start from.
    if (dbStr == null) {
      throw new Exception("You must set the database connection before writing data.");
    }
    if (table == null) {
      throw new Exception("You must set the table name before writing data.");
    }
    
    Class.forName("org.gjt.mm.mysql.Driver");
    // The user and password come from -DMYSQL_USER and -DMYSQL_PASSWORD (root and empty by default).
    connection =
       DriverManager.getConnection("jdbc:mysql://localhost/" + dbStr,
          System.getProperty("MYSQL_USER", "root"), System.getProperty("MYSQL_PASSWORD", ""));
    statement = connection.createStatement();
    // The result is not used; the query only makes a missing table fail here rather than at the
    // first insert.
    statement.executeQuery("SELECT * FROM " + table);
    
  }

  public void setDB(String databaseName) {
    dbStr = databaseName;
  }

  public void setTable(String tableName) {
    table = tableName;
    insertPrefix = "INSERT INTO " + table + " VALUES(";
  }

  /***************************************************************************
   * Escapes a value for use inside a single-quoted SQL string literal.
   ****************************************************************************/
  private static String escape(String value) {
    if (value == null) {
      return null;
    }
    // E.g. a'b becomes a''b and a\b becomes a\\b.
    return value.replace("\\", "\\\\").replace("'", "''");
  }
  
  /**
   * Headers become quoted strings and data plain numbers. data needs at least one value, because
   * the last one is appended after the loop; an empty array throws. E.g. {"EST"} and {1,2} give
   * INSERT INTO T VALUES('EST',1.0,2.0).
   */
  public void acceptDataRow(String[] header, double[] data) throws Exception {
    //INSERT INTO ${table} VALUES (value1, value2, ...)
    StringBuffer sb = new StringBuffer(insertPrefix);
    int i, len = header.length;
    for (i = 0; i < len; i++) {
      sb.append('\'').append(escape(header[i])).append('\'').append(',');
    }
    
    len = data.length - 1;
    for (i = 0; i < len; i++) {
      sb.append(data[i]).append(',');
    }
    sb.append(data[i]).append(')');
    
    System.out.println(sb.toString());
    
    statement.execute(sb.toString());
    
  }

  /**
   * One ? per header and data value, all bound as strings with headers first. E.g. 3 headers and 2
   * values give VALUES(?,?,?,?,?).
   */
  public void acceptDataRow(String[] header, String[] data) throws Exception {
    StringBuffer sb = new StringBuffer(insertPrefix);
    int i, len = header.length + data.length;
    for (i = 0; i < len; i++) {
      sb.append(i == 0 ? "?" : ",?");
    }
    sb.append(')');
    
    PreparedStatement ps = connection.prepareStatement(sb.toString());
    try {
      int p = 1;
      for (i = 0; i < header.length; i++) {
        ps.setString(p++, header[i]);
      }
      for (i = 0; i < data.length; i++) {
        ps.setString(p++, data[i]);
      }
      ps.execute();
    }
    finally {
      // Closed even when execute throws.
      ps.close();
    }
    
  }

  /***************************************************************************
   * This method performs any cleanup needed after accepting rows of data.
   * @exception Any exception encountered by the implementation
   **************************************************************************/
  public void finishAcceptingData() throws Exception {
    connection.close();
  }
  
  public static void main(String[] args) {
    MySQLDataRowAcceptor dra = new MySQLDataRowAcceptor();
    dra.setDB("test");
    dra.setTable("TRIMDATA");
    try {
      dra.startAcceptingData(null);
      String[] header = new String[]{"1987-01-01", "00:00:00", "EST"};
      double[] data = new double[]{1,2,3,4,5,6};
      dra.acceptDataRow(header, data);
      dra.finishAcceptingData();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
}
