package gov.zenleza.trim.property;

import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.pluggable.Exporter;

import java.io.IOException;
import java.io.Serializable;

import javax.swing.JPanel;

/**
 * Holds a sequence of doubles, where value i belongs to startingTime + i * timeStep.
 */
public abstract class PrognosticDoubleProperty
	extends TimeVaryingProperty
	implements Serializable, Cloneable
{
	private long startingTime ;
	private long timeStep;

	/**
	 * the class version ID; for use in object serialization
	 *
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1;

	public PrognosticDoubleProperty(PrognosticDoubleProperty oldProp) {
		super(oldProp);

		startingTime = oldProp.startingTime;
		timeStep = oldProp.timeStep;
	}

	public PrognosticDoubleProperty(
		String qualifier,
		PropertyType propertyType,
		long startingTime,
		long timeStep,
		int valueCt) {
			
		super(qualifier, propertyType);
							
		this.setFlags(IS_PROGNOSTIC);

		this.setStartingTime(startingTime);
		this.setTimeStep(timeStep);
	}
	
	/**
	 * Exports this property.
	 * 
	 * @see gov.zenleza.trim.pluggable.Exporter#export(java.lang.Object)
	 */
	public void export(Exporter exporter, boolean exportChildren)
		throws Exception {
		exporter.export(this);
	}

	
	/**
	 * @param startingTime
	 */
	public void setStartingTime(long startingTime) {
		this.startingTime = startingTime;
	}

	public long getStartingTime() {
		return startingTime;
	}

	/**
	 * @param timeStep
	 */
	public void setTimeStep(long timeStep) {
		this.timeStep = timeStep;
	}

	public long getTimeStep() {
		return timeStep;
	}

	public abstract void reinitialize(int valueCt);


	/**
	 * @param vc
	 */
	public abstract void setValueCount(int vc);

	/**
	 * <p>After reinitializing, all values will be marked as unset
	 *  until they are inserted.</p>
	 * @param valueCt
	 * @param fileName
	 */
	public abstract void reinitialize(int valueCt, String fileName)
		throws IOException;

	public abstract int getValueCount();

	/**
	 * sets the value for the given time step.
	 * @param timeStep
	 * @param value
	 * @throws InvalidPropertyOperationException
	 */
	public abstract void setValue(int timeStep, double value, ValueContext context)
		throws InvalidPropertyOperationException;
	
	/**
	 * gets the value for the given time step
	 * @param timeStep
	 * @throws InvalidPropertyOperationException
	 */
	public abstract double getValue(int timeStep)
		throws InvalidPropertyOperationException, UnsetPropertyException;
		
	/**
	 * A placeholder string, not the values themselves.
	 */
	public String getString(ValueContext context) {
		return "<Array>";
	}

	//$$ review other double-related methods.
	public int getInt(ValueContext context)
		throws InvalidPropertyValueException, UnsetPropertyException {
		
		double value = getDouble(null, context);
		// NaN means unset, so it is reported through throwUSPE rather than converted.
		if (Double.isNaN(value)) {
			throwUSPE();
		}
		// Adding 0.5 and then taking the floor rounds half up: 2.5 gives 3.
		// Negatives likewise: -2.5 gives -2 and -2.7 gives -3.
		return (int) Math.floor(value + 0.5);
	}

	public long getLong(ValueContext context)
		throws InvalidPropertyValueException, UnsetPropertyException {
			
		double value = getDouble(null, context);
		if (Double.isNaN(value)) {
			throwUSPE();
		}
		// Same rounding as getInt, in the long range.
		return (long) Math.floor(value + 0.5);
	}

	public boolean getBoolean(ValueContext context)
		throws InvalidPropertyValueException, UnsetPropertyException {
			
		double value = getDouble(null, context);
		if (Double.isNaN(value)) {
			throwUSPE();
		}
		// Any nonzero value, including a negative one, counts as true.
		if (value != 0) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see gov.zenleza.trim.property.Property#hasCustomEditor()
	 */
	public boolean hasCustomEditor() {
		return true;
	}

	/**
	 * Returns an editor component for this instance. 
	 */
	public JPanel createEditor(
		UndoCommandProcessor processor,
		PropertiedObject propertiedObject,
		RootObject rootObject) {
		
		return new PrognosticDoublePropertyGUI(processor, this, propertiedObject, rootObject);
	}

}
