package gov.zenleza.trim.property;

import java.io.Serializable;

/**
 * The name of a unit of measure (e.g. "g/m3"), as held by a PropertyType.
 */
public class Units implements Serializable
{
	static final long serialVersionUID = 1L;

	private String name;

	public Units(String name) { this.name = name; }

	public String getName() { return name; }

	public String toString() { return name; }
}
