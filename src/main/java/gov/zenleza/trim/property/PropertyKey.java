/*
 * Holds a mutable name and qualifier, so one object can be refilled and reused to probe property
 * sets. It hashes and prints the same way a Property with that name and qualifier does.
 */
package gov.zenleza.trim.property;

/**
 * A reusable name and qualifier pair used to look up properties in sets that
 * hash and compare by PropertyKeyInterface (see PropertyKeyEquals).
 */
public class PropertyKey implements PropertyKeyInterface
{
	/**
	 * Both parts start as empty strings, not null.
	 */
	private String name = "";
	private String qualifier = "";

	public PropertyKey() { }

	public void setName(String name) { this.name = name; }

	public void setQualifier(String qualifier) { this.qualifier = qualifier; }

	public String getName() { return name; }

	public String getQualifier() { return qualifier; }

	/**
	 * Same hash as a Property with this name and qualifier.
	 */
	public int hashCode() { return Property.hashCode(name, qualifier); }

	public String toString() { return Property.getQualifiedName(name, qualifier); }
}
