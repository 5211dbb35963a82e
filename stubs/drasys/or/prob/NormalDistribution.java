// Stands in for drasys.or.prob.NormalDistribution of the OR-Objects library (not available);
// hands on to commons-math3.
package drasys.or.prob;

import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;

/**
 * The normal distribution with the given mean and standard deviation, with a
 * seeded generator.
 */
public class NormalDistribution {
    private double mean, standardDeviation;
    private RandomGenerator generator;

    public NormalDistribution(double mean, double standardDeviation, long seed) {
        this.mean = mean;
        this.standardDeviation = standardDeviation;
        generator = new Well19937c(seed);
    }

    /**
     * Returns one draw.
     */
    public double getRandomScaler() {
        // Draws come from Well19937c, so a seed gives other values than OR-Objects.
        return mean + standardDeviation * generator.nextGaussian();
    }
}
