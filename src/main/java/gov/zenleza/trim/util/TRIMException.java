package gov.zenleza.trim.util;

/**
 *  Custom exception for TRIM
 */
public class TRIMException extends Exception {
	
	/**
	 * Carries only a message, with no cause attached.
	 */
	public TRIMException( String message ) {
		super( message );
	}
}
