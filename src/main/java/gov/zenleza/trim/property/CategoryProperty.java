/*
 * Holds a Category value for a typed property and sets the IS_SET flag when a value is assigned.
 * Text is turned into a category at construction from the type's default, or in cloneAndSetValue,
 * which puts the result on a copy and leaves this property unchanged. Both paths map Anything and
 * All to the shared root category and pass any other text to the Category constructor. Only
 * getString and getCategory read the value; every numeric and boolean getter throws.
 */
package gov.zenleza.trim.property;

import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;

/**
 * Use this class to:
 *
 * 1. Create a new CategoryProperty with a given name and qualifier
 * 2. Set the value of an existing CategoryProperty
 * 3. Get the value of an existing CategoryProperty
 * 4. Get the name of an existing CategoryProperty
 * 5. Get other attributes of an existing CategoryProperty
 */
public class CategoryProperty extends Property
{
    //**************************************************************************************
    // Member Variables
    //**************************************************************************************
    static final long serialVersionUID = 1L;
    /**
     * Stays null until setValue runs; the getters check the IS_SET flag, not this field, to decide
     * whether a value exists.
     */
    Category value = null;

    //**************************************************************************************
    // Public functions
    //**************************************************************************************
    public CategoryProperty(String qualifier, PropertyType propertyType)
    {
        super(qualifier, propertyType);

        String defaultValue = propertyType.getDefaultAsString();
        if (defaultValue.length() > 0)
        {
            try
            {
                // Anything and All, in any case, both map to the single shared root category
                // instead of a new Category, so "ALL" and "anything" give the same object.
                if (defaultValue.equalsIgnoreCase("Anything") ||
                        defaultValue.equalsIgnoreCase("All"))
                {
                    this.setValue(Category.rootCategory);
                }
                else
                {
                    this.setValue(new Category(defaultValue));
                }
            }
            catch (Exception exc)
            {
                // A failure while building the default is only printed, and the property stays
                // unset.
                DebugHelper.printThrowable(exc);
            }
        }
    }


    
    public String toString()
    {
        return (name + ": " + qualifier + ": " + description + ": " + value);
    }


    
    private void setValue(Category newValue)
    {
        setFlagsBit(IS_SET, true);   // mark the value as set
        value = newValue;
    }
    
    

    public String getReadableClassName(boolean plural)
    {
        return plural ? "Category Properties" : "Category Property";
    }
    
    

    /**
     * Category properties carry no units, so this returns null instead of a copy.
     */
    public Property cloneAndSetUnitsName(String unitsName)
    {
        return null;
    }
    
    

    public Property cloneAndSetValue(String newValue) throws InvalidPropertyValueException
    {
        CategoryProperty newObject = null;

        try
        {
            Category newVal;

            // No format check is done here, unlike the boolean version; any text other than
            // Anything or All is passed straight to the Category constructor.
            if (newValue.equalsIgnoreCase("Anything") || newValue.equalsIgnoreCase("All"))
            {
                newVal = Category.rootCategory;
            }
            else
            {
                newVal = new Category(newValue);
            }

            // The new value is set on the clone, so this property keeps its old category.
            newObject = (CategoryProperty) super.clone();
            newObject.setValue(newVal);
        }

        catch (CloneNotSupportedException exc)
        {
            DebugHelper.printThrowable(exc);
            // A failed clone is only reported, and null is returned to the caller.
            DebugHelper.debugAssert(false);
        }

        return newObject;
    }
    
    

    /**
     * A category has no numeric or boolean form, so this getter and the three after it throw
     * whether or not a value is set.
     */
    public double getDouble(PropertiedObject owner, ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException
    {
        // Should this return an unset value exception?
        throw new InvalidPropertyValueException(this.getIPVEMessage("Double"));
    }

    public int getInt(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException
    {
        throw new InvalidPropertyValueException(this.getIPVEMessage("Integer"));
    }


    public long getLong(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException
    {
        throw new InvalidPropertyValueException(this.getIPVEMessage("Long"));
    }


    public boolean getBoolean(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException
    {
        throw new InvalidPropertyValueException(this.getIPVEMessage("Boolean"));
    }


    public String getString(ValueContext context)
    {
        // An unset property shows <Unset> instead of throwing; a set one shows the category's own
        // text.
        if (!this.isSet())
        {
            return "<Unset>";
        }

        return value.toString();
    }

    public Category getCategory(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException
    {
        // An unset category throws here, and BelongsToCategory catches that and rejects the
        // object. An object with no category property at all instead follows that predicate's
        // acceptObjectsWithoutCategories flag.
        if (!this.isSet())
        {
            this.throwUSPE();
        }
        return value;
    }

    public String getUnitsName()
    {
        return "";
    }


    public String getDataType()
    {
        return "Cat";
    }
}  // end class CategoryProperty
