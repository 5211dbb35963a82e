package gov.zenleza.trim.property;

import com.objectspace.jgl.BinaryPredicate;

public class PropertyKeyEquals
			implements BinaryPredicate
{

	/* ---------------------------------------------------------------------
	 * A binary filter that evaluates two PropertyKeys as equivalent if their
	 * names and qualifiers are equal, compared with the equalsIgnoreCase
	 * method.  We use this filter for operations in collections that take
	 * predicates.
	 */

	public boolean execute (Object obj1, Object obj2)
	{
		// Both arguments must implement PropertyKeyInterface, or the cast throws
		// ClassCastException.
		PropertyKeyInterface key1 = (PropertyKeyInterface)obj1;
		PropertyKeyInterface key2 = (PropertyKeyInterface)obj2;
		
		// Case-insensitive on name and qualifier, matching Property.equals and Property.hashCode.
		if (key1.getName().equalsIgnoreCase(key2.getName())
				&& key1.getQualifier().equalsIgnoreCase(key2.getQualifier()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
}
