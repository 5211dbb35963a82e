package gov.zenleza.mims.genericiterator;

import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;

/**
 * SimpleMonteCarloMax finds the max value in a given time series output per
 * iteration.
 */
public class SimpleMonteCarloMax extends SimpleMonteCarlo
{
	/**
	 * serialVersionUID is needed for object serialization to read and write
	 * objects
	 */
	static final long serialVersionUID = 1L;

	public SimpleMonteCarloMax(String name) throws CloneNotSupportedException
	{
		super(name);
	}

	/**
	 * This takes the largest element instead of the last. For example, [2, 7, 3] yields 7 here but
	 * 3 in the base class.
	 */
	protected double extractValue(DoubleSeriesValue series) throws Exception
	{
		int size = series.size();
		// Element 0 seeds the maximum, so the series must hold at least one value.
		double value = series.getValue(0);
		for(int i = 1; i < size; i++)
		{
			double tmp = series.getValue(i);
			if(tmp > value)
			{
				value = tmp;
			}
		}
		return value;
	}

	public String getReadableClassName(boolean classNamePlural)
	{
		return classNamePlural
			? "Simple Monte Carlo Iterators (Max)"
			: "Simple Monte Carlo Iterator (Max)";
	}
}
