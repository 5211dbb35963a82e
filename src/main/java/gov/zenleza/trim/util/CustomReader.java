package gov.zenleza.trim.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 *  An attempt at a more time-efficient FileReader
 *  Read from the input stream in multi-character blocks.
 *
 *  Inherits from FileInputStream to get the needed
 *  methods for the rest of the application, but
 *  it isn't really functional as a FileInputStream.
 *
 **/
public class CustomReader extends FileInputStream
{
    /**
     * Each byte becomes one char with no charset decoding.
     */
    protected final static int BUFFER_SIZE = 42768;

    protected char[] buffer = new char[BUFFER_SIZE];
    protected byte[] byteBuffer = new byte[BUFFER_SIZE];
    protected int lineStart = 0;
    protected int lastPos = 0;
    protected int numRead = 0;

    public CustomReader(String filename) throws IOException
    {
        super(filename);

        // An empty file reads -1, which skips the copy loop and makes ready() false.
        numRead = read(byteBuffer, 0, BUFFER_SIZE);

        for (int i = numRead-1; i >= 0; i--)
        {
            buffer[i] = (char)byteBuffer[i];
        }
    }

    public CustomReader(File file) throws IOException
    {
        super(file);

        numRead = read(byteBuffer, 0, BUFFER_SIZE);

        for (int i = numRead-1; i >= 0; i--)
        {
            buffer[i] = (char)byteBuffer[i];
        }
    }

    /**
     * Reports only whether the most recent block read returned bytes.
     */
    public boolean ready()
    {
        if (numRead > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public String readLine() throws IOException
    {
        String retval = null;
        int leftover = 0;

        while (numRead > 0)
        {
            // The carried-over characters are added back so that numRead counts valid chars from
            // index 0.
            numRead += leftover;

            // Only bytes from lastPos onward are new; earlier chars were already converted.
            for (int i = numRead-1; i >= lastPos; i--)
            {
                buffer[i] = (char)(byteBuffer[i] & 0xFF);
            }

            int pos = lastPos;

            while (pos < numRead)
            {
                if (buffer[pos] == '\n')
                {
                    // A '\r' just before '\n' is left out: "ab\r\n" gives "ab".
                    int end = (pos > lineStart && buffer[pos-1] == '\r') ? pos-1 : pos;
                    retval = new String(buffer, lineStart, end-lineStart);

                    lineStart = pos+1;
                    lastPos = lineStart;
                    return retval;
                }

                ++pos;
            }

            // The current buffer didn't contain a whole line; fill the
            // buffer with another set of values from the input file.
            leftover = numRead - lineStart;

            // Moves the unfinished line to the front so the next block is appended after it.
            System.arraycopy(buffer, lineStart, buffer, 0, leftover);

            lineStart = 0;
            lastPos = leftover;
            // At end of file read returns -1 and the loop ends; a final line with no '\n' is
            // then returned as it stands.
            numRead = read(byteBuffer, leftover, BUFFER_SIZE - leftover);
        }

        if (numRead < 0 && leftover > 0)
        {
            retval = new String(buffer, 0, leftover);
        }
        return retval;
    }

    public static void main(String[] args)
    {
        if (args.length == 0)
        {
            System.err.println("usage: java gov.zenleza.trim.util.CustomReader "+
                               "<inputfile>");
            System.exit(1);
        }

        try
        {
            CustomReader reader = new CustomReader(args[0]);

            String line = reader.readLine();

            int lineNum = 1;
            while (line != null)
            {
                System.out.println("line "+lineNum+": "+line);
                line = reader.readLine();
                ++lineNum;
            }

            reader.close();
            reader = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
