/*
 * Scans every data set once at construction to find the initial range and choose a label format,
 * and then serves as the settings store that HistogramGUI edits. getBinBreakPoints derives the bin
 * edges from the current range and count on every call, and getFormat builds a new DecimalFormat
 * from the stored pattern.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.stats.Histogram;
import gov.zenleza.mims.analysisengine.tree.DataSetIfc;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * The settings of a histogram: equal bins from a minimum to a maximum, the kind of values
 * (Histogram.FREQUENCY, PROBABILITY or PERCENTAGE), the format of the bin labels, and, for
 * tables, whether the bin labels become the rows. The bins start out spanning the data.
 */
public class HistogramModel {

    /**
     * The bounds start at the opposite infinities so the first real value becomes both of them; if
     * no value arrives, minimum stays above maximum.
     */
    private double minimum = Double.POSITIVE_INFINITY;
    private double maximum = Double.NEGATIVE_INFINITY;
    private int numBins = 10;
    private byte histogramType = Histogram.FREQUENCY;
    private boolean transposeBinLabel = false;
    private String formatPattern;

    public HistogramModel(DaveDataSets dataSets) throws Exception {
        Vector data = dataSets.getDataSets(null, null);
        for (int i = 0; i < data.size(); i++) {
            DataSetIfc dataSet = (DataSetIfc) data.get(i);
            // Each data set is opened before it is read and closed after its last element.
            dataSet.open();
            for (int j = 0; j < dataSet.getNumElements(); j++) {
                double value = dataSet.getElement(j);
                // NaN values are skipped and never affect the range.
                if (!Double.isNaN(value)) {
                    minimum = Math.min(minimum, value);
                    maximum = Math.max(maximum, value);
                }
            }
            dataSet.close();
        }
        // True only when no non-NaN value was seen; the range then defaults to 0 to 1.
        if (minimum > maximum) {
            minimum = 0.0;
            maximum = 1.0;
        }
        double largest = Math.max(Math.abs(minimum), Math.abs(maximum));
        // For example, values from -0.5 to 250 give largest 250 and the pattern "0.###", while a
        // largest of 2.5e7 or 1e-4 gives "0.###E0".
        formatPattern = (largest == 0.0 || (largest >= 1e-3 && largest < 1e6)) ? "0.###" : "0.###E0";
    }

    /** @return the numBins + 1 break points from the minimum to the maximum */
    public double[] getBinBreakPoints() {
        double[] bins = new double[numBins + 1];
        for (int i = 0; i <= numBins; i++) {
            // For example, minimum 0, maximum 1 and numBins 4 give 0, 0.25, 0.5, 0.75 and 1.
            bins[i] = minimum + (maximum - minimum) * i / numBins;
        }
        // Forces the last edge to equal maximum exactly, whatever rounding the formula above
        // produces.
        bins[numBins] = maximum;
        return bins;
    }

    public byte getHistogramType() {
        return histogramType;
    }

    public boolean isTransposeBinLabel() {
        return transposeBinLabel;
    }

    /** @return the format of the bin bounds in the bin labels */
    public DecimalFormat getFormat() {
        // A new DecimalFormat is built on each call, so one caller's changes to it do not reach
        // another.
        return new DecimalFormat(formatPattern);
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    public int getNumBins() {
        return numBins;
    }

    public String getFormatPattern() {
        return formatPattern;
    }

    public void setBins(double minimum, double maximum, int numBins) {
        // Nothing is checked here; HistogramGUI rejects a minimum above the maximum before
        // calling.
        this.minimum = minimum;
        this.maximum = maximum;
        this.numBins = numBins;
    }

    public void setHistogramType(byte histogramType) {
        this.histogramType = histogramType;
    }

    public void setTransposeBinLabel(boolean transposeBinLabel) {
        this.transposeBinLabel = transposeBinLabel;
    }

    public void setFormatPattern(String formatPattern) {
        // Built only to check the pattern: an invalid pattern throws IllegalArgumentException
        // before the field is changed.
        new DecimalFormat(formatPattern);
        this.formatPattern = formatPattern;
    }
}
