package gov.zenleza.trim.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Computes output columns from one row of each input at a time. Each output applies one operation
 * to a list of (row, col) variables, which reinitialize resolves once. Row -1 refers to outputs
 * already computed in the same row.
 */
public class Aggregator {

	/**
	 *
	 *
	 * operations - A parallel array to the outputs indicating
	 * the operation to perform on the inputs for that particular output.
	 *
	 * The inputs are found in the array "inputs" that was passed to aggregateInputs().
	 *
	 */
	protected int [][][] varShorthand = null; // for each output: array of arrays -> (inputrow#, inputcol#)
	/**
	 * One code per output, from SUM to COPY, in the same order as varShorthand and
	 * outputColumnNames.
	 */
	protected byte [] operations = null;
	protected String [][] inputColumnNames = null;
	protected String [] outputColumnNames = null;
	protected String [] unitsColumnNames = null;
	protected int numOutputs = 0;
	protected DataRowProvider [] providers = null;
	protected String [] rowHeader = null;
	protected DataRowAcceptor [] acceptors = null; // objects to accept the results
	protected boolean haveAcceptors = false;
	// the operations
	public static final byte SUM = 0;
	public static final byte AVG = 1;
	public static final byte DIFF = 2;
	public static final byte RATIO = 3;
	public static final byte MULT = 4; // multiply
	public static final byte PERCENT = 5;
	public static final byte PERCENTDIFF = 6;
	public static final byte COPY = 7;

	/**
	 * The order must match the codes SUM to COPY. Parsing looks names up with
	 * operationStrings[code], and translateOperation indexes by code.
	 */
	public static final String [] operationStrings = { "sum", "average", "diff",
												        "ratio", "mult", "percent",
													    "percentdiff", "copy" };

	/**
	 * Indices into each {row, col} pair of varShorthand. A row of -1 stands for the output row.
	 */
	public static final int ROW = 0;
	public static final int COL = 1;
	/**
	 * Indices into the two-element array filled by parseKeywordValue.
	 */
	public static final int KEYWORD = 0;
	public static final int VALUE = 1;
	private int lineNum = 0;

	// the AggregatorFormatFile states
	private byte state = 1;
	/**
	 * VERSION is also the starting value of state, 1.
	 */
	private static final byte VERSION = 1;
	private static final byte OUTPUT = 2;
	private static final byte OPERATION = 3;
	private static final byte INPUT = 4;

	public static final char DELIM = ';';

	// cached class object used for the usage message
	static Class aggregatorClass;

	/**
	 * Protected constructor so that other classes cannot call it directly.
	 */
	protected Aggregator() {}
	/**
	 * Creator.
	 *
	 * @param inputs   the names of the columns from each input file.
	 * @param outputs  the names of the result columns.
	 * @param in       the input variables for each output column.
	 * @param operations  an operation (like 'sum') for each output column.
	 */
	public Aggregator( String [][] inputs, String [] outputs,
					   AggregatorVarInfo [][] in, byte [] operations )
		throws Exception {
		// providers stays null on this path. Acceptors then get a null header, and only
		// aggregateInputs can drive the aggregation.
		reinitialize( inputs, outputs, in, operations );
	}

	/**
	 * Creator.  The AggregatorFormatFile is used to
	 * initialize the aggregator object.
	 *
	 * @param providers An object that supplies the data rows.
 	 * @param filename the name of the AggregatorFormatFile from which we initialize the
 	 * object.
	 */
	public Aggregator( DataRowProvider [] providers, String filename )
		throws Exception {

		// providers must be set before reinitialize, because reinitialize ends by writing the
		// ".out" file, which names each provider.
		this.providers = providers;
		reinitialize( providers, filename );
	}

	/**
	 * Adds the specified acceptor to the list of acceptors and sends it
	 * the output column names (and the units column names, if set).
	 *
	 * @param acceptor the acceptor to add.
     */
	public void addDataRowAcceptor( DataRowAcceptor acceptor ) {
		// expand the acceptors array by one
		if ( acceptors == null ) {
			// The array grows by one per call, so acceptors keep the order they were added in.
			// aggregateNextRow finishes them in reverse order.
			acceptors = new DataRowAcceptor[ 1 ];
			acceptors[0] = acceptor;
		} else {
			int size = acceptors.length;
			DataRowAcceptor [] tmp = new DataRowAcceptor[ size + 1 ];
			System.arraycopy( acceptors, 0, tmp, 0, size );
			tmp[ size ] = acceptor;
			acceptors = tmp;
		}
		// now, tell the acceptor the format of the rows it should expect
		try {
			// The first row an acceptor receives is the column names, with a null header when
			// there are no providers. Units are sent only if setUnitsColumnNames was called before
			// this acceptor was added.
			if ( providers == null ) {
				acceptor.acceptDataRow( null, outputColumnNames );
				if ( unitsColumnNames != null )
					acceptor.acceptDataRow( null, unitsColumnNames );
			} else {
				// Header names come from the first provider only.
				acceptor.acceptDataRow(
					providers[0].getHeaderColumnNames(), outputColumnNames );
				if ( unitsColumnNames != null )
					acceptor.acceptDataRow(
						providers[0].getHeaderColumnNames(), unitsColumnNames );
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
			throw new IllegalArgumentException( e.getMessage() );
		}
		haveAcceptors = true;
	}

	/**
	 * Performs the aggragation on this row of inputs.
	 *
	 * @param inputs the inputs on this row.
	 * @param outputs the outputs of the aggregation (output.length should
	 * equal the number of outputs).
	 */
	public void aggregateInputs( double [][] inputs, double [] outputs )
		throws Exception {

		// need to cycle through the operations array and aggregate

		int [][] curVars = null;
		int numVars = 0;
		int numInputs = inputs.length;

		double accumulator = 0; // the value being aggregated

		for ( int i = 0; i < numOutputs; ++i ) {
			curVars = varShorthand[ i ];
			numVars = curVars.length; // number of input varibles being used for aggregation for this output

			switch( operations[i] ) {
			//================================== SUM ===============================================================
			case SUM:
				for ( int j = 0; j < numVars; ++j ) {
					if ( curVars[j][ ROW ] == -1 ) // indicates its from the output row
						accumulator += outputs[ curVars[j][COL] ];
					else
						accumulator += inputs[ curVars[j][ ROW ] ][ curVars[j][COL] ];
				}
				break;
			//================================== AVG ===============================================================
			case AVG:
				for ( int j = 0; j < numVars; ++j ) {
					if ( curVars[j][ ROW ] == -1 ) // indicates its from the output row
						accumulator += outputs[ curVars[j][COL] ];
					else
						accumulator += inputs[ curVars[j][ ROW ] ][ curVars[j][COL] ];
				}
				// With no variables this is 0/0, which gives NaN for doubles rather than an
				// exception.
				accumulator /= numVars;
				break;
			//================================== DIFF ===============================================================
			case DIFF:
				// Only the first two variables are read, so more than two are rejected.
				if ( numVars > 2 )
					throw new IllegalArgumentException( "Only 2 arguments allowed in difference." );

				if ( curVars[0][ ROW ] == -1 ) // indicates its from the output row
						accumulator += outputs[ curVars[0][COL] ];
				else
					accumulator += inputs[ curVars[0][ ROW ] ][ curVars[0][COL] ];

				if ( curVars[1][ ROW ] == -1 ) // indicates its from the output row
						accumulator -= outputs[ curVars[1][COL] ];
				else
					accumulator -= inputs[ curVars[1][ ROW ] ][ curVars[1][COL] ];

				break;
			//================================== RATIO ===============================================================
			case RATIO:
				if ( numVars > 2 )
					throw new IllegalArgumentException( "Only 2 arguments allowed in ratio." );

				if ( curVars[0][ ROW ] == -1 ) // indicates its from the output row
						accumulator += outputs[ curVars[0][COL] ];
				else
					accumulator += inputs[ curVars[0][ ROW ] ][ curVars[0][COL] ];

				// Division by zero on doubles gives Infinity or NaN, not an exception. For
				// example, 6 over 3 gives 2.
				if ( curVars[1][ ROW ] == -1 ) // indicates its from the output row
						accumulator /= outputs[ curVars[1][COL] ];
				else
					accumulator /= inputs[ curVars[1][ ROW ] ][ curVars[1][COL] ];

				break;
			//================================== MULTIPLY ===============================================================
			case MULT:
				if ( numVars > 2 )
					throw new IllegalArgumentException( "Only 2 arguments allowed in multiply." );

				if ( curVars[0][ ROW ] == -1 ) // indicates its from the output row
						accumulator += outputs[ curVars[0][COL] ];
				else
					accumulator += inputs[ curVars[0][ ROW ] ][ curVars[0][COL] ];

				if ( curVars[1][ ROW ] == -1 ) // indicates its from the output row
						accumulator *= outputs[ curVars[1][COL] ];
				else
					accumulator *= inputs[ curVars[1][ ROW ] ][ curVars[1][COL] ];

				break;
			//================================== PERCENT ===============================================================
			case PERCENT:
				// numerator is in the first position; denomenator in the 2nd
				if ( numVars > 2 )
					throw new IllegalArgumentException( "Only 2 arguments allowed in percent." );

				if ( curVars[0][ ROW ] == -1 ) // indicates its from the output row
					accumulator += outputs[ curVars[0][COL] ];
				else
					accumulator += inputs[ curVars[0][ ROW ] ][ curVars[0][COL] ];

				if ( curVars[1][ ROW ] == -1 ) // indicates its from the output row
					accumulator /= outputs[ curVars[1][COL] ];
				else
					accumulator /= inputs[ curVars[1][ ROW ] ][ curVars[1][COL] ];

				// For example, 3 over 12 gives 0.25, which is scaled to 25.
				accumulator *= 100;
				break;

			//================================== PERCENTDIFF ===============================================================
			case PERCENTDIFF:
				// 3 input variables: ( first - second ) / third * 100
				if ( numVars > 3 )
					throw new IllegalArgumentException( "Only 3 arguments allowed in percent diff." );

				if ( curVars[0][ ROW ] == -1 ) // indicates its from the output row
					accumulator += outputs[ curVars[0][COL] ];
				else
					accumulator += inputs[ curVars[0][ ROW ] ][ curVars[0][COL] ];

				if ( curVars[1][ ROW ] == -1 ) // indicates its from the output row
					accumulator -= outputs[ curVars[1][COL] ];
				else
					accumulator -= inputs[ curVars[1][ ROW ] ][ curVars[1][COL] ];

				// For example, (12 - 9) / 6 * 100 gives 50.
				if ( curVars[2][ ROW ] == -1 ) // indicates its from the output row
					accumulator /= outputs[ curVars[2][COL] ];
				else
					accumulator /= inputs[ curVars[2][ ROW ] ][ curVars[2][COL] ];

				accumulator *= 100;
				break;


			//================================== COPY ===============================================================
			case COPY:
				if ( numVars > 1 )
					throw new IllegalArgumentException( "Only 1 argument allowed in copy." );
				if ( curVars[0][ ROW ] == -1 ) // indicates its from the output row
						accumulator += outputs[ curVars[0][COL] ];
				else
					accumulator += inputs[ curVars[0][ ROW ] ][ curVars[0][COL] ];
				break;
			}
			// Outputs are filled in order, so an "out" reference to an earlier output reads the
			// result from this same row. A reference to this output or a later one reads whatever
			// the caller left in the array, such as the value from the previous row.
			outputs[i] = accumulator;
			// Every case adds its first variable to the accumulator, so it must be reset after
			// each output. An operation code with no matching case leaves the output at 0.
			accumulator = 0;
		}

		// pass the results to the interested acceptors
		if ( haveAcceptors ) {
			// Every acceptor gets the same outputs array and the current rowHeader. rowHeader is
			// null unless aggregateNextRow has read a header.
			int size = acceptors.length;
			for ( int i = 0; i < size; ++i ) {
				acceptors[i].acceptDataRow( rowHeader, outputs );
			}
		}
	}


	/**
	 * Reads the next row from each provider and aggregates it.
	 *
	 * @param outputs where to put the outputs of the aggregation.
	 * @return true if we read a row;
	 *         false if there weren't any more rows.
	 */
	public boolean aggregateNextRow( double [] outputs )
		throws Exception {

		// first, get the inputs for this row
		int size = providers.length;
		// ins[i] stays null for a provider that has no more rows.
		double [][] ins = new double[ size ][];
		boolean [] providerStopped = new boolean[ size ];
		String [][] rowHeaders = new String [size][];
		boolean rowsProvided = true;

		// Every provider is read once per call, even after another has ended, so all of them
		// advance together.
		for ( int i = 0; i < size; ++i ) {
			ins[i] = providers[i].getNextRow();
			providerStopped[i] = ( ins[i] == null);
			if ( !providerStopped[i] )
				rowHeaders[i] = providers[i].getRowHeader();
			rowsProvided = ( rowsProvided && ! providerStopped[i] );
		}

		// look at the row headers for integrity
		if ( rowHeaders[0] != null ) {
			// use the first row header as the rowHeader
			rowHeader = rowHeaders[0];

			// then verify that it matches the other header rows
			for ( int i = 1; i < size; ++i ) {

				for ( int j = 0; j < rowHeader.length; ++j ) {
					if ( !rowHeader[j].equalsIgnoreCase( rowHeaders[i][j] ) ) {
						throw new Exception(
							"Row header '" + rowHeader[j] + "'" +
							" does not match the row header '" +
							rowHeaders[i][j] + "'."
						);
					} // if headers don't match
				} // for
			} // for
		} // if we have row headers

		if ( !rowsProvided ) {
			boolean allStopped = true;
			for ( int i = 0; i < size; ++i )
				allStopped = ( allStopped && providerStopped[i] );

			if ( haveAcceptors ) {
				// Acceptors are finished, last added first, before the mismatch check. They are
				// therefore finished even when the exception below is thrown.
				for ( int i = acceptors.length - 1; i >= 0; --i ) {
					acceptors[i].finishAcceptingData();
				}
			}

			// make sure all providers stopped at the same time
			if ( !allStopped ) {
				// we have a mismatch
				for ( int i = 0; i < size; ++i ) {
					// In this branch rowsProvided is false, so this throws for the lowest-numbered
					// provider that has stopped.
					if ( providerStopped[i] != rowsProvided ) {
						throw new Exception(
					    	"Data provider " + i +
							" stopped providing data before the others."
						);
					} // a provider stopped before all the others
				} // for each provider
			} // if stopped at different times
			// Always false here, which ends the caller's loop.
			return rowsProvided;
		} else {
			aggregateInputs( ins, outputs );
			return rowsProvided;
		} // if there weren't any more rows
	}

	/**
	 * Fetches the next line of input from a stream that isn't blank
	 * or starting with '#'.
	 */
	private String getNextLine( BufferedReader reader ) throws IOException {

		String line = reader.readLine();
		// lineNum counts every line read, skipped ones included, so after a return it holds the
		// 1-based number of the returned line for error messages.
		++lineNum;

		// find the next line that isn't blank and doesn't start with '#'
		while ( line != null ) {
			// Only a '#' in the first column marks a comment; an indented '#' line is parsed as
			// data. Lines of only whitespace count as blank.
			if ( line.trim().length() > 0 && !line.startsWith( "#" ) )
				break;
			line = reader.readLine();
			++lineNum;
		}

		return line;
	}

	/**
	 * Resets the shorthand for the aggregator.
	 *
	 * @param inputs  - The names of the columns on each row of input.
	 * @param outputs - The names of the output columns.
	 * @param in      - The variables to use as input for each output column.
	 * @param operations - The operation to perform on the variables for each output.
	 */
	public void reinitialize( String [][] inputs, String [] outputs,
							  AggregatorVarInfo [][] in, byte [] operations )
		throws Exception {
		// check the arguments
		if ( inputs == null ) // no parameters to check in inputs
			throw new IllegalArgumentException( "The input array cannot be null in reinitialize()." );
		if ( outputs == null )
			throw new IllegalArgumentException( "The output array cannot be null in reinitialize()." );
		if ( in == null )
			throw new IllegalArgumentException( "The variables array cannot be null in reinitialize()." );
		if ( operations == null )
			throw new IllegalArgumentException( "The operations array cannot be null in reinitialize()." );
		// outputs, operations and in.length should all be the same
		numOutputs = outputs.length;
		if ( numOutputs != operations.length ) {
			throw new IllegalArgumentException(
				"The outputs and operations arrays must be the same length " +
				"in reinitialize().\n" +
				"outputs = " + numOutputs +
				" operations = " + operations.length );
		}
		if ( numOutputs != in.length ) {
			throw new IllegalArgumentException(
		    	"The outputs and variables arrays must be the same length in reinitialize().\n" +
				"outputs = " + numOutputs + " variables = " + in.length );
		}

		// build a lookup table to obtain the index of an input name by its input row number
		Hashtable [] inputToIndex = new Hashtable [ inputs.length + 1 ];
		String [] curInputs = null;
		int numInputs = inputs.length;
		Hashtable curHash = null;
		// The loops run from the last name down, so for a duplicate name the later put overwrites
		// the earlier one and the lowest column index wins.
		for ( int i = inputs.length - 1; i >= 0; --i ) {
			curHash = new Hashtable();
			inputToIndex[i] = curHash;
			curInputs = inputs[i];
			for ( int j = curInputs.length - 1; j >= 0; --j ) {
				curHash.put( curInputs[j].toLowerCase(), new Integer( j ) ); // use consistent case
 				// The caller's inputs array is lowercased in place. As a result, wildcard matching
 				// and the names written by writeAggregatorFormatFile see lowercase names.
 				curInputs[j] = curInputs[j].toLowerCase();
			}
		}
		// The extra table at index inputs.length holds the output names and is the one used for
		// row -1. Output names are not lowercased here; the format file path lowercases them
		// before this call.
		curHash = new Hashtable();
		inputToIndex[ inputToIndex.length - 1 ] = curHash;
		for ( int i = outputs.length - 1; i >= 0; --i ) {
			curHash.put( outputs[i], new Integer(i) );
		}

		/**
		 *
		 * Loop again, this time to create the variable shorthands.
		 *
		 * The first index is the row wanted.  A -1 here finds the column name in the
		 * output row.
		 *
		 * The second index is the index of the column wanted.  This is taken
		 * directly from the Hashtable.
		 */
		this.operations = operations;
		AggregatorVarInfo [] currInputVars = null;
		AggregatorVarInfo currInputVar = null;
		int [][] currOutputIndices = null;
		int [] currOutputIndex = null;
		int [] curShorthand = null;
		varShorthand = new int[numOutputs][][];
		Integer index = null;
		for ( int i =0; i < numOutputs; ++i ) {

			currInputVars = in[ i ];
			int numVars = in[i].length;
			varShorthand[i] = new int[0][]; // each input line appends its columns
			for ( int j = 0; j < numVars; ++j ) {
				currInputVar = currInputVars[ j ];
				// Wildcards are expanded here, once, into explicit (row, col) pairs.
				// aggregateInputs only ever sees these pairs, and writeAggregatorFormatFile writes
				// them back as individual column names.
				if ( currInputVar.col.startsWith( "{all}" ) ) {
					// it's an {all} keyword, so use all the columns from the current row
					if ( currInputVar.row == -1 ) {
						// use all the previous outputs
						varShorthand[i] = new int[ i ][];
						for ( int k = 0; k < i; ++k ) {
							curShorthand = new int[2];
							varShorthand[i][k] = curShorthand;
							curShorthand[ROW] = currInputVar.row;
							curShorthand[COL] = k;
						} // for each output column
					} else {
						// we need to loop through the row that's been specified and grab all the column names
						// we now know how many columns are in the row we're dealing with
						int numVarsThisRow = inputs[ currInputVar.row ].length;
						int offset = 0; // we will put the current output shorthand behind any existing inputs
						// An empty array means nothing has been assigned yet, so this row's
						// columns replace the array. Otherwise they are appended after the
						// existing entries.
						if ( varShorthand[i].length == 0 ) {
							// it's the first assignment
							varShorthand[i] = new int[numVarsThisRow][];
						} else {// there are columns from other rows, so make the existing output bigger
							int [][] tmp = new int[numVarsThisRow + varShorthand[i].length][];
							System.arraycopy( varShorthand[i], 0, tmp, 0, varShorthand[i].length );
							offset = varShorthand[i].length;
							varShorthand[i] = tmp;
						}
						// assign the shorthand for each of the columns
						for ( int k = 0; k < numVarsThisRow; ++k ) {
							curShorthand = new int[2];
							varShorthand[i][k + offset] = curShorthand;
							curShorthand[ROW] = currInputVar.row;
							curShorthand[COL] = k;
						}
					} // not from output
				} else if ( currInputVar.col.startsWith( "{include}" ) ) {
					// we need to create shorthand for the columns that include the remaining
					// portion of the string with {include} removed
					String searchStr = currInputVar.col.substring( 9 ).trim();
					Vector vec = new Vector(); // for accumulating the shorthand
					String [] curInputRow = inputs[ currInputVar.row ];
					// we now know how many columns are in the row we're dealing with
					int numVarsThisRow = inputs[ currInputVar.row ].length;
					// if the current column contains the string, add it to the shorthand
					for ( int k = 0; k < numVarsThisRow; ++k ) {
						if ( curInputRow[k].indexOf( searchStr ) >= 0 ) {
							// it contains the search string
							curShorthand = new int[2];
							curShorthand[ROW] = currInputVar.row;
							curShorthand[COL] = k;
							vec.add( curShorthand );
						}
					}
					int size = vec.size();

					if ( varShorthand[i] != null ) { // there is currently stuff in existence
						if ( varShorthand[i].length > 0 ) { // expand the array and copy in the new items
							int len = varShorthand[i].length;
							int [][] newVars = new int[ len + size ][];
							System.arraycopy( varShorthand[i], 0, newVars, 0, len );
							for ( int k =0; k < size; ++k ) {
								newVars[ k + len ] = (int[]) vec.elementAt( k );
							}
							varShorthand[i] = newVars;
						} else {
							varShorthand[i] = new int[size][];
							vec.copyInto( varShorthand[i] );
						}
					} else {
						varShorthand[i] = new int[size][];
						vec.copyInto( varShorthand[i] );
					}
				} else if ( currInputVar.col.startsWith( "{exclude}" ) ) {
					// we need to create shorthand for the columns that DON'T include
					// the remaining portion of the string with {exclude} removed
					String searchStr = currInputVar.col.substring( 9 ).trim();
					// we now know how many columns are in the row we're dealing with
					int numVarsThisRow = inputs[ currInputVar.row ].length;
					// The order of input lines matters here. As the first variable, "{exclude}"
					// selects the columns of its row that lack the text. After other variables, it
					// only filters what was already selected, from any row.
					if ( varShorthand[i].length == 0 ) {// nothing assigned yet
						// if the current column doesn't contain the string, add it to the shorthand
						Vector vec = new Vector(); // for accumulating the shorthand
						numVarsThisRow = inputs[ currInputVar.row ].length;
						for ( int k = 0; k < numVarsThisRow; ++k ) {
							if ( inputs[currInputVar.row][k].indexOf( searchStr ) < 0 ) {
								// it doesn't contain the search string
								curShorthand = new int[2];
								curShorthand[ROW] = currInputVar.row;
								curShorthand[COL] = k;
								vec.add( curShorthand );
							}
						}
						varShorthand[i] = new int[vec.size()][];
						vec.copyInto( varShorthand[i] );
					} else {
						// we need to go through the columns already specified
						// and remove the ones with the specified string
						Vector vec = new Vector();
						int [][] shorthandRow = varShorthand[i];
						int numOldVars = shorthandRow.length;
						for ( int k = 0; k < numOldVars; ++k ) {
							curShorthand = shorthandRow[k];
							if ( inputs[curShorthand[ROW]][curShorthand[COL]].indexOf(
								searchStr ) < 0 ) {
								vec.add( curShorthand );
							}
						}
						varShorthand[i] = new int [ vec.size() ][];
						vec.copyInto( varShorthand[i] );
					}

				} else {
					// this assigns the column name to the Integer value of the
					// position of that column in the output's row
					if ( currInputVar.row == -1 ) { // we are looking for a column value from the current output row
						// Row -1 uses the output-name table at index numInputs.
						index = (Integer) inputToIndex[numInputs].get( currInputVar.col );
					} else
						index = (Integer) inputToIndex[currInputVar.row].get( currInputVar.col );

					if ( index == null ) {
						// we didn't find it
						if ( currInputVar.row == -1 ) {
							throw new TRIMException(
								"Column '" + currInputVar.col + "' was not " +
								"found in output row."
							);
						} else {
							throw new TRIMException(
								"Column '" + currInputVar.col + "' was not " +
								"found in input row " + currInputVar.row
							);
						} // not found
					} // index not found
					// grab a new shorthand for putting the info into the array
					curShorthand= new int[2];
					int [][] tmp = new int[ varShorthand[i].length + 1 ][];
					System.arraycopy( varShorthand[i], 0, tmp, 0, varShorthand[i].length );
					tmp[ varShorthand[i].length ] = curShorthand;
					varShorthand[i] = tmp;
					curShorthand[ROW] = currInputVar.row;
					curShorthand[COL] = index.intValue();
				}
			}
		}
	}
	/**
	 * Initializes this object using the specified data row provider
	 * and the AggregatorFormatFile
	 *
	 * @param providers An object that supplies the data rows.
 	 * @param filename the name of the AggregatorFormatFile from which we initialize the
 	 * object.
	 */
	public void reinitialize( DataRowProvider [] providers, String filename )
		throws Exception {
		// get the column names from the providers
		inputColumnNames = new String [providers.length][];
		int size = providers.length;
		for ( int i = 0; i < size; ++i ) {
			inputColumnNames[i] = providers[i].getColumnNames();
		}
		readAggregatorFormatFile( inputColumnNames, filename );
	}


	/**
	 * Parses the line for a DELIM-separated keyword/value pair and
	 * puts the keyword in element 0 of the two element keywordValue
	 * array and the value in keywordValue[1].
	 *
	 * If a line doesn't conform to "keyword;value", throw a
	 * TRIMException.
	 *
	 * If line is null both elements are set to null.
	 */
	private void parseKeywordValue( String line, String [] keywordValue )
		throws TRIMException {

		// sanity check
		if ( line == null ) {
			keywordValue[ KEYWORD ] = null;
			keywordValue[ VALUE ] = null;
			return;
		}

		int colonPos = line.indexOf( DELIM );
		// there should be a delimiter
		if ( colonPos < 0 ) {
			throw new TRIMException(
				"The line '" + line + "' did not contain a " +
				"keyword/value pair separated by a '" + DELIM + "'." );
		}
		// Only the first DELIM splits the line, so the value may itself contain DELIM. This is how
		// "input;in1;name" is split in two passes.
		keywordValue[ KEYWORD ] = line.substring( 0, colonPos ).trim();
		keywordValue[ VALUE ] = line.substring( colonPos + 1, line.length() ).trim();
	}
	/**
	 * Processes the command line arguments and builds an aggregator with
	 * its providers and acceptors.  Returns null if a required argument
	 * is missing.
	 */
	private static Aggregator processCommandLine( String [] args )
		throws Exception {
		int len = args.length;

		// process the command line arguments
		boolean [] requiredArgs = new boolean[3]; // 3 entries default to false
		Vector inputFileNames = new Vector();
		Vector outputFileNames = new Vector();
		String delimiter = ";";
		String formatFile = null;
		String outputFileHeader = null;
		// the number of columns that precede the data
		int numHeaderColumns = 0;
		// Each option takes the next argument as its value, so an option given last with no value
		// runs past the end of args. Unrecognized arguments are reported and skipped.
		for ( int i = 0; i < len; ++i ) {
			String option = args[i];
			if ( option.equalsIgnoreCase( "-i" ) ) {
				++i;
				inputFileNames.add( args[i] );
				// requiredArgs slots 0, 1 and 2 mark -i, -o and -f.
				requiredArgs[0] = true;
			} else if ( option.equalsIgnoreCase( "-o" ) ) {
				++i;
				outputFileNames.add( args[i] );
				requiredArgs[1] = true;
			} else if ( option.equalsIgnoreCase( "-d" ) ) {
				++i;
				delimiter = args[i];
			} else if ( option.equalsIgnoreCase( "-f" ) ) {
				++i;
				formatFile = args[i];
				requiredArgs[2] = true;
			} else if ( option.equalsIgnoreCase( "-h" ) ) {
				++i;
				outputFileHeader = args[i];
			} else if ( option.equalsIgnoreCase( "-headerColumns" ) ) {
				try {
					++i;
					numHeaderColumns = Integer.parseInt( args[i] );
				}
				catch( NumberFormatException nfe ) {
					System.err.println( "Integer argument required for option -headerColumns" );
					System.exit(1);
				}
			} else {
				System.err.println( "Unrecognized argument : " + option );
			}
		}

		// check the required arguments
		if ( ! requiredArgs[0] ) { System.err.println( "Input file is required using -i option." ); return null; }
		if ( ! requiredArgs[1] ) { System.err.println( "Output file is required using -o option." ); return null; }
		if ( ! requiredArgs[2] ) { System.err.println( "Format file is required using -f option." ); return null; }

		// use the input file names to build an array of providers
		DataRowProvider [] providers = new DataRowProvider[ inputFileNames.size() ];
		for ( int i = 0; i < providers.length; ++i ) {
			providers[i] = new SimpleDataRowProvider(
					(String) inputFileNames.get( i ), delimiter );
			// set the number of header columns
			((SimpleDataRowProvider) providers[i]).setNumberOfHeaderColumns(
					numHeaderColumns );

		}
		// The aggregator is built before the acceptors, so the output column names exist when each
		// acceptor is added.
		Aggregator retval = new Aggregator( providers, formatFile );

		// examine the file names and create an appropriate data
		// row acceptor for each filename
		FileDataRowAcceptor [] acceptors = new FileDataRowAcceptor[
			outputFileNames.size() ];
		for ( int i = 0; i < acceptors.length; ++i ) {
			String fname = (String) outputFileNames.get( i );
			// The suffix test has no dot, so any name ending in "txt" gives text output. "csv"
			// always uses a comma, whatever -d says.
			if ( fname.endsWith( "txt" ) ) {
				acceptors[i] = new TextDataRowWriter( fname, delimiter );
			} else if ( fname.endsWith( "csv" ) ) {
				acceptors[i] = new TextDataRowWriter( fname, "," );
			} else if ( fname.endsWith( "html" ) || fname.endsWith( "htm" ) ) {
				acceptors[i] = new HTMLDataRowWriter( fname, delimiter );
			} else {
				throw new IllegalArgumentException( "Unsupported output file type: " + fname );
			}
			// The header row is sent before the acceptor is added, because adding it sends the
			// column names, which must follow the header.
			acceptors[i].acceptHeaderRow( outputFileHeader );
			retval.addDataRowAcceptor(  acceptors[i] );
		}
		return retval;
	} // processCommandLine()


	/**
	 * Reads the aggregator file, initializes this object from it and
	 * writes the resulting format to filename + ".out".
	 *
	 * The format for the aggregator file is as follows:
	 * version;1
	 * output;<column name of output>
	 * operation;[sum|average|diff|ratio|mult|percent|percentdiff|copy]
	 *   if the operation is diff, only 2 inputs will be allowed
	 *   if the operation is ratio, only 2 inputs will be allowed
	 *   if the operation is percent, only 2 inputs will be allowed and the
	 *       result is input1/input2 * 100.
	 *   if the operation is percentdiff, the result is
	 *       (input1 - input2) / input3 * 100
	 *   if the operation is copy, only 1 input will be allowed
	 * input;in<file#>;<column name to aggregate|{all}|{include}..|{exclude}..>
	 * input;out;<column name of an output|{all}>
	 * ...
	 * output;<column name of output>
	 * operation;...
	 * input;...
	 *
	 * Syntax comments
	 * 1) {all} is a substitute for column name.  Means take all columns from the
	 * specified input file.
	 *
	 * 2) input file numbers in the format file start at 1.
	 *
	 * 3) Output row columns are accessed with 'out' instead of 'in<file#>'.
	 *
	 * 4) The version number must be the first keyword.
	 *
	 * 5) Blank lines and lines starting with '#' are skipped.
	 * @param inputs - The names of the columns from the input files.
	 * @param filename - the name of the Aggregator format file.
	 */
	private void readAggregatorFormatFile( String [][] inputs, String filename )
		throws Exception {

		BufferedReader reader = new BufferedReader( new FileReader( filename ) );
		String line = getNextLine( reader );
		String [] keywordValue = new String[2];
		Vector outs = new Vector();
		Vector ins = new Vector();
		Vector ops = new Vector();

		String keyword = null;
		String value = null;
		int rowNumber = 0;

		AggregatorVarInfo varInfo = null;
		Vector newVarVector = new Vector();

		// read through the reader and look for the various keywords
		while ( line != null ) {

			// The expected order is version, then output, then operation, then any number of input
			// lines. Another output line closes the current output's inputs and returns to
			// OPERATION.
			switch ( state ) {
			case VERSION:
				if ( line != null ) {
					// parse the keyword/value pair and make sure it
					// has the version keyword
					parseKeywordValue( line, keywordValue );
					// The keyword is matched ignoring case, but the value must be exactly "1"
					// after trimming.
					if ( !keywordValue[ KEYWORD ].equalsIgnoreCase( "version" ) ) {
						throw new TRIMException(
							"Expected 'version' and a number on the first line.\n" +
							"Found '" + line + "' instead.");
					}
					// make sure it's version 1
					if ( !keywordValue[VALUE].equals( "1" ) ) {
						throw new TRIMException(
							"Cannot read files made with version '" +
							keywordValue[VALUE] + "'.");
					}
				} // until version seen

				state = OUTPUT;
				break;

			case OUTPUT:
				if ( line != null ) {
					// we're expecting 'output' and a value
					parseKeywordValue( line, keywordValue );
					keyword = keywordValue[ KEYWORD ];
					value = keywordValue[ VALUE ];
					if ( keyword.equalsIgnoreCase( "output" ) ) {
						outs.add( value.toLowerCase() ); // always use consistent case
						newVarVector.clear();
						state = OPERATION;
					} else {
						throw new TRIMException(
							"Expected 'output:' and a value at line " + lineNum +
							"\nbut found '" + line + "' instead.");
					}
				}
				break;

			case OPERATION:
				// we're expecting 'operation' and a value
				if ( line != null ) {
					parseKeywordValue( line, keywordValue );
					keyword = keywordValue[ KEYWORD ];
					value = keywordValue[ VALUE ];
					// see if we have a valid operation and add it
					// to the ops vector
					if ( keyword.equalsIgnoreCase( "Operation" ) ) {
						if ( value.equalsIgnoreCase( operationStrings[ SUM ] ) ) {
							ops.addElement( new Byte( SUM ) );
						} else if (
							value.equalsIgnoreCase( operationStrings[ AVG ] ) ) {
								ops.addElement( new Byte( AVG ) );
						} else if (
							value.equalsIgnoreCase( operationStrings[ DIFF ] ) ) {
							ops.addElement( new Byte( DIFF ) );
						} else if (
							value.equalsIgnoreCase( operationStrings[ RATIO ] ) ) {
							ops.addElement( new Byte( RATIO ) );
						} else if (
							value.equalsIgnoreCase( operationStrings[ MULT ] ) ) {
							ops.addElement( new Byte( MULT ) );
						} else if (
							value.equalsIgnoreCase( operationStrings[ PERCENT ] ) ) {
							ops.addElement( new Byte( PERCENT ) );
						} else if (
							value.equalsIgnoreCase( operationStrings[ PERCENTDIFF ] ) ) {
							ops.addElement( new Byte( PERCENTDIFF ) );
						} else if (
							value.equalsIgnoreCase( operationStrings[ COPY ] ) ) {
							ops.addElement( new Byte( COPY ) );
						} else {
							throw new TRIMException(
								"Unrecognized operation '" + value + "' at line " +
								lineNum + ".\n" +
								"Expected " + "sum, average, diff, ratio, mult, percent or percentdiff."
							);
						}
					} else {
						throw new TRIMException(
							"Expected 'operation:' and a value at line " + lineNum +
							" and found\n'" + line + "' instead.");
					}
				}
				state = INPUT;
				break;

			case INPUT:
				if ( line != null ) {
					parseKeywordValue( line, keywordValue );
					keyword = keywordValue[ KEYWORD ];
					value = keywordValue[ VALUE ];

					// if this is the next input then add it
					if ( keyword.equalsIgnoreCase( "Input" ) ) {
						// parse for the input to aggregate
						parseKeywordValue( value, keywordValue );
						keyword = keywordValue[ KEYWORD ];
						value = keywordValue[ VALUE ];
						// make sure we have a valid class to aggregate
						if ( keyword.startsWith( "in" ) ) {
							// it's an input variable
							rowNumber = Integer.parseInt( keyword.substring( "in".length() ) );
							rowNumber -= 1; // row is zero-based
							// use consistent case
							newVarVector.addElement(
								new AggregatorVarInfo( rowNumber, value.toLowerCase() ) );
						} else if ( keyword.startsWith( "out" ) ) {
							// add -1 to note it's in the output row
							newVarVector.addElement(
								new AggregatorVarInfo( -1, value.toLowerCase() ) );
						} else {
							// it isn't an input or an output
							throw new TRIMException(
								"Expected either 'in' or 'out' after the input keyword " +
								"at line " + lineNum + "\n" +
								"but found '" + keyword + "' instead.");
						}
					} else if ( keyword.equalsIgnoreCase( "Output" ) ) {
						// this is another output row
						AggregatorVarInfo [] newVars = new AggregatorVarInfo[ newVarVector.size() ];
						newVarVector.copyInto( newVars );
						ins.addElement( newVars );
						// The finished variable list is stored before the new output name is
						// added, so ins[k] stays paired with outs[k].
						outs.addElement( value.toLowerCase() );
						newVarVector.clear();
						state = OPERATION;
					} else {
						throw new TRIMException(
							"Expected 'input' or 'output' at line " + lineNum + " but found\n" +
							"'" + line + "' instead.");
					}
				}
				break;
			} // switch for the state machine
			line = getNextLine( reader );
		} // while reading lines

		reader.close();
		reader = null;

		// reset the state to expect version again
		state = VERSION;

		// add the last set of 'ins' into the vector
		AggregatorVarInfo [] newVars = new AggregatorVarInfo[ newVarVector.size() ];
		newVarVector.copyInto( newVars );
		ins.addElement( newVars );

		// build the string/[][] arrays to pass to the initialize method
		int size = ins.size();
		AggregatorVarInfo [][] vars = new AggregatorVarInfo[size][];
		operations = new byte[ size ];
		this.outputColumnNames = new String[ size ];
		for ( int i = 0; i < size; ++i ) {
			vars[i] = (AggregatorVarInfo []) ins.get( i );
			// ops, outs and ins are indexed together; the k-th entry of each belongs to the k-th
			// output.
			operations[i] = ((Byte) ops.get( i )).byteValue();
			this.outputColumnNames[i] = (String) outs.get(i);
		}

		// and, finally, initialize
		reinitialize( inputs, outputColumnNames, vars, operations );
		// This is written after reinitialize, so the file shows wildcards expanded into the
		// columns actually used.
		writeAggregatorFormatFile( filename + ".out" );
	}

	public String translateOperation( byte b ) {
		// Only codes past the end are checked here; a negative byte fails on the array index
		// instead.
		if ( b >= operationStrings.length ) {
			throw new IllegalArgumentException(
				"Operation value '" + b + "' is greater than the size of the " +
				"operationStrings array." );
		}
		return operationStrings[ b ];
	}

	/**
	 * Sets the names of the units columns.  When set, they are sent to
	 * acceptors added afterwards as a row following the output column names.
	 */
	public void setUnitsColumnNames( String [] units ) {
		unitsColumnNames = units;
	}

	/**
	 * Writes the specified format file.
	 */
	public void writeAggregatorFormatFile( String filename ) throws IOException {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter( new FileWriter( filename ) );
			// Keywords are written in upper case, which the reader accepts because it ignores
			// case. Provider names go on '#' lines, which the reader skips.
			writer.write( "VERSION" + DELIM + "1" );
			writer.newLine();
			if ( providers != null ) {
				for ( int i = 0; i < providers.length; ++i ) {
					writer.write( "# input " + (i + 1) ); writer.write( " " );
					writer.write( providers[i].getName() );
					writer.newLine();
				}
			}
			for ( int o = 0; o < numOutputs; ++o ) {
				writer.write( "OUTPUT" + DELIM + outputColumnNames[o] );
				writer.newLine();
				writer.write( "OPERATION" + DELIM + translateOperation( operations[o] ) );
				writer.newLine();
				int numInputs = varShorthand[o].length;
				for ( int i = 0; i < numInputs; ++i ) {
					writer.write( "INPUT" + DELIM );
					if ( varShorthand[o][i][ROW] == -1 ) {
						writer.write( "out" + DELIM + outputColumnNames[varShorthand[o][i][COL]] );
					} else { // it's an input
						writer.write( "in" + (varShorthand[o][i][ROW] + 1) + DELIM +
							inputColumnNames[ varShorthand[o][i][ROW] ][ varShorthand[o][i][COL] ] );
					}
					writer.newLine();
				}
			}
		} finally { // make sure we close the writer
			if ( writer != null ) {
				writer.close();
				writer = null;
			}
		}
	}

	public static void main( String[] args ) {
		try {
			Aggregator agg = processCommandLine( args );
			if ( agg != null ) { // processing was successful
				// One array is reused for every row, so acceptors must copy anything they keep.
				double [] outs = new double[ agg.outputColumnNames.length ];
				while ( agg.aggregateNextRow( outs ) )
					;
			} else { // processing was not successful
				// The class is looked up once and cached in the static field.
				Class c = aggregatorClass;
		        if (c == null) {
		            try {
		                c = Class.forName("gov.zenleza.trim.util.Aggregator");
		            } catch (ClassNotFoundException e) {
		                throw new NoClassDefFoundError(e.getMessage());
		            }
		            aggregatorClass = c;
		        }
				// Class.toString() prefixes the name with "class ", six characters, so this leaves
				// the plain class name.
				String clsName = c.toString().substring(6);
				StringBuffer sb = new StringBuffer( "usage: java " + clsName + " <options>" );
				sb.append( "Options:\n" );
				sb.append( "   -i - (Required)  The input file(s) to read. (can use multiple times)\n" );
				sb.append( "         To specify multiple files, use this option repeatedly to specify\n" );
				sb.append( "         each file." );
				sb.append( "   -o - (Required)  The output file to write. (can use multiple times)\n" );
				sb.append( "         To specify text output with the delimiter used by the input files,\n" );
				sb.append( "         use a file that ends with 'txt'. To specify text output that is\n" );
				sb.append( "         comma delimited, use a file that ends with 'csv'. To specify HTML\n" );
				sb.append( "         output, use a file that ends with 'html'.\n" );
				sb.append( "   -f - (Required)  The format file to read.\n" );
				sb.append( "   -d - (Optional: default = \";\")  The data delimiter in the files in quotes.\n" );
				sb.append( "   -h - (Optional: header for the output file(s)\n" );
				System.err.println( sb.toString() );
				System.exit(1);
			}
		}
		catch ( Exception e ) {
			// Exceptions are printed, but main then returns normally.
			e.printStackTrace();
		}
	}
}
