/*
 * Reads a delimited text file whose first three columns are a date, a time and a time zone and
 * whose remaining columns are numbers, and serves values from it by time or by row step. The
 * constructor checks the file, turns a literal backslash-t in the delimiter into a tab, and has
 * scanFileForData find the header row, the first data row, the time format, the start and end
 * times and the last step. getValue and getStep look rows up in a circular buffer of parsed lines.
 * That buffer is filled lazily through getValuesFromFile or getValuesFromFileByTimeStep and
 * parseLine, all sharing reader, the buffer indices and lastTimeRead. A request earlier than the
 * oldest buffered row closes the reader, empties the buffer and rereads the file from the first
 * data row.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.main.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * <p>A class for behind the scenes management of delimited input files.
 * Lines read from the file are kept in circular buffers.</p>
 */

class InputFileManager {
    /**
     * Absolute path from the constructor; the file is reopened by this name each time the buffer
     * has to be refilled from the start.
     */
    protected String fileName;
    /**
     * Every character of this string is a separate delimiter, both for StringTokenizer and for
     * getNumDelimiters.
     */
    protected String delimiter = ";";
    /**
     * Trimmed tokens of the header row, including the date, time and zone headings, so each parsed
     * row holds columnNames.length - 3 values.
     */
    protected transient String[] columnNames = null;
    protected transient long startingTime = 0;
    protected transient long endingTime = 0;
    /**
     * Counts the lines read after the first data row while scanFileForData walks to the last data
     * row.
     */
    protected transient int endingTimeStep = 0;
    /**
     * Zero-based row of the header, found by scanFileForData.
     */
    protected transient int columnNameRow = -1;
    /**
     * Zero-based row of the first data line; each reopen skips this many lines before parsing.
     */
    protected transient int startDataRow = -1;
    /**
     * Token count shared by the run of matching lines found in the scan; parseLine accepts only
     * lines whose delimiter count equals this or is one less.
     */
    protected transient int numValidTokensPerLine = -1;
    /**
     * Kept open between calls so reading resumes where it stopped; null means the next fill
     * reopens the file at the first data row.
     */
    protected BufferedReader reader = null;

    /**
     * Replaced during the scan by one of the three static formats, chosen from the number of
     * colons in the first data row's time.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss z" );
    protected static SimpleDateFormat fullDateFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss z" );
    protected static SimpleDateFormat hhmmDateFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm z" );
    protected static SimpleDateFormat hhDateFormat = new SimpleDateFormat( "MM/dd/yyyy HH z" );

    /**
     * Parallel circular buffers indexed the same way: step number, time in milliseconds, and the
     * row's values.
     */
    protected int[] timeStepBuffer;
    protected long[] timeBuffer;
    protected double[][] valueBuffer;
    /**
     * Entries run from bufferStart up to but not including bufferEnd, and equal indices mean
     * empty. A full buffer drops its oldest entry, so it holds at most numLinesToBuffer - 1 rows.
     */
    protected int bufferStart = 0;
    protected int bufferEnd = 0;
    /**
     * Read when the buffers are sized in the constructor and again on every index wrap.
     */
    protected static int numLinesToBuffer = 30;

    /**
     * <p>This fills out the starting time and ending time for later use.</p>
     *
     * @param  name The name of the file to read. This must not be null and must
     * reference a valid file. Otherwise, an IllegalArgumentException will be
     * thrown.
     * @param  delimiter The delimiter, used to separate different columns.  If
     * a tab is of interest, the character '\t' should be passed in.
     */

    public InputFileManager( String name, String delimiter ) throws IOException {
        timeStepBuffer = new int[numLinesToBuffer];
        timeBuffer = new long[numLinesToBuffer];
        valueBuffer = new double[numLinesToBuffer][];

        if ( name == null ) {
            throw ( new IllegalArgumentException(
                    "The file name cannot be null when creating an UnevenlySteppedFromFileProperty.InputFileManager" ) );
        }

        File f = new File( name );

        if ( !( f.exists() ) ) {
            throw ( new IllegalArgumentException(
                    new StringBuffer( "The file '" )
                    .append( f.getAbsolutePath() )
                    .append( "' does not exist." ).toString() ) );
        }

        if ( !( f.canRead() ) ) {
            throw ( new IllegalArgumentException( new StringBuffer( "The file '" )
                    .append( f.getAbsolutePath() )
                    .append( "' can not be read." )
                    .append( Main.ENDLINE )
                    .append( "Please check the read " )
                    .append( "permissions on the file." ).toString() ) );
        }

        fileName = f.getAbsolutePath();

        // Rewrites each two-character backslash-t sequence into a real tab. The scan runs
        // backwards so that a replacement cannot shift characters not yet checked, and the i !=
        // length - 1 test keeps charAt(i + 1) in range.
        StringBuffer delim = new StringBuffer( delimiter );

        for ( int i = delim.length() - 1; i >= 0; i-- ) {
            if ( ( delim.charAt( i ) == '\\' ) && ( i != ( delim.length() - 1 ) ) && ( delim.charAt(
                    i + 1 ) == 't' ) ) {
                delim.replace( i, i + 2, "\t" );
            }
        }

        this.delimiter = delim.toString();

        // Fills columnNames, the row indices, the time format, the start and end times and
        // endingTimeStep, or throws if no consistent data is found.
        scanFileForData( f );
    }

    /**
     * <p>Get the index of a named column relative to the first data column,
     * -1 if colName does not name a column</p>
     */
    public int getColumnIndex( String colName ) {
        int index;

        if ( ( columnNames == null ) || ( colName == null ) ) {
            return -1;
        }
        // On a match the index is shifted by 3, so index 0 names the first value column; for
        // example, "Flow" in the header Date;Time;Zone;Flow gives 3 - 3 = 0.
        for ( index = 0; index < columnNames.length; index++ ) {
            if ( columnNames[index].equals( colName ) ) {
                index -= 3;

                break;
            }
        }
        // The loop runs off the end only when nothing matched, leaving index equal to the length,
        // which is reported as -1.
        if ( index >= columnNames.length ) {
            index = -1;
        }

        return index;
    } /* getColumnIndex

*/

    /**
     * <p>Get the names of all columns in the file.  The purpose of this method
     * is to enable GUI objects to get the column names in an input file without
     * having to handle the nuances of what does into a IFMProperty.  It may
     * return null if there are no column names.</p>
     */
    public static String[] getColumnNamesFromFile( File file, String delim ) throws IOException {
        // Builds a full manager, so the whole file is scanned and validated just to read its
        // header.
        InputFileManager ifm = new InputFileManager( file.getAbsolutePath(), delim );
        String[] retval = null;

        if ( ifm.columnNames != null ) {
            // The caller gets its own copy of the names array.
            retval = new String[ifm.columnNames.length];
            System.arraycopy( ifm.columnNames, 0, retval, 0, ifm.columnNames.length );
        } /* if

           */
        return retval;
    } /* getColumnNamesFromFile

*/

    /**
     * <p>This is a hack to try to get some data out of the file for a columns
     * at a specific time step.  Becareful on count because it may not always be
     * the expected one.</p>
     *
     * @param step
     */
    protected void getStep( int step, int index, ValueAndTime returnValue ) throws PropertyException {
        if ( index < 0 ) {
            throw ( new IllegalArgumentException( new StringBuffer( "Column index = " )
                    .append( index )
                    .append( "." )
                    .append( Main.ENDLINE )
                    .append( "You should first call getColumnIndex() to set the column index." )
                    .toString() ) );
        }

        // Unlike getValue, a step outside 0..endingTimeStep is answered with NaN and
        // Long.MIN_VALUE rather than an exception.
        if ( ( step < 0 ) || ( step > endingTimeStep ) ) {
            returnValue.value = Double.NaN;
            returnValue.lastValidTime = Long.MIN_VALUE;

            return;
        } /* if

           */
        if ( ( bufferStart != bufferEnd ) && ( ( step < timeStepBuffer[( bufferEnd + numLinesToBuffer - 1 ) % numLinesToBuffer] ) || ( endingTimeStep == timeStepBuffer[( bufferEnd + numLinesToBuffer - 1 ) % numLinesToBuffer] ) ) ) {
            if ( step < timeStepBuffer[bufferStart] ) {
                try {
                    if ( reader != null ) {
                        reader.close();
                    }

                    reader = null;
                    // Emptying the buffer makes parseLine number steps from 0 again as the file is
                    // reread.
                    bufferEnd = 0;
                    bufferStart = 0;
                    getValuesFromFileByTimeStep( step );
                } catch ( IOException ioe ) {
                    throw ( new InvalidPropertyValueException( ioe.getMessage() ) );
                }
            }
        } else {
            getValuesFromFileByTimeStep( step );
        }

        // Scans forward from the oldest entry for the exact step. If no earlier slot matches, the
        // last buffered slot is used.
        if ( step != timeStepBuffer[bufferStart] ) {
            int i = 1;
            int numInBuffer = ( bufferEnd + numLinesToBuffer - bufferStart ) % numLinesToBuffer;

            while ( ( i < ( numInBuffer - 1 ) ) && ( step != timeStepBuffer[( bufferStart + i ) % numLinesToBuffer] ) ) {
                i++;
            } /* while

               */
            if ( i == ( numInBuffer - 1 ) ) {
                returnValue.value = valueBuffer[( bufferStart + i ) % numLinesToBuffer][index];
                returnValue.lastValidTime = timeBuffer[( bufferStart + i ) % numLinesToBuffer];

                return;
            } /* if

*/
            returnValue.value = valueBuffer[( bufferStart + i ) % numLinesToBuffer][index];
            // A row stays valid until one millisecond before the next row's time.
            returnValue.lastValidTime = timeBuffer[( bufferStart + i + 1 ) % numLinesToBuffer] - 1;

            return;
        } /* if

           */
        returnValue.value = valueBuffer[bufferStart][index];
        returnValue.lastValidTime = timeBuffer[( bufferStart + 1 ) % numLinesToBuffer] - 1;

        return;
    } /* getStep

*/

    private int getNumDelimiters( String str ) {
        // Counts each occurrence of every delimiter character; for example, with delimiter ";" the
        // line "a;b;c" gives 2. A null line gives 0, so parseLine rejects it.
        int retval = 0;

        if ( str != null ) {
            char[] kinds = delimiter.toCharArray();
            char[] array = str.toCharArray();

            for ( int i = ( kinds.length - 1 ); i >= 0; i-- ) {
                for ( int j = ( array.length - 1 ); j >= 0; j-- ) {
                    if ( array[j] == kinds[i] ) {
                        retval++;
                    }
                }
            }

            return retval;
        } /* if

           */
        return retval;
    }

    public String getReadableClassName( boolean plural ) {
        return ( plural ) ? "Input from File Properties" : "Input from File Property";
    }

    /**
     * <p>Get a value for the requested column at the given time.</p>
     *
     * @param  timeDesired The desired time in milliseconds
     * @param  index The requested column
     */
    protected void getValue( long timeDesired, int index, ValueAndTime returnValue ) throws InvalidPropertyValueException {
        if ( index < 0 ) {
            throw ( new IllegalArgumentException( new StringBuffer( "Column index = " )
                    .append( index )
                    .append( "." )
                    .append( Main.ENDLINE )
                    .append( "You should first call getColumnIndex() to set the column index." )
                    .toString() ) );
        }

        // Times outside the scanned start to end range are printed, marked NaN, and then reported
        // by throwing.
        if ( ( timeDesired < startingTime ) || ( timeDesired > endingTime ) ) {
            System.out.println( new StringBuffer( "time out of range " ).append( startingTime ).append( " " ).append( timeDesired ).append( " " ).append( endingTime ).toString() );
            returnValue.value = Double.NaN;
            returnValue.lastValidTime = Long.MIN_VALUE;

            Date dateDesired = new Date( timeDesired );
            Date startingDate = new Date( startingTime );
            Date endingDate = new Date( endingTime );

            throw ( new InvalidPropertyValueException(
                    new StringBuffer( "Requested time (" )
                    .append( dateDesired )
                    .append( ") out of range in file " )
                    .append( fileName )
                    .append( "\n\nData starts at " )
                    .append( startingDate )
                    .append( " and ends at " )
                    .append( endingDate )
                    .toString() ) );
        }

        // Same reuse test as in getStep, but on times: the buffer is reused if the time is before
        // the newest buffered time or the newest buffered row is the file's last. A time older
        // than the oldest entry restarts reading from the beginning of the data.
        if ( ( bufferStart != bufferEnd ) && ( ( timeDesired < timeBuffer[( bufferEnd + numLinesToBuffer - 1 ) % numLinesToBuffer] ) || ( endingTime == timeBuffer[( bufferEnd + numLinesToBuffer - 1 ) % numLinesToBuffer] ) ) ) {
            if ( timeDesired < timeBuffer[bufferStart] ) {
                try {
                    if ( reader != null ) {
                        reader.close();
                    }

                    reader = null;
                    bufferEnd = 0;
                    bufferStart = 0;
                    getValuesFromFile( timeDesired );
                } catch ( IOException ioe ) {
                    throw ( new InvalidPropertyValueException( ioe.getMessage() ) );
                }
            }
        } else {
            getValuesFromFile( timeDesired );
        }

        // Worked case with buffered times 1000, 2000 and 3000 and a request for 2500: i stops at 1
        // because 2500 < 3000, so the value comes from the 2000 row with lastValidTime 2999. A
        // request for 3000 runs i to 2, the last entry, and gives lastValidTime 3000.
        if ( timeDesired != timeBuffer[bufferStart] ) {
            int numInBuffer = ( bufferEnd + numLinesToBuffer - bufferStart ) % numLinesToBuffer;
            int i = 0;

            while ( ( i < ( numInBuffer - 1 ) ) && ( timeDesired >= timeBuffer[( bufferStart + i + 1 ) % numLinesToBuffer] ) ) {
                i++;
            } /* while

*/
            if ( i == ( numInBuffer - 1 ) ) {
                returnValue.value = valueBuffer[( bufferStart + i ) % numLinesToBuffer][index];
                returnValue.lastValidTime = timeBuffer[( bufferStart + i ) % numLinesToBuffer];

                return;
            } /* if

*/
            returnValue.value = valueBuffer[( bufferStart + i ) % numLinesToBuffer][index];
            returnValue.lastValidTime = timeBuffer[( bufferStart + i + 1 ) % numLinesToBuffer] - 1;

            return;
        } /* if

*/
        returnValue.value = valueBuffer[bufferStart][index];
        returnValue.lastValidTime = timeBuffer[( bufferStart + 1 ) % numLinesToBuffer] - 1;
    } /* getValue

*/

    private void getValuesFromFileByTimeStep( int step ) throws InvalidPropertyValueException {
        String line = null;

        try {
            // On a reopen, lastTimeRead is cleared so the ordering check starts over. Reading
            // startDataRow lines leaves the next readLine at the first data row.
            if ( reader == null ) {
                lastTimeRead = Long.MIN_VALUE;
                reader = new BufferedReader( new FileReader( fileName ) );

                for ( int i = ( startDataRow - 1 ); i >= 0; i-- ) {
                    line = reader.readLine();
                }
            } /* if

               */
            if ( bufferStart == bufferEnd ) {
                int j = 0;

                do {
                    line = reader.readLine();
                    if ( parseLine( line ) ) {
                        j++;
                    }
                } while ( j < 1 );

                do {
                    line = reader.readLine();
                    if ( parseLine( line ) ) {
                        j++;
                    }
                } while ( j < 2 );
            } /* if

               */
            while ( ( ( step > timeStepBuffer[( bufferStart + 1 ) % numLinesToBuffer] ) || ( ( ( bufferEnd + numLinesToBuffer - bufferStart ) % numLinesToBuffer ) < ( numLinesToBuffer - 1 ) ) ) && reader.ready() ) {
                line = reader.readLine();

                if ( line == null ) {
                    break;
                } /* if

                   */
                parseLine( line );
            } /* while

*/
            if ( timeStepBuffer[( bufferEnd + numLinesToBuffer - 1 ) % numLinesToBuffer] == endingTimeStep ) {
                reader.close();
                System.out.println( "closing file" );
                lastTimeRead = Long.MIN_VALUE;
                reader = null;
            }
        } catch ( IOException ioe ) {
            throw ( new InvalidPropertyValueException( ioe.getMessage() ) );
        }
    }

    public void getValuesFromFile( long time ) throws InvalidPropertyValueException {
        String line = null;

        try {
            // Same reopen-and-skip step as the step-based reader, with lastTimeRead reset for the
            // ordering check.
            if ( reader == null ) {
                lastTimeRead = Long.MIN_VALUE;
                reader = new BufferedReader( new FileReader( fileName ) );

                for ( int i = ( startDataRow - 1 ); i >= 0; i-- ) {
                    line = reader.readLine();
                }
            } /* if

*/
            if ( bufferStart == bufferEnd ) {
                int j = 0;

                do {
                    line = reader.readLine();
                    if ( parseLine( line ) ) {
                        j++;
                    }
                } while ( j < 1 );

                do {
                    line = reader.readLine();
                    if ( parseLine( line ) ) {
                        j++;
                    }
                } while ( j < 2 );
            } /* if

*/
            while ( ( ( time > timeBuffer[( bufferStart + 1 ) % numLinesToBuffer] ) || ( ( ( bufferEnd + numLinesToBuffer - bufferStart ) % numLinesToBuffer ) < ( numLinesToBuffer - 1 ) ) ) && reader.ready() ) {
                line = reader.readLine();

                if ( line == null ) {
                    break;
                } /* if

                   */
                parseLine( line );
            } /* while

*/
            if ( timeBuffer[( bufferEnd + numLinesToBuffer - 1 ) % numLinesToBuffer] == endingTime ) {
                reader.close();
                reader = null;
                System.out.println( "closing file" );
                lastTimeRead = Long.MIN_VALUE;
            }
        } catch ( IOException ioe ) {
            throw ( new InvalidPropertyValueException( ioe.getMessage() ) );
        }
    }

    long lastTimeRead = Long.MIN_VALUE;

    private boolean parseLine( String str ) throws InvalidPropertyValueException {
        int numDelims = getNumDelimiters( str );

        // Blank lines, header lines and lines with a different field count fail this test and
        // return false, so callers skip them without error.
        if ( ( numDelims == numValidTokensPerLine ) || ( ( numDelims + 1 ) == numValidTokensPerLine ) ) {
            StringTokenizer st = new StringTokenizer( str, delimiter );

            try {
                String dateStr = st.nextToken().trim();
                String timeStr = st.nextToken().trim();
                String zoneStr = st.nextToken().trim();
                int lastSlash = dateStr.lastIndexOf( '/' );

                // Exactly four characters must follow the last slash: in "03/15/2004" the slash is
                // at 5 and 5 + 5 equals the length 10, while "03/15/04" has length 8 and is
                // rejected.
                if ( ( lastSlash + 5 ) != dateStr.length() ) {
                    String errmsg = new StringBuffer( "Four digit years are required.  Invalid date at " )
                            .append( dateStr ).toString();
                    InvalidPropertyValueException exc = new InvalidPropertyValueException( errmsg );

                    throw exc;
                }

                long dateTime = dateFormat.parse( new StringBuffer( dateStr ).append( " " ).append( timeStr ).append( " " ).append( zoneStr ).toString() ).getTime();

                // Times must strictly increase; an equal or earlier time resets lastTimeRead and
                // throws.
                if ( dateTime > lastTimeRead ) {
                    lastTimeRead = dateTime;

                    double[] vals = new double[columnNames.length - 3];
                    int col = 0;

                    while ( st.hasMoreTokens() ) {
                        vals[col++] = Double.parseDouble( st.nextToken().trim() );
                    } /* while

                       */
                    if ( bufferEnd == bufferStart ) {
                        timeStepBuffer[bufferEnd] = 0;
                    } else {
                        timeStepBuffer[bufferEnd] = timeStepBuffer[( bufferEnd - 1 + numLinesToBuffer ) % numLinesToBuffer] + 1;
                    }

                    timeBuffer[bufferEnd] = dateTime;
                    valueBuffer[bufferEnd] = vals;
                    bufferEnd = ( bufferEnd + 1 ) % numLinesToBuffer;

                    // When writing fills the last free slot, the oldest entry is discarded by
                    // moving bufferStart forward.
                    if ( bufferEnd == bufferStart ) {
                        bufferStart = ( bufferStart + 1 ) % numLinesToBuffer;
                    } /* if

                       */
                    return true;
                } /* if

                   */
                String firstTime = dateFormat.format( new Date( lastTimeRead ) );
                String nextTime = new StringBuffer( dateStr )
                        .append( " " )
                        .append( timeStr )
                        .append( " " )
                        .append( zoneStr ).toString();
                String errmsg = new StringBuffer( "A date / time is out of order in file " )
                        .append( fileName )
                        .append( ": " )
                        .append( nextTime )
                        .append( " comes after " )
                        .append( firstTime ).toString();

                lastTimeRead = Long.MIN_VALUE;
                System.out.println( errmsg );

                InvalidPropertyValueException exc = new InvalidPropertyValueException( errmsg );

                throw exc;
            } catch ( ParseException pe ) {
                throw ( new InvalidPropertyValueException( pe.getMessage() ) );
            }
        } /* if

           */
        return false;
    }

    /**
     * <p>This attempts to find something that loooks like real data in the
     * file.  The data had better be in the right form and not have the white
     * space interspersed. On success, it will set the object's private members
     * so that this property thinks it is ready for business (e.g. knows where
     * to look for the data when getValue is called.)</p>
     *
     * @param  file The file.
     * @throws IOException
     */
    private void scanFileForData( File file ) throws IOException {
        // The first pass records the non-empty token count of each line in lineTokens. It stops at
        // the third line in a row with the same positive count and a delimiter count equal to that
        // count or one less.
        int numTokens = 0;
        int lastTokens = 0;
        int numDelimiters = 0;
        int row = -1;
        int col = 0;
        int numLinesSame = 0;
        StringTokenizer st = null;
        String line = null;
        DList lineTokens = new DList();

        reader = new BufferedReader( new FileReader( file ) );

        // The first line is read before the loop so that the loop condition sees it.
        line = reader.readLine();
        st = new StringTokenizer( line, delimiter );

        // Go until we don't have a line to read...
        while ( line != null ) {
            numDelimiters = getNumDelimiters( line );
            st = new StringTokenizer( line, delimiter );

            numTokens = 0;

            // Fields that are empty or only whitespace are not counted.
            for ( int i = ( st.countTokens() - 1 ); i >= 0; i-- ) {
                if ( st.nextToken().trim().length() > 0 ) {
                    numTokens++;
                }
            } /* for

               */
            lineTokens.add( new Integer( numTokens ) );

            // the number of tokens are the same and
            // there is at least one column and
            // there are an equal number of delimeters or one more than that (the final one is optional)
            if ( ( numTokens == lastTokens ) && ( numTokens > 0 ) && ( ( numDelimiters == numTokens ) || ( numTokens == ( numDelimiters + 1 ) ) ) ) {
                // numLinesSame reaches 2 only on the third consecutive matching line, because the
                // first line of a run just sets lastTokens.
                numLinesSame++;
                if ( numLinesSame >= 2 ) {
                    numValidTokensPerLine = numTokens;
                    break;
                } /* if

                   */
            } else {
                numLinesSame = 0;
            }

            lastTokens = numTokens;
            line = reader.readLine();
        } /* while

           */
        reader.close();
        if ( numValidTokensPerLine == -1 ) {
            throw ( new IllegalArgumentException( new StringBuffer( "The file '" )
                    .append( file.getAbsolutePath() )
                    .append( "'\ndoes not have recognizable data that " )
                    .append( "is delimited with '" )
                    .append( delimiter )
                    .append( "'.\nThere must be at least " )
                    .append( "two lines in a row that have the\nsame number of " )
                    .append( "delimiters." )
                    .toString() ) );
        } /* if

           */
        if ( numValidTokensPerLine < 3 ) {
            throw ( new IllegalArgumentException( new StringBuffer( "The file '" )
                    .append( file.getAbsolutePath() )
                    .append( "' only has " )
                    .append( numValidTokensPerLine )
                    .append( " column" )
                    .append( ( numValidTokensPerLine > 1 ) ? "s" : "" )
                    .append( " delimited\n" )
                    .append( "by '" )
                    .append( delimiter )
                    .append( "' in it. There must be a date column, a " )
                    .append( "time column, a time zone column,\nand at least one data column for " )
                    .append( "this file to be valid." )
                    .toString() ) );
        } /* if

           */
        // at this point we have a good matching row for the # of fields-
        // now let's find the field names
        DListIterator s;

        // The first recorded row with the agreed count is taken as the header; for counts 1, 4, 4,
        // 4 the header is row 1. The row counter starts at -1 and is raised before each test, so
        // rows are zero-based.
        s = lineTokens.begin();
        while ( !( s.atEnd() ) ) {
            int i = ( (Integer) ( s.get() ) ).intValue();

            row++;
            if ( i == numValidTokensPerLine ) {
                break;
            } /* if

               */
            s.advance();
        } /* while

           */
        columnNameRow = row;

        // Moves past the header so that the next row with the agreed count becomes the first data
        // row, row 2 in that example.
        s.advance();
        while ( !( s.atEnd() ) ) {
            int i = ( (Integer) ( s.get() ) ).intValue();

            row++;
            if ( i == numValidTokensPerLine ) {
                break;
            } /* if

               */
            s.advance();
        } /* while

           */
        startDataRow = row;

        //now let's find the column names- also the times
        reader = new BufferedReader( new FileReader( file ) );
        // The file is reopened to read the header and time range; lastTimeRead is reset for later
        // parsing.
        lastTimeRead = Long.MIN_VALUE;

        {
            row = 0;
            // Reads columnNameRow + 1 lines, so line ends on the header and row equals
            // columnNameRow + 1.
            while ( row <= columnNameRow && line != null ) {
                line = reader.readLine();
                row++;
            } /* while

*/
            st = new StringTokenizer( line, delimiter );
            columnNames = new String[st.countTokens()];

            col = 0;
            while ( st.hasMoreTokens() ) {
                columnNames[col++] = st.nextToken().trim();
            }
        }

        // OK, now we just need to read em in and set values with them
        while ( row <= startDataRow && line != null ) {
            line = reader.readLine();
            row++;
        } /* while

*/
        try {
            st = new StringTokenizer( line, delimiter );

            if ( st.hasMoreTokens() ) {
                String dateStr = st.nextToken().trim();
                int lastSlash = dateStr.lastIndexOf( '/' );

                if ( ( lastSlash + 5 ) != dateStr.length() ) {
                    String errmsg = new StringBuffer( "Four digit years are required.  Invalid date at " )
                            .append( dateStr ).toString();
                    IOException exc = new IOException( errmsg );

                    throw exc;
                }

                if ( st.hasMoreTokens() ) {
                    String timeStr = st.nextToken().trim();
                    String zoneStr = st.nextToken().trim();
                    int colonPos = timeStr.indexOf( ':' );

                    // Two colons in the time select HH:mm:ss, one selects HH:mm and none selects
                    // HH; for example "13:45" picks the HH:mm format. The chosen format is then
                    // used for every row.
                    if ( colonPos > 0 ) {
                        if ( timeStr.indexOf( ':', colonPos + 1 ) > 0 ) {
                            dateFormat = fullDateFormat;
                        } else {
                            dateFormat = hhmmDateFormat;
                        }
                    } else {
                        dateFormat = hhDateFormat;
                    }

                    Date stDate = dateFormat.parse( new StringBuffer( dateStr ).append( " " ).append( timeStr ).append( " " ).append( zoneStr ).toString() );

                    startingTime = stDate.getTime();

                    int timestep = 0;
                    String lastLine = line;

                    // Walks forward, keeping the previous line, until a blank line or the end of
                    // input; timestep counts the lines read on the way.
                    while ( reader.ready() && line != null ) {
                        if ( line.trim().length() == 0 ) {
                            line = lastLine;
                            break;
                        }

                        lastLine = line;
                        line = reader.readLine();
                        timestep++;
                    } /* while

*/
                    if ( ( line == null ) || ( line.trim().length() == 0 ) ) {
                        line = lastLine;
                    }

                    st = new StringTokenizer( line, delimiter );

                    if ( st.hasMoreTokens() ) {
                        dateStr = st.nextToken().trim();
                        if ( st.hasMoreTokens() ) {
                            timeStr = st.nextToken().trim();
                            zoneStr = st.nextToken().trim();

                            Date endDate = dateFormat.parse( new StringBuffer( dateStr ).append( " " ).append( timeStr ).append( " " ).append( zoneStr ).toString() );

                            endingTime = endDate.getTime();
                            endingTimeStep = timestep;
                        } /* if

*/
                    } /* if

*/
                } else {
                    throw new IllegalArgumentException( new StringBuffer( "Insufficient data on line: " ).append( line ).toString() );
                }
            } else {
                throw new IllegalArgumentException( new StringBuffer( "Insufficient data on line: " ).append( line ).toString() );
            }
        } catch ( ParseException pe ) {
            pe.printStackTrace();
            throw ( new IllegalArgumentException( pe.getMessage() ) );
        } finally {
            reader.close();
            reader = null;
        }

        // The end time must come after the start time, which rejects a file whose data spans only
        // one time.
        if ( endingTime <= startingTime ) {
            throw ( new IOException( new StringBuffer( "File format error at end of file " ).append( fileName ).toString() ) );
        }
    } /* scanFileForData

*/

    public static void setNumberOfLinesToBuffer( int linesToBuffer ) {
        // Changes the capacity shared by every manager.
        numLinesToBuffer = linesToBuffer;
    }
}
