package gov.zenleza.trim.property.formula;

/**<p>Thrown when a formula is found to be invalid.</p> */

class InvalidFormulaException extends Exception {

	/**
	 * The message is passed unchanged to Exception.
	 */
	InvalidFormulaException (String message) {
	    super (message);
    }

}
