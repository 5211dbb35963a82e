package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GenericFileFilter;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileFilter;

/**
 * This class imports property types from a text file.
 *
 */
public class PropertyTypeImporter extends Importer {

	/**
	 * Constructor. Sets the name of the Importer.
	 */
	public PropertyTypeImporter() {
		super("Property Type Spreadsheet Importer");
	}

	/**
	 * This method indicates whether this Importer can be used with a Scenario.
	 *
	 * @return Returns true if it can be used, false otherwise.
	 */
	public boolean appliesToScenario() {
		// Scenario imports are refused; importFile(File, Scenario) only asserts.
		return false;
	}

	/**
	 * This method indicates whether this Importer can be used with a Library.
	 *
	 * @return Returns true if it can be used, false otherwise.
	 */
	public boolean appliesToLibrary() {
		return true;
	}

	/**
	 * This method returns the file filter used by this Importer.
	 *
	 * @return Returns the file filter.
	 */
	public FileFilter getFileFilter() {
		String extensions[] = { "txt", "dat" };
		FileFilter filter =
				new GenericFileFilter("Text files (*.txt, *.dat)",
				extensions);
		return filter;
	}

	/**
	 * This method returns the file extension used by this Importer.
	 *
	 * @return Returns the file extension.
	 */
	public String getFileExtension() {
		return "txt";
	}

	/**
	 * This method returns a string describing the type of file exported by this
	 * Importer.
	 *
	 * @return Returns the file type description.
	 */
	public String getFileTypeDescription() {
		return "Text Files ";
	}

	/**
	 * This method imports Properties from a text file into a Scenario.
	 *
	 * @param file File containing the properties to be imported.
	 * @param scenario Scenario into which she properties should go.
	 * @exception Exception, IOException
	 * @return Returns the object modification command.
	 */
	public Command importFile(File file,
							  Scenario scenario)
					throws Exception, IOException {
		// Reaching this is a caller error; appliesToScenario() must be checked first.
		DebugHelper.debugAssert(false, "Method importFile() cannot be called on " +
				"PropertyTypeImporter class. Call appliesToScenario() before " +
				"attempting to call importFile().");
		return null;
	}

	/**
	 * This method imports Property Types from a text file into a Library.
	 *
	 * @param file File containing the Properties to be imported.
	 * @param library Library into which the Properties should go.
	 * @exception Exception, IOException
	 * @return Returns the object modification command.
	 */

	public Command importFile(File file,
							  Library library)
					throws Exception, IOException {

		// Initializations
		MessageAccumulator errAcc = null;
		MessageAccumulator warnAcc = null;
		Object objArray[];

		try {
			// Check that this Importer applies to a Library
			if (!appliesToLibrary()) {
				throw new Exception("This importer cannot be used with a library");
			}

			// Initialize the MessageAccumulator objects for capturing messages
			// about the import.
			errAcc = new MessageAccumulator(2);
			// Both accumulators are created per call, so messages never carry over between
			// imports.
			warnAcc = new MessageAccumulator(1);

			// Read Propertys from the file. If there are no errors/problems with the read,
			//  then add the Properties to the Library.
			Array newObjs = readFile(file, library, errAcc, warnAcc);
			DebugHelper.printDebugMsg(2, "readFile() returned: " + newObjs);
			// All or nothing: any error, or no new types at all, shows the errors and returns
			// null, and nothing is added.
			if (errAcc.haveMessages() || newObjs == null || newObjs.size() == 0) {
				errAcc.showSummaries(name + " Errors");
				return null;
			}
			// Warnings are shown only when the import goes ahead.
			if (warnAcc.haveMessages()) {
				warnAcc.showSummaries(name + " Warnings");
			}
			objArray = new Object[newObjs.size()];
			newObjs.copyTo(objArray);

		} catch (TRIMException te) {
			// This compares the exact message text, so any change to that wording turns this case
			// into a rethrow.
			if (te.getMessage().equals("Error count too high for importer.")) {
				errAcc.showSummaries(name + " Errors");
				return null;
			} else {
				// Re-throw the exception
				throw te;
			}
		} catch (Error err) {
			// Keeps only the Error's message.
			throw new TRIMException(err.getMessage());
		}
		// The library is not changed here; the returned AtomicCommand carries the new objects to
		// the caller.
		Command consCmd = new AtomicCommand(library, "addCmd", objArray,
				Boolean.FALSE);
		return consCmd;
	}

	/**
	 * This method reads in property defs from the file.
	 *
	 * @param file File specified by the user as containing the property
	 *          definitions to be imported.
	 * @param library Library whose existing property types are checked
	 *          against the ones read in.
	 * @param errAcc MessageAccumulator used to note errors encountered during
	 *          read.
	 * @param warnAcc MessageAccumulator used to note warnings encountered
	 *          during read.
	 * @return Returns an array of all of the property Types read in successfully.
	 * @exception IOException, FileNotFoundException, ParseException, TRIMException,
	 *              Exception
	 */
	Array readFile(
			File file,
			Library library,
			MessageAccumulator errAcc,
			MessageAccumulator warnAcc)
					throws IOException, FileNotFoundException, ParseException,
					TRIMException, Exception {

		// Open the file
		FileReader fr = null;

		// Tab, matching PropertyTypeExporter's output.
		final String delim = "\t";

		try {
			fr = new FileReader(file);
			BufferedReader bf = new BufferedReader(fr);

			boolean dataGood = true;

			String thisLine = bf.readLine();

			// Parse the column headers and store them in an array
			Array headerText = new Array();  // list of column header strings

			if (thisLine != null) {
				// Delimiters are not returned here, so empty header cells take no index. For
				// "Property Type\t\tData Type", Data Type gets index 1 while data rows count it as
				// column 2.
				StringTokenizer strTok = new StringTokenizer(thisLine, delim);
				while (strTok.hasMoreElements()) {
					String nextString = strTok.nextToken();
					headerText.add(nextString);
				}
			}

			// Locate (index) each of the columns
			int ptypeCol = headerText.indexOf("Property Type");
			// Headers may come in any order and extra columns are ignored. The names must match
			// exactly, case included.
			int dtypeCol = headerText.indexOf("Data Type");
			int unitsCol = headerText.indexOf("Units");
			int defCol = headerText.indexOf("Default");
			int minCol = headerText.indexOf("Min");
			int maxCol = headerText.indexOf("Max");
			int descCol = headerText.indexOf("Description");

			// if any one of the column headers is missing, throw an exception
			if ((ptypeCol < 0) || (dtypeCol < 0) || (unitsCol < 0) ||
					(defCol < 0) || (minCol < 0) || (maxCol < 0) ||
					(descCol < 0)) {
				// An empty file, or one missing any of the seven headers, aborts the whole read.
				throw new TRIMException(
						"The following column headers must be on the first line " +
						"of the file:\n\rProperty Type, Data Type, Units, " +
						"Default, Min, Max, Description");
			}
			// get existing property Types for checking
			GUIObservable currTypes[] = library.getObjects(
					"gov.zenleza.trim.property.PropertyType");

			Array newObjs = new Array();

			int pt = 0;  // First is zero, not 1
			thisLine = bf.readLine();
			while (thisLine != null) {
				String ptypeName = null;
				String dtype = null;
				String units = null;
				String def = null;
				String min = null;
				String max = null;
				String desc = null;

				// For each non-delimiter, determine the column (index) and
				//  store the value in the appropriate place.
				StringTokenizer strTok = new StringTokenizer(thisLine, delim, true);
				// Delimiters come back as tokens, so i counts tabs and an empty field leaves its
				// value null. With headers Property Type, Data Type, Units, Default, the row
				// "Kd\tDouble\t\t5" gives name Kd, data type Double, no units and default 5.
				int i = 0;
				while (strTok.hasMoreElements()) {
					String nextString = strTok.nextToken();

					// If the string is a delimiter, simply increase the column count.
					//  Otherwise trim the string and check its column value to determine
					//  which variable the value should be stored in.
					if (nextString.equals(delim)) {
						i++;
						continue;
					} else {
						// A whitespace-only cell becomes "" rather than null, so it passes the
						// null checks below.
						nextString = nextString.trim();
						if (i == ptypeCol) {
							ptypeName = nextString;
						} else if (i == dtypeCol) {
							dtype = nextString;
						} else if (i == unitsCol) {
							units = nextString;
						} else if (i == defCol) {
							def = nextString;
						} else if (i == minCol) {
							min = nextString;
						} else if (i == maxCol) {
							max = nextString;
						} else if (i == descCol) {
							desc = nextString;
						}
						continue;
					}
				} // end of parsing a line

				// A blank line has no name either, so it is reported as an error and blocks the
				// whole import.
				if (ptypeName == null) {
					errAcc.add("No property type name", "Missing Property type name on line " +
							pt);
				} else if (Library.isStandardPropertyName(ptypeName)) {
					// Standard names give only a warning, and the row is skipped.
					warnAcc.add("Standard property type", ptypeName + " is a standard property type defined in the system; " + "info will be ignored");
				} else if (dtype == null) {
					errAcc.add("No Data Type", "Missing Data type value for property type " + ptypeName);
				} else {
					// "FloatingPoint" is accepted as an alias so that exported files read back.
					if (dtype.equals("FloatingPoint")) {
						dtype = "Double";
					}
					// Units are kept only for Double and Integer types.
					if (!dtype.equals("Double") &&
						!dtype.equals("Integer")) {
						units = "";
					}
					// Constructor failures are recorded against the row and reading continues, so
					// one pass collects every error.
					try {
						// Create a new PropertyType and add it to the array of newObjs.
						PropertyType ptype = new PropertyType(ptypeName,
								desc,
								dtype,
								def,
								units,
								max,
								min,
								true);

						// Check that this is not an already existing property type
						boolean foundPtype = false;
						// Types already in the library are checked here; earlier rows of this
						// file are checked below.
						for (int t = 0; t < currTypes.length &&
								!foundPtype; t++) {
							// Case-insensitive, so "KD" clashes with an existing "Kd".
							if (currTypes[t].getName().equalsIgnoreCase(ptypeName)) {
								// ptype already exits; set foundPtype to true & end loop
								foundPtype = true;
							}
						}
						boolean dupInFile = false;
						for (int t = 0; t < newObjs.size() && !dupInFile; t++) {
							if (((GUIObservable) newObjs.at(t)).getName().equalsIgnoreCase(ptypeName)) {
								dupInFile = true;
							}
						}
						if (foundPtype) {
							// ptype already exists; record an error
							errAcc.add("Existing Property Type", "The property type " + ptypeName +
									" already exists in the library;" +
									" remove it, then import again");
						} else if (dupInFile) {
							errAcc.add("Duplicate Property Type", "The property type " + ptypeName +
									" is listed more than once in the file");
						} else {
							newObjs.add(ptype);
						}
						pt++;
					} catch (Exception exc1) {
						errAcc.add(exc1.getClass().getName(), "For " + ptypeName + " " + exc1.getMessage());
					}
				}
				thisLine = bf.readLine();
			}

			// Return the array of output values
			return newObjs;

		} catch (Exception e) {
			throw e;
		} finally {
			// Close the file
			if (fr != null) {
				// Closing the FileReader releases the file on success or failure; the
				// BufferedReader only wraps it.
				fr.close();
			}
		}
	}
}
