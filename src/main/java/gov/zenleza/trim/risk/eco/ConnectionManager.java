package gov.zenleza.trim.risk.eco;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JOptionPane;

import org.gjt.mm.mysql.Driver;

/**
 * <h3>File Name</h3>
 * ConnectionManager <br>
 * <h3>Description</h3>
 * This class has two methods that set the DB connection.<br>
 *
 */

public class ConnectionManager {

	// Connection aConn is initialized (via methods below) to the widest
	// MySQL (no .db specified) connection available, and this encompasses
	// general access to the MySQL Server.
	protected Connection generalConn;

	// TRIMDBConn will point to a specific TRIMDB MySQL .db upon call.
	protected Connection TRIMDBConn;

	// EcoEffDBConn will point to a specific EcoEffDB MySQL .db upon call.
	protected Connection EcoEffDBConn;

	// OutputDBConn is the full MySQL connection to the output db
	protected Connection OutputDBConn;

	// GUIProcessDBConn is the full MySQL connection to the MySQL db the GUI uses
	protected Connection GUIProcessDBConn;

	protected String username;
	protected String password;

	// Pointer to the parent tabbed pane
    private EcoRiskTabPane myParent;

	/**
	 * Constructor.
	 * @param aTabbedPane
	 */
	public ConnectionManager(EcoRiskTabPane aTabbedPane) {
		setParent(aTabbedPane);
	}

	// Pointer to the parent container
	protected void setParent(EcoRiskTabPane aContainer){ myParent = aContainer; }

	/**
	 * setMySQLConnection returns a general connection to the MySQL server,
	 * using the username/password from getUserPass(). No
	 * TRIM or EcoEff databases are called.
	 * @return the connection, or null on failure
	 */
	protected Connection setMySQLConnection() {

		// Credentials are read again on every call, but the result is not checked, so a connection
		// is attempted even when they are missing or empty.
		getUserPass();

		try {
			DriverManager.registerDriver(new Driver());
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();
			// No database follows the slash, so this connection reaches the server without
			// selecting a database.
			Connection connection = DriverManager.getConnection("jdbc:mysql://localhost/",
					username,password);
			return connection;
		} catch (Throwable t) {
			String text = "Exception thrown from method setMySQLConnection, instance of ConnectionManager";
			GUIRuntimeException ex = new GUIRuntimeException(text,t);
			ex.printStackTrace();
			JOptionPane.showMessageDialog( myParent,
					"Connection to MySQL database failed");
			return null;
		}

	}// end method setMySQLConnection

	protected Connection setMySQLConnectionDB(String dbName) {

		// Unlike setMySQLConnection, credentials are fetched only while one is still null; later
		// calls reuse the cached pair.
		if(username == null || password == null) {
			getUserPass();
		}

		try {
			DriverManager.registerDriver(new Driver());
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();
			// The driver would otherwise make the session strict, which refuses the blank
			// datetimes TimeDataPanel.saveTimeDataToDB writes.
			Connection connection = DriverManager.getConnection("jdbc:mysql://localhost/"+ dbName
					+ "?jdbcCompliantTruncation=false", username,password);
			return connection;
		} catch (Throwable t) {
			String text = "Exception thrown from method setMySQLConnectionDB, instance of ConnectionManager";
			GUIRuntimeException ex = new GUIRuntimeException(text,t);
			ex.printStackTrace();
			JOptionPane.showMessageDialog( myParent,
					"Connection to MySQL database failed");
			return null;
		}

	}// end method setMySQLConnectionDB

	//----------------------------------------------------------------------------------------------------------------

	/**
	 * closeConnection -- closes the aConn (args) DB connection.
	 * @param aConn
	 * @return
	 */
	protected boolean closeConnection(Connection aConn)
	{
		try {
			// A null aConn throws inside the try, so the method returns false.
			aConn.close();
			return true;
		} catch (Throwable t) {
			GUIException e = new GUIException("Exception in method closeConnection", t);
			e.printStackTrace();
			return false;
		}

	} // close closeConnection

	// get the MySQL user/password
	protected boolean getUserPass(){

		// take the username/password from the parameters of the eco risk object
		username = (String)myParent.myEcoRiskObject.getParamValue("MYSQL_USER");
		password = (String)myParent.myEcoRiskObject.getParamValue("MYSQL_PASSWORD");

		// default to the system properties
		if(username==null && password==null) {
			// The system properties are used only when both parameters are null. If just one
			// parameter is set, the other stays null and the check below returns false.
			username = System.getProperty("MYSQL_USER");
			password = System.getProperty("MYSQL_PASSWORD");
		}

		//It is not necessary that MySQL have a password, but I enforce it anyway
		// If no username or password, exit.
		if (username != null && password != null && username.length() > 0 && password.length() > 0) {
			return true;
		} else {
			return false;
        }
    }// end method getUserPass
}
