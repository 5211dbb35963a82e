/*
 * Holds percentile settings as a plain bean: a percentile array that starts as 5, 25, 50, 75 and
 * 95, and a transpose flag that starts false.
 */
package gov.zenleza.trim.dave;

/**
 * The settings of percentiles: which percentiles (0 to 100) and, for tables, whether the
 * percentile labels become the rows.
 */
public class PercentileModel {

    private double[] percentiles = {5, 25, 50, 75, 95};
    private boolean transposeBinLabel = false;

    public double[] getPercentiles() {
        return percentiles;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show through getPercentiles.
     */
    public void setPercentiles(double[] percentiles) {
        this.percentiles = percentiles;
    }

    public boolean isTransposeBinLabel() {
        return transposeBinLabel;
    }

    public void setTransposeBinLabel(boolean transposeBinLabel) {
        this.transposeBinLabel = transposeBinLabel;
    }
}
