package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.db.DBArrayList;

import java.util.Collection;
import java.util.Iterator;

/** An extension of DBArrayList for storing parameterReferences.
 * Elements added to the list get the list's parameterSpecifier,
 * elements removed from it get a null parameterSpecifier.
 */
public class ParameterReferenceArray extends DBArrayList {

	static final long serialVersionUID = 1L;

	protected ParameterSpecifier parameterSpecifier = null;

	/**
	 *   Constructs an empty list with the default initial capacity.
	 */
	public ParameterReferenceArray(ParameterSpecifier specifier) {
		// The list starts empty, so only the field needs setting.
		parameterSpecifier = specifier;
	}

	/**
	 *   Constructs a list containing the elements of the specified
	 *   collection, in the order they are returned by the collection's
	 *   iterator.
	 *
	 * @param c the collection whose elements are to be placed into this
	 * 			list.
	 */
	public ParameterReferenceArray(Collection c, ParameterSpecifier specifier) {
		super(c);
		// Uses the setter so the copied elements also get the specifier.
		setParameterSpecifier(specifier);
	}

	/**
	 *   Constructs an empty list with the specified initial capacity.
	 *
	 * @param   initialCapacity   the initial capacity of the list.
	 */
	public ParameterReferenceArray(int initialCapacity, ParameterSpecifier specifier) {
		super(initialCapacity);
		parameterSpecifier = specifier;
	}

	/**
	 *   Assigns the containing parameterSpecifier to this list and to
	 *   every parameterReference in it.
	 */
	public void setParameterSpecifier(ParameterSpecifier ps) {
		// Passing null detaches every element from any specifier.
		parameterSpecifier = ps;
		Iterator iter = this.iterator();
		while (iter.hasNext()) {
			((ParameterReference) iter.next()).setParameterSpecifier(parameterSpecifier);
		}
	}

	/**
	 * The element gets the list's specifier before it is inserted; an element that is not a
	 * ParameterReference throws before the list changes.
	 */
	public boolean add(Object obj) {
		((ParameterReference)obj).setParameterSpecifier(parameterSpecifier);
		return super.add(obj);
	}

	public void add(int index, Object element) {
		((ParameterReference)element).setParameterSpecifier(parameterSpecifier);
		super.add(index, element);
	}

	public boolean addAll(Collection c) {
		Iterator iter = c.iterator();
		while(iter.hasNext()) ((ParameterReference)iter.next()).setParameterSpecifier(parameterSpecifier);
		return super.addAll(c);
	}

	public boolean addAll(int index, Collection c) {
		Iterator iter = c.iterator();
		while(iter.hasNext()) ((ParameterReference)iter.next()).setParameterSpecifier(parameterSpecifier);
		return super.addAll(index, c);
	}

	/**
	 * Every element is detached before the list is emptied.
	 */
	public void clear() {
		Iterator iter = iterator();
		while(iter.hasNext()) ((ParameterReference)iter.next()).setParameterSpecifier(null);
		super.clear();
	}

	/**
	 * get throws for a bad index before anything is detached or removed.
	 */
	public Object remove(int index) {
		((ParameterReference)get(index)).setParameterSpecifier(null);
		return super.remove(index);
	}

	public boolean remove(Object o) {
		((ParameterReference)o).setParameterSpecifier(null);
		return super.remove(o);
	}

	public void removeRange(int fromIndex, int toIndex) {
		for(int i = fromIndex; i < toIndex && i < size(); i++) {
			((ParameterReference)get(i)).setParameterSpecifier(null);
		}
		super.removeRange(fromIndex, toIndex);
	}

	public boolean removeAll(Collection c) {
		Iterator iter = c.iterator();
		while(iter.hasNext()) ((ParameterReference)iter.next()).setParameterSpecifier(null);
		return super.removeAll(c);
	}

	/**
	 * Only elements that the retain will drop are detached.
	 */
	public boolean retainAll(Collection c) {
		Iterator iter = iterator();
		while(iter.hasNext()) {
			Object next = iter.next();
			if(! c.contains(next)) ((ParameterReference)next).setParameterSpecifier(null);
		}
		return super.retainAll(c);
	}

}
