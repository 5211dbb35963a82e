/*
 * Keeps a named object's properties in one ordered set, sorted by the shared LessProperty
 * comparator, and provides lookup, typed reading, editing and printing over that set. Subclasses
 * supply mandatory properties, which the constructor inserts first. After that, changes come
 * through setProperty or the command methods, which change the set and call notifyObservers with
 * PROPERTIES_CHANGED. The replace, add and remove commands return a CommandResult whose inverse
 * AtomicCommand or CompositeCommand names another method of this class, so undo replays
 * replacePropertyCmd, addPropertiesCmd or removePropertiesCmd with the saved properties. Typed
 * getters find a property by name and qualifier, convert it with a ValueContext, and put this
 * object's class and name in front of conversion errors.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.algorithms.Filtering;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GUIObserver;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.MessageWindow;
import gov.zenleza.trim.util.QuickNumberFormat;

import java.io.Serializable;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;

/**
 *	All objects that can have properties are subclasses of the PropertiedObject
 */

public abstract class PropertiedObject extends GUIObservable
							implements Cloneable, Serializable{
	/**
	 * Event codes passed to notifyObservers; this class itself sends only PROPERTIES_CHANGED.
	 */
	public static final int PROPERTIES_CHANGED      = 400;
	public static final int SELECTION_CHANGED       = 401;
	public static final int 			CLOSING_NOW									= 402;
	static final long serialVersionUID = 1L;
	 
	 /**
	  * Comparator shared by every properties set; the static block creates it, so it exists before
	  * any constructor runs.
	  */
	 public static LessProperty lessProperty = null;
static{
	// Builds the static probe that getPropertyNoException uses for sets over 40 entries; its name
	// and qualifier are reset before each lookup.
	PropertyType type = new PropertyType("For_searching","The mass of the compartment.","Double","","kg","","",false,"gov.zenleza.trim.outdoorenvt.Compartment","");
	searchProp = new ConstDoubleProperty("for searching",type);
	lessProperty = new LessProperty();
}
/**
 * Instance field initializers, properties among them, run after super(name) and before this body,
 * so setProperty below has a set to fill. getMandatoryProperties runs from this constructor, so a
 * subclass version runs before that subclass's own fields are initialized.
 */
public PropertiedObject(String name){
    super(name);
		//put all mandatory properties
		DList mandatoryProps = getMandatoryProperties();
		if(mandatoryProps == null){
			return;
		}
		DListIterator i = mandatoryProps.begin();
		while(!i.atEnd()){
				// Each insert goes through setProperty, so observers are notified once per
				// mandatory property, and a later entry with the same ordering key replaces an
				// earlier one.
				setProperty((Property)i.get());
				i.nextElement();
		}
}
		/**
		 * Iteration order of this set is the row order used by getPropertyRow, getProperty(int)
		 * and both printProperties methods.
		 */
		protected OrderedSet properties = new OrderedSet(lessProperty) ; //order based on name and qualifier

	private static IsPrognostic isPrognosticPredicate = new IsPrognostic();

	public synchronized Object clone() throws CloneNotSupportedException{
		PropertiedObject newObject = (PropertiedObject)super.clone();
		// super.clone copies fields shallowly, so without this assignment the copy and the
		// original would share one set.
		newObject.properties = (OrderedSet)Filtering.reject(properties,isPrognosticPredicate); //reject (i.e., don't copy) prognostic (i.e., simulation property)
		return newObject;
	}
                    
		// criteria of 0 returns all properties; otherwise only
		// the properties matching the criteria are returned
	public Property[] getMatchingProperties(int criteria)
		{ Property[] matchingProperties;
      // Both branches return properties in set order in an array sized exactly; the filtered
      // branch uses an Array as a growable buffer because the count is not known in advance.
      if (criteria == Property.SHOW_ALL) {
          matchingProperties= new Property[properties.size()]; 
          int i = 0;
          Property prop;
    for (OrderedSetIterator p = properties.begin(); !p.atEnd(); p.advance()) {
         prop = (Property)p.get();
         matchingProperties[i++] = prop; 
    }                
    return matchingProperties;
		} 
		else {
		Array tempArray = new Array();
		for (OrderedSetIterator i = properties.begin(); !i.atEnd(); i.advance()) {
           Property prop = (Property)i.get();
          if (prop.checkCriteria(criteria)) tempArray.add(prop);
       }
         matchingProperties = new Property[tempArray.size()];
         tempArray.copyTo(matchingProperties);
		   return matchingProperties;
		 }
		}
	
	/**
	 * Returns the live set itself, so changes made through it skip observer notification.
	 */
	protected OrderedSet getProperties()
	{
		return this.properties;
	}
	/**
		* Sets the "id" of this object in the external file.
		* Does nothing here.
		* @param IDInFile the id in the external file
		*/
		
	public void setIDInFile(int IDInFile) {
	}

	/**
		* Get the "id" of this object in the external file.
		* Always 0 here.
		*/
	public int getIDInFile() {
		return 0;
	}
	/**
	 * Plain objects report not composite; fillPropertiedObjectArray matches this by giving back
	 * only this object.
	 */
	public boolean isComposite()
	{ return false;}
        
        
        
    //Make sure the new PropertiedObjectGUI is given the correct rootObject    
  public synchronized GUIObserver createGUI(RootObject rootObject)
	{  PropertiedObjectGUI newGUI = new PropertiedObjectGUI(this,rootObject);
      // Observers are notified after the GUI object is built, and the GUI is returned without
      // being attached here.
      notifyObservers(PROPERTIES_CHANGED);
		return newGUI;
	}
	/**
	 * Subclass hook read once by the constructor; returning null means nothing is mandatory.
	 */
	protected abstract DList getMandatoryProperties();
	public synchronized void setProperty(Property newProperty)
	{
		//put.returns null if none and the property if replaced
	    properties.put(newProperty);
    	notifyObservers(PROPERTIES_CHANGED);
	}
	
  /**
    note that this doesn't return anything, no matter what.
		fails to set property and throws an exception if the
		property is not found.
	*/
public void setExistingProperty(String name,String qualifier,String value) throws PropertyNotFoundException,InvalidPropertyValueException{
	 // Stores the result of cloneAndSetValue through setProperty, which replaces the entry with
	 // the same ordering key. A missing property raises PropertyNotFoundException before anything
	 // changes.
	 setProperty(getProperty(name,qualifier).cloneAndSetValue(value));
}

//returns the 1-based position of the property in the ordered set
public int getPropertyRow(Property prop)
{
	// The result is the distance from begin plus one. For example, the second of three entries
	// gives 1+1 = 2. A property absent from the set makes find return the end position, giving
	// size+1.
	OrderedSetIterator i = properties.find(prop);
	OrderedSetIterator b = properties.begin();
	return b.distance(i)+1;
}

public Property getProperty(String name, String qualifier)
		throws PropertyNotFoundException
	{
		Property result = getPropertyNoException(name,qualifier);
		if(result == null){
			// throwPNFE always throws, so reaching the return means result is non-null.
			throwPNFE(name, qualifier);
		}
		return result;
	} 

	public Property getProperty(String name)
		throws PropertyNotFoundException
	{	return getProperty(name,"");
	} 
     
	//returns null (as an Object) if not found, else returns the corresponding property
	//i.e. does not set any value
	public Property getProperty(Property property)
	{
		// find compares with the set's comparator, so any Property with the same ordering key
		// matches, and the stored instance is returned rather than the argument.
		OrderedSetIterator i = properties.find(property);
		if (i.atEnd()) return null;
		else return (Property)i.get();
	}
	public Property getProperty(int row)
	{ OrderedSetIterator i = properties.begin(); 
    // row is zero-based, unlike getPropertyRow's one-based result; rows at or past the size give
    // null, and get(row) counts from begin.
    if (row >= properties.size()) return null;
		 return (Property)i.get(row);
	}
	/**
	 * Static probe shared by all instances; getPropertyNoException rewrites its name and qualifier
	 * before each large-set search.
	 */
	private static Property searchProp;
	//returns null (as an Object) if not found, else returns the corresponding property
	//i.e. does not set any value
	// small sets are scanned directly; larger ones are searched with the shared searchProp

	public Property getPropertyNoException(String name,String qualifier)
	{
			 // At 40 entries or fewer, a linear scan compares name and qualifier ignoring case, so
			 // 'Mass' matches a stored 'mass'. Larger sets use the ordered find, whose matching
			 // follows lessProperty instead.
			 if(properties.size() <= 40) {
					OrderedSetIterator i = properties.begin();
					while(!i.atEnd()){
						Property prop = (Property)i.get();
						if(prop.getName().equalsIgnoreCase(name)
							&&prop.getQualifier().equalsIgnoreCase(qualifier)){
								return prop;
						}
						i.advance();
					}
					return null;
			 }
			 else {
					searchProp.resetNameAndQualifier(name,qualifier);
					OrderedSetIterator i = properties.find(searchProp);
					if (!i.atEnd()) {
						 return(Property)i.get();
					}
				 return null;
			 }
	 }
      
    public int getIntProperty(String name, String qualifier,
            ValueContext context)
            throws  PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException {
        // PropertyNotFoundException from getProperty passes through unwrapped. Only unset and
        // invalid-value failures are rethrown, with a prefix of the form 'For <readable class>
        // <name>, ' and a line break before the original message.
        try {
            Property prop = getProperty(name, qualifier);
            return prop.getInt(context);
        } catch (UnsetPropertyException uspe) {
            throw new UnsetPropertyException("For "+getReadableClassName(false) + " " + this.name + ", \n" + uspe.getMessage());
        } catch (InvalidPropertyValueException ipve) {
            throw new InvalidPropertyValueException("For "+getReadableClassName(false) + " " + this.name + ", \n" + ipve.getMessage());
        }
    }

    /**
     * Overloads without a qualifier look the property up with the empty qualifier.
     */
    public int getIntProperty(String name, ValueContext context)
            throws  PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException {
        return getIntProperty(name, "", context);
    }
    
    public long getLongProperty(String name, String qualifier,
            ValueContext context)
            throws  PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException {
        try {
            Property prop = getProperty(name, qualifier);
            return prop.getLong(context);
        } catch (UnsetPropertyException uspe) {
            throw new UnsetPropertyException("For "+getReadableClassName(false) + " " + this.name + ", \n" + uspe.getMessage());
        } catch (InvalidPropertyValueException ipve) {
            throw new InvalidPropertyValueException("For "+getReadableClassName(false) + " " + this.name + ", \n"  + ipve.getMessage());
        }
    }

    public long getLongProperty(String name, ValueContext context)
            throws  PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException {
        return getLongProperty(name, "", context);
    }
    
   public boolean getBooleanProperty(String name, String qualifier,
			ValueContext context)
			throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException{
		try{
			Property prop = getProperty(name,qualifier);
			return prop.getBoolean(context);
		}catch(UnsetPropertyException uspe){
			throw new UnsetPropertyException("For "+getReadableClassName(false) + " " + this.name + ", \n"  + 
			uspe.getMessage());
		}catch(InvalidPropertyValueException ipve){
			throw new InvalidPropertyValueException("For "+getReadableClassName(false) + " " + this.name + ", \n"  + 
			 ipve.getMessage());
		}
	}
   public boolean getBooleanProperty(String name, ValueContext context)
			throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException{
		 return getBooleanProperty(name,"",context);
	}
	
	public Date getDateTimeProperty(String name, String qualifier,
			ValueContext context)
			throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException{
		try{
			Property prop = getProperty(name,qualifier);
			return prop.getDate(context);
		}catch(UnsetPropertyException uspe){
			throw new UnsetPropertyException("For "+getReadableClassName(false) + " " + this.name + ", \n"  +  uspe.getMessage());
		}catch(InvalidPropertyValueException ipve){
			throw new InvalidPropertyValueException("For "+getReadableClassName(false) + " " + this.name + ", \n" +  ipve.getMessage());
		}
	}
   public Date getDateTimeProperty(String name, ValueContext context)
			throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException{
		 return getDateTimeProperty(name,"",context);
	}

   public double getDoubleProperty(String name, String qualifier,
			ValueContext context)
			throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException{
		try{
			Property prop = getProperty(name,qualifier);
			// Unlike the other typed getters, this passes this object to getDouble, and both
			// caught failures print their stack traces before being rewrapped.
			return prop.getDouble(this,context);
		}catch(UnsetPropertyException uspe){
			DebugHelper.printStackTrace(uspe);
			throw new UnsetPropertyException("For "+getReadableClassName(false) + " " + this.name + ", \n"  + uspe.getMessage());
		}catch(InvalidPropertyValueException ipve){
			DebugHelper.printStackTrace(ipve);
			throw new InvalidPropertyValueException("For "+getReadableClassName(false) + " " + this.name + ", \n" + 
			 ipve.getMessage());
		}
	}
   public double getDoubleProperty(String name, ValueContext context)
			throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException{
		 return getDoubleProperty(name,"",context);
	}
	
  public void getDoubleProperty(String name, String qualifier,
			ValueContext context, ValueAndTime returnValue)
			throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException{
		try{
			Property prop = getProperty(name,qualifier);
			// Writes the value and its time into the caller's returnValue instead of returning
			// them.
			prop.getDoubleAndTime(this,context, returnValue);
		}catch(UnsetPropertyException uspe){
			throw new UnsetPropertyException("For "+getReadableClassName(false) + " " + this.name + ", \n"  + uspe.getMessage());
		}catch(InvalidPropertyValueException ipve){
			throw new InvalidPropertyValueException("For "+getReadableClassName(false) + " " + this.name + ", \n" + 
			 ipve.getMessage());
		}
	}
   public void getDoubleProperty(String name, ValueContext context, ValueAndTime returnValue)
			throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException{
		 getDoubleProperty(name,"",context, returnValue);
	}
  
	public String getStringProperty(String name, String qualifier, ValueContext context)
		throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException
	{	return getProperty(name, qualifier).getString(context);
	}

	public String getStringProperty(String name, ValueContext context)
		throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException
	{	return getStringProperty(name,"",context);
	}
	
	public Category getCategoryProperty(String name, String qualifier, ValueContext context)
			throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException{
			try{
	    Property prop = getProperty(name,qualifier);
	    return prop.getCategory(context);
			}catch(UnsetPropertyException uspe){
				throw new UnsetPropertyException("For "+getReadableClassName(false) + " " + this.name + ", \n" + uspe.getMessage());
			}catch(InvalidPropertyValueException ipve){
				throw new InvalidPropertyValueException("For "+getReadableClassName(false) + " " 	+ this.name + ", \n" + 
											 ipve.getMessage());
			}	  
	 }
   
	public Category getCategoryProperty(String name, ValueContext context)
		throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException
	{	return getCategoryProperty(name,"",context);
    }
    
		public int numberOfProperties()
		{
			return properties.size();
		}

	public CommandResult replacePropertyCmd(Property oldProp, Property newProp)
	{
		// Null on either side gives a failed result with an empty inverse, and nothing changes.
		if(oldProp == null || newProp == null){
			return new CommandResult(new AtomicCommand(this,"replacePropertyCmd",null,null),null,false);
		 }
		 boolean foundProp = true;
		 if(oldProp.equals(newProp)){
			 //special case where name and qualifier match
			 // will just replace old prop with new prop,
			 // but return false if it wasn't present
			 Object result = properties.put(newProp);
			 // put returned null, so newProp was newly inserted rather than replacing an entry;
			 // removing it again leaves the set as it was.
			 if(result == null){
				 properties.remove(newProp);
				 foundProp = false;
			 }
		 }
		 else{
			//does two steps since could be the  new prop has a different name and qualifier used
			//the oldProp name and qualifier.  If we used one step we would replace the
			//wrong propert.
			int remResult = properties.remove(oldProp);
			if(remResult < 1){
				new AtomicCommand(this,"replacePropertyCmd",null,null);
				foundProp = false;
			}
			else{
				properties.add(newProp);
			}
		}
		Command inverse;
		if(foundProp){
			 // The inverse swaps the arguments, so running it puts oldProp back in place of
			 // newProp. changed and the notification happen only on success.
			 inverse = new AtomicCommand(this,"replacePropertyCmd",newProp,oldProp);
		 changed = true;
		 notifyObservers(this.PROPERTIES_CHANGED);
		}
		else{
			 inverse = new AtomicCommand(this,"replacePropertyCmd",null,null);
		}
		return new CommandResult(inverse,null,foundProp);
	}

	public CommandResult oldreplacePropertyCmd(Property oldProp, Property newProp)
	{
		// Finds the stored entry by name and qualifier, and the inverse restores that stored
		// instance. Unlike replacePropertyCmd, it sets changed and notifies even when the lookup
		// fails, and adds newProp only when the lookup succeeds.
		if(oldProp == null || newProp == null){
			return new CommandResult(new AtomicCommand(this,"replacePropertyCmd",null,null),null,false);
		}
		new Array();
			boolean foundProperty = false;
		Command inverse;
		try{
			Property existingProperty = getProperty(oldProp.getName(),oldProp.getQualifier());
			properties.remove(existingProperty);
			 properties.add(newProp);
			inverse = new AtomicCommand(this,"replacePropertyCmd",newProp,existingProperty);
				foundProperty = true;
		} catch (PropertyNotFoundException pnfe){
			 inverse = new AtomicCommand(this,"replacePropertyCmd",null,null);
		}
		changed = true;
		notifyObservers(this.PROPERTIES_CHANGED);

		return new CommandResult(inverse,null,foundProperty);
	}

  //command to remove properties identified by name and qualifier
	public  CommandResult removePropertiesCmd(Property[] propsToRemove)
	{
		// A null or empty array gives a failed result and changes nothing.
		if(propsToRemove == null || propsToRemove.length == 0){
			return new CommandResult(new AtomicCommand(this,"addPropertiesCmd",null),null,false);
		}
		Array existingArray = new Array();
		 for(int i =0;i< propsToRemove.length;i++){
			 // Null entries are skipped. Each removal matches by ordering key, and the argument
			 // instance, not the stored one, is kept for undo.
			 if(propsToRemove[i]!=null){
			 int result = properties.remove(propsToRemove[i]);
			 if(result > 0){
					existingArray.add(propsToRemove[i]);
			 }
			 }
		 }
		Command inverse;
		if(existingArray.size()>0){
				Property[] existingProps = new Property[existingArray.size()];
				existingArray.copyTo(existingProps);
			 // The inverse re-adds what was removed. For example, removing [a, absent] gives an
			 // inverse adding [a] and a result of true; success means at least one removal.
			 inverse = new AtomicCommand(this,"addPropertiesCmd",existingProps);
				changed = true;
			 notifyObservers(this.PROPERTIES_CHANGED);
		}
		else{
			 inverse = new AtomicCommand(this,"addPropertiesCmd",null);
		}
		return new CommandResult(inverse,null, existingArray.size()>0);
	}

	public  CommandResult oldremovePropertiesCmd(Property[] propsToRemove)
	{
		// Looks up each stored instance by name and qualifier, so the inverse re-adds exactly the
		// instances that were in the set; lookups that fail are skipped without a message.
		if(propsToRemove == null || propsToRemove.length == 0){
			return new CommandResult(new AtomicCommand(this,"addPropertiesCmd",null),null,false);
		}
		Array existingArray = new Array();
		for(int i =0;i< propsToRemove.length;i++){
			try{
				Property thisProperty = getProperty(propsToRemove[i].getName(),propsToRemove[i].getQualifier());
				properties.remove(thisProperty);
				existingArray.add(thisProperty);
			}catch(PropertyNotFoundException pnfe){
			}
		}
		Command inverse;
		if(existingArray.size()>0){
			Property[] existingProps = new Property[existingArray.size()];
			existingArray.copyTo(existingProps);
			inverse = new AtomicCommand(this,"addPropertiesCmd",existingProps);
			changed = true;
			notifyObservers(this.PROPERTIES_CHANGED);
		}
		else{
			inverse = new AtomicCommand(this,"addPropertiesCmd",null);
		}
		return new CommandResult(inverse,null, existingArray.size()>0);
	}

	//There is a problem with this in that properties could contain mixed
	//properties with various names and qualifiers.
	public CommandResult addPropertiesCmd(Property[] propsToAdd)
	{
		// A null or empty array gives a failed result and changes nothing.
		if(propsToAdd == null || propsToAdd.length == 0){
			return new CommandResult(new AtomicCommand(this,"removePropertiesCmd",null),null,false);
		}
		Array existingArray = new Array();
		Array missingArray = new Array();
		for(int i =0;i< propsToAdd.length;i++){
			// put returns the entry it replaced, or null for a new insert; the two cases are kept
			// apart to build a two-part undo.
			Object result = properties.put(propsToAdd[i]);
			if(result == null){
				missingArray.add(propsToAdd[i]);
			}
			else{
				existingArray.add(result);
			}
		}
		Array inverseCommands = new Array();
		if(existingArray.size() > 0){
			Property[] existingProps = new Property[existingArray.size()];
			existingArray.copyTo(existingProps);
			inverseCommands.add( new AtomicCommand(this,"addPropertiesCmd",existingProps));

		}
		if(missingArray.size() > 0){
			Property[] missingProps = new Property[missingArray.size()];
			missingArray.copyTo(missingProps);
			inverseCommands.add(new AtomicCommand(this,"removePropertiesCmd",missingProps));
		}
		// For example, adding A (new) and B (replacing B0) gives an inverse that re-adds B0 and
		// removes A. The result always reports success, and observers are always notified.
		Command inverse = new CompositeCommand(inverseCommands);
		notifyObservers(this.PROPERTIES_CHANGED);
		changed = true;
		return new CommandResult(inverse, null,true);
	}
	synchronized Enumeration elements(UnaryPredicate filter){
		return properties.elements();
	}
 
 public String primaryGUIClassName() {
        return "gov.zenleza.trim.property.PropertiedObjectGUI";
    }
    
  public CommandResult setPropertyValueCmd(Property prop, String newValue) throws InvalidPropertyValueException
	{
		// A null from the clone gives a failed result with Boolean false as its second value and
		// no inverse. Otherwise replacePropertyCmd swaps the properties and supplies the undo.
		Property newProp = prop.cloneAndSetValue(newValue);
		if(newProp == null){
			return new CommandResult(null,new Boolean(false),false);
		}
		return replacePropertyCmd(prop,newProp);
	}
  
  public CommandResult setPropertyUnitsCmd(Property prop, String newUnits)
	{
		// Same pattern as setPropertyValueCmd, for the units name.
		Property newProp = prop.cloneAndSetUnitsName(newUnits);
		if(newProp == null){
			return new CommandResult(null,new Boolean(false),false);
		}
		return replacePropertyCmd(prop,newProp);
	}

	public CommandResult setPropertyDescCmd(Property prop, String newDesc)
	{
		// Same pattern as setPropertyValueCmd, for the description.
		Property newProp = prop.cloneAndSetDescription(newDesc);
		if(newProp == null){
			return new CommandResult(null,new Boolean(false),false);
		}
		return replacePropertyCmd(prop,newProp);
	}

   public String getEditorLabel(Property prop){
			 // Every property gets the same label here; the argument is not consulted.
			 return getEditorLabel();
	}
	   
	public String getEditorLabel(){
		return "Properties";
	}
	public boolean hasQualifier(){ //the 2nd arg of a prop
		return true;
	}

	/**
	 * Writes to standard output using getString(null), so values print without a value context.
	 */
	public void printProperties(){
		System.out.println("PO Name: " + name);
		OrderedSetIterator i = properties.begin();
		while(!i.atEnd()){
			Property prop = (Property)i.get();
			System.out.println(prop.getName() + ": " + prop.getString(null));
			i.advance();
		}
	}       
	/**
	 * Always throws. A non-empty qualifier is named as a chemical, so property 'mass' with
	 * qualifier 'X' gives 'Property mass for chemical X was not found in ...' followed by the
	 * class name and toString().
	 */
	protected void throwPNFE(String propertyName,String qualifier) throws PropertyNotFoundException{
			PropertyNotFoundException pnfe;
			if(qualifier.length() > 0)
				{
				 pnfe =  new PropertyNotFoundException("Property " + propertyName + " for " +
				 "chemical " + qualifier +
				 " was not found in " + getReadableClassName(false) + " " +  toString());
				}
			else{
				 pnfe =  new PropertyNotFoundException("Property " + propertyName +
				 " was not found in " + getReadableClassName(false) + " " +  toString());
			}
			throw(pnfe);
	 }
 public static long totalGetTime = 0L;
 public static long totalGetTime2 = 0L;
 public static long totalGetTime3 = 0L;

   public OrderedSet getCloneOfProperties(){
		// Returns a clone of the set, unlike getProperties, which hands out the live one.
		return (OrderedSet) properties.clone();
	}

   /**
	* Adds the standard property with this name and qualifier if it is missing.
	* Returns true if the property is set; otherwise records it as unset,
	* reports an error and returns false.
	*/
   public boolean checkForStandardProperty(String name, String qualifier,
           Scenario scenario, Object initiator,
           HashSet newPropSet,
           HashSet propertyTypes,
           Array unsetObjects,
           Array unsetProperties,
           MessageAccumulator errors,
           MessageAccumulator warnings) {
       // A missing property is filled from Library's standard definition and added through
       // setProperty, which notifies observers, before the isSet test.
       Property prop = getPropertyNoException(name,qualifier);
       if(prop == null){
           prop = Library.getStandardProperty(name,qualifier);
           setProperty(prop);
       }
       if (prop.isSet() ){
           return true;
       }

       else{
           // An unset property appends this object to unsetObjects and the property to
           // unsetProperties, then adds an error with a short title and a longer text. For
           // example, name 'mass' with an empty qualifier gives the title 'Property not set
           // (mass)'.
           unsetObjects.add(this);
           unsetProperties.add(prop);
           errors.add(
                   "Property not set (" + name + (qualifier.length() > 0 ? (" / " + qualifier) : "")  + ")",
                   "The property '" + name + "' " + (qualifier.length() > 0 ? ("(" + qualifier + ") ") : "") +
                   "in " + this.getReadableClassName(false) +  " '" + this.getName() +
                   "' is required but is not set."
           );
           return false;
       }
   }

   public boolean verifyPropertySet(String name, String qualifier,
			Scenario scenario, Object initiator,
			HashSet newPropSet,
			HashSet propertyTypes,
			Array unsetObjects,
			Array unsetProperties,
			MessageAccumulator errors,
			MessageAccumulator warnings){
		// Same test and reporting as checkForStandardProperty, but it never inserts a property. It
		// expects the property to exist already, which only a debug assertion checks.
		Property prop = getPropertyNoException(name,qualifier);

    DebugHelper.debugAssert(prop != null);
		if (prop.isSet() ){
			return true;
		}

		else{
			unsetObjects.add(this);
			unsetProperties.add(prop);
			errors.add(
				"Property not set (" + name + (qualifier.length() > 0 ? (" / " + qualifier) : "")  + ")",
				"The property '" + name + "' " + (qualifier.length() > 0 ? ("(" + qualifier + ") ") : "") +
				"in " + this.getReadableClassName(false) +  " '" + this.getName() +
				"' is required but is not set."
			);
			return false;
		}
	}


   /**
	checks the "enabled" property to determine if enabled.
	if no property exists, or an exception occurs, returns true
	*/
	public boolean isEnabled(ValueContext context){
		// Any exception, including a missing 'enabled' property or an unset value, counts as
		// enabled.
		try{
			return getBooleanProperty("enabled","",context);
		}
		catch(Exception e){
			return true;
		}
	}

	/**
		* If a messageWindow is supplied, the output will be sent to it.
		* If a writer is supplied, the output is written to it as HTML
		* and also collected into the returned string.
		*/

    public String printProperties(ValueContext context,QuickNumberFormat numberFormat,
																							 MessageWindow messageWindow,Writer bw,Chemical sendingChemical,Chemical receivingChemical, PropertiedObject parent){
		 // context is dereferenced here and again for its scenario, so it must be non-null.
		 System.out.println(context.getSimulationTime());
		 if(messageWindow != null){
			messageWindow.append("\nProperty values for " + getReadableClassName(false) + " " + toString() + "\n");
		 }
		 // Double properties are evaluated against parent when one is given, and against this
		 // object otherwise.
		 PropertiedObject owner = parent;
		 if(owner == null){
			owner = this;
		}
		if(bw != null){
			try{
				bw.write(Main.ENDLINE);
				bw.write("<br>Property values for " + getReadableClassName(false) + " " + this.toString() + "<br>" );
				bw.write(Main.ENDLINE);
			} catch (Exception exc) {
				DebugHelper.debugAssert(false,"IOException in printProperties");
			}
		}
		String returnString = "";
		// Names of the outdoor environment's chemicals. A double property whose qualifier is not
		// among them prints '<Chemical not used>' and is not evaluated.
		DList chemicals = context.getScenario().getOutdoorEnvironment().getChemicals();
		   Array chemNames = new Array();
		   for(DListIterator i = chemicals.begin(); !i.atEnd();i.advance()){
			   chemNames.add(((Chemical)i.get()).getName());
		   }
		OrderedSetIterator p = properties.begin();
		while(! p.atEnd()){
			Property prop = (Property)p.get();
			String message = "";
			if(prop instanceof DoubleProperty){
				try{
					String chem = prop.getQualifier();
					// A null or blank qualifier means an unqualified value, which is evaluated
					// directly.
					if(chem == null || chem.trim().length() <= 0){
						double value = prop.getDouble(owner,context);
						message = numberFormat.format(value) + " (" + prop.getUnitsName() + ")";
					}
					else{
						if(chemNames.indexOf(chem) < 0){
							message = "<Chemical not used>";
						}
						else{
						double value = prop.getDouble(owner,context);
						message = numberFormat.format(value) + " (" + prop.getUnitsName() + ")";
					}
					}
				}
				catch(UnsetPropertyException exc){
					message = "<Unset>";
				}
				catch(InvalidPropertyValueException exc){
					message = "<Could not evaluate>";
				}
			}
			else{
				// Other property types go through getString with the context, without the unset or
				// invalid handling above.
				message = prop.getString(context);
			}
			if(messageWindow != null){
				messageWindow.append(prop.getQualifiedName() + ": " + message +"\n");
			}
			if(bw != null){
				try{
					bw.write(prop.getQualifiedName() + ": " + message +"<br>" );
					bw.write(Main.ENDLINE);
					// returnString grows only in the writer branch, so with a null bw the method
					// returns an empty string. A write failure goes to debugAssert, and the loop
					// moves on to the next property.
					returnString = returnString + prop.getQualifiedName() + ": " + message +"\n";
				} catch (Exception exc) {
					DebugHelper.debugAssert(false,"IOException in printProperties");
				}
			}
			p.advance();
		}
		return returnString;
	}

  public void checkValidity(Property prop) throws InvalidPropertyValueException{
		// Validation is left to the property, with this object supplied as its owner.
		prop.checkValidity(this);
	}

   /**
	*  this clears the passed Array and fills it with this object only.
	*/
  public void fillPropertiedObjectArray(Array objects){
		// Clearing first means the array holds exactly this one object afterwards, whatever it
		// held before.
		objects.clear();
		objects.add(this);
  }
  
  /**
   * Defaults: no auxiliary value, and getAuxiliaryValue gives an empty string for any property.
   */
  public boolean hasAuxiliaryValue(){
    return false;
  }
	public Object getAuxiliaryValue(Property prop){
		return "";
	}
          
}
