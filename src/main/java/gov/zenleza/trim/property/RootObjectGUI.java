package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.pluggable.Importer;
import gov.zenleza.trim.util.Chooser;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GenericFileFilter;

import java.io.File;

import javax.swing.JFileChooser;

public class RootObjectGUI {
	private static File dataDir = null;
	private static Class myClass;
	private static String dirSeparator = File.separatorChar == '\\' ? "\\" : "/";
	private static CommandSource cmdSource = DefaultCommandSource.get();

	static {
		try {
			// The class is looked up by name once at class load. On failure the error is reported
			// and getMyClass returns null.
			myClass = Class.forName("gov.zenleza.trim.property.RootObjectGUI");
		} catch (Exception exc) {
			DefaultCommandSource.get().notify("Error getting RootObjectGUI class", exc.toString(),
				CommandSource.ERROR);
		}
	}

	/**
	 * Get the Class object for this class
	 */
	public static Class getMyClass() {
		return myClass;
	}

	/**
	 * Create a directory (if it doesn't already exist) under the user's TRIM directory to use as the default location where TRIM data is saved.
	 * @return a File object corresponding to the data directory
	 */
	public static File getDataDirectory() throws Exception {
		// Check if the dataDir hasn't been set yet and that there is a user directory set.
		if (dataDir == null) {
			// The result is cached in dataDir only when a user path exists.
			File userDir = Main.getUserPath();

			// The temp directory is not cached, so this notice repeats on every call until a user
			// path is set.
			if (userDir == null) {
				String tempDir = new String(
					(File.separatorChar == '/') ? "/tmp" : "\\temp");
				cmdSource.notify("No User Directory", 
					"No TRIM User Directory is available - using " + tempDir + "\n" 
					+ "Please set one using File/Preferences",
					CommandSource.WARNING);
				return new File(tempDir);
			}

			// Check if the data directory exists and create it if needed.
			dataDir = new File(userDir, "data");

			// A failed mkdir is not reported, so the returned directory may still not exist.
			if (!dataDir.isDirectory()) {
				dataDir.mkdir();
			}
		}
		return dataDir;
	}

	/**
	 * Method that asks for the file to save a RootObject in by displaying a file chooser
	 * filtered to only show ".extension" files to the user.
	 * @param ro The RootObject that is being saved
	 */
	public static File getSaveFileName(RootObject ro) throws Exception {
		String title = "Save " + ro.getReadableClassName(false);
		String initialFileName = ro.getName();
		String extension = ro.getFileExtension();
		String description = "TRIM " + ro.getReadableClassName(true);
		return getNewFile(title, description, initialFileName, extension);

	}

	/**
	 * Method that will use a filter to choose a new file to save a root object to disk in.
	 * @param saveDialogTitle a <code>String</code> that contains the title of the file save 
	 * dialog.
	 * @param filterDescriptor a <code>String</code> that contains a description of the library
	 * type to use when constructing the name of a filter for the dialog
	 * @param initialFileName a <code>String</code> that contains the name of a file to 
	 * suggest to the user that is the basis for the file being saved
	 * @param fileExtension a <code>String</code> that contains the extension to use for the file
	 * being saved
	 * @return a <code>File</code> object corresponding to the file that was chosen
	 */
	public static File getNewFile(String saveDialogTitle, String filterDescriptor,
		String initialFileName, String fileExtension) throws Exception {
		File retval = null;
		JFileChooser saveChooser = null;
		File dataDirectory = getDataDirectory();
		// A non-empty initial name makes the dialog open on that file inside the data directory.
		// Otherwise it opens on the directory itself.
		if (initialFileName != null && initialFileName.length() > 0) {
			saveChooser = new JFileChooser(new File(dataDirectory, initialFileName));
		} else {
			saveChooser = new JFileChooser(dataDirectory);
		}

		//Construct the filter from the description and extension.
		String description = filterDescriptor + " Files (*." + fileExtension + ")";
		GenericFileFilter filter = new GenericFileFilter(description, fileExtension);
		saveChooser.addChoosableFileFilter(filter);

		//Show a save dialog and get the filename that was chosen.
		int selection =
			saveChooser.showDialog(MainGUI.getMainGUI(), saveDialogTitle);
		if (selection == JFileChooser.APPROVE_OPTION) {
			retval = saveChooser.getSelectedFile();

			//Check if the name that was chosen isn't a directory. If it isn't a directory then make sure it has the 
			//appropriate .extension file extension
			if (!retval.isDirectory()) {
				// A chosen name without the extension gets it appended. For example, "run1" with
				// extension "lib" becomes "run1.lib". This happens before the existence check, so
				// the overwrite prompt tests the final name.
				if (!filter.accept(retval)) {
					retval = new File(retval.getPath() + "." + fileExtension);
				}

				//Check if the file already exists and ask to overwrite it.
				if (retval.exists()) {
					int answer =
						DefaultCommandSource.get().selectOption(
							"File already exists",
							"Would you like to overwrite " + retval,
							CommandSource.YES_NO,
							CommandSource.NO);
					// An answer of NO, the default passed to selectOption, abandons the save.
					// The caller gets null, the same as a cancelled dialog.
					if (answer == CommandSource.NO) {
						return null;
					}

				} else if (!retval.getParentFile().canWrite()) {
					cmdSource.notify("File is not Writable",
						"The selected file is not writable\n\n"
							+ retval.getAbsolutePath(),
						CommandSource.ERROR);
					return null;
				}
				// The remembered directory changes only after a usable file name is accepted.
				// Later dialogs then open where the last save went.
				setDataDirectory(retval);

			} else {
				// Choosing a directory counts as no choice.
				retval = null;
			}

		}
		return retval;
	}

	/**
	 * Method that saves a RootObject to disk either by using the current name or by 
	 * prompting for a file name to save the object under.
	 */
	public static CommandResult saveRootObjectCmd(RootObject ro, Boolean getNewName)
		throws Exception {
		File saveFile = ro.getFile();
		File newFile = null;
		// The user is prompted when a new name is forced or when the object has never been saved.
		if (getNewName.booleanValue() || saveFile == null) {

			//Prompt the user for a filename to save the root object under.
			newFile = getSaveFileName(ro);
			if (newFile == null) {

				//If the user cancelled the file choose return with nothing to undo.
				return new CommandResult(null, null, false);
			}
		}
		String objectClass = ro.getReadableClassName(false);
		CommandResult result = null;
		// Save failures are reported here and become an unsuccessful result. Only exceptions from
		// the file dialog reach the caller.
		try {
			if (newFile != null) {
				result = ro.saveAsCmd(newFile);

			} else if (saveFile != null) {
				//newFile was null, so saveFile must not be null, so save normally.
				result = ro.saveCmd();
			}

		} catch (Exception exc) {
			DebugHelper.printThrowable(exc);
			DefaultCommandSource.get().notify(
				"Error saving " + objectClass,
				"The file could not be saved.\n\n" + exc.toString(),
				CommandSource.ERROR);
		}

		if (result == null) {
			result = new CommandResult(null, null, false);
		}
		return result;
	}

	/**
	 * Method that instantiates a new exporter of the class of one that is chosen from a 
	 * list of known exporters. If only one exporter exists then it is automatically
	 * chosen. The method returns null if no exporter is chosen.
	 * @param forScenario an <code>boolean</code> true if a scenario is being exported
	 * @param forLibrary an <code>boolean</code> true if a library is being exported
	 * @return a new instantiation of a <code>Exporter</code> class
	 */
	public static Exporter getExporter(boolean forScenario, boolean forLibrary) throws Exception {
		Array exporters = Exporter.getKnownExporters(forScenario, forLibrary);
		Exporter exporter = null;
		// A single known exporter is used without showing the chooser. An empty list still goes to
		// the chooser.
		if (exporters.size() == 1) {
			exporter = (Exporter) exporters.at(0);
		} else {
			Array chosenExporter =
				Chooser.choose("Choose Exporter", "Choose an exporter", exporters, false);
			// No selection, or more than one selection, returns null.
			if (chosenExporter == null || chosenExporter.size() != 1) {
				return null;
			}
			exporter = (Exporter) chosenExporter.at(0);
		}

		if (exporter == null) {
			return null;
		} else {
			// A fresh instance is built from the chosen exporter's class, so the registered
			// exporter is never used directly. Each exporter class therefore needs an accessible
			// no-argument constructor.
			return (Exporter) exporter.getClass().newInstance();
		}
	}

	/**
	 * Method that returns an importer that is chosen from a list of known importers.
	 * If only one importer exists then it is automatically chosen. The method returns
	 * null if no importer is chosen or the importers could not be loaded.
	 * @param forScenario an <code>boolean</code> true if the return value will be used to import a scenario
	 * @param forLibrary an <code>boolean</code> true if the return value will be used to import a library
	 * @return the chosen <code>Importer</code>
	 */
	public static Importer getImporter(boolean forScenario, boolean forLibrary) throws Exception {
		Importer importer = null;
		try {
			Array importers = Importer.getKnownImporters(forScenario, forLibrary);
			if (importers.size() == 1) {
				// Unlike getExporter, this returns the registered importer object itself, not a
				// new instance.
				importer = (Importer) importers.at(0);
			} else {
				Array chosenImporter =
					Chooser.choose("Choose Importer", "Choose an importer", importers, false);
				if (chosenImporter == null || chosenImporter.size() != 1) {
					return null;
				}
				importer = (Importer) chosenImporter.at(0);
			}
		} catch (Exception exc) {
			DebugHelper.printThrowable(exc);
			cmdSource.notifyOfException("Error Loading Importers", exc, CommandSource.ERROR);
		}
		return importer;
	}

	/**
	 * Method that sets the dataDirectory prefix to the directory of the given file,
	 * or to the given file itself if it is a directory.
	 */
	public static void setDataDirectory(File chosenFile) {
		// For a file, its parent becomes the data directory. For example, "/home/u/data/a.lib"
		// gives "/home/u/data".
		if (chosenFile.isDirectory()) {
			dataDir = chosenFile;
		} else {
			dataDir = new File(chosenFile.getParent());
		}
	}

}
