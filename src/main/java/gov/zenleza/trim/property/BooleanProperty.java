/*
 * Holds a true/false value for a typed property and uses the IS_SET flag to tell an assigned value
 * from no value. A value arrives in one of two ways: from the property type's default text at
 * construction, or from cloneAndSetValue, which checks the text and puts the new value on a copy.
 * Once the value is set, the numeric getters map true to 1 and false to 0. When it is unset,
 * getString gives a marker text instead of throwing, and getCategory always refuses.
 */
package gov.zenleza.trim.property;

import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;

public class BooleanProperty extends Property
  {
  //**************************************************************************************
  // Member Variables
  //**************************************************************************************
  static final long serialVersionUID = 1L;
  boolean value = false;
  //**************************************************************************************

  
  //**************************************************************************************
  // Public functions 
  //**************************************************************************************
  public BooleanProperty(String qualifier, PropertyType propertyType)
   {
   super(qualifier, propertyType);
   
   String defaultValue = propertyType.getDefaultAsString();
   // An empty default leaves the property unset. Any other text goes through Boolean's string
   // constructor, which gives true only for "true" in any case, so a default such as "yes" sets
   // the value to false and still marks it set.
   if(defaultValue.length() > 0)
     {
     try
       {
       Boolean newVal = new Boolean(defaultValue);
       this.setValue(newVal);
       }
     catch (Exception exc)
       {
       DebugHelper.printThrowable(exc);
       }
     }
   }

  public String toString()
    {
    return (name + ": " + qualifier + ": " + description + ": " + value);
    }
    
  public String getUnitsName()
    {
    return "";
    }


  private void setValue(boolean newValue)
    {
    // The flag is raised together with the value, so the getters below stop rejecting the property
    // as unset.
    setFlagsBit(IS_SET, true);   // mark the value as set
    value = newValue;
    }

  /**
   * Boolean properties have no units, so no copy is made and null is returned.
   */
  public Property cloneAndSetUnitsName(String unitsName)
    {
    return null;
    }

  public Property cloneAndSetValue(String newValue) throws InvalidPropertyValueException
  {
  BooleanProperty newObject = null;
          
  try 
    {
    // Unlike the constructor, this accepts only the words true or false, in any case; "yes" or "1"
    // is rejected with a message naming the property.
    if (!newValue.equalsIgnoreCase("true") && !newValue.equalsIgnoreCase("false"))  {
      throw new InvalidPropertyValueException(newValue + " does not have a valid format for the " 
                                    + getReadableClassName(false) + " " + name + ".\n\n"
                                    + "Enter True or False (case does not matter)");
    }
    Boolean newVal = new Boolean(newValue);       // will either be true/false
    // The new value goes on a clone, so this property keeps its old value.
    newObject = (BooleanProperty) super.clone();
    newObject.setValue(newVal);
    }
    
  catch (CloneNotSupportedException exc) 
    {
    DebugHelper.printThrowable(exc);
    // A failed clone is only reported, and the method then returns null.
    DebugHelper.debugAssert(false);
    }
    
  return newObject;
  }


  public double getDouble(PropertiedObject owner, ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException
    {
    if(!this.isSet())
      {
      // Unset properties are rejected through throwUSPE before any conversion; a set true gives
      // 1.0 and false gives 0.0.
      this.throwUSPE();
      }
      
    return value ? 1.0 : 0.0;
    }


  public String getDataType()
    {
    return "Bool";
    }


  public int getInt(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException
    {
    if(!this.isSet())
      {
      this.throwUSPE();
      }
    return value ? 1 : 0;
    }


  public long getLong(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException
    {
    if(!this.isSet())
      {
      this.throwUSPE();
      }
    return value ? 1L : 0L;
    }

    
  public boolean getBoolean(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException
    {
    if(!this.isSet())
      {
      this.throwUSPE();
      }
    return value;
    }
    
    
  public String getString(ValueContext context)
    {
    // Unlike the numeric getters, an unset value gives the text <Unset> rather than an exception,
    // so display code can call this at any time.
    if(!this.isSet()) { return "<Unset>"; }

    Boolean valueWrapper = new Boolean(value);
    return valueWrapper.toString();
    }
  
  public Category getCategory(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException
    {
    // A boolean never converts to a category, so this throws whether or not the value is set;
    // BelongsToCategory treats that exception as not belonging.
    throw new InvalidPropertyValueException(this.getIPVEMessage("Category"));
    }
  

  public String getReadableClassName(boolean plural)
    {
    return plural ? "True/False (Boolean) Properties" : "True/False (Boolean) Property";
    }
  //**************************************************************************************

  } // end class BooleanProperty
