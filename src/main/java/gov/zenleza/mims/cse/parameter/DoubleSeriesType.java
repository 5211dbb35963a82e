package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.units.Units;

/** Defines an interface for a sequential list of Double values.
 */
public interface DoubleSeriesType extends ParameterType {
  /**
   * As an interface field this is implicitly public, static and final.
   */
  static final long serialVersionUID = 1l;

  /** Get the units for this parameter. */
  public Units getUnits();

  /** Set the units for this parameter. */
  public void setUnits(Units units);
}
