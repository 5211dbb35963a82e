package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;
import com.objectspace.jgl.algorithms.Sorting;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GUIObserver;
import gov.zenleza.trim.util.ObjectChooser;

import java.io.Serializable;

/**
 * Presents the properties of several OldAndNewPropertiedObject children as one propertied object.
 * propertyToOwnerMap maps each property back to the child that owns it.
 */
public class AggregatePropertiedObject
	extends PropertiedObject
	implements Cloneable, Serializable, ObjectChooser
{
	protected static LessProperty					lessProperty = new LessProperty();
  /**
   * This counter is shared by all instances and advanced by every constructor. The default name
   * reads it before the increment, so the first default-named object is
   * "AggregatePropertiedObject0".
   */
  private static int id = 0; // used to generate unique names for ourselves

	public AggregatePropertiedObject()
  {
    this("AggregatePropertiedObject" + id);
  }
	/**
	 * AggregatePropertiedObject
	 *
	 * Creates an aggregate with the given name; its properties are kept
	 * sorted by name.
	 */
	public AggregatePropertiedObject(String name)
	{
		super(name);
    id++;

		isCompositeObject = true;
		properties = new OrderedSet(lessProperty, true);
	}

	public final static String	STATUS_NOT_COMPLETED	= "Not Completed";

	public final static String	STATUS_SUCCESSFUL	= "Successful";

	static final long serialVersionUID = 1;
	static boolean checkIfImplemented = false;

	public static final int OBJECT_LIST_UPDATED = 499;

	protected static final PropertyPointerComparator propComparator = new PropertyPointerComparator();

	// if you declare any datas, don't forget to check for accidental retentions
	// in the clone method!
  
	// AggregatePropertiedObject Interface
  
	static DList mandatoryProps = new DList();

	private boolean							           isCompositeObject = false;

	protected Array					               oldAndNewObjects = new Array();
  private transient OldAndNewPropertiedObject	lastOldAndNew = null;

	public synchronized Object clone()
		throws CloneNotSupportedException
	{
		// shallow copy first
		AggregatePropertiedObject newObj = (AggregatePropertiedObject) super.clone();

		// defensive deep copy
		newObj.oldAndNewObjects = new Array();
		// Fresh containers are used so the clone's ownership entries point at its own cloned
		// children. addOldAndNewPropertiedObject refills the map as each child is added.
		newObj.propertyToOwnerMap = new HashMap(propComparator, true);
		newObj.propLocMap = new HashMap(propComparator, true);
		ArrayIterator i = oldAndNewObjects.begin();
		while (!i.atEnd())
		{
			OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject) i.get();
			OldAndNewPropertiedObject newOan = (OldAndNewPropertiedObject) oan.clone();
			newObj.addOldAndNewPropertiedObject(newOan);
			i.advance();
		}

		// cause newObj to reflect itself
		newObj.getMatchingProperties(Property.SHOW_ALL);

		return newObj;
	}

	/**
	 * Rebuilds properties from every child's new properties on each call. Criteria 0 matches
	 * everything; otherwise properties still receives all of them, but only those passing
	 * checkCriteria are returned. The result is sorted by lessProperty, and propLocMap records
	 * 1-based rows, e.g. three matches map to rows 1, 2 and 3.
	 */
	public Property[] getMatchingProperties(int criteria)
	{
    Array matchingProperties = new Array();
    properties.clear();

    if (criteria == Property.SHOW_ALL) {
      ArrayIterator i = oldAndNewObjects.begin();
      while (!i.atEnd()) {
        OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject) i.get();
        OrderedSet oanProps = oan.getNewProperties();
        OrderedSetIterator o = oanProps.begin();
        while (!o.atEnd()) {
          Object prop = o.get();
          properties.add(prop);
          matchingProperties.add(prop);
          o.advance();
        }
        i.advance();
      }
		} else {
			ArrayIterator i = oldAndNewObjects.begin();
			while (!i.atEnd()) {
				OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject) i.get();
				OrderedSet oanProps = oan.getNewProperties();
				OrderedSetIterator o = oanProps.begin();
				while (!o.atEnd()) {
					Property prop = (Property) o.get();
					properties.add(prop);
					if (prop.checkCriteria(criteria))
						matchingProperties.add(prop);
					o.advance();
				}
				i.advance();
			}
		}
		Sorting.sort(matchingProperties, lessProperty);
		Property tempProperties[] = new Property[matchingProperties.size()];
		matchingProperties.copyTo(tempProperties);
  
    // create our map of the property to their row index, clearing it first
    if (propLocMap == null)
      propLocMap = new HashMap(propComparator, true);
    else
      propLocMap.clear();

    // fill in the location of the property starting with 1
    for (int i = 0; i < tempProperties.length; ++i)
    {
      propLocMap.add(tempProperties[i], new Integer(i+1));
      
      // This is only a diagnostic print when the same object sits twice in a row after sorting;
      // nothing is removed.
      if (i > 0 && tempProperties[i] == tempProperties[i-1])
        System.out.println("same prop at " + i);
    }

		return tempProperties;
	}

	public DList getMandatoryProperties()
	{
		return mandatoryProps;
	}

	/**
	 * Throws when checkIfImplemented is set. Otherwise it is true for every instance built by
	 * these constructors.
	 */
	public boolean isAggregate()
	{
		if (checkIfImplemented)
			throw new IllegalArgumentException("Not yet implemented for AggregatePropertiedObject");
		return isCompositeObject;
	}

	/**
	 * replacePropertyCmd
	 *
	 * @param oldProp Property
	 * @param newProp Property
	 * @return CommandResult
	 */
	public CommandResult replacePropertyCmd(Property oldProp, Property newProp)
	{
    // Delegates to the owning child. On success the ownership entry moves from the old to the new
    // property, so later lookups find the replacement. It returns a failed result when there is no
    // owner or the child gave no reverse command.
    Array commands = new Array();
		OldAndNewPropertiedObject owner = findPropertyOwner(oldProp);
		if (owner != null) {
      CommandResult result = owner.replacePropertyCmd(oldProp, newProp);
      if (result.getReverse() == null)
        return new CommandResult(null, new Boolean(false), false);
      propertyToOwnerMap.remove(oldProp);
      propertyToOwnerMap.put(newProp, owner);

  		notifyObservers(PROPERTIES_CHANGED);
      
      System.out.println("owner = " + findPropertyOwner(newProp));

      return result;
    }

		return new CommandResult(null, new Boolean(false), false);
	}

	public CommandResult addPropertiesCmd(Property[] newProperties)
	{
		if (checkIfImplemented)
			throw new IllegalArgumentException("Not yet implemented for AggregatePropertiedObject");

    super.addPropertiesCmd(newProperties);
    // BUGBUG: no idea how to do an inverse for this yet...
		Array inverseArray = new Array();

    CompositeCommand inverse = new CompositeCommand(inverseArray);

		notifyObservers(PROPERTIES_CHANGED);
		return new CommandResult(inverse, null, true);
	}

	/**
	 * Removes each property through its owner one at a time and gathers the owners' reverse
	 * commands into one composite. Properties with no owner are skipped.
	 */
	public CommandResult removePropertiesCmd(Property[] propsToRemove)
	{
		Array inverseArray = new Array();
    for (int i = 0; i < propsToRemove.length; ++i)
		{
			OldAndNewPropertiedObject owner = findPropertyOwner(propsToRemove[i]);
			if (owner != null) {
        Property[] oneProp = new Property[1];
        oneProp[0] = propsToRemove[i];
        CommandResult result = owner.removePropertiesCmd(oneProp);
        // according to spec
        if (result.getReverse() != null)
			    inverseArray.add(result.getReverse());

        // NOT according to interface spec, but in this case, delete
        // the entire object since we now contain no properties and
        // since we can no longer accept properties we 'have to'
        if (owner.getNewProperties().isEmpty())
          oldAndNewObjects.remove(owner);

        if (propertyToOwnerMap != null)
          propertyToOwnerMap.remove(propsToRemove[i]);
      }
		}
    
    CompositeCommand inverse = new CompositeCommand(inverseArray);

		notifyObservers(PROPERTIES_CHANGED);
		return new CommandResult(inverse, null, true);
	}

	public String getReadableClassName(boolean plural)
	{
		return  plural ? "Property Aggregrate" : "Property Aggregates";
	}

	/**
	 * A value is never set in place. A clone carrying the new value replaces the original, so
	 * ownership tracking goes through replacePropertyCmd. A null clone yields a failed result.
	 */
	public CommandResult setPropertyValueCmd(Property prop, String newValue) throws InvalidPropertyValueException
	{
    // clone the property and set the value, if success, we call replace on
		// that property with the clone....
		Property newProp = prop.cloneAndSetValue(newValue);
		if (newProp == null)
      return new CommandResult(null, new Boolean(false), false);
    else
      return replacePropertyCmd(prop, newProp);

	}

	public CommandResult setPropertyUnitsCmd(Property prop, String newUnits)
	{
		if (checkIfImplemented)
			throw new IllegalArgumentException("Not yet implemented for AggregatePropertiedObject");

    OldAndNewPropertiedObject owner = findPropertyOwner(prop);
    if (owner == null)
      return new CommandResult(null, null, true);
    CommandResult result = owner.setPropertyUnitsCmd(prop, newUnits);
    Array inverseArray = new Array();
    if (result.getReverse() == null)
      return new CommandResult(null, new Boolean(false), false);
    else 
      inverseArray.add(result.getReverse());
    
    CompositeCommand inverse = new CompositeCommand(inverseArray);

		notifyObservers(PROPERTIES_CHANGED);
		return new CommandResult(inverse, null, true);
	}

	/**
	 * With no owner this returns a successful result without a reverse command.
	 */
	public CommandResult setPropertyDescCmd(Property prop, String newDesc)
	{
		OldAndNewPropertiedObject owner = findPropertyOwner(prop);
		if (owner != null)
		{
			CommandResult result = owner.setPropertyDescCmd(prop, newDesc);
      if (result.getReverse() == null)
        return new CommandResult(null, new Boolean(false), false);
      
			notifyObservers(PROPERTIES_CHANGED);
			return result;
		}

		return new CommandResult(null, null, true);
	}

	/**
	 * Returns null for a property never added or already removed from the map.
	 */
	public OldAndNewPropertiedObject findPropertyOwner(Property prop) {
    return (OldAndNewPropertiedObject)propertyToOwnerMap.get(prop);
  }

	/**
	 * Also records the owner as lastOldAndNew and notifies OBJECT_LIST_UPDATED, so getObjects then
	 * returns that owner's objects.
	 */
	public String getEditorLabel(Property prop) {
    String label = "Cannot locate owning objects";

    OldAndNewPropertiedObject oan = findPropertyOwner(prop);
    // label is a list of the objects that this property affects
    if (oan != null) {
      lastOldAndNew = oan;
      notifyObservers(OBJECT_LIST_UPDATED);

      return oan.getEditorLabel();
    }

    return label;
  }

	/**
	* getEditorLabel
	*	Returns the aggregate's label for the simple property table editor
	*/
	public String getEditorLabel()
  {
    return "Click a single property to see owning objects";
  }

	public boolean hasQualifier() { return true; }


	/**
	 * Maps every property of the child to it and gives the child all current observers, so its
	 * notifications reach the same views.
	 */
	public void addOldAndNewPropertiedObject(OldAndNewPropertiedObject oldAndNew) {
		oldAndNewObjects.add(oldAndNew);

		// using an ordered set here (in oan) so we don't check for the same propToOwner from oan twice
    OrderedSet props = oldAndNew.getProperties();
    OrderedSetIterator osi = props.begin();
    while( !osi.atEnd() )
    {
      Object currObj = osi.get();
      if(propertyToOwnerMap != null)
        propertyToOwnerMap.put(currObj, oldAndNew);

      osi.advance();
    }

		// each old and new object shares observers at all times
		if (observers != null) {
      DListIterator obs = observers.begin();
			// nextElement returns the current observer and advances the iterator, so no separate
			// advance is needed.
			while (!obs.atEnd())
				oldAndNew.addObserver((GUIObserver)obs.nextElement());
    }
		notifyObservers(PROPERTIES_CHANGED);
	}

	/**
	 * Observers are kept in step on this object and on every current child. Children added later
	 * receive them in addOldAndNewPropertiedObject.
	 */
	public synchronized void addObserver(GUIObserver observer)
	{
		// super takes care of myself, then each child observer
		super.addObserver(observer);
    for (int i = 0; i < oldAndNewObjects.size(); ++i) {
      OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject)oldAndNewObjects.at(i);
			oan.addObserver(observer);
    }
	}

	public synchronized void removeObserver(GUIObserver observer)
	{
		// super takes care of myself, then each child observer
		super.removeObserver(observer);
    for (int i = 0; i < oldAndNewObjects.size(); ++i) {
      OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject)oldAndNewObjects.at(i);
			oan.removeObserver(observer);
    }
	}

	public Array getOldAndNewPropertiedObjects() {
		return oldAndNewObjects;
	}

	/**
	 * Uses the same traversal as getMatchingProperties(0) but reads original properties and leaves
	 * properties and propLocMap untouched.
	 */
	public Property[] getOriginalProperties() {
		// same as getter except it returns props from the old property objects
    Array propArray = new Array();
    // iterate over the oanProp's for each oan object
    ArrayIterator i = oldAndNewObjects.begin();
    while (!i.atEnd()) {
      OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject) i.get();
      OrderedSet oanProps = oan.getOrigProperties();
      OrderedSetIterator o = oanProps.begin();
      while (!o.atEnd()) {
        Object prop = o.get();
        propArray.add(prop);
        o.advance();
      }
      i.advance();
		}
    Sorting.sort(propArray, lessProperty);
		Property sortedProperties[] = new Property[propArray.size()];
    propArray.copyTo(sortedProperties);

		return sortedProperties;
	}

  protected HashMap	propertyToOwnerMap = new HashMap(propComparator, true);
  HashMap             propLocMap = new HashMap(propComparator, true);

  /**
   * Replaces the caller's array contents with the children in insertion order.
   */
  public void fillPropertiedObjectArray(Array objects) {
    objects.clear();
    for (int i = 0; i < oldAndNewObjects.size(); ++i)
      objects.add(oldAndNewObjects.at(i));
  }

  /**
   * className is not used. Returns the objects of the child found by the last getEditorLabel
   * lookup, or an empty array before any lookup.
   */
  public GUIObservable[] getObjects(String className) {
    if (lastOldAndNew == null)
    {
      return new GUIObservable[0];
    }
    else
    {
	    	return lastOldAndNew.getObjects();
    }
  }

  /**
   * Gives the 1-based row from the last getMatchingProperties call. 0 means the property was not
   * in that result.
   */
  public int getPropertyRow(Property prop)
  {
    Object loc = propLocMap.get(prop);
    if (loc != null) {
      return ((Integer)loc).intValue();
    }

    return 0;
  }

}
