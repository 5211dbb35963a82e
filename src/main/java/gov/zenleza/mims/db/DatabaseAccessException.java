/*
 * A DatabaseException subtype, so callers catching DatabaseException also catch it; it carries
 * only a message.
 */
package gov.zenleza.mims.db;

/**
 * The database itself cannot be reached (not open, index unreadable, unknown type).
 */
public class DatabaseAccessException extends DatabaseException {
  static final long serialVersionUID = 1L;

  public DatabaseAccessException(String message) {
    super(message);
  }
}
