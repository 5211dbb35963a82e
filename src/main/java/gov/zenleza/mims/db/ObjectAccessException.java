package gov.zenleza.mims.db;

/**
 * A stored object cannot be read, written, locked or deleted.
 */
public class ObjectAccessException extends DatabaseException {
  static final long serialVersionUID = 1L;

  public ObjectAccessException(String message) {
    super(message);
  }
}
