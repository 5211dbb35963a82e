/*
 * Checked exception carrying only a message; DatabaseAccessException and ObjectAccessException
 * extend it.
 */
package gov.zenleza.mims.db;

/**
 * Base class of the failures reported by a MimsDatabase.
 */
public class DatabaseException extends Exception {
  static final long serialVersionUID = 1L;

  public DatabaseException(String message) {
    super(message);
  }
}
