/*
 * Compares units by their text. create wraps a string, and equals and hashCode go through
 * String.valueOf so that a null text does not throw. isAssignableFrom accepts any units when this
 * text is "*" and otherwise only equal units.
 */
package gov.zenleza.mims.units;

/**
 * Units given by their text. The units "*" accept any units; otherwise units
 * match only units of the same text.
 */
public class StringUnits implements Units
{
  static final long serialVersionUID = 1L;

  /** The units that accept any units. */
  public static final String ANY = "*";

  private final String text;

  private StringUnits(String text)
  {
    this.text = text;
  }

  public static StringUnits create(String text)
  {
    return new StringUnits(text);
  }

  public boolean isAssignableFrom(Units other)
  {
    // Assignability is one-way: "*" accepts "m", but "m" accepts "*" only through equals, which
    // fails.
    return ANY.equals(text) || equals(other);
  }

  public boolean equals(Object other)
  {
    return other instanceof StringUnits && String.valueOf(text).equals(String.valueOf(((StringUnits) other).text));
  }

  public int hashCode()
  {
    return String.valueOf(text).hashCode();
  }

  public String toString()
  {
    return text;
  }
}
