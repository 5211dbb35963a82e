/*
 * Checked PropertyException subtype; only classes in this package can construct it.
 */
package gov.zenleza.trim.property;

public class PropertyNotFoundException extends PropertyException
{
PropertyNotFoundException() { }
PropertyNotFoundException(String message) { super(message); }
}
