/*
 * Splits a plot query's ResultSet into data series, one for each value of the dimension ordered on
 * Y. The constructor picks the X and Y dimensions from the remaining dimensions. populateHash then
 * scans the rows and records, for each series index, the row number where that series' run of rows
 * ends. createDataSets builds one series object per recorded index and hands each one the shared
 * ResultSet, the map and the dimensions, so populateHash must run first.
 */
package gov.zenleza.trim.dave;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

//This class formatt the ResultSet for DAVE resultSetModels

// make the hashMap for all seriesNames and rows;

public class PlotDataFormatter {

  /**
   * Each element is cast to IndependentVariable, and populateHash uses the size to detect the
   * single-dimension case.
   */
  private Vector remainDims = null;
  private ResultSet resultSet = null;
  /**
   * Maps a series index to the 1-based row number of the last ResultSet row in that series; filled
   * by populateHash and passed to every series built in createDataSets.
   */
  private HashMap hashMap = new HashMap();
  private DataDimension xDim = null;
  private DataDimension yDim = null;

  public PlotDataFormatter(Vector remainDims, ResultSet rs){
    this.remainDims = remainDims;
    this.resultSet = rs;

    // A lone dimension becomes xDim unless its order starts with 'Y', so exactly one of xDim and
    // yDim ends up set.
    if(remainDims.size()==1){
      xDim = (IndependentVariable)remainDims.get(0);
      if(xDim.getOrder().charAt(0)=='Y'){
        yDim = xDim;
        xDim = null;
      }

      return;
    }

    // Without a dummy, each non-dummy dimension is placed by the first letter of its order; orders
    // starting with neither X nor Y are ignored, and a later match overwrites an earlier one.
    if(!hasDummyVar(remainDims)){     // Remaining independant dimension does not have dummy var
      for(int r=0; r<remainDims.size(); r++){
        DataDimension dim = (IndependentVariable)remainDims.get(r);
        if(!IndependentVariable.isDummy(dim)){
          if(dim.getOrder().charAt(0) == 'Y') yDim = dim;
          else if(dim.getOrder().charAt(0) == 'X') xDim = dim;
       }
      }
      return;
    }

    // Remaining independant dimension has dummy var
    yDim = (IndependentVariable)remainDims.get(0);

    // With a dummy only indexes 0 and 1 are used: if index 0 is named Dummy (any case) it goes to
    // X and index 1 to Y, otherwise index 0 stays Y and index 1 becomes X.
    if(yDim.getName().equalsIgnoreCase("Dummy")) {
      xDim = yDim;
      yDim = (IndependentVariable)remainDims.get(1);
    } else {
      xDim = (IndependentVariable)remainDims.get(1);
   }
  }

  // populate hashMap

   public void populateHash() throws Exception{
      // Rewinding lets the emptiness check see the first row; JDBC only allows this on a
      // scrollable ResultSet.
      resultSet.beforeFirst();
      if(! resultSet.next()) throw new Exception("There is no data in this database" +
                                                " that matches your specifications");
      // An X-only single dimension gives one series, index 1, whose run ends at the last row, so
      // the whole result is one series.
      if( remainDims.size()==1 && yDim==null) {
        resultSet.last();
        hashMap.put(new Integer(1),new Integer(resultSet.getRow()));
        return;
      }

      // The series key column is the linked primary column for a referred dimension, else the
      // dimension's own primary column.
      String yPrimCol = ((IndependentVariable)yDim).getLinkPrimaryColumn();
         if(yPrimCol == null){       // not a referred dimension
          yPrimCol = ((IndependentVariable)yDim).getPrimaryColumn();
      }

      resultSet.beforeFirst();
      int lastKey = 1;
      String key = null;
      int rowNumber = 1;
      Iterator keys = null;
      Object keyObj = null;
      while (resultSet.next()){
         key = resultSet.getString(yPrimCol);

         // map the raw column value to its integer index
         if (((IndependentVariable)yDim).getReferDim()!=null)  {
             // The raw value is turned into its integer index through the select values or the
             // value identifiers; the result must parse as an int or Integer.parseInt throws.
             key = yDim.getSelectValues().getKey(key).toString();
         }
         else if (((IndependentVariable)yDim).getValueIdentifiers()!=null) {
            key = ((IndependentVariable)yDim).getIndexFromValueIdentifiers(key).toString();
         }


         // A change of key closes the previous run. Trace keys 1,1,2,2,2: at row 3 the map gets
         // 1→2, and after the loop 2→5. If the first key is not 1, rowNumber is still 1, so
         // nothing is stored for the initial lastKey. A key that reappears after another
         // overwrites its earlier end row.
         if (Integer.parseInt(key)!=lastKey){
             if(rowNumber > 1){          // nothing to store before the first row
                hashMap.put(new Integer(lastKey),
                                new Integer(rowNumber-1));
             }
             lastKey = Integer.parseInt(key);
          }

         rowNumber++;
      }

     // Stores the run that is still open when the rows run out.
     hashMap.put(new Integer(lastKey),
                      new Integer(rowNumber-1));

   }


   /**
    * An empty map yields no series. HashMap iteration order is unspecified, so the series are
    * added in no fixed order.
    */
   public DaveDataSets createDataSets(String valueCol, String plotType) throws Exception{
      Iterator keys = hashMap.keySet().iterator();
      DaveDataSets data = new DaveDataSets(hashMap.size());
      ResultSetDataSeries dataSeries = null;
      while(keys.hasNext()){
        int key = ((Integer)keys.next()).intValue();
        // Only the exact string "Time Series Plot" selects time series; every other plot type gets
        // labeled series.
        if (!plotType.equals("Time Series Plot")) {
          dataSeries = new LabeledResultSetDataSeries(resultSet, hashMap, remainDims, valueCol, key);
        } else {
          dataSeries = new ResultSetTimeDataSeries(resultSet, hashMap, remainDims, valueCol, key);
        }

        String name = dataSeries.getName();
        data.add(dataSeries,name);
      }
      return data;
   }

   /**
    * Returns true at the first dummy; every element must be an IndependentVariable or the cast
    * throws.
    */
   public static boolean hasDummyVar(Vector dims){
     for(int r=0; r<dims.size(); r++){
                  IndependentVariable dim = (IndependentVariable)dims.get(r);
                  if(IndependentVariable.isDummy(dim)) return true;
                  }
     return false;
    }
}
