/*
 * Static facade over JDBC. openConnection caches one connection per HOST_NAME/database key in a
 * static map and reopens it when it has been closed, and every other method gets its connection
 * from there. The listing methods read one result-set column into a String array; findDatabaseType
 * combines that table list with DaveConstants to classify a database. The table helpers build SQL
 * text from the names they are given and run it on the cached connection. Changing HOST_NAME makes
 * later calls use different keys and therefore new connections.
 */
package gov.zenleza.trim.dave;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

/**
 * Every database access of DAVE goes through this class: it opens (and keeps) the connections to
 * the MySQL server on HOST_NAME, lists its databases and tables, finds the DAVE type of a
 * database from its tables, and makes the tables DAVE adds to a database.
 * <p>
 * The MySQL user and password are taken from the system properties MYSQL_USER and
 * MYSQL_PASSWORD (default root with an empty password, as in TRIM).
 */
public class DBManager {

    /** The host of the MySQL server (a host name, optionally with ":port"). */
    public static String HOST_NAME = "localhost";

    /** The open connections, keyed by host and database name. */
    private static HashMap connections = new HashMap();

    /**
     * Returns the connection to the database, opening it on the first call.
     * @param dbName the database; "" connects to the server without selecting a database
     */
    public static Connection openConnection(String dbName) throws Exception {
        String key = HOST_NAME + "/" + dbName;
        Connection connection = (Connection) connections.get(key);
        // A cached connection that has been closed is replaced rather than returned.
        if (connection == null || connection.isClosed()) {
            // Loading and instantiating the driver class lets it register with DriverManager
            // before getConnection is called.
            Class.forName("org.gjt.mm.mysql.Driver").newInstance();
            connection = DriverManager.getConnection("jdbc:mysql://" + key,
                System.getProperty("MYSQL_USER", "root"),
                System.getProperty("MYSQL_PASSWORD", ""));
            connections.put(key, connection);
        }
        return connection;
    }

    public static void closeConnection(String dbName) throws Exception {
        // The entry is removed first, so the next openConnection for this database always creates
        // a fresh connection, even if close throws.
        Connection connection = (Connection) connections.remove(HOST_NAME + "/" + dbName);
        if (connection != null) {
            connection.close();
        }
    }

    /** @return the names of all databases on the server */
    public static String[] getDatabaseNames() throws Exception {
        // SHOW DATABASES returns the names in its first column.
        return getColumn(openConnection("").createStatement().executeQuery("SHOW DATABASES"), 1);
    }

    /** @return the names of the tables in the database */
    public static String[] getTableNames(String dbName) throws Exception {
        // Uses the server-level connection with dbName as the JDBC catalog, "%" to match every
        // table name and null to accept every table type; column 3 of getTables is TABLE_NAME.
        return getColumn(openConnection("").getMetaData().getTables(dbName, null, "%", null), 3);
    }

    private static String[] getColumn(ResultSet rs, int column) throws SQLException {
        Vector names = new Vector();
        while (rs.next()) {
            names.add(rs.getString(column));
        }
        // The result set is closed here; an empty result gives an empty array.
        rs.close();
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * @return true if each required table is among the given tables (names compared ignoring case)
     */
    public static boolean checkTables(String[] requiredTables, String[] tableNames) {
        // An empty requiredTables passes trivially. For example, required {"Runs"} against
        // {"runs", "x"} gives true.
        for (int i = 0; i < requiredTables.length; i++) {
            boolean found = false;
            for (int j = 0; j < tableNames.length && !found; j++) {
                found = requiredTables[i].equalsIgnoreCase(tableNames[j]);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the first type of DaveConstants.AVAIL_DBS_TYPES whose tables all exist in the
     * database, or null if it is of no DAVE type
     * @throws Exception if the database has no tables
     */
    public static String findDatabaseType(String dbName) throws Exception {
        String[] tableNames = getTableNames(dbName);
        // An empty database is reported as an error rather than as being of no type.
        if (tableNames.length == 0) {
            throw new Exception("The database " + dbName + " has no tables");
        }
        // Types are tried in array order and the first full match wins, so a type whose required
        // tables include all of another type's must come earlier to be chosen.
        for (int i = 0; i < DaveConstants.AVAIL_DBS_TYPES.length; i++) {
            String[] required = DaveConstants.getTables(DaveConstants.AVAIL_DBS_TYPES[i]);
            // Types that have no table list are skipped.
            if (required != null && checkTables(required, tableNames)) {
                return DaveConstants.AVAIL_DBS_TYPES[i];
            }
        }
        return null;
    }

    /**
     * @throws Exception naming the first of the tables that is missing or empty
     */
    public static void doTablesContainData(String[] tables, String dbName) throws Exception {
        Statement statement = openConnection(dbName).createStatement();
        for (int i = 0; i < tables.length; i++) {
            // LIMIT 1 fetches at most one row, which is enough to tell an empty table from a
            // filled one.
            ResultSet rs = statement.executeQuery("SELECT 1 FROM " + tables[i] + " LIMIT 1");
            boolean hasData = rs.next();
            rs.close();
            // Stops at the first empty table; tables after it are not checked.
            if (!hasData) {
                throw new Exception("The table " + tables[i] + " of the database " + dbName
                    + " contains no data");
            }
        }
        statement.close();
    }

    public static boolean isTableExist(String dbName, String table) throws Exception {
        // Names are compared ignoring case, as in findDatabaseType.
        return checkTables(new String[] {table}, getTableNames(dbName));
    }

    public static void deleteTable(String dbName, String table) throws Exception {
        // IF EXISTS lets dropping a table that is not there succeed without an error.
        execute(dbName, "DROP TABLE IF EXISTS " + table);
    }

    /** Makes the table toTable with the columns and rows of fromTable. */
    public static void copyTable(String dbName, String fromTable, String toTable)
        throws Exception {
        // LIKE copies the column definitions and indexes of fromTable without its rows, and the
        // INSERT then copies every row; the CREATE fails if toTable already exists.
        execute(dbName, "CREATE TABLE " + toTable + " LIKE " + fromTable);
        execute(dbName, "INSERT INTO " + toTable + " SELECT * FROM " + fromTable);
    }

    /**
     * Creates an empty table.
     * @param columns the column names
     * @param types the SQL type of each column
     * @param primaryKey the primary key column(s), used if hasPrimaryKey
     */
    public static void createTable(String dbName, String table, String[] columns,
        String[] types, String primaryKey, boolean hasPrimaryKey) throws Exception {
        // For example, columns {"id", "v"}, types {"INT", "DOUBLE"} and primaryKey "id" build
        // CREATE TABLE t (id INT, v DOUBLE, PRIMARY KEY (id)); types needs an entry for each
        // column.
        StringBuffer sql = new StringBuffer("CREATE TABLE ").append(table).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns[i]).append(' ').append(types[i]);
        }
        if (hasPrimaryKey) {
            sql.append(", PRIMARY KEY (").append(primaryKey).append(')');
        }
        execute(dbName, sql.append(')').toString());
    }

    /**
     * Used for statements that return no rows; the statement is closed after each use while the
     * connection stays cached.
     */
    private static void execute(String dbName, String sql) throws Exception {
        Statement statement = openConnection(dbName).createStatement();
        statement.executeUpdate(sql);
        statement.close();
    }

    /**
     * @return the value of column in the first row of table where whereColumn equals value, or
     * null if there is no such row
     */
    public static String getDbInfo(String dbName, String table, String column,
        String whereColumn, String value) throws Exception {
        // Only value is bound as a parameter; the table and column names go straight into the SQL
        // text.
        PreparedStatement statement = openConnection(dbName).prepareStatement(
            "SELECT " + column + " FROM " + table + " WHERE " + whereColumn + " = ?");
        statement.setString(1, value);
        ResultSet rs = statement.executeQuery();
        // Only the first matching row is read.
        String info = rs.next() ? rs.getString(1) : null;
        // Closing the statement also closes its result set.
        statement.close();
        return info;
    }
}
