package gov.zenleza.trim.util;

import java.util.Vector;

/**
 *  This class returns the same row of data an arbitrary
 *  number of times (as determined by the number of row
 *  headers).
 *
 *
 */

public class ConstantDataRowProvider implements DataRowProvider
{
    protected double[] values = null;
    protected String[] columnNames = null;
    protected Vector headers = null;
    protected String[] headerColumnNames = null;

    protected int headerRow = -1;
    protected int numHeaders = 0;

    /**
     * Construct a ConstantDataRowProvider.
     * @param columns The column names.
     * @param values The values for each column
     * @param headerColumnNames The names of the row header columns.
     * @param headers String arrays of row header values.  Each element of
       headers is an array of String length equal to headerColumnNames.
     */
    public ConstantDataRowProvider(String[] columns, double[] values,
                                   String[] headerColumnNames, Vector headers)
    {
        this.columnNames = columns;
        this.values = values;
        this.headerColumnNames = headerColumnNames;
        this.headers = headers;

        // This is the last header index, not the count: 3 headers give 2, and an empty Vector
        // gives -1.
        numHeaders = headers.size() - 1;
    }

    /**
     * Returns a String array of column names.
     * @throws Exception If there is a problem returning the header values.
     * @return Column names.
     */
    public String[] getColumnNames() throws Exception
    {
        return columnNames;
    }


    /**
     * Gets the names of the row header columns.
     * @return Header column names.
     */
    public String[] getHeaderColumnNames()
    {
        return headerColumnNames;
    }

    /**
     * Returns the next row as an array of doubles.
     * @throws Exception If there is a problem returning the row.
     * @return Next row.
     */
    public double[] getNextRow() throws Exception
    {
        double[] retval = (double[]) null;

        // When getNextRow is called before getRowHeader, 3 headers yield 3 rows; the 4th call
        // returns null once and resets the cycle.
        if (headerRow < numHeaders)
        {
            // The same array instance is returned for every row, so a caller that changes it
            // changes all later rows.
            retval = values;
        }
        else
        {
            headerRow = -1;
        }

        return retval;
    }

    /**
     * The values in the header columns of the current row as an array of
       Strings.
     * @throws Exception
     * @return The row header.
     */
    public String[] getRowHeader() throws Exception
    {
        String[] retval = null;

        if (headerRow < numHeaders)
        {
            // Once at the last index, headerRow stays there and the last header is returned again.
            ++headerRow;
        }
        retval = (String[]) headers.get(headerRow);

        return retval;
    }

    public String getName()
    {
        return getClass().getName();
    }
}
