package gov.zenleza.mims.library;

/**
 * Exception for handling object not found in database.
 */
public class ObjectNotFoundException extends Exception {
  /**
   * Creates exception with message to print if thrown uncaught.
   * @param   message   A <code>String</code> giving the exception message.
   */
  public ObjectNotFoundException(String message) {
    // Checked exception, so callers such as rename must catch or declare it.
    super(message);
  }
}
