package gov.zenleza.mims.cse.parameter;

/**
 * Represents the methods of <code>ParameterType</code> objects that have to
 * do with obtaining the value of the <code>ParametereType</code> from sources
 * other than the user editting the value, for example, parameter library.
 * 
 * These
 * method have to do with general requirements of
 * <code>ParametereType</code> objects.
 * 
 */
public interface ValueFromLibrary {
	
	     /** Returns the name of this category of values available from the library.
	 * @return the name of this category of values available from the library
	 */
	public  String getLibraryCategoryName();

	    /** The class of this category of values available from the library.
	 * @return the class of this category of values available from the library
	 */
	public  Class getLibraryCategoryClass();
	    
	    /** Given the name of a value in the category, construct a parameter for that 
	     * value name.
	     * @param valueName the name of the value to obtain from the category
	     * @return the parameter associated with the value name
	     */
	public  ParameterValue createParameter(Object valueName);
	    


}
