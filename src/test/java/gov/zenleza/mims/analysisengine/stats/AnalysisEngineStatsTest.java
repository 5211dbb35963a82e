/*
 * Checks histogram bins and percentiles computed from labeled series, including NaN values, values
 * outside the bins, and the optional minimum and maximum entries.
 */
package gov.zenleza.mims.analysisengine.stats;

import gov.zenleza.mims.analysisengine.gui.LabeledDoubleSeries;
import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;

import java.text.DecimalFormat;

import junit.framework.TestCase;

public class AnalysisEngineStatsTest extends TestCase
{
    private LabeledDoubleSeries data(double[] values)
    {
        LabeledDoubleSeries series = new LabeledDoubleSeries();
        series.setName("Risk");
        for (int i = 0; i < values.length; i++)
        {
            series.addData(values[i], "v" + i);
        }
        return series;
    }

    public void testHistogram() throws Exception
    {
        // 12 is outside the bins but counts in the total; the upper bound 10 falls in the last bin.
        LabeledDataSetIfc h = Histogram.generate(data(new double[] {0, 1, 4.9, 5, 10, 12, Double.NaN}),
            new double[] {0, 5, 10}, new DecimalFormat("0"), Histogram.FREQUENCY);
        assertEquals("Risk", h.getName());
        assertEquals(2, h.getNumElements());
        // 0, 1 and 4.9 fall in 0 - 5, and 5 and 10 fall in 5 - 10, since 5 belongs to the upper
        // bin.
        assertEquals(3.0, h.getElement(0), 0.0);
        assertEquals(2.0, h.getElement(1), 0.0);
        assertEquals("0 - 5", h.getLabel(0));
        assertEquals("5 - 10", h.getLabel(1));

        LabeledDataSetIfc p = Histogram.generate(data(new double[] {1, 6, 7, 20}),
            new double[] {0, 5, 10}, null, Histogram.PERCENTAGE);
        // Percentages are taken of all four values: 1 of 4 in 0 - 5 gives 25, and 6 and 7 give 50,
        // while 20 lies outside the bins yet counts in the total.
        assertEquals(25.0, p.getElement(0), 1e-12);
        assertEquals(50.0, p.getElement(1), 1e-12);
    }

    public void testPercentile() throws Exception
    {
        LabeledDataSetIfc p = Percentile.generate(data(new double[] {40, 10, 30, 20, Double.NaN}),
            new double[] {0, 50, 90, 100});
        assertEquals(4, p.getNumElements());
        // NaN is dropped, leaving 10, 20, 30, 40 in sorted order: the 50th percentile falls at
        // position 1.5, giving 25, and the 90th at 2.7, giving 30 + 0.7 * 10 = 37.
        assertEquals(10.0, p.getElement(0), 1e-12);
        assertEquals(25.0, p.getElement(1), 1e-12);
        assertEquals(37.0, p.getElement(2), 1e-12);
        assertEquals(40.0, p.getElement(3), 1e-12);
        assertEquals("50th", p.getLabel(1));

        LabeledDataSetIfc t = Percentile.generate(data(new double[] {3, 1, 2}), new double[] {50},
            true);
        // The true flag adds Minimum before and Maximum after the requested percentiles, so the
        // median 2 is element 1.
        assertEquals("Minimum", t.getLabel(0));
        assertEquals(2.0, t.getElement(1), 0.0);
        assertEquals("Maximum", t.getLabel(2));
        assertEquals(3.0, t.getElement(2), 0.0);
    }
}
