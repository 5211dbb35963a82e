/*
 * Equality test for JGL containers that compares objects' toString values ignoring case.
 */
package gov.zenleza.trim.util;

import com.objectspace.jgl.BinaryPredicate;

public class CaseInsensitivePredicate implements BinaryPredicate
{	public boolean execute(Object obj1, Object obj2)
	{	return obj1.toString().equalsIgnoreCase(obj2.toString());
	}
}
