package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.tree.AbstractDataSet;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
    This class represents a data series for ResultSet. It will reside inside a
    <code>ResultSet</code> and contain a the Vector of elements of all the
    elements with Y-dimension value right after the specified Y-value left to
    that for the specified Y-value until the last element of the given y value.
 */

public class ResultSetDataSeries extends AbstractDataSet
{
    // Fields ------------------------------------------------------------------
    static final long serialVersionUID = 1L;

    /** Reference to ResultSet held by DataDescTreeNode */
    protected ResultSet resultSet = null;

    /** Reference to HashMap, Key = Y-dim Value, Value = row number in the ResultSet */
    protected HashMap hashMap = null;

    /**
      Reference to original dimension. Used only for retrieving getSelectValues
      and converting between int and Object.
     */
    protected DataDimension xDim = null;
    /**
     * When more than one dimension has the same role, the last one in remainDims wins. A dummy
     * dimension always lands in xDim.
     */
    protected DataDimension yDim = null;

    /** The index of the y dimension value */
    protected int yIndex = -1; //absolute

    /** The name of the value column */
    protected String valueCol;

    /** A Vector of labels */
    protected Vector labels = null;

    /** A Vector of elements built by the getElements method */
    protected Vector elements = null;

    /** The lowest key reachable from yIndex in the HashMap */
    protected int lowestKey = Integer.MAX_VALUE;

    /**
      Public constructor.
   */
    public ResultSetDataSeries(ResultSet rs, HashMap hm, Vector remainDims,
                               String valueCol, int yIndex)
    {
        this.resultSet = rs;
        this.hashMap = hm;
        this.valueCol = valueCol;
        this.yIndex = yIndex;

        // Only the first character of getOrder decides the role: 'Y' or 'X'.
        for (int r = 0; r < remainDims.size(); r++) {
          IndependentVariable dim = (IndependentVariable) remainDims.get(r);
          if (IndependentVariable.isDummy(dim))
            xDim = dim;
          else if (dim.getOrder().charAt(0) == 'Y')
            yDim = dim;
          else if (dim.getOrder().charAt(0) == 'X')
            xDim = dim;
        }

        //Find the lowest key reachable from yIndex
        int key = yIndex;
        // Walks down through the keys present in hashMap. For keys {0, 2} and yIndex 2, lowestKey
        // ends at 0. If no lower key exists, lowestKey stays at yIndex.
        while (key > -1) {
          this.lowestKey = key;
          key = this.getLowerKey(lowestKey);
        }

    }

    /**
      Test equality between this ResultSetDataSeries object to the specified
      object.  The equals method will return false if the object is not equal
      according to the superclass.
      <p>
      @param obj the ResultSetDataSeries object to be compared for equality
      with this ResultSetDataSeries object
      <p>
      @return true if the specified object is equal to this ResultSetDataSeries
      object
   */
    public boolean equals (Object obj) {
        // The result depends only on super.equals.
        boolean rtrn = true;
        if ( !super.equals(obj) )
            rtrn = false;
        else {
          // cast the Object to a ResultSetDataSeries
          ResultSetDataSeries dataSeries = (ResultSetDataSeries ) obj;
        }
        return rtrn;
    }  // equals

    /**
     Cloning is not supported.
   */
    public Object clone() throws CloneNotSupportedException
    {
        String cloneMessage = "A ResultSetDataSeries object cannot be cloned.";
        throw new CloneNotSupportedException(cloneMessage);
    }

    //accessors ---------------------------------------------------------------
    /**
      Returns the element specified by the given row.
      @param i row number of specified row
      @return specified element
      @throws Exception if errors occur
      @throws NoSuchElementException if the input index is not valid
    */
    public double getElement(int i) throws NoSuchElementException, Exception
    {
      // Every accessor first requires at least one unmatched open from the superclass.
      if (super.getNumUnmatchedOpens() > 0) {
        if (i >= 0 && i < getNumElements()) {
          //Non-root, must find the correct index even if only 1 match exists
          if (yIndex == lowestKey)
            resultSet.absolute(i+1); //first row
          else {
            // Map values are cumulative last-row numbers. For keys {0:5, 2:12}, element i of
            // yIndex 2 is at absolute row 5 + i + 1, which is rows 6 to 12.
            int lowerKey = this.getLowerKey(yIndex);
            resultSet.absolute( ( (Integer) hashMap.get(new Integer(lowerKey))).
                               intValue() + i + 1);
          }

          // Reads column 1 of the current row; valueCol is not used here.
          return resultSet.getDouble(1);
        }
        else {
          throw new NoSuchElementException(i + " is invalid index");
        }
      }
      else {
        throw new Exception("ResultSetDataSeries is not open");
      }
    }

    /**
      Returns number of elements in the DataSet.
      @return number of elements
      @throws Exception if errors occur
    */
    public int getNumElements() throws Exception
    {
      if (super.getNumUnmatchedOpens() > 0) {
        // yIndex must be a key in hashMap, or unboxing the lookup fails.
        int yIndexRow = ( (Integer) hashMap.get(new Integer(yIndex))).
            intValue();
        int lowerKey = getLowerKey(yIndex);

        //Return the actual number of rows in the ResultSet
        if (lowerKey < 0) {
          // With no earlier group, rows start at 1, so the last-row number is itself the count.
          return yIndexRow;
        }

        //Otherwise, return the number of rows relative to the previous row if any
        int lowerRow = ( (Integer) hashMap.get(new Integer(lowerKey))).intValue();
        // For example, 12 - 5 gives 7 rows.
        return yIndexRow - lowerRow;
      }
      else {
        throw new Exception("ResultSetDataSeries is not open");
      }
    }


    /**
      Returns name of this dataseries. In case the yDim == null
      then it gets its name from the x dimension.
    */
    public String getName()
    {
        if (yDim == null) {
            String name = xDim.getName();
            // A dummy x dimension is shown as "Index".
            if (name.equals("Dummy"))
                name = "Index";
            return name;
        }
        else return yDim.getSelectValues().get(new Integer(yIndex)).toString();
    }

      /**
        Returns a Vector containing the elements of this dataseries.
        @return elements of the dataseries
        @throws Exception if errors occur
      */
      public Vector getElements() throws Exception
      {
        if (super.getNumUnmatchedOpens() > 0) {
          // The Vector is built once and then reused, so later changes to resultSet are not
          // reflected. Elements are stored as Strings.
          if (elements != null) {
              return elements;
          }

          elements = new Vector();

          int numElements = getNumElements();
          for (int i = 0; i < numElements; ++i) {
            elements.add(new Double(getElement(i)).toString());
          }

          return elements;
        }
        else {
          throw new Exception("ResultSetDataSeries is not open");
        }
      }

      public void print() throws Exception
      {
      System.out.println();
      System.out.println(this.getName() + " numELEMENts " + this.getNumElements());
      for (int i = 0; i < this.getNumElements(); ++i) {
        System.out.print(this.getElement(i) + ", ");
      }
      }

    //Misc helpers ------------------------------------------------------------

    /**
      Returns the lower key value, or -1 if the current key has no keys before
      it. The lower key value is the nearest key below the given key that is
      present in the HashMap.
      @param key the key value
      @return lower key value or -1 if not exist
    */
    protected int getLowerKey(int key)
    {
      // Returns -1 when no present key lies below. The cost grows with the gap between keys.
      int lowerKey = key - 1;
      //Step down until a key present in the HashMap is found
      while (hashMap.containsKey(new Integer(lowerKey)) == false && lowerKey > -1) {
        --lowerKey;
      }

      return lowerKey;
    }

} // End of Class ResultSetDataSeries
