package gov.zenleza.trim.risk.eco;

import java.io.Serializable;

/**
 * Data structure for storage of a benchmark value,
 * displayed in scientific notation.
 *
 */
public class BenchmarkValue implements Serializable {

	// the Benchmark value of this instance of a benchmark value
	private double bmVal;

	// public constructor:
	public BenchmarkValue(double val){
		bmVal = val;
	}

	/**
	 * The GUI shows this value in scientific notation via UtilityBox; callers needing the raw
	 * double use getBmVal.
	 */
	public String toString(){
		return UtilityBox.getScientificNotation(getBmVal());
	}

	public double getBmVal() {
		return bmVal;
	}
}
