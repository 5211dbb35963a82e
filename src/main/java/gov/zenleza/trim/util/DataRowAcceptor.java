package gov.zenleza.trim.util;

/**
 * An object capable of receiving rows of data and their associated "row
 * headers". While neither the row headers nor the rows themselves can be
 * guaranteed unique, the combination of the two are assumed to be globally
 * unique.
 */

public interface DataRowAcceptor
{
    /**
     * Accept a row of data "numeric" data (of type double). Note that there is
     * no guarantee that all the values will be needed. Note also that this
     * method may be invoked multiple times with an identical string array
     * rowHeader.
     * 
     * @param rowHeader
     *          A StringArray representing a unique identifier for the current
     *          row of data.
     * @param values
     *          An array of doubles representing the actual data.
     */
    void acceptDataRow(String[] rowHeader, double[] values) throws Exception;

    /**
     * Accept a row of data "character" data (meaning that it is represented as
     * strings). Note that there is no guarantee that all the values will be
     * needed. Note also that this method may be invoked multiple times with an
     * identical string array rowHeader.
     * 
     * @param rowHeader
     *          A StringArray representing a unique identifier for the current
     *          row of data.
     * @param values
     *          An array of character data representing the actual data.
     */
    void acceptDataRow(String[] rowHeader, String[] values) throws Exception;

    /**
     * Do whatever cleanup operations may be necessary to tidy up after the
     * insert operations are complete (e.g., in a DatabaseRowAcceptor, issue a
     * "commit" rather than forcing it with every SQL insert statement).
     */
    void finishAcceptingData() throws Exception;
}
