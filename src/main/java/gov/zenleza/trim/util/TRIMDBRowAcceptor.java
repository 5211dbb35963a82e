package gov.zenleza.trim.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  Import data row into a TRIM-compliant input database
 */
public class TRIMDBRowAcceptor implements DatabaseRowAcceptor {

	protected Connection connection = null;
	protected Statement statement = null;
	protected PreparedStatement pStatement = null;

	protected String dbStr = null;
	protected String table = null;
	/**
	 * Shared by all instances. SimpleDateFormat keeps internal state, so parses must not run
	 * concurrently.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss z" );

	protected int[] varIDs = null;

	protected int headerColIndex = 0;
	protected int varidColIndex = 0;
	protected int valueColIndex = 0;
	/**
	 *  Store the prepared statement, its parameter indices and the variable ids used for the data rows
	 *
	 *@param  info         information specific to this data acceptor
	 */
	public void startAcceptingData( Object[] info ) throws Exception {
		int col = 0;
		// Expected layout of info: [0] the PreparedStatement, [1] int[3] parameter indices
		// {timestamp, variable id, value}, [2] variable ids, one per data column.
		pStatement = ( PreparedStatement ) info[0];
		int[] indices = ( int[] ) info[1];
		headerColIndex = indices[0];
		varidColIndex =  indices[1];
		valueColIndex = indices[2];
		varIDs = ( int[] ) info[2];
	}

	/**
	 *  Sets the databaseName for this acceptor
	 *
	 *@param  databaseName  String name of database
	 */
	public void setDB( String databaseName ) {
		dbStr = databaseName;
	}

	/**
	 *  Sets the tableName for this acceptor
	 *
	 *@param  tableName  String name of the table for this data
	 */
	public void setTable( String tableName ) {
		table = tableName;
	}

	/**
	 *  Insert one batch entry per data value, stamped with the time built from the header
	 *
	 *@param  data         row of data values
	 *@param  header       array containing header values
	 */
	public void acceptDataRow( String[] header, double[] data ) throws Exception {

		// header[0], header[1] and header[2] are joined with spaces and must match the date, time
		// and zone parts of dateFormat.
		Date date = dateFormat.parse( header[0] + " " + header[1] + " " + header[2] );
		Timestamp ts = new Timestamp( date.getTime() );

		pStatement.setTimestamp( headerColIndex, ts );

		int size = data.length;
		// varIDs[i] is paired with data[i], so varIDs must be at least as long as data.
		for (int i = 0;i < size;i++) {
			pStatement.setInt( varidColIndex, varIDs[i]);
			if ( Double.isNaN( data[i] ) )
				pStatement.setNull( valueColIndex, Types.DOUBLE );
			else
				pStatement.setDouble( valueColIndex, data[i] );
			pStatement.addBatch();
		}

		// One batch per row, in which every entry shares the row's timestamp.
		pStatement.executeBatch();
	}

	public void acceptDataRow( String[] header, String[] data ) throws Exception {}

	/**
	 *  Close the connection if one is open
	 */
	public void finishAcceptingData() throws Exception {
		// Only the connection is closed here, and pStatement is not closed.
		if ( connection != null ) {
			connection.close();
			connection = null;
		}
	}
}
