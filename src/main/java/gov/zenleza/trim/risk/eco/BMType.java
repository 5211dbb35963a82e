/*
 * Holds a benchmark type's display name, its abbreviation and its fixed row index, plus a mutable
 * chosen flag that starts false. toString gives the name, so anything that renders through
 * toString shows it directly.
 */
package gov.zenleza.trim.risk.eco;

import java.io.Serializable;

/**
 * One benchmark (media) type of the eco risk GUI, e.g. "Oral Intake" (D) or
 * "Soil Concentration" (SOIL). The index is the row of the type in the
 * exposure and benchmark panels; chosen tells whether the user selected it.
 */
public class BMType implements Serializable {

	static final long serialVersionUID = 1L;

	private String name;
	private String abbrev;
	private int index;
	private boolean chosen = false;

	public BMType(String aName, String anAbbrev, int anIndex) {
		name = aName;
		abbrev = anAbbrev;
		index = anIndex;
	}

	public String getName() { return name; }

	public String getAbbrev() { return abbrev; }

	public int getIndex() { return index; }

	public boolean isChosen() { return chosen; }

	public void setChosen(boolean val) { chosen = val; }

	public String toString() { return name; }
}
