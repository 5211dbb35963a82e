// Stands in for DistLib.lognormal of the DistLib library (not available); hands on to commons-math3.
package DistLib;

import org.apache.commons.math3.distribution.LogNormalDistribution;

/**
 * The lognormal distribution whose logarithm has mean mu and standard deviation sigma.
 */
public class lognormal {
    public static double quantile(double p, double mu, double sigma) {
        return new LogNormalDistribution(null, mu, sigma).inverseCumulativeProbability(p);
    }
}
