// Stands in for drasys.or.prob.UniformDistribution of the OR-Objects library (not available);
// hands on to commons-math3.
package drasys.or.prob;

import drasys.or.matrix.VectorI;
import org.apache.commons.math3.random.Well19937c;

/**
 * The uniform distribution on [min, max], with a seeded generator.
 */
public class UniformDistribution {
    private org.apache.commons.math3.distribution.UniformRealDistribution distribution;

    public UniformDistribution(double min, double max) {
        this(min, max, System.currentTimeMillis());
    }

    public UniformDistribution(double min, double max, long seed) {
        distribution = new org.apache.commons.math3.distribution.UniformRealDistribution(
            new Well19937c(seed), min, max);
    }

    /**
     * Returns n draws.
     */
    public VectorI getRandomVector(int n) {
        final double[] values = distribution.sample(n);
        return new VectorI() {
            public double elementAt(int index) {
                return values[index];
            }
        };
    }

    /**
     * Returns the value below which the given fraction of the distribution lies.
     */
    public double inverseCdf(double p) {
        return distribution.inverseCumulativeProbability(p);
    }
}
