package gov.zenleza.trim.property;

import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;

/**
  * Represents a property whose value is a text value.
  */
public class StringProperty extends Property {
	
	static final long serialVersionUID = 1L;
	
	String value = null;
	/**
	 * Constructor
	 * @param	qualifier	the qualifier for this property, must be a valid property type name
	 * @param	propertyType	the descriptor for this property's type
  	*/
	public StringProperty(String qualifier, PropertyType propertyType) {
		super(qualifier, propertyType);
		String defaultValue = propertyType.getDefaultAsString();
		// An empty default leaves value null and the unchecked-data bit clear. getDefaultAsString
		// must not return null.
		if (defaultValue.length() > 0) {
			setValue(defaultValue);
		}
	} //End constructor( qualifier, propertyType)
	/**
	 * Returns a string representation of this property
  	*/
	public String toString() {
		return name + ": " + qualifier + ": " + description + ": " + value;
	} //End method toString()
	public String getReadableClassName(boolean pluralize) {
		return(pluralize ? "Text Properties" : "Text Property");
	} //End getReadableClassName(boolean)
	
	/**
	 * Sets the value of this property to the specified value and marks the
	 * property as having unchecked data.
	 * @param	newValue	the new value
	*/
	private void setValue(String newValue) {
		// Bit 4 is the unchecked-data flag. It is set on every assignment, including the
		// constructor default and clones.
		setFlagsBit(IS_SET,true);
		value = newValue;
	} //End method setValue(String)
	public Property cloneAndSetUnitsName(String unitsName) {
		// Text has no units, so no re-united copy exists.
		return null;
	} //End method cloneAndSetUnitsName(String)
	/**
	 * Clone this property and set the only value to the new value
	 * @param	newValue	the new value
	 */
	public Property cloneAndSetValue(String newValue) throws InvalidPropertyValueException {
		StringProperty retval = null;
		try {
			// A null newValue throws NullPointerException here, before any clone is made.
			String useNewValue = new String(newValue);
			// The clone is shallow. Only its value is replaced, and this property is left
			// unchanged.
			retval = (StringProperty) super.clone();
			retval.setValue(useNewValue);
		
		} catch (CloneNotSupportedException exc) {
	    	DebugHelper.printThrowable(exc);
	  		// If cloning is refused, the assertion fires and null is returned.
	  		DebugHelper.debugAssert(false);
		}
		return retval;
	} //End method cloneAndSetValue(String)
	/**
	 * Not supported for a text property; always throws an InvalidPropertyValueException.
	 * @param	owner	object to be scored
	 * @param	context	value context, not used for this class
	 */
	public double getDouble(PropertiedObject owner,ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException {
		throw new InvalidPropertyValueException(getIPVEMessage("Double"));
	} //End method getDouble(PropertiedObject context,ValueContext)
	/**
	 * Not supported; always throws an InvalidPropertyValueException.
	 */
	public int getInt(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException {
		throw new InvalidPropertyValueException(getIPVEMessage("Integer"));
	} //End method getInt(ValueContext)
	/**
	 * Not supported; always throws an InvalidPropertyValueException.
	 */
	public long getLong(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException {
		throw new InvalidPropertyValueException(getIPVEMessage("Long"));
	} //End method getLong(ValueContext)
	/**
	 * Not supported; always throws an InvalidPropertyValueException.
	 */
	public boolean getBoolean(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException {
		throw new InvalidPropertyValueException(getIPVEMessage("Boolean"));
	} //End method getBoolean(ValueContext)
	/**
	 * Returns the value as a String.
	 */
	public String getString(ValueContext context) {
		if (!isSet()) {
			// An unset property reads as "<Unset>". Callers cannot tell this apart from a stored
			// value with the same text.
			return "<Unset>";
		} else {
			return value;
		}
	} //End method getString(ValueContext)
	/**
	 * Not supported; always throws an InvalidPropertyValueException.
	 */
	public Category getCategory(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException {
		throw new InvalidPropertyValueException(getIPVEMessage("Category"));
	} //End method getCategory(ValueContext)
	/**
	 * Method that returns the units name.
	 * @return a <code>String</code> that is the units name.
	 */
	public String getUnitsName() {
		return "";
	} //End getUnitsName()
	/**
	 * Method that returns the data type of this property.
	 * @return the type
	 */
	public String getDataType() {
		// "Str" is this class's data type code.
		return "Str";
	} //End getDataType()
	public static void main(String args[]) {	}
} //End class StringProperty
