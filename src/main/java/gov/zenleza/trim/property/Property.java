package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashSet;

import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.util.CaseInsensitiveString;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.MessageAccumulator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Abstract base for all property kinds. A property is identified by its name and qualifier, both
 * compared ignoring case. The cloneAndSetXXX methods return changed copies and leave the original
 * as it was.
 */
abstract public class Property
			extends GUIObservable
			implements PropertyKeyInterface
{

	static final long serialVersionUID = 1L;
	
	// Time changed means the last time the getString method had something 
	// new to tell.  In base class itself, this is the last time the object
	// was created.
	public static final String UNSET_VALUE = "<Unset>";
	/**
	 * Usually points at the shared lastChangeDate instance rather than a Date of its own, so many
	 * properties can hold the same object.
	 */
	private Date changeDate = null;
	/**
	 * Shared by every property and renewed at most once per 60000 ms by setChangeDate. Changes
	 * made within a minute of each other therefore carry the same date.
	 */
	protected static Date lastChangeDate = new Date();


	protected String qualifier;			// Name of property set of which it is a member
	protected PropertyType propertyType = null;


	// Flags for interesting characteristics of a Property.

    // Bit mask.  0 if clear, !0 if set
	private byte flags = 0;
	/**
	 * Single-bit masks, so they can be ORed together into one flags byte, e.g. IS_MANDATORY |
	 * IS_EDITABLE = 0x09.
	 */
	public static final byte IS_MANDATORY   = 0x01;
	public static final byte IS_PROGNOSTIC  = 0x02;
	public static final byte IS_SET         = 0x04;
	public static final byte IS_EDITABLE    = 0x08;

	
	// Constants for the search method
	
	public static final int CLOSING_GUI = 470;
	
	/**
	 * Filter codes for checkCriteria. Every code other than these negative ones, including
	 * SHOW_ALL, falls to the default case and passes every property.
	 */
	public static final int SHOW_UNSET_ONLY = -1;
	public static final int SHOW_FORMULAS_ONLY = -2;
	public static final int SHOW_ALL = 0;
	public static final int SHOW_CONSTANT_NUMERICS_ONLY = -3;
	public static final int SHOW_CONSTANTS_ONLY = -4;
	public static final int SHOW_TIME_STEPPED_ONLY = -5;
	public static final int SHOW_STARTING_WITH_STRING_ONLY = -6;
	public static final int SHOW_NONZERO_NUMERICS_ONLY = -7;
	public static final int SHOW_FOR_THESE_CHEMICALS = -8;


	// Lists that help select criteria
	private static Array selectedChemicals=
		new Array();							    // List of chems for SHOW_FOR_THESE_CHEMICALS
	private static String startingString = "";   // For SHOW_STARTING_WITH_STRING_ONLY

	// Constructor used from derived class's cloneAndSetXXX() methods
	public Property(Property oldProp)
	{
		// Copies the flags as well, so the IS_SET state carries over. The copy gets a fresh change
		// date, not the old one.
		super(oldProp.name);
		qualifier = oldProp.qualifier;
		flags = oldProp.flags;
		description = oldProp.description;
		propertyType = oldProp.propertyType;
		setChangeDate();
	}

	public Property(String qualifier, PropertyType propertyType)
	{
		this(qualifier, propertyType, "");
	}

	public Property(String qualifier, PropertyType propertyType, String description)
	{
		// The property's name always comes from its type. A null qualifier fails at intern() with
		// a NullPointerException.
		super(propertyType.getName());
		
		// Don't allow null descriptions, we'll have display errors
		DebugHelper.debugAssert(description != null);
		this.qualifier = qualifier.intern();
		setChangeDate();
		this.propertyType = propertyType;
		// New properties start out editable. The four-argument constructor then replaces the whole
		// byte, so this bit is kept only if the given flags include IS_EDITABLE.
		setFlagsBit(IS_EDITABLE, true);
		this.description = description;
	}
	
	
	public Property(String qualifier, PropertyType propertyType,
					String description, byte flags)
	{
		this(qualifier, propertyType, description);
		setFlags(flags);
	}


	//
	// The property factory
	//

	public static Property createNewProperty(String qualifier, PropertyType propertyType,
			boolean isMandatory)
	{
	propertyType.getName();
		Property newProperty = null;
		String typeString = propertyType.getPropertyClassName();
		// Dispatch uses the exact, case-sensitive class name reported by the property type.
		if (typeString.equals("Double")) {
			String defaultValue = propertyType.getDefaultAsString();
			if(propertyType.isDefaultValueAFormula()) {
				try {
					// If the default formula is rejected, the property falls back to a constant
					// 0.0 with an empty description, and no exception reaches the caller.
					newProperty = new FormulaProperty(qualifier,
					   	propertyType, "", propertyType.getDefaultAsString());
				} catch (InvalidPropertyValueException ipve) {
					newProperty = 	new ConstDoubleProperty(qualifier, propertyType,
								"", 0.0);
				}
			} else {
				newProperty = new ConstDoubleProperty(qualifier, propertyType);
			}
		} else if (typeString.equals("Category")) {
			newProperty = new CategoryProperty(qualifier, propertyType);
		} else if (typeString.equals("String")) {
			newProperty = new StringProperty(qualifier, propertyType);
		} else if (typeString.equals("DateTime")) {
			newProperty = new DateTimeProperty(qualifier, propertyType);
		} else if (typeString.equals("Boolean")) {
			newProperty = new BooleanProperty(qualifier, propertyType);
		} else if (typeString.equals("Integer")) {
			newProperty = new IntegerProperty(qualifier, propertyType);
		} else if (typeString.equals("Long")) {
 			newProperty = new LongProperty(qualifier, propertyType);
		} else {
			// If the assertion returns, newProperty stays null past this point.
			DebugHelper.debugAssert(false, "Cannot create property because type "
					+ typeString + " is unrecognized");
		}
		// This ORs onto the flags set by the constructor, so IS_EDITABLE stays on.
		if (isMandatory) {
			newProperty.setFlagsBit(IS_MANDATORY, true);
		}
		return(newProperty);
	}

	// Here we use a form that throws an exception so we can catch
	// a problem
	public static Property createNewPropertyWithException(String qualifier,
			PropertyType propertyType, boolean isMandatory) throws InvalidPropertyValueException
	{
		// Unlike createNewProperty, a rejected default formula is thrown to the caller rather than
		// replaced by 0.0. Non-Double types are delegated unchanged.
		Property newProperty = null;
		String typeString = propertyType.getPropertyClassName();
		if (typeString.equals("Double")) {
			if(propertyType.isDefaultValueAFormula()) {
					newProperty = new FormulaProperty(qualifier,
					   	propertyType, "", propertyType.getDefaultAsString());
			} else {
				newProperty = 	new ConstDoubleProperty(qualifier, propertyType);
			}
		} else {
			newProperty = createNewProperty(qualifier, propertyType, isMandatory);
		}
		// For delegated types this sets a bit that is already set. ORing it again changes nothing.
		if (isMandatory) {
			newProperty.setFlagsBit(IS_MANDATORY, true);
		}
		return(newProperty);
	}

	// Creates the property through the (String, PropertyType) constructor
	// of the property class named by the property type
	private Property createThroughIntrospection(String qualifier, PropertyType propertyType)
				throws NoSuchMethodException, InvocationTargetException,
				IllegalAccessException, InstantiationException {
		// getDeclaredConstructor needs exact parameter classes. The runtime classes of both
		// arguments must therefore match the declared constructor signature. Any failure is thrown
		// to the caller.
		Class propClass = propertyType.getPropertyClass();
		Object[] newItems = new Object[1];
		// First get the constructor
		Class[] parameters = new Class[2];
		parameters[0]= qualifier.getClass();
		parameters[1]= propertyType.getClass();
		Constructor con = propClass.getDeclaredConstructor(parameters);
		// Now use it
		Object[] constructorParam = new Object[2];
		constructorParam[0] = qualifier;
		constructorParam[1] = propertyType;
		Property newProperty = (Property)con.newInstance(constructorParam);
		return(newProperty);
	}

	public String toString()
	{
		return( name + ": " + qualifier + ": " + description + ": ");
	}

	/**
	 * This overloads rather than overrides equals(Object). It is chosen only when the argument's
	 * static type is Property. The match ignores case, which agrees with hashCode.
	 */
	public boolean equals(Property that)
	{
		if (this.name.equalsIgnoreCase(that.getName()) 
			 && this.qualifier.equalsIgnoreCase(that.getQualifier()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	
	public String getReadableClassName(boolean plural)
	{
		return plural ? "Properties" : "Property";
	}
	
	/**
	 * Shallow copy: flags, description and name come from super.clone. setChangeDate runs on this
	 * object, so the copy keeps the date it copied from the original.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		Property newObject = (Property) super.clone();
		setChangeDate();
		// The references are shared with the original
		newObject.propertyType = propertyType;
		newObject.qualifier = qualifier;
		return newObject;
	}
	
	/* ---------------------------------------------------------------------
	 * Return a new object of the same class as this one with the indicated
	 * name. The original object is not changed.
	 * 
	 * @param newName	name of the new property
	 * @return	a new Property of same type as this one with new name
	 */
	public Property cloneAndSetName(String newName)
	{
		Property newObject = null;
		try
		{
			newObject = (Property) clone();
			// If cloning fails and the assertion returns, null is returned. The same holds for the
			// other cloneAndSetXXX methods.
			newObject.name = newName;
		}
		catch (CloneNotSupportedException exc)
		{
			DebugHelper.printThrowable(exc);
			DebugHelper.debugAssert(false);
		}
		return newObject;
	}
	
	/** ---------------------------------------------------------------------
	 * Return a new object of the same class as this one with the indicated
	 * qualifier. The original object is not changed.
	 * 
	 * @param newQualifier	qualifier to use for new property
	 * @return	a new Property of same type as this one with new qualifier
	 */
	public Property cloneAndSetQualifier(String newQualifier)
	{
		Property newObject = null;
		try
		{
			newObject = (Property) clone();
			newObject.qualifier = newQualifier;
		}
		catch (CloneNotSupportedException exc)
		{
			DebugHelper.printThrowable(exc);
			DebugHelper.debugAssert(false);
		}
		return newObject;
	}
	
	
	/* ---------------------------------------------------------------------------
	 * Method to reset name and qualifier
	 */
	protected void resetNameAndQualifier(String name, String qualifier) {
		this.name = name;
		this.qualifier = qualifier;
	}

	
	/* ---------------------------------------------------------------------
	 * Return a new object of the same class as this one with the indicated
	 * description. The original object is not changed.
	 * 
	 * @param newDescription	new description for property
	 * @return	a new Property of same type as this one with new description
	 */
	public Property cloneAndSetDescription(String newDescription)
	{
		Property newObject = null;
		try
		{
			newObject = (Property) clone();
			// The description is stored trimmed, and a null description throws a
			// NullPointerException.
			newObject.description = newDescription.trim();
		}
		catch (CloneNotSupportedException exc)
		{
			DebugHelper.printThrowable(exc);
			DebugHelper.debugAssert(false);
		}
		return newObject;
	}
	
	
	/* ---------------------------------------------------------------------
	 * Return a new object of the same class as this one with the indicated
	 * flags. The original object is not changed.
	 * 
	 * @param newFlags	new flags for property
	 * @return	a new Property of same type as this one with new flags
	 */
	public Property cloneAndSetFlags(byte newFlags)
	{
		Property newObject = null;
		try
		{
			newObject = (Property) clone();
			// This replaces all bits at once, IS_SET and IS_EDITABLE included.
			newObject.flags = newFlags;
		}
		catch (CloneNotSupportedException exc)
		{
			DebugHelper.printThrowable(exc);
			DebugHelper.debugAssert(false);
		}
		return newObject;
	}
	
	
	/* ---------------------------------------------------------------------
	 * Return a new object of the same class as this one with the indicated
	 * units name.
	 * 
	 * @param newUnitsName	New units name.
	 * @return	a new Property of same type as this one with new units
	 */
	public abstract Property cloneAndSetUnitsName(String newUnitsName);

	/* ---------------------------------------------------------------------
	 * Return a new object of the same class as this one with the indicated
	 * value. The original object is not changed.
	 * 
	 * @param newValue	New property value.
	 * @return	a new Property of same type as this one with new value
	 */
	public abstract Property cloneAndSetValue(String newValue)
					throws InvalidPropertyValueException;

	/* ---------------------------------------------------------------------
	 * Return a new object of the same class as this with the indicated
	 * value and description.
	 * 
	 * @param newValue		New value for property
	 * @param newDescription	New description for property
	 * @return	a new Property of same type as this one with new value
	 *		and description
	 */
	public Property cloneAndSetValueAndDescription(String newValue,
			 String newDescription)
					throws InvalidPropertyValueException
	{
		// The value is applied first, which yields a new object. The description is then set on
		// that copy, never on this one.
		Property newObject = null;
		newObject = cloneAndSetValue(newValue);
		newObject.description = newDescription.trim();
		return newObject;		
	}

	
	/* ---------------------------------------------------------------------
	 * Simple getter method for propertyType
	 */
	public PropertyType getPropertyType()
	{
		return propertyType;
	}
	
	
	/* ---------------------------------------------------------------------
	 * Returns the date the property was last marked as changed.
	 */
	public Date getChangeDate() { return changeDate; }
	
	
	/* ---------------------------------------------------------------------
	 * Method to get the Qualifier.
	 */
	public String getQualifier()
	{
		return qualifier;
	}
	
	
	/* ---------------------------------------------------------------------
	 * A wrapper for the static getQualifiedName method. For simplicity,
	 * this is not a lazy accessor, it recreates the qualified name
	 * string afresh every time it is called.
	 * 
	 * @return	the qualified name in the format  name (qualifier)
	 */
	public String getQualifiedName()
	{
		return getQualifiedName(name, qualifier);
	}
	
	
	/* ---------------------------------------------------------------------
	 * This static function translates a name and a qualifier into
	 * the qualified name used to refer to the property. A property in
	 * a set has a name qualified by the fact that it is a member of the
	 * set. For EXAMPLE, the Category property Pollutant in the Pollutants 
	 * set is written Pollutant (Pollutants).
	 * 
	 * @param name  the name of the property, for example Pollutant
	 * @param qualifier  the qualifier of the property, for example
	 *        Pollutants, or the empty string
	 * @return	the qualified name in the format  name (qualifier)
	 */
	public static String getQualifiedName(String name, String qualifier)
	{
		String qn;
		// An empty qualifier gives the bare name. A null qualifier throws.
		if (qualifier.length() == 0)
		{
			qn = name;
		}
		else
		{
			qn = name + " ("+qualifier+")";
		}
		return qn;
	}
	
	
	/* ---------------------------------------------------------------------
	 * Check property to see if a value must be provided for this property
	 * before the modeling process can proceed.
	 * 
	 * @return <b>true</b> if this property must be provided by the user
	 */
	public final boolean isMandatory()
	{
		if ((flags & IS_MANDATORY) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/* ---------------------------------------------------------------------
	 * Check property to see if the values are changed by the modeling
	 * engine as it runs.
	 * 
	 * @return 	<b>true</b> if the property can change during the execution
	 *          of the model.
	 */
	boolean isPrognostic()
	{
		if ((flags & IS_PROGNOSTIC) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	
	/* ---------------------------------------------------------------------
	 * Check property to see if a value of sorts has been supplied for it.
	 * This is a test of the existence of a value, not a test of mandatory
	 * status.
	 * 
	 * @return 	<b>true</b> if this property has been provided by the user
	 */
	public boolean isSet()
	{
		if ((flags & IS_SET) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/* ---------------------------------------------------------------------
	 * Check to see if the property can be changed by the user through the
	 * property editor.
	 * 
	 */
	public boolean isEditable()
	{
		if ((flags & IS_EDITABLE) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	
	/* ---------------------------------------------------------------------
	 * Tests to see if the property is ready for use in a modeling run.
	 * By default a property is ready when it is set; subclasses may
	 * override this.
	 * 
	 * @return 	<b>true</b> if this property has been provided by the user
	 *		and is ready for use in a real modeling run.
	 */
	public boolean isReady()
	{
		return isSet();
	}
	
	
	/* ---------------------------------------------------------------------
	 * Utility function to help set flag bits
	 */
	protected void setFlagsBit(byte flagBit, boolean on)
	{
		if (on)
		{
			// Byte operands are promoted to int, so the cast is needed to store the result back.
			flags = (byte) (flags | flagBit);
		}
		else
		{
			// Clears only the given bit, e.g. flags 0x0D with IS_SET (0x04) cleared gives 0x09.
			flags = (byte) (~flagBit & flags);
		}
	}
	
	
	//
	// IMPORTANT ROUTINES FOR BRINGING THE MODEL ONLINE
	//
	
	
	/**---------------------------------------------------------------------
	 * Finds the properties and objects required by this property. The
	 * default implementation does nothing.
	 * 
	 * @param owner - object containing this property
	 * @param scenario - scenario in which we search for the properties.
	 * @param initiator - object that started the processing
	 * @param newPropSet - set of new properties to be added for the object
	 * @param propertyTypes - list of property types for the stored property
	 * 		types
	 * @param unsetObjects - list of any objects with unset properties
	 * @param unsetProperties - list of any unset required properties
	 * @param errors - Message accumulator for errors
	 * @param warnings - Message accumulator for warnings
	 */
	 public void processRequiredProperties(PropertiedObject owner, Scenario scenario,
	 						Object initiator, HashSet newPropSet,
								HashSet propertyTypes, Array unsetObjects, 
							        Array unsetProperties, MessageAccumulator errors,
								MessageAccumulator warnings) {}
	/* ---------------------------------------------------------------------
	 * Called to release memory used to hold results of simulation state.
	 * The default implementation does nothing.
	 * 
	 * @param owner  The owner of this object
	 * @param context  Scenario or Control of this object
	 */
	public void releaseState(PropertiedObject owner, ValueContext context)
	{
	}
	
	
	/* ---------------------------------------------------------------------
	 * Called for properties of types that have a custom property editor
	 *
	 * @param parent  Parent window for the edit frame
	 */
	public void showCustomEditor(JComponent parent)
	{
		DebugHelper.debugAssert(false);
	}
	
	
	/* ---------------------------------------------------------------------
	 * Methods to get a value for the property. The specific type of the
	 * value is gotten, but if the internal property value is some other
	 * type, then we deliver a converted value, if possible.
	 * 
	 * Throws InvalidPropertyValueException when the var type is not the
	 * same as the property value type and the most natural conversion /
	 * parsing is not possible.
	 * 
	 * Throws UnsetPropertyException if the property has only been defined
	 * but not actually assigned a value.
	 * 
	 * Throws	InvalidPropertyValueException
	 * 			UnsetPropertyException
	 */
	public abstract int getInt(ValueContext context)
				throws InvalidPropertyValueException, 
		       		UnsetPropertyException;
	public abstract long getLong(ValueContext context)
				throws InvalidPropertyValueException, 
		       		UnsetPropertyException;
	public abstract boolean getBoolean(ValueContext context)
				throws InvalidPropertyValueException, 
		       		UnsetPropertyException;
	public abstract double getDouble(PropertiedObject owner, ValueContext context)
				throws InvalidPropertyValueException, 
					UnsetPropertyException;
	
	
	/* ---------------------------------------------------------------------
	 * This routine is designed to fetch both the value of a property and
	 * the earliest time that the "getDouble" value might change.
	 * 
	 * This default implementation returns MAX_VALUE as the time.
	 */

	public void getDoubleAndTime(PropertiedObject owner, ValueContext context, ValueAndTime returnValue)
			throws InvalidPropertyValueException, 
			UnsetPropertyException
	{
		// Long.MAX_VALUE tells callers that this value never changes over time.
		returnValue.value = getDouble(owner, context);
		returnValue.lastValidTime = Long.MAX_VALUE;
	}
	
	/* Gets the value as a string.  Never throws an exception.
 	 */
	public abstract String getString(ValueContext context);
	
	
	/* ---------------------------------------------------------------------
	 * Gets as a Date or Time. The default implementation always throws.
	 * 
	 * @throws	InvalidPropertyValueException
	 * 			UnsetPropertyException
	 */
	public Date getDate(ValueContext context)
				throws InvalidPropertyValueException,
		   			UnsetPropertyException
	{
		throw new InvalidPropertyValueException(getIPVEMessage("Date/Time"));
	}
	
	// Set the change date.  A shared date is reused and only renewed
	// when more than 60000 milliseconds have passed since it was taken.
	public Date setChangeDate()
	{
		// Example: if lastChangeDate is 30000 ms old, it is reused. If it is 60001 ms old,
		// currentDate replaces it for every later caller.
		Date currentDate = new Date();
		if (currentDate.getTime() - lastChangeDate.getTime() > 60000)
		{
			lastChangeDate = currentDate;
		}
		changeDate = lastChangeDate;
		return changeDate;
	}
	
	/* ---------------------------------------------------------------------
	 * Gets as a Category.
	 * 
	 * @throws	InvalidPropertyValueException
	 * 			UnsetPropertyException
	 * 
	 */
	public abstract Category getCategory(ValueContext context)
				throws InvalidPropertyValueException,
		   			UnsetPropertyException;
	
	
	/* ---------------------------------------------------------------------
	 * Name of the units of the property.
	 */
	public abstract String getUnitsName();
	
	
	/* ---------------------------------------------------------------------
	 * Get all the flags set on the property. Don't use unless you have to
	 * (cough, serialization).
	 */
	public byte getFlags()
	{
		return flags;
	}

	
	/* ---------------------------------------------------------------------
	 *  Method to get the GUI class name from the property
	 */
	
	public String primaryGUIClassName() { return "NONE"; }
	
	
	/* ---------------------------------------------------------------------
	 * Set all the flags set on the property. Don't use unless you have to
	 * (cough, serialization, property editor).
	 * 
	 */
	protected void setFlags(byte newFlags)
	{
		flags = newFlags;
	}
	
	
	/* ---------------------------------------------------------------------
	 * Method to see if we have a custom edit for the property
	 */
	public boolean hasCustomEditor()
	{
		return false;
	}
	
	//
	// We allow properties to provide a component for editing their values.
	// The default provides none.
	//
	
	public JPanel createEditor(UndoCommandProcessor commandProcessor, PropertiedObject owner, RootObject root)
	{
		return null;
	}
	
	public boolean isDouble() { return false; }
	

	//
	// ERROR HANDLING AND RAISING
	//

	protected void throwUSPE()
				throws UnsetPropertyException
	{
		throw new UnsetPropertyException("The property " 
				+ name + " is not set");
	}
	
	
	/* ---------------------------------------------------------------------
	 * Used in converting this property type into another.
	 * 
	 * @param typeName - Textual description of the target type for the error
	 *		message. 
	 * @return the default error message thrown when a called for conversion
	 * 	cannot be performed. 
	 */
	protected String getIPVEMessage(String typeName)
	{
		return "the property " + name + " is a " + getReadableClassName(false) + " and cannot "
				+ "\nbe retrieved as type " + typeName;
			
	}

	// -------------------------------------------------------------------------------------
	//
	// Retrieval methods
	//
	// -------------------------------------------------------------------------------------

	public abstract String getDataType();

	// Returns based on the state of the object
	public boolean checkCriteria(int criteria)
	{
		// Every filter except SHOW_UNSET_ONLY and the default also requires checkQualifier to
		// pass. The chemical selection and the starting string are static, so they apply to all
		// properties at once.
		boolean meetsCriteria = false;
		switch(criteria)
		{
			case SHOW_UNSET_ONLY:
			{
				if (this.isSet() != true)
				{
					meetsCriteria = true;
				}
			}
			break;

			case SHOW_FORMULAS_ONLY:
			{
				if (this instanceof FormulaProperty
					&& checkQualifier())
				{
					meetsCriteria = true;
				}
			}
			break;

			case SHOW_CONSTANT_NUMERICS_ONLY:
			{
				// Only ConstDoubleProperty and IntegerProperty count as numeric here. Other
				// numeric types, such as LongProperty, are excluded.
				if ((this instanceof ConstDoubleProperty
						|| this instanceof IntegerProperty)
					&& checkQualifier())
				{
					meetsCriteria = true;
				}
			}
			break;

			case SHOW_CONSTANTS_ONLY:
			{
				if (!(this instanceof TimeVaryingProperty)
					&& checkQualifier())
				{
					meetsCriteria = true;
				}
			}
			break;

			case SHOW_TIME_STEPPED_ONLY:
			{
				if ((this instanceof UnevenlySteppedProperty
						|| this instanceof UnevenlySteppedFromFileProperty)
					&& checkQualifier())
				{
					meetsCriteria = true;
				}
			}
			break;

			case SHOW_STARTING_WITH_STRING_ONLY:
			{
				if (getName().startsWith(startingString)
					&& checkQualifier())
				{
					meetsCriteria = true;
				}
			}
			break;

			case SHOW_NONZERO_NUMERICS_ONLY:
			{
				if ((this instanceof ConstDoubleProperty
						|| this instanceof IntegerProperty)
					&& checkQualifier())
				{
					try
					{
						// Called with no owner or context. Any exception, including an unset
						// value, leaves the property excluded.
						if (getDouble(null, null) != 0.0)
						{
							meetsCriteria = true;
						}
					}
					catch (Exception e)
					{
						; // ignore error
					}
				}
			}
			break;

			case SHOW_FOR_THESE_CHEMICALS:
			{
				if (checkQualifier())
				{
					meetsCriteria = true;
				}
			}
			break;

			default:
			{
				meetsCriteria = true;
			}
		}
		
		return meetsCriteria;
	}

	/**
	 * The starting string is static and shared, and the match is case-sensitive
	 * (String.startsWith).
	 */
	public static void setStartingString(String str) { startingString = str; }
	public static String getStartingString() { return startingString; }

	// The qualifier passes if it is blank, if no chemicals are selected,
	// or if it is one of the selected chemical names
	private boolean checkQualifier()
	{
		// Properties without a qualifier pass every chemical filter. An empty selection lets all
		// qualifiers pass.
		if (qualifier.length() == 0)	// blank is always ok
		{
			return true;
		}
		if (selectedChemicals.size() != 0		// length 0 means don't use this
			&& !selectedChemicals.contains(qualifier))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Copies the names of the given objects into selectedChemicals, so the
	 * caller remains free to change the incoming array.
	 */
	protected static void setSelectedChemicals(Array chems)
	{
		// Replaces the shared selection. Only each object's toString() is kept, so later changes
		// to the caller's array have no effect here.
		selectedChemicals.clear();
		for (int i = 0; i < chems.size(); i++)
		{
			selectedChemicals.add(chems.at(i).toString());
		}
	}

	public static String[] getSelectedChemicalNames()
	{
		// Returns a fresh array, so callers cannot change the stored selection through it.
		String[] chems = new String[selectedChemicals.size()];
		selectedChemicals.copyTo(chems);
		return(chems);
	}

	
	// Checks that the value of the property is valid for its owner.
	// The default implementation accepts any value.
	public void checkValidity(PropertiedObject owner)
					throws InvalidPropertyValueException
	{
		;  // default implementation
	}
	
	public int hashCode()
	{
		return hashCode(name, qualifier);
	}
	
	public static int hashCode(String name, String qualifier)
	{
		// XOR of case-insensitive hashes, so keys that differ only in case hash alike. XOR is
		// symmetric: name "A" with qualifier "B" hashes the same as name "B" with qualifier "A".
		return CaseInsensitiveString.hashCode(name)
		       	^ CaseInsensitiveString.hashCode(qualifier);
	}
	
	
	/* ---------------------------------------------------------------------
	 * Compares the string values of two properties, ignoring case
	 */
	public boolean valueEquals(Property otherProperty, ValueContext context)
	{
		// Identity short-circuit. Otherwise two properties of different classes count as equal
		// when their string forms match ignoring case.
		if (this == otherProperty) {
			return true;
		} else {
			return (getString(context).equalsIgnoreCase(otherProperty.getString(context)));
		}
	}
}
