/*
 * JGL predicate treating two objects as equal only when they are the same reference.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.BinaryPredicate;

public class PropertyPointerComparator
			implements BinaryPredicate
{

PropertyPointerComparator() {}

public boolean execute(Object one, Object two)
{
if (one == two) return true;
else return false;
}

}
