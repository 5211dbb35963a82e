/*
 * An integer property whose value starts at Integer.MAX_VALUE and counts only once the IS_SET flag
 * is on. The constructor tries to set the value from the property type's default string.
 * cloneAndSetValue parses and range-checks the input, then returns a clone that holds it, leaving
 * the original untouched. The numeric getters throw through throwUSPE while the property is unset,
 * getString returns "<Unset>" instead, and getCategory always throws.
 */
package gov.zenleza.trim.property;

import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;

/**
 * <p>An integer</p>
 */
public class IntegerProperty extends NumericProperty {
    static final long serialVersionUID = 1L;
	/**
	 * The getters decide whether a value exists by testing isSet, not by comparing against this
	 * initial value.
	 */
	int value = Integer.MAX_VALUE;

    /**
     * IntegerProperty
     * @param qualifier String
     * @param propertyType PropertyType
     */
    public IntegerProperty( String qualifier, PropertyType propertyType ) {
        super( qualifier, propertyType );

        String defaultValue = propertyType.getDefaultAsString();

        // An empty default leaves the property unset, and a default that fails to parse is only
        // printed, so the property also stays unset.
        if ( defaultValue.length() > 0 ) {
            try {
                Integer newVal = new Integer( defaultValue );

                setValue( newVal );
            } catch ( Exception exc ) {
                DebugHelper.printThrowable( exc );
            }
        } /* if

           */
    }

    /**
     * toString
     * Used by OptionPane to display the value for this property
     */
    public String toString() {
        // Prints the raw field even when the property is unset, so an unset property shows
        // Integer.MAX_VALUE.
        return name + ": " + qualifier + ": " + description + ": " + value;
    }

    /**
     * getReadableClassName
     *
     * @param plural boolean
     * @return String
     */
    public String getReadableClassName( boolean plural ) {
        return ( plural ) ? "Integer Properties" : "Integer Property";
    }

    /**
     * setValue
     *
     * @param newValue int
     */
    private void setValue( int newValue ) {
        // flag bit 4 marks the value as set
        setFlagsBit( IS_SET, true );
        value = newValue;
    }

    /**
     * cloneAndSetValue
     *
     * @param newValue String
     * @return Property
     * @throws InvalidPropertyValueException
     */
    public Property cloneAndSetValue( String newValue ) throws InvalidPropertyValueException {
        IntegerProperty newObject = null;
        int origValue = value;

        try {
            Integer newVal = new Integer( newValue );

            // The range test runs on the value widened to a double, before anything is cloned.
            if ( !( propertyType.isValueBetweenMinAndMax( newVal.doubleValue() ) ) ) {
                throw new InvalidPropertyValueException(
                        new StringBuffer( "For property " ).append( getName() ).append( ", the value " ).append( newValue ).append( " is not between the specified min and max" ).toString() );
            }

            // If we got here, the value is valid
            newObject = (IntegerProperty) super.clone();
            newObject.setValue( newVal );
        } catch ( CloneNotSupportedException exc ) {
            DebugHelper.printThrowable( exc );
            DebugHelper.debugAssert( false );
        } catch ( NumberFormatException nfe ) {
            throw new InvalidPropertyValueException(
                    new StringBuffer( String.valueOf( newValue ) )
                    .append( " does not have a valid format for the " )
                    .append( getReadableClassName( false ) )
                    .append( " " )
                    .append( name )
                    .append( ".\n\nEnter a number like 123" )
                    .toString() );
        }

        return newObject;
    }

    /**
     * getInt
     * @return int
     */
    public int getInt( ValueContext context ) throws InvalidPropertyValueException, UnsetPropertyException {
        if ( !( isSet() ) ) {
            throwUSPE();
        }

        return value;
    }

    /**
     * getLong
     *
     * @return long
     * @throws InvalidPropertyValueException
     * @throws UnsetPropertyException
     */
    public long getLong( ValueContext context ) throws InvalidPropertyValueException, UnsetPropertyException {
        if ( !( isSet() ) ) {
            throwUSPE();
        }

        return (long) value;
    } /* getLong

*/

    /**
     * getBoolean
     for Integer - non-zero value = true, zero = false.
     * @return boolean
     */
    public boolean getBoolean( ValueContext context ) throws InvalidPropertyValueException, UnsetPropertyException {
        if ( !( isSet() ) ) {
            throwUSPE();
        }

        // The int is widened for the comparison, so any non-zero value, including -3, gives true.
        if ( value != 0.0 ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getDouble
     *
     * @return double
     */
    public double getDouble( PropertiedObject owner, ValueContext context ) throws InvalidPropertyValueException, UnsetPropertyException {
        if ( !( isSet() ) ) {
            throwUSPE();
        }

        // Gives the same number as a plain widening of the int, for example 7 becomes 7.0.
        return new Integer( value ).doubleValue();
    }

    /**
     * getString
     *
     * @return String
     */
    public String getString( ValueContext context ) {
        // Unlike the other getters, this one never throws for an unset property.
        if ( !( isSet() ) ) {
            return "<Unset>";
        }

        Integer valueWrapper = new Integer( value );

        return valueWrapper.toString();
    }

    public Category getCategory( ValueContext context ) throws InvalidPropertyValueException,
            UnsetPropertyException {
        // Integers have no category, so this call always fails with an invalid-value exception.
        throw new InvalidPropertyValueException( getIPVEMessage( "Category" ) );
    }

    /**
     * getDataType
     *
     * @return String
     */
    public String getDataType() {
        return "Int";
    }
}
