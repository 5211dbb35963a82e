/*
 * Checked exception that carries only a message about a pluggable.
 */
package gov.zenleza.trim.pluggable;

public class PluggableException extends Exception
{
	public PluggableException(String message) 
    {
		super(message);
	}
}
