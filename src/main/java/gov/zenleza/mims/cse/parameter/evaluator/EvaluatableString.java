package gov.zenleza.mims.cse.parameter.evaluator;

/**
 * interface to mark class that has evaluatable string            
 */

public interface EvaluatableString {
	/**
	 * @return  the orignal value unevaluated 
	 */
	public String getUnevaluatedString();
	/**
	 * @return evaluated string 
	 */
	public String getEvaluatedString(); 
}
