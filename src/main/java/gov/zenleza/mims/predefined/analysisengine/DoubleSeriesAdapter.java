/*
 * Adapts a DoubleSeriesValue to DataSetIfc by forwarding size, element, units, open and close
 * calls to the wrapped value, and gives each adapter an id from a class-wide counter.
 */
package gov.zenleza.mims.predefined.analysisengine;

import gov.zenleza.mims.analysisengine.tree.DataSetIfc;
import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;

import java.util.NoSuchElementException;

public class DoubleSeriesAdapter implements DataSetIfc
{
  static final long serialVersionUID = 1L;

  /**
   * Each constructor takes the current value as its id and then increments it, so the first
   * adapter gets 0 and the second 1.
   */
  protected static int instances = 0;

  private int id;

  protected DoubleSeriesValue value = null;
  protected String name = "";

  public DoubleSeriesAdapter(DoubleSeriesValue value, String name)
  {
    this.value = value;
    this.name = name;
    this.id = instances;
    instances++;
  }

  public String getName()
  {
    return this.name;
  }

  public String getUnits()
  {
    return this.value.getUnits().toString();
  }

  public int getID()
  {
    // With the offset, the first adapter reports 10000, while the time-series adapter starts at
    // 20000.
    return this.id + 10000;
  }

  public int getNumElements() throws Exception
  {
    return this.value.size();
  }

  /**
   *
   * @param i int
   * @return double
   */
  public double getElement(int i) throws Exception, NoSuchElementException
  {
    return this.value.getValue(i);
  }

  public void open() throws Exception
  {
    this.value.open();
  }

  public void close()
  {
    this.value.close();
  }

  public String getContentDescription()
  {
    return "";
  }


}
