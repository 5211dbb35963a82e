package gov.zenleza.trim.property;

import gov.zenleza.trim.util.DebugHelper;

/**
 * This class represents a real number constant property.  Instances of this class
 * never have a formula and are Ready when their value is set, which is
 * always.
 */
public class ConstDoubleProperty extends DoubleProperty {

	/**
	 * Property version ID for serialization; must be changed if
	 * a significant change occurs to any subclass
	 */
	static final long serialVersionUID = 1L;

    /**
     * The value is NaN until setValue runs. With an empty type default it stays NaN and the set
     * flag is not raised.
     */
    double value = Double.NaN;

    /**
     * Create a ConstRealProperty based on an existing NumericProperty
     */
    public ConstDoubleProperty(NumericProperty oldProp, double value) {
        super(oldProp);
        setValue(value);
    }

    /**
     * Construct a RealNumberProperty with the given qualifier
     * and property type and make it a constant.
     * @param qualifier qualifier for this property
     * @param propertyType the PropertyType of this Property
     */
    public ConstDoubleProperty(String qualifier, PropertyType propertyType) {
        this(qualifier, propertyType, "");
    }

    /**
     * Construct a RealNumberProperty with the given qualifier
     * and property type and description, and make it a constant.
     * @param qualifier qualifier for this property
     * @param propertyType the PropertyType of this Property
     * @param description description for this property
     * @exception IllegalArgumentException thrown if the default value in
     * in the property type cannot be converted to a double.
     */
    public ConstDoubleProperty(String qualifier, PropertyType propertyType, String description) {
        super(qualifier, propertyType, description);
        //see if the propertyType has a default value
        String defaultValue = propertyType.getDefaultAsString();
        // An empty default leaves the property unset instead of failing.
        if(defaultValue.length() > 0) {
            try { //set using the string constructor
                double newValue = Double.parseDouble(defaultValue);
                setValue(newValue);

            }
            catch(Exception exc) {
                //this should not happen since it is done in getting the defaultAsString()
                throw new IllegalArgumentException("Default value of " + defaultValue + " for Property Type " +
                        propertyType.getName() + "\n" +
                        "cannot be used to initialize a " + getReadableClassName(false));
            }
        }
    }

    /**
     * Construct a RealNumberProperty with the given qualifier
     * and property type and initialize it with the value.
     * @param qualifier qualifier for this property
     * @param propertyType the PropertyType of this Property
     * @param description description for this property
     */
    public ConstDoubleProperty(String qualifier, PropertyType propertyType,
            String description, double value) {
        super(qualifier, propertyType, description);
        setValue(value);
    }

    /**
     * Private function to set the value
     */
    private void setValue(double newValue) {
        // Flag bit 4 is raised before the value is stored. cloneAndSetValue raises the same bit on
        // its clones.
        setFlagsBit(IS_SET, true);
        value = newValue;

    }

    /**
     * @return the String value for this property.
     */
    public String toString() {
        return name + ": " + qualifier + ": " + description + ": " + value;
    }

    /**
     *
     * @param plural whether the plural form is wanted
     * @return the class name of this Property
     */
    public String getReadableClassName(boolean plural) {
        return plural ? "Constant Real Number Properties": "Constant Real Number Property";
    }

    /**
     * If value is zero then false is returned otherwise,
     * true is returned.
     * @return false if the value is exactly zero otherwise true.
     * @exception UnsetPropertyException if the property is not set
     */
    public boolean getBoolean(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException {
        if(!isSet()) {
            throwUSPE();
        }
        // Only exact zero and -0.0 give false. NaN compares unequal to 0, so it gives true.
        if(value != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return rounded value as int for this Property
     * @exception UnsetPropertyException if the property is not set
     */
    public int getInt(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException
    {
        if(!isSet()) {
            throwUSPE();
        }
        // This adds 0.5 and rounds down: 2.5 gives 3 and 2.4 gives 2, and -2.3 gives -2.
        // NaN gives 0, and out-of-range values clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
        return (int) Math.floor(value + 0.5);
    }

    /**
     * @return rounded value as long for this Property
     * @exception UnsetPropertyException if the property is not set
     */
    public long getLong(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException {
        if(!isSet()) {
            throwUSPE();
        }
        // This uses the same half-up shift and rounding down as getInt, with long limits.
        return (long) Math.floor(value + 0.5);
    }

    /**
     * @return the double value for this property.
     */
    public double getDouble(PropertiedObject owner, ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException {
        if(!isSet()) {
            throwUSPE();
        }
        return value;
    }

    /**
     * @return the string value for this property.
     */
    public String getString(ValueContext context) {
        if(!isSet()) {
            return "<Unset>";
        }
        return Double.toString(value);
    }

    /**
     * Clone the entire property and then set the value so that further change to
     * to the underlying property type does not affect this property.  Constructs
     * a new Double corresponding to the newValue and then calls clone and sets value
     * for a property using that new Double.
     *
     * The specified value must be between the min value
     * and max value associated with the PropertyType of this
     * NumericProperty.
     *
     * @param newValue
     * @return new property  that has a clone of the current property's value, formula,
     * and definition except that the value is set according to newValue.
     *
     */
    public Property cloneAndSetValue(String newValue)
    throws InvalidPropertyValueException {
        ConstDoubleProperty newObject = null;
        double origValue = value;
        try {
            Double newVal = new Double(newValue);
            // The range is checked before cloning, so a rejected value leaves nothing half-built.
            if(!propertyType.isValueBetweenMinAndMax(newVal)) {
                throw new InvalidPropertyValueException(
                        "For property " + getName() + ", the value " + newValue + " is not between " +
                        "the specified min and max"
                );
            }
            newObject = (ConstDoubleProperty) super.clone();
            newObject.value = newVal.doubleValue();
            newObject.setFlagsBit(IS_SET, true);

        }
        catch(CloneNotSupportedException exc) {
            // If cloning fails, only a debug message is produced and null is returned.
            DebugHelper.printThrowable(exc);
            DebugHelper.debugAssert(false);

        }
        catch(NumberFormatException nfe) {
            throw new InvalidPropertyValueException(
                    newValue + " does not have a valid format for the " +
                    getReadableClassName(false) + " " + name + ".\n\n" +
            "Enter a number like 123.45 or 1.234E-10");
        }
        return newObject;

    }

    public static void main(String[] args) {
    }

}
