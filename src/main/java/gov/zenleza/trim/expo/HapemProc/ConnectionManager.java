/*
 * Opens MySQL connections to the local server through the JDBC driver manager and closes them.
 * Every failure becomes a message on stderr, and a failed open returns null as the connection.
 */
package gov.zenleza.trim.expo.HapemProc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens and closes MySQL connections on localhost for the command-line loaders, with the user
 * name and password given by the caller. Failures are printed to stderr and give a null
 * connection, so callers need not catch anything.
 */
public class ConnectionManager {

    public ConnectionManager() {
    }

    /** Connection to the server without a default database. */
    public Connection setMySQLConnection(String username, String password) {
        return setMySQLConnectionDB("", username, password);
    }

    /** Connection whose default database is dbName. */
    public Connection setMySQLConnectionDB(String dbName, String username, String password) {
        try {
            // Loading and instantiating the driver class registers it with DriverManager before
            // the URL is resolved. A missing driver lands in the same catch and also yields null.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            return DriverManager.getConnection("jdbc:mysql://localhost/" + dbName, username, password);
        } catch (Exception e) {
            System.err.println("Cannot connect to MySQL database '" + dbName + "': " + e);
            return null;
        }
    }

    /** Closes aConn; a null connection is ignored. */
    public void closeConnection(Connection aConn) {
        try {
            // Skipping null lets callers pass back the result of a failed open without checking
            // it.
            if (aConn != null) {
                aConn.close();
            }
        } catch (SQLException sqle) {
            System.err.println(sqle);
        }
    }
}
