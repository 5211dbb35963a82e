/*
 * Writes header and data rows as delimited text to a BufferedWriter, either opened on a file name
 * or supplied by the caller. acceptHeaderRow writes one line, and each acceptDataRow writes the
 * optional label cells and then the values. Every cell is followed by the delimiter, so each line
 * ends with one. Doubles pass through a QuickNumberFormat, 8 places by default and replaceable
 * with setNumberFormatter. close and finishAcceptingData flush, close and drop the writer, and
 * after that every accept call throws until reinitialize opens a new one.
 */
package gov.zenleza.trim.util;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Writer class for text-based formatted output.
 */
public class TextDataRowWriter
    implements FileDataRowAcceptor
{
    protected BufferedWriter writer = null;
    protected String delimiter = ";";

    protected QuickNumberFormat qnf = QuickNumberFormat.getInstance(true, 8);

    public TextDataRowWriter(String filename, String delimiter)
    {
        reinitialize(filename, delimiter);
    }

    public TextDataRowWriter(BufferedWriter writer, String delimiter)
    {
        reinitialize(writer, delimiter);
    }

    public void acceptHeaderRow(String header)
        throws Exception
    {
        if (writer == null)
        {
            throw new IllegalArgumentException(
                "The writer cannot be null in acceptHeaderRow().");
        }
        // A null header is skipped, so callers can pass an unset option straight through.
        if (header != null)
        {
            writer.write(header);
            writer.newLine();
        }
    }

    public void acceptDataRow(String[] header, double[] data)
        throws Exception
    {
        if (writer == null)
        {
            throw new IllegalArgumentException(
                "The writer cannot be null in acceptHeaderRow().");
        }
        if (header != null && header.length > 0)
        {
            for (int i = 0; i < header.length; i++)
            {
                writer.write(header[i]);
                writer.write(delimiter);
            }
        }

        // With header {"A"} and data {1.5, 2} and delimiter ';', the line is 'A;' followed by each
        // formatted value and a ';'.
        int size = data.length;
        for (int i = 0; i < size; i++)
        {
            writer.write(qnf.format(data[i]));
            writer.write(delimiter);
        }
        writer.newLine();
    }

    public void acceptDataRow(String[] header, String[] data)
        throws Exception
    {
        if (writer == null)
        {
            throw new IllegalArgumentException(
                "The writer cannot be null in acceptHeaderRow().");
        }
        if (header != null)
        {
            for (int i = 0; i < header.length; i++)
            {
                writer.write(header[i]);
                writer.write(delimiter);
            }
        }

        int size = data.length;
        for (int i = 0; i < size; i++)
        {
            writer.write(data[i]);
            writer.write(delimiter);
        }
        writer.newLine();
    }

    public void close()
        throws Exception
    {
        if (writer != null)
        {
            writer.flush();
            writer.close();
            // Clearing the field makes a second close a no-op and makes later accept calls throw.
            writer = null;
        }
    }

    public void finishAcceptingData()
        throws Exception
    {
        close();
    }

    public void reinitialize(String filename, String delimiter)
    {
        try
        {
            if (writer != null)
            {
                close();
            }
            // Any open writer is closed first, and FileWriter truncates an existing file. A null
            // delimiter keeps the previous one. Any exception is rethrown as
            // IllegalArgumentException carrying only its message.
            writer = new BufferedWriter(new FileWriter(filename));
            if (delimiter != null)
            {
                this.delimiter = delimiter;
            }
        }
        catch (Exception ioe)
        {
            throw new IllegalArgumentException(ioe.getMessage());
        }
    }

    public void reinitialize(BufferedWriter writer, String delimiter)
    {
        // Unlike the file-name overload, this neither closes the current writer nor ignores a null
        // delimiter.
        this.writer = writer;
        this.delimiter = delimiter;
    }

    public void setNumberFormatter(QuickNumberFormat newQnf)
    {
        // A null formatter keeps the current one.
        if (newQnf != null)
        {
            qnf = newQnf;
        }
    }
}
