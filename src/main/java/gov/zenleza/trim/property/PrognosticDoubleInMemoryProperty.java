/*
 * Holds a time series entirely in a double array with one slot per time step, NaN marking steps
 * not yet set. Reads scale the stored value by the inherited multiplicativeFactor, writes store it
 * raw, and the file-name form of reinitialize behaves like the plain one.
 */
package gov.zenleza.trim.property;

import gov.zenleza.trim.util.DebugHelper;

import java.io.IOException;
import java.io.Serializable;

public class PrognosticDoubleInMemoryProperty extends PrognosticDoubleProperty
	implements Serializable, Cloneable {

	double[] values;

	/**
	 * the class version ID; for use in object serialization
	 *
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1;

	public PrognosticDoubleInMemoryProperty(PrognosticDoubleInMemoryProperty oldProp) {
		super(oldProp);
		
		// Copies into a new array, so later writes to either property don't reach the other; a
		// null array stays null.
		if (oldProp.values != null) {
			values = new double[oldProp.values.length];
			System.arraycopy(oldProp.values, 0, values, 0, oldProp.values.length);
		}
	}

	public PrognosticDoubleInMemoryProperty(
		String qualifier,
		PropertyType propertyType,
		long startingTime,
		long timeStep,
		int valueCt) {
			
		super(qualifier, propertyType, startingTime, timeStep, valueCt);
		// Allocates the NaN-filled array the superclass constructor does not create.
		reinitialize(valueCt);
	}

	public void reinitialize(int valueCt) {
		// Reuses the array when its length already matches; either way every slot is reset to NaN,
		// so reinitialize(3) on a 3-slot array keeps it and refills it.
		if (values == null || values.length != valueCt) {
			values = new double[valueCt];
		}
		for (int i = 0; i < valueCt; ++i) {
			values[i] = Double.NaN;
		}
	}

	/**
	 * Values are held in memory, so the file name is ignored.
	 *
	 * @throws IOException
	 * @see gov.zenleza.trim.property.PrognosticDoubleProperty#reinitialize(int, java.lang.String)
	 */
	public void reinitialize(int valueCt, String fileName) throws IOException {
		reinitialize(valueCt);
		// same implementation
	}

	public int getValueCount() {
		// The count is the array length, 0 before any allocation.
		return values == null ? 0 : values.length;
	}

	public void setValue(int timeStep, double value, ValueContext context) {
		// No bounds check: a step outside 0..length-1 throws ArrayIndexOutOfBoundsException, and
		// the value is stored unscaled.
		values[timeStep] = value;
	}

	public Property cloneAndSetValue(String newValue)
		throws InvalidPropertyValueException {

		DebugHelper.debugAssert(false, "Not Supported");
		return null;
	}

	public double getTimeWeightedAverage() {

		DebugHelper.debugAssert(false);
		return 0;
		
	}

	public double getValue(int timeStep)
		throws InvalidPropertyOperationException, UnsetPropertyException {

		return values[timeStep] * multiplicativeFactor;
	}

	public double getDouble(PropertiedObject owner, ValueContext context)
		throws InvalidPropertyValueException, UnsetPropertyException {
		
		// Indexes by the simulation time step directly, with no range check.
		return values[context.getSimulationTimeStep()] * multiplicativeFactor;
	}

	public void getDoubleAndTime(
		PropertiedObject owner,
		ValueContext context,
		ValueAndTime returnValue)
		throws InvalidPropertyValueException, UnsetPropertyException {
		returnValue.value =
			values[context.getSimulationTimeStep()] * multiplicativeFactor;
			
		returnValue.lastValidTime =
			context.getSimulationTime().getTime() + getTimeStep() - 1;
	}

	/**
	 * @param vc
	 */
	public void setValueCount(int vc) {
		// Resets every value to NaN, not just the length.
		reinitialize(vc);
	}

}
