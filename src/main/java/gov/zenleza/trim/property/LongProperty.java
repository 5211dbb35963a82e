/*
 * A Property holding a long value. It stays unset until a value is stored, either a default from
 * the PropertyType or a number parsed by cloneAndSetValue, and storing it also raises the IS_SET
 * flag. Edits never change an existing instance: cloneAndSetValue checks the number against the
 * type's min and max, then clones and sets the copy. The long, double and boolean getters throw
 * through throwUSPE while unset. Int and Category reads are refused with
 * InvalidPropertyValueException, and getString shows "<Unset>".
 */
package gov.zenleza.trim.property;

import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;

public class LongProperty extends NumericProperty {
  static final long serialVersionUID = 1;

  /**
   * Placeholder only; readers check isSet() before using it, so MAX_VALUE is never returned as
   * data.
   */
  long value = Long.MAX_VALUE;

  /**
   * Set default value of property, if any, from PropertyType.
   */
  public LongProperty(String qualifier, PropertyType propertyType) {
    super(qualifier, propertyType);
    // An empty default string leaves the property unset.
    String defaultValue = propertyType.getDefaultAsString();
    if (defaultValue.length() > 0) {
      try {
        Long newVal = new Long(defaultValue);
        setValue(newVal.longValue());
      } catch (Exception exc) {
        // A default that does not parse as a long is only printed, and the property stays unset.
        DebugHelper.printThrowable(exc);
      }
    }
  }

  public String toString() {
    return new StringBuffer(String.valueOf(name)).append(": ").append(qualifier).append(": ")
        .append(description).append(": ").append(value).toString();
  }

  public String getReadableClassName(boolean plural) {
    return plural ? "Integer Properties" : "Integer Property";
  }

  private void setValue(long newValue) {
    // bit 4 marks the value as set
    setFlagsBit(IS_SET, true);
    this.value = newValue;
  }

  public Property cloneAndSetValue(String newValue)
      throws InvalidPropertyValueException {
    LongProperty newObject = null;
    long origValue = value;
    try {
      Long newVal = new Long(newValue);
      // The range check happens before cloning, so an out-of-range value such as 500 against a max
      // of 100 throws and produces no copy.
      if (!propertyType.isValueBetweenMinAndMax(newVal.doubleValue())) {
        throw new InvalidPropertyValueException(new StringBuffer(
            "For property ").append(getName()).append(", the value ").append(
            newValue).append(" is not between the specified min and max")
            .toString());
      }
      // setValue runs on the clone, so this instance keeps its old value and IS_SET state.
      newObject = (LongProperty) super.clone();
      newObject.setValue(newVal);
    } catch (CloneNotSupportedException exc) {
      DebugHelper.printThrowable(exc);
      // If cloning fails, newObject stays null and the method returns null.
      DebugHelper.debugAssert(false);
    } catch (NumberFormatException nfe) {
      throw new InvalidPropertyValueException(newValue
          + " does not have a valid format for the "
          + getReadableClassName(false) + " " + name
          + ".\n\nEnter a number like 123");
    }
    return newObject;
  }
  public int getInt(ValueContext context) throws InvalidPropertyValueException,
      UnsetPropertyException {
    // Int access is always refused, even when the value would fit in an int.
    throw new InvalidPropertyValueException("Cannot return LongProperty as an int.");
  }

  public long getLong(ValueContext context) throws InvalidPropertyValueException,
      UnsetPropertyException {
    if (!isSet()) {
      throwUSPE();
    }
    return value;
  }

  public boolean getBoolean(ValueContext context) throws InvalidPropertyValueException,
  UnsetPropertyException {
if (!isSet()) {
  throwUSPE();
}
// Any nonzero value reads as true, so 7 and -3 both give true and only 0 gives false.
if(value != 0.0){
	return true;	
} else {return false;}

}  
  public double getDouble(PropertiedObject owner, ValueContext context)
      throws InvalidPropertyValueException, UnsetPropertyException {
    if (!isSet()) {
      throwUSPE();
    }
    return (new Long(value)).doubleValue();
  }

  public String getString(ValueContext context) {
    if (!isSet()) {
      // Unlike the numeric getters, an unset value is shown as text rather than thrown.
      return "<Unset>";
    } else {
      return String.valueOf(value);
    }
  }

  public Category getCategory(ValueContext context) throws InvalidPropertyValueException,
      UnsetPropertyException {
    throw new InvalidPropertyValueException(this
        .getIPVEMessage("Category"));
  }

  public String getDataType() {
    return "Long";
  }
}
