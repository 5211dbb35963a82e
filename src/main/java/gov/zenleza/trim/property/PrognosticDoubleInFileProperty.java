/*
 * Keeps one chemical's time series for one compartment as a column of an output file, not in
 * memory. Each instance adds its column to an OutputFileManager found or created in the static
 * fileMap under its file name, so all properties naming one file share that manager and its
 * molecular weight, mass factor, units suffix, starting time and time step. setValue passes each
 * step's value to the manager and keeps the latest in values[0]. getValue answers from values[0]
 * for the current step and, when the manager is not writing, reads other steps back through it.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashMap;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.QuickNumberFormat;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

public class PrognosticDoubleInFileProperty extends PrognosticDoubleProperty
	implements Serializable, Cloneable {

	/**
	 * Index of this property's column in the shared manager; stays -1 until addColumnToFile
	 * succeeds, and a -1 result makes the main constructor throw.
	 */
	protected int columnIndex = -1;
	protected String columnName = null;
	protected String fileName = null;
	/**
	 * Buffer numValuesToBuffer long, NaN-filled at start; only slot 0 is read back, and it holds
	 * the value for currentTimeStep.
	 */
	double[] values;
	protected int valueCount;
	/**
	 * Step whose value sits in values[0]; -1 after construction or reinitialize, and getValue
	 * returns NaN for every step while it stays -1.
	 */
	protected int currentTimeStep = -1;

	/**
	 * Shared by every instance, mapping a file name string to its OutputFileManager; instance
	 * methods key it by fileName as given, while the static header methods key it by absolute
	 * path, so both reach one manager only when fileName is already that absolute path.
	 */
	protected static HashMap fileMap = new HashMap(false);
	/**
	 * Read only when a buffer is allocated, so changing it leaves existing buffers at their old
	 * length.
	 */
	protected static int numValuesToBuffer = 30;
	protected boolean isFileWriting = false;
	/**
	 * the class version ID; for use in object serialization
	 *
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1;

	protected double molecularWeight = 0.0;
	protected double massOutputFactor = 1.0;
	protected String unitsSuffix = "";
	protected String chemName = "";
	protected Compartment compartment = null;

	public PrognosticDoubleInFileProperty(PrognosticDoubleInFileProperty oldProp,
		String columnName,
		String fileName,
		QuickNumberFormat numberFormat) {
		super(oldProp);
		
		DebugHelper.debugAssert(false, "We haven't decided what to do when copying a PrognosticDoubleInFileProperty yet!");

		// numberFormat is static on OutputFileManager, so this setting applies to every file, not
		// only this property's.
		OutputFileManager.numberFormat = numberFormat;

		if (oldProp.values != null) {
			values = new double[PrognosticDoubleInFileProperty.numValuesToBuffer];
			System.arraycopy(oldProp.values, 0, values, 0, oldProp.values.length);
		}
	}

	public PrognosticDoubleInFileProperty(
		Chemical chemical,
		PropertyType propertyType,
		long startingTime,
		long timeStep,
		int valueCt,
		String fileName,
		QuickNumberFormat numberFormat, boolean exportMass, boolean exportConc,
		String unitsSuffix, double massFactor, Compartment compartment)
		throws Exception {
			
		super(chemical.getName(), propertyType, startingTime, timeStep, valueCt);
		
		this.massOutputFactor = massFactor;
		this.unitsSuffix = unitsSuffix;
		this.compartment = compartment;
		// compartment must already be assigned, since getColumnName reads its abbreviated name.
		columnName = getColumnName();
		valueCount = valueCt;
		values = new double[numValuesToBuffer];
		Arrays.fill(values, Double.NaN);

		// These three settings are static and shared, so the last property constructed decides
		// number formatting and the mass and concentration exports for every file.
		OutputFileManager.numberFormat = numberFormat;
		OutputFileManager.exportMass = exportMass;
		OutputFileManager.exportConc = exportConc;
		
		// fileName must be set before setMolecularWeight below, which finds the manager through
		// this field.
		this.fileName = fileName;

		// The column is sized from valueCount, so valueCount must be set before this call.
		columnIndex = addColumnToFile(compartment, massFactor, unitsSuffix, fileName);
		
		isFileWriting = false;
		
		// Runs after the column is added, so the manager already exists in fileMap and takes the
		// weight, replacing any weight an earlier column on the same file set.
		setMolecularWeight(chemical.getDoubleProperty(Chemical.MOLECULAR_WEIGHT, "", null));

		// A clash from addColumnToFile surfaces only here, after the molecular weight has already
		// been pushed to the manager.
		if (columnIndex == -1) {
			throw new IllegalArgumentException(
				"The column name '"
					+ compartment.getAbbreviatedName()
					+ Main.ENDLINE
					+ "' is already in use in file '"
					+ fileName
					+ "'."
					+ Main.ENDLINE
					+ "Please choose another column name for this "
					+ "variable.");
		}
	}
	
	/* (non-Javadoc)
	 * @see gov.zenleza.trim.Diagnosable#getReadableClassName(boolean)
	 */
	public String getReadableClassName(boolean plural) {
		return plural ? "Simulated Value in File Properties" : "Simulated Value in File";
	}


	public static void clearFileMap() {
		fileMap.clear();
	}

	public void finalize() {
		OutputFileManager ofm = (OutputFileManager) fileMap.get(fileName);
	}

	public Property cloneAndSetValue(String newValue)
		throws InvalidPropertyValueException {

		DebugHelper.debugAssert(false, "Clone Not Supported");

		return null;
	}

	/* (non-Javadoc)
	 * @see gov.zenleza.trim.property.Property#getColumnName()
	 */
	public String getColumnName() throws UnsetPropertyException {
		return compartment.getAbbreviatedName();
	}

	public double getDouble(PropertiedObject owner, ValueContext context)
		throws InvalidPropertyValueException, UnsetPropertyException {

		try {
			// Reads at the output time step, whereas getDoubleAndTime uses the simulation time
			// step; the operation exception is rethrown as InvalidPropertyValueException with the
			// same message.
			return getValue(context.getOutputTimeStep());

		} catch (InvalidPropertyOperationException e) {
			throw new InvalidPropertyValueException(e.getMessage());
		}
	}

	public void getDoubleAndTime(
		PropertiedObject owner,
		ValueContext context,
		ValueAndTime returnValue)
		throws InvalidPropertyValueException, UnsetPropertyException {
		try {
			returnValue.value = getValue(context.getSimulationTimeStep());
			// The value holds until one unit before the next step begins: at simulation time 7200
			// with a time step of 3600, lastValidTime is 10799.
			returnValue.lastValidTime =
				context.getSimulationTime().getTime() + getTimeStep() - 1;

		} catch (InvalidPropertyOperationException e) {
			throw new InvalidPropertyValueException(e.getMessage());
		}
	}

	/**
	 * Finds this property's manager by fileName, creating and registering one with this property's
	 * starting time and time step if none exists; molecular weight is copied only at creation,
	 * later changes go through setMolecularWeight.
	 */
	private OutputFileManager getFileManager() {
		if (fileMap == null) {
			fileMap = new HashMap(false);
		}

		OutputFileManager ofm = (OutputFileManager) fileMap.get(fileName);

		if (ofm == null) {
			ofm = new OutputFileManager(fileName, getStartingTime(), getTimeStep());
			fileMap.add(fileName, ofm);
			ofm.molecularWeight = this.molecularWeight;
		}

		return ofm;
	}

	
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * @param name
	 */
	public void setFileName(String name) {
		fileName = name;
	}


	public String[] getAllFileNames() {
		// May create the manager as a side effect if none is registered for fileName.
		OutputFileManager ofm = getFileManager();
		return ofm.getFileNames();
	}

	/* (non-Javadoc)
	 * @see gov.zenleza.trim.property.TimeVaryingProperty#getTimeWeightedAverage()
	 */
	public double getTimeWeightedAverage() {
		//$TODO improve this
		DebugHelper.debugAssert(false);

		return 0;
		
	}

	public double getValue(int valueIndex)
		throws InvalidPropertyOperationException, UnsetPropertyException {
		
		// Out-of-range steps answer NaN rather than throwing, so a missing step and an unset one
		// look the same to callers.
		if (valueIndex >= valueCount || valueIndex < 0) {
			return Double.NaN;
		}

		// After construction or reinitialize nothing is read back, even from an existing file,
		// until setValue has run once.
		if (currentTimeStep == -1) {
			return Double.NaN;
		}

		double retval = Double.NaN;
		OutputFileManager ofm = getFileManager();

		// While the shared manager writes, only the current step is held locally: after
		// setValue(5, ...), getValue(5) returns values[0], getValue(7) leaves retval NaN, and
		// getValue(3) throws.
		if (ofm.isWriting) {
			if (valueIndex == currentTimeStep) {
				retval = values[0];

			} else if (valueIndex < currentTimeStep) {
				throw new InvalidPropertyOperationException(
					"You have requested a time step that is before the current time step."
						+ Main.ENDLINE
						+ "Only values that are at the current time step can "
						+ "be accessed while the Property is being written to a file."
						+ Main.ENDLINE
						+ "step = "
						+ valueIndex
						+ " , current = "
						+ currentTimeStep);
			}

		} else {
			if (valueIndex == currentTimeStep) {
				retval = values[0];

			} else {
				// Not writing: the step is fetched from the file through the manager and cached as
				// the current step, so repeated reads of one step go to the file once.
				values[0] = ofm.getValue(valueIndex, columnIndex, columnName, numValuesToBuffer);
				currentTimeStep = valueIndex;
				retval = values[0];
			}
		}

		// Scaling by the inherited multiplicativeFactor happens on every path; a NaN result stays
		// NaN.
		retval *= multiplicativeFactor;
		return retval;
	}

	public int getValueCount() {
		return valueCount;
	}

	/* (non-Javadoc)
	 * @see gov.zenleza.trim.property.PrognosticDoubleProperty#reinitialize(int)
	 */
	public void reinitialize(int valueCt) {

		// keep the same file and set up a fresh new column in it.

		try {
			// Keeps the current file; the checked IOException is rewrapped as RuntimeException
			// because this overload declares none.
			reinitialize(valueCt, fileName);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see gov.zenleza.trim.property.PrognosticDoubleProperty#reinitialize(int, java.lang.String)
	 */
	public void reinitialize(int valueCt, String fileName) throws IOException {
		OutputFileManager ofm = null;
		// Set before any addColumnToFile call below, which sizes the new column from valueCount.
		valueCount = valueCt;

		if (fileMap != null) {
			// Looks the manager up under the old file name, before this.fileName may change below.
			ofm = (OutputFileManager) fileMap.get(this.fileName);
		}

		try {
			if (ofm != null) {
				if (fileName.equals(this.fileName)) {
					// just make a new column if it doesn't exist.
					if (!ofm.isColumnInFile(compartment)) {
						// Same file: a column is added only when this compartment is absent;
						// otherwise columnIndex keeps its old value.
						columnIndex =
							addColumnToFile(compartment, massOutputFactor, unitsSuffix, fileName);
					}

				} else {
					// make sure old file is closed.
					ofm.close();
					// The closed manager is dropped from the map under its first recorded file
					// name.
					fileMap.remove(ofm.fileNames[0]);

					// change which file will be used and make a fresh new column there.
					columnIndex = addColumnToFile(compartment, massOutputFactor, unitsSuffix, fileName);
					// fileName switches only after the column is added, so a failure in
					// addColumnToFile leaves it unchanged.
					this.fileName = fileName;
				}

			} else {
				// setup a fresh new column in the new file name provided.
				columnIndex = addColumnToFile(compartment, massOutputFactor, unitsSuffix, fileName);
				this.fileName = fileName;
			}

		} catch (Exception exc) {
			// Any failure reaches the caller as an IOException carrying only the message.
			throw new IOException(exc.getMessage());
		}

		// Clears local state, so getValue returns NaN until the next setValue.
		currentTimeStep = -1;
		Arrays.fill(values, Double.NaN);
		isFileWriting = false;
	}

	public void setValue(int valueIndex, double value, ValueContext context)
		throws InvalidPropertyOperationException {
		// Unlike getValue, which answers NaN, an out-of-range step here is rejected with
		// IllegalArgumentException.
		if (valueIndex < 0) {
			throw new IllegalArgumentException(
				"You cannot set a time step for a PrognosticDoubleInFileProperty that "
					+ "is less than zero."
					+ Main.ENDLINE
					+ "timeStep = "
					+ valueIndex
					+ ", simulation time = "
					+ context.getSimulationTime());
		} else if (valueIndex >= valueCount) {
			throw new IllegalArgumentException(
				"You cannot set a time step for a PrognosticDoubleInFileProperty that "
					+ "is greater than or equal to its value count."
					+ Main.ENDLINE
					+ "timeStep = "
					+ valueIndex
					+ ", valueCount = "
					+ valueCount
					+ ", simulation time = "
					+ context.getSimulationTime());
		}

		if (currentTimeStep != valueIndex) {
			// The step is recorded before writing, so currentTimeStep moves even if the manager's
			// write below throws.
			currentTimeStep = valueIndex;
		}

		// shift all the values in the buffer to the right by 1; the new
		// value is stored at the front once it has been written.
		System.arraycopy(values, 0, values, 1, values.length - 1);
		values[numValuesToBuffer - 1] = value;

		try {
			OutputFileManager ofm = getFileManager();
			ofm.setValue(columnIndex, valueIndex, value, context);

			// values[0] takes the new value only once the manager accepts it; the right shift left
			// slot 0 holding the previous step's value.
			values[0] = value;
			// Mirrors the manager's writing state, which getValue checks on the manager itself.
			isFileWriting = ofm.isWriting;
		} catch (Exception ioe) {
			ioe.printStackTrace();
			throw new InvalidPropertyOperationException(ioe.getMessage());
		}
	}

	/**
	 * Adds a column for compt to the manager for file, creating and registering that manager if
	 * absent, and returns the column index; a new manager's column is reported as index 0 whatever
	 * addColumn returned.
	 */
	public int addColumnToFile(Compartment compt, double massFactor, String unitsSuffix, String file)
		throws Exception {
		int retval = -1;

		OutputFileManager ofm = (OutputFileManager) fileMap.get(file);

		if (ofm == null) {
			ofm = new OutputFileManager(file, getStartingTime(), getTimeStep());
			retval = ofm.addColumn(compt, massFactor, unitsSuffix, valueCount);
			fileMap.add(file, ofm);
			retval = 0;

		} else {
			retval = ofm.addColumn(compt, massFactor, unitsSuffix, valueCount);
			// An existing manager takes this property's starting time and time step, so the last
			// column added sets them for the whole file.
			ofm.setStartingTime(getStartingTime());
			ofm.setTimeStep(getTimeStep());
		}
		
		// Tags the manager with this property's qualifier, the chemical name when built by the
		// main constructor; each column added overwrites it.
		ofm.chemName = this.qualifier;
		return retval;

	}
	
	/**
	 * Uses only a file name to find/construct the OutputFileManager instead
	 * of providing one explicitly.
	 * 
	 * @param fileName
	 * @param newText
	 */
	public static void appendHeaderForFile(String fileName, String newText) {
		File f = new File(fileName);
		// Keying by absolute path lets relative and absolute spellings of one file reach the same
		// manager here.
		String fn = f.getAbsolutePath();
		OutputFileManager ofm = (OutputFileManager) fileMap.get(fn);
		
		// With no manager yet, a placeholder with starting time and time step 0 is registered just
		// to hold the header.
		if (ofm == null) {
			// not being written, just an empty one so we can set the header.
			ofm = new OutputFileManager(
				fn,
				0, 0);
			fileMap.add(fn, ofm);
		}
		
		String currentHeader = ofm.getHeader();
		
		// A first append sets the header directly; later ones join with Main.ENDLINE, so appending
		// "A" then "B" gives A, a line break, then B.
		if (currentHeader == null) {
			ofm.setHeader(newText);
			
		} else {
			ofm.setHeader(currentHeader + Main.ENDLINE + newText);
		}
	}
			
	public static void setHeaderForFile(String fileName, String header) {
		File f = new File(fileName);
		String fn = f.getAbsolutePath();
		OutputFileManager ofm = (OutputFileManager) fileMap.get(fn);
		
		if (ofm == null) {
			// not being written, just an empty one so we can set the header.
			ofm = new OutputFileManager(
				fn,
				0, 0);
			fileMap.add(fn, ofm);
		}

		// Replaces any existing header text instead of appending to it.
		ofm.setHeader(header);
	}

	public static String getHeaderForFile(String fileName) {
		File f = new File(fileName);
		OutputFileManager ofm = (OutputFileManager) fileMap.get(f.getAbsolutePath());
		
		// Unlike the setters, this never creates a manager; null means no manager or no header
		// yet.
		if (ofm == null) {return null; }
		
		return ofm.getHeader();
	}


	/**
	 * @param molWt
	 */
	public void setMolecularWeight(double molWt) {
		this.molecularWeight = molWt;
		OutputFileManager ofm = getFileManager();
		// The manager is shared, so every column in the file sees the last weight set.
		ofm.molecularWeight = this.molecularWeight;
	}

	/**
	 * @param numToBuffer
	 */
	public static void setNumValuesToBuffer(int numToBuffer) {
		numValuesToBuffer = numToBuffer;
	}

	/**
	 * Sets whether mass and concentration are exported.
	 * @param exportMass - whether chem's mass should be exported
	 * @param exportConc - whether chem's conc. should be exported
	 * @param compartments - not used
	 */
	public void setExports( boolean exportMass, boolean exportConc, DList compartments) {
		// Static flags, so they affect every file; compartments is not read.
		OutputFileManager.exportMass = exportMass;
		OutputFileManager.exportConc = exportConc;
	}

	/**
	 * @param d
	 */
	public void setMassFactor(double d) {
		this.massOutputFactor = d;
		OutputFileManager ofm = getFileManager();
		// Shared per file: the last property to call this decides the factor for all its columns.
		ofm.massFactor = this.massOutputFactor; 
	}

	/**
	 * @param vc
	 */
	public void setValueCount(int vc) {
		// Changes only the bound checked by getValue and setValue; the file column is not
		// re-added.
		this.valueCount = vc;
		
	}

	/**
	 * @param s
	 */
	public void setUnitsSuffix(String s) {
		this.unitsSuffix = s;
		OutputFileManager ofm = getFileManager();
		// Shared per file: the last property to call this decides the suffix for all its columns.
		ofm.unitsSuffix = this.unitsSuffix;
	}

}
