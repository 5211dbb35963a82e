package gov.zenleza.trim.expo.inhalation;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/** Class: MySQLDataAcceptor
 * This class contains methods for storing data from DataProviders into
 * MySQL tables.
 */
public class MySQLDataAcceptor {

    protected Connection connection = null;
    protected Statement statement = null;
    protected String dbStr = null;
    protected String table = null;
    protected String insertPrefix = null;
    protected String[] colNames;
    protected  String[] colTypes;

/******************************************************
 * Class Constructor
 *
 */
     public MySQLDataAcceptor(String dbName) throws Exception {
        dbStr = dbName;



		try {
			// A missing driver ends the whole JVM with status 1 instead of throwing.
			Class.forName("com.mysql.jdbc.Driver"); //check to see if sql is there

		} catch (ClassNotFoundException ce) {
			System.err.println("The MySQL JDBC driver does not exist on the path");
			System.exit(1);
		}

        setUpConnection();
    }

	public MySQLDataAcceptor() throws Exception {
		// An empty name connects to the server without selecting a default database.
		this("");
	}

    public void startAcceptingData() throws Exception{
        //If not passed database throw Exception
        if (dbStr == null) {
            throw new Exception("You must set the database connection before writing data.");
        }

        //If not passed table name throw Exception
        if ( table == null ) {
            throw new Exception("You must set the table name before writing data.");
        }

        //make sure current connection is closed before creating a new connection
        if ( connection != null ) {
            // setUpConnection replaces both fields, so the old ones are closed first. Close errors
            // are ignored.
            try {
                statement.close();
                connection.close();
            } catch (SQLException se) {
                //do nothing. We don't care, but want to make sure
                //resources are released even if they won't be used.
            }
        }

        //Open database connection
        setUpConnection();
    }

     /**
      * Credentials and host come from JVM system properties (-D options), not environment
      * variables. They default to root, an empty password and localhost.
      */
     public void setUpConnection() throws Exception {
      //first check JDBC protocol
        Class.forName("com.mysql.jdbc.Driver"); //check to see if sql is there

        //---getting userID, password combination

        String userName = System.getProperty("MYSQL_USER");
        if (userName == null){
        	userName = "root";
        }
        String password = System.getProperty("MYSQL_PASSWORD");
        if (password == null){
        	password = "";
        }
        //get database host
        String dbHost = System.getProperty("DB_HOST");

        if (dbHost == null){
        	dbHost = "localhost";
        }

        //creating the URL for the the database
        connection = DriverManager.getConnection("jdbc:mysql://"+
        										dbHost+ "/"+
                                                dbStr, userName, password);

			statement = connection.createStatement();

    }

     public void setDB(String databaseName) throws Exception {
         dbStr = databaseName;
         // Only creates the database; the connection keeps its default database, which is why
         // queries here name tables as dbStr.table.
         statement.execute("CREATE DATABASE IF NOT EXISTS "+dbStr);
     }

	 public boolean deleteDB(String databaseName) throws Exception {

         return statement.execute("DROP DATABASE "+databaseName);
     }

     /**This method sets the table name and the insert clause. When accepting a data row,
      * the values follow the insert prefix. */
     public void setTable(String tableName) {
         table = tableName;
         // There is no column list, so each row must supply values in the table's column order and
         // count.
         insertPrefix = "INSERT INTO "+table+" VALUES(";
     }

     public String clean(String dirtyStr){
      // Unlike the provider's clean, '.' is kept, so decimals survive. Example: "a,b #1" becomes
      // "a_b__1".
      String cleanStr = dirtyStr.replace(',',' ');
      cleanStr = cleanStr.replace('#',' ');
      cleanStr = cleanStr.replace('\\','/');
      cleanStr = cleanStr.replace(' ','_');
      return cleanStr;
  }

    /** Method: createTable
    * @param colNames are the column names (the first element of
    *           the comma separated title label)
    * @param colTypes is a String array parallel to colNames that
    *           describes the column types (e.g. int(4), varchar(12))
    *  @param primaryCol is the name of the PRIMARY KEY column
    *  @param auto whether the PRIMARY KEY column is AUTO_INCREMENT
    * Create a MySQL table using the parameters described above.
    */

    public void createTable(String[] colNames,String[] colTypes, String primaryCol,boolean auto)
        throws Exception {
        if (colNames.length != colTypes.length) {
            throw new Exception("There are different numbers of column names and types");
        }

		this.colNames = colNames;
		this.colTypes = colTypes;

        String queryString = "CREATE TABLE IF NOT EXISTS " + dbStr + "." + table + " (";
        // Names are cleaned, but primaryCol is compared with the uncleaned name, so it must match
        // colNames exactly as given.
        for(int i = 0;i < colNames.length ;i++){
        	//clean names to get rid of commas
            queryString += clean(colNames[i]) + " " + colTypes[i]+
            (colNames[i].equals(primaryCol) ?
		" PRIMARY KEY " +
		(auto ? " AUTO_INCREMENT, " : ", ")
		:", ");
        }
        // Every column ends with ", ", and this strips the last one before the list is closed.
        queryString = queryString.substring(0,queryString.length() - 2);
        queryString += ")";
        try{
			statement.execute(queryString);
		}
		catch (Exception e){
			System.err.println("Error while executing : " + queryString);
			throw e;
		}

    }//createTable

    public void deleteTable() throws Exception{
		statement.execute("DROP TABLE IF EXISTS " + dbStr + "." + table);
   	}

    /**Method: acceptDataRow
    * @param header contains the leading values of the row, each of which is
    *        written as a quoted string.
    *@param data contains the numeric data for this row of the table
    * Insert the data from this particular row into the MySQL table.
    */
    public void acceptDataRow(String[] header, double[] data)throws Exception{
        //set up the insert statement with the header information
        StringBuffer sb = new StringBuffer(insertPrefix);

        // One placeholder per header value and per data value. The last one is added without a
        // comma, so data must hold at least one value or there is one more placeholder than bound
        // values.
        int len = header.length;
        int i;
        for (i=0; i<len; i++) {
            sb.append('?');
            sb.append(',');
        }

        // do each field's data and comma until last one
        for (i=0, len = data.length-1; i<len; i++) {
            sb.append('?');
            sb.append(',');
        }

        // do last field
        sb.append('?');
        sb.append(')');
        String query = sb.toString();
        PreparedStatement ps = connection.prepareStatement(query);
        try {
            int index = 1;
            for (i=0; i<header.length; i++) {
                ps.setString(index++, header[i]);
            }
            for (i=0; i<data.length; i++) {
                ps.setDouble(index++, data[i]);
            }
            ps.execute();
        } finally {
            try { ps.close(); }
            catch (SQLException ex) {}
        }

    }//acceptDataRow

    private void bindValue(PreparedStatement ps, int index, String value, String colType) throws SQLException {
        // VARCHAR values are always bound as cleaned text: spaces become underscores, the string
        // "null" is stored as text, and a null value makes clean throw.
        if (colType.startsWith("VARCHAR")) {
            ps.setString(index, clean(value));
        } else if (value == null || value.trim().equalsIgnoreCase("null")) {
            ps.setNull(index, Types.NULL);
        } else {
            try {
                // BigDecimal keeps the decimal text exact. Values that are not numbers, such as
                // dates, are bound as strings.
                ps.setBigDecimal(index, new java.math.BigDecimal(value.trim()));
            } catch (NumberFormatException nfe) {
                ps.setString(index, value);
            }
        }
    }

/** Method: acceptDataRow()
 * This method reads the data in a String[] and performs actions based on
 * the type of data
 * @return the number of rows in the table after the insert
 */
    public int acceptDataRow(String[] data, String[] colTypes) throws Exception{
        //set up the insert statement with the header information
        StringBuffer sb = new StringBuffer(insertPrefix);

        int i, len;
        // As above, the last field gets no comma, so data must hold at least one value.
        for (i=0 , len=data.length-1; i < len; i++) {
            sb.append('?');

            sb.append(',');
        }

        // do last field
        sb.append('?');

        sb.append(')');

        int ind = sb.toString().lastIndexOf("/");

        String query = sb.toString();

		PreparedStatement ps = null;
		try{
			ps = connection.prepareStatement(query);
			for (i=0; i < data.length; i++) {
				// colTypes must be parallel to data and at least as long.
				bindValue(ps, i+1, data[i], colTypes[i]);
			}
			ps.execute();
		}catch(Exception e){
			System.err.println("Error occurred in query :"+query);
			throw e;
		}finally{
			if ( ps != null )
			{
				try { ps.close(); }
				catch (SQLException ex) {}
			}
		}
	    // Returns the row count of the whole table after the insert, not the number of rows
	    // inserted.
	    ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM "+dbStr+"."+ table);
		rs.first();
		return rs.getInt(1);
    }//acceptDataRow

    public void finishAcceptingData() throws Exception {
        statement.close();
        connection.close();
    }

    //This method returns the retField value of an existing row with field= fieldValue,
    //or else the next available number entry for the table.
    //exists[existsNum] records whether such a row was found.
    public int getEntryNum(String field, String fieldValue, String retField, boolean[] exists, int existsNum){

	try{
        	// An empty table gives 1 as the first number.
        	if(! ParamsEvaluator.isTablePopulated(statement, dbStr, table)){
			exists[existsNum] = false;
            		return 1;
		}else{

	            String query = "SELECT " +retField+" FROM "+ dbStr+"."+
        	               table+ " WHERE "+ field+ "=?";
	            PreparedStatement ps = connection.prepareStatement(query);
	            try {
	            ps.setString(1, fieldValue);
    	            ResultSet rs = ps.executeQuery();

        	   //if a matching row exists, use its value
	           if(rs.first()){
			exists[existsNum] = true;
        	        return rs.getInt(retField);
            	   }else{//else use the next number after the row count
                	   // exists[existsNum] is left unchanged on this branch, so callers must set
                	   // it beforehand. Example: 7 rows give 8; this holds only if numbers run
                	   // from 1 to the row count.
                	   rs = statement.executeQuery("SELECT COUNT(*) FROM "+
	                           dbStr+ "."+ table);
        		   rs.first();
                  	 return (rs.getInt(1)+1);
	            }
	            } finally {
	            	ps.close();
	            }
		}


        }catch (Exception e) {
        	// Any failure, including SQL errors, also returns 1 with exists false, the same as an
        	// empty table.
        	e.printStackTrace();
		exists[existsNum] = false;
        	return 1;
        }
    }

     public Statement getStatement(){
         return statement;
    }

    /** Method: getTableDesc
      * @param tableName is the name of the table in the database that you
	 *               want the description of.
      * @return A String[] where each element is a single line in the description
      * of the table that is appropriate for writing to a file.
      */
       public String[] getTableDesc(String tableName) throws Exception {
		 	String sqlBase = "select * from ";
		 	// "where 1 = 2" matches no row, so only the metadata is read. Each entry looks like
		 	// "airname,VARCHAR(50)", and callers split at the first comma.
		 	String sql =sqlBase + tableName + " where 1 = 2";
		 	Statement stmt = null;
			ResultSet rslt = null;
			Vector v = new Vector();

			 try
			 {
				stmt = connection.createStatement();
				rslt = stmt.executeQuery(sql);
				ResultSetMetaData md = rslt.getMetaData();

				//Go thru items in ResultSet.
				int numCols = md.getColumnCount();
				for ( int i = 1; i <= numCols; i++)
				{
					String sb = "";

					//name,type(precision) for each column
					String colName = md.getColumnName(i);
					sb += colName + ",";

				    String typeName = md.getColumnTypeName(i);
				    sb += typeName;

				    int precision = md.getPrecision(i);

				    if ( precision > 0 )
						sb += "(" + precision + ")";

				    v.add(sb);
				}
			 }
			catch (SQLException ex)
			{
				throw new Exception("getTableDesc: SQLException = "
					+ ex.getMessage());
			}
			finally
			{
				if ( stmt != null )
				{
					try { stmt.close(); }
					catch (SQLException ex) {}
				}

				if ( rslt != null )
				{
					try { rslt.close(); }
					catch (SQLException ex) {}
				}
			}

			String tableDesc[] = new String [v.size()];
			v.copyInto(tableDesc);

			return tableDesc;

		} // getTableDesc

    /** Method: getColValues
      * @param tableName is the name of the table in the database that you
	 *               want to display.
	 * @param col is the column that you want to display from the table.
      * @return A String[] where each element is a single row of data
      * of the table that corresponds to the column that is appropriate for writing to a file.
      */
       public String[] getColValues(String tableName, String col) throws Exception {
	   		Vector v = new Vector();
      		String sql = "select " + col + " from " + tableName;
      		ResultSet rslt = null;

      		try{
				// Runs on the shared statement, so by JDBC rules any ResultSet still open from
				// that statement is closed.
				rslt = statement.executeQuery(sql);
				while(rslt.next()){
		    		String s = rslt.getString(col);
		    		v.add(s);
				}
      		}catch (SQLException e){
				throw new Exception("getColValues: SQLException = "
				+ e.getMessage());
			}
      		finally{

		 		if ( rslt != null )
		 		{
					try { rslt.close(); }
					catch (SQLException ex) {}
		 		}
			}

	 		String records[] = new String[v.size()];
	 		v.copyInto(records);

	 		return records;
    	} // getColValues


	/** Method: getRecord
      * @param  tablename is the name of the table in the database that you
	 *               want to display.
	 * @param col is the column that you want to display from the table.
	 * @param colvalue is the value for the exact record to display (=key values)
      * @return A String[] that is appropriate for writing into a file/database
      */
       public String[] getRecord(String tablename, String col, String colvalue)throws Exception{

	   		String[] desc = getTableDesc(tablename);
			String[] record = new String[desc.length];
			String sql = "select * from " + tablename + " where "
				 	        + col + "=?";

      		ResultSet rslt = null;
      		PreparedStatement ps = null;


     		try{
				ps = connection.prepareStatement(sql);
				// Spaces become underscores to match values stored through clean.
				ps.setString(1, colvalue.replace(' ','_'));
				rslt = ps.executeQuery();

				// If there is no matching record, only the column names are filled in.
				boolean notempty = rslt.next();
				for (int i = 0; i < record.length; i++){
					int comma = desc[i].indexOf(',');
					if(notempty){

                 	// Only the first matching row is used; an SQL NULL shows as "name,null".
                 	record[i] = desc[i].substring(0,comma) + "," + rslt.getString(i+1);
					}else{
						record[i] = desc[i].substring(0,comma) + ",";
                    }
					}

     			}catch (SQLException e){
				throw new Exception("getRecord: SQLException = "
				+ e.getMessage());
			}

     		finally{

		 		if ( rslt != null )
		 		{
					try { rslt.close(); }
					catch (SQLException ex) {}
		 		}
		 		if ( ps != null )
		 		{
					try { ps.close(); }
					catch (SQLException ex) {}
		 		}
			}

     		return record;
    	} // getRecord

   	/** Method: addRecord
      * @param  tablename is the name of the table in the database that you
	 *                want to add one new record to.
	 * @param colname is the key column that you want to add one
	 *                new record to the table.
	 * @param colvalue is the value for the primary key column
	 *                 of the new record or the value in the added column for
					   columns that are not null.
      */
    	public void addRecord(String tablename, String colname, String colvalue)throws
		Exception{

	   		String[] desc = getTableDesc(tablename);
			int size = desc.length;
	   		String[] data = new String[size];
	   		String[]colTypes = new String[size];

      		for(int j = 0; j < size;j++){
				int comma = desc[j].indexOf(',');
				if(desc[j].substring(0,comma).equalsIgnoreCase(colname)){
					data[j] = colvalue;
				}
	   	 		else{
					//null values will fill up the other things in this table till they
					//are updated
					data[j] = "null";
					}
				// The type text after the comma, such as "VARCHAR(50)", drives bindValue. VARCHAR
				// columns therefore get the text "null", while the others get SQL NULL.
				colTypes[j] = desc[j].substring(comma+1);
	   		}
			// Switches this acceptor to tablename and reopens the connection; the previous table
			// setting is lost.
			setTable(tablename);
			startAcceptingData();
			acceptDataRow(data,colTypes);
   	 	  }//addRecord

     /* checkKeys(String[] keys, String[] keyvalues, String tablename):
      * @param keys The String array of key names
      * @param keyvalues the String array of key values
      * @param tablename the table name where your checking the keys
      * This method returns true if your keys already exist in the table, false if not.
      */
	  public boolean checkKeys(String keys[], String keyvalues[], String tablename){

			int len = keys.length;

			String sqlbase = "select * from " + tablename + " where ";
	   		String sqlclause = "";

	   		for(int i = 0;i < len;i++){
				// Builds "k1=? and k2=?". keyvalues must hold at least keys.length values.
				if ( len == 1 || i == len -1){
		    		sqlclause += keys[i] + "=?";
				}else if (len > 1){
		    		sqlclause += keys[i] + "=?" + " and ";
				}
	   		}//for


			ResultSet rslt = null;
			PreparedStatement ps = null;
	   		// Starts true, so an SQLException reports the keys as present.
	   		boolean notempty = true;

	   		try{
				ps = connection.prepareStatement(sqlbase + sqlclause);
				for(int i = 0;i < len;i++){
					ps.setString(i+1, keyvalues[i]);
				}
				rslt = ps.executeQuery();

				// See whether anything is in it.
				notempty = rslt.next();
     		}catch (SQLException sqle){
				sqle.printStackTrace();
			}finally{
				if ( rslt != null )
		 		{
					try { rslt.close(); }
					catch (SQLException ex) {}
		 		}
				if ( ps != null )
		 		{
					try { ps.close(); }
					catch (SQLException ex) {}
		 		}
			}
			return notempty;
		}//checkKeys

    }//MySQLDataAcceptor
