package gov.zenleza.mims.units;

import java.io.Serializable;

/**
 * The units of a quantity.
 */
public interface Units extends Serializable
{
  /** True when a quantity in the other units may be used where these units are asked for. */
  public boolean isAssignableFrom(Units other);

  /** The units as text. */
  public String toString();
}
