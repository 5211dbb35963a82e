/*
 * Checked exception base for property errors; its constructors are package-private.
 */
package gov.zenleza.trim.property;

public class PropertyException extends Exception
{

	
PropertyException() { }
PropertyException(String message) { super(message); }

}
