package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.units.Units;

import java.awt.Window;

/**
 * This interface is used by time series parameter types that define
 * time depend variables.
 *
 */

public interface CompatibleWithGenericTimeSeries extends LibraryMember
{
  /**
   * An interface field is implicitly public static final, so this does not set any implementing
   * class's serialization version.
   */
  static final long serialVersionUID = 1;

  static final String READABLE_CLASS_NAME = "Floating Point Time Series";

  Units getUnits();

  public DoubleTimeSeriesValue edit(Window parent,
      boolean inProject);

}
