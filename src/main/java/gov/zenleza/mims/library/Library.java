package gov.zenleza.mims.library;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.AbstractDBGUIObservable;
import gov.zenleza.mims.db.DBArrayList;
import gov.zenleza.mims.db.DBLinkedList;
import gov.zenleza.mims.db.DBTreeMap;
import gov.zenleza.mims.db.DatabaseAccessException;
import gov.zenleza.mims.db.DatabaseException;
import gov.zenleza.mims.db.DatabaseObject;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.db.ObjectAccessException;
import gov.zenleza.mims.mobject.DIASFrameworkObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.DuplicateNameException;
import gov.zenleza.mims.util.GUIObserver;
import gov.zenleza.mims.util.LabeledPair;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A library of MIMS objects, stored as a database object. Members are grouped into categories;
 * the library keeps, per category, the names and bind names of its members. The members themselves
 * are separate database objects.
 */

public class Library extends AbstractDBGUIObservable implements Serializable
{
	static final long serialVersionUID = 1;

	/**
	 * Keys are category names, and each value is a list kept sorted by member name. remove drops a
	 * category once its last member is removed.
	 */
	protected DBTreeMap categories = new DBTreeMap();
	// ...each of the DBLists hold LabeledPairs of Strings where label is the library
	// member's name and value is the member's bind name.

	static final int UPDATE_CODE_BASE = 12090200;
	/** Update code indicating that the {@link Library} is telling it observers that members
	 * have been added to it.<br>
	 * Update data type: List of {@link LibraryMember}s .*/
	public static final int MEMBERS_ADDED = UPDATE_CODE_BASE + 1;
	/** Update code indicating that the {@link Library} is telling it observers that members
	 * have been removed from it.<br>
	 * Update data type: Collection of LabeledPairs (label=member.getName(), value=member.getCategory()). 
	 */
	public static final int MEMBERS_REMOVED = UPDATE_CODE_BASE + 2;
	/** Update code indicating that a member of the {@link Library} has been renamed. 
	 * <br>Update data type: null.*/
	public static final int MEMBER_RENAMED = UPDATE_CODE_BASE + 3;

	protected transient CommandProcessor commandProcessor;
	protected transient LibraryGUI libraryGUI;

	protected HashSet userDefinedClasses = new HashSet();
	/**
	 * The default object types for MOBJECTs. The default types are stored separately depending
	 * on whether the objects are type 1 or type 2. 
	 */
	protected String[] obj1Types = 
	{
		"Atmosphere", "Groundwater", "Plant", "Population", "Soil", "Source", "Surface water"
	};
	protected String[] obj2Types = 
	{
		"Analysis", "Iterator"
	};

	/** Cached Class object for java.lang.String. */
	static Class stringClass;

	public Object clone() throws CloneNotSupportedException
	{
		// Cloning always fails for libraries.
		throw new CloneNotSupportedException("Cloning libraries is not currently supported.");
	}

	public Library(String name) throws DatabaseAccessException, ObjectAccessException
	{
		super(name);
	}

	public String getReadableClassName(boolean plural) 
	{
		return plural ?  "Libraries" : "Library";
	}

	/**
	 * Get a list of the names of the categories currently defined in this library,
	 * sorted alphabetically.  The returned list is independent of this library and may be safely modified
	 * by the caller.
	 * 
	 * @see getNamesInCategory(String)
	 */
	public synchronized List getCategories()
	{
		Set s = categories.keySet();
		ArrayList list = new ArrayList(s);
		Collections.sort(list);
		return list;
	}

	/**
	 * List the names of the members of this library in all categories belonging to the given class
	 * (see {@link #getCategoriesOfClass(Class)}).
	 * @param c The member class.
	 * @return The list of member names. If there are none, returns a zero-length array.
	 */
	public synchronized String[] getNamesInCategory(Class c)
	{
		List categoryNames = getCategoriesOfClass(c);
		ArrayList pairs = new ArrayList();
		for(int i = 0; i < categoryNames.size(); i++)
		{
			List list = (List) categories.get((String) categoryNames.get(i));
			if(list != null)
				pairs.addAll(list);
		}
		if(pairs.size() == 0)
			return new String[0];
		String[] names = new String[pairs.size()];
		// The names are concatenated category by category. Each category's names are alphabetical,
		// but the whole array is not.
		for(int i = pairs.size()-1; i >= 0; --i)
			names[i] = ((LabeledPair) pairs.get(i)).getLabel().toString();
		return names;
	}
	
	/**
	 * Returns a List of the entries of all members of this library, as LabeledPairs
	 * (label=member name, value=member bind name).
	 * 
	 * @return The List of members. 
	 */
	public List getAllMembers()
	{
	    List members = new ArrayList();
	    
	    for (Iterator it = categories.keySet().iterator(); it.hasNext();)
	    {
	        // The pairs returned are the library's own entries, not copies, so changing one
	        // changes the library.
	        for (Iterator it2 = ((List)categories.get(it.next())).iterator(); it2.hasNext();)
	        {
	            members.add(it2.next());
	        }
	    }
	    
	    return members;
	}

	/**
	 * List the names of the members of this library belonging to the given category. The returned list
	 * is independent of this library and may be safely modified by the caller.
	 * @param category The category label.
	 * @return The list of member names, sorted alphabetically. If the category does not exist or is 
	 * empty, returns a zero-length array.
	 * @see getCategories()
	 */
	public synchronized String[] getNamesInCategory(String category)
	{
		List list = (List) categories.get(category);
		if(list == null)
			return new String[0];
		String[] names = new String[list.size()];
		// Because the Labeled pairs are sorted by label, this loop guarantees
		// that the returned names are alphabetical.
		for(int i = list.size()-1; i >= 0; --i)
			names[i] = ((LabeledPair) list.get(i)).getLabel().toString();
		return names;
	}


	/**
	 * Get a list of MOBJECT types which are considered available in this library.
	 * @param ordinality Indicates the types of MOBJECTs desired: 1 or -1 (type 1 defaults),
	 * 2 or -2 (type 2 defaults), 0 (all defaults); any other value gives no defaults. For values
	 * of 0 or greater, the types of the "Domain Object" members of this library are listed first,
	 * followed by a separator and the remaining defaults.
	 * @return A list of available object types as Strings.  A copy is returned so the list
	 * is independent of this {@linkplain Library} and may be safely modified by the caller.
	 * 
	 * @see getDefaultObjectTypes(String,int)
	 * @see #setDefaultObjectTypes(int,String[])
	 */
	public synchronized String[] getDefaultObjectTypes(int ordinality)
	{
		String[] types = null;
		switch(ordinality)
		{
			case 2:
			case -2:
				// The field arrays are cloned, so the sort below and any change by the caller
				// leave obj1Types and obj2Types untouched.
				types = (obj2Types != null) ? obj2Types.clone() : new String[0];
				break;
			case 1:
			case -1:
				types = (obj1Types != null) ? obj1Types.clone() : new String[0];
				break;
			case 0:
				String[] type1Defaults = (obj1Types != null) ? obj1Types.clone() : new String[0];
				String[] type2Defaults = (obj2Types != null) ? obj2Types.clone() : new String[0];
				types = new String[type1Defaults.length + type2Defaults.length];
				int i;
				for(i = 0; i < type1Defaults.length; i++)
					types[i] = type1Defaults[i];
				for(i = 0; i < type2Defaults.length; i++)
					types[i + type1Defaults.length] = type2Defaults[i];
				break;
			default:
				types = new String[0];
				break;
		}
		Arrays.sort(types);
		// Negative ordinalities skip the library lookup and return only the sorted defaults.
		if(ordinality >= 0)
		{
			HashSet s = new HashSet();
			try
			{
				List libs = Project.getMemberNames(getName(), getDBInfo().getBindName(), "Domain Object", true);
				for(Iterator it=libs.iterator(); it.hasNext(); )
				{
					LabeledPair pair = (LabeledPair)it.next();
					MObject lm = (MObject)getMember(getDBInfo().getBindName(), "Domain Object", pair.getLabel(), 2);
					String type = lm.getType();
					// The type is read before the member is released. After the release, lm is
					// used only for instanceof tests.
					getDatabase().releaseObject(lm);
					if ((type != null) && (type.length() > 0))
					{
						switch(ordinality)
						{
							case 0:
								s.add(type);
								break;
							case 1:
								if(!(lm instanceof DIASFrameworkObject))
									s.add(type);
								break;
							case 2:
								if(lm instanceof DIASFrameworkObject)
									s.add(type);
								break;
							default:
								break;
						}
					}
				}
			}
			catch(Exception e)
			{
			}
			if (s.size() > 0)
			{
				ArrayList libraryTypes = new ArrayList(s);
				Collections.sort(libraryTypes);
				if (types.length > 0)
				{
					// The separator is added only when there are defaults to follow it, and
					// defaults already among the library types are not repeated. Example: library
					// types {Soil, Lake} with ordinality 1 give Lake, Soil, ----------,
					// Atmosphere, Groundwater, Plant, Population, Source, Surface water.
					libraryTypes.add("----------");
					for (int j=0; j<types.length; j++)
					{
						if (!libraryTypes.contains(types[j]))
						{
							libraryTypes.add(types[j]);
						}
					}
				}
				types = new String[libraryTypes.size()];
				for (int j=0; j<types.length; j++)
					types[j] = (String) libraryTypes.get(j);
			}
		}
		return types;
	}

	/**
	 * A convenience method providing call-through access to {@linkplain #getDefaultObjectTypes(int)}.
	 * @see getDefaultObjectTypes(int).
	 */
	public static synchronized String[] getDefaultObjectTypes(String libName, int ordinality)
	{
		Library library = LibraryGUI.retrieveLibrary(libName);
		String[] types = library == null ? new String[0] : library.getDefaultObjectTypes(ordinality);
		try
		{
		    library.getDatabase().releaseObject(library);
		}
		catch(Exception e)
		{
		}
		return types;
	}

	public synchronized void setDefaultObjectTypes(int ordinality, String[] list)
	{
		String[] newList = list == null ? new String[0] : list.clone();
		// Only 1 and 2 are stored. Any other ordinality, including the negative and zero values
		// that getDefaultObjectTypes accepts, is silently ignored.
		switch(ordinality)
		{
			case 1:
				obj1Types = newList;
				break;
			case 2:
				obj2Types = newList;
				break;
			default:
				break;
		}
	}

	public HashSet getUserDefinedClasses()
	{
		// If userDefinedClasses is null it is recreated here, so this method never returns null.
		if (userDefinedClasses== null) userDefinedClasses= new HashSet();
		return userDefinedClasses;
	}

	/**
	 *  Get name of object in database associatiated with the object name. The calling method
	 * is responsible for validating received object before using it.
	 */
	public synchronized String getMemberBindName(String category, String name) 
	throws ObjectNotFoundException
	{
		DBLinkedList list = (DBLinkedList)categories.get(category);
		if(list == null)
			throw new ObjectNotFoundException("There are no members in the category '" + category + "'.");
		// The binary search needs each category list to stay sorted by label; add and rename
		// re-sort after changing it. The probe pair has a null value, so ordering must depend on
		// the label alone.
		int i = Collections.binarySearch(list, new LabeledPair(name, null));
		if(i < 0)
			throw new ObjectNotFoundException("The category '" + category + "' does not contain '" + name 
				+ "'.");
		return (String) ((LabeledPair) list.get(i)).getValue();
	}
	
	/**
	 * Method for interactive adding members to the library. The new members will
	 * be added both to the database and on the library GUI
	 */
	public synchronized List add(Collection library_member, boolean remainOpen)
	throws DuplicateNameException, DatabaseAccessException, ObjectAccessException, 
	CloneNotSupportedException {
		return add(library_member, remainOpen, false);
	}
	/**
	 * Method for interactive adding members to the library. The new members will
	 * be added both to the database and on the library GUI.
	 */
	protected synchronized List add(Collection objects, boolean remainOpen,
			boolean tryToRename) 
	throws DuplicateNameException, DatabaseAccessException,
			ObjectAccessException, CloneNotSupportedException 
	{
		Iterator oiter = objects.iterator();
		HashSet categoriesChanged = new HashSet();
		DBArrayList result = new DBArrayList(objects.size());
		try 
		{
			while (oiter.hasNext()) 
			{
				LibraryMember lm = (LibraryMember) oiter.next();
				String objectName = lm.getName();
				String categoryStr = lm.getLibraryCategory();
				List categoryList = (List) categories.get(categoryStr);
				LabeledPair objectNameLP = new LabeledPair(objectName, null);
				// Check that a category for the object name exists in the library.
				// If not, create it.
				if (categoryList == null) 
				{
					categoryList = new DBLinkedList();
					categories.put(categoryStr, categoryList);
				} else 
				{
					if (tryToRename) 
					{
						// If the name is already taken, prefix it with "Copy of "
						if (Collections.binarySearch(categoryList, objectNameLP) >= 0) 
						{
							objectName = "Copy of " + objectName;
							lm.setNameFromLibrary(objectName);
							objectNameLP = new LabeledPair(objectName, null);
						}
					}
					// Renaming is tried only once. If "Copy of X" is also taken, the add fails
					// with DuplicateNameException.
					if (Collections.binarySearch(categoryList, objectNameLP) >= 0) 
					{
						throw new DuplicateNameException(
								"An object with the name '" + objectName
								+ "' already exists in the category '"
								+ categoryStr + "'.");
					}
				}
				// Everything is fine. Add the object to the database.
				lm = lm.cloneForLibrary();
				getDatabase().addObject(lm, this);
				objectNameLP.setValue(lm.getDBInfo().getBindName());
				// The new pair is appended at the end of the list, so the list is unsorted until
				// the finally block re-sorts every category it touched.
				categoryList.add(objectNameLP);
				categoriesChanged.add(categoryList);
				result.add(lm);
			}
		// Regardless of whether the above completed successfully or threw an
		// exception,
		// we will need to call the library's observers for the objects added,
		// unless none were added. However exceptions will not be handled or absorbed
		// here.
		} 
		finally 
		{
			// This block also runs when an exception stops the loop partway. Members already added
			// are still sorted into place, announced and saved, and then the exception propagates.
			// If nothing was added, the library is not saved at all.
			if (result.size() > 0) 
			{
				// Sort all of the lists that were affected.
				Iterator siter = categoriesChanged.iterator();
				while (siter.hasNext()) 
				{
					Collections.sort((List) siter.next());
				}
				// Call the observers with the list of objects added.
				notifyObservers(MEMBERS_ADDED, result);
				// Save the categorized list of library objects.
				save();
				// Release the added members unless the caller wants them kept open.
				if (!remainOpen) 
				{
					MimsDatabase db = getDatabase();
					Iterator rel = result.iterator();
					while (rel.hasNext()) 
					{
						DatabaseObject dbo = (DatabaseObject) rel.next();
						db.releaseObject(dbo);
					}
				}
			}
		}
		// When remainOpen is false the added members have already been released, so no list is
		// returned.
		return remainOpen ? result : null;
	} // end add()

	public void save() throws DatabaseAccessException, ObjectAccessException {
		MimsDatabase db = getDatabase();
		// An unsaved library is first added to the database so that saveObject has something to
		// write to.
		if (!getDBInfo().isInDB()) {
			db.addObject(this);
		}
		db.saveObject(this);
	}

	/**
	 * Remove a group of library members from this library. The category and
	 * name of each object to be removed is given by collecting LabeledPairs
	 * where label=member.getName(), value=member.getCategory()). Notification
	 * that the objects were removed is sent to the library's observers.
	 * <p>
	 * No lock is requested from the library members here!
	 * <p>
	 * @param removeObjects
	 *            A Collection of pairs containing the names of objects to be
	 *            removed. The method will tolerate requests to remove
	 *            non-existant objects.
	 * @throws DatabaseAccessException,
	 *             ObjectAccessException
	 */
	public synchronized void remove(Collection removeObjects)
			throws DatabaseAccessException, ObjectAccessException 
	{
		for (Iterator iter2 = removeObjects.iterator(); iter2.hasNext();) 
		{
			LabeledPair lp = (LabeledPair) iter2.next();
			List catList = (List) categories.get(lp.getValue());
			if (catList != null) 
			{
				// The pair's value is the category, not a bind name. The search still finds the
				// entry because only the label is compared.
				int position = Collections.binarySearch(catList, lp);
				if (position >= 0)
				{
					try 
					{
						getDatabase().deleteObject(
								(String) ((LabeledPair) catList.get(position)).getValue());
					}
					catch (ObjectAccessException oae) 
					{
						// Swallow the exception about invalid bind names!
						if (oae.getMessage().indexOf("invalid bind name") < 0)
							throw oae;
					}
					// We'll call the listeners only after this loop
					catList.remove(position);
					// If the category is now empty, remove it.
					if (catList.isEmpty()) 
					{
						categories.remove(lp.getValue());
					}
				}
			}
		}
		// Save the categorized list of library objects.
		save();
		// Observers receive the whole requested collection, including pairs that matched no
		// member.
		notifyObservers(MEMBERS_REMOVED, removeObjects);
	}

	protected MimsDatabase getDatabase() {
		return MIMSProperties.getDatabase();
	}

	protected void openGUI() {
		// An already-open GUI is shown again rather than duplicated. A new LibraryGUI is expected
		// to register itself as an observer.
		if (libraryGUI != null)
			libraryGUI.setVisible(true);
		else
			new LibraryGUI(this);
	}

	public void addObserver(GUIObserver gObs) {
		// Only the first LibraryGUI observer is remembered as libraryGUI, until noteObserverGone
		// clears it.
		if (gObs instanceof LibraryGUI && libraryGUI == null)
			libraryGUI = (LibraryGUI) gObs;
		super.addObserver(gObs);
	}

	public void noteObserverGone(GUIObserver gObs) {
		if (gObs == libraryGUI)
			libraryGUI = null;
		super.noteObserverGone(gObs);
	}

	/**
	 * <em>This should normally be called from an execution of {@link RenameCmd}.</em><br>
	 * Renames an existing object in <em>this library</em> and on disk.
	 * @param category
	 * @param oldName
	 * @param newName
	 * @throws ObjectNotFoundException
	 * @throws DuplicateNameException
	 * @throws DatabaseAccessException
	 * @throws ObjectAccessException
	 */
	public void rename(String category, String oldName, String newName)
			throws ObjectNotFoundException, DuplicateNameException,
			DatabaseAccessException, ObjectAccessException
	{
		List objects = (List) categories.get(category);
		if (objects == null) 
		{
			throw new ObjectNotFoundException("The category '" + category + "' is empty.");
		}
		int oldIndex = Collections.binarySearch(objects, new LabeledPair(
				oldName, null));
		if (oldIndex < 0) 
		{
			throw new ObjectNotFoundException(
					"The category '" + category
							+ "' does not contain '" + oldName + "'.");
		}
		int newIndex = Collections.binarySearch(objects, new LabeledPair(
				newName, null));
		// newIndex equals oldIndex when the new name is the same as the old one. That case is let
		// through rather than reported as a duplicate.
		if (newIndex >= 0 && newIndex != oldIndex) 
		{
			throw new DuplicateNameException("The category '" + category
					+ "' already contains '" + newName + "'.");
		}
		LabeledPair rp = (LabeledPair) objects.get(oldIndex);
		MimsDatabase db = getDatabase();
		LibraryMember lm =
				(LibraryMember) db.getObject((String) rp.getValue(), 1);
		// The member is saved under its new name before the library entry is relabeled. If saving
		// throws, the category list keeps the old label. The member is released in either case.
		try {
			lm.setNameFromLibrary(newName);
			save();
			db.saveObject(lm);
		} finally 
		{
			db.releaseObject(lm);
		}

		// The new label may belong at a different position, so the list is re-sorted and the
		// library is saved again.
		rp.setLabel(newName);
		Collections.sort(objects);
		save();
		notifyObservers(MEMBER_RENAMED, null);
	} // end rename()

	/**
	 * Command for renaming a library object.
	 */
	protected static class RenameCmd extends Command {
		private Library lib;

		private String category;

		/**
		 * Old object name as a string.
		 */
		private String oldName;

		/**
		 * New object name as a string.
		 */
		private String newName;

		public RenameCmd(String s, Library lgi, String category,
				String oldName, String newName) {
			super(s);
			lib = lgi;
			this.category = category;
			this.oldName = oldName;
			this.newName = newName;
		}

		public void execute() throws ObjectNotFoundException,
				DuplicateNameException, DatabaseAccessException,
				ObjectAccessException {
			lib.rename(category, oldName, newName);
			noteExecuted();
		}

		public void undo() throws ObjectNotFoundException,
				DuplicateNameException, DatabaseAccessException,
				ObjectAccessException {
			// Undo is a rename back. It fails with DuplicateNameException if another member has
			// taken oldName in the meantime.
			lib.rename(category, newName, oldName);
			noteUndone();
		}

		public boolean canUndo() {
			return true;
		}

		public void redo() throws ObjectNotFoundException,
				DuplicateNameException, DatabaseAccessException,
				ObjectAccessException {
			execute();
		}
	} // end class RenameCmd

	/**
	 * Command for adding members to a library. Allows undo.
	 */
	protected static class AddCmd extends Command {
		private Library lib;

		private Collection objects;

		private Collection removals;

		private boolean remainOpen;

		private boolean tryToRename;

		public AddCmd(String add, Library lib, Collection objects,
				boolean remainOpen) {
			super(add);
			this.lib = lib;
			this.objects = objects;
			this.remainOpen = remainOpen;
			tryToRename = false;
		}

		public AddCmd(String add, Library lib, Collection objects,
				boolean remainOpen, boolean tryToRename) {
			super(add);
			this.lib = lib;
			this.objects = objects;
			this.remainOpen = remainOpen;
			this.tryToRename = tryToRename;
		}

		public void execute() throws DuplicateNameException,
				DatabaseAccessException, ObjectAccessException,
				CloneNotSupportedException {
			// Build removals only after add returns: with tryToRename, add may have renamed the
			// caller's objects to "Copy of ..." through setNameFromLibrary, and undo must remove
			// them under the names they actually got.
			lib.add(objects, remainOpen, tryToRename);
			// form the 'removals' collection in the same order as objects
			removals = new ArrayList(objects.size());
			for (Iterator i = objects.iterator(); i.hasNext();) {
				LibraryMember lm = (LibraryMember) i.next();
				removals.add(new LabeledPair(lm.getName(), lm
						.getLibraryCategory()));
			}
			noteExecuted();
		}

		public void undo() throws DatabaseAccessException,
				ObjectAccessException {
			// Removal deletes the members' database objects, not just their entries.
			lib.remove(removals);
			noteUndone();
		}

		public boolean canUndo() {
			return true;
		}

		public void redo() throws DuplicateNameException,
				DatabaseAccessException, ObjectAccessException,
				CloneNotSupportedException {
			execute();
		}
	} // end class AddCmd

	CommandProcessor getCommandProcessor() {
		// The processor is transient, so it may be null after the object is read back; it is then
		// recreated empty.
		if (commandProcessor == null)
			commandProcessor = new CommandProcessor();
		return commandProcessor;
	}

	/**
	 * Get a list of all the categories defined for different member classes.
	 * @param c The class.
	 * @return The list of zero or more Strings. If no category is found, returns an empty list.
	 */
	public List getCategoriesOfClass(Class c)
	{
		ArrayList list = new ArrayList();
		for(int i = 0; i < NewMemberDialog.nonParameterSpecCandidateClasses.length; ++i)
		{
			if(c.isAssignableFrom(NewMemberDialog.nonParameterSpecCandidateClasses[i]))
			{
				String s = getCategoryNameOfClass(NewMemberDialog.nonParameterSpecCandidateClasses[i]);
				if(s != null)
				list.add(s);
			}
		}
		for(Iterator iter=getUserDefinedClasses().iterator();iter.hasNext(); )
		{
			Class uc=(Class)iter.next();
			if(c.isAssignableFrom(uc))
			{
				String s = getCategoryNameOfClass(uc);
				if(s != null)
				list.add(s);
			}
		}
		// The class itself is asked for its category only when no candidate or user-defined class
		// matched.
		if (list.size() == 0)
		{
			String s = getCategoryNameOfClass(c);
			if(s != null)
				list.add(s);
		}
		return list;
	}
	
	protected static String getCategoryNameOfClass(Class c)
	{
		try
		{
			Class[] constructorTypes = new Class[1];
			// String's Class object is looked up once and then reused.
			constructorTypes[0] = (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
			Constructor constructor = c.getConstructor(constructorTypes);
			Object[] args = new Object[1];
			// The instance is built only to read its category, so a member class needs a public
			// constructor taking a String. Any failure yields null, and that class then
			// contributes no category.
			args[0] = "nameOfmember";
			LibraryMember instance = (LibraryMember) constructor.newInstance(args);
			return instance.getLibraryCategory();
		}
		catch(Exception e)
		{
			System.out.println("Exception getting Library Category for " + c.getName());
			return null;
		}
	}

	public static LibraryMember createMember(Class c, String name)
	throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException,
	IllegalArgumentException, InvocationTargetException
	{
		Class[] constructorTypes = new Class[1];
		constructorTypes[0] = (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
		Constructor construct = c.getConstructor(constructorTypes);
		Object[] args = new Object[1];
		args[0] = name;
		return (LibraryMember) construct.newInstance(args);
	}
	/**
	 * Create and add one new member to a Library having the supplied name.
	* @param newName
	* @param libName
	* @param mbrClass Class of member to create.
	* @param mbrName Name to give the member.
	* @return The member created and added.
	* @throws NoSuchMethodException 
	* @throws SecurityException 
	* @throws InstantiationException 
	* @throws IllegalAccessException 
	* @throws IllegalArgumentException 
	* @throws InvocationTargetException 
	* @throws DuplicateNameException 
	* @throws DatabaseAccessException 
	 */
	public static LibraryMember createAndAddMember(String newName, String libName, Class mbrClass, String mbrName) 
	throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException,
		IllegalArgumentException, InvocationTargetException, DuplicateNameException, DatabaseException,
		CloneNotSupportedException
	{
	    // Just create the object and import it. 
	    MimsDatabase db = MIMSProperties.getDatabase();
	    Library lib = null;
	    try 
	    {
			LibraryMember lm = createMember(mbrClass, mbrName);
			List objects = new LinkedList();
			objects.add(lm);
			// Lock the library.
			lib = (Library)db.getObject(libName, 1);
        	// Do the add. The 'true' specifies to keep the added member open.
        	List result = lib.add(objects, true);
        	// The add was asked to keep members open, so it returns a list, and its only element
        	// is the new member.
        	return (LibraryMember) result.get(0);
	    }
	    finally 
	    {
        	if(lib != null)
        	{
        	    // We're responsible for releasing the lock!
        	    db.releaseObject(lib);
        	}
	    }
	}
    public static Collection addMembers(String newName, String libName, Collection libraryMembers, boolean remainOpen)
    throws DuplicateNameException, DatabaseAccessException, ObjectAccessException, CloneNotSupportedException {
	    // Just import the objects. 
	    MimsDatabase db = MIMSProperties.getDatabase();
	    Library lib = null;
	    try{
            // Lock the library.
            lib = (Library)db.getObject(libName, 1);
            // Do the add. 'remainOpen' specifies whether to keep the added members open.
            Collection result = lib.add(libraryMembers,remainOpen);
            // This is null when remainOpen is false.
            return result;
	    }
	    finally{
	       	if(lib != null){
	       	    // We're responsible for releasing the lock!
	       	    db.releaseObject(lib);
	       	}
	    }    	
    }

    /**
     * Retrieve a MIMS object from a library by name, performing some awareness of special cases of the
     * object being retrieved.
     * @param libraryBindName
     * @param memberCategory
     * @param libraryMemberName
     * @param internalMode The lock mode used when retrieving the member.
     * @return The retrieved member.
     * @throws ObjectAccessException The library is already in use, or the member could not be accessed
     * with the specified mode.
     * @throws ObjectNotFoundException The member does not exist in the library.
     * @throws DatabaseAccessException 
     */
    public static LibraryMember getMember(String libraryBindName, String memberCategory, String libraryMemberName, int internalMode)
	throws ObjectAccessException, DatabaseAccessException, ObjectNotFoundException
	{
		MimsDatabase db = MIMSProperties.getDatabase();
		LibraryMember newm = null;
		// Checking first gives a clear "in use" error before the library is opened with mode 2.
		if (!db.canLock(libraryBindName, 2)) 
			throw new ObjectAccessException("The library is already in use.");
		Library library = (Library) db.getObject(libraryBindName, 2);	
		try
		{
			// The member stays open with internalMode after the library is released. The caller is
			// responsible for releasing it.
			newm = (LibraryMember)db.getObject(library.getMemberBindName(memberCategory, libraryMemberName), internalMode);
            if ( newm instanceof Scenario)
            {
                Scenario scenario = (Scenario) newm;
                scenario.setParameterSpecifiers();
            }

		}
		finally{
			if(library!=null)
			{
				db.releaseObject(library);
			}
		}
		return newm;
	}
    /**
     * Get list of names for the specified category and list of libraries.
     * @param libnames
     * @param category
     * @param skipRestricted Go ahead and ignore when an error prevents retrieving a name from a library.
     * @throws ObjectAccessException
     * @throws DatabaseAccessException
     */
	public static List getMemberNames(List libnames, String category, boolean skipRestricted)
	throws ObjectAccessException, DatabaseAccessException
	{
		List rows = new ArrayList();
		MimsDatabase db = MIMSProperties.getDatabase();
		Iterator iterator = libnames.iterator();
		while (iterator.hasNext()) 
		{
			LabeledPair labeledPair = (LabeledPair) iterator.next();
			String libraryBindName = (String) labeledPair.getValue();
			try 
			{
				// Each row's value is the library's bind name, not the member's bind name. The
				// rows are sorted across all libraries together.
				Library library = (Library) db.getObject(libraryBindName, 2);
				try 
				{
					List categoryMembers = (List) library.categories.get(category);
					if (categoryMembers != null) 
					{
						Iterator members = categoryMembers.iterator();
						while (members.hasNext()) 
						{
							LabeledPair member = (LabeledPair) members.next();
							rows.add(new LabeledPair(member.getLabel(), libraryBindName));
						}
					}
				} 
				finally 
				{
					db.releaseObject(library);
				}
			} 
			catch (ObjectAccessException oae)
			{
				// Only ObjectAccessException is skipped. A DatabaseAccessException always
				// propagates.
				if (!skipRestricted)
					throw new ObjectAccessException("Could not access library '"
						+ labeledPair.getLabel() + "' (" + oae.getMessage()
						+ ").");
			}
		}
		Collections.sort(rows);
		return rows;
	} // end getMemberNames

	/**
	 * Reduce a list of possible members of a particular library category according to a filter.
	 * @param libnames The list of possible members, as LabeledPairs (label=member name, value=library bind name).
	 * @param category The library category of the proposed objects.
	 * @return A list of the LabeledPairs whose objects were accepted.
	 * @param filter The filter that presents the library member objects to be accepted or rejected.
	 * @throws DatabaseException Problem accessing the database.
	 * @throws ObjectNotFoundException Could not access a specified object in a library.
	 */
	public static List filterMembers(List libnames, String category, Filter filter)
		throws DatabaseException, ObjectNotFoundException
	{
		List results = new ArrayList();
		MimsDatabase db = MIMSProperties.getDatabase();
		// Gather the individual library bind names;
		// note that the labels in the LabeledPair are not signficant here.
		Set libnameSet = new TreeSet();
		Iterator iterator = libnames.iterator();
		while (iterator.hasNext()) 
		{
			LabeledPair labeledPair = (LabeledPair) iterator.next();
			libnameSet.add(labeledPair.getValue());
		}
		// now we've got the names of the libraries we were interested in. Read all the objects
		// from the libraries which match the category and include only those passing
		// the filter in the new list.  The filter is independent of the LibraryMember's name for
		// the moment; stuff along the full LabeledPair merely for the purpose of constructing the results list.
		Iterator libIterator = libnameSet.iterator();
		while (libIterator.hasNext()) 
		{
			String libraryBindName = (String)libIterator.next();
			Library library = (Library) db.getObject(libraryBindName, 2);
			try
			{
				// get list of objects that apply to us in this library
				iterator = libnames.iterator();
				while (iterator.hasNext()) 
				{
					LabeledPair labeledPair = (LabeledPair) iterator.next();
					if(libraryBindName.equals(labeledPair.getValue()))
					{
						// getMemberBindName throws ObjectNotFoundException for a name missing from
						// the category, which ends the whole filtering. The finally blocks still
						// release what was opened.
						LibraryMember lm = (LibraryMember)db.getObject(library.getMemberBindName(category, labeledPair.getLabel()), 
								2);
						try
						{
							if(filter.accept(lm))
							{
								results.add(labeledPair);
							}
						}
						finally
						{
							db.releaseObject(lm);
						}
					}
				}
			} 
			finally 
			{
				db.releaseObject(library);
			}
		}
		return results;
	} // end filterMembers

	/**
	 * Apply an arbitrary filter to each of a collection of LabeledPairs (whose values are bind names of
	 * library members) and return those which pass the filter.  The interface is similar to
	 * {@linkplain #filterMembers(List,String, Filter)} except that 
	 * the members are looked up directly by bind name rather than through a library and category.
	 * @param collection The collection of LabeledPair objects to test and filter.
	 * @param filter The filter to be applied.
	 * @return The list of LabeledPair objects which successfully passed through the filter.
	 */
    public static List filterMembers(List collection, Filter filter)
	throws DatabaseException, ObjectNotFoundException
    {
		List results = new ArrayList();
		MimsDatabase db = MIMSProperties.getDatabase();
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) 
		{
			LabeledPair labeledPair = (LabeledPair) iterator.next();
			String memberBindname = (String) labeledPair.getValue();
			// Each member is opened with mode 2 and released whether or not the filter accepts it
			// or throws.
			LibraryMember lm = (LibraryMember) db.getObject(memberBindname, 2);
			try
			{
				if (filter.accept(lm)) 
					results.add(labeledPair);
			} 
			finally 
			{
				db.releaseObject(lm);
			}
		}
		return results;
    }

	/**
	 * A convenience method to call {@link Class#forName} and return the Class, never returning null.
	 * @param name The class's name.
	 * @return The class.
	 * @throws NoClassDefFoundError If the class cannot be found.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException e)
		{
			// The checked exception is turned into an error so that callers need not declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


} // end class Library
