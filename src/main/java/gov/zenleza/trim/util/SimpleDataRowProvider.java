package gov.zenleza.trim.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 *  Reads rows of numeric data from a delimited text file (comma-delimited by default)
 */
public class SimpleDataRowProvider implements DataRowProvider {
	/**
	 * reader is closed and set to null once the end of the file is reached.
	 */
	BufferedReader reader = null;
	String line = null;
	String[] columnNames = null;
	String filename = null;
	int numHeaderColumns = 0;
	String[] lastHeader = null;
	String delimiter = ",";

	/**
	 *  Constructor for the SimpleDataRowProvider object; reads the column names from the first line
	 *
	 *@param  filename           full path to the data file
	 *@param  delimiter          column delimiter; null keeps the default comma
	 */
	public SimpleDataRowProvider( String filename, String delimiter ) {
		try {
			this.filename = filename;
			if ( delimiter != null ) {
				this.delimiter = delimiter;
			}

			reader = new BufferedReader( new FileReader( filename ) );
			line = reader.readLine();

			// StringTokenizer merges adjacent delimiters, so an empty field is skipped rather than
			// counted as a column.
			StringTokenizer st = new StringTokenizer( line, this.delimiter );
			columnNames = new String[st.countTokens()];

			int i = 0;
			while ( st.hasMoreTokens() ) {
				columnNames[i] = st.nextToken().trim();
				i++;
			}

		} catch ( IOException e ) {
			throw new RuntimeException( "Cannot read data file " + filename, e );
		}
	}

	/**
	 *  Returns the names of the data columns, excluding the header columns
	 *
	 *@return    String[] containing data column names
	 */
	public String[] getColumnNames() {
		String[] retval = columnNames;
		// Example: 5 columns with 2 header columns gives data names from columns 2 through 4.
		if ( numHeaderColumns > 0 ) {
			int numColumns = columnNames.length - numHeaderColumns;
			retval = new String[numColumns];
			System.arraycopy( columnNames, numHeaderColumns, retval, 0, numColumns );
		}
		return retval;
	}

	/**
	 *  Returns the header columns
	 *
	 *@return    String[] containing header columns
	 */
	public String[] getHeaderColumnNames() {
		String[] retval = null;
		if ( numHeaderColumns > 0 ) {
			retval = new String[numHeaderColumns];
			System.arraycopy( columnNames, 0, retval, 0, numHeaderColumns );
		}
		return retval;
	}

	/**
	 *  Get the data file name (full path)
	 *
	 *@return  String containing file name
	 */
	public String getName() {
		return filename;
	}

	/**
	 *  Read the next row and return the data values
	 *
	 *@return    data values of the row, or null at the end of the file
	 */
	public double[] getNextRow() {
		double[] retval = ( double[] ) null;
		// After the end of the file, line stays null, so every later call returns null.
		if ( line != null ) {
			try {
				if ( reader == null ) {
					reader = new BufferedReader( new FileReader( filename ) );
					line = reader.readLine();
				}

				retval = new double[columnNames.length - numHeaderColumns];
				line = reader.readLine();
				if ( line == null ) {
					reader.close();
					reader = null;
					return null;
				}

				StringTokenizer st = new StringTokenizer( line, delimiter );

				int i;
				// The first numHeaderColumns tokens go into lastHeader. The remaining tokens must
				// parse as doubles, and NumberFormatException is not caught here.
				for (i = 0; st.hasMoreTokens() && i < numHeaderColumns; i++) {
					lastHeader[i] = st.nextToken().trim();
				}

				while ( st.hasMoreTokens() ) {
					retval[i - numHeaderColumns] = Double.parseDouble( st.nextToken().trim() );
					i++;
				}

			} catch ( IOException ioe ) {
				ioe.printStackTrace();
			}
		}

		return retval;
	}

	/**
	 *  Return the values in header columns for last row returned.
	 *
	 *@return    String[]
	 */
	public String[] getRowHeader() throws Exception {
		String[] retval = null;
		if ( numHeaderColumns > 0 ) {
			// This is the same array instance each time, and it is overwritten by the next
			// getNextRow().
			retval = lastHeader;
		}
		return retval;
	}

	/**
	 *  Set the number of columns that serve as headers for each row
	 *
	 *@param  num  number of header columns
	 */
	public void setNumberOfHeaderColumns( int num ) {
		// Must be called before reading rows, because lastHeader is allocated here and is needed
		// when num > 0.
		numHeaderColumns = num;
		if ( num > 0 ) {
			lastHeader = new String[numHeaderColumns];
		}
		else {
			lastHeader = null;
		}
	}
}
