/*
 * Transposes a delimited text file so that columns become rows, copying the header lines above the
 * column-name line. From the command line, main calls processCommandLine, which sets the delimiter
 * and stores the input and output paths in static fields, and then calls transposeFile.
 * transposeFile scans the file with FileScanner and reads it as raw bytes in 32 KB blocks. For
 * each chunk of columns it records each row's text and field end offsets, writes that chunk
 * transposed to a temp file, and finally joins the temp files into the output. readFile and
 * writeFile form a separate in-memory path through headerInfo and internalArray.
 */
package gov.zenleza.trim.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class for transposing a data file.  Requires that the file have one line
 * of column headers and information is separated by some type of delimiter
 * that consists of one character.
 */

public class Transposer
{
    /**
     * transposeFile matches only the first character as the field separator, while readFile treats
     * every character of the string as a separator.
     */
    protected String delimiter = ";";
    /**
     * Holds the lines before the column-name line: Strings when filled by readFile, char arrays
     * when filled by transposeFile.
     */
    protected Vector headerInfo = null;
    /**
     * Row-major field strings from readFile, written back by writeFile.
     */
    protected Object[][] internalArray = null;

    /**
     * Static so that main can pass the paths set in processCommandLine; transposeFile writes its
     * result to outputFile.
     */
    protected static String inputFile = null;
    protected static String outputFile = null;

    /**
     * Files larger than this are split into fileSize / FILE_SIZE_TO_SPLIT column chunks; a
     * 200,000,000 byte file gives 3 chunks, and a 100,000,000 byte file gives 1.
     */
    public static final long FILE_SIZE_TO_SPLIT = 64000000l;
    /**
     * Size of each raw block read in transposeFile; the unfinished part of a row carried into the
     * next read must fit within it.
     */
    public static final int BUFFER_SIZE = 32*1024;

    public void readFile(String filename)
    {
        CustomReader reader = null;
        try
        {
            FileAttributes fa = FileScanner.scanFile(filename, delimiter, true);
            reader = new CustomReader(filename);

            // read the header
            headerInfo = new Vector();
            // Lines before fa.columnNameLine are kept verbatim; with columnNameLine 3 the first
            // two lines are stored.
            for (int i=0; i<fa.columnNameLine-1; i++)
            {
                headerInfo.add(reader.readLine());
            }

            // The column-name line is counted as a row, so columnNameLine 3 and endDataLine 10
            // give 8 rows, with the names in row 0.
            int numRows = fa.endDataLine - fa.columnNameLine + 1;
            int numCols = fa.columnNames.length;
            internalArray = new Object[numRows][numCols];


            // initialize tokenizer
            StreamTokenizer st = new StreamTokenizer(reader);
            // Every character from 0 to 128 starts as a word character, and the delimiter
            // characters plus CR and LF are then made separators, so each word token is one field.
            st.resetSyntax();
            st.wordChars(0, 128);
            char[] c = delimiter.toCharArray();
            for (int i=0; i<c.length; i++)
            {
                st.whitespaceChars(c[i], c[i]);
            }
            st.whitespaceChars('\r', '\r');
            st.whitespaceChars('\n', '\n');
            // get first token
            st.nextToken();

           // read data
            for (int i=0; i<numRows; i++)
            {
                for (int j=0; j<numCols; j++)
                {
                    // sval holds the current token's text, and the following nextToken advances,
                    // so fields fill the array row by row.
                    internalArray[i][j] = st.sval;
                    st.nextToken();
                }
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                    reader = null;
                }
            }
            catch (IOException ioe)
            {
            }
        }
    }

    /**
     * Column count comes from the first row, so every row needs at least that many entries; null
     * or empty input returns null. A 2x3 array becomes 3x2 with retval[j][i] = array[i][j].
     */
    public int[][] transpose(int[][] array)
    {
        int[][] retval = (int[][])null;

        if (array != null && array.length > 0)
        {
            int numRows = array.length;
            int numCols = array[0].length;

            retval = new int[numCols][numRows];
            for (int i=0; i<numRows; i++)
            {
                for (int j=0; j<numCols; j++)
                {
                    retval[j][i] = array[i][j];
                }
            }
            return retval;
        }

        return retval;
    }

    /**
     * Same index swap as the int overload, for double arrays.
     */
    public double[][] transpose(double[][] array)
    {
        double[][] retval = (double[][])null;

        if (array != null && array.length > 0)
        {
            int numRows = array.length;
            int numCols = array[0].length;

            retval = new double[numCols][numRows];
            for (int i=0; i<numRows; i++)
            {
                for (int j=0; j<numCols; j++)
                {
                    retval[j][i] = array[i][j];
                }
            }
            return retval;
        }

        return retval;
    }

    /**
     * Same index swap for object references; the elements themselves are shared, not copied.
     */
    public Object[][] transpose(Object[][] array)
    {
        Object[][] retval = null;

        if (array != null && array.length > 0)
        {
            int numRows = array.length;
            int numCols = array[0].length;

            retval = new Object[numCols][numRows];
            for (int i=0; i<numRows; i++)
            {
                for (int j=0; j<numCols; j++)
                {
                    retval[j][i] = array[i][j];
                }
            }
            return retval;
        }

        return retval;
    }

    public void transposeFile(File file)
    {
        int numChunks = 1;
        // Only this character is compared during the byte scan.
        char delimChar = delimiter.toCharArray()[0];

        // Each byte is widened to one char with & 0xFF, so the file is handled as single-byte
        // text.
        byte[] buf = new byte[BUFFER_SIZE];
        char[] chr = new char[BUFFER_SIZE];

        FileInputStream inputStream = null;
        BufferedWriter writer = null;
        CustomReader reader = null;

        String filename = file.getAbsolutePath();

        long startTime = 0;

        try
        {
            long fileSize = file.length();
            System.out.println("fileSize = " + fileSize);
            if (file.length() > FILE_SIZE_TO_SPLIT)
            {
                // Integer division: 130,000,000 bytes gives 2 chunks.
                numChunks = (int)(fileSize / FILE_SIZE_TO_SPLIT);
            }
            System.out.println("numChunks = " + numChunks);
            // One temp file per chunk, merged in chunk order at the end.
            File[] tmpFiles = new File[numChunks];

            startTime = System.currentTimeMillis();
            FileAttributes fa = FileScanner.scanFile(filename, delimiter, true);
            System.out.println("Scan file : " +
                (System.currentTimeMillis() - startTime) + " ms.");

            System.out.println("fa.endDataLine = " + fa.endDataLine);
            System.out.println("fa.columnNameLine = " + fa.columnNameLine);
            System.out.println("fa.columnNames.length = " + fa.columnNames.length);

            // The column-name line plus the data lines; each becomes one field in every output
            // line.
            int numRows = fa.endDataLine - fa.columnNameLine + 1;
            // FileScanner counts only lines that end in '\n', so a last row without a line break
            // is added here.
            inputStream = new FileInputStream(file);
            inputStream.skip(fileSize - 1);
            if (inputStream.read() != '\n')
            {
                numRows++;
            }
            inputStream.close();
            int numCols = fa.columnNames.length;
            System.out.println("numRows = " + numRows + " numCols = " + numCols);

            // Columns are split evenly by integer division, and the last chunk also takes the
            // remainder.
            int numColsToRead = numCols / numChunks;
            System.out.println("numColsToRead = " + numColsToRead);

            headerInfo = new Vector();

            // Each chunk rereads the whole file from the start but keeps only its own columns in
            // memory.
            for (int chunk=0; chunk<numChunks; chunk++)
            {
                startTime = System.currentTimeMillis();
                inputStream = new FileInputStream(file);

                int numRead = 0;
                int leftover = 0;
                int lastDelim = 0;
                // groupStart and groupEnd bound the chunk's slice of the current row, and
                // lastDelim marks the last delimiter seen; all are indexes into chr and are
                // rebased after each block.
                int groupStart = 0;
                int groupEnd = 0;
                int lineStart = 0;
                int groupSize = 0;
                // Line numbers start at 1, so the header loop stops once lineNum reaches
                // fa.columnNameLine.
                int lineNum = 1;
                int pos = 0;
                boolean crAtBlockEnd = false;

                /////////////////////////////////////////////
                // skip header
                /////////////////////////////////////////////
                System.out.println("chunk = " + chunk);
                // Header lines are looked for only in this first block, so they must all lie
                // within the first 32 KB.
                numRead = inputStream.read(buf, 0, BUFFER_SIZE);
                for (int i=numRead-1; i>=pos; i--)
                {
                    // pos is 0 here, so the whole block is converted.
                    chr[i] = (char)(buf[i] & 0xFF);
                }

                for (pos = 0; pos < numRead; pos++)
                {
                    if (lineNum >= fa.columnNameLine)
                        break;

                    if (chr[pos] == '\n')
                    {

                        // Only chunk 0 records header lines, since only the first temp file writes
                        // them.
                        if (chunk == 0)
                        {
                            char[] newArray = (char[])null;
                            if (pos != lineStart)
                            {
                                // A '\r' just before '\n' is left out.
                                int end = (chr[pos-1] == '\r') ? pos-1 : pos;
                                newArray = new char[end-lineStart];
                                System.arraycopy(chr, lineStart, newArray, 0,
                                    end-lineStart);
                            }
                            else
                            {
                                newArray = new char[1];
                                newArray[0] = ' ';
                            }
                            headerInfo.add(newArray);
                            System.out.println("HEADER " + new String(newArray));
                        }
                        // A '\r' right after '\n' is consumed as part of the same line break.
                        if (pos < numRead && chr[pos+1] == '\r')
                        {
                            pos++;
                        }
                        lineStart = pos+1;
                        lineNum++;
                    }
                }

                // The unread rest of the block is moved to the front, so the data scan starts at
                // index 0 and numRead counts only the moved bytes.
                leftover = numRead - pos;
                System.arraycopy(buf, pos, buf, 0, leftover);
                System.arraycopy(chr, pos, chr, 0, leftover);
                numRead -= pos;
                // With leftover back at 0, the conversion loop below reconverts the whole moved
                // block.
                leftover = 0;
                pos = 0;
                lineStart = 0;
                /////////////////////////////////////////////
                // end skip header
                /////////////////////////////////////////////

                /////////////////////////////////////////////
                // read data
                /////////////////////////////////////////////
                Runtime runTime = Runtime.getRuntime();

                System.out.println("Free Memory: " + runTime.freeMemory() + " bytes.");
                System.out.println("Make char and int arrays");
                // lines[r] holds only this chunk's slice of row r, from its first kept field to
                // the end of its last. tokens[r][c] is the offset in that slice where kept field c
                // ends.
                char[][] lines = new char[numRows][];
                int[][] tokens = new int[numRows][numCols];
                int currentRow = 0;
                int currentCol = 0;

                int colInFile = 0;
                // With 10 columns in 3 chunks, numColsToRead is 3, so the chunks cover columns
                // 0-2, 3-5 and 6-9.
                int firstColToRead = chunk * numColsToRead;
                int lastColToRead = firstColToRead + numColsToRead - 1;
                if (chunk == numChunks - 1)
                {
                    lastColToRead = numCols - 1;
                }
                System.out.println("firstColToRead = " + firstColToRead + " lastColToRead = " + lastColToRead);
                System.out.println("Free Memory: " + runTime.freeMemory() + " bytes.");

                while (numRead > 0)
                {
                    // Characters carried from the previous block sit before the new bytes, so
                    // numRead becomes the total valid length of chr.
                    numRead += leftover;

                    System.out.println("numRead = " + numRead);

                    // Only the newly read bytes need converting; the carried characters were
                    // already moved within chr.
                    for (int i=numRead-1; i>=leftover; i--)
                    {
                        chr[i] = (char)(buf[i] & 0xFF);
                    }

                    while (pos < numRead)
                    {
                        boolean splitLineFeed = crAtBlockEnd && chr[pos] == '\n';
                        crAtBlockEnd = false;
                        if (splitLineFeed)
                        {
                            // The '\n' of a CRLF pair whose '\r' ended the previous block.
                            lastDelim = pos + 1;
                            groupStart = pos + 1;
                            groupEnd = pos + 1;
                        }
                        else if (chr[pos] == delimChar)
                        {
                            // Columns before the chunk move groupStart past their delimiter, so the
                            // chunk's first field is measured from there.
                            if (colInFile < firstColToRead)
                            {
                                // not interested in the value, so ignore position
                                groupStart = pos + 1;
                            }
                            else if (colInFile <= lastColToRead)
                            {
                                // The stored offset is the field's end relative to groupStart;
                                // with a first field 'ab' starting at 10 and its delimiter at 12,
                                // the value is 2.
                                tokens[currentRow][currentCol] = pos - groupStart;
                                currentCol++;
                                groupEnd = pos;
                            }

                            colInFile++;
                            lastDelim = pos;
                        }
                        else if (chr[pos] == '\r' || chr[pos] == '\n')
                        {
                            // A row ends at '\r' or '\n', so data rows may end in CR, LF or CRLF.
                            if (colInFile == lastColToRead)
                            {
                                // The chunk's last field ends at the line break only when the
                                // chunk includes the file's final column.
                                tokens[currentRow][currentCol] = pos - groupStart;
                                groupEnd = pos;
                            }

                            // groupEnd excludes the delimiter or line break after the last kept
                            // field, so the slice holds just the kept fields and the delimiters
                            // between them.
                            groupSize = groupEnd - groupStart;
                            lines[currentRow] = new char[groupSize];
                            System.arraycopy(chr, groupStart, lines[currentRow], 0, groupSize);

                            if (chr[pos] == '\r' && pos + 1 < numRead && chr[pos+1] == '\n')
                            {
                                // Skipping the '\n' of a CRLF pair keeps it from being read as an
                                // empty row.
                                pos++;
                            }
                            else if (chr[pos] == '\r' && pos + 1 == numRead)
                            {
                                // A '\r' that ends the block leaves its '\n' for the next block,
                                // where splitLineFeed skips it.
                                crAtBlockEnd = true;
                            }

                            currentRow++;
                            currentCol = 0;
                            colInFile = 0;

                            lastDelim = pos + 1;
                            groupStart = pos + 1;
                            groupEnd = pos + 1;

                            System.out.println("End of line");
                            System.out.println("Free Memory: " + runTime.freeMemory() + " bytes.");
                        }
                        pos++;
                    }

                    ///////////////////////////////////////////////////////////
                    // copy remainder
                    ///////////////////////////////////////////////////////////
                    leftover = numRead - groupStart;
                    groupSize = groupEnd - groupStart;
                    System.arraycopy(chr, groupStart, chr, 0, leftover);

                    lastDelim = leftover - (numRead - lastDelim);
                    pos = leftover;
                    groupStart = 0;
                    groupEnd = groupSize;

                    // The read fills only the space after the carried text; it returns -1 at end
                    // of file, which ends the loop.
                    numRead = inputStream.read(buf, leftover, BUFFER_SIZE - leftover);
                }

                // Stores a last row that has no line break after it.
                if (leftover > 0 && currentRow < numRows)
                {
                    // With no line break, the last field runs to the end of the carried text.
                    if (colInFile == lastColToRead)
                    {
                        tokens[currentRow][currentCol] = leftover - groupStart;
                        groupEnd = leftover;
                    }
                    groupSize = groupEnd - groupStart;
                    lines[currentRow] = new char[groupSize];
                    System.arraycopy(chr, groupStart, lines[currentRow], 0, groupSize);
                    currentRow++;
                }

                /////////////////////////////////////////////
                // end read data
                /////////////////////////////////////////////

                inputStream.close();

                System.out.println("Read " + chunk + " : " + (System.currentTimeMillis() - startTime) + " ms.");

                startTime = System.currentTimeMillis();

                /////////////////////////////////////////////
                // write transposed data
                /////////////////////////////////////////////
                tmpFiles[chunk] = File.createTempFile("file", ".txt");
                System.out.println(tmpFiles[chunk].getAbsolutePath());
                writer = new BufferedWriter(new FileWriter(tmpFiles[chunk]));

                // write out header data
                for (Enumeration e = headerInfo.elements(); chunk == 0 && e.hasMoreElements();)
                {
                    // newLine comes before each header line, so the first temp file starts with a
                    // blank line.
                    writer.newLine();
                    writer.write((char[])e.nextElement());
                }

                int lastToken = 0;
                System.out.println("-------------------------------------------------");
                if (chunk == 0 && headerInfo.size() > 0)
                {
                    // Ends the last header line so the first transposed line starts on its own
                    // line.
                    writer.newLine();
                }

                // The first output line of a chunk is the first kept field of every row, joined by
                // the delimiter.
                for (int r=0; r<numRows-1; r++)
                {
                    writer.write(lines[r], 0, tokens[r][0]);
                    writer.write(delimChar);
                }
                writer.write(lines[numRows-1], 0, tokens[numRows-1][0]);
                writer.newLine();
                // Each later line cuts column c from every row between the ends of fields c-1 and
                // c. Row 0 skips the delimiter at lastToken, while later rows write it before
                // their field, so it separates the output values. For row 'a;bb;c' with ends 1, 4
                // and 6, column 1 of row 0 writes 'bb'.
                for (int c=1; c<=lastColToRead-firstColToRead; c++)
                {
                    lastToken = tokens[0][c-1];
                    writer.write(lines[0], lastToken + 1, tokens[0][c] - lastToken - 1);

                    for (int r=1; r<numRows; r++)
                    {
                        lastToken = tokens[r][c-1];
                        writer.write(lines[r], lastToken , tokens[r][c] - lastToken);
                    }

                    writer.newLine();
                }
                writer.close();
                /////////////////////////////////////////////
                // end write transposed data
                /////////////////////////////////////////////

                System.out.println("Write " + chunk + " : " + (System.currentTimeMillis() - startTime) + " ms.");
            }
            // Temp files are appended in chunk order, so the output lists chunk 0's columns first.
            writer = new BufferedWriter(new FileWriter(outputFile));
            for (int i=0; i<tmpFiles.length; i++)
            {
                reader = new CustomReader(tmpFiles[i]);
                String line = reader.readLine();
                while (line != null)
                {
                    writer.write(line);
                    writer.newLine();
                    line = reader.readLine();
                }
                reader.close();
                // Each temp file is deleted as soon as its lines are copied.
                tmpFiles[i].delete();
            }
            writer.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                    inputStream = null;
                }
                if (writer != null)
                {
                    writer.close();
                    writer = null;
                }
            }
            catch (IOException ioe)
            {
            }
        }
    }

    private static void printUsage()
    {
        // substring(6) removes the 'class ' prefix, leaving the fully qualified class name.
        String clsName = Transposer.class.toString().substring(6);
        StringBuffer sb = new StringBuffer("usage: java " + clsName + " <options>");
        sb.append("Options:\n");
        sb.append("   -i - (Required)  The input file to read.\n");
        sb.append("   -o - (Required)  The output file to write.\n");
        sb.append("   -d - (Optional: default = \",\")  The data delimiter in the files in quotes.\n");
        System.err.println(sb.toString());
    }

    /**
     * -i, -o and -d each take the following token as their value. An unrecognized token makes the
     * result null, but parsing continues so every problem is reported.
     */
    private static Transposer processCommandLine(String[] args)
    {
        int len = args.length;

        boolean[] requiredArgs = new boolean [2];

        Transposer retval = new Transposer();
        // process flags
        for (int i = 0; i < len; i++)
        { // for each token

            String option = args[i];
            if (option.equals("-i"))
            {
                inputFile = args[++i];
                requiredArgs[0] = true;
            }
            else if (option.equals("-o"))
            {
                outputFile = args[++i];
                requiredArgs[1] = true;
            }
            else if (option.equals("-d"))
            {
                retval.delimiter = args[++i];
            }
            else
            {
                System.err.println("Unrecognized argument '" + args[i] + "'.");
                retval = null;
            }
        }

        // check for required files
        if (requiredArgs[0] == false)
        {
            System.err.println("Input file is required using -i option.");
            retval = null;
        }
        if (requiredArgs[1] == false)
        {
            System.err.println("Output file is required using -o option.");
            retval = null;
        }
        return retval;
    }

    /**
     * Writes the headerInfo lines and then the internalArray rows with no trailing delimiter. It
     * expects the String header entries that readFile stores, because each element is cast to
     * String.
     */
    public void writeFile(String filename)
    {
        BufferedWriter writer = null;

        try
        {
            writer = new BufferedWriter(new FileWriter(filename));

            if (headerInfo != null)
            {
                int size = headerInfo.size();
                for (int i=0; i<size; i++)
                {
                    writer.write((String)headerInfo.elementAt(i));
                    writer.newLine();
                }
            }

            if (internalArray != null && internalArray.length > 0)
            {
                int numRows = internalArray.length;
                int numCols = internalArray[0].length;
                for (int i=0; i<numRows; i++)
                {
                    for (int j=0; j<numCols-1; j++)
                    {
                        writer.write(internalArray[i][j].toString());
                        writer.write(delimiter);
                    }
                    writer.write(internalArray[i][numCols-1].toString());
                    writer.newLine();
                }
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            try
            {
                if (writer != null)
                {
                    writer.close();
                    writer = null;
                }
            }
            catch (IOException ioe)
            {
            }
        }
    }

    public static void main(String[] args)
    {
        // Fewer than four arguments cannot hold both -i and -o with their values.
        if (args.length < 4)
        {
            printUsage();
            System.exit(1);
        }

        Transposer t = processCommandLine(args);
        if (t == null)
        {
            printUsage();
            System.exit(1);
        }

        // The command line uses only the streaming transposeFile path, not readFile or writeFile.
        t.transposeFile(new File(inputFile));

        System.out.println("File '" + outputFile + "'written successfully.");
    }
}
