/*
 * Counts how many non-NaN values of a data set fall into each of a row of adjacent bins. The
 * counts can be kept as they are or turned into fractions or percentages of all non-NaN values.
 * They are returned as a series with one element per bin, labeled with that bin's bounds.
 */
package gov.zenleza.mims.analysisengine.stats;

import gov.zenleza.mims.analysisengine.gui.LabeledDoubleSeries;
import gov.zenleza.mims.analysisengine.tree.DataSetIfc;
import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;

import java.text.DecimalFormat;

/**
 * Sorts the values of a data set into bins.
 */
public class Histogram
{
    /** Each bin holds the number of values in it. */
    public static final byte FREQUENCY = 0;
    /** Each bin holds the fraction of the values in it (0 to 1). */
    public static final byte PROBABILITY = 1;
    /** Each bin holds the percentage of the values in it (0 to 100). */
    public static final byte PERCENTAGE = 2;

    /**
     * Bins the values of a data set. Bin i holds the values from bins[i] up to, but not
     * including, bins[i+1]; the last bin includes its upper bound. Values outside all bins and
     * NaN values are left out of the counts, but values outside the bins still count in the total
     * that probabilities and percentages are taken of.
     * @param dataSet the data; it is opened and closed here
     * @param bins the break points of the bins, ascending (n+1 break points give n bins)
     * @param format the format of the bounds in the labels, e.g. "0 - 10"; null for plain numbers
     * @param type FREQUENCY, PROBABILITY or PERCENTAGE
     * @return one element per bin, named after the data set, labeled with its bounds
     */
    public static LabeledDataSetIfc generate(DataSetIfc dataSet, double[] bins,
        DecimalFormat format, byte type) throws Exception
    {
        // Fewer than two break points would give no bin at all.
        if (bins.length < 2)
        {
            throw new IllegalArgumentException("A histogram needs at least two bin break points");
        }
        double[] counts = new double[bins.length - 1];
        // Counts every non-NaN value, including values outside all bins, so the fractions of the
        // bins can add up to less than 1.
        int total = 0;
        dataSet.open();
        try
        {
            int n = dataSet.getNumElements();
            for (int i = 0; i < n; i++)
            {
                double value = dataSet.getElement(i);
                if (Double.isNaN(value))
                {
                    continue;
                }
                total++;
                // The first matching bin wins. With bins {0, 10, 20}, 10 goes to bin 1, 20 also
                // goes to bin 1 because the last bin includes its upper bound, and 25 counts in
                // the total but in no bin.
                for (int b = 0; b < counts.length; b++)
                {
                    boolean last = (b == counts.length - 1);
                    if (value >= bins[b] && (value < bins[b + 1] || (last && value == bins[b + 1])))
                    {
                        counts[b]++;
                        break;
                    }
                }
            }
        }
        finally
        {
            // Closed in finally, so the data set is closed even when reading an element throws.
            dataSet.close();
        }

        LabeledDoubleSeries result = new LabeledDoubleSeries();
        result.setName(dataSet.getName());
        for (int b = 0; b < counts.length; b++)
        {
            double value = counts[b];
            if (type == PROBABILITY)
            {
                // With values {5, 10, 20, 25} and bins {0, 10, 20}, the counts {1, 2} over a total
                // of 4 give 0.25 and 0.5; with no values, a result of 0 takes the place of a
                // division by zero.
                value = (total == 0) ? 0.0 : counts[b] / total;
            }
            else if (type == PERCENTAGE)
            {
                value = (total == 0) ? 0.0 : 100.0 * counts[b] / total;
            }
            // With a null format the label of the first bin reads "0.0 - 10.0", because
            // String.valueOf prints doubles with a decimal point.
            result.addData(value, format(bins[b], format) + " - " + format(bins[b + 1], format));
        }
        return result;
    }

    private static String format(double value, DecimalFormat format)
    {
        return (format == null) ? String.valueOf(value) : format.format(value);
    }
}
