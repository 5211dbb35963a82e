package gov.zenleza.trim.property;

import com.objectspace.jgl.HashMap;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.formula.ParseException;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GUIObserver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;

/**
 * Describes what type of Property it is.
 * This class is used to tell a parent Attachable
 * the kinds of Properties that it can contain.  These
 * specifications include - name, dataType, Units, minimum, maximum
 * Default
 */
public class PropertyType extends GUIObservable {

     /**
      * propertyClass and typeString are set together by setPropertyClass. Units, bounds and
      * default checks all depend on them.
      */
     private Class propertyClass = null;
     private Units units = null;
     private Double minimumValue = null;
     private Double maximumValue = null;
     /**
      * The default is kept as text in every type. An empty string means there is no default.
      */
     private String defaultValue = "";
     private String typeString = null;
     private boolean isNumeric = false;
     private boolean isValid = true;
     private boolean editable = true;
     private boolean isDefaultValueAFormula = false;
     private transient String classString = null;
     private transient String categoryString = null;
     transient boolean isTentative = false;

     static final long serialVersionUID = 1L;

     /**
      * This is the event code sent to observers whenever the fields or the GUI change.
      */
     public static final int CONTENTS_CHANGED = 500;
     /**
      * This maps the type strings accepted by setPropertyClass to the labels shown to users.
      */
     static HashMap readableTypes = new HashMap();
     static {
         readableTypes.add("Double", "Real Number");
         readableTypes.add("Boolean", "True or False");
         readableTypes.add("Integer", "Integer");
         readableTypes.add("Long", "Long");
         readableTypes.add("String", "Text");
         readableTypes.add("Category", "Category");
         readableTypes.add("DateTime", "Date and Time");
     }

     /**
      * Creates an empty PropertyType with only a name.
      * The object is marked as tentative.
      * @param name  The name of the PropertyType
      */
     public PropertyType(String name) {
          // No name validation or field setup is done here. typeString stays null, so
          // setDefaultValue returns false until a type is set.
          super(name);
          defaultValue = "";
          isTentative = true;
     }
     /**
      * primary constructor for a Property Type.
      * The string values passed in are specification strings.
      * @param name        is the PropertyType object name
      * @param desc        is the description of the PropertyType
      * @param dataType    is the property data type
      * @param defaultValue specifies the default value, which must match the data type
      * @param unitsName   the units for numeric dataTypes.
      * @param maxString   specifies the limit for the upper range of the property.
      *  can be null for no limit
      * @param minString   specifies the limit for the lower range of the property
      * null for no limit.
      * @throws IllegalArgumentException if there is an error on the string inputs
      */
     public PropertyType(String name, String desc,
         String dataType, String defaultValue,
         String unitsName, String maxString, String minString) {
              super(name);
              // check for a valid identifier
              if (!isValidName(name)) {
                   // Validation runs before any field is set, so an invalid name is rejected
                   // without touching the data type, default, units or range.
                   throw new IllegalArgumentException("'" +name
                                                      +"' is not a valid name for a property type.\n"
                                                      + "Property Type names may only contain letters,"
                                                      + " digits, and underscores");
              }
              // setAllFields reports problems as a message rather than throwing, so the
              // constructor turns any non-empty message into an IllegalArgumentException.
              String errorMsg = setAllFields(this, desc, dataType, defaultValue, unitsName,
                  maxString, minString);
            if (errorMsg != null && errorMsg.length() != 0) {
              isValid = false;
              throw new IllegalArgumentException(errorMsg);
         }
           isValid = true;
                  isTentative = true;
      }

     /**
      * constructor that also sets the editable flag.
      */
     public PropertyType(String name, String desc,
         String dataType, String defaultValue,
         String unitsName, String maxString, String minString, boolean isEditable) {
              this(name, desc, dataType, defaultValue, unitsName, maxString, minString);
              editable = isEditable;
                  // A non-editable type is never left tentative; only editable types start out
                  // tentative.
                  isTentative = isEditable;
      }

     /**
      * constructor that also sets the class and category strings.
      * the editable and isTentative flags are set as determined.
      */
     public PropertyType(String name, String desc,
         String dataType, String defaultValue,
         String unitsName, String maxString, String minString, boolean isEditable,
         String classString, String categoryString) {
              this(name, desc, dataType, defaultValue, unitsName, maxString, minString,
                  isEditable);
              this.classString = classString;
              this.categoryString = categoryString;
          }

    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
         // Read in the writable fields
             in.defaultReadObject();
          // Read in and reset the transients
          initTransients();
    }

    /**
     * Re-initialize transient fields.
     * Called when de-serializing.
     */
    private void initTransients() {
          // initialize transients
          classString = null;
          categoryString=null;
          // A deserialized type is never tentative, and the class and category strings given at
          // construction are not restored.
          isTentative = false;
    }

     /**
      * returns a printable representation of this class
      */
     public String getReadableClassName(boolean plural) {
          return  plural? "Property Types" : "Property Type";
     }

     /**
      * clone this object
      */
     public Object clone() throws CloneNotSupportedException {
          PropertyType  newObject;
          newObject = (PropertyType) super.clone();
          return   newObject;
     }
     /**
      * creates a new gui for this object.
      */
     public synchronized GUIObserver createGUI(RootObject rootObject) {
         DebugHelper.printDebugMsg(1, "Creating Property Type GUI");
         PropertyTypeGUI newGUI = new PropertyTypeGUI(this, rootObject);
         // Observers are notified as soon as a GUI is created, even though no field has changed.
         notifyObservers(CONTENTS_CHANGED);
         return newGUI;
     }

/*=================================================================================
 *                                Name Methods
 *=================================================================================*/

     /**
      * Check if a string is made of valid Java identifier parts
      * @param name The name to be checked
      * @return true if the name is valid, false if not
      */
     public static boolean isValidName(String name) {
          boolean nameisValid = true;
                  // check the first character is a start marker
                  if (! Character.isJavaIdentifierStart(name.charAt(0))) {
                       nameisValid = false;
                  }
                  // check the rest of the characters are valid parts
                  for(int i=0; i < name.length(); i++) {
                       char c = name.charAt(i);
                       if (! Character.isJavaIdentifierPart(c)) {
                            nameisValid = false;
                       }
                  }
          return nameisValid;
     }
/*=================================================================================
 *                                Getter Methods
 *=================================================================================*/
     /**
      * Get the name of the default units for this property type.
      */
     public String getUnitsName() {
          if (units == null) {
               return "";
          }
          return units.getName();
     }
     /**
      * Get the default units for this property type.
      */
     public Units getUnits() {    return units;     }
     /**
      * Get the minimum value for this property type
      */
     public Double getMinimumValue() { return minimumValue;     }
     /**
      * Get the maximum value for this property type
      */
     public Double getMaximumValue() { return  maximumValue;     }
     /**
      * Get the default value for this property type.
      */
     public String getDefaultValue() {   return defaultValue;    }
     /**
      * Get the minimum value as a string
      */
     public String getMinimumAsString() {
          if (minimumValue == null || typeString == null) {
               return "";
          }
          if (typeString.equals("Integer") || typeString.equals("Long")) {
               // Integer bounds are printed without a fractional part so that they parse again
               // through parseInteger.
               return new Integer(minimumValue.intValue()).toString();
          }
          return  minimumValue.toString();
     }
     /**
      * Get the maximum value as a string
      */
     public String getMaximumAsString() {
          if (maximumValue == null || typeString == null) {
               return "";
          }
          if (typeString.equals("Integer") || typeString.equals("Long")) {
               return new Integer(maximumValue.intValue()).toString();
          }
          return  maximumValue.toString();
     }
     /**
      * Get the default value for this property type as a string
      */
     public String getDefaultAsString() {
         return  defaultValue;
     }
     /**
      * return the default as a double
      */
     public Double getDefaultAsDouble() {
          if (isDefaultValueAFormula || defaultValue.equals("")) return null;
          // This returns null for a formula or an empty default. Any other text that is not a
          // number, such as a Boolean default "true", makes the Double constructor throw.
          return new Double(defaultValue);
     }

/*=================================================================================
 *                                Setter Methods
 *=================================================================================*/
     /**
      * This method will return any exception strings as a result of the set!
      * @param minimumString Minimum can be initialized to null if no minimum is desired.
      */
     public String setMinimumValue(String minimumString) {
          if (minimumString == null) {
               minimumValue = null;
               return "";
          }
          // set the new value
          if (minimumString.trim().length() == 0) {
               minimumValue = null;
          } else if (minimumString.length() > 0) {
               if (! isNumeric) {
                    return "Minimum value cannot be set for non-numeric data types";
               }
          try {
               if (typeString.equals("Double")) {
                    minimumValue = parseDouble(minimumString);
               } else {
                    // verify it parses into an Integer
                    parseInteger(minimumString);
                    minimumValue = new Double(minimumString);
               }
          } catch (Exception exc) {
               return exc.getMessage();
          }
         }
         return "";
    }

    /**
     * This method will return any exception strings as a result of the set!
     * @param maximumString maximum can be initialized to null if no maximum is desired.
     */
    public String setMaximumValue(String maximumString) {
      if (maximumString == null) {
           maximumValue = null;
           return "";
      }
        // set the new value
      if (maximumString.trim().length() == 0) {
          maximumValue = null;
      } else if (maximumString.length() > 0) {
          if (! isNumeric) {
              return "maximum value cannot be set for non-numeric data types";
          }
          try {
              if (typeString.equals("Double")) {
                  maximumValue = parseDouble(maximumString);
              } else {
                   // verify it parses into an Integer
                   parseInteger(maximumString);
                   maximumValue = new Double(maximumString);
              }
          } catch (Exception exc) {
              return exc.getMessage();
          }
        }
        return "";
    }
    /**
     * Sets the default value after checking it against the data type.
     * @param defaultValue - can be null or empty if no default is desired. For real
     *        numbers the default may also be a formula.
     * @return false if the data type has not been set yet
     */
     public boolean setDefaultValue(String defaultValue)
                   throws InvalidPropertyValueException {
         // A null default always succeeds, even before a data type is set, because no type check
         // is needed to clear it.
         if (defaultValue == null) {
              this.defaultValue = "";
              isDefaultValueAFormula = false;
                  return true;
         }
         // set the new value
         if (defaultValue.trim().length() == 0) {
             this.defaultValue = "";
             isDefaultValueAFormula = false;
         } else if (defaultValue.length() > 0) {
             // This is the only case that returns false, and setAllFields reports it as a
             // conversion failure.
             if (typeString == null) {
                 return false;
             }
             if (typeString.equals("Double")) {
             	 try {
                      // A plain number is tried first. Only text that fails to parse as a Double
                      // is checked as a formula.
                      new Double(defaultValue);
                      this.defaultValue = defaultValue;
                      isDefaultValueAFormula = false;
	             } catch (Exception exc) {
	             	// it wasn't a real number, so check if its a formula
	             	try {
                          FormulaProperty.confirmValidFormula(defaultValue, "");
	                  	 // The formula is only checked for syntax here. valueBetweenMinAndMax
	                  	 // skips range checks while this flag is set.
	                  	 isDefaultValueAFormula = true; // just a valid looking formula!
	                     this.defaultValue = defaultValue;
                         } catch (ParseException pe) {
				         String parseMessage = "";
				         // The parser's own detail is appended only for inputs longer than 10
				         // characters.
				         if (defaultValue.length() > 10) parseMessage = pe.getMessage();

				         throw new InvalidPropertyValueException("Cannot set the default value for an Real Number Property Type to '"
                             + defaultValue + "'.\n\nEnter a valid formula, or a number like 123.45 or 1.234E-10\n\n"
                             + parseMessage );
	                   } catch (Exception exc2) {
                          throw new InvalidPropertyValueException("Cannot set the default value for an Real Number Property Type to '"
                              + defaultValue + "'.\n\nEnter a valid formula, number like 123.45 or 1.234E-10");
                  	 }
             	}
            } else if (typeString.equals("Integer")) {
                 parseInteger(defaultValue); // just checking if it fails
                 this.defaultValue = defaultValue;
            } else if (typeString.equals("Long")) {
                 try {
                      new Long(defaultValue); // just checking if it fails
                 } catch (NumberFormatException nfe) {
                      throw new InvalidPropertyValueException("Cannot set the default value for a Long Property Type to '"
                          + defaultValue + "'.\n\nEnter an integer number like 123");
                 }
                 this.defaultValue = defaultValue;
            } else if (typeString.equals("Boolean")) {
                 if (!defaultValue.equalsIgnoreCase("true") &&
                       !defaultValue.equalsIgnoreCase("false") ) {
                  throw new InvalidPropertyValueException("Cannot set the default value for a True or False Property Type to "
                      +defaultValue+".\n\nEnter True or False (case does not matter)\n");
                 }
                 this.defaultValue = defaultValue;
            } else if (typeString.equals("String")) { // string property
                 this.defaultValue = defaultValue;
            } else if (typeString.equals("Category")) { // Category property
                 // The Category is built only to reject bad text; the object itself is discarded.
                 new Category(defaultValue); // just checking if it fails
                 this.defaultValue = defaultValue;
            } else if (typeString.equals("DateTime")) { // DateTime Property
                 try {
                      // The shared static formatter both parses the value and is passed to
                      // setTimeZone along with it.
                      DateTimeProperty.publicDateTimeFormatter.parse(defaultValue);
                      DateTimeProperty.setTimeZone(DateTimeProperty.publicDateTimeFormatter, defaultValue);
                      this.defaultValue = defaultValue;
                 } catch (java.text.ParseException pe) {
                      throw new InvalidPropertyValueException("Cannot set the default value for a Date Time Property Type to "
                          +defaultValue+".\n\nDate/Time values must have the form "+
                          DateTimeProperty.publicDateTimeFormatter.toPattern() +" where z is an valid time zone.\n");
                 }
            }
            if (!typeString.equals("Double")) isDefaultValueAFormula = false;
         }
         return true;
    }

    /**
     * Convert a String to an Integer and throw a nice little exception
     * that is understandable by the casual user.
     */
    public Integer parseInteger(String valueString) throws InvalidPropertyValueException {
         try {
            return new Integer(valueString);
         } catch (Exception exc) {
         	throw new InvalidPropertyValueException("Cannot set the default, mininum, or maximum for an Integer Property Type to '"
         	    + valueString + "'.\n\nEnter an integer number like 123");
          }
    }

    /**
     * Convert a String to a Double and throw a nice little exception
     * that is understandable by the casual user.
     */
    public Double parseDouble(String valueString) throws InvalidPropertyValueException {
         try {
            return new Double(valueString);
         } catch (Exception exc) {
        throw new InvalidPropertyValueException("Cannot set the default, minimum, or maximum for a Real Number Property Type to '"
            + valueString + "'.\n\nEnter a number like 123.45 or 1.234E-10\n\n");
          }
    }

     /**
      * set the units for numeric dataTypes.
      */
     public String setUnitsName(String unitsName) {
          if (typeString == null) {
               return "Data type must be set before units are set";
          }
          if (isNumeric) {
               if (unitsName == null || unitsName.length() == 0) {
                    return  "Missing units - Default units are required for numeric data types";
               }
               // Numeric types require units. Non-numeric types reject them, and any existing units
               // are cleared for them.
               units = new Units(unitsName);
          } else  {
               if (unitsName != null && unitsName.length() > 0) {
                    return "Units can not be specified for non-numeric types";
               }
               units = null;
          }
          return "";
    }

/*=================================================================================
 *                                Data Type Methods
 *=================================================================================*/
     /**
      * set the property class using the FQName of the class type
      * returns null if the setting of the class fails.
      */
     public Class setPropertyClass(String typeString) {
          String propertyClassName;
          if (typeString == null || typeString.length() == 0) {
               propertyClass = null;
               return  propertyClass;
          }
          if (typeString.equals("Double")) {
               // "Double" maps to ConstDoubleProperty, while every other type maps to
               // <type>Property. For example, "Integer" gives
               // gov.zenleza.trim.property.IntegerProperty.
               propertyClassName = "gov.zenleza.trim.property."+"Const"+typeString+"Property";
          } else {
               propertyClassName = "gov.zenleza.trim.property."+typeString+"Property";
          }
          // typeString is recorded before the class lookup, so it stays set even when the lookup
          // fails and propertyClass becomes null.
          this.typeString = typeString;
          try {
               propertyClass = Class.forName(propertyClassName);
          } catch (Exception   exc) {
               DebugHelper.printThrowable(exc);
               DebugHelper.printDebugMsg(1, "class " + propertyClassName + " not found");
               propertyClass = null;
               isValid = false;
          }
          // Only Double, Integer and Long count as numeric. This flag controls whether units,
          // bounds and the range check apply.
          if( typeString.equals("Double")
               ||typeString.equals("Integer")||typeString.equals("Long") )
          {
               isNumeric = true;
          } else {  isNumeric = false;     }
          return propertyClass;
     }
     /**
      * return a class that represents a particular type of property
      */
     public Class getPropertyClass() {     return propertyClass;     }
     public String getPropertyClassName() {     return typeString;     }

/*=================================================================================
 *                                Misc Methods
 *=================================================================================*/
     /**
      * Produce a string suitable for printing
      */
     public String dump() {
         String className = null;
         if (propertyClass != null) {
             className = propertyClass.getName();
         }
         return "name: "  +  name     +", desc: "  +  description     +
                ", class:" + className  +", default:" +  defaultValue +
                ", units:" +  units    +", min:"     + minimumValue +
                ", max:"   + maximumValue;
     }

     public String primaryGUIClassName() {
          return "gov.zenleza.trim.property.PropertyTypeGUI";
     }
 /**
  * returns true if this is a valid PropertyType.
  * This is set based on the type of the property type.
  */
   public boolean valid() {
     return isValid;
   }

/*=================================================================================
 *                                Command Methods
 *=================================================================================*/

 /**
  * Provides a way get a command based on the input fields
  */
  public CommandResult updateFieldsCmd(String description, String dataTypeString,
                  String defString, String unitString, String maxString, String minString) {
     // The inverse is captured from the current fields before setAllFields changes them, so
     // undoing replays the old values through this same method. Bounds are taken as display
     // strings so that an Integer bound goes back as "5" rather than "5.0", which parseInteger
     // would reject.
     Command inverse = new AtomicCommand(
                 this, "updateFieldsCmd", this.description, typeString, defaultValue,
                       getUnitsName(), getMaximumAsString(), getMinimumAsString() );
       // The fields are changed and observers are notified even when a message is returned. The
       // message travels in the CommandResult instead of being thrown.
       String errorMsg = setAllFields(this, description, dataTypeString, defString, unitString,
                                 maxString, minString);
       notifyObservers(CONTENTS_CHANGED);
       // The inverse is returned even if setting failed partway, so undo restores every field to
       // its value before the call.
       return new CommandResult(inverse, errorMsg, true);
  }

  public String validateMyFields() {
       String errorMsg = validateFields(typeString, defaultValue, getUnitsName(),
                                        getMaximumAsString(), getMinimumAsString());
       return errorMsg;
  }

  public String validateFields(String dataTypeString,
                  String defString, String unitString, String maxString, String minString) {
     // call the setters on a scratch copy of this object, and
     // then return the error message
       PropertyType tempPropType = new PropertyType("temp");
       // The checks run on a scratch instance built with the one-argument constructor, so this
       // object is not modified and the scratch name skips name validation.
       return setAllFields(tempPropType, "", dataTypeString, defString, unitString,
                                          maxString, minString);
  }

 /**
  * Sets all fields of the given property type.
  * @return error messages if any
  */
  private String setAllFields(PropertyType aPropType, String description, String dataTypeString,
                  String defString, String unitString, String maxString, String minString){

     // The description is set before any check, so it is updated even when a later field is
     // rejected.
     aPropType.setDescriptionCmd(description);

     String errorMsg = "";
     // The data type must be set first. The default, units and bounds checks all read typeString
     // or isNumeric from it.
     if (aPropType.setPropertyClass(dataTypeString) == null) {
         return "Invalid data type selected: "+ dataTypeString;
     }
         try {
         // The default is checked before the bounds, but its range is checked only at the end,
         // once the minimum and maximum are known.
         if (!aPropType.setDefaultValue(defString)){
              return  "Default value "+defString
                 + " cannot be converted to type "+dataTypeString;
         }
         } catch (InvalidPropertyValueException exc) {
         	return exc.getMessage();
         }
     // Each step stops at the first error. Fields set before that point keep their new values.
     errorMsg = aPropType.setUnitsName(unitString);
     if (!errorMsg.equals("")) return errorMsg;
     // The minimum is set before the maximum, but the two are not compared with each other
     // directly. They are ordered only through the default, and an empty default passes the range
     // check.
     errorMsg = aPropType.setMinimumValue(minString);
     if (!errorMsg.equals("")) return errorMsg;
     errorMsg = aPropType.setMaximumValue(maxString);
     if (!errorMsg.equals("")) return errorMsg;
     // after all fields are set check that min <= default <= max iff this is
     // a numeric property
     if (aPropType.isNumeric
              && !aPropType.valueBetweenMinAndMax(aPropType.minimumValue,
                   aPropType.defaultValue, aPropType.maximumValue)) {
              return "Minimum must be <= Default, and Default must be <= Maximum";
        }
      return "";
  }


/*=================================================================================
 *                      Constraint Methods
 *=================================================================================*/
/**
 * Check if the value is between the min and max (if set)
 */
public boolean isValueBetweenMinAndMax(double value) {
        // Null bounds mean no limit. The Double fields are unboxed only after the null test.
        if ((minimumValue ==  null || minimumValue <= value)
             && (maximumValue ==  null || value <= maximumValue) ) {
            return true;
        } else {
            return false;
        }
}

     /**
      * check if the given value in the case of numeric data types falls
      * between the minimum and maximum values.
      */
 public boolean valueBetweenMinAndMax(Double minimum, String value, Double maximum) {
     // An empty or missing value is treated as in range, and so is any value while the default is
     // a formula.
     if (isDefaultValueAFormula || value == null || value.length() < 1) {
		 // a formula default cannot be checked, so it is assumed to be in range
          return  true;
     }
     // Missing bounds become infinities. With no bounds set, for example, any finite number
     // passes.
     double min = Double.NEGATIVE_INFINITY;
     if( minimum != null) {
          min = minimum.doubleValue();
     }
     // Non-numeric text makes this throw a NumberFormatException instead of returning false.
     double def = new Double(value).doubleValue();
     double max = Double.POSITIVE_INFINITY;
     if( maximum != null )
          max = maximum.doubleValue();
     if( min <= def &&  def <= max ) {
          return true;
     }
     return  false;
}
/**
* Check if the value falls between the minimum and maximum (always true for non-numeric types)
*/
 public boolean valueBetweenMinAndMax(String value) {
       // Non-numeric types have no bounds, so every value is accepted.
       if (!isNumeric) return true;
       return valueBetweenMinAndMax(minimumValue, value, maximumValue);
}
/**
* Check if this can be editable (no commands allowed)
*/
 public boolean isEditable() { return  editable;}

/**
* returns true if this PropertyType is still tentative
*/
public boolean isTentative() { return isTentative;}

/**
 * Export this property type
 *
 * @param exporter The exporter
 * @exception Exception If there is an error during export.
 */
public void export(Exporter exporter, boolean exportChildren) throws Exception {
    exporter.export(this);
}

/**
 * Returns the class and category strings given at construction, if any.
 */
public String getClassAsString() { return classString; }
public String getCategoryAsString() { return categoryString; }

/**
 * return true if this property has a formula based default
 */
 public boolean isDefaultValueAFormula() {
     return isDefaultValueAFormula;
 }

/**
 * Get the data type string for this property's parameter's data type,
 * suitable for display in a GUI.
 */
public String getReadableDataType() {
    // This returns null when no type is set or the type has no readable entry.
    return (String) readableTypes.get(typeString);
}

/**
 * Returns the legal readable data types, suitable for creating a
 * GUI combo box.
 */
public static String[] getReadableTypes() {
      // The array follows the map's enumeration order, which need not match the order of the
      // static block.
      String[] retval = new String[readableTypes.size()];
      int i = 0;
      Enumeration e = readableTypes.elements();
      while (e.hasMoreElements()) {
        retval[i] = (String) e.nextElement();
        i++;
      }
      return retval;
}
}
