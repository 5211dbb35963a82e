/*
 * Reads a delimited results file in which each data row starts with date, time and time-zone
 * tokens followed by numeric values, and answers value lookups by time or by time step.
 * scanFileForData, with FileScanner, locates the column-name row, units row and first data row,
 * and chooses the date format. It also derives the starting time, ending time and ending step;
 * parseLine and the lookups depend on those fields. Lookups share a ring buffer of recently parsed
 * rows, filled through one open reader: a request past the buffer reads forward, and one before it
 * reopens the file. getNextRow streams rows through the same reader field and keeps each row's
 * header tokens for getRowHeader. Value arrays exclude the three header columns, so indexes from
 * getIndex are shifted down by 3.
 */
package gov.zenleza.trim.util;

import com.objectspace.jgl.HashMap;

import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.StringTokenizer;

public class BufferedTRIMResultsFileReader extends BufferedDataFileReader implements DataRowProvider
{	protected CaseInsensitiveString[] columnNames;
	/**
	 * Tokens of the line directly after the column-name row, in the same column layout as
	 * columnNames.
	 */
	protected CaseInsensitiveString[] units;
	protected boolean hasUnits	= true;
	/**
	 * Zero-based step number of the last data row, counted by scanFileForData; getStep treats
	 * larger steps as out of range.
	 */
	protected int endingTimeStep;
	protected int columnNameRow;
	protected BufferedReader reader = null;

	//ring buffers holding the most recently read lines of the file
	protected int[] timeStepBuffer = new int[numLinesToBuffer];
	protected long[] timeBuffer = new long[numLinesToBuffer];
	protected double[][] valueBuffer = new double[numLinesToBuffer][];
	/**
	 * Ring buffer slots run from bufferStart up to but not including bufferEnd, modulo
	 * numLinesToBuffer; equal indexes mean empty, so at most numLinesToBuffer - 1 rows (29) are
	 * held at once.
	 */
	protected int bufferStart = 0;
	protected int bufferEnd = 0;
	/**
	 * The buffer arrays are sized from this value when an instance is created, so changing it
	 * afterwards would make the modulo arithmetic disagree with existing array lengths.
	 */
	protected static int numLinesToBuffer = 30;
	protected int lastTimeStepReturned = -1;
	protected ValueAndTime vat = new ValueAndTime();
	protected HashMap columnNameToIndex = null;
	
	protected String[] lastRowHeader = null;	//date, time, and time zone from the last getNextRow() call
	
	public BufferedTRIMResultsFileReader(String fileName, String delimiter) 
						throws IOException
	{	super(fileName, delimiter);		
	}
	/**
	 * Resetting both indexes empties the buffer, so the next lookup reopens the file and re-parses
	 * from the first data row.
	 */
	public void close()
	{	if (reader != null)
		{	try
			{	reader.close(); }
			catch (IOException ioe) {}
			bufferStart = 0;
			bufferEnd = 0;
			reader = null;	
		}
	}
	/**
	 * Needs columnNames from scanFileForData; the result holds only the value columns, without the
	 * three header columns.
	 */
	public String[] getColumnNames() throws Exception
	{	String[] cols = getVariableNamesFromFile(); 
		String[] retval = new String[cols.length];
		System.arraycopy(cols, 0, retval, 0, retval.length);	//makes copy of array
		return retval;		
	}
	/**
	 * Returns the names of the date, time and zone columns, which always occupy the first three
	 * positions.
	 */
	public String[] getHeaderColumnNames()
	{	String[] retval = new String[3];
		retval[0] = columnNames[0].toString();
		retval[1] = columnNames[1].toString();
		retval[2] = columnNames[2].toString();
		return retval;
	}
	/**
	 * Built once and then cached, so a later rescan that replaces columnNames does not rebuild it.
	 * For columns Date, Time, Zone, Flow, "flow" maps to 0, and the header names map to -3 through
	 * -1, which the lookup methods reject.
	 */
	public int getIndex(String colName)
	{	//returns -1 if varname not found
		if (columnNames != null && colName != null)
		{	if (columnNameToIndex == null)
			{	//create the map
				// The predicate compares toString values ignoring case, so a lookup for "FLOW"
				// finds the key "Flow".
				columnNameToIndex = new HashMap(new CaseInsensitivePredicate());
				int numCols = columnNames.length;
				for (int i = numCols - 1; i >= 0; --i)
					columnNameToIndex.put(columnNames[i], new Integer(i - 3));	//we subtract 3 to put the index in the context of the returned variables
			}
			Integer mappedIndex = (Integer) columnNameToIndex.get(new CaseInsensitiveString(colName));
			int index = -1;
			if (mappedIndex != null)
				index = mappedIndex.intValue();
			return index;
		}		
		return -1;
	}
	/**
	 * Reads the entire file and keeps only its final line, which is assumed to be a data row with
	 * the full number of tokens.
	 */
	public double[] getLastDataLine() 
			throws InvalidPropertyValueException, IOException
	{	BufferedReader r = new BufferedReader(new FileReader(fileName));
		String lastLine = null;
		
		String line = r.readLine();
		while (line != null)
		{	lastLine = line;
			line = r.readLine();
		}
		r.close();
		r = null;
		
		StringTokenizer st = new StringTokenizer(lastLine, delimiter);
		st.nextToken();		//date
		st.nextToken();		//time
		st.nextToken();		//time zone			
		// numValidTokensPerLine counts the three header tokens, so subtracting 3 gives the number
		// of values.
		double[] retval = new double[numValidTokensPerLine - 3];
		int i = 0;
		while (st.hasMoreTokens())
			retval[i++] = Double.parseDouble(st.nextToken().trim());		
		return retval;
	}
	/**
	 * Rows of the result follow full column positions, so entries 0 to 2 stay zero. The first data
	 * row seeds both min and max for each column, including positive infinity for an Inf token.
	 * Later rows skip Inf tokens entirely.
	 */
	public double[][] getMinAndMaxValues() 
		throws IOException
	{	int numColumns = columnNames.length;
		double[][] retval = new double[numColumns][2];	//number of columns by (min and max)
		if (startDataRow == -1)
			scanFileForData();
		BufferedReader r = null;
		try
		{	r = new BufferedReader(new FileReader(fileName));
			String line = null;
			for (int i = 1; i < startDataRow; i++)
				line = r.readLine();
			line = r.readLine();
			//here line should be the first line holding numbers
			StringTokenizer st = new StringTokenizer(line, delimiter);
			st.nextToken();		//date
			st.nextToken();		//time
			st.nextToken();		//time zone			
			for (int i = 3; i < numColumns; i++)
			{	String token = st.nextToken();
				double d = 0;
				if (token.indexOf("Inf") < 0)
					d = Double.parseDouble(token);
				else
					d = Double.POSITIVE_INFINITY;
				retval[i][0] = d;
				retval[i][1] = d;
			}
			
			line = r.readLine();
			while (line != null)
			{	st = new StringTokenizer(line, delimiter);
				st.nextToken();		//date
				st.nextToken();		//time
				st.nextToken();		//time zone				
				for (int j = 3; j < numColumns; ++j)
				{	String token = st.nextToken();
					if (token.indexOf("Inf") < 0)
					{	double d = Double.parseDouble(token);
						if (d < retval[j][0])
							retval[j][0] = d;
						if (d > retval[j][1])
							retval[j][1] = d;					
					}
				}
				line = r.readLine();
			}
			
			return retval;
		}	
		finally
		{	if (r != null)
				r.close();		
		}
	}
	public String getName()
	{	return getFilename();
	}
	/**
	 * Does not call scanFileForData, so startDataRow must already be set. At end of file the
	 * reader is closed and null is returned, so the following call starts again from the first
	 * data row.
	 */
	public double[] getNextRow() throws Exception
	{	String line = null;
		
		if (reader == null)
		{	reader = new BufferedReader(new FileReader(fileName));
			for (int i = startDataRow - 1; i >= 0; --i)
				line = reader.readLine();
		}
		else
			line = reader.readLine();
			
		if (line == null)
		{	reader.close();
			reader = null;
			return null;
		}
		
		StringTokenizer st = new StringTokenizer(line, delimiter);
		// The array length follows the token count of this line rather than the column count, so
		// short or long rows produce arrays of matching size.
		int numItems = st.countTokens() - 3;
		double[] retval = new double[numItems];
		lastRowHeader = new String[3];
		lastRowHeader[0] = st.nextToken().trim();
		lastRowHeader[1] = st.nextToken().trim();
		lastRowHeader[2] = st.nextToken().trim();
		String s = null;
		for (int i = 0; i < numItems; ++i)
		{	s = st.nextToken();
			if (s.indexOf("Inf") < 0)
				retval[i] = Double.parseDouble(s);
			else
				retval[i] = Double.POSITIVE_INFINITY;
		}
		return retval;
	}
	/**
	 * Copies names from position 3 onward; returns null when no scan has run yet.
	 */
	public String[] getVariableNamesFromFile() throws IOException
	{	String[] retval = null;
		if (columnNames != null)
		{	retval = new String[columnNames.length - 3];
			for (int i = columnNames.length - 1; i >= 3; --i)
				retval[i - 3] = columnNames[i].toString();
			return retval;
		}
		return retval;
	}
	public String[] getVariableUnitsFromFile() throws IOException
	{	String[] retval = null;
		if (units != null)
		{	retval = new String[units.length - 3];
			for (int i = units.length - 1; i >= 3; --i)
				retval[i - 3] = units[i].toString();		
			return retval;
		}
		return retval;
	}
	/**
	 * Gives the value in effect at a time step. lastValidTime is one millisecond before the next
	 * buffered row's time, so a row at 0 ms followed by one at 3600000 ms yields 3599999. For the
	 * newest buffered row, lastValidTime is that row's own time.
	 */
	protected void getStep(int step, int index, ValueAndTime returnValue) 
		 throws Exception
	{	if (index < 0)
			throw new IllegalArgumentException("Column index = " + index 
					+ "." + Main.ENDLINE + "You should first call getColumnIndex() "
					+ "to set the column index.");
		
		// Out-of-range steps produce NaN with Long.MIN_VALUE as the time instead of an exception.
		if ( (step < 0) || (step > endingTimeStep) )
		{	returnValue.value = Double.NaN;
			returnValue.lastValidTime = Long.MIN_VALUE;
			return;
		}

		
		// Reads forward when the buffer is empty or the step lies past the newest buffered step.
		if ((bufferStart == bufferEnd) 
			|| ((step > timeStepBuffer[(bufferEnd + numLinesToBuffer - 1) 
										% numLinesToBuffer])
					&& endingTimeStep != timeStepBuffer[
											(bufferEnd + numLinesToBuffer) 
											% numLinesToBuffer]))
		{	getValuesFromFileByTimeStep(step);
		}

		else if (step < timeStepBuffer[bufferStart])
		{	//need to re-create reader; reset the bufferEnd & bufferStart
			try
			{	if (reader != null)
					reader.close();
				reader = null;		//forces a new reader to be created
				bufferEnd = 0;
				bufferStart = 0;
				getValuesFromFileByTimeStep(step);
			}
			catch (IOException ioe)
			{	throw new InvalidPropertyValueException(ioe.getMessage());
			}
		}
				
		// Exact match with the oldest buffered row; the next slot's time bounds its validity.
		if (step == timeStepBuffer[bufferStart])
		{	returnValue.value = valueBuffer[bufferStart][index];
			returnValue.lastValidTime = timeBuffer[(bufferStart + 1) 
													% numLinesToBuffer] - 1;
		}
		else
		{	int i = 1;
			// Count of buffered rows, kept non-negative across wraparound: bufferStart 5 and
			// bufferEnd 2 give (2 + 30 - 5) % 30 = 27.
			int numInBuffer = (bufferEnd + numLinesToBuffer - bufferStart) 
								% numLinesToBuffer;
			// Searches positions 1 to numInBuffer - 2 for an equal step; if none matches, i stops
			// at numInBuffer - 1, which is the newest row.
			for (; i < numInBuffer - 1; ++i)
			{	if (step == timeStepBuffer[(bufferStart + i)
											% numLinesToBuffer])
					break;
			}		
			if (i == numInBuffer - 1)
			{	//at last element in buffer, return it
				returnValue.value = valueBuffer[(bufferStart + i) 
												 % numLinesToBuffer][index];
				returnValue.lastValidTime = timeBuffer[(bufferStart + i) 
														% numLinesToBuffer];
			}
			else
			{	//step falls b/w elements in buffer
				returnValue.value = valueBuffer[(bufferStart + i) 
												 % numLinesToBuffer][index];				
				returnValue.lastValidTime = timeBuffer[(bufferStart + i + 1) 
														% numLinesToBuffer] - 1;
			}
		}
	}
	/**
	 * Counts each character of str that equals any character of the delimiter string, matching how
	 * StringTokenizer treats every delimiter character as a separator. With delimiter ",\t", the
	 * string "a,b\tc" gives 2.
	 */
	private int getNumDelimiters(String str)
	{	//used to help determine whether a line is a data row
		int retval = 0;
		
		if (str != null)
		{	char[] kinds = delimiter.toCharArray();
			char[] array = str.toCharArray();
			for (int i = kinds.length - 1; i >= 0; --i)
			{	for (int j = array.length - 1; j >= 0; --j)
				{	if (array[j] == kinds[i])
						++retval;
				}
			}
			return retval;
		}
		return retval;
	}
	public String getReadableClassName(boolean plural)
	{	return plural ? "Input from File Properties" :
						"Input from File Property";
	}
	public String[] getRowHeader() throws Exception
	{	return lastRowHeader;
	}
	/**
	 * Selects the latest buffered row whose time is not after timeDesired. With rows at 0, 60000
	 * and 120000 ms and timeDesired 90000, the loop breaks at i = 1. That gives the row at 60000
	 * with lastValidTime 119999.
	 */
	protected void getValue(long timeDesired, int index, ValueAndTime returnValue) 
		 throws Exception
	{	if (index < 0)
			throw new IllegalArgumentException("Column index = " + index 
					+ "." + Main.ENDLINE + "You should first call getColumnIndex() "
					+ "to set the column index.");
		
		// startingTime and endingTime come from scanFileForData; outside that range the result is
		// NaN with Long.MIN_VALUE.
		if ( (timeDesired < startingTime) || (timeDesired > endingTime) )
		{	returnValue.value = Double.NaN;
			returnValue.lastValidTime = Long.MIN_VALUE;
			return;
		}
			
		if ( (bufferStart == bufferEnd) 
				|| ( (timeDesired > timeBuffer[(bufferEnd + numLinesToBuffer - 1) 
												% numLinesToBuffer])
					&& (endingTime != timeBuffer[(bufferEnd + numLinesToBuffer) 
											% numLinesToBuffer]) ) )
		{	getValuesFromFile(timeDesired);
		}

		else if (timeDesired < timeBuffer[bufferStart])
		{	//need to re-create reader; reset the bufferEnd & bufferStart
			try
			{	if (reader != null)
					reader.close();
				reader = null;		//forces a new reader to be created
				bufferEnd = 0;
				bufferStart = 0;
				getValuesFromFile(timeDesired);
			}
			catch (IOException ioe)
			{	throw new InvalidPropertyValueException(ioe.getMessage());
			}
		}
				
		if (timeDesired == timeBuffer[bufferStart])
		{	returnValue.value = valueBuffer[bufferStart][index];
			returnValue.lastValidTime = timeBuffer[(bufferStart + 1) 
													% numLinesToBuffer] - 1;
			return;
		}
		else
		{	int numInBuffer = (bufferEnd + numLinesToBuffer - bufferStart) 
								% numLinesToBuffer;
			int i = 0;
			for (; i < numInBuffer - 1; ++i)
			{	if (timeDesired < timeBuffer[(bufferStart + i + 1)
											% numLinesToBuffer])
					break;
			}	
	
			if (i == numInBuffer - 1)
			{	//at last element in buffer, return it
				returnValue.value = valueBuffer[(bufferStart + i) 
												 % numLinesToBuffer][index];
				returnValue.lastValidTime = timeBuffer[(bufferStart + i) 
														% numLinesToBuffer];
			}
			else
			{	//time falls b/w elements in buffer
				returnValue.value = valueBuffer[(bufferStart + i) 
												 % numLinesToBuffer][index];
				returnValue.lastValidTime = timeBuffer[(bufferStart + i + 1) 
														% numLinesToBuffer] - 1;
			}
		}
	}
	/**
	 * Uses the same row selection as the protected getValue but returns only the value; both
	 * branches pick the row at position i.
	 */
	public double getValue(long timeDesired, int index)
		throws Exception
	{	double retval = Double.NaN;
		
		if (index < 0)
			throw new IllegalArgumentException("Column index = " + index 
												+ "." + Main.ENDLINE + "You should first call getColumnIndex() "
												+ "to set the column index.");
		
		if ( (timeDesired < startingTime) || (timeDesired > endingTime) )
			return retval;
			
		if ( (bufferStart == bufferEnd) 
				|| ( (timeDesired > timeBuffer[(bufferEnd + numLinesToBuffer - 1) 
												% numLinesToBuffer])
					&& (endingTime != timeBuffer[(bufferEnd + numLinesToBuffer) 
											% numLinesToBuffer]) ) )
		{	getValuesFromFile(timeDesired);
		}

		else if (timeDesired < timeBuffer[bufferStart])
		{	//need to re-create reader; reset the bufferEnd & bufferStart
			try
			{	if (reader != null)
					reader.close();
				reader = null;		//forces a new reader to be created
				bufferEnd = 0;
				bufferStart = 0;
				getValuesFromFile(timeDesired);
			}
			catch (IOException ioe)
			{	throw new InvalidPropertyValueException(ioe.getMessage());
			}
		}

		if (timeDesired == timeBuffer[bufferStart])
		{	retval = valueBuffer[bufferStart][index];
		}
		else
		{	int numInBuffer = (bufferEnd + numLinesToBuffer - bufferStart) 
								% numLinesToBuffer;
			int i = 0;
			for (; i < numInBuffer - 1; ++i)
			{	if (timeDesired < timeBuffer[(bufferStart + i + 1)
											% numLinesToBuffer])
					break;
			}	
	
			if (i == numInBuffer - 1)
			{	//at last element in buffer, return it
				retval = valueBuffer[(bufferStart + i) 
												 % numLinesToBuffer][index];
			}
			else
			{	//time falls b/w elements in buffer
				retval = valueBuffer[(bufferStart + i) 
												 % numLinesToBuffer][index];
			}
		}
		
		return retval;
	}
	/**
	 * Fills the ring buffer until it covers the requested step or reaches end of data, and closes
	 * the reader once the newest row is the final step.
	 */
	private void getValuesFromFileByTimeStep(int step)
		throws InvalidPropertyValueException
	{	String line = null;
		
		try
		{	if (reader == null)
			{	reader = new BufferedReader(new FileReader(fileName));
				// This loop makes startDataRow - 1 reads, one fewer than getNextRow, so the next
				// readLine returns the first data row.
				for (int i = startDataRow - 1; i > 0; --i)
					line = reader.readLine();
				//at this point, the reader is positioned right before the
				//first line containing data
			}
			
			// An empty buffer needs at least one accepted row; lines that parseLine rejects by
			// delimiter count are skipped.
			if (bufferStart == bufferEnd)
			{	//get first value
				int j = 0;
				do
				{	line = reader.readLine();
					if (line == null)
						throw new InvalidPropertyValueException("No data found in file: " + fileName);
					if (parseLine(line))
						++j;
				}	while (j < 1);
			}

			// Keeps reading while the step is beyond the second-oldest buffered step or the buffer
			// holds fewer than numLinesToBuffer - 1 rows. In a full buffer, each new row drops the
			// oldest one.
			while ( ( (step
						> timeStepBuffer[(bufferStart + 1) 
													% numLinesToBuffer]) 
				|| ((bufferEnd + numLinesToBuffer - bufferStart) % 
						numLinesToBuffer < numLinesToBuffer - 1) ) 
				&& (reader.ready()) )
			{	//basically, fill the buffer, overwriting old elements 
				//until the desired step is within the starting and ending 
				//times in the buffer, or the buffer is full		
				line = reader.readLine();
				if (line == null)
					break;
				parseLine(line);
			}
			if (timeStepBuffer[(bufferEnd + numLinesToBuffer - 1) 
														% numLinesToBuffer]
					== endingTimeStep)
			{	reader.close();
				reader = null;	
			}
		}		 
		catch (IOException ioe)
		{	throw new InvalidPropertyValueException(ioe.getMessage());
		}
	}
	/**
	 * Unlike the step-based version, this one runs scanFileForData on demand when the token count
	 * is still unknown.
	 */
	public void getValuesFromFile(long time) 
		 throws Exception
	{	//fills the valueBuffer, timeBuffer and timeStepBuffer
		String line = null;
		
		try
		{	if (numValidTokensPerLine == -1)
				scanFileForData();
			if (reader == null)
			{	reader = new BufferedReader(new FileReader(fileName));
				for (int i = startDataRow - 1; i > 0; --i)
					line = reader.readLine();
				//at this point, the reader is positioned right before the
				//first line containing data
			}
			
			if (bufferStart == bufferEnd)
			{	//get first value
				int j = 0;
				do
				{	line = reader.readLine();
					if (line == null)
						throw new InvalidPropertyValueException("No data found in file: " + fileName);
					if (parseLine(line))
						++j;
				}	while (j < 1);
			}

			while ( ( (time
						> timeBuffer[(bufferStart + 1) 
													% numLinesToBuffer]) 
				|| ((bufferEnd + numLinesToBuffer - bufferStart) % 
						numLinesToBuffer < numLinesToBuffer - 1) ) 
				&& (reader.ready()) )
			{	//basically, fill the buffer, overwriting old elements 
				//until the desired time is within the starting and ending 
				//times in the buffer, or the buffer is full		
				line = reader.readLine();
				if (line == null)
					break;
				parseLine(line);
			}
			if (timeBuffer[(bufferEnd + numLinesToBuffer - 1) 
														% numLinesToBuffer]
					== endingTime)
			{	reader.close();
				reader = null;	
			}
		}		 
		catch (IOException ioe)
		{	throw new InvalidPropertyValueException(ioe.getMessage());
		}
	}
	/**
	 * Appends one data row to the ring buffer and reports whether the line was accepted. Needs
	 * numValidTokensPerLine, dateFormat and columnNames from scanFileForData.
	 */
	private boolean parseLine(String str) 
		throws InvalidPropertyValueException
	{	//return true if str had data that could be parsed
		//return false if it didn't	
		int numDelims = getNumDelimiters(str);	
		if (numValidTokensPerLine == -1)
			throw new IllegalArgumentException("numValidTokensPerLine cannot = -1!");
		// With numValidTokensPerLine = 5, "d,t,z,1,2" has 4 delimiters and "d,t,z,1,2," has 5;
		// both pass, while header or blank lines usually fail.
		if (numDelims != numValidTokensPerLine && (numDelims + 1) != numValidTokensPerLine)
			return false;
		//a data line may or may not end with a trailing delimiter, so both
		//counts are accepted
		
		StringTokenizer st = new StringTokenizer(str, delimiter);
		
		try
		{	//get time

			String dateStr = st.nextToken().trim();
			String timeStr = st.nextToken().trim();
			String zoneStr = st.nextToken().trim();
			
			String hardDateStr = dateStr + " " + timeStr + " " + zoneStr;
			// The three header tokens are rejoined with spaces to match the pattern of dateFormat
			// chosen in scanFileForData.
			long dateTime = dateFormat.parse(hardDateStr).getTime();
		
			double[] vals = new double[columnNames.length - 3];
			int col = 0;
			while (st.hasMoreTokens())
			{	String s = st.nextToken().trim();
				// Inf and NaN tokens are mapped directly before the generic parse.
				if (s.indexOf("Inf") > -1)
				{	vals[col++] = Double.POSITIVE_INFINITY;
					continue;
				}
				if (s.indexOf("NaN") > -1)
				{	vals[col++] = Double.NaN;
					continue;
				}
				
				vals[col++] = Double.parseDouble(s);
			}
			// Steps count from 0 for the first row put into an empty buffer, and each later row
			// adds 1 to its predecessor.
			if (bufferEnd == bufferStart)
				timeStepBuffer[bufferEnd] = 0;
			else
				timeStepBuffer[bufferEnd] = timeStepBuffer[(bufferEnd 
						- 1 + numLinesToBuffer) % numLinesToBuffer] + 1;
			timeBuffer[bufferEnd] = dateTime;
			valueBuffer[bufferEnd] = vals;
			bufferEnd = (bufferEnd + 1) % numLinesToBuffer;
			// When the write index catches up with the oldest slot, the oldest row is dropped so
			// the buffer never looks empty while full.
			if (bufferEnd == bufferStart)
				bufferStart = (bufferStart + 1) % numLinesToBuffer;
			return true;		
		}
		catch (ParseException pe)
		{	pe.printStackTrace();
			throw new InvalidPropertyValueException(pe.getMessage());
		}		
	}
	/**
	 * Derives the file layout and time range from scratch and finishes with reader closed and
	 * null, so any reader already open through getNextRow or the lookup buffer is dropped.
	 */
	protected void scanFileForData() throws IOException
	{	int row = -1;
		int col = 0;
		String line = null;
		
		reader = new BufferedReader(new FileReader(fileName));		

		FileAttributes attr = FileScanner.scanFile(fileName, delimiter, true);
		columnNameRow = attr.columnNameLine;
		startDataRow = attr.startDataLine;
		numValidTokensPerLine = attr.numValuesPerLine;

		reader = new BufferedReader(new FileReader(fileName));
		
		//get to the line with the column names
		line = reader.readLine();
		// Rows are counted from 1, matching the columnNameLine and startDataLine values from
		// FileScanner.
		row = 1;
		while (row < columnNameRow)
		{	if (line == null)
				break;
			line = reader.readLine();
			++row;
		}
		StringTokenizer st = new StringTokenizer(line, delimiter);
		columnNames = new CaseInsensitiveString[st.countTokens()];
		col = 0;
		while (st.hasMoreTokens())
			columnNames[col++] = new CaseInsensitiveString(st.nextToken().trim()); 	
		// The units row is taken to be the line directly after the column names; hasUnits is not
		// consulted.
		line = reader.readLine();
		++row;		
		st = new StringTokenizer(line, delimiter);
		units = new CaseInsensitiveString[st.countTokens()];
		col = 0;
		while (st.hasMoreTokens())
			units[col++] = new CaseInsensitiveString(st.nextToken().trim());
			
		//get to first line with data
		while (row < startDataRow)
		{	if (line == null)
				break;
			line = reader.readLine();
			++row;
		}
			
		try
		{	st = new StringTokenizer(line, delimiter);
			if (!st.hasMoreTokens())
				throw new IllegalArgumentException("File: " + fileName + " :Insufficient data on line: " + line);
			String dateStr = st.nextToken().trim();
			if (!st.hasMoreTokens())
				throw new IllegalArgumentException("File: " + fileName + " :Insufficient data on line: " + line);
			String timeStr = st.nextToken().trim();
			String zoneStr = st.nextToken().trim();
			// The colon count in the time token picks the format: "12:30:00" uses fullDateFormat,
			// "12:30" uses hhmmDateFormat, and "12" uses hhDateFormat.
			int colonPos = timeStr.indexOf(':');
			if (colonPos > 0)
			{	//see if there is another one
				if (timeStr.indexOf(':', colonPos + 1) > 0)
					dateFormat = fullDateFormat;
				else
					dateFormat = hhmmDateFormat;
			}
			else
				dateFormat = hhDateFormat;
			Date stDate = dateFormat.parse(dateStr + " " + timeStr + " " + zoneStr);
			startingTime = stDate.getTime();

			//now get the next line and figure out the time step interval
			line = reader.readLine();
			if (line != null)
			{	st = new StringTokenizer(line, delimiter);
				if (!st.hasMoreTokens())
					throw new IllegalArgumentException("Insufficient data on line: " + line);
				String nextDateStr = st.nextToken().trim();
				if (!st.hasMoreTokens())
					throw new IllegalArgumentException("Insufficient data on line: " + line);
				String nextTimeStr = st.nextToken().trim();
				String nextZoneStr = st.nextToken().trim();	
				Date nextDate = dateFormat.parse(nextDateStr + " " + nextTimeStr + " " + nextZoneStr);		
				// Interval between the first two data rows; rows at 00:00 and 01:00 give 3600000
				// ms.
				timeStepInterval = nextDate.getTime() - startingTime;
			}

			//okay, done getting startingTime and time step interval
			//now move to end and find end time and time step
			int timestep = 0;
			// For data rows r1, r2 and r3, line starts at r2. The loop ends with timestep 1 or 2
			// and, after the adjustment below, endingTimeStep is 2, the zero-based index of r3.
			String lastLine = line;
			while ( (reader.ready()) && (line != null) )
			{	lastLine = line;
				line = reader.readLine();
				++timestep;
			}
			//line is either null or the last line in the file
			if (line == null)
				line = lastLine;
			else
				++timestep;

			// lastLine is null only when no second data row exists, so the single row is both
			// start and end.
			if (lastLine == null)
			{	//only one line
				endingTime = startingTime;
				endingTimeStep = 0;
			}
			else
			{	st = new StringTokenizer(line, delimiter);
				if (st.hasMoreTokens())
				{	String endDateStr = st.nextToken().trim();
					if (st.hasMoreTokens())
					{	String endTimeStr = st.nextToken().trim();
						String endZoneStr = st.nextToken().trim();	
						Date endDate = dateFormat.parse(endDateStr + " " + endTimeStr + " " + endZoneStr);	
						endingTime = endDate.getTime();
						endingTimeStep = timestep;
					}
				}
			}
		}
		catch (ParseException pe)
		{	pe.printStackTrace();
			throw new IllegalArgumentException(pe.getMessage());
		}
		finally
		{	reader.close();
			reader = null;
		}
	}
}
