/*
 * Runs a Monte Carlo sweep: setUp draws one sample from each selected input's distribution per
 * realization and queues those samples, postProcess reduces each driver output to one number after
 * a realization and appends it to that driver's series, and finish hands back the collected
 * series. Inputs are an integer realization count in slot 0 followed by one distribution per
 * selected double parameter, and outputs are one double series per driver parameter. The
 * resultSeries field carries results between calls, so setUp must run before postProcess and
 * finish.
 */
package gov.zenleza.mims.genericiterator;

import gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesInMemoryValue;
import gov.zenleza.mims.cse.parameter.DoubleSeriesType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.distribution.Distribution;
import gov.zenleza.mims.cse.parameter.distribution.DistributionType;
import gov.zenleza.mims.units.Units;

/**
 * SimpleMonteCarlo is a very simple Iterator. It calculates distributions for
 * all parameters on the input side. It returns results for all parameters on
 * the output side. The single always-on input parameter is the number of
 * realizations. The outputs are a time-series-like parameter with a new
 * element value appended each iteration.
 */
public class SimpleMonteCarlo extends AbstractIterator
{

	/**
	 * serialVersionUID is needed for object serialization to read and write
	 * objects
	 */
	static final long serialVersionUID = 1L;

	public static final String READABLE_CLASS_NAME = "Simple Monte Carlo Iterator";
	public static final String READABLE_CLASS_NAME_PLURAL = "Simple Monte Carlo Iterators";

	public String getLibraryCategory()
	{
		return getReadableClassName(false);
	}

	public String getReadableClassName(boolean plural)
	{
		return plural ? READABLE_CLASS_NAME_PLURAL : READABLE_CLASS_NAME;
	}

	/**
	 * Number of leading input slots that are not distributions; setUp offsets input references by
	 * this value to reach the distributions.
	 */
	private static final int FIXED_INPUT_PARAMETER_CT = 1;

	private static final String REALIZATION_COUNT_NAME = "Number of Realizations";

	public SimpleMonteCarlo(String name)
							throws CloneNotSupportedException
	{
		super(name);
	}

	protected boolean canUserSelectParameters()
	{
		return true;
	}

	protected void editIteratorParameters(IteratorExecution execution)
	{
		// Nothing to edit.
	}

	protected boolean canSet(ParameterType parmType)
	{
		return (parmType instanceof DoubleType);
	}

	protected boolean canProcess(ParameterType parmType)
	{
		return (parmType instanceof DoubleType) ||
						(parmType instanceof DoubleSeriesType);
	}

	protected IteratorParameter[] determineInputParameters(
					int[] selectedIndices, int[] driverIndices)
	{
		// Example: two selected indices give an array of 3, with the realization count at 0 and
		// the distributions at 1 and 2.
		IteratorParameter[] triArr = new IteratorParameter[selectedIndices.length + FIXED_INPUT_PARAMETER_CT];
		ModuleParameterReference parmRef =
						new ModuleParameterReference(new IntegerType(
										REALIZATION_COUNT_NAME), null, true, "",
										true, false, false);
		triArr[0] = new IteratorParameter();
		triArr[0].parameterReference = parmRef;
		IteratorParameter param = null;

		// i walks the output slots from 1 while j walks selectedIndices from 0, so i is always j +
		// 1.
		for (int i = 1, j = 0; i < 1 + selectedIndices.length; i++, j++)
		{
			int index = selectedIndices[j];
			DoubleType paramType =
							(DoubleType) getIterandParameterInfo(index).getParameterReference()
											.getParameterType();
			param = new IteratorParameter();
			triArr[i] = param;
			param.iterandParameterIndex = index;
			param.parameterReference = new ModuleParameterReference(
							new DistributionType("Distribution of "
											+ paramType.getName(), paramType
											.getUnits().toString()), null,
							true, "", true, false, false);
		}
		return triArr;
	}

	protected IteratorParameter[] determineOutputParameters(
					int[] selectedIndices, int[] driverIndices)
	{
		IteratorParameter[] triArr = new IteratorParameter[driverIndices.length];
		for (int i = 0, j = 0; i < driverIndices.length; i++, j++)
		{
			int index = driverIndices[j];
			ParameterType paramType =
							getIterandParameterInfo(index)
											.getParameterReference().getParameterType();
			// Both double and double-series drivers become series outputs, so the units are read
			// from whichever of the two types the parameter has.
			Units paramUnits =
							(paramType instanceof DoubleType)
											? ((DoubleType) paramType).getUnits()
											: ((DoubleSeriesType) paramType).getUnits();
			IteratorParameter param = new IteratorParameter();
			triArr[i] = param;
			param.iterandParameterIndex = index;
			param.parameterReference = new ModuleParameterReference(
							new DoubleSeriesGenericType("Realizations of "
											+ paramType.getName(), paramUnits),
							null, true,
							"", false, true, false);
		}
		return triArr;
	}

	private DoubleSeriesInMemoryValue[] resultSeries;

	protected void setUp(int[] selectedIndices, int[] driverIndices,
					IteratorParameter[] inputReferences,
					IteratorParameter[] outputReferences)
					throws Exception
	{
		// we make new result series only on the first try or when no
		// realizations have been completed yet...
		if (resultSeries == null
						|| resultSeries.length != driverIndices.length
						|| this.realizationsCompletedCount == 0)
		{
			resultSeries = new DoubleSeriesInMemoryValue[driverIndices.length];
			for (int i = 0; i < driverIndices.length; i++)
			{
				resultSeries[i] = new DoubleSeriesInMemoryValue("Series "
								+ Integer.toString(i));
			}
		}

		// The realization count always sits in input slot 0, ahead of the distributions.
		totalRealizationCount =
						((IntegerType.Value) inputReferences[0].parameterReference
										.getParameterValue()).getValue();

		if (totalRealizationCount <= 0)
		{
			throw new IllegalArgumentException(
							"Number of realizations must be greater than 0.");
		}
		Distribution[] distributions = new Distribution[selectedIndices.length];
		for (int i = 0; i < selectedIndices.length; i++)
		{
			// Distribution i belongs to selected index i but is stored one slot later, after the
			// realization count.
			distributions[i] = (Distribution) inputReferences[i + FIXED_INPUT_PARAMETER_CT].parameterReference
							.getParameterValue();
		}

		// The queue is emptied before it is refilled, so only this run's realizations are queued.
		this.emptyQueue();

		// Each realization draws one value from every distribution in order; for example, 100
		// realizations over 2 distributions make 200 getNext calls.
		for (int i = 0; i < totalRealizationCount; i++)
		{
			DoubleType.Value[] values = new DoubleType.Value[distributions.length];
			for (int j = 0; j < distributions.length; j++)
			{
				values[j] = new DoubleType.Value(distributions[j].getNext());
			}
			this.queueRealization(new Realization("Realization " + i, values,
							null));
		}
	}

	protected int getTotalRealizationCount()
	{
		return this.totalRealizationCount;
	}

	protected void postProcess(int[] selectedIndices, int[] driverIndices,
					IteratorParameter[] inputReferences,
					IteratorParameter[] outputReferences,
					ParameterValue[] outputParameters,
					Realization rel)
					throws Exception
	{
		// Output i is taken to match driver i, the same order used to build resultSeries and the
		// output references.
		for (int i = 0; i < resultSeries.length; i++)
		{
			ParameterValue output = outputParameters[i];
			double value = 0;
			if (output instanceof DoubleSeriesValue)
			{
				DoubleSeriesValue outputSeries = (DoubleSeriesValue) output;
				// The series is opened only for the read, and the finally block closes it even
				// when extractValue throws.
				outputSeries.open();
				try
				{
				value = extractValue(outputSeries);
				}
				finally
				{
					outputSeries.close();
				}
			}
			else
			{
				value = ((DoubleType.Value) output).getValue();
			}
			resultSeries[i].append(value);
		}

		// execution can be null, in which case no evaluators are cleared after the realization.
		if (execution != null)
		{
			execution.clearAllEvaluators();
		}
	}

	/**
	 * The default reduction takes the last element; for a series of size 5 it returns the value at
	 * index 4, and subclasses may reduce the series differently.
	 */
	protected double extractValue(DoubleSeriesValue series)
		throws Exception
	{
		return series.getValue(series.size() - 1);
	}

	protected ParameterValue[] finish(int[] selectedIndices,
					int[] driverIndices, IteratorParameter[] inputReferences,
					IteratorParameter[] outputReferences)
					throws Exception
	{
		// The returned array holds one series per driver, each with one value for every
		// realization that reached postProcess.
		return resultSeries;
	}
}
