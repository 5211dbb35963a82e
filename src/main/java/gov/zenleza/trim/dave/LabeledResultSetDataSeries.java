package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Labels functionality of LabeledResultSetDataSeries.
 **/
public class LabeledResultSetDataSeries extends ResultSetDataSeries implements LabeledDataSetIfc {

    /**
     * ResultSetDataSeries constructs with all necessary vParams.
     */
    public LabeledResultSetDataSeries(ResultSet rs, HashMap hm,
            Vector remainDims, String valueCol, int yIndex) {
        super(rs, hm, remainDims, valueCol, yIndex);
    }

    /**
     * Determines whether the Object is equals to this.
     */
    public boolean equals (Object o) {
        boolean rtrn = true;
        // Only the superclass comparison decides the result; a non-series or null argument is
        // rejected there.
        if (!super.equals(o)) {
            rtrn = false;
        } else {
            LabeledResultSetDataSeries series = (LabeledResultSetDataSeries) o;

            // need to add checks here to compare the struct and labels Vector

        }
        return rtrn;
    }

    /**
     * The ResultSetDataSeries object can't be cloned.
     *
     * @exception  CloneNotSupportedException always thrown since the object can't
     *      be cloned.
     */
    public Object clone() throws CloneNotSupportedException {
        // Always throws, so callers cannot copy a series this way.
        throw new CloneNotSupportedException(
            "A ResultSetDataSeries object cannot be cloned.");
    }

    /**
     * Gets the ith row label in the data series.
     *
     * @param  i  The index of the desired row label.
     * @return       The ith row label in the data series.
     * @exception  NoSuchElementException  when i is an invalid index.
     */
    public String getLabel(int i) throws Exception, NoSuchElementException {
        // Labels are read from the live ResultSet, so the series must be opened more times than it
        // was closed.
        if (super.getNumUnmatchedOpens() <= 0) {
            throw new Exception("ResultSetDataSeries is not open");
        }

        // Valid indexes are 0 to getNumElements() - 1; anything else ends in
        // NoSuchElementException.
        if ((i >= 0) && (i < getNumElements())) {
            // check for dummy dimensions
            if (IndependentVariable.isDummy(xDim) ||
                IndependentVariable.isDummy(yDim)) {
                // With a dummy dimension the labels are 1-based positions: index 0 gives "1",
                // index 4 gives "5".
                return (i + 1) + "";
            }

            IndependentVariable dim = (IndependentVariable) xDim;
            if (dim == null) { // one-dimensional data series
                // don't use labels, use dimension names instead
                return yDim.getName();
            }

            // position of the current row in the ResultSet
            if (yIndex == lowestKey) {
                // ResultSet rows are 1-based, so element i sits on row i + 1.
                resultSet.absolute(i + 1);
            }
            else {
                int lowerKey = getLowerKey(yIndex);
                // For other keys, rows start after the offset stored for the lower key: an offset
                // of 10 puts element 0 on row 11.
                resultSet.absolute( (Integer) hashMap.get(new Integer(lowerKey)) +
                                    (i + 1));
            }

            // The link primary column, when present, takes precedence over the primary column.
            String primaryCol = (dim.getLinkPrimaryColumn() != null) ?
                dim.getLinkPrimaryColumn() : dim.getPrimaryColumn();
            String index = resultSet.getString(primaryCol);
            // get the actual value of the label from the IndependentVariable dim
            if (dim.getReferDim() != null) { // this means nothing to do,
                // label is the value of the primary column
                return index;
            }
            else if (dim.getValueIdentifiers() != null) {
                // no getReferDim() but getValueIdentifiers:
                // label is the corresponding value from getSelectValues()
                return dim.getSelectValues().get(dim.getIndexFromValueIdentifiers(index)).
                    toString();
            }
            else {
                // Here the raw primary-column string itself is the key into the select values.
                return dim.getSelectValues().get(index).toString();
            }
        }
        else {
            throw new NoSuchElementException(i + " is invalid index");
        }
    }

    /**
     * Gets the row labels as a Vector of Strings.
     *
     * @return  The row labels of the data series as a Vector of Strings.
     * @throws java.lang.Exception
     */
    public Vector getLabels() throws Exception {
        if (super.getNumUnmatchedOpens() <= 0) {
            throw new Exception("ResultSetDataSeries is not open");
        }

        // Labels are built once and the same Vector is returned on later calls, even if the cursor
        // data changes.
        if (labels != null) { // use previous value
            return labels;
        }

        labels = new Vector();

        int numElements = getNumElements();
        // fill the Vector
        for (int i = 0; i < numElements; i++) {
            // Each getLabel call moves the ResultSet cursor, so the cursor is left on the last
            // element's row.
            labels.add(getLabel(i));
        }

        return labels;
    }

    /**
     * print values. for debugging purposes
     *
     **/
    public void print() throws Exception {
        // Throws unless the series is open, because getLabel needs the open ResultSet.
        System.out.println();
        System.out.println(this.getName());

        for (int i = 0; i < this.getNumElements(); i++) {
            System.out.print(getLabel(i) + ", ");
        }
        System.out.println();
        for (int i = 0; i < this.getNumElements(); i++) {
            System.out.print(this.getElement(i) + ", ");
        }

    }
}
