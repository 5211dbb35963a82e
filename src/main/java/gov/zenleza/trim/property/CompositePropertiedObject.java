package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.util.GUIObserver;

import java.io.Serializable;

/**
 * Presents several propertied objects as one. Each edit is applied to every member and returns a
 * single undo built from the members' reverse commands.
 */
public class CompositePropertiedObject extends PropertiedObject implements Cloneable, Serializable
{
    /**
     * The array must be non-null, and a single member gives a plain, non-composite view.
     * Construction ends by filling the property list with wrappers for the union of the members'
     * properties.
     */
    public CompositePropertiedObject(PropertiedObject[] propertiedObjects)
    {
        // The static counter is read before it is incremented, so the first composite is named
        // "CompositePropertiedObject0".
        super(("CompositePropertiedObject" + id));
        id++;
        this.objectArray = propertiedObjects;

        if (objectArray.length == 1)
        {
            isCompositeObject = false;
        }
        else
        {
            isCompositeObject = true;
        }

        getMatchingProperties(Property.SHOW_ALL);
    }

    //**************************************************************************************
    // Member Variables
    //**************************************************************************************
    private static int id = 0;
    static final long serialVersionUID = 1L;
    private OrderedSet allProperties = new OrderedSet(new LessProperty());
    private boolean isCompositeObject = false;
    private PropertiedObject[] objectArray = null;
    //**************************************************************************************


    //**************************************************************************************
    // Public functions
    //**************************************************************************************
    public synchronized Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
    
    

    /**
     * Create a composite property for each indiviudal specified property.
     * @param criteria the criteria used to match properties
     * @return An array of matched properties
     */
    public Property[] getMatchingProperties(int criteria)
    {
        // Every call rebuilds the property list from scratch. Because this is a union, a property
        // held by only some members still appears, wrapped in a CompositeProperty over all
        // members.
        Property[] matchingProperties;
        Array tempArray;
        OrderedSetIterator i;

        // Properties that were defined for the currently assigned composite
        // objects must be deleted from the properties list.
        properties.clear();


        // Get all Properties in the composite object
        allProperties.clear();

        for (int objectIndex = 0; objectIndex < objectArray.length; objectIndex++)
        {
            // Properties that compare equal under LessProperty collapse into one entry.
            allProperties = allProperties.union(objectArray[objectIndex].getProperties());
        }

        // SHOW_ALL matches every property, so all of them are returned
        // without checking the criteria.
        if (criteria == Property.SHOW_ALL)
        {
            // The array is sized from the set, so the index below stays within bounds.
            matchingProperties = new Property[allProperties.size()];

            int propIndex = 0;

            i = allProperties.begin();

            while (!i.atEnd())
            {
                Property prop = (Property) i.get();

                if (prop == null)
                {
                    System.out.println("prop is null");
                }

                if (objectArray == null)
                {
                    System.out.println("objectArray is null");
                }

                CompositeProperty compProp = new CompositeProperty(prop,
                        objectArray);

                properties.add(compProp);

                matchingProperties[propIndex] = compProp;

                propIndex++;

                i.advance();
            }

            return matchingProperties;
        }

        // this matches only the characteristics that are desired
        tempArray = new Array();

        i = allProperties.begin();

        while (!i.atEnd())
        {
            Property prop = (Property) i.get();

            CompositeProperty compProp = new CompositeProperty(prop,
                    objectArray);

            // Wrappers are added before the criteria check, so the property list keeps every
            // wrapper while only the matches are returned.
            properties.add(compProp);

            // The criteria are tested on the member's property, not on the wrapper.
            if (prop.checkCriteria(criteria))
            {
                tempArray.add(compProp);
            }

            i.advance();
        }

        // we have all the properties that match in one temporary array of composite props.
        // must return them in a new array item from the temporary one.
        matchingProperties = new Property[tempArray.size()];
        tempArray.copyTo(matchingProperties);


        return matchingProperties;
    }
    
    

    public synchronized void addObserver(GUIObserver observer)
    {
        super.addObserver(observer);

        for (int i = 0; i < objectArray.length; i++)
        {
            // Each member gets the observer too, so changes made directly on any member also reach
            // it.
            objectArray[i].addObserver(observer);
        }
    }
    
    
    
    public synchronized void removeObserver(GUIObserver observer)
    {
        super.removeObserver(observer);

        for (int i = 0; i < objectArray.length; i++)
        {
            objectArray[i].removeObserver(observer);
        }
    }
    
    
    
    public DList getMandatoryProperties()
    {
        if (objectArray == null)
        {
            return null;
        }
        else
        {
            // Only the first member's mandatory list is reported. The readable class name and the
            // qualifier flag below also come from the first member.
            return objectArray[0].getMandatoryProperties();
        }
    }
    
    
    
    public boolean isComposite()
    {
        return isCompositeObject;
    }
    
    
    
    public static int numIntersectingProps(PropertiedObject[] propObjs)
    {
        OrderedSet allProps = getIntersectingProps(propObjs);

        return allProps.size();
    }
    
    
    
    /**
     * propObjs must be non-empty. With one object, the result is that object's own property set.
     */
    public static OrderedSet getIntersectingProps(PropertiedObject[] propObjs)
    {
        OrderedSet allProps = new OrderedSet(new LessProperty());

        allProps = propObjs[0].getProperties();

        for (int i = 1; i < propObjs.length; i++)
        {
            allProps = allProps.intersection(propObjs[i].getProperties());
        }

        return allProps;
    }
    
    
    
    public CommandResult replacePropertyCmd(Property oldProp, Property newProp)
    {
        // The returned undo holds only the members' reverse commands; the result of this call is
        // not kept.
        super.replacePropertyCmd(oldProp, newProp);

        Array inverseArray = new Array();

        for (int i = 0; i < objectArray.length; i++)
        {
            CommandResult result1 = objectArray[i].replacePropertyCmd(oldProp, newProp);
            inverseArray.add(result1.getReverse());
        }

        CompositeCommand inverse = new CompositeCommand(inverseArray);
        // Observers are notified once, after every member has changed.
        notifyObservers(PROPERTIES_CHANGED);   // Better code would be to return boolean in this function and let command handler do this.

        return new CommandResult(inverse, null, true);
    }
    
    

    public CommandResult addPropertiesCmd(Property[] newProperties)
    {
        super.addPropertiesCmd(newProperties);

        Array inverseArray = new Array();

        for (int i = 0; i < objectArray.length; i++)
        {
            CommandResult result1 = objectArray[i].addPropertiesCmd(newProperties);
            inverseArray.add(result1.getReverse());
        }

        CompositeCommand inverse = new CompositeCommand(inverseArray);
        notifyObservers(PROPERTIES_CHANGED);   // Better code would be to return boolean in this function and let command handler do this.

        return new CommandResult(inverse, null, true);
    }
    
    

    public CommandResult removePropertiesCmd(Property[] propsToRemove)
    {
        super.removePropertiesCmd(propsToRemove);

        Array inverseArray = new Array();

        // This array is reused for each member, and every slot is overwritten on each pass. A
        // member without the property gets null in that slot.
        Property[] specificProps = new Property[propsToRemove.length];

        for (int i = 0; i < objectArray.length; i++)
        {
            //
            // Abstract properties must be converted into explicit properties.
            // This is done by looking up, for each property to be removed, the
            // corresponding property of the object, then removing those as usual.
            //
            for (int r = 0; r < propsToRemove.length; r++)
            {
                specificProps[r] = objectArray[i].getPropertyNoException(propsToRemove[r].getName(), propsToRemove[r].getQualifier());
            }

            CommandResult result1 = objectArray[i].removePropertiesCmd(specificProps);
            inverseArray.add(result1.getReverse());
        }

        CompositeCommand inverse = new CompositeCommand(inverseArray);
        notifyObservers(PROPERTIES_CHANGED);   // Better code would be to return boolean in this function and let command handler do this.

        return new CommandResult(inverse, null, true);
    }
    
    

    public String getReadableClassName(boolean plural)
    {
        return objectArray[0].getReadableClassName(plural);
    }
    
    

    public CommandResult setPropertyValueCmd(Property prop, String newValue) throws InvalidPropertyValueException
    {
        CommandResult result;
        Property refProp;
        Array inverseArray = new Array();

        for (int i = 0; i < objectArray.length; i++)
        {
            refProp = objectArray[i].getPropertyNoException(prop.getName(), prop.getQualifier());

            // Members lacking the property are skipped.
            if (refProp != null)
            {
                result = objectArray[i].setPropertyValueCmd(refProp, newValue);

                // A null reverse means the member rejected the value. Processing stops there and
                // failure is returned with no undo, and members already changed are not rolled
                // back here.
                if (result.getReverse() == null)
                {
                    // Validation failed on this object
                    return new CommandResult(null, new Boolean(false), false);
                }

                inverseArray.add(result.getReverse());
            }
        } // end for

        CompositeCommand inverse = new CompositeCommand(inverseArray);
        notifyObservers(PROPERTIES_CHANGED);   // Better code would be to return boolean in this function and let command handler do this.

        return new CommandResult(inverse, null, true);
    }
    
    

    public CommandResult setPropertyUnitsCmd(Property prop, String newUnits)
    {
        CommandResult result;
        Property refProp;
        Array inverseArray = new Array();

        for (int i = 0; i < objectArray.length; i++)
        {
            refProp = objectArray[i].getPropertyNoException(prop.getName(), prop.getQualifier());

            if (refProp == null)
            {
                continue;
            }

            // The same failure rule applies as in setPropertyValueCmd: the first null reverse ends
            // the loop and returns failure.
            result = objectArray[i].setPropertyUnitsCmd(refProp, newUnits);
            
            if (result.getReverse() == null)
            {
              // Validation failed on this object
              return new CommandResult(null, new Boolean(false), false);
              }

            inverseArray.add(result.getReverse());
        }

        CompositeCommand inverse = new CompositeCommand(inverseArray);
        notifyObservers(PROPERTIES_CHANGED);   // Better code would be to return boolean in this function and let command handler do this.

        return new CommandResult(inverse, null, true);
    }


    
    public CommandResult setPropertyDescCmd(Property prop, String newDesc)
    {
        CommandResult result;
        Property refProp;
        Array inverseArray = new Array();

        for (int i = 0; i < objectArray.length; i++)
        {
            refProp = objectArray[i].getPropertyNoException(prop.getName(), prop.getQualifier());

            if (refProp == null)
            {
                continue;
            }

            result = objectArray[i].setPropertyDescCmd(refProp, newDesc);

            if (result.getReverse() == null)
            {
              // Validation failed on this object
              return new CommandResult(null, new Boolean(false), false);
              }
              
            inverseArray.add(result.getReverse());
        }

        CompositeCommand inverse = new CompositeCommand(inverseArray);
        notifyObservers(PROPERTIES_CHANGED);   // Better code would be to return boolean in this function and let command handler do this.

        return new CommandResult(inverse, null, true);
    }


    
    //**************************************************************************************
    public String getEditorLabel()
    {
        // Example: three members A, B and C give "Properties for 3 " + plural class name + " A, B,
        // C". If more names remain, the list ends with ", ..." after the tenth name or once the
        // label exceeds 120 characters.
        int n = objectArray.length;
        Integer numProps = new Integer(n);
        boolean plural = (n > 1);
        String label = "Properties for " + numProps.toString() + " " +
            this.getReadableClassName(plural) + " ";
    
        for (int i = 0; i < n; i ++)
            {
            label += objectArray[i].getName();
            if (i != (n - 1))
                {
                if ((i == 9) || (label.length() > 120))
                    {
                    label += ", ...";
                    break;
                    }
                else
                    {
                    label += ", ";
                    }
                }
            }
        return label;
    }


    public boolean hasQualifier()
    {
        return objectArray[0].hasQualifier();
    }


    public void checkValidity(Property prop) throws InvalidPropertyValueException
    {
        // Loop backwards so the error that occurs at the lowest stage will be the one reported
        for (int i = objectArray.length - 1; i >= 0; i--)
            {
            // The first failing member throws, so members at lower indexes are not checked after
            // it.
            prop.checkValidity(objectArray[i]);
            }
    }
    
    
    
    public void fillPropertiedObjectArray(Array objects)
    {
        // The array is cleared first, so the caller's array ends up holding exactly the members,
        // in order.
        objects.clear();
            
        for (int i = 0; i < objectArray.length; i++)
            {
            objects.add(objectArray[i]);
            }
    }
    
  //**************************************************************************************

}
