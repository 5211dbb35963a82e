/*
 * Writes tabular rows as an HTML document that opens the named file or wraps a supplied writer.
 * Opening a file writes the doctype and an open html and head; a header row adds a title and
 * heading; the first data row closes the head and opens the body and a bordered table; close
 * writes the closing tags. Headers must come before any data row, because the startedTable flag
 * set by the first data row turns later headers into no-ops. All methods share one writer, and
 * none can be used once close has set it to null.
 */
package gov.zenleza.trim.util;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class HTMLDataRowWriter implements FileDataRowAcceptor {

    protected BufferedWriter writer = null;
    protected String delimiter = ";";
    protected QuickNumberFormat qnf = QuickNumberFormat.getInstance(true, 8);
    /**
     * Set by the first data row of either kind; decides whether the head and table opening are
     * still to be written.
     */
    protected boolean startedTable = false;

    public HTMLDataRowWriter(String filename, String delimiter) {
        reinitialize(filename, delimiter);
    }

    /**
     * Writes no doctype or html and head preamble, so the caller's writer must already hold them.
     */
    public HTMLDataRowWriter(BufferedWriter writer, String delimiter) {
        reinitialize(writer, delimiter);
    }

    public void acceptHeaderRow(String header) throws Exception {

        if (writer == null)
            throw new IllegalArgumentException("The writer cannot be null in acceptHeaderRow().");

        // print the header
        if (header != null && !startedTable) {
            writer.write("<title>");
            writer.write(header);
            writer.write("</title>");
            writer.write("<p><h1>");
            writer.write(header);
            writer.write("</h1></p>");
            writer.newLine();
        }

    }

    public void acceptDataRow(String[] header, double[] data) throws Exception {

        if (writer == null)
            throw new IllegalArgumentException("The writer cannot be null in acceptHeaderRow().");

        // start the table body
        if (!startedTable) {
            writer.write("</head><body>");
            writer.newLine();
            writer.write("<table BORDER align=center width=100%>");
            startedTable = true;
        }

        // the actual data has started...
        writer.write("<tr><td>");

        if (header != null) {
            for (int i = 0; i < header.length; i++) {
                writer.write(header[i]);
                writer.write("<td>");
            }
        }

        int size = data.length;
        for (int i = 0; i < size; i++) {
            writer.write(qnf.format(data[i]));
            writer.write("<td>");
        }

        writer.write("</tr>");
        writer.newLine();

    }

    public void acceptDataRow(String[] header, String[] data) throws Exception {

        if (writer == null)
            throw new IllegalArgumentException("The writer cannot be null in acceptHeaderRow().");

        // the first row is written in bold as the table header
        if (!startedTable) {
            writer.write("</head><body>");
            writer.newLine();
            writer.write("<table BORDER align=center width=100%>");
            startedTable = true;

            writer.write("<tr><td>");

            if (header != null) {
                for (int i = 0; i < header.length; i++) {
                    writer.write("<b>");
                    writer.write(header[i]);
                    writer.write("</b>");
                    writer.write("<td>");
                }
            }

            int size = data.length;
            for (int i = 0; i < size; i++) {
                writer.write("<b>");
                writer.write(data[i]);
                writer.write("</b>");
                writer.write("<td>");
            }

            writer.write("</tr>");
            writer.newLine();

        } else {

            // the actual data has started...
            writer.write("<tr><td>");

            if (header != null) {
                for (int i = 0; i < header.length; i++) {
                    writer.write(header[i]);
                    writer.write("<td>");
                }
            }

            int size = data.length;
            for (int i = 0; i < size; i++) {
                writer.write(data[i]);
                writer.write("<td>");
            }

            writer.write("</tr>");
            writer.newLine();
        }

    }

    public void close() throws Exception {

        if (writer != null) {
            writer.write("</table></body></html>");
            writer.flush();
            // Clearing the writer makes a second close a no-op and makes later accept calls throw
            // IllegalArgumentException.
            writer.close();
            writer = null;
        }

    }

    public void finishAcceptingData() throws Exception {

        close();

    }

    public void reinitialize(String filename, String delimiter) {

        try {

            // A file that is still open is finished with its closing tags before the new file
            // replaces it.
            if (writer != null) {
                close();
            }

            writer = new BufferedWriter(new FileWriter(filename));
            writer.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\">");
            writer.newLine();
            writer.write("<html><head>");

        } catch (Exception ioe) {
            // Any failure to open or write becomes an IllegalArgumentException that keeps only the
            // message.
            throw new IllegalArgumentException(ioe.getMessage());
        }

    }
    
    public void reinitialize(BufferedWriter writer, String delimiter) {
    	
    	this.writer = writer;
    	this.delimiter = delimiter;
    	
    }

    public void setNumberFormatter(QuickNumberFormat newQnf) {
        // Eliminate the possibility of assigning null, by accidentally setting newQnf to null
        if (newQnf != null) {
            qnf = newQnf;
        }
    }

}
