// Stands in for drasys.or.prob.BaysDurhamShuffle of the OR-Objects library (not available);
// hands on to a commons-math3 generator.
package drasys.or.prob;

import org.apache.commons.math3.random.Well19937c;

/**
 * A seeded uniform random number generator.
 */
public class BaysDurhamShuffle {
    private Well19937c generator;

    public BaysDurhamShuffle(long seed) {
        generator = new Well19937c(seed);
    }

    /**
     * Returns a number uniformly drawn from [0, 1).
     */
    public double nextDouble() {
        // No shuffle table here, so a seed's sequence differs from OR-Objects'.
        return generator.nextDouble();
    }
}
