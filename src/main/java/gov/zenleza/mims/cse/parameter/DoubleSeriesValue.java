package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.units.Units;

import java.util.NoSuchElementException;

/** Defines an interface for a sequential list of Double values.
 */
public interface DoubleSeriesValue extends ParameterValue
{
  static final long serialVersionUID = 1l;

  /** Get the units for this parameter. */
  public Units getUnits();

  /** Set the units for this parameter. */
  public void setUnits(Units units);

  /** Get the size of the series. */
  public int size();

  /** Get the double value associated with a specific index. */
  public double getValue(int index) throws NoSuchElementException;

  /**
   * Opening and closing bracket use of the values; the in-memory implementation needs neither and
   * leaves both methods empty.
   */
  public void open() throws Exception;

  public void close();

}
