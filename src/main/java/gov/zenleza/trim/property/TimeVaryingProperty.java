package gov.zenleza.trim.property;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.util.Category;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
  *	Base class for double properties whose value varies with time.
  */
public abstract class TimeVaryingProperty extends DoubleProperty {
	
    static final long serialVersionUID = 1L;
    
    /**
     * A factor of 1 and a term of 0 leave values unchanged.
     */
    protected double multiplicativeFactor = 1;
    protected double additiveTerm = 0;
    
    /**
	 *  TimeVaryingProperty
  	*/
	public TimeVaryingProperty(NumericProperty oldProp) {
		super(oldProp);
	}
	/**
	 *  TimeVaryingProperty
  	*/
	public TimeVaryingProperty(String qualifier, PropertyType propertyType, String description) {
		super(qualifier, propertyType, description);
	}
	public TimeVaryingProperty(String qualifier, PropertyType propertyType) {
		super(qualifier, propertyType);
	}
	/**
	 *  Override default method to display Property name, qualifier and description
  	*/
	public String toString() {
		return name + ": " + qualifier + ": " + description;
	} //End method toString()
	public String getReadableClassName(boolean pluralize) {
		return(pluralize ? "Time Varying Properties" : "Time Varying Property");
	} //End getReadableClassName(boolean)
	/**
	 * Method that return an appropriate average value of the time varying property.
	 * @return a <code>double</code> that will contain the average value of the time varying property.
	 */
	public abstract double getTimeWeightedAverage() throws PropertyException;
	/**
	 * Not supported for time varying properties; always throws an InvalidPropertyValueException.
	 */
	public Category getCategory(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException {
		throw new InvalidPropertyValueException(getIPVEMessage("Category"));
	}
	
	public double getMultiplicativeFactor() {
		return multiplicativeFactor;
	}
	
	public CommandResult setMultiplicativeFactorCmd(Double factor){
		CommandResult result = null;
		AtomicCommand command = null;
		
        // An unchanged factor gives an unsuccessful result with no undo command. A null factor
        // throws NullPointerException on unboxing.
        if(multiplicativeFactor != factor.doubleValue()){
        	// The undo command records the old factor, so undo calls this method again with that
        	// value.
        	command = new AtomicCommand(this,"setMultiplicativeFactorCmd", new Double(multiplicativeFactor));
			multiplicativeFactor = factor;
			result= new CommandResult(command,null,true);}
        else {
			command = new AtomicCommand(this,"setMultiplicativeFactorCmd",new Double(multiplicativeFactor));
			result = new CommandResult(null,null,false);
        }
		// Observers are notified with code 400 even when the factor did not change.
		notifyObservers(400);
		return result;
	}
	
	public double getAdditiveTerm() {
		return additiveTerm;
	}
	
	/**
	 * Unlike the factor, this setter records no undo command and notifies no observers.
	 */
	public void setAdditiveTerm(double term) {
		additiveTerm = term;
	}
	/**
	 * Method that reads the serialized object and resets a zero multiplicative factor
	 * to its default of 1.
	 */
	private void readObject(ObjectInputStream in) throws IOException , ClassNotFoundException {
        in.defaultReadObject();    
        // A stored factor of 0 is replaced by 1, so a zero factor never survives serialization.
        if(multiplicativeFactor == 0)
        	multiplicativeFactor = 1;
	}

} //End class TimeVaryingProperty
