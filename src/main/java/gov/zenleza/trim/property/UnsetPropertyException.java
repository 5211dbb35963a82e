/*
 * A PropertyException subtype, built with or without a message, that lets callers catch the unset
 * case apart from other property errors.
 */
package gov.zenleza.trim.property;

/**
 * Thrown when a property exists but has not been given a value.
 */
public class UnsetPropertyException extends PropertyException
{
	public UnsetPropertyException() { }
	public UnsetPropertyException(String message) { super(message); }
}
