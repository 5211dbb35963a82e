package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.jbcl.control.GridControl;

import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.GUIObservable;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * This class is the abstract class for all operations that can be performed on
 * a report. These are utilized by the Report class in order to perform
 * operations and also allow the user to read and write reports to files.
 */
public abstract class ReportOperation extends GUIObservable
{
	/** All of the operation types that are currently allowed for this
	 * software */
	public static final String	LOAD				= "LOAD";
	public static final String	SORT				= "SORT";
	public static final String	FILTER				= "FILTER";
	public static final String	AGGREGATE			= "AGGREGATE";
	public static final String	SCREEN_FORMAT		= "SCREEN_FORMAT";
	public static final String	DELETE				= "DELETE";
	public static final String	ORDER				= "ORDER";
	public static final String	SAVE				= "SAVE";
	public static final String	PRINT				= "PRINT";
	public static final String  BARCHART			= "BARCHART";
	public static final String  BARCHARTPRINT		= "BARCHARTPRINT";
	/**
	 * This marker ends an operation's block in a report file. The constructor does not accept it
	 * as a type.
	 */
	public static final String 	END_OPERATION		= "END_OPERATION";
	
	/** This represents the type of operation. The only appropriate
	 * values are: LOAD, SORT, FILTER, AGGREGATE, SCREEN_FORMAT, DELETE,
	 * ORDER, SAVE, PRINT, BARCHART and BARCHARTPRINT
	 */
	protected String type;
	
	/** This is a string that is used for formatting the output and might
	 * need to be changed depending on the operating system. */
	public static String	ENDLINE	= System.getProperty("line.separator");

	/** This is the root object shared by all operations.
	 */
	protected static RootObject rootObject;


	/** Constructor for this class
	 * @param type Is a String representing the type of this operation. The only
	 * appropriate values for this are: LOAD, SORT, FILTER, AGGREGATE,
	 * SCREEN_FORMAT, DELETE, ORDER, SAVE, PRINT, BARCHART and BARCHARTPRINT
	 * @param rootObject Is the root object, stored for all operations
	 */
	public ReportOperation(String type, RootObject rootObject)
	{
		super(type);
		// The check comes after super(type), because the superclass call must be first. Matching
		// ignores case, and the type is stored exactly as given.
		if ( type == null )
		{				
			throw new IllegalArgumentException(
							"type cannot be null in ReportOperation()!");
		}
		else if ( !type.equalsIgnoreCase(LOAD) && !type.equalsIgnoreCase(SORT)
					&& !type.equalsIgnoreCase(FILTER) 	
					&& !type.equalsIgnoreCase(AGGREGATE)
					&& !type.equalsIgnoreCase(SCREEN_FORMAT)
					&& !type.equalsIgnoreCase(DELETE)
					&& !type.equalsIgnoreCase(ORDER)
					&& !type.equalsIgnoreCase(SAVE)
					&& !type.equalsIgnoreCase(PRINT) 
					&& !type.equalsIgnoreCase(BARCHART) 
					&& !type.equalsIgnoreCase(BARCHARTPRINT) )
		{
			throw new IllegalArgumentException(
							"Type '" + type + "' is not a valid "
							+"type in ReportOperation()!");
		}
		
		this.type	= type;
		// The root object is static, so each new operation overwrites it for all of them.
		// getReportOperation passes on whichever was set last, which is null before any operation
		// is built.
		ReportOperation.rootObject	= rootObject;
	}


	/** Checks to see if any additional information is needed for this
	 * operation.
	 * @return A Boolean value indicating whether or not this operation
	 * must be changed before or after to complete execution of the following
	 * operations.
	 */
	public abstract boolean hasRequirements();
	

	/** Shows the corresponding GUI for this particular operation
	 * @return The return value of the dialog used to house this
	 * operation's GUI
	 */
	public abstract int showReportOperationGUI();
	
	/** This performs this operation
	 * @param dataSet Is the data set to perform this operation on
	 * @param grid Is the grid control used for viewing the information
	 * @exception DataSetException if a data set exception occurred while
	 * performing this operation
	 * @exception IOException if an I/O error occurred while performing this
	 * operation
	 * @exception ReportException if some other error occurred while performing
	 * this operation
	 */
	public abstract void perform(DataSet dataSet, GridControl grid)
						throws DataSetException, IOException, ReportException;


	/** Gets the information needed for the operation from the String
	 * This can be used to parse the information out of the String and
	 * allow for reading a report from a file.
	 * @param input Is the String to parse the information from
	 * @exception ReportException if there was an error reading the information
	 * from the String
	 */
	public abstract void inputFromString(String input)
							throws ReportException;

	/** Outputs information from the operation to a String. This
	 * information includes pretty much all the information input by the
	 * user in order to perform the operation
	 * @return A String representing the information used to complete
	 * the operation
	 */
	public abstract String outputToString();

	
	/** Restores the operation to its state before it was last executed.
	 * This should do whatever it takes to undo what was done for the operation.
	 * This will involve removing the data added to the data set, and resetting
	 * the changes made to the GridControl
	 */	
	public abstract void resetOperation(DataSet dataSet, GridControl grid)
							throws DataSetException;
	

	/** Gets information starting from the current position in the
	 * BufferedReader and continuing until END_OPERATION is reached
	 * @param reader Is the BufferedReader from which the operation's
	 * information should be read. This has to be positioned at the
	 * first index that has anything to do with this operation
	 * @exception IOException if there was an error reading from the input
	 * file
	 * @exception IllegalArgumentException if reader is null or ready() is
	 * false on reader
	 * @exception ReportException if the information read could not be
	 * parsed into the operation
	 */
	 public void inputFromReader(BufferedReader reader)
	 						throws IOException, ReportException
	 {
	 	// An operation block that ends exactly at the end of the file throws here, because the
	 	// reader is no longer ready.
	 	if ( reader == null || !reader.ready() )
	 	{
	 		throw new IllegalArgumentException("The reader is empty or is not "
	 								+"ready in ReportOperation.inputFromReader()!");
	 	}
	 	
	 	StringBuffer sb			= new StringBuffer();
	 	boolean finished		= false;
	 	// Reading stops at an END_OPERATION line (case ignored, not trimmed) or at end of input.
	 	// The marker line is consumed and not passed on.
	 	while ( reader.ready() )
	 	{
		 	String line			= reader.readLine();
	 		if (line.equalsIgnoreCase(ReportOperation.END_OPERATION))
	 		{
	 			break; // stop reading
	 		}
	 		// Each line is re-terminated with the platform line separator before parsing.
	 		sb.append(line + ENDLINE);
	 	}
	 	inputFromString(sb.toString());
	 }
	 
	 
	/** this returns the type of this operation
	 * @return the String representing the type of this operation
	 */
	 public String getOperationType()
	 {
	 	return type;
	 }
	
	/**
	 * Keywords match regardless of case. AGGREGATE and DELETE are valid types but are not handled
	 * here, so they throw ReportException. BARCHARTPRINT returns null, which callers must handle.
	 */
	public static ReportOperation getReportOperation(String keyword,
								DataSet ds, ReportGUI reportGUI)
	 						throws ReportException
	{
		if ( keyword.equalsIgnoreCase(LOAD) )
		{
			return new FileLoadOperation(rootObject);
		}
		else if ( keyword.equalsIgnoreCase(SORT) )
		{
			return new SortOperation(ds, rootObject);
		}
		else if ( keyword.equalsIgnoreCase(FILTER) )
		{
			return new FilterOperation(ds, rootObject);
		}
		else if ( keyword.equalsIgnoreCase(ORDER) )
		{
			return new ColumnOrderOperation(rootObject);
		}
		else if ( keyword.equalsIgnoreCase(SCREEN_FORMAT) )
		{
			return new ColumnScreenFormatOperation(rootObject);
		}
		else if ( keyword.equalsIgnoreCase(ReportOperation.SAVE) )
		{
			return new FileSaveOperation(rootObject);
		}
		else if ( keyword.equalsIgnoreCase(ReportOperation.PRINT) )
		{
			return new FilePrintOperation(rootObject);
		}
		else if ( keyword.equalsIgnoreCase(ReportOperation.BARCHART) )
		{
			return new BarChartOperation(rootObject, reportGUI, ds);
		}
		else if ( keyword.equalsIgnoreCase(ReportOperation.BARCHARTPRINT) )
		{
			return null;
		}
		throw new ReportException(
						"Keyword '" + keyword + "' is not "
						+"recognized in ReportOperation.getReportOperation()!");
	}
	
	
	/** Parses a line of two Strings separated by the char sep and returns
	 * the array containing these two values.
	 * @param str Is the String to parse
	 * @param sep Is the value to parse on
	 * @return A String array containing the two values found in str, or null if
	 * sep was not found in str
	 */
	public static String[] parseLine(String str, char sep)
	{
		String[] retval	= null;
		// The split happens at the first separator only. For example, "name = a=b" split on '='
		// gives "name" and "a=b". Both parts are trimmed, and null is returned when the separator
		// is absent.
		int index	= str.indexOf(sep);
		
		if ( index > -1 )
		{
			retval	= new String[2];
			retval[0]	= str.substring(0, index).trim();
			retval[1]	= str.substring(index + 1, str.length()).trim();
		}
		return retval;
	}

	/**
	 * Returns the text after the first separator, up to the end of its line, less the single space
	 * written after the separator. Other spaces and tabs are kept, so "Delimiter : \t" gives a tab.
	 * Returns null when the separator is absent.
	 */
	public static String parseUntrimmedValue(String str, char sep)
	{
		int index = str.indexOf(sep);
		if (index < 0)
			return null;
		String value = str.substring(index + 1);
		for (int i = 0; i < value.length(); i++)
			if (ENDLINE.indexOf(value.charAt(i)) >= 0)
			{
				value = value.substring(0, i);
				break;
			}
		return value.startsWith(" ") ? value.substring(1) : value;
	}
	
}
