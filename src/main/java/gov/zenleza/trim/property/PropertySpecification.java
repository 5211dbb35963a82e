package gov.zenleza.trim.property;

/** ---------------------------------------------------------------------------
 * This class is used to help process properties embedded within formulas.
 * An "or list" of these properties is used to maintain information on
 * which objects could be used to contain the properties being searched
 * for. As the search is refined, some of the objects in the "or list"
 * is removed, until only the target object remains.
 */
public class PropertySpecification
{

	/**
	 * Candidate object that may hold the property. Per the comment below, it can differ from
	 * objectForFormula during a recursive search.
	 */
	public PropertiedObject object;
	/**
	 * Name and qualifier together identify the property being searched for, as in
	 * getQualifiedName.
	 */
	public String name;
	public String qualifier;
	public PropertiedObject objectForFormula;  /* Object For Formula is the object
											      that this property is referenced
												  from.  In other words the object
												  here and in the property for
												  the formula property are the
												  same, but this may not be
												  true in a recursion */

}
