/*
 * Keeps every IndexItem in insertion order, with a counter that hands out new bind names; all
 * lookups are linear scans.
 */
package gov.zenleza.mims.db.Serial;

import gov.zenleza.mims.util.LabeledPair;

import java.io.Serializable;
import java.util.Vector;

class ObjectIndex implements Serializable {

  static final long serialVersionUID = 1L;
	/**
	 * Serialized with the items, so numbering continues after a reload: the first id is "1", then
	 * "2", and deleted ids are not reused.
	 */
	protected long seqNo = 0;

	protected Vector index;

	public ObjectIndex() {
		index = new Vector();
	}

	public String getNextBindId() {
		seqNo++;
		return new Long(seqNo).toString();
	}

	/**
	 * A duplicate bind name returns false and leaves the index unchanged. exists compares exactly,
	 * while delItem and getItem trim both sides.
	 */
	public boolean addItem(IndexItem ii) {

		if (exists(ii.getBindName())) {
			return false;
		}

		index.addElement(ii);

		return true;
	}

	public boolean exists(String bindN) {
		if (bindN != null) {
			for (int i = 0; i < index.size(); i++) {
				if (bindN.equals(((IndexItem) index.elementAt(i)).getBindName())) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * An item matches when its class is classType or a subclass and library is null or equals its
	 * library bind name. Each non-null entry among the first five keys must equal the item's key
	 * in that slot, or be "true" when that slot is null. For example, keys {null, "true"} matches
	 * an item whose slot 1 is null or "true".
	 */
	public LabeledPair[] directory(Class classType, String library, String[] keys) {

		Vector dirList = new Vector();

		for (int i = 0; i < index.size(); i++) {

			IndexItem ii = (IndexItem) index.elementAt(i);
			boolean matched = false;

			if (classType.isAssignableFrom(ii.getClassType())) {

				if ((library == null) || (library.equals(ii.getLibraryBindname()))) {
					matched = true;
				} else {
					continue;
				}

				if (keys != null) {

					for (int objKey = 0; objKey < keys.length; objKey++) {
						if (objKey >= 5) {
							break;
						}
						if (keys[objKey] != null) {
							if (ii.getKey(objKey) != null) {
								matched = matched && keys[objKey].equals(ii.getKey(objKey));
							} 
							else {
								matched = matched && keys[objKey].equals(Boolean.TRUE.toString());
							}
						}
					}
				}

				if (matched) {
					dirList.addElement(new LabeledPair(ii.getName(),ii.getBindName()));
				}
			}
		}

		LabeledPair[] pairs = new LabeledPair[dirList.size()];
		for (int i = 0; i < dirList.size(); i++) {
			pairs[i] = (LabeledPair) dirList.elementAt(i);
		}
		return pairs;
	}

	public boolean delItem(String bindN) {

		for (int i = 0; i < index.size(); i++) {
			IndexItem ii = (IndexItem) index.elementAt(i);

			if (bindN.trim().equals(ii.getBindName().trim())) {
				index.removeElementAt(i);
				return true;
			}

		}
		return false;
	}

	public IndexItem getItem(String bn) {

		for (int i = 0; i < index.size(); i++) {
			IndexItem ii = (IndexItem) index.elementAt(i);
			if (bn.trim().equals(ii.getBindName().trim())) {
				return ii;
			}
		}
		return null;
	}

}
