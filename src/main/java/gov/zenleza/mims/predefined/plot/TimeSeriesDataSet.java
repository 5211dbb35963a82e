/*
 * Adapts parallel arrays of time series values and names to JFreeChart's XYDataset, giving each
 * item's date in milliseconds as X and its value as Y. TimeSeriesPlotter opens each series before
 * wrapping it, and calls respondToChange to fire a dataset change so attached charts redraw after
 * items are added.
 */
package gov.zenleza.mims.predefined.plot;

import com.jrefinery.data.AbstractSeriesDataset;
import com.jrefinery.data.XYDataset;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesValue;

import java.util.NoSuchElementException;

public class TimeSeriesDataSet extends AbstractSeriesDataset implements XYDataset {
    
    static final long serialVersionUID = 1L;
    protected DoubleTimeSeriesValue[] serieses;
    protected String[] names;
    
    /**
     * Both arrays are kept by reference; names needs an entry for every index in serieses.
     */
    public TimeSeriesDataSet(DoubleTimeSeriesValue[] newSerieses, String[] newNames) {
        serieses = newSerieses;
        names = newNames;
    }

    public String getSeriesName(int series) {
        return names[series];
    }

    public int getSeriesCount() {
        return serieses.length;
    }

    public int getItemCount(int series)
        throws NoSuchElementException {

        return serieses[series].size();
    }

    public Number getXValue(int series, int item)
        throws NoSuchElementException {
        
        return new Long(serieses[series].getDate(item).getTime());
    }

    public Number getYValue(int series, int item)
        throws NoSuchElementException {
        
        return new Double(serieses[series].getValue(item));
    }
    
    void respondToChange() {
        fireDatasetChanged();
    }
}
