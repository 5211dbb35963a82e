package gov.zenleza.trim.property;

/**
 *
 * <p>Thrown when a property operation is performed that is not relevant to
 * the particular property type that it has been called on.</p>
 */

public class InvalidPropertyOperationException extends PropertyException {

  /**
   * InvalidPropertyOperationException
   */
  InvalidPropertyOperationException() {
    // The constructors are package-private, so only classes in this package can create this
    // exception.
    super();
  }

  /**
   * InvalidPropertyOperationException
   *
   * @param message String
   */
  InvalidPropertyOperationException( String message ) {
    super( message );
  }
}
