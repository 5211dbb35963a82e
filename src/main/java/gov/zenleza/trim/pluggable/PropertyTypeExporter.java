package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;

import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.ObjectChooser;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * This class exports property types to a tab-delimited text file.
 *
 */
public class PropertyTypeExporter extends Exporter {

		/**
		 * Opened in exportObjects and shared with export(PropertyType), which writes one row per
		 * call.
		 */
		protected BufferedWriter outputStream;

		protected static final int LINE_LENGTH = 75;

	    private static final int EXPORTER_VERSION = 1;


	/**
	 * Class constructor.
	 */
	public PropertyTypeExporter() {
		super("Property Type Exporter");
	}


	/**
	 * This method returns the file extension used by files in the format for
	 * this Exporter.
	 *
	 * @return Returns the file extension.
	 */
	public String getFileExtension() {
		return "txt";
	}


	/**
	 * This method returns a string describing the type of file exported by this
	 * Exporter.
	 *
	 * @return Returns the file type description.
	 */
	public String getFileTypeDescription() {
		return "Text ";
	}



	/**
	 * This method exports property types.
	 *
	 * @param initialDir String that is the initial directory to open when
	 *          exporting.
	 * @param objects Array of objects to be exported.
	 * @exception Exception
	 * @return Returns true if the objects were exported, false otherwise.
	 */
	public boolean exportObjects(String initialDir,
								 Array objects)
			throws Exception {

		// Get the file into which the data will be put
		File exportFile = RootObjectGUI.getNewFile("Export Property Types",
				getFileTypeDescription(),
				"",
				getFileExtension());

		// Write the object(s) to the file.
		if (exportFile != null) {
			exportObjects(objects, exportFile);
			return true;
		}
		return false;
	}

	/**
	 * This method exports property types.
	 *
	 * @param objects Array of objects to be exported.
	 * @param exportFile File to write the output to.
	 * @exception Exception
	 */
	protected void exportObjects(Array objects, File exportFile)
			throws Exception {

		// (Re)initialize a MessageAccumulator for holding any messages
		//  generated during the export
		warnAcc = new MessageAccumulator(1);   // Warning messages

		// An existing file is truncated and written in the platform default encoding.
		FileOutputStream fos = new FileOutputStream(exportFile);
		OutputStreamWriter osw = new OutputStreamWriter(fos);

		outputStream = new BufferedWriter(osw);

		// Write the column headers
		String headerLine = "Property Type" + delim +
				"Data Type" + delim +
				"Units" + delim +
				"Default" + delim +
				"Min" + delim +
				"Max" + delim +
				"Description";
		outputStream.write(headerLine);
		outputStream.newLine();

		// Write the object(s) to be exported
		ArrayIterator i = objects.begin();
		while (!i.atEnd()) {
			// An ObjectChooser contributes all of its PropertyType objects. Any other object that
			// is not a PropertyType stops the export with a TRIMException after the header and
			// earlier rows are already written.
			if (i.get() instanceof ObjectChooser) {
				// possibly select some property types
				GUIObservable propertyTypes[] =
						((ObjectChooser) i.get()).
						getObjects("gov.zenleza.trim.property.PropertyType");
				for (int pt = 0; pt < propertyTypes.length; pt++) {
					export((PropertyType) propertyTypes[pt]);
				}
			} else {
				Object o = i.get();

				if (o instanceof PropertyType) {
					export((PropertyType) i.get());
				} else if (o instanceof GUIObservable) {
					throw new TRIMException(
							"Property Types cannot be exported from objects of type " +
							((GUIObservable) i.get()).getReadableClassName(false));
				} else {
					throw new TRIMException(
							"Property Types cannot be exported from objects of class " +
							i.get().getClass().getName());
				}
			}
			i.advance();
		}  // This is the end of the writing of the Objects

		outputStream.close();

		// Write the message accumulator data, if necessary
		if (warnAcc.haveMessages()) {
			warnAcc.showSummaries(name + " Warnings");
		}
	}

	/**
	 * This method overrides a more general method in order to write only
	 * certain things.
	 *
	 * @param object GUIObservable to be exported.
	 * @exception Exception
	 */
	public void export(PropertyType object)
			throws Exception {

		outputStream.write(object.getName());
		outputStream.write(delim);
		String dt = object.getPropertyClassName();
    // Written as "FloatingPoint"; PropertyTypeImporter maps that back to "Double".
    if(dt.equals("Double"))
       dt = "FloatingPoint";
		outputStream.write(dt);
		outputStream.write(delim);
		outputStream.write(object.getUnitsName());
		outputStream.write(delim);

		// Category and class fields
		if (writeClassAndCategory) {
			// Only reached when writeClassAndCategory is set. It is false and never set in this
			// class, so rows keep to the seven header columns.
			String cat = object.getCategoryAsString();
			if (cat != null && !cat.trim().equals("")) {
				outputStream.write(cat);
			}
			outputStream.write(delim);
			String cls = object.getClassAsString();
			if (cls != null && !cls.trim().equals("")) {
				// get last tokenized string
				if (cls.indexOf(".", 0) > -1) {
					// Keeps the part after the last dot, so "a.b.Cls" becomes "Cls".
					int lastDot = cls.lastIndexOf(".");
					cls = cls.substring(lastDot+1, cls.length());
				}
			}
			outputStream.write(cls);
			outputStream.write(delim);
		}

		// A null or blank value leaves an empty field. The delimiter is still written so later
		// columns stay aligned.
		String def = object.getDefaultAsString();
		if (def != null && !def.trim().equals("")) {
			outputStream.write(def);
		}
		outputStream.write(delim);
		String min = object.getMinimumAsString();
		if (min != null && !min.trim().equals("")) {
			outputStream.write(min);
		}
		outputStream.write(delim);
		String max = object.getMaximumAsString();
		if (max != null && !max.trim().equals("")) {
			outputStream.write(max);
		}
		outputStream.write(delim);
		outputStream.write(object.getDescription().trim());
		// The trailing tab after the description is counted by the importer as one more, empty
		// column.
		outputStream.write(delim);
		outputStream.newLine();
	}

	private MessageAccumulator warnAcc = null;
	private static boolean writeClassAndCategory = false;
	/**
	 * Tab, the same delimiter PropertyTypeImporter splits on.
	 */
	private String delim = "\t";

}
