package gov.zenleza.mims.cse.parameter;

import java.util.Date;
import java.util.NoSuchElementException;

/**
 * A double series whose entries are addressed by Date. The constant below is an interface field,
 * so it does not set the serial version of implementing classes.
 */
public interface DoubleTimeSeriesValue extends DoubleSeriesValue 
{
  static final long serialVersionUID = 1L;

  //----------------------------------------------------------
  /**
   * Returns the index'th time of the series as a Date.
   * @param index the index to retrieve
   * @return the index'th time
   * @throws NoSuchElementException if no such time exists
   */
  public Date getDate(int index) throws NoSuchElementException;

  //----------------------------------------------------------
  /**
   * Returns the value at or before the specified time.
   *
   * @throws NoSuchElementException if no such value exists
   */
  public double getValueAtOrBefore(Date time)
      throws NoSuchElementException;


  //-----------------------------------------------------------
  /**
   * Returns true if a value is reported exactly for the given time.
   */
   public boolean isValueAvailableExactlyAtTime(Date time);

  //----------------------------------------------------------------
  /**
   * Returns the time for the next independent value after the given date.
   */
  public Date getNextTime(Date date);
  

}
