package gov.zenleza.trim.util;

/**
 * Interface for using the workflow delegation/processor framework rather than writing
 * database transaction-specific code.
 */

public interface DatabaseRowAcceptor extends DataRowAcceptor
{
  
  /**
   * Indicate that we're ready to start accepting data. This may include
   * preparing report statements and other objects.
   * 
   * @param viewNames
   *          The names of the view(s) to be used in the transaction (if any).
   * @exception Exception
   *              If there is a problem opening the view (e.g., an SQLException).
   */
  void startAcceptingData(java.lang.Object[] viewNames) throws Exception;
  
  /**
   * Sets the DatabaseName property.
   * @param newValue new value for property
   */
  void setDB(String newValue);
  
  /**
   * Sets the TableName property.
   * @param newValue new value for property
   */
  void setTable(String newValue);
}
