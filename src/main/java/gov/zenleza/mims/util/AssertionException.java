/*
 * Unchecked exception carrying only a message, so it can be thrown without being declared.
 */
package gov.zenleza.mims.util;

/**
 * Thrown by the Debug assertions when a condition does not hold.
 */
public class AssertionException extends RuntimeException
{
  static final long serialVersionUID = 1L;

  public AssertionException(String message)
  {
    super(message);
  }
}
