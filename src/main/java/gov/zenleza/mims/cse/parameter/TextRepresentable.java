package gov.zenleza.mims.cse.parameter;

/**
 * Represents the methods of <code>ParameterType</code> objects that have to
 * do with representing a <code>ParameterType</code> value as text.
 * 
 */
public interface TextRepresentable {

	 /**
	  * Interface fields are implicitly public, static and final. Serialization reads
	  * serialVersionUID only from a class's own declared field, so this does not set implementers'
	  * ids.
	  */
	 static final long serialVersionUID = 1;
		
	/**
	    * Returns the String representation of the parameter
	    *@param p the parameter to be converted to text
	    *@return the text representation of the parameter
	    */
	    String value2String(ParameterValue p) throws  Exception ;
	    
	    /**
	    * Returns the actual parameter based on the text representation from
	    * a String.
	    *@param str the string form of the parameter that will be converted into an
	    * actual instance of this parameter type
	    *@return the actual parameter
	    */
	   ParameterValue string2Value(String str)throws Exception ;


}
