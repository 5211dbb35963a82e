/*
 * One serializable index entry: an object's bind name, its library's bind name or null, its
 * display name, its class, and up to five keys used to filter listings.
 */
package gov.zenleza.mims.db.Serial;

import java.io.Serializable;

class IndexItem implements Serializable {
  static final long serialVersionUID = 1L;

	protected String bindName;
	protected String libraryBindname = null;
	protected String name;
	protected Class classType;
	/**
	 * Five slots by default; setKeys stores the caller's array itself, so the length may change,
	 * and out-of-range indexes are ignored or answer null.
	 */
	protected String[] keys = new String[5];

	public IndexItem(
		String aBindName,
		String aLibraryName,
		Class aClassType,
		String aName) {

		bindName = aBindName;
		libraryBindname = aLibraryName;
		name = aName;
		classType = aClassType;
	}

	public void setName(String nm) {
		name = nm;
	}

	public String getName() {
		return name;
	}

	public String getBindName() {
		return bindName;
	}

	public Class getClassType() {
		return classType;
	}

	public String getLibraryBindname() {
		return libraryBindname;
	}

	public void setKeys(String[] aKeys) {
		keys = aKeys;
	}

	public void setKey(int index, String aKey) {
		if ((index >= 0) && (index < keys.length)) {
			keys[index] = aKey;
		}
	}

	public String[] getKeys() {
		return keys;
	}

	public String getKey(int index) {
		if ((index >= 0) && (index < keys.length)) {
			return keys[index];
		} else {
			return null;
		}
	}
}
