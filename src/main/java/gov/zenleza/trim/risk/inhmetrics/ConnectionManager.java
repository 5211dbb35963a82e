/*
 * Wraps JDBC for the inhalation metrics code: each call to setMySQLConnectionDB loads the MySQL
 * driver, refreshes the credentials and opens a fresh connection that the caller must release with
 * closeConnection. Queries go through exeQuery, which hands back a live ResultSet, and statements
 * without rows through execute, which closes its own Statement.
 */
package gov.zenleza.trim.risk.inhmetrics;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens MySQL connections on localhost for the inhalation metrics panels, with the credentials of
 * the parent's InhMetricsObject, or the MYSQL_USER and MYSQL_PASSWORD system properties where the
 * object has none. Connection errors are thrown to the caller; a failed query gives null.
 */
public class ConnectionManager {

    /**
     * Read on every connect for the credentials, so a change in its InhMetricsObject applies to
     * the next connection.
     */
    MainInhMetricsPane myParent;

    protected String username;

    protected String password;

    public ConnectionManager(MainInhMetricsPane aContainer) {
        myParent = aContainer;
    }

    /** Connection to the server without a default database, or null when it fails. */
    public Connection setMySQLConnection() {
        // Errors are printed and turned into null here, unlike setMySQLConnectionDB, so callers
        // must check for null.
        try {
            return setMySQLConnectionDB("");
        } catch (Exception e) {
            System.err.println(e);
            return null;
        }
    }

    /** Connection whose default database is dbName. */
    public Connection setMySQLConnectionDB(String dbName) throws SQLException,
            ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Loading the class registers the driver with DriverManager before getConnection looks for
        // it.
        Class.forName("com.mysql.jdbc.Driver").newInstance();
        getUserPass();
        return DriverManager.getConnection("jdbc:mysql://localhost/" + dbName, username, password);
    }

    public void closeConnection(Connection aConn) throws SQLException {
        if (aConn != null) {
            aConn.close();
        }
    }

    /**
     * Runs a query and returns its ResultSet, or null when the query fails (for example when the
     * table does not exist). The Statement stays open, as closing it would close the ResultSet.
     */
    public ResultSet exeQuery(Connection aConn, String aQuery) throws SQLException {
        try {
            Statement myStatement = aConn.createStatement();
            return myStatement.executeQuery(aQuery);
        } catch (SQLException sqle) {
            System.err.println("When trying to create a result set: " + sqle);
            return null;
        }
    }

    /** Runs a statement that returns no rows (create, drop, insert). */
    public void execute(Connection aConn, String aQuery) throws SQLException {
        Statement myStatement = aConn.createStatement();
        try {
            myStatement.execute(aQuery);
        } finally {
            myStatement.close();
        }
    }

    /** Returns the data directory of the MySQL server, or null. */
    public String GetDatabaseDir(Connection aConnection) {
        try {
            ResultSet myRS = exeQuery(aConnection, "show variables like 'datadir'");
            if (myRS != null && myRS.next()) {
                // The row holds the variable name and its value; column 2 is the directory path.
                return myRS.getString(2);
            }
        } catch (SQLException sqle) {
            System.err.println("Error getting MySQL database directory");
        }
        return null;
    }

    /** Takes each credential from the InhMetricsObject, else from the system property. */
    protected void getUserPass() {
        // Each credential falls back on its own, so the user can come from the object and the
        // password from the property, or the reverse.
        username = myParent.myInhMetricsObject.username;
        if (username == null) {
            username = System.getProperty("MYSQL_USER");
        }
        password = myParent.myInhMetricsObject.password;
        if (password == null) {
            password = System.getProperty("MYSQL_PASSWORD");
        }
    }
}
