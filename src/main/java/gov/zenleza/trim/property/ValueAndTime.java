/*
 * Pairs a double with the last millisecond at which it holds. Formula evaluation writes into this
 * shape, so callers know how long a result may be reused.
 */
package gov.zenleza.trim.property;

import java.io.Serializable;

/**
 * A value together with the last time (in ms) at which it is still valid.
 * Long.MAX_VALUE as the time means the value never changes.
 */
public class ValueAndTime implements Serializable {

	static final long serialVersionUID = 1L;

	public double value = 0.0;
	public long lastValidTime = Long.MAX_VALUE;

	/**
	 * Shared "no value" answer; callers copy its fields and never change it.
	 */
	public static final ValueAndTime nanValueAndTime = new ValueAndTime();
	static {
		nanValueAndTime.value = Double.NaN;
		nanValueAndTime.lastValidTime = Long.MAX_VALUE;
	}

	public ValueAndTime() {
	}

	/**
	 * Returns the earliest lastValidTime of the given values.
	 */
	public static long getEarliestTime(ValueAndTime[] values) {
		// Starts at Long.MAX_VALUE, so an empty array yields "never changes". For example, times
		// 500, 200 and 900 give 200, the first moment any input may change.
		long earliest = Long.MAX_VALUE;
		for (int i = 0; i < values.length; i++) {
			if (values[i].lastValidTime < earliest)
				earliest = values[i].lastValidTime;
		}
		return earliest;
	}

	public String toString() {
		return value + " (valid until " + lastValidTime + ")";
	}
}
