package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;

import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.util.DebugHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.JPanel;

/**
 * This class implements a property that has data values that are
 * unevenly stepped in time - thus the constructor and most of the
 * internal data structures of this class take
 * arrays of date/time values.  Once the values are set,
 * the values cannot be changed.  The property values available to the
 * user will be doubles, however, and those will be derived from the
 * arrays by a combination of the arrays, a multiplicative constant,
 * and the time interrogated by the user at a specific date.
 */
public class UnevenlySteppedProperty extends TimeVaryingProperty
{
  static final long serialVersionUID = 1L;
    
  Array data = new Array();

  /**
   * Set to times.length when the last request fell after the final date.
   */
  private transient int lastStep = -1; //-1 if no value has yet been requested
                                       //otherwise the step at which data
                                       //was found

  //transient because this is a memory-intensive operation
  transient long[] times = null;
  public static final int DATA_CHANGED = 450;

/**
 * constructs a new unevenly-stepped property with the given values
 * @param qualifier the date qualifier for this property
 * @param propertyType the property type to use for this property value
 * @param data array of date/values to use
 * @throws IllegalArgumentException if the data cannot be cloned or stored
 */
  public UnevenlySteppedProperty(
            String qualifier, PropertyType propertyType, Array data)
  {
    super(qualifier, propertyType);
    try
    {
        storeData(data);
    }
    catch (CloneNotSupportedException cnse)
    {
      throw new IllegalArgumentException("Data array could not be cloned");
    }
    catch (InvalidPropertyValueException ipve)
    {
      throw new IllegalArgumentException(ipve.getMessage());
    }
  }

  /**
   * constructs a new unevenly stepped property from an existing property
   * with a multiplicative factor
   */
  public UnevenlySteppedProperty(NumericProperty oldProp)
  {
    super(oldProp);
  }

  /**
   * constructs a new unevenly stepped property from an existing property
   * with a multiplicative factor and new data
   */
  public UnevenlySteppedProperty(NumericProperty oldProp, Array data)
  {
    super(oldProp);
    // storeData refuses to run once the property is set, and bit 4 is the flag storeData sets
    // after storing. It is cleared first because the flags are copied from oldProp, which may
    // already hold data.
    setFlagsBit(IS_SET, false);
    try
    {
        storeData(data);
    }
    catch (CloneNotSupportedException cnse)
    {
      throw new IllegalArgumentException("Data array could not be cloned");
    }
    catch (InvalidPropertyValueException ipve)
    {
      throw new IllegalArgumentException(ipve.getMessage());
    }
  }

  /**
   * called by the Java serialization mechanism when reading from a save file
   */
    private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
    {
      in.defaultReadObject();
      // Transient fields come back as 0 after reading, which would look like a valid step 0, so
      // they are reset to "no lookup yet".
      initTransients();

      //older record files may not have multFactor set
      if (multiplicativeFactor == 0.0 )
      {
  	    multiplicativeFactor = 1.0;
      }
    }

    private void initTransients()
    {
      lastStep = -1;
      times = null;
    }

  public String printAll()
  {
    String basicInfo = getName() + ": " + qualifier + ": " +
                      getDescription();
    StringBuffer myString = new StringBuffer(basicInfo);
    ArrayIterator i = data.begin();
    while (!i.atEnd())
    {
      DateTimeValue dtv = (DateTimeValue)i.get();
      myString.append("\n");
      myString.append(dtv.toString());
      i.advance();
    }
    return myString.toString();
  }

  /**
   * Used by the tree to label nodes
   * @param plural if true the return type must be makrked as plural
   */
  public String getReadableClassName(boolean plural)
  {
    return plural ?
      "Unevenly Stepped Properties" :
      "Unevenly Stepped Property";
  }

  /**
   * exports this property using the given exporter
   * @param exporter the exporter to use to export this object
   * @param exportChildren whether to export children of this object if present
   */
  public void export(Exporter exporter, boolean exportChildren) throws Exception
  {
    exporter.export(this);
  }
/**
 * sorts the data and stores a deep copy of it
 * @throws InvalidPropertyValueException if this method is invoked and a value
 * is already set
 * @throws CloneNotSupportedException if the data cannot be copied
 */
    private void storeData(Array data)
    throws InvalidPropertyValueException, CloneNotSupportedException
    {
      if (isSet())
      {
        throw new InvalidPropertyValueException(
          "Values cannot be changed for a property - create a new property instead");
      }

      // sort the array before storing so all times will be in order
      DateTimeValue.sortArray( data );
      // Each value is cloned, so later changes to the caller's DateTimeValue objects do not reach
      // this property; main shows this.
      this.data = getDeepCopy(data);
      setFlagsBit(IS_SET,true);
      // Code 400 tells observers the data is in place.
      notifyObservers(400);
    }

  private void setTimes()
  {
    times = new long[data.size()];
    for (int i = 0; i < data.size(); i++)
    {
      DateTimeValue dtv = (DateTimeValue)data.at(i);
      times[i] = dtv.getDateAndTime().getTime();
    }
  }

    /**
     * creates a deep copy of the passed array
     */
    public Array getDeepCopy(Array dataToCopy) throws CloneNotSupportedException
    {
        Array newArray = new Array();
        ArrayIterator i = dataToCopy.begin();
        while (!i.atEnd())
        {
            DateTimeValue dtv = (DateTimeValue)i.get();
            newArray.add(dtv.clone());
            i.advance();
        }
        return newArray;
    }

    public Array getData() throws CloneNotSupportedException
    {
        // Returns clones, so callers cannot alter the stored values.
        return getDeepCopy(this.data);
    }

    /**
   * not supported for unevenly stepped properties
   * @param newValue the new value to use
   * @throws InvalidPropertyValueException always
   */
    public Property cloneAndSetValue(String newValue)
      throws InvalidPropertyValueException
    {
      throw new InvalidPropertyValueException(
        "Method cloneAndSetValue is undefined for Unevenly Stepped Properties");
    }

    public int getInt(ValueContext context)
      throws InvalidPropertyValueException, UnsetPropertyException
    {
      if (!isSet())
      {
        throwUSPE();
      }
      double value = getValueAt(context);
      if (Double.isNaN(value))
      {
          InvalidPropertyValueException ipve =
          new InvalidPropertyValueException (
	        "No value is available for property " + name +
            "\nat the specified date/time");
          throw ipve;
      }
      //is there any argument for return Double(value).intValue()??
      return (int) Math.floor(value + 0.5);
    }

    public long getLong(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException {
      if (!isSet())
        throwUSPE();
      double value = getValueAt(context);
      if (Double.isNaN(value)) {
          InvalidPropertyValueException ipve =
          new InvalidPropertyValueException (
	        "No value is available for property " + name +
            "\nat the specified date/time");
          throw ipve;
      }
      //is there any argument for return Double(value).intValue()??
      return (long) Math.floor(value + 0.5);
    }

  /**
   * @return a comma-separated list of all values contained by this time-stepped
   * property
   */
  public String getAllValuesAsString()
  {
	  //build an output string of all the values for this property
      StringBuffer sb = new StringBuffer();
      int numVals = data.size();
      for (int i=0; i<numVals; i++)
      {
          DateTimeValue dtv = (DateTimeValue)data.at(i);
	    sb.append('(');
	    sb.append(dtv.getDateString());
	    sb.append(',');
	    sb.append(dtv.getTimeString());
	    sb.append(',');
	    sb.append(dtv.getTimeZoneString());
	    sb.append(',');
	    sb.append(dtv.getValueString());
	    sb.append("),");
      }
      if (sb.length() > 0)
      {
        sb.deleteCharAt(sb.length()-1); //remove final comma
      }
      return sb.toString();
  }

  /**
   * Gets a boolean value of this property.
   * A nonzero value is considered true.
   * If this property value cannot be represented as a bool by this number class,
   * this method must throw an invalid property value exception.If this
   * property value is not set, an unset property exception is thrown.
   * @param context the contex used to determine the value of the property for
   * the given date and time
   * @return bool value
   */
  public boolean getBoolean(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException
  {
    if (!isSet())
    {
      throwUSPE();
    }
    double value = getValueAt(context);
    if (Double.isNaN(value))
    {
      InvalidPropertyValueException ipve =
        new InvalidPropertyValueException (
        "No value is available for property " + name +
        "\nat the specified date/time");
      throw ipve;
    }
    if (value != 0)
    {
     return true;
    }
    else
    {
     return false;
    }
  }

  /**
   * Returns a double value of this property.
   * @param owner the object to which this property belongs, used to access other
   * property values to compute derived property values
   * @param context the date used to determine the value of this property object at
   * the given time, if appropriate
   * @return double value
   * @throws InvalidPropertyValueException if this property value cannot be represented by this
   * number class
   * @throws UnsetPropertyException if the property object has no value, i.e. if the
   * owner propertied object does not contain this property and this property defines no value.
   */
  public double getDouble(PropertiedObject owner, ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException
  {
    if (!isSet())
    {
      throwUSPE();
    }
    double value = getValueAt(context);

    // returns Not A Number if value at date not found
    if (Double.isNaN(value))
    {
      InvalidPropertyValueException ipve =
        new InvalidPropertyValueException (
        "No value is available for property " + name +
        "\nat time " + context.getSimulationTime().toString());
      throw ipve;
    }
    return value;
  }

  /** returns the string representation of the value of this property.
   *  A value of <Unset> will be returned if this value is not set,
   *  which is usually an error that should be reported to the user.
   *
   *  A value of <Time Stepped> is returned for a null context, and
   *  <Not Available> if there is no value at the context time.
   */
  public String getString(ValueContext context)
  {
    if (!isSet())
    {
      return "<Unset>";
    }
    if (context == null)
    {
      return "<Time Stepped>";
    }

    try
    {
      double value = getValueAt(context);
      if (Double.isNaN(value))
      {
	    return "<Not Available>";
      }
      Double valueWrapper = new Double(value);
      return valueWrapper.toString();
    }
    catch (UnsetPropertyException exc)
    {
      return "<Unset>";
    }
  }

  public double getTimeWeightedAverage()
    throws PropertyException
    {
	    // This also refills the times cache; the values are the same ones setTimes would build.
	    double[] vals = new double[data.size()];
      times = new long[data.size()];
      long deltaTime;
      long deltaInSeconds;
      DateTimeValue dtv = null;
      double sum = 0;   //accumulate time-weighted value here under each step
      int ctr = 0;

      ArrayIterator i = data.begin();
	    //get the first value
	    dtv = (DateTimeValue)i.get();
	    times[ctr] = dtv.getDateAndTime().getTime();
      vals[ctr] = dtv.getDoubleValue() * multiplicativeFactor;
      i.advance();
      ctr++;

	    //get subsequent values
	    while (!i.atEnd())
	    {
	      dtv = (DateTimeValue)i.get();
	      times[ctr] = dtv.getDateAndTime().getTime();
	      vals[ctr] = dtv.getDoubleValue() * multiplicativeFactor;
        // Each interval is weighted by the value in effect at its start. Times 0s, 10s and 30s with
        // values 1, 2 and 4 give a sum of 10*1 + 20*2 = 50.
        deltaTime = times[ctr] - times[ctr-1];
        // Whole seconds only; the milliseconds are dropped.
        deltaInSeconds = deltaTime/1000; //convert millisec to sec
        sum += deltaInSeconds * vals[ctr-1];
        i.advance();
	      ctr++;
      }
      //time-weighted sum complete, so divide by total time in sec to obtain avg
      long totalSec = (times[ctr - 1] - times[0])/1000; //convert millisec to sec
      // Continuing the example: 50 / 30 = 1.67. With a single value, sum and total are both 0,
      // and 0.0/0 gives NaN.
      return sum / totalSec;
    }

    public void getDoubleAndTime(PropertiedObject owner,
                               ValueContext context, ValueAndTime returnValue)
    throws InvalidPropertyValueException, UnsetPropertyException
  {
    //current value
    returnValue.value = getDouble(owner, context);
    //last successful query time
    returnValue.lastValidTime = getLastEndingTime();
  }

  public boolean valueEquals(Property otherProperty, ValueContext context)
  {
    if (this == otherProperty)
    {
      return true;
    }

    if (!(otherProperty instanceof UnevenlySteppedProperty))
    {
      return false;
    }

    Array otherData=null;
    try 
    {
        otherData = ((UnevenlySteppedProperty)otherProperty).getData();
    }
    catch (CloneNotSupportedException exc)
    {
        DebugHelper.debugAssert(false, "clone not supported exception in UESP.valueEquals");
    }
    
    // The context is ignored; this compares the whole series. Both sides are sorted when stored,
    // so element order lines up.
    if (otherData.size() != data.size()) 
    {
      return false;
    }
    
    // we must actually compare the data values; this does this as follows,
    // iterating through both my and the other data
    for (int i = 0; i < data.size(); i++)
    {
        DateTimeValue myDTV = (DateTimeValue)data.at(i);
        DateTimeValue otherDTV = (DateTimeValue)otherData.at(i);
        if (!myDTV.equals(otherDTV)) 
        {
            return false;
        }
    }
    return true;
  }

  // returns the value of the step in effect at the context time,
  // or NaN if the time is outside the data range
  private double getValueAt(ValueContext context)
    throws UnsetPropertyException
  {
    if ((!isSet()) || (data.size() < 1))
    {
      throw new UnsetPropertyException("There are no values set for the properrty " + name);
    }

	if (context == null)
	{
      throw new IllegalArgumentException(
        "UnevenlySteppedProperty " + name + ": " +
        "Cannot return value for a null context");
	}
    if (times == null)
    {
      setTimes();
    }
    double returnValue = Double.NaN;
//    if there is an in-range value, we can start looking for the specific time at the last step
    long contextDate = context.getSimulationTime().getTime();
    int startStep = 0;
    // Before the first date the step is reset to -1, and getLastEndingTime then returns
    // Long.MIN_VALUE.
    if (contextDate < times[0])
    {
      lastStep = -1;
      return Double.NaN;  //no data before first date
    }
    if (contextDate > times[times.length-1] )
    {
      lastStep = times.length;
      return Double.NaN;  //no data after last date
    }

    if (lastStep < 0 )
    {
       if (data.size() < 1)
       {
	  return Double.NaN;
       }
    } else {
	// The search resumes from the last step only when time has moved past that step's start.
	// Forward-moving queries skip entries already passed, and an earlier time restarts at 0.
	if (lastStep < times.length && contextDate > times[lastStep] )
	{
	  startStep = lastStep;
	}
    }
    int theIndex = -1;
    // An exact match takes that step. Otherwise the first later time minus one is the step in
    // effect. With times 10, 20, 30, context 25 stops at i=2 and gives step 1, and context 30
    // gives step 2. The range checks above keep the result at 0 or more.
    for (int i=startStep;i<times.length && theIndex<0;i++)
    {
      if (times[i] == contextDate)
      {
        theIndex = i;
      } else if (times[i] >= contextDate)
      {
        theIndex = i - 1;
      }
    }
    if (data.size() < theIndex )
    {
      throw new IllegalArgumentException("No value is available for property " + getName() + " at time step " + theIndex );
    }

    // The stored value is scaled by the property's multiplicative factor.
    returnValue = ( (DateTimeValue)data.at(theIndex)).getDoubleValue() * multiplicativeFactor;
    // Remembered as the start point for the next search and for getLastEndingTime.
    lastStep = theIndex;
    return returnValue;
   }

	/** returns the end of the time period for
	 *  the last successful getValue call, or
	 * if none has occurred, the lowest possible long
	 */
  public long getLastEndingTime()
  {
    if (lastStep < 0)
    {
      return Long.MIN_VALUE;
    }
    // The final step has no successor, so it, or a request past it, ends at the final time.
    if (lastStep >= times.length -1)
    {
      return times[times.length -1];
    }
    // A step ends 1 ms before the next one starts. With times 10, 20, 30 and step 1, the result is
    // 29.
    return times[lastStep+1] - 1;
  }

  public boolean hasCustomEditor()
	{
		return true;
	}

  public JPanel createEditor(UndoCommandProcessor processor,
                               PropertiedObject propertiedObject,
                               RootObject rootObject)
	{
		return new UnevenlySteppedPropertyGUI(
      			processor, this, propertiedObject, rootObject);
	}

  public void clear()
  {
    initTransients();
  }
/*
 * This method parses a string of dates and values  and stores them in
 * an array of DateTimeValue objects
 * @param str Input string represents an array of dates and
 * values in the following format
 *    (date1,time1,timeZone1,value1),(date2,time2,timeZone2,value2) . . .
 * @exception InvalidPropertyValueException
 * @return Array
 */
  public static Array parseDateTimeValues(String str)
    throws InvalidPropertyValueException
  {
    int parenStart = 0;
    int parensEnd = 0;
    int commaStart = 0;
    int commaEnd = 0;
    String date = null;
    String time = null;
    String timeZone = null;
    String value = null;
    Array values = new Array();
    boolean stringValid = true;

    // Parentheses, commas and spaces are all separators, so no field can contain a space.
    // "(01/24/1999,17:56:34,EST,1.2)" yields exactly 4 tokens.
    StringTokenizer st = new StringTokenizer(str, "(), ");
    // The count is checked first, so the per-field checks below never fire on a short final group.
    if (st.countTokens() % 4 != 0)
    {
      throw new InvalidPropertyValueException("Wrong number of tokens: " + st.countTokens());
    }

    while (st.hasMoreTokens())
    {
      date = st.nextToken();
      if (!st.hasMoreTokens())
      {
        throw new InvalidPropertyValueException("Invalid Time Zone : " + str);
      }
      time = st.nextToken();

      if (!st.hasMoreTokens())
      {
        throw new InvalidPropertyValueException("Invalid Time Zone : " + str);
      }
      timeZone = st.nextToken();

      if (!st.hasMoreTokens())
      {
        throw new InvalidPropertyValueException("Invalid Time Zone : " + str);
      }
      value = st.nextToken();

      values.add(new DateTimeValue(date, time, timeZone, value));
    }
    return values;
    }

  /**
   * Testing
   */
   static public void main(String[] args)
   {

     //   First construct dummy property
      PropertyType doublePType = new PropertyType("Ima_Double", "is a double", "Double", "", "na", "", "");
      ConstDoubleProperty dp = new ConstDoubleProperty("", doublePType);


     UnevenlySteppedProperty up = null;
     Date[] t = null;
     double[] v = (double[])null;
     Array dtvs = new Array();
     TimeZone tz = TimeZone.getTimeZone("EST");

     // Construct unevenly stepped property

   try
   {
       String[] dates = { "01/24/1999", "02/02/1999", "03/15/1999" };
       String[] times = { "17:56:34", "01:00:00", "02:00:00" };
       String[] values = { "1.2", "5.3", "10.0" };
       Date[] dateAndTime = new Date[3];
       DateTimeValue dtv = null;

       for (int i=0;i < dates.length; i++)
       {
	 dtv = new DateTimeValue();
	 boolean result = dtv.setDate(dates[i]);
	 result = dtv.setTime(times[i]);
	 result = dtv.setTimeZone(tz.toString());
	 result = dtv.setValue(values[i]);

	 dtvs.add(dtv);
       }

       up = new UnevenlySteppedProperty(dp, dtvs);
       System.out.println(up.toString());

       // Changes the caller's copy after construction. The two printouts of up should match,
       // because the property holds clones.
       dtv  = (DateTimeValue)dtvs.at(1);
       dtv.setValue("33.0");
       dtv.setDate("11/12/1999");
       System.out.println("modified dtv = " + dtv.toString());
       System.out.println(up.toString());
   } // end try

   catch (Exception exc)
     {
       System.out.println(exc);
     }

       // test a couple different values queries

       SimpleDateFormat formatter = new SimpleDateFormat(
         "yyyy/MM/dd HH:mm:ss z");

       java.util.TimeZone tz2 = TimeZone.getTimeZone("EST");
       formatter.setTimeZone(tz2);
       formatter.setLenient(false);
       // The first target is before the earliest date, so expect an exception. The third equals
       // the last stored date and time, an exact match.
       String[] targetTimes = {
                        "1999/01/03 10:00:00"
                        ,"1999/01/27 01:00:00"
                        ,"1999/03/15 02:00:00"
                        ,"1999/03/15 03:00:00"
                        };
       for (int i=0;i<targetTimes.length; i++)
       {
         try
         {
           Date d = formatter.parse(targetTimes[i] + " " + tz2.getID());
           ValueContext c = new ValueContext(d);
           // getDouble does not use owner, so null is accepted here.
           double value = up.getDouble(null,c);
           System.out.println("Value at " + d.toString() + " is " + value +
                    " and ends at " + new Date(up.getLastEndingTime()));
         }

         catch (Exception exc)
         {
           System.out.println(exc);
         }
       }

    } // end main method

 }
