/*
 * Reads the non-NaN values of a data set, sorts them, and interpolates each requested percentile
 * between the two nearest sorted values. The results form a series labeled with ordinal names such
 * as "50th". For tables the minimum and maximum can be added at either end.
 */
package gov.zenleza.mims.analysisengine.stats;

import gov.zenleza.mims.analysisengine.gui.LabeledDoubleSeries;
import gov.zenleza.mims.analysisengine.tree.DataSetIfc;
import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;

import java.util.Arrays;

/**
 * Percentiles of the values of a data set.
 */
public class Percentile
{
    /**
     * @return the percentiles of the data set, labeled e.g. "5th", "50th"
     * @see #generate(DataSetIfc, double[], boolean)
     */
    public static LabeledDataSetIfc generate(DataSetIfc dataSet, double[] percentiles)
        throws Exception
    {
        // Without the table layout, there are no Minimum or Maximum entries.
        return generate(dataSet, percentiles, false);
    }

    /**
     * Computes percentiles by linear interpolation between the sorted values: the p-th
     * percentile of n values lies at position (n-1)*p/100 of the sorted values, counted from 0.
     * NaN values are left out.
     * @param dataSet the data; it is opened and closed here
     * @param percentiles the percentiles to compute, 0 to 100
     * @param table if the result is for a table: then the minimum comes first and the maximum
     * last, around the percentiles
     * @return one element per percentile, named after the data set
     */
    public static LabeledDataSetIfc generate(DataSetIfc dataSet, double[] percentiles,
        boolean table) throws Exception
    {
        double[] values;
        int n = 0;
        dataSet.open();
        try
        {
            // Sized for all elements, but only the first n slots get the non-NaN values, and only
            // that prefix is sorted and used.
            values = new double[dataSet.getNumElements()];
            for (int i = 0; i < values.length; i++)
            {
                double value = dataSet.getElement(i);
                if (!Double.isNaN(value))
                {
                    values[n++] = value;
                }
            }
        }
        finally
        {
            dataSet.close();
        }
        // With no values there is no position to interpolate at.
        if (n == 0)
        {
            throw new Exception(dataSet.getName() + " has no values to take percentiles of");
        }
        // Only the filled prefix is sorted, so the unused slots at the end never mix in.
        Arrays.sort(values, 0, n);

        LabeledDoubleSeries result = new LabeledDoubleSeries();
        result.setName(dataSet.getName());
        if (table)
        {
            result.addData(values[0], "Minimum");
        }
        for (int i = 0; i < percentiles.length; i++)
        {
            double p = percentiles[i];
            // Checked as each percentile is reached, so an out-of-range value stops the whole call
            // with an exception.
            if (p < 0.0 || p > 100.0)
            {
                throw new IllegalArgumentException(p + " is not a percentile (0 to 100)");
            }
            // With sorted values {1, 2, 3, 4} and p = 50, position is 1.5, below is 1 and above is
            // 2, giving 2 + 0.5 * (3 - 2) = 2.5.
            double position = (n - 1) * p / 100.0;
            int below = (int) Math.floor(position);
            // Clamped so that p = 100 does not index past the end: with n = 4 the position is 3,
            // below and above are both 3, and the value is 4; with n = 1 every percentile is the
            // single value.
            int above = Math.min(below + 1, n - 1);
            double value = values[below] + (position - below) * (values[above] - values[below]);
            result.addData(value, ordinal(p));
        }
        if (table)
        {
            result.addData(values[n - 1], "Maximum");
        }
        return result;
    }

    /**
     * @return e.g. "1st", "2nd", "3rd", "11th", "50th", "97.5th"
     */
    private static String ordinal(double p)
    {
        // Percentiles that are not whole keep the text of the double, so 97.5 gives "97.5th".
        if (p != Math.floor(p))
        {
            return p + "th";
        }
        long whole = (long) p;
        String suffix = "th";
        // Numbers ending in 11, 12 or 13 take "th"; all others follow their last digit, so 1 gives
        // "1st", 22 "22nd", 3 "3rd" and 100 "100th".
        if (whole % 100 < 11 || whole % 100 > 13)
        {
            if (whole % 10 == 1)
            {
                suffix = "st";
            }
            else if (whole % 10 == 2)
            {
                suffix = "nd";
            }
            else if (whole % 10 == 3)
            {
                suffix = "rd";
            }
        }
        return whole + suffix;
    }
}
