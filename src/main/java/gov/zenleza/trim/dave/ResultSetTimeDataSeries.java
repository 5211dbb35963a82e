package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.tree.DateDataSetIfc;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
  This class represents a time series data for ResultSet. It will reside inside a
  <code>ResultSet</code> and contain a the vector of elements of all the
  elements with Y-dimension value right after the specified Y-value left to
  that for the specified Y-value until the last element of the given y value.
*/

public class ResultSetTimeDataSeries extends ResultSetDataSeries
    implements DateDataSetIfc {

    /**
     * Values in the primary column must match this pattern, or parse throws a ParseException.
     */
    private String pattern = "yyyy-MM-dd HH:mm:ss";
    private SimpleDateFormat dateFormat = null;

    public ResultSetTimeDataSeries(ResultSet rs, HashMap hm, Vector remainDims,
                               String valueCol, int yIndex) throws Exception {

        // The superclass resolves dimensions and lowestKey first. A failed type check then aborts
        // construction.
        super(rs, hm, remainDims, valueCol, yIndex);
        //check for datetime type
        checkDateTimeType(remainDims);
        this.dateFormat = new SimpleDateFormat(pattern);
    }

    private void checkDateTimeType(Vector remainDims) throws Exception {
        // Only one or two dimensions are checked; other counts pass without a check.
        if(remainDims.size()==1) {
            IndependentVariable iv0 = (IndependentVariable) remainDims.get(0);
            if(!iv0.isDatabaseColTypeTime())
                throw new Exception("The dimension selected should be of type DateTime for the Time Series Plot");

        } else if(remainDims.size()==2) {
            IndependentVariable iv0 = (IndependentVariable) remainDims.get(0);
            IndependentVariable iv1 = (IndependentVariable) remainDims.get(1);
           if(!iv0.isDatabaseColTypeTime() && !iv1.isDatabaseColTypeTime()) {
              throw new Exception("Atleast one dimension selected should be of type DateTime for the Time Series Plot");
           }
           // With two dimensions, the X-ordered one must be DateTime.
           if (iv0.getOrder().startsWith("X") && !iv0.isDatabaseColTypeTime() ||
               iv1.getOrder().startsWith("X") && !iv1.isDatabaseColTypeTime()) {
               throw new Exception("The secondary dimension should be of type DateTime for the Time Series Plot");
           }
           // A DateTime Y dimension paired with a non-DateTime one is also rejected.
           if( (iv0.getOrder().startsWith("Y") &&
                iv0.isDatabaseColTypeTime() && !iv1.isDatabaseColTypeTime()) ||
               (iv1.getOrder().startsWith("Y") &&
                iv1.isDatabaseColTypeTime() && !iv0.isDatabaseColTypeTime())) {
               throw new Exception("Please select the secondary dimension of type DateTime for the Time Series Plot");
           }
        }
    }

    /**
     Returns the corresponding date of the corresponding index
     @param i Index of the date time to be retrieved
     @throws Exception if errors occur
     @return The Date value of this dataset at given index
     @throws NoSuchElementException if the input index is not valid
     */
    public Date getDate(int i) throws NoSuchElementException, Exception {
      if (super.getNumUnmatchedOpens() > 0) {
        if (i >= 0 && i < getNumElements()) {
          //Non-root, must find the correct index even if only 1 match exists
          if(IndependentVariable.isDummy(xDim) || IndependentVariable.isDummy(yDim))
                throw new Exception("The 'IGNORE' option is not supported with TimeSeries Plot output");
          IndependentVariable dim = (IndependentVariable) xDim;
          if(dim==null)
            dim = (IndependentVariable) yDim;
          // The group starts at row 1 when yIndex is 1 or no lower key exists. Otherwise it starts
          // after the previous group's cumulative last row, as in getElement.
          if(yIndex==1) {
              resultSet.absolute(i + 1); //first row
          } else {
              int lowerKey = this.getLowerKey(yIndex);
              if(lowerKey < 0) {
                  resultSet.absolute(i + 1);
              } else {
                  resultSet.absolute( ( (Integer) hashMap.get(new Integer(lowerKey))).
                               intValue() + i + 1);
              }
          }
          // A linked primary column, when set, takes precedence over the dimension's own primary
          // column.
          String primaryCol = dim.getLinkPrimaryColumn()!=null?dim.getLinkPrimaryColumn():dim.getPrimaryColumn();
          String index = resultSet.getString(primaryCol);
          System.out.println("Date String BEFORE="+index);
          System.out.println("Date String="+dateFormat.parse(index));
          return dateFormat.parse(index);
        }
        else {
          throw new NoSuchElementException(i + " is invalid index");
        }
      }
      else {
        throw new Exception("ResultSetTimeDataSeries is not open");
      }
    }


} // End of Class ResultSetTimeDataSeries
