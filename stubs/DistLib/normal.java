// Stands in for DistLib.normal of the DistLib library (not available); hands on to commons-math3.
package DistLib;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * The normal distribution: cumulative probability and quantile.
 */
public class normal {
    public static double cumulative(double x, double mean, double sd) {
        return new NormalDistribution(null, mean, sd).cumulativeProbability(x);
    }

    public static double quantile(double p, double mean, double sd) {
        return new NormalDistribution(null, mean, sd).inverseCumulativeProbability(p);
    }
}
