package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.units.Units;

import java.awt.Window;

/**
 * This interface is used by floating point series parameter types.
 *
 */

public interface CompatibleWithGenericDoubleSeries extends LibraryMember
{
  /**
   * An interface field is implicitly public static final, so this does not set any implementing
   * class's serialization version.
   */
  static final long serialVersionUID = 1;

  static final String READABLE_CLASS_NAME = "Floating Point Series";

  Units getUnits();


  public DoubleSeriesValue edit(Window parent,
      boolean inProject);

}
