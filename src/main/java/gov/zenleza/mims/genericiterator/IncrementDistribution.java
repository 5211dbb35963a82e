/*
 * Distribution that yields an arithmetic sequence: each getNext returns the current value and then
 * adds the increment. setParameters takes the start and increment and restarts the sequence from
 * the new start, and reset returns it to start.
 */
package gov.zenleza.mims.genericiterator;

import gov.zenleza.mims.cse.parameter.distribution.Distribution;

public class IncrementDistribution  extends Distribution {
	static final long serialVersionUID = 1L;

	public static final String LIBRARY_CATEGORY = "Increment Distribution";

	private double start = 0.0;
	private double increment = 1.0;

	private double next;

	public IncrementDistribution(String name) {
		super(name);
		// Matches the default start, so the sequence begins at 0 if setParameters is never called.
		next = 0.0;
	}

	public String getLibraryCategory() {
		return LIBRARY_CATEGORY;
	}

	public void setParameters(double[] parameters) {
		start = parameters[0];
		next = start;
		increment = parameters[1];
	}

	public double[] getParameters() {
		double []rtn = new double[2];
		rtn[0] = start;
		rtn[1] = increment;
		return rtn;
	}

	static private String[]parameterNames = new String[] { "Start", "Increment" };
	public String[] getParameterNames() {
		return parameterNames;
	}

	/**
	 * Get the next value from the distribution
	 *
	 * @return the next value in the sequence - 0,1,2,etc.
	 */
	public double getNext() {
		// The value is returned before the increment is added, so start 2 with increment 0.5 gives
		// 2, 2.5, 3.
		double rtn = next;
		next += increment;
		return rtn;
	}

	/**
	 * Reset the distribution.
	 */
	public void reset() {
		next = start;
	}

}
