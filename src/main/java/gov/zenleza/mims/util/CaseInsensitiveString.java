/*
 * Adds case-insensitive ordering to the trim CaseInsensitiveString by comparing the toString()
 * values with compareToIgnoreCase.
 */
package gov.zenleza.mims.util;

/**
 * gov.zenleza.trim.util.CaseInsensitiveString, ordered case insensitively.
 */
public class CaseInsensitiveString extends gov.zenleza.trim.util.CaseInsensitiveString
  implements Comparable
{
  static final long serialVersionUID = 1;

  public CaseInsensitiveString(String str)
  {
    super(str);
  }

  /** Returns -1, 0 or 1. */
  public int compareTo(Object other)
  {
    int c = toString().compareToIgnoreCase(other.toString());
    // "Zebra" against "apple" gives 25 from compareToIgnoreCase, which becomes 1.
    return c < 0 ? -1 : (c > 0 ? 1 : 0);
  }
}
