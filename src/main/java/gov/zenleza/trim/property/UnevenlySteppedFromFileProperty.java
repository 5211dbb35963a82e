package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashSet;

import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.StringTokenizer;

import javax.swing.JPanel;

public class UnevenlySteppedFromFileProperty extends TimeVaryingProperty{
    
    static final long serialVersionUID = 1L;
    
    protected String fileName = null;
    protected String delimiter = ";";
    protected String columnName = null;    
    /**
     * A value of -1 means the column is not resolved yet. It is resolved lazily after construction
     * or deserialization.
     */
    protected transient int columnIndex = -1;
    /**
     * One cache is shared by every instance, keyed by absolute file name. The manager for a file
     * is built with the delimiter of whichever property asks first.
     */
    protected static transient HashMap fileMap = new HashMap(false);
    /**
     * This is a per-instance scratch buffer. getDouble, getInt, getLong, getBoolean and getString
     * all overwrite it.
     */
    private transient ValueAndTime vat = new ValueAndTime();
    /**
     * Used only as the step counter in getTimeWeightedAverage.
     */
    private transient int timestep = 0;
    
    /**
     * 
     * Constructor for this class.
     * @param qualifier the property type's qualifier
     * @param propertyType the property type descriptor
     * @param fName the name of the file that supplies the values
     * @param column the name of the column in the file
     * @param delim the column delimiter of the file
     */
    public UnevenlySteppedFromFileProperty(String qualifier, PropertyType propertyType,
        String fName, String column, String delim){
        super(qualifier, propertyType);
        if(fName == null || fName.trim().length() == 0)
            throw new IllegalArgumentException("The file name cannot be null when constructing an UnevenlySteppedFromFileProperty.");
        if(column == null || column.trim().length() == 0)
            throw new IllegalArgumentException("The column name cannot be empty when constructing an UnevenlySteppedFromFileProperty.");
        
        // The stored path is absolute, so relative names for the same file share one cache entry.
        File f = new File(fName);
        if(!f.exists())
            throw new IllegalArgumentException("The file '" + f.getAbsolutePath() + "' does not exist!");
        else
            fileName = f.getAbsolutePath();
        
        columnName = column;
        delimiter = delim;
        

        try {
            InputFileManager ifm = getFileManager();
            columnIndex = ifm.getColumnIndex(columnName);
            if(columnIndex == -1)
                throw new IllegalArgumentException("The column '" + columnName +
                    "' does not exist in the data section of the file '" + fileName + 
                     "'.\nVerify that the column name exists and is not one of the first three columns.");
//			    set the has unchecked data bit
			setFlagsBit(IS_SET,true);
		} catch(Exception e) {
		    // Every failure, including the IllegalArgumentExceptions above and IOExceptions,
		    // leaves the constructor as an IllegalArgumentException carrying only the message.
		    throw new IllegalArgumentException( e.getMessage());
		}     
    } //End UnevenlySteppedFromFileProperty(String, PropertyType, String, String, String)
    
    public UnevenlySteppedFromFileProperty(NumericProperty oldProp){
        super(oldProp.getQualifier(),oldProp.getPropertyType());
        description = oldProp.getDescription();
        // Converted properties have no file, column or delimiter yet. They are not marked as
        // having unchecked data.
        setFlagsBit(IS_SET,false);
    }
    
    public UnevenlySteppedFromFileProperty(NumericProperty oldProp, String fileName, String columnName, String delimiter){
        this(oldProp.getQualifier(),oldProp.getPropertyType(),fileName, columnName, delimiter);
    }
    
    public Property cloneAndSetValue(String newValue) throws InvalidPropertyValueException {
		throw new InvalidPropertyValueException("Method cloneAndSetValue is undefined for Unevenly Stepped Properties");
	}
    
    public String getReadableClassName(boolean pluralize) {
		return(pluralize ? "Unevenly Stepped From File Properties" : "Unevenly Stepped From File");
	} 
    
    public JPanel createEditor(gov.zenleza.trim.command.UndoCommandProcessor processor, PropertiedObject propertiedObject, RootObject rootObject){
        return new UnevenlySteppedFromFilePropertyGUI(processor, this, propertiedObject, rootObject);
    }
    
    public void export(Exporter exporter, boolean copy) throws Exception {
        exporter.export(this);
    }

    /**
     * Method that returns the value of the property at the given time as a boolean.
     * @exception UnsetPropertyException the property is not set
     * @exception InvalidPropertyValueException no value is available at the given time
     */
    public boolean getBoolean(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException {
        if (!isSet())
            throwUSPE();
        double value = getValueAt(context);
		if(Double.isNaN(value)) {
			InvalidPropertyValueException ipve =
		  		new InvalidPropertyValueException("No value is available for property " + name + "\nat the specified date/time");
			throw ipve;
		}
		// Any nonzero value after scaling, including negative values, counts as true.
		if(value != 0)
		    return true;
		return false;
    }
    
    /**
     * Retrieve the column name for this property.
     * @return column name
     */
    public String getColumnName() throws UnsetPropertyException {
        //If not set, throw UnsetPropertyException
        if (!isSet())
            throwUSPE();
        return columnName;
    } //End getColumnName()
    
    public String[] getAllColumnNames() throws UnsetPropertyException {
        if (!isSet())
            throwUSPE();
        try{
            InputFileManager ifm = getFileManager();
            return ifm.columnNames;
        } catch (java.io.IOException ioe){
            throw new UnsetPropertyException("IOException : " + ioe.getMessage());
        }
    }
    
    /**
     * Return the column delimeter for text files.
     * @return the column delimeter
     */
    public String getDelimiter() throws UnsetPropertyException {
        if (!isSet())
            throwUSPE();
        return delimiter;    
    } //End getDelimiter()
    
    /**
     * Method that returns the name of the file that supplies the values for this property.
     * @return a <code>String</code> that contains the name of the file containing the values.
     */
    public String getDataFileName() throws UnsetPropertyException {
        //If not set, throw UnsetPropertyException
        if (!isSet())
            throwUSPE();
        return fileName;
    } //End getDataFileName()
    /**
     * Method that returns the value of the property at the given time. If a value does not
     * exist an exception will be thrown.
     * @exception UnsetPropertyException the property is not set
     * @exception InvalidPropertyValueException no value is available at the given time
     */
    public double getDouble(PropertiedObject owner, ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException {
        //If not set, throw UnsetPropertyException
        if (!isSet())
            throwUSPE();
        // The value already includes the multiplicative factor. NaN means the file has no value
        // for this time.
        getValueAt(context,vat);
        double value = vat.value;
        if (Double.isNaN(value)) {
		    InvalidPropertyValueException ipve =
		  		new InvalidPropertyValueException("No value is available for property '" + name + 
		  		    "' at time " + context.getSimulationTime().toString());
			throw ipve;
		}        
		return value;
    }
    
    public void getDoubleAndTime(PropertiedObject owner, ValueContext context, ValueAndTime returnValue) 
            throws InvalidPropertyValueException, UnsetPropertyException {
	    //If not set, throw UnsetPropertyException
        if (!isSet())
            throwUSPE();
        getValueAt(context, returnValue);
        double value = returnValue.value;
        if (Double.isNaN(value)) {
		    InvalidPropertyValueException ipve =
		  		new InvalidPropertyValueException("No value is available for property " + name + 
		  		    " at time " + context.getSimulationTime().toString());
			throw ipve;
		}
    }
    /**
     * Returns the shared file manager for the data file, creating it on first use.
     */
    private InputFileManager getFileManager() throws IOException {
    	// jgl's add does not replace an existing entry, so the first manager stored for a file
    	// stays in the cache.
    	InputFileManager ifm =  (InputFileManager) fileMap.get(fileName);
    	if(ifm == null) {
    		ifm = new InputFileManager(fileName,delimiter);
    		fileMap.add(fileName,ifm);
    	}
    	return ifm;
    }
    
    public String getFileColumnDelimiterString() throws InvalidPropertyValueException, UnsetPropertyException {
        if (!isSet())
            throwUSPE();
        // The output matches what parseFileColumnDelimiter reads, for example /d/in.txt,Ozone,";".
        StringBuffer sb = new StringBuffer();
        sb.append(getDataFileName());
        sb.append(',');
        sb.append(getColumnName());
        sb.append(",\"");
        sb.append(getDelimiter());
        sb.append('"');
        return sb.toString();
    }
    
    /**
     * Method that returns the value of the property at the given time rounded to the
     * nearest integer.  If a value does not exist an exception will be thrown.
     * @exception UnsetPropertyException the property is not set
     * @exception InvalidPropertyValueException no value is available at the given time
     */
    public int getInt(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException {
		//If not set, throw UnsetPropertyException
		if (!isSet())
            throwUSPE();
		double value = getValueAt(context);
		if(Double.isNaN(value)) {
			InvalidPropertyValueException ipve =
		  		new InvalidPropertyValueException("No value is available for property " + name + " at the specified date/time");
			throw ipve;
		}
	    // Adding 0.5 and then taking the floor rounds halves upward: 2.5 gives 3 and -2.7 gives -3.
	    return (int) Math.floor(value + 0.5);
	}
	
    /**
     * Method that returns the value of the property at the given time rounded to the
     * nearest long.  If a value does not exist an exception will be thrown.
     * @exception UnsetPropertyException the property is not set
     * @exception InvalidPropertyValueException no value is available at the given time
     */
    public long getLong(ValueContext context) throws InvalidPropertyValueException, UnsetPropertyException {
		//If not set, throw UnsetPropertyException
		if (!isSet())
            throwUSPE();
		double value = getValueAt(context);
		if(Double.isNaN(value)) {
			InvalidPropertyValueException ipve =
		  		new InvalidPropertyValueException("No value is available for property " + name + " at the specified date/time");
			throw ipve;
		}
	    return (long) Math.floor(value + 0.5);
	}
    
    /**
     * Method that returns the value of the property as a String at a given time.  If no
     * value exists at the given time, the value is returned as "<Not Available>".
     * With no context the file name is returned.
     */
    public String getString(ValueContext context) {
		//If not set, return the string "<Unset>"
		if (!isSet())
			return "<Unset>";

		if (context == null) {
			// With no context the file name is shown instead of a value.
			return fileName;
		}
		
		try{
    		double value = getValueAt(context);
    		return Double.isNaN(value) ? "<Not Available>" : new Double(value).toString(); 
		} catch (Exception e){
		    // Any failure to read a value is shown as "<Unset>" rather than thrown.
		    return "<Unset>";
		}		
	}
    /**
     * Returns the time-weighted average of this property.  Each value is weighted by
     * the number of seconds it is valid for, and the sum is divided by the total
     * number of seconds covered by the file.
     * @return a <code>double</code> that contains the current time-weighted average of
     * this uneven time property.
     * @exception PropertyException a problem occured reading the file
     * @see TimeVaryingProperty#getTimeWeightedAverage()
     */    
    public double getTimeWeightedAverage() throws PropertyException {
	    // Each step's value is weighted by the whole seconds since the previous step's
	    // lastValidTime. Times are in milliseconds, and long division drops fractions. For
	    // example, value 2 valid for 3,600,000 ms adds 2 * 3600.
	    double retval = Double.NaN;
	    try {
		    timestep = 0;
			InputFileManager ifm = getFileManager();
			// The column is looked up again here, which also refreshes a stale or unresolved
			// index.
			columnIndex = ifm.getColumnIndex(columnName);
			
	        ifm.getStep(timestep, columnIndex, vat);
	        double sum = 0;
	        long lastTime = ifm.startingTime;
	        // The loop ends at the first NaN value or at the step whose lastValidTime equals
	        // endingTime.
	        while(!Double.isNaN(vat.value) && vat.lastValidTime != ifm.endingTime) {
	            sum += vat.value * multiplicativeFactor * ((vat.lastValidTime - lastTime) / 1000);
	            lastTime = vat.lastValidTime;
	            timestep++;
	            ifm.getStep(timestep, columnIndex, vat);
	        }	        
	        // If the file covers less than one second, the divisor is 0 and the result is Infinity
	        // or NaN, not an exception.
	        retval = sum / ((ifm.endingTime - ifm.startingTime) / 1000);
	        return retval;
		} catch(IOException ioe) {
			throw new PropertyException(ioe.getMessage());
		}
	}
    private double getValueAt(ValueContext context ) throws UnsetPropertyException, InvalidPropertyValueException {
		if(!isSet()) throwUSPE() ;
		// This returns the shared buffer's value, so it is overwritten on the next lookup.
		getValueAt(context,vat);
		// the multiplicative factor has already been applied
		return vat.value;
    }
    
    private void getValueAt(ValueContext context, ValueAndTime returnValue) throws UnsetPropertyException, InvalidPropertyValueException {
		if(!isSet()) {
		    throw new UnsetPropertyException("There are no values set for the properrty " + name);
		}		    
		if(context == null) 
	    	throw new IllegalArgumentException("UnevenlySteppedProperty " + name + ": Cannot return " +
				  	"value for a null context");
		try {
			InputFileManager ifm = getFileManager();
			// Index -1 occurs after deserialization or conversion, so the column is resolved on
			// first use.
			if(columnIndex == -1) {
				columnIndex = ifm.getColumnIndex(columnName);
				if(columnIndex == -1) 
					throw new IllegalArgumentException("The column '" + columnName + "' does not exist in the file " +
											"'" + fileName + "'.");
			}
			ifm.getValue(context.getSimulationTime().getTime(), columnIndex, returnValue);
			// The factor is applied to the value on every read. A NaN value stays NaN.
			returnValue.value *= multiplicativeFactor;
	    		
		} catch(IOException ioe) {
			throw new InvalidPropertyValueException(ioe.getMessage());
		}
    }
    /**
	 * This property has a custom editor.
	 * @return true
	 */
	public boolean hasCustomEditor() {
		return true;
	}
    /**
     * Method that parses a line of the form file name, column name, "delimiter".
     * @param str the line to parse
     * @return the file name, the column name and the delimiter
     */
    public static String[] parseFileColumnDelimiter(String str) {
	    String[] retval = new String[3];
	    //With this parsing, the delimiter may contain a comma,
	    //but neither the filename nor the column name can.
        StringTokenizer st = new StringTokenizer(str, ",");
		// StringTokenizer skips empty tokens, so "a,,b" counts as two. The count only ensures
		// there are at least two commas plus non-empty text.
		if(st.countTokens() < 3)
		    throw new RuntimeException("Wrong number of values in file : " + st.countTokens() + 
		        " on line '" + str + "'\n The correct format is c:\\filename, column name, \"delimiter\".");
        
        // Only the first two commas split the fields, so a comma inside the quoted delimiter
        // survives. For example, f, c, "," yields f, c and ",".
        int firstComma = str.indexOf(',');
        retval[0] = str.substring(0,firstComma).trim();
        int secondComma = str.indexOf(',',firstComma+1);
        retval[1] = str.substring(firstComma+1,secondComma).trim();
        retval[2] = str.substring(secondComma+1, str.length()).trim();
        //The delimiter now contains everything after the second comma on the line
        //We remove the leading quote and the trailing quote.
        int firstQuote = retval[2].indexOf("\"");
        // The result is everything after the first quote, minus the final character. For example,
        // ";" becomes ;.
        retval[2] = retval[2].substring(firstQuote + 1, retval[2].length() - 1);
        
	    return retval;  
    }
    public void processRequiredProperties(PropertiedObject owner, gov.zenleza.trim.component.Scenario scenario, 
            Object initiatingObject, HashSet chemicals, HashSet srs, 
            Array unsetObjects, Array unsetProperties,
            MessageAccumulator errors, MessageAccumulator warnings) {
            
        try {
			// Only an unresolved column is checked. A missing column is added to errors rather
			// than thrown.
			if(columnIndex == -1) {
				InputFileManager ifm = getFileManager();
				columnIndex = ifm.getColumnIndex(columnName);
				if(columnIndex == -1) {
					errors.add("Propery not set", "The column '" + columnName + "' does not exist in the file '" + 
					    fileName + "'.");
				}
			}
		} catch(IOException ioe) {
			errors.add("Error Reading File", ioe.getMessage());
		}
    }
	
	private void readObject(ObjectInputStream in) throws IOException , ClassNotFoundException {
		in.defaultReadObject();
		//	 Transient fields are not restored when a serializable object is read,
		//	 so they must be restored here	
		fileMap = new HashMap(false);
		columnIndex = -1;
		vat = new ValueAndTime();
		// As in the superclass, a stored factor of 0 is restored as 1.
		if(multiplicativeFactor == 0)
        	multiplicativeFactor = 1;
		
	}
} //End class UnevenlySteppedFromFileProperty
