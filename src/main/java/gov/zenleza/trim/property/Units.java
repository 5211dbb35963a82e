/*
 * Represents a unit of measure as a named GUIObservable, with readable singular and plural class
 * names and "NONE" as its primary GUI class name.
 */
package gov.zenleza.trim.property;

import gov.zenleza.trim.util.GUIObservable;

/**
 * A named unit of measure (e.g. "g/m3"), as held by a PropertyType. Being a
 * GUIObservable, a Units can also be offered by name in a Chooser.
 */
public class Units extends GUIObservable
{
	static final long serialVersionUID = 1L;

	public Units(String name) { super(name); }

	public String getReadableClassName(boolean plural) { return plural ? "Units" : "Unit"; }

	public String primaryGUIClassName() { return "NONE"; }
}
