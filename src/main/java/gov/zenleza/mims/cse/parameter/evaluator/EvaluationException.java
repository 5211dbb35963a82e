package gov.zenleza.mims.cse.parameter.evaluator;

/**
 * Thrown when parameter evaluation fails 
 */
public class EvaluationException extends Exception {
	/**
	 * No arg constructor
	 */
	public EvaluationException(){
		super("Parameter Evaluation Exception");
	}
	/**
	 * Carries a caller-supplied message in place of the default one.
	 */
	public EvaluationException(String message) {
		super(message);
	}
}
