package gov.zenleza.mims.predefined.analysisengine;

import gov.zenleza.mims.analysisengine.tree.DateDataSetIfc;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesValue;

import java.util.Date;
import java.util.NoSuchElementException;

public class DoubleTimeSeriesAdapter implements DateDataSetIfc
{
  static final long serialVersionUID = 1L;

  /**
   * instances
   */
  protected static int instances = 0;

  /**
   * id
   */
  private int id;
  /**
   * value
   */
  protected DoubleTimeSeriesValue value = null;
  /**
   * name
   */
  protected String name = "";

  private String contentDescription = "";

  /**
   * Optional date bounds; null means no limit on that side.
   */
  private Date startDate;
  private Date endDate;
  /**
   * Series index of the first shown element; getElement and getDate add it, so callers always
   * index from 0.
   */
  private int first;

  /**
   * DoubleTimeSeriesAdapter
   *
   * @param value DoubleTimeSeriesValue
   * @param name String
   */
  public DoubleTimeSeriesAdapter(DoubleTimeSeriesValue value, String name)
  {
    this.value = value;
    this.name = name;
    this.id = this.instances;
    this.instances++;
  }

  /**
   *
   * @return String
   */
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
    // apart from the series adapters' IDs, as both kinds are keyed by name and ID in one page
    return this.id + 20000;
  }

  public int getNumElements() throws Exception
  {
    // Each call also resets first as a side effect, which is why the setters call this method.
    if((this.startDate==null) && (this.endDate==null)){
      this.first = 0;
      return this.value.size();
    }else{
      this.first = 0;
      boolean firstFound = false;
      int l = this.value.size();
      // scan the dates until the series runs out of elements
      for(int i=0; true; ++i){
        try{
          Date date = this.value.getDate(i);
          if((!firstFound) && (this.startDate!=null)){
            // first becomes the earliest index dated at or after startDate; if no date qualifies,
            // first stays 0.
            if(date.getTime() >= this.startDate.getTime()){
              this.first = i;
              firstFound = true;
            }
          }
          // l ends one past the last index dated at or before endDate, or the size when endDate is null.
          // For example, first 2 and last match 7 return 6.
          if((this.endDate!=null)){
            if(date.getTime() <= this.endDate.getTime()){
              l = i + 1;
            }
          }
        }catch(Exception ex){
          return l - this.first;
        }
      }
    }
  }

  /**
   *
   * @param i int
   * @return double
   */
  public double getElement(int i) throws Exception, NoSuchElementException
  {
    return this.value.getValue(i + this.first);
  }

  public Date getDate(int i) throws Exception
  {
    return this.value.getDate(i + this.first);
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
    return this.contentDescription;
  }

  public void setStartDate(Date startDate)
  {
    this.startDate = startDate;
    // Called only to recompute first; on failure the view starts at the beginning of the series.
    try{
      this.getNumElements();
    }catch(Exception ex){
      this.first = 0;
    }
  }

  public void setEndDate(Date endDate)
  {
    this.endDate = endDate;
    try{
      this.getNumElements();
    }catch(Exception ex){
      this.first = 0;
    }
  }
}
