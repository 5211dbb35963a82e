package gov.zenleza.trim.risk.eco;

import java.io.Serializable;
import java.util.Vector;

/** TRIM.FaTE
 *
 *<p>Description:<b> </b> Class to store time data.
 *</p>
 */

public class TimeData implements Serializable{


  String BMAbbrev[], BMName[];
  Vector[] DateTimeListsAvg, DateTimeListsInst;
  String[] TimeTypes, ValueTypes;
  long[] Intervals;

  DateAndTime[] BeginDateTimesAvg, EndDateTimesAvg , BeginDateTimesInst, EndDateTimesInst;
  DateAndTime[] EndDateTimesSS;

  long[] TimeRangeHours, Freqs;
  boolean[] isBMSelected, isDateListPop;
  int tableRows;
  boolean isAvg;

  /**
   * Every per-row array is sized to tableRowsN, so index i in any of them refers to the same table
   * row. The arrays must be dimensioned before they are filled.
   */
  public TimeData(int tableRowsN){
    tableRows = tableRowsN;
    dimensionArrays(tableRowsN);
    initializeArrays(tableRowsN);
  }

  /**
   * A row count of zero gives empty arrays. A negative count throws NegativeArraySizeException.
   */
  private void dimensionArrays(int tableRowsN){
  	   BMAbbrev = new String[tableRowsN];
  	   BMName = new String[tableRowsN];
      DateTimeListsAvg = new Vector[tableRowsN]; // set the Time List Vector, this is for time average data
      DateTimeListsInst = new Vector[tableRowsN]; // set the Time List Vector, this is for time instantaneous data
      TimeTypes  = new String[tableRowsN];
      ValueTypes = new String[tableRowsN];
      Intervals  = new long[tableRowsN];
      BeginDateTimesAvg   = new DateAndTime[tableRowsN]; // this is the time average data
      EndDateTimesAvg  	= new DateAndTime[tableRowsN]; // this is the time average data
      BeginDateTimesInst  = new DateAndTime[tableRowsN]; // this is the time instantaneous data
      EndDateTimesInst 	= new DateAndTime[tableRowsN]; // this is the time instantaneous data

      EndDateTimesSS    = new DateAndTime[tableRowsN];
      TimeRangeHours = new long[tableRowsN];
      Freqs  = new long[tableRowsN];
      isBMSelected = new boolean[tableRowsN];
      isDateListPop = new boolean[tableRowsN];

  }
  private void initializeArrays(int tableRowsN){
    // all date/time entries share one default instance
    DateAndTime aDateAndTime = new DateAndTime();
    for (int i = 0; i < tableRowsN; i++) {
          BMAbbrev[i]  = "";
          BMName[i]  = "";
          TimeTypes[i]  = "";
          ValueTypes[i] = "";
          Intervals[i]	= 0;
          BeginDateTimesAvg[i]  	= aDateAndTime;
          EndDateTimesAvg[i]  		= aDateAndTime;
          BeginDateTimesInst[i] 	= aDateAndTime;
          EndDateTimesInst[i]  	= aDateAndTime;
          EndDateTimesSS[i]  	= aDateAndTime;

          // Unlike the date/time entries, each row gets its own list, so adding to one row's list
          // leaves the other rows unchanged.
          DateTimeListsAvg[i] = new Vector();
          DateTimeListsInst[i] = new Vector();


          TimeRangeHours[i] = 0;
          Freqs[i] = 1;
          isBMSelected[i] = false;
          isDateListPop[i] = false;

    }
  }

  }//end of class TimeData
