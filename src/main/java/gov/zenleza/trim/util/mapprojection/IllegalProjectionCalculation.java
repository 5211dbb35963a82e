package gov.zenleza.trim.util.mapprojection;

/** This exception is thrown when ProjectionFAMILY requires latitudes
 * within a certain range.  Calling the projection or inverse projection
 * routines at that range may return invalid estimates.
 */
public class IllegalProjectionCalculation extends Exception {
  /**
   * Package-private, so only classes in this package can create this exception.
   */
  IllegalProjectionCalculation(String message) {
    super(message);
  }
}
