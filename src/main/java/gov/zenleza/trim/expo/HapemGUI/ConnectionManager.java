/*
 * Opens JDBC connections to a MySQL server on localhost, runs plain queries on them and reads the
 * server's data directory. On each connect attempt, getUserPass fills the username and password
 * fields from the parent pane's Hapem object or from system properties. Failures are printed to
 * standard error and turn into null results rather than exceptions, so callers must check every
 * returned connection and result set for null. The parent pane must be set before any connect
 * call, and the constructor does this.
 */
package gov.zenleza.trim.expo.HapemGUI;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectionManager {
	/**
	 * Source of credentials through myHapemObject; getUserPass dereferences it without a check, so
	 * it must be non-null before either connect method runs.
	 */
	MainHapemProcPane myParent;

    /**
     * Overwritten by getUserPass on every connect attempt and kept until the next one.
     */
    protected String username;
    protected String password;

    public ConnectionManager(MainHapemProcPane aContainer) {
    	setParent(aContainer);
    } 

    
/********************************************************************/    
 /** Establish a connection to the MySQL database without specifying a DB name **/
    public Connection setMySQLConnection() {

        try
        {
        	// Loading the driver class registers it with DriverManager before getConnection looks
        	// up a driver for the URL.
        	Class.forName("com.mysql.jdbc.Driver");
        	Connection connection = null;
        	
        	// When credentials are missing, no connection is attempted and the method returns null
        	// after printing the message.
        	if (getUserPass()){
        		
                // The URL names no database, so statements on this connection must qualify table
                // names or select a database first.
                connection = DriverManager.getConnection ("jdbc:mysql://localhost/", username, password);        		
        		
        	}else{
                System.err.println("MySQL usernmane and/or password not specified.");      		
        	}
        	
            // A null here means the credentials were missing, which callers cannot tell apart from
            // the failures caught below.
            return connection;
        }
        
        catch (SQLException sqle)
        {
            System.err.println(sqle);
            return null;
        }
        
        catch (ClassNotFoundException cnfe)
        {
            System.err.println(cnfe);
            return null;
        }

    }
    

/********************************************************************/    
 /** Establish a connection to a MySQL database with a specified DB name **/
    public Connection setMySQLConnectionDB(String dbName) {

        Connection connection = null;

		try
        {
        	// Calling newInstance adds IllegalAccessException and InstantiationException, which
        	// are caught below and also yield null.
        	Class.forName("com.mysql.jdbc.Driver").newInstance();

        	
        	if (getUserPass()){
        		
                connection = DriverManager.getConnection ("jdbc:mysql://localhost/"+dbName, username, password);        		
        		
        	}else{
                System.err.println("MySQL usernmane and/or password not specified.");      		
        	}

            return connection;
        }
        
        catch (SQLException sqle)
        {
            System.err.println(sqle);
            return null;
        }
        
        catch (ClassNotFoundException cnfe)
        {
            System.err.println(cnfe);
            return null;
        } 
        catch(IllegalAccessException iae){
        	System.err.println(iae);
        	return null;
        } catch(InstantiationException inste){
        	System.err.println(inste);
        	return null;
        } 

    } 
    

/********************************************************************/    
 /** Close a connection to the db **/
    public void closeConnection(Connection aConn) {
    	
    	try{
			// aConn must be non-null; a failure while closing is only printed.
			aConn.close();
			
		}catch(SQLException sqle){
			System.err.println(sqle);
		}
    }
    
    
/********************************************************************/    
 /** Execute a query and return a ResultSet **/
    public ResultSet exeQuery(Connection aConn, String aQuery) {
        
        ResultSet rs;
        Statement myStatement;
        
        try {
            
            // The Statement is not returned, so the caller can reach it only through
            // rs.getStatement().
            myStatement = aConn.createStatement();
            rs = myStatement.executeQuery(aQuery);        
            
            return rs;
        }
        
        catch (SQLException sqle)
        {
            System.err.println("When trying to create a result set: " + sqle);
            return null;
        }
    }
    
/********************************************************************/    
 /** Return the current MySQL data directory. **/
    public String GetDatabaseDir(Connection aConnection) {
    	
    	// SHOW VARIABLES returns (Variable_name, Value) rows, so column 2 holds the directory
    	// path.
    	String aQuery = "show variables like 'datadir'";
    	String myResults;
    	ResultSet myRS = exeQuery(aConnection, aQuery);

    	if (myRS == null){System.err.println("Null ResultSet returned from GetDatabaseDir"); return null;}
    	
    	try {
        	// Only the first row is read; an empty result gives null.
        	if (myRS.next()){
        		
        		myResults = myRS.getString(2);
        		return myResults;
        		
        	}else{
        		return null;
        	}    		

    	} catch(SQLException sqle){
    		System.err.println("Error getting MySQL database directory");
    		return null;
    	}
    	
    }

    
/********************************************************************/    
 /** Get the MySQL username and password */
   protected boolean getUserPass(){

       //Use the values from the Hapem object if set,
         //  otherwise the MYSQL_USER and MYSQL_PASSWORD system properties
       if (this.myParent.myHapemObject.userName != null){
           username = this.myParent.myHapemObject.userName;
       } else{
           username = System.getProperty("MYSQL_USER");
       }
       
       if (this.myParent.myHapemObject.password != null){
           password = this.myParent.myHapemObject.password;
       } else {
           password = System.getProperty("MYSQL_PASSWORD");
       }
       
       // Either value still being null after both sources fails the check, but an empty string
       // counts as set.
       if ((username == null) || (password == null)){
		   
		   return false;
       }
       return true;
   }

/********************************************************************/    
 /** Set the parent in order to get at resources **/
    public void setParent(MainHapemProcPane aContainer) {
    	this.myParent = aContainer;
    }
    
}
