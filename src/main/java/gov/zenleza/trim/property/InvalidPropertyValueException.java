package gov.zenleza.trim.property;

/**
 * <p>Thrown when a requested conversion for a property is not possible due to
 * its value.</p>
 */

public class InvalidPropertyValueException extends PropertyException {

  /**
   * InvalidPropertyValueException
   */
  public InvalidPropertyValueException() {
    // The constructors are public, so code outside this package can also create it.
    super();
  }

  /**
   * InvalidPropertyValueException
   *
   * @param message String
   */
  public InvalidPropertyValueException( String message ) {
    super( message );
  }
}
