package gov.zenleza.trim.util;

/**
 * This interface provides a mechanism for returning a set of data rows one at a
 * time.
 */

public interface DataRowProvider
{
    public abstract String[] getColumnNames() throws Exception;

    public abstract String[] getHeaderColumnNames();

    /**
     * A null row marks the end, as ConstantDataRowProvider returns.
     */
    public abstract double[] getNextRow() throws Exception;

    public abstract String[] getRowHeader() throws Exception;

    public abstract String getName();
}
