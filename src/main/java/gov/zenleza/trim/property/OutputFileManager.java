package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.util.CustomReader;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.QuickNumberFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Writes one row per time step to a moles file, plus optional mass and conc files named after it.
 * It can also read earlier steps back from the moles file.
 */
class OutputFileManager {
	
	/**
	 * Sets up the other fields in this class.
	 * @param name The file name to write to
	 * @param start The first time in the series
	 * @param step The delta time between each time
	 */
	public OutputFileManager(String name, long start, long step){
		DebugHelper.debugAssert(name != null && name.length() != 0,
								"File name cannot be empty in OutputFileManager constructor!");
		
		fileNames[MOLES] = name;
		startTime = start;
		stepLength = step;
		
		//start with an empty array of values
		values.clear();

		// A SimpleTimeZone built from the raw offset alone has no daylight-saving rules, so every
		// timestamp uses one fixed offset: that of the scenario's timeZoneForResults.
		TimeZone tz = Scenario.timeZoneFormat.getTimeZone();
		SimpleTimeZone stz = new SimpleTimeZone(tz.getRawOffset(), tz.getID());
		timeFormat.setTimeZone(stz);
		dateFormat.setTimeZone(stz);
		timeZoneFormat.setTimeZone(stz);
		calendar.setTimeZone(stz);

		concFactors = new double[0];
		concLastValidTimes = new long[0];		
		
		columnNames = new String[0];
	}
	
	/**
	* Add a column for the given compartment to this file.
	* @param compartment The compartment to use the abbrev. name of for the file header
	* @param finalStep The final time step; must match the final time step of the other columns
	* @return The index of the new column, or -1 if the compartment is already in this file
	* @exception Exception Trim Exceptions
	*/
	public int addColumn(Compartment compartment,
						 double massFactor,
						 String unitsSuffix,
						 int finalStep) 
	 throws Exception {

		// Probes write access before the column is registered. FileWriter creates or truncates the
		// file and it is then deleted, so an existing file at this path does not survive the call.
		File f = new File(fileNames[MOLES]);
		try {
			FileWriter fw = new FileWriter(f);
			fw.write("a");
			fw.close();
			f.delete();
		}
		catch(IOException ioe) {
			throw new IllegalArgumentException(ioe.getMessage() + "\nYou may need " +
					"to specify a different TRIM data directory where the Simulation\n" +
					"results can be written.");
		}
		
		//avoid putting the same compartment object in this file
		if(isColumnInFile(compartment)) {
			// A duplicate compartment still overwrites finalTimeStep, skipping the consistency
			// check below.
			finalTimeStep = finalStep;
			return -1;
		}
		
		// make sure that all the Properties in this file have the same number of timesteps
		if(finalTimeStep == Integer.MIN_VALUE) {
			// Integer.MIN_VALUE marks a file with no columns yet, and the first column fixes the
			// step count.
			finalTimeStep = finalStep;
		}
		else if(finalStep != finalTimeStep) {
			throw new IllegalArgumentException("The final time step for compartment '" +
											   compartment.getName() + "' is " + finalStep +
											   " but the other Properties " + Main.ENDLINE +
											   " in this file have " + finalTimeStep +
											   " steps. All Properties in " +
											   "the same file must have the same number of timesteps.");
		}

		// These apply per file, not per column: the last added column's factor and suffix cover
		// all columns.
		this.massFactor = massFactor;
		this.unitsSuffix = unitsSuffix;

		compartments.add(compartment);		

		String colName = compartment.getAbbreviatedName();
		
		//grow the array size by 1
		String[] temp = new String[numColumns+1];
		System.arraycopy(columnNames, 0, temp, 0, numColumns);
		columnNames = temp;
		columnNames[columnNames.length-1] = colName;
		numColumns = columnNames.length;

		// The conc arrays grow only while the static exportConc is true, so it must be set before
		// columns are added. New slots start at 0.
		if(exportConc) {
			double[] tmpDbl = new double[numColumns];
			System.arraycopy(concFactors, 0, tmpDbl, 0, concFactors.length);
			concFactors = tmpDbl;

			long[] tmpLng = new long[numColumns];
			System.arraycopy(concLastValidTimes, 0, tmpLng, 0, concLastValidTimes.length);
			concLastValidTimes = tmpLng;			
		}

		//add a new doubles object wrapper to values so that it can hold more than one value
		double[] newVals = new double[1];
		// While writing, values holds one single-element array per column, and NaN marks a column
		// not yet set this step. While reading, each entry is instead one parsed row.
		newVals[0] = Double.NaN;
		values.add(newVals);
		
		// The index is a position in columnNames, values and compartments, which grow together and
		// must keep the same order.
		return numColumns -1;
	}

	public void close()
	 throws IOException {
		if(writer != null) {
			writer.flush();
			writer.close();
			writer = null;
		}
		if(massWriter != null) {
			massWriter.flush();
			massWriter.close();
			massWriter = null;
		}
		if(concWriter != null) {
			concWriter.flush();
			concWriter.close();
			concWriter = null;
		}		
		if(reader != null) {
			reader.close();
			reader = null;
		}
		isReading = false;
		isWriting = false;			

		// Resets every column to NaN so the next write starts from an empty row.
		for(int i=values.size()-1; i >= 0; i--) {
			double[] vals = new double[1];
			vals[0] = Double.NaN;
			values.put(i, vals);
		}
		numVariablesSet = 0;
	}
	
	private void fillRowInArray(int row, String line, int numToReturn) {
		// Each data row starts with date, time and time zone fields, which are skipped.
		StringTokenizer st = new StringTokenizer(line,delimiter);
		String token = null;
		if(st.hasMoreTokens())
			st.nextToken();
		if(st.hasMoreTokens())
			st.nextToken();
		if(st.hasMoreTokens())
			st.nextToken();
		
		int col = 0;

		// Columns missing from the line stay 0.0, and a non-numeric token throws
		// NumberFormatException.
		double[] newVals = new double[numColumns];
		while(st.hasMoreTokens() && (col < numColumns)) {
			token = st.nextToken();
			newVals[col++] = Double.parseDouble(token);
		}
		
		values.add(newVals);
		// Keeps at most numToReturn rows and drops the oldest, so values is a sliding window
		// ending at currentTimeStep.
		if(values.size() > numToReturn) {
			values.remove(0);
		}
	}

	/**
	* Get the property at the given column, where
	* the column index was gotten by previously calling the
	* addColumn() method in this class.
	*
	* This forces a read to look for the value of the variable in the file
	* at the given column and position.
	* @param timeStep The step to get the value at
	*
	* @param index which column to get the value from
	* @param name The expected name of the column
	* @return double	The double value for the named variable at the given timestep.
	*
	* @exception InvalidPropertyOperationException Trim Exceptions
	* @exception UnsetPropertyException Trim Exceptions
	*/
	public double getValue(int timeStep, int index, String name, int numToReturn)
	throws InvalidPropertyOperationException, UnsetPropertyException {
		try {
			double[] vals = null;

			if(isWriting) {
				throw new InvalidPropertyOperationException("Cannot access timestep '" +
															timeStep + "' while writing step '" +
															currentTimeStep + "'.");
			}
			
			//have to handle two cases:
			// 1) file hasn't been opened for reading yet
			// 2) file has been opened and is still reading

			if(isReading)							// case #2
			{
				if(timeStep <= currentTimeStep)		// we might be able to get the value
				{									// from values
					//see if it's in values
					if((currentTimeStep - timeStep) < values.size()) {
						// Index of timeStep in the row window, whose last row is currentTimeStep.
						// With 3 rows, currentTimeStep 10 and timeStep 9, this is 3 - 10 + 9 - 1 =
						// 1.
						vals = (double[])values.at(values.size() - currentTimeStep + timeStep-1);
					}
					else {
						//the requested value must be farther before than what is held in values
								
						// #1 reopen the file so that the reading starts at the beginning
						reader.close();
						// Reading only moves forward, so an earlier step means reopening the file
						// and parsing again from the header.
						reader = new CustomReader(fileNames[MOLES]);
						isReading = true;
						isWriting = false;
						currentTimeStep = -1;						
						getValuesFromFile(index, name, timeStep, numToReturn);

						//get the value now that it has been searched for
						vals = (double[])values.at(values.size() - currentTimeStep + timeStep-1);
					}
				}
				else {
					//the requested value must be farther after what is held in values
					getValuesFromFile(index, name, timeStep, numToReturn);
					vals = (double[])values.at(values.size() - currentTimeStep + timeStep-1);
				}
			}
			else
			{
				// case 1, create a reader and get the value after positioning
				// the reader at the appropriate place.

				// #1 open the file as reading
				reader = new CustomReader(fileNames[MOLES]);
				// #2 close the writer if it was opened
				if(writer != null) {
					// Switches from writing to reading, so values changes from per-column cells to
					// parsed rows. getValuesFromFile clears it after the header.
					writer.close();
				}
				isWriting = false;
				isReading = true;
				currentTimeStep = -1;

				// #3 get the value
				getValuesFromFile(index, name, timeStep, numToReturn);
				vals = (double[])values.at(values.size() - currentTimeStep + timeStep-1);
			}
			
			return vals[index];
		} catch(Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if(msg != null && msg.length() > 0) {
				throw new InvalidPropertyOperationException(msg);
			} else {
				throw new InvalidPropertyOperationException(e.getClass().toString());
			}
		}
	}

	private void getValuesFromFile(int index, String name, int timeStep, int numToReturn)
		throws InvalidPropertyOperationException, UnsetPropertyException {
		DebugHelper.debugAssert(!isWriting,
								"Do not call OutputFileManager.getValuesFromFile() while writing!");
		// make sure that the requested step is beyond the current step
		if(timeStep < currentTimeStep) {
			throw new InvalidPropertyOperationException("The requested timeStep must be greater than " +
														 "the currentTimeStep when calling " +
														 "OutputFileManager.getValuesFromFile()");
		}
		try {
			File f = new File(fileNames[MOLES]);
			if(!f.exists()) {
				throw new InvalidPropertyOperationException("The file '" +
														 f.getAbsolutePath() + "' does " +
														 "not exist. This means that the value for this Property cannot " +
														 "be returned.");
			}
			else if(!f.canRead()) {
				throw new InvalidPropertyOperationException("The file '" +
														 f.getAbsolutePath() + "' can " +
														 "not be read. This means that the value for this Property cannot " +
														 "be returned.");
			}

			// -1 means the reader is at the start of the file and the header has not been parsed.
			if(currentTimeStep == -1) {
				/* Read the column names from the header line of the file
				 * into the columnNames array.
				 */

				if(columnNames == null || numColumns == 0) {
					throw new UnsetPropertyException("The column name '" +
											  name + "' at column " + index + " in the file '" + fileNames[MOLES] +
											  "\n was not found because there were " +
											  " not enough columns in the file.\n" +
											  "This means that the value for this property cannot be retrieved.");
				}

				String line = reader.readLine();
				if( line == null ) {
					throw new InvalidPropertyOperationException("Unexpected End of File found in file " +
																fileNames[MOLES] + ".");
				}
				String token = null;
				StringTokenizer st = new StringTokenizer(line, delimiter);
				// Skip lines until one with the expected number of columns is found.
				while(reader.ready() && (st.countTokens() != (numColumns + 3))) {
					line = reader.readLine();
					st = new StringTokenizer(line, delimiter);
				}
				if( line == null ) {
					throw new InvalidPropertyOperationException("Could not find a line with " +
							(numColumns+2) +
							" delimiters on it " +
							" in file '" + fileNames[MOLES] + "'.");
				}
				if(st.hasMoreTokens())
					st.nextToken();  // date;
				if(st.hasMoreTokens())
					st.nextToken();  // time;
				if(st.hasMoreTokens())
					st.nextToken();  // time zone;

				int col = 0;
				// Only names up to index are read. They overwrite the names set by addColumn, and
				// the name check below compares against them.
				while(st.hasMoreTokens() && (col <= index)) {
					token = st.nextToken();
					columnNames[col++] = token.trim();
				}
				if( col <= index ) {
					throw new InvalidPropertyOperationException("The column name '" +
											  name + "' at column " + index + " in the file '" + fileNames[MOLES] +
											  "\n was not found because there were " +
											  " not enough columns in the file.\n" +
											  "This means that the value for this property cannot be retrieved.");
				}
				values.clear();
				// Skips the units line, so the next line read is step 0.
				line = reader.readLine();//units line
				// now the reader is positioned at the beginning of the data
				// and the columns have been read into the columnNames array.
			}

			// does the column name in this position match the name
			// in the argument passed into this method?
			if(columnNames[index] == null ||
			   !columnNames[index].equals(name) ) {
				throw new InvalidPropertyOperationException("The column name '" +
										  name + "'\ndoes not match with index " + index + " in the file '" +
										  fileNames[MOLES] + "'." + "\nThis means that the value for " +
										  "this property cannot be retrieved.");

			} else {
				String line = null;

				// Reads until the window ends numToReturn - 1 steps after timeStep. With timeStep
				// 5 and numToReturn 3 it stops after step 7, leaving steps 5, 6 and 7, with step 5
				// at position 0.
				int advance = timeStep + numToReturn -1;
				while(currentTimeStep < advance) {
					line = reader.readLine();
					// At end of file the loop stops early. It fails below only if timeStep itself
					// was never reached.
					if(line == null) { break; }
					currentTimeStep++;
					fillRowInArray(currentTimeStep,line,numToReturn);
				}

				if(currentTimeStep < timeStep) {
					throw new InvalidPropertyOperationException("The timestep " +
							timeStep +
							" was not found in file '" +
							fileNames[MOLES] + "'.");
				}
				return;
			}

		} catch(Exception e) {
			e.printStackTrace();
			throw new InvalidPropertyOperationException("Error getting values from file: " +
														e.getMessage());
		}
	}	
	
	public boolean isColumnInFile(Compartment compt) {
		if(compartments.contains(compt)) {
			return true;
		}
		
		return false;
	}

	/**
	* Set the delimiter that will separate fields on the line.
	*
	* @param newDelim The string to use to separate fields on the line.
	* If this field is not set, it defaults to ";".
	*/
	public void setDelimiter( String newDelim ) {
		DebugHelper.debugAssert(!isWriting, "Cannot change the delimiter in " +
												 "while writing out the file!");
		delimiter = newDelim;
	}
	
	/**
	* Set the value at the given column index for the given time step.
	* The line is written to the file once all columns have been set.
	* @param columnIndex An int representing the column to set data at
	*
	* @param step The time step at which the value is being set
	* @param value to be written to the file at the given step and column
	* @param context A ValueContext that is needed to compute the output concentration.
	* @exception Exception Trim Exceptions
	*/
	public void setValue(int columnIndex, int step, double value, ValueContext context)
	 throws Exception {

		// In write mode, values has one entry per column.
		if(columnIndex >= numColumns) {
			throw new IllegalArgumentException("The column index cannot be larger than " +
											   "the number of columns in the file. " +
											   Main.ENDLINE + columnIndex + " >= " +
											   numColumns + " in file '" +
											   fileNames[MOLES] + "'.");
		}
		// After a row is written, currentTimeStep becomes step + 1, so each new row must come at a
		// later step.
		if(step < currentTimeStep) {
			throw new IllegalArgumentException("The time step cannot be less than " +
											   "the current time step in the file. " +
											   step + " < " + currentTimeStep);
		}
		
		//close the reader if it exists
		if (isReading) {
			reader.close();
			isReading = false;
			values.clear();
			for(int i = 0; i < numColumns; i++) {
				double[] cell = new double[1];
				cell[0] = Double.NaN;
				values.add(cell);
			}
			numVariablesSet = 0;
		}

		//see if we are at a new time step
		if(step > currentTimeStep) {

			//make sure that the values at the previous time step have been written to the
			//file already
			DebugHelper.debugAssert(numVariablesSet == 0,
				"The values were not written out for the previous time step in " +
				"PrognosticDoubleInFileProperty.setValue().\n" +
				"previous step = " + (currentTimeStep) + ", " +
				"current step = " + step);

			currentTimeStep = step;
		}

		//wrap this value so that it can be fit into the array.
		double[] vals = new double[1];
		vals[0] = value;
		values.put(columnIndex, vals);
		// The count rises on every call, not per distinct column, so setting one column twice in a
		// step counts twice.
		numVariablesSet++;

		//see if it's time to write this line to a file
		if(numVariablesSet == values.size()) {

			writeCurrentLine(context, step);

			currentTimeStep = step + 1;
			//reset the values array
			for(int i = values.size() - 1; i >= 0; i--) {
				vals = new double[1];
				vals[0] = Double.NaN;
				values.put(i, vals);
			}
			numVariablesSet = 0;

			// close the files after the final time step has been written
			if(step == finalTimeStep-1) {
				close();
			}
		}
	}

	/**
	 * Set the final timestep in the simulation
	 */
	public void setFinalTimeStep(int newFinal) {
		finalTimeStep = newFinal;
	}

	/**
	* Sets the PropertyWriter header, which is printed at the
	* top of the file before all data is printed there.
	*/
	public void setHeader(String header) {
		this.header = header;
	}
	/**
	* Gets the PropertyWriter header, which is printed at the
	* top of the file before all data is printed there.
	*/
	public String getHeader(){
		return header;
	}

	/**
	* Set the Date and Time that this PropertyWriter started at.
	*/
	public void setStartingTime(long start) {
		startTime = start;
	}
	
	/**
	* Set the length of a single time step in the simulation, in
	* milli-seconds, to be used in printing out a date/time value
	* for every time step in the simulation.
	*/
	public void setTimeStep(long step) {
		stepLength = step;
	}

	/**
	 * Matches case-insensitively and stops at the first match; no match changes nothing.
	 * concFactors has entries only if exportConc was set while columns were added.
	 */
	public void setFactorForColumn(double d, String colName){
		int size = numColumns;
		for(int i=0; i<size; i++){
			if(columnNames[i].equalsIgnoreCase(colName)){
				concFactors[i] = d;
				break;
			}
		}
	}
	
	public String[] getFileNames() {
		Vector v = new Vector();
		v.add(fileNames[MOLES]);
		
		if(exportMass) {
			if(fileNames[MASS] == null) {
				String fn = fileNames[MOLES];
				// The moles file name must contain "moles", and its last occurrence is replaced,
				// so "hg_moles.txt" becomes "hg_mass.txt". Without it, lastIndexOf gives -1 and
				// substring throws.
				int molesPos = fn.lastIndexOf("moles");
				String prefix = fn.substring(0, molesPos);
				String suffix = fn.substring(molesPos+5);
				fileNames[MASS] = prefix + "mass" + suffix;
				
			}
			v.add(fileNames[MASS]);
		}
		
		if(exportConc) {
			if(fileNames[CONC] == null) {
				String fn = fileNames[MOLES];
				int molesPos = fn.lastIndexOf("moles");
				String prefix = fn.substring(0, molesPos);
				String suffix = fn.substring(molesPos+5);
				fileNames[CONC] = prefix + "conc" + suffix;
				
			}
			v.add(fileNames[CONC]);			
		}
		
		String[] retval = new String[v.size()]; 
		for(int i=0; i<retval.length; i++) {
			retval[i] = (String)v.elementAt(i);
		}
		
		return retval;	
	}

	/**
	 * Writes the static lines for the file and then writes the latest line of data.
	 * This method<BR>
	 * 1) Uses the latest simulation Date and time to construct the time step.
	 * ASSUMPTION: that all the Compartments in this PropertyWriter have the same step time
	 * on the current time step.<BR>
	 * 2) Looks through each Property and writes out the value for that Property for the current
	 * time step from each column.
	 */
	public void writeCurrentLine(ValueContext context, int step)
	 throws Exception
	{
		StringBuffer sb = new StringBuffer(); //compartments, species, and time step info
		StringBuffer massSb = null;
		StringBuffer concSb = null;
		// The first call opens every output file, truncating any existing one. It writes the
		// header, column and unit lines before the first data row.
		if(writer == null) {
			writer = new BufferedWriter(new FileWriter(fileNames[MOLES]), WRITER_BUFFER_SIZE);

			if(compartments != null) {
				compartmentArray = new Compartment[compartments.size()];
				compartments.toArray(compartmentArray);
			}

			if(exportMass) {
				String fn = fileNames[MOLES];
				int molesPos = fn.lastIndexOf("moles");
				String prefix = fn.substring(0, molesPos);
				String suffix = fn.substring(molesPos+5);
				fileNames[MASS] = prefix + "mass" + suffix;
				massWriter = new BufferedWriter(new FileWriter(fileNames[MASS]),WRITER_BUFFER_SIZE);
			}
			if(exportConc) {
				String fn = fileNames[MOLES];
				int molesPos = fn.lastIndexOf("moles");
				String prefix = fn.substring(0, molesPos);
				String suffix = fn.substring(molesPos+5);
				fileNames[CONC] = prefix + "conc" + suffix;
				concWriter = new BufferedWriter(new FileWriter(fileNames[CONC]),WRITER_BUFFER_SIZE);
			}			
			
			isWriting = true;
			
			if(header != null) {
				writer.write(header);
				writer.newLine();
				if(exportMass) {
					StringBuffer tmp = new StringBuffer(header);
					// The header's first "moles" is replaced, while file names use the last one. A
					// header without "moles" makes replace throw.
					int i = header.indexOf("moles");
					tmp.replace(i, i+5, "mass");
					massWriter.write(tmp.toString());
					massWriter.newLine();
				}
				if(exportConc) {
					StringBuffer tmp = new StringBuffer(header);
					int i = header.indexOf("moles");
					tmp.replace(i, i+5, "conc");
					concWriter.write(tmp.toString());
					concWriter.newLine();
				}				
			}

			/*--------- Write column names for this file -----------*/
			sb.append("Date" + delimiter);
			sb.append("Time" + delimiter); // need delimiter here
			sb.append("TimeZone" + delimiter);
			if(exportConc) {
				// Copied before the columns are appended, so sink columns can be left out of the
				// conc file.
				concSb = new StringBuffer(sb.toString());
			}

			// Entries are filled only when exportConc is set; otherwise they all stay false.
			isSink = new boolean[numColumns];
			for(int i=0; i<numColumns; i++) {
				sb.append(columnNames[i] + delimiter);
				if(exportConc) {
					isSink[i] = ((Compartment)compartments.get(i)).isSink();
					if(!isSink[i]) {
						concSb.append(columnNames[i] + delimiter);
					}
				}
			}

			int len = sb.length();
			// Removes one character, which assumes a one-character delimiter.
			sb.delete(len - 1, len);  // remove the last delimiter

			if(exportConc) {
				int concLen = concSb.length();
				concSb.delete(concLen-1, concLen);
			}

			writer.write(sb.toString());
			writer.newLine();
			
			if(exportMass) {
				massWriter.write(sb.toString());
				massWriter.newLine();
			}
			// len is the length before the trailing delimiter was removed. delete clamps the end,
			// so the whole buffer is cleared.
			sb.delete(0, len);

			if(exportConc) {
				concWriter.write(concSb.toString());
				concWriter.newLine();
				concSb.delete(0, concSb.length());
			}

			/*----------- Write units	-------------*/
			sb.append("n/a"); sb.append(delimiter);  // Date
			sb.append("n/a"); sb.append(delimiter);  // Time
			sb.append("n/a"); sb.append(delimiter);  // Time Zone

			if(exportMass) {
				massSb = new StringBuffer(sb.toString());
			}

			if(exportConc) {
				concSb.append(sb.toString());
			}

			int numCols = numColumns;
			String units;
			for(int i=0; i<numCols; i++) {
				sb.append("moles");

				if(i!=numCols - 1) {
					sb.append(delimiter);
				}
				if(exportMass) {
					massSb.append("g");
					massSb.append(unitsSuffix);
					if(i!=numCols - 1) {
						massSb.append(delimiter);
					}
				}

				if(exportConc) {
					units = "";
					if(!isSink[i]) {
						Compartment c = compartmentArray[i];
						// A chemical-specific units property wins. Otherwise the compartment's own
						// property is used, defaulting to "".
						Property p = c.getPropertyNoException(
										"concentrationOutputUnits", chemName);
						if(p != null && p.isSet()) {
							units = p.getString(context);
						} else {
							units = c.getStringProperty(
										"concentrationOutputUnits", "", context);
						}

						concSb.append(units); concSb.append(unitsSuffix);

						if(i!=numCols - 1) {
							concSb.append(delimiter);
						}
					}
				}
			}

			writer.write(sb.toString());
			writer.newLine();
			sb.delete(0, sb.length());

			if(exportMass) {
				massWriter.write(massSb.toString());
				massWriter.newLine();				
				massSb.delete(0, massSb.length());
			}

			if(exportConc) {
				concWriter.write(concSb.toString());
				concWriter.newLine();
				concSb.delete(0, concSb.length());
			}
		}

		// The row timestamp comes from the scenario's time for this output step.
		Date simDt = context.getScenario().getTimeForSimulationOutputTimeStep(step);

		int x;
		
		//Add the date and time
		timeFormat.format(simDt);
		sb.append(dateFormat.format(simDt) + delimiter);
		sb.append(timeFormat.format(simDt) + delimiter);
		sb.append(timeZoneFormat.format(simDt) + delimiter);

		if(exportMass) {
			massSb = new StringBuffer(sb.toString());
		}

		if(exportConc) {
			concSb = new StringBuffer(sb.toString());
		}

		double moles = 0;
		double mass = 0;
		int k = 0;
		long currentSimTime = context.getSimulationTime().getTime();
		Property p = null;
		ArrayIterator i = values.begin();

		while(!i.atEnd()) {
			moles = ((double[])i.get())[0];
			sb.append(numberFormat.format(moles) +
			  delimiter);

			// Mass is needed for conc export too, since concentration is derived from it. Example:
			// 2 moles × molecularWeight 18 × massFactor 1000 = 36000.
			if(exportMass || exportConc) {
				mass = moles * molecularWeight * massFactor;
				if(exportMass) {
					massSb.append(numberFormat.format(mass) + delimiter);
				}
			}

			// k follows the iterator, so values must keep the same order as compartmentArray and
			// isSink.
			if(exportConc && !isSink[k]) {
				Compartment compartment = compartmentArray[k];
				double conc = compartment.computeConcentration(mass, context);
				// The factor is cached per column and fetched again only after the simulation time
				// passes its last valid time. The cache starts at 0, so it is first filled on a
				// row whose simulation time is positive.
				if(currentSimTime > concLastValidTimes[k]) {
					p = compartment.getPropertyNoException("concentrationOutputFactor", chemName);
					if(p == null) {
						compartment.getDoubleProperty(
							"concentrationOutputFactor", "", context, vat);
					} else {
						p.getDoubleAndTime(compartment, context, vat);
					}
					concFactors[k] = vat.value;
					concLastValidTimes[k] = vat.lastValidTime;
				}

				// The substitute is still multiplied by the factor, so with a factor of 1000 the
				// file shows -999999000.
				if(Double.isNaN(conc) || Double.isInfinite(conc)) {
					conc = BAD_VALUE_CONSTANT;
				}
				concSb.append(numberFormat.format(conc * concFactors[k]) + delimiter);
			}

			i.advance();
			++k;
		}
		x = sb.length();
		sb.delete(x-1, x);  // don't write the last delimiter

		writer.write(sb.toString());
		writer.newLine();

		if(exportMass) {
			x = massSb.length();
			massSb.delete(x-1, x);  //don't write the last delimiter
			massWriter.write(massSb.toString());
			massWriter.newLine();
		}

		if(exportConc) {
			x = concSb.length();
			concSb.delete(x-1, x);
			concWriter.write(concSb.toString());
			concWriter.newLine();
		}
		Thread.yield();
	}

	public void finalize() {
		try {
			if(writer != null) {
				writer.flush();
				writer.close();
				writer = null;
			}
			if(massWriter != null) {
				massWriter.flush();
				massWriter.close();
				massWriter = null;
			}
			if(concWriter != null) {
				concWriter.flush();
				concWriter.close();
				concWriter = null;
			}			
			if(reader != null) {
				reader.close();
			}
			isWriting = false;

			for(int i=values.size()-1; i >= 0; i--) {
				double[] vals = new double[1];
				vals[0] = Double.NaN;
				values.put(i, vals);
			}
			numVariablesSet = 0;
		} catch(Exception e) {
			//this is unsafe since we're just swallowing the exception
		}
	}

	protected String[] fileNames = new String[3];
	protected int finalTimeStep = Integer.MIN_VALUE;

	protected int numVariablesSet = 0;
	
	protected String[] columnNames = null;
	
	protected String chemName="";

	protected double[] concFactors;
	protected long[] concLastValidTimes;

	//array to hold the values of the doubles
	protected Array values = new Array();
	
	protected boolean isWriting = false;
	protected boolean isReading = false;

	protected BufferedWriter writer;
	protected BufferedWriter massWriter = null; //for writing the mass values from the simulations
	protected BufferedWriter concWriter = null; //for writing the output concentrations from the simulations

	protected CustomReader reader;
	protected String delimiter = ";";
	protected String header;
	/**
	 * Starts at 0. Reading sets it to -1 until the header is parsed.
	 */
	protected int currentTimeStep;
	protected long startTime; //the first simulation time in the series
	protected long stepLength; //the length of time between simulation steps

	private Calendar calendar = Calendar.getInstance();
	
	protected static QuickNumberFormat numberFormat =
				QuickNumberFormat.getInstance(true, 7);
				
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private SimpleDateFormat timeZoneFormat = new SimpleDateFormat("z");

	ArrayList compartments = new ArrayList(); //the compartments this file writes out for

	/**
	 * Static, so the mass and conc switches apply to every instance at once.
	 */
	protected static boolean exportMass = false; // whether to write mass values to a file
	protected double massFactor = 1; // use in figuring out what mass units to output
	protected static boolean exportConc = false; // whether to write concentration values to a file
	protected String unitsSuffix = "";

	protected double molecularWeight = 0;
	
	protected static ValueContext context = null;
	
	public static final int WRITER_BUFFER_SIZE = 32768; // 32k

	public static final double BAD_VALUE_CONSTANT = -999999;

	/*
	 * Constants to help with arrays which hold values for each of the 3
	 * output files which this writer can output.
	 */
	protected static final int MOLES = 0;
	protected static final int MASS = 1;
	protected static final int CONC = 2;

	private ValueAndTime vat = new ValueAndTime();

	private int numColumns;

	protected boolean[] isSink = null;
	protected Compartment[] compartmentArray = null;
}
