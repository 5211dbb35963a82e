package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.db.AbstractDBGUIObservable;
import gov.zenleza.mims.db.DBInfo;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.ObjectCloner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of parameters that can be added as a parameter to a parameterSpecifier.
 * 
 */
public class ParameterSet extends AbstractDBGUIObservable
		implements
			LibraryMember,
			ExtensibleParameterSpecifier
{

	/**
	 * The name of the ParameterSet
	 */
	protected String name;

	/**
	 * The ParameterReference in the ParameterSet. Also stores the
	 * ParameterSpecifier
	 */
	protected ParameterReferenceArray parameterReferences;

	/** The readable class name. */
	public final static String READABLE_CLASS_NAME = "Parameter Group";

	/** The readable class name plural. */
	public final static String READABLE_CLASS_NAME_PLURAL = "Parameter Groups";

	/** The short readable class name. */
	public final static String SHORT_READABLE_CLASS_NAME = "Set";

	/**
	 * The ParameterSpecifier that this ParameterSet is referenced in. The
	 * actual parameterSet doesn't keep track of who references it, so care needs
	 * to be made to set and set back the base parameter specifier on members of
	 * the parameterReferences.
	 */
	protected ParameterSpecifier baseParameterSpecifier;

	/**
	 * Saved information about the ParameterSet in the database.
	 */
	protected DBInfo dbInfo;

	/**
	 * Serial version 1L
	 */
	static final long serialVersionUID = 1L;

	/**
	 * A parameter evaluator for the set of parameters.
	 */
	protected transient ParameterEvaluator evaluator = null;

	/**
	 * Constructor for ParameterSet.
	 */
	public ParameterSet()
	{
		super("");
		name = "";
		parameterReferences = new ParameterReferenceArray(this);
		// Until a containing specifier is set, the set is its own base, so the base starts out
		// non-null.
		baseParameterSpecifier = this;
	}

	/**
	 * Constructor for ParameterSet.
	 * 
	 * @param name
	 *            Name of the ParameterSet
	 */
	public ParameterSet(String name)
	{
		super(name);
		this.name = name;
		parameterReferences = new ParameterReferenceArray(this);
		baseParameterSpecifier = this;
	}

	/**
	 * Set the name of the ParameterSpecifier. Does not mark anything as dirty.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the name of the parameterSet.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns a shallow clone of the parameterLists. Care should be made that
	 * changes to this list result in calling the notify observers of the
	 * parameterSet.
	 */
	public List getParameterReferences()
	{
		return new ParameterReferenceArray(parameterReferences, this);
	}

	/**
	 * Set the containing parameterSpecifier. This variable is the base
	 * parameter specifier on the parameters in which this parameter set is
	 * nested.
	 * 
	 * @param baseParameterSpecifier
	 */
	public void setBaseParameterSpecifier(ParameterSpecifier baseParameterSpecifier)
	{
		this.baseParameterSpecifier = baseParameterSpecifier;
	}

	/**
	 * Returns the baseParameterSpecirier instead of itself to display the
	 * correct variables avalaible for examining.
	 */
	public ParameterSpecifier getBaseParameterSpecifier()
	{
		return baseParameterSpecifier;
	}

	/**
	 * Removes all of the ParameterReferences in the set from the array of
	 * parameterReferences and calls a notify on the parameterSet.
	 */
	public void removeParameterReferences(List parameterRefs)

	{
		parameterReferences.removeAll(parameterRefs);

		// Observers are notified even when nothing matched, and they receive the live internal
		// array, not a copy.
		notifyObservers(2011951, parameterReferences);

	}

	/**
	 * Adds all of the ParameterReferences in the set to the array of
	 * parameterReferences and calls a notify on the parameterSet.
	 */
	public void addParameterReferences(List parameterRefs)

	{
		// an already present reference is replaced in place
		for (int i = 0; i < parameterRefs.size(); i++)
		{
			// indexOf matches by equals, so an equal reference keeps its position. If
			// parameterRefs holds two equal entries, the later one wins. References are stored as
			// given; their specifier is not changed here.
			int index = parameterReferences.indexOf(parameterRefs.get(i));
			if (index < 0)
			{
				parameterReferences.add(parameterRefs.get(i));
			}
			else
			{
				parameterReferences.set(index, parameterRefs.get(i));
			}
		}
		parameterReferences.trimToSize();
		// This is sent even for an empty input list. ParameterSetGUI.update handles this ID and
		// the one sent on removal alike.
		notifyObservers(2011950,
				parameterReferences);
	}

	/**
	 * Replace a parameterReference, setting this set as its specifier.
	 */
	public void setParameterReference(int index, ParameterReference parameterReference)
	{
		// An out-of-range index is ignored silently, and unlike add and remove, no observers are
		// notified.
		if (index >= 0 && index < parameterReferences.size())
		{
			parameterReference.setParameterSpecifier(this);
			parameterReferences.set(index, parameterReference);
		}
	}

	/**
	 * Moves a parameterReference between the two given positions.
	 */
	public void reorderParameterReference(int from, int to)
	{
		// Equal or out-of-range indices leave the list unchanged, with no notification.
		if (from != to)
		{

			if (from >= 0 && from < parameterReferences.size() && to >= 0
					&& to < parameterReferences.size())
			{
				// Example: [a, b, c, d] with from 3 and to 1 becomes [a, d, b, c].
				Object ref = parameterReferences.get(from);
				parameterReferences.remove(from);
				parameterReferences.add(to, ref);
			}
		}
	}

	/**
	 * Opens an editor for this ParameterSet, or shows the one already open.
	 */
	public void editMember(EditingInfo editingInfo)
	{
		// First check to see if the parameterSetGUI already is around
		ParameterSetGUI parameterSetGUI = (ParameterSetGUI) findFirstInstance(ParameterSetGUI.class);
		// This method opens at most one editor per set. When one already exists, editingInfo is
		// not used.
		if (parameterSetGUI != null)
		{
			parameterSetGUI.setVisible(true);
		}
		else
		{
			// The ParameterSetGUI constructor builds and shows the frame, so the instance need not
			// be kept.
			new ParameterSetGUI(this, editingInfo);
		}

	}

	/**
	 * Return a deep copy of the object. This should be thought of as an
	 * expensive operation
	 * 
	 * @return a copy of the object
	 */
	public synchronized Object clone() throws CloneNotSupportedException
	{
		ParameterSet parameterSet;
		try
		{
			parameterSet = (ParameterSet) ObjectCloner.deepCopy(this);
		}
		catch (Exception e)
		{
			// Any failure of the deep copy surfaces as CloneNotSupportedException carrying only
			// the message text.
			throw new CloneNotSupportedException(e.toString());
		}

		// The copy gets a fresh DBInfo in place of the copied one, so it does not carry this set's
		// database ID, permissions or signature.
		parameterSet.initDBInfo();
		// make sure the copied references point back to the copy
		((ParameterReferenceArray) parameterSet.getParameterReferences())
				.setParameterSpecifier(parameterSet);

		return parameterSet;
	}

	/**
	 * Clones itself for the laibrary
	 */
	public LibraryMember cloneForLibrary() throws CloneNotSupportedException
	{
		return (LibraryMember) clone();
	}

	/**
	 * Sets the name from the library.
	 */
	public void setNameFromLibrary(String name)
	{
		this.setName(name);
	}

	/**
	 * Returns the library category. For parameterSet's it's the ReadableClass
	 * without any plurililty.
	 */
	public String getLibraryCategory()
	{
		return getReadableClassName(false);
	}

	/**
	 * Returns the extent type for a ParameterSet. For parameterSet's it's the
	 * ParameterSet class.
	 */
	public Class getExtentType()
	{
		// This returns the runtime class, so a subclass reports itself rather than ParameterSet.
		return this.getClass();
	}

	/**
	 * Returns the readable classname for a parameterSet.
	 * 
	 * @param plural
	 *            if the name should be plural or not
	 */
	public String getReadableClassName(boolean plural)
	{
		return plural? READABLE_CLASS_NAME_PLURAL:READABLE_CLASS_NAME;
	}

	/**
	 * Returns the DBInfo with the permissions, signature, and database ID
	 */
	public DBInfo getDBInfo()
	{
		return dbInfo;
	}

	/**
	 * Initialize the parameter set's dbInfo.
	 */
	protected synchronized void initDBInfo()
	{
		dbInfo = new DBInfo();
	}

	/**
	 * Returns the references of the specifier with the members of nested
	 * parameter sets expanded in place of the sets themselves.
	 */
	public static List getAllParameterReferences(ParameterSpecifier specifier)
	{
		List references = new ArrayList();
		// A null specifier or a null reference list yields an empty, modifiable list, never null.
		if (specifier == null || specifier.getParameterReferences() == null)
		{
			return references;
		}
		// Example: take references [a, S, b, E], where S is set-typed and holds members x and y,
		// and E is set-typed with a null value. The first pass gives [a, x, y, b, E] and the
		// second drops E, giving [a, x, y, b]. Set-typed references never reach the result.
		List refs = specifier.getParameterReferences();
		// first add all of references from the basic parameter reference array
		Iterator iterator = refs.iterator();
		while (iterator.hasNext())
		{
			ParameterReference parameterReference = (ParameterReference) iterator.next();
			if (!(parameterReference.getParameterType() instanceof ParameterSetType)
					|| parameterReference.getParameterValue() == null)
			{
				references.add(parameterReference);
			}
			else
			{
				references
						.addAll(((ParameterSetType.Value) parameterReference.getParameterValue())
								.getAllMembers());

			}
		}
		// now make sure all of the references are correct and remove any
		// recursive parametersetTypes
		for (int i = references.size() - 1; i >= 0; i--)
		{
			// This pass runs from the end so that removing index i does not shift entries still to
			// be visited. Each member owned by a ParameterSet gets the given specifier as its
			// base, and that change stays on that set after this call.
			ParameterReference reference = (ParameterReference) references.get(i);
			if (reference.getParameterSpecifier() instanceof ParameterSet)
			{
				((ParameterSet) reference.getParameterSpecifier())
						.setBaseParameterSpecifier(specifier);
			}
			if (reference.getParameterType() instanceof ParameterSetType)
			{
				references.remove(i);
			}
		}
		return references;
	}

	/**
	 * Return an evaluator that has just had it's variables been created. This
	 * evaluator can be used in any formula inside of the specifier and locked
	 * down once all of the formulas have been created.
	 * 
	 * @see ParameterSpecifier#getParameterEvaluator()
	 */
	public ParameterEvaluator getParameterEvaluator() throws Exception
	{
		return getParameterEvaluator(5);
	}

	/**
	 * @param evaluationMode
	 *            The method to use for calculating the variables.
	 */
	public ParameterEvaluator getParameterEvaluator(int evaluationMode) throws Exception
	{
		// reset the parameter set each time just to make sure
		parameterReferences.setParameterSpecifier(this);
		// A locked evaluator is kept and returned as is, so evaluationMode only takes effect when
		// no evaluator is cached or the cached one is unlocked. An unlocked evaluator is rebuilt
		// on every call.
		if (evaluator == null || !evaluator.isLocked())
		{
			evaluator = ParameterEvaluator.getParameterEvaluator(this, evaluationMode);
		}
		return evaluator;
	}

	public void setParameterEvaluator(ParameterEvaluator evaluator)
	{
		// The previous evaluator is replaced without being released; clearParameterEvaluator is
		// what releases it.
		this.evaluator = evaluator;
	}

	/**
	 * Releases and forgets the evaluator of this set.
	 */
	public void clearParameterEvaluator()
	{
		if (evaluator != null)
		{
			evaluator.release();
		}
		evaluator = null;
	}

	/**
	 * Clear all of the variables that are saved in the parameter evaluator for
	 * this parameterspecifier and children parameter sets
	 */
	public void clearAllEvaluators()
	{
		clearParameterEvaluator();
		// Nested sets are reached through their values, so evaluators are cleared at every depth.
		// Set-typed references with a null value are skipped.
		for (Iterator it = getParameterReferences().iterator(); it.hasNext();)
		{
			ParameterReference reference = (ParameterReference) it.next();
			ParameterType type = reference.getParameterType();
			ParameterValue value = reference.getParameterValue();
			if ((type instanceof ParameterSetType) && value != null)
			{
				((ParameterSetType.Value) value).getValue().clearAllEvaluators();
			}
		}
	}

}
