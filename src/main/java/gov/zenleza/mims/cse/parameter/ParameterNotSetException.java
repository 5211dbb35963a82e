package gov.zenleza.mims.cse.parameter;

/** Thrown when a parameter requires a value and no value was set by user or found
 *  from other sources.
 */
public class ParameterNotSetException extends Exception {

	public ParameterNotSetException(ParameterReference pr) {
		// The message includes the reference's toString form.
		super ("Value not set for parameter: " + pr);
	}

}
