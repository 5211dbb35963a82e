package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;

import javax.swing.JPanel;

/**
 * CompositeProperty has a collection of Properties and Property-related behavior.
 * It is used by the properties view to allow a single property or formula to
 * be set for multiple elements.
 */
public class CompositeProperty extends NumericProperty {
    /**
     * Property version ID for serialization; must be changed if
     * a significant change occurs to any subclass
     */
    static final long serialVersionUID = 1L;

    private PropertiedObject[] objectArray = null;
    String value = "";
    Property sampleProperty = null;

    /**
     * Construct a new composite property for viewing collectively.
     * The composite property points to the corresponding properties in
     * the specified objects.  The specified Array must contain at least
     * one Propertied Object; a CompositeProperty cannot be created
     * for an empty set of objects
     *
     * @param property        the sample property
     * @param propertiedObjects  the objects from which composite values are found
     */
    public CompositeProperty(Property property, PropertiedObject[] propertiedObjects) {
        // The name is not passed in; only the sample's qualifier and property type are. The flags
        // are copied by super.setFlags further down, because this class's own setFlags override
        // only raises an assertion.
        super(property.getQualifier(), property.getPropertyType());
        // A nested composite is rejected, because the value, flag and editor calls below all
        // delegate to the sample property.
        if(property instanceof CompositeProperty) {
            throw new IllegalArgumentException("CompositeProperty cannot be constructed using a CompositeProperty" );
        }
        for(int i = 0; i < propertiedObjects.length; i++) {
            if(propertiedObjects[i] instanceof CompositePropertiedObject) {
                throw new IllegalArgumentException("CompositeProperty cannot be constructed using a CompositePropertiedObjects" );
            }
        }
        sampleProperty = property;
        // The caller's array is kept by reference, so later changes to its slots are seen by every
        // lookup here. The array must hold at least one object, because getString reads slot 0
        // unconditionally.
        objectArray = propertiedObjects;
        //setup flags
        super.setFlags(sampleProperty.getFlags());
        //make a copy of the description if one exists, then units
        getDescription();
        units = propertyType.getUnits();


        //initialize value so that we don't have to process it too often
        value = getString(null);
    }

    /**
     * This shows the value cached when the property was built, not a fresh comparison.
     */
    public String toString() {
        return name + ": " + qualifier + ": " + description + ": " + value;
    }

    /**
     * Cloning and setting the Units Name is not allowed for CompositeProperties.
     *
     * @param unitsName
     * @return always null
     */
    @Override
    public Property cloneAndSetUnitsName(String unitsName) {
        return null;
    }

    /**
     * Cloning and setting the Description is not allowed
     * for CompositeProperties
     *
     * @param newDescription
     * @return always null
     */
    @Override
    public Property cloneAndSetDescription(String newDescription) {
        return null;
    }

    @Override
    public CommandResult setDescriptionCmd(String newDescription)
    {
        // Each replacement's reverse is collected here, so one undo of the returned composite
        // restores every object's original property.
        Array inverseArray = new Array();


        //replace offending property with a new equivalent one
        //for each object that has the property
        for(int i = 0; i < objectArray.length; i++) {
            // Objects that lack this name and qualifier are skipped rather than treated as an
            // error.
            Property prop = objectArray[i].getPropertyNoException(name,qualifier);
            if(prop != null) {
                Property newProp = prop.cloneAndSetDescription(newDescription);
                CommandResult result = objectArray[i].replacePropertyCmd(prop, newProp);
                inverseArray.add(result.getReverse());
            }
        }

        CompositeCommand inverse = new CompositeCommand(inverseArray);
        notifyObservers(DESCRIPTION_CHANGED);
        return new CommandResult(inverse, null, true);
    }

    /**
     * Setting a value is not defined for Composite Properties.
     *
     * @param newValue value to be assigned
     * @exception InvalidPropertyValueException always thrown
     */
    @Override
    public Property cloneAndSetValue(String newValue)
    throws InvalidPropertyValueException {
        throw new InvalidPropertyValueException("Method cloneAndSetValue is not defined for Composite Properties");
    }

    /**
     * Get a value for the properties that make up
     * this Composite Property.
     *
     * @return the value shared by all properties, or NaN if the values differ
     */
    @Override
    public double getDouble(PropertiedObject owner, ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException {
        // The result is NaN when no object has the property, or when any two values differ. NaN
        // never compares equal, so once set it stays NaN; it is also returned if the first value
        // is itself NaN.
        double value = Double.NaN;
        boolean valueSet = false;
        for(int i = 0; i < objectArray.length; i++) {
            Property prop = objectArray[i].getPropertyNoException(name,qualifier);
            if(prop != null) {
                if(!valueSet) {
                    value = prop.getDouble(owner, context);
                    valueSet = true;
                } else {
                    if(value != prop.getDouble(owner, context)) {
                        value = Double.NaN;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Get a value for the properties that make up
     * this Composite Property.
     *
     * @return the value shared by all properties
     * @exception InvalidPropertyValueException if the values of the properties differ
     */
    @Override
    public int getInt(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException {
        // The result is 0 when no object has the property. The method throws as soon as one value
        // differs from the first value found.
        int value = 0;
        boolean valueSet = false;
        for(int i = 0; i < objectArray.length; i++) {
            Property prop = objectArray[i].getPropertyNoException(name,qualifier);
            if(prop != null) {
                if(!valueSet) {
                    value = prop.getInt(context);
                    valueSet = true;
                } else {
                    if(value != prop.getInt(context)) {
                        throw new InvalidPropertyValueException("Values for properties that make up " + name + " differ,\n" +
                                "so a single integer cannot be returned");
                    }
                }
            }
        }
        return value;

    }

    /**
     * Get a value for the properties that make up
     * this Composite Property.
     *
     * @return the value shared by all properties
     * @exception InvalidPropertyValueException if the values of the properties differ
     */
    @Override
    public long getLong(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException {
        long value = 0;
        boolean valueSet = false;
        for(int i = 0; i < objectArray.length; i++) {
            Property prop = objectArray[i].getPropertyNoException(name,qualifier);
            if(prop != null) {
                if(!valueSet) {
                    value = prop.getLong(context);
                    valueSet = true;
                } else {
                    if(value != prop.getLong(context)) {
                        throw new InvalidPropertyValueException("Values for properties that make up " + name + " differ,\n" +
                                "so a single long cannot be returned");
                    }
                }
            }
        }
        return value;
    }

    /**
     * Get a value for the properties that make up
     * this Composite Property.
     *
     * @return the value shared by all properties
     * @exception InvalidPropertyValueException if the values of the properties differ
     */
    @Override
    public boolean getBoolean(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException {
        // The result is false when no object has the property.
        boolean value = false;
        boolean valueSet = false;
        for(int i = 0; i < objectArray.length; i++) {
            Property prop = objectArray[i].getPropertyNoException(name,qualifier);
            if(prop != null) {
                if(!valueSet) {
                    value = prop.getBoolean(context);
                    valueSet = true;
                } else {
                    if(value != prop.getBoolean(context)) {
                        throw new InvalidPropertyValueException("Values for properties that make up " + name + " differ,\n" +
                                "so a single boolean cannot be returned");
                    }
                }
            }
        }
        return value;
    }

    /**
     * Get a single String value for this composite property,
     * or a common status value
     * @param context context in which the values are compared
     * @return a string representation for this composite property
     */
    @Override
    public String getString(ValueContext context) {
        Property propToMatch = null;
        value = null;
        // A missing property in the first object is reported without comparing any others.
        propToMatch = objectArray[0].getPropertyNoException(name,qualifier);
        if(propToMatch == null) {
            return "<Not in all>";
        }

        // The scan stops at the first problem, so which message is returned depends on object
        // order. For example, if object 1 differs and object 2 lacks the property, the result is
        // "<Differ>". In the reverse order it would be "<Not in all>".
        for(int j = 1; j < objectArray.length; j++) {
            Property prop = objectArray[j].getPropertyNoException(name,qualifier);
            if(prop == null) {
                return "<Not in all>";
            }
            if(!propToMatch.valueEquals(prop, context)) {
                return "<Differ>";
            }
        }

        // Every object matched, so the first property's own string stands for all of them.
        return propToMatch.getString(context);
    }

    @Override
    public Category getCategory(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException {
        // The result is null when the sample is a CategoryProperty but no object has the property.
        Category value = null;
        if(sampleProperty instanceof CategoryProperty) {
            boolean valueSet = false;
            for(int i = 0; i < objectArray.length; i++) {
                Property prop = objectArray[i].getPropertyNoException(name,qualifier);
                if(prop != null) {
                    if(!valueSet) {
                        value = prop.getCategory(context);
                        valueSet = true;
                    } else {
                        if(!value.equals(prop.getCategory(context))) {
                            throw new InvalidPropertyValueException("Values for properties that make up " + name + " differ,\n" +
                                    "so a single integer cannot be returned");
                        }
                    }
                }
            }
            return value;
        } else {
            throw new InvalidPropertyValueException("Property " + name + "has type " + sampleProperty.getReadableClassName(false) + "\n" +
            "and connot be retrieved as a Category");

        }
    }

    /**
     * @param plural true if you want a plural form, false if you want a singular form
     * @return Readable class name for displaying to the user
     */
    @Override
    public String getReadableClassName(boolean plural) {
        return sampleProperty.getReadableClassName(plural);
    }

    /**
     * @return the Units Name for this property
     */
    @Override
    public String getUnitsName() {
        return sampleProperty.getUnitsName();
    }

    /**
     * @return the description of this Property
     */
    @Override
    public String getDescription() {
        // Missing properties are ignored. Once descriptions disagree, "<Differ>" sticks, because
        // it will not equal a later real description.
        boolean areEqual = true;
        String allDesc = null;
        for(int i = 0; i < objectArray.length; i++) {
            Property prop = objectArray[i].getPropertyNoException(name,qualifier);
            if(prop != null) {
                if(allDesc == null) {
                    allDesc = prop.getDescription();
                } else {
                    if(!allDesc.equals(prop.getDescription())) {
                        allDesc = "<Differ>";
                    }
                }
            }
        }
        // With no matching property the result is "", and the cached description field is not
        // touched.
        if(allDesc == null) {
            return "";
        }
        description = allDesc;
        return allDesc;

    }

    /**
     * @return If the property has a Editor, return true
     */
    @Override
    public boolean hasCustomEditor() {
        return sampleProperty.hasCustomEditor();
    }

    /**
     * @param processor the undo/redo processor for this object
     * @return A GUI element for editing an editor for this Property
     */
    @Override
    public JPanel createEditor(UndoCommandProcessor processor, PropertiedObject propertiedObject, RootObject rootObject) {
        // The editor is built from the sample property, not from this composite.
        return sampleProperty.createEditor(processor, propertiedObject, rootObject);
    }

    @Override
    public boolean isDouble() {
        return sampleProperty.isDouble();
    }

    public String getDataType() {
        return sampleProperty.getDataType();
    }

    /**
     * Should never be called for a CompositeProperty, so a message is produced.
     * @param newFlags new flags
     */
    @Override
    protected void setFlags(byte newFlags) {

        // The constructor uses super.setFlags to copy the sample's flags, which bypasses this
        // check.
        DebugHelper.debugAssert(false, "setFlags is not legal in CompositeProperty");
    }

    /**
     * CompositeProperty is transparent to class FormulaProperty
     * so return the formula flags of the sample property
     */
    @Override
    public byte getFlags() {
        //should never be called
        DebugHelper.debugAssert(false, "getFlags is not legal in CompositeProperty");
        // After the assertion, the sample's flags are still returned.
        return sampleProperty.getFlags();
    }

    /**
     * @return true if all the composite properties are set
     */
    @Override
    public boolean isSet() {
        // Objects without the property are ignored, so a composite where no object has it counts
        // as set.
        for(int i=0; i < objectArray.length; i++) {
            Property prop = objectArray[i].getPropertyNoException(name,qualifier);

            if(prop != null) {
                if(!prop.isSet()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same test as isSet since a user is allowed to "un-fill" a compositeProperty
     * @return true if the component properties are set
     */
    @Override
    public boolean isReady() {
        return isSet();
    }

    /**
     * Check whether Composite Property meets a criterion.
     *
     * @param criteria criteria to match.  Recognized values are:
     *     -1 (not set),
     *     -2 (has a formula);
     *     any other value always matches
     *
     * @return true if meets the critera, false otherwise
     */
    @Override
    public boolean checkCriteria(int criteria) {
        boolean meetsCriteria = false;
        switch(criteria) {
        case SHOW_UNSET_ONLY:
            if(!isSet()) {
                meetsCriteria = true;
            }
            break;
        case SHOW_FORMULAS_ONLY:
            // Only the sample's class is tested; the other objects' properties are not checked for
            // formulas.
            if(sampleProperty instanceof FormulaProperty) {
                meetsCriteria = true;
            }
            break;
        // Any other code, including 0, is treated as a match.
        default:
            meetsCriteria = true;
        }
        return meetsCriteria;
    }
}
