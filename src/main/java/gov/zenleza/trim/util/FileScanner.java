package gov.zenleza.trim.util;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

/**
 *	Scans files to determine the attributes of a certain data file
 *
 */
public class FileScanner
{

	//=================
	// Static fields
	//=================
	protected static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
	protected static SimpleDateFormat fullDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
	protected static SimpleDateFormat hhmmDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm z");
	protected static SimpleDateFormat hhDateFormat = new SimpleDateFormat("MM/dd/yyyy HH z");


	/**
	 * Shared by all callers. retrieveRow leaves the reader open between calls so forward reads
	 * continue where the last call stopped, and currentRow counts the lines it has consumed.
	 */
	private static CustomReader reader = null;
	private static int currentRow = 0;
	private static final int BUFFER_SIZE = 42768;
	/**
	 * This counts matching comparisons, not lines. The first line of a run only sets lastTokens,
	 * so the search stops on the third consecutive line with the same token count.
	 */
	private static final int NUMBER_OF_CONSECUTIVE_LINES = 2;

	/**
	 *	Retrieve the last row
	 * @param fileName the name of the file
	 * @return the last row
	 * @exception java.io.IOException
	 */
	public static String retrieveLastRow(String fileName) throws java.io.IOException
	{
		if ( (fileName==null) || (fileName.trim().length()==0) )
			throw new IllegalArgumentException("The file name cannot be empty");

		String lastLine = null;
		String currentLine = null;

		try
		{
			// make sure we always start from the beginning
			if (reader!=null)
			{
				reader.close();
				reader = null;
			}

			reader = new CustomReader(fileName);

			currentLine = reader.readLine();

			while (currentLine!=null)
			{
				lastLine = currentLine;
				currentLine = reader.readLine();
			}
			// Returns null for an empty file. The finally block leaves reader null, so the next
			// retrieveRow reopens at line 1.
			return lastLine;
		}
		finally
		{
			if (reader!=null)
			{
				reader.close();
				reader = null;
			}
		}
	}
	/**
	 *	Retrieves a row of a file, reusing the open reader when reading forward
	 * @param fileName the name of the file
	 * @param row the number of the row to read
	 * @param keepOpen keeps the reader referenced if true, otherwise closes when it finishes
	 * @return the line
	 * @exception java.io.IOException
	 */
	public static String retrieveRow(String fileName, int row, boolean keepOpen) throws java.io.IOException
	{
		if ( (fileName==null) || (fileName.trim().length()==0) )
			throw new IllegalArgumentException("The file name cannot be empty");

		if (row<0)
			throw new IllegalArgumentException("The rowm number cannot be < 0. :"+row);

		// Rows are 1-based, and a fresh reader returns line 1 for row 0 or row 1. The reader only
		// moves forward, so an earlier or the same row means reopening the file.
		if ( (row<=currentRow) && (reader!=null) )
		{
			reader.close();
			reader = null;
		}

		if (reader==null)
		{
			reader = new CustomReader(fileName);
			currentRow = 0;
		}

		// Every call consumes at least one line, which is why a row equal to currentRow reopens
		// the file above.
		String line = reader.readLine();
		++currentRow;
		while ( (currentRow < row) && (line!=null) )
		{
			line = reader.readLine();
			++currentRow;
		}

		// At end of file the reader is dropped, so the next call starts again at line 1.
		if (line==null || !keepOpen)
		{
			reader.close();
			reader = null;
		}

		return line;
	}

	/**
	 *	Scans a file to determine its characteristics
	 * @param fileName the name of the file
	 * @param delimiter the delimiter string
	 * @param hasColumnNames true if the file starts with column names (the next row is assumed to be a row of units, but if it not then it is ignored)
	 * @return the file attributes
	 * @exception java.io.IOException
	 */
	public static FileAttributes scanFile(String fileName, String delimiter, boolean hasColumnNames) throws java.io.IOException
	{
		FileAttributes attr = new FileAttributes();
		int numDelimiters = 0;
		int lastTokens = 0;
		int numNonEmptyTokens = 0;
		int numValidTokensPerLine = -1;
		int row=-1;
		int col = 0;
		int numLinesSame = 0;
		DList lineTokens = new DList();
		File file = new File(fileName);
		CustomReader reader = new CustomReader(file);
		String line=null;
		attr.fileName = fileName;
		attr.delimiter = delimiter;
		attr.hasColumnNames = hasColumnNames;
		int lineNum = 0;
		boolean searchingForData = true;
		// This scan splits on the first delimiter character only. The StringTokenizer passes below
		// treat every character of delimiter as a separator.
		char delimChar = delimiter.charAt(0);
		byte[] bytes = new byte[BUFFER_SIZE];
		char[] chars = new char[BUFFER_SIZE];
		int lineStart = 0;
		int tokenStart = 0;
		int pos = 0;
		int numRead = 0;
		int leftover = 0;
		FileInputStream fis = new FileInputStream(file);
		numRead = fis.read(bytes, 0, BUFFER_SIZE);
		// A last line without a trailing '\n' is never counted.
		while (numRead > 0)
		{
			numRead += leftover;
			// A plain cast from byte to char is enough to find '\n' and a single-byte delimiter.
			// Indices below pos hold the partial line carried over from the previous chunk, so
			// they are kept.
			for (int i=numRead-1; i>=pos; i--)
			{
				chars[i] = (char)bytes[i]; // pos is offset by whatever was left over in previous buffer
			}
			while (pos < numRead)
			{
				if (chars[pos]=='\n')
				{
					// A '\r' from a CRLF ending is not part of the last token.
					++lineNum;
					lineStart = pos+1;
					// count the last token of the line if it is not empty
					int tokenEnd = (pos > tokenStart && chars[pos-1] == '\r') ? pos-1 : pos;
					if ( (tokenEnd - tokenStart) > 0)
					{
						++numNonEmptyTokens;
					}

					if (searchingForData)
					{
						// A line is data-like when it has more than one delimiter and as many
						// non-empty tokens as the line before. Its token count must also equal the
						// delimiter count (trailing delimiter or one empty field) or exceed it by
						// one. For example, 10,20,30 has 2 delimiters and 3 tokens.
						if (numNonEmptyTokens==lastTokens
								&& (numDelimiters > 1)
								&& ( (numDelimiters==numNonEmptyTokens)
									|| (numDelimiters==numNonEmptyTokens-1) ) )
						{
							++numLinesSame;
							if (numLinesSame >= NUMBER_OF_CONSECUTIVE_LINES)
							{
								numValidTokensPerLine = numNonEmptyTokens;
								searchingForData = false;
							}
						}
						else
						{
							numLinesSame = 0;
						}
					}
					tokenStart = lineStart;
					lineTokens.add(new Integer(numNonEmptyTokens));
					numDelimiters = 0;
					lastTokens = numNonEmptyTokens;
					numNonEmptyTokens = 0;
				}
				else if (chars[pos]==delimChar)
				{
					++numDelimiters;
					if ( (pos - tokenStart) > 0)
					{
						++numNonEmptyTokens;
					}
					tokenStart = pos + 1;
				}
				++pos;
			}
			// left over bytes
			leftover = numRead - lineStart;
			System.arraycopy(chars, lineStart, chars, 0, leftover);

			lineStart = 0;
			// tokenStart moves with the copied partial line and becomes the old tokenStart minus
			// lineStart.
			tokenStart = leftover-(numRead-tokenStart);
			pos = leftover;
			// The next chunk is read in after the carried bytes. A line longer than BUFFER_SIZE
			// leaves no room, so the read returns 0 and the loop ends.
			numRead = fis.read(bytes, leftover, BUFFER_SIZE-leftover);
		}
		fis.close();
		attr.numValuesPerLine = numValidTokensPerLine;
		if (numValidTokensPerLine==-1)
			throw new IllegalArgumentException(
								"The file '"
								+file.getAbsolutePath()
								+"'\ndoes not have recognizable data that "
								+"is delimited with '"
								+delimiter
								+"'.\nThere must be at least "
								+"two lines in a row that have the\nsame number of "
								+"delimiters.");

		// Rows are 1-based line numbers, walked in file order against lineTokens. columnNameLine
		// is the first line with the data token count, which is the first data line when the file
		// has no header.
		row = 0;
		DListIterator iter = null;

		// find line with column names (or first data row)
		iter = lineTokens.begin();
		while ( (!iter.atEnd()) )
		{
			int i = ((Integer)iter.get()).intValue();
			++row;
			if (i==numValidTokensPerLine)
			{
				break;
			}
			else
				iter.advance();
		}
		attr.columnNameLine = row;

		// go past column name line
		iter.advance();

		// find line with data
		while ( (!iter.atEnd()) )
		{
			int i = ((Integer)iter.get()).intValue();
			++row;
			if (i==numValidTokensPerLine)
			{
				break;
			}
			else
				iter.advance();
		}
		attr.startDataLine = hasColumnNames ? row : attr.columnNameLine;

		iter.advance(); // go past start data line

		// find last line of data
		lastTokens = numValidTokensPerLine;
		while ( (!iter.atEnd() ) )
		{
			int i = ((Integer)iter.get()).intValue();
			++row;
			if (i==numValidTokensPerLine)
			{
				iter.advance();
				continue; // consume rest of data
			}
			// wrong number of tokens (or last line)
			--row;
			break;
		}
		attr.endDataLine = row;

		line = null;
		// get column names (if necessary) and units (if available)
		if (hasColumnNames)
		{
			reader = new CustomReader(file);
			// find line with column names
			for (row=1; row <= attr.columnNameLine; ++row)
			{
				line = reader.readLine();
				if (line==null)
					break;
			}
			if (line==null)
				throw new java.io.IOException("Could not find column names on line "+attr.columnNameLine+" .");
			// StringTokenizer drops empty fields, so the names line up with non-empty tokens only.
			StringTokenizer st = new StringTokenizer(line, delimiter);
			attr.columnNames = new String[st.countTokens()];
			col = 0;
			while (st.hasMoreTokens())
			{
				attr.columnNames[col++] = st.nextToken().trim();
			}
			// check if a line of units follows
			line = reader.readLine();
			if (line!=null) // then there might be a line of units
			{
				st = new StringTokenizer(line, delimiter);
				String token = null;
				for (int k=0; st.hasMoreTokens() && (k<3); ++k) // skip the first three tokens
					token = st.nextToken();
				// try to convert to a double
				try
				{
					// Any token after the third that does not parse as a double marks this line as
					// units. A line with three or fewer tokens is taken as data.
					attr.hasUnits = false;
					while (st.hasMoreTokens())
					{
						token = st.nextToken().trim();
						java.lang.Double.parseDouble(token);
					}
				}
				catch (NumberFormatException nfe)
				{
					// have units
					attr.hasUnits = true;
					// data starts after the units row
					++attr.startDataLine;
					// The array is sized by columnNames, so extra unit tokens are dropped and
					// missing ones stay null.
					attr.units = new String[attr.columnNames.length];
					st = new StringTokenizer(line, delimiter);
					for (int i=0; (i<attr.units.length)&&st.hasMoreTokens(); ++i)
					{
						attr.units[i] = st.nextToken().trim();
					}
				}
			}
			reader.close();
			reader = null;
		}
		return attr;
	}

	/**
	 *	Finds number of delimiters in string
	 */
	private static int getNumDelimiters(String str, String delimiter)
	{
		int retval = 0;
		// Counts every occurrence of each delimiter character. A character listed twice in
		// delimiter is counted twice.
		if (str==null) return retval;

		char[] kinds = delimiter.toCharArray();
		char[] array = str.toCharArray();
		for (int i=kinds.length-1; i>=0; --i)
		{
			for (int j=array.length-1; j>=0; --j)
			{
				if (array[j]==kinds[i])
					++retval;
			}
		}
		return retval;
	}
	/**
	 *	Scans the given file and prints its attributes.
	 * <p>
	 * @param args The command line arguments.
	 */
	public static void main(String[] args)
	{
		if (args.length<3)
		{
			System.err.println("usage: gov.zenleza.trim.util.FileScanner <filename> <delimiter> <have column names>");
			System.exit(1);
		}
		try
		{
			// Only the exact string "true" enables column names.
			FileAttributes fa = scanFile(args[0], args[1], (args[2].equals("true")));
			System.out.println("fa.fileName = "+fa.fileName);
			System.out.println("fa.delimiter = "+fa.delimiter);
			System.out.println("fa.hasColumnNames = "+fa.hasColumnNames);
			if (fa.columnNames!=null)
				for (int i=0; i<fa.columnNames.length; ++i)
					System.out.println("fa.columnNames["+i+"] = "+fa.columnNames[i]);
			System.out.println("fa.numValuesPerLine = "+fa.numValuesPerLine);
			System.out.println("fa.columnNameLine = "+fa.columnNameLine);
			System.out.println("fa.startDataLine = "+fa.startDataLine);
			System.out.println("fa.endDataLine = "+fa.endDataLine);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
