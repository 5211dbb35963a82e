package gov.zenleza.trim.main;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.RunController;
import gov.zenleza.trim.fate.RunFile;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.fate.SimulationOutcome;
import gov.zenleza.trim.pluggable.RunParser;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.TRIMProgressBar;
import gov.zenleza.trim.util.WaitCursorEventQueue;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/*******************************************************************************
 * TRIM.FaTE Main class - Kickoff point of application.
 ******************************************************************************/
public class Main {

	/* preferences properties */
	public static Properties TRIMPreferences;
	
	/* default TRIM preferences (used if the real thing isn't available) */
	private static Properties defaultTRIMPreferences;

	/* the preferences filename and path */
	private static String preferencesPath = System.getProperty("user.home")
			+ File.separator + "TRIM.ini";
	private static final String TRIMDirectory = "TRIM";
	private static File preferencesFile;

	/* is there a GUI? command line arguments can turn it off */
	private static boolean haveGUI = false;

	// =============================================================================
	// Things for command line arguments
	// =============================================================================

	/* the user's TRIM path, general scenario definition file path */
	private static File userPath = null;

	/* the base TRIM.FaTE path */
	private static File trimPath = null;

	/* flag for the end of line character for whatever platform */
	public static final String ENDLINE = System.getProperty("line.separator");

	/* flag for the file separator for whatever platform */
	public static final String FILESEP = System.getProperty("file.separator");

	/* the version string for this release */
	private static final String versionString = "3.6.2 - 11/3/2005";

	/* the name of the user's guide file */
	public static final String USERGUIDENAME = "TRIM.FaTE Computer Framework Guide";
	
	/* project filename to show on command line */
	private static String projectFileName = null;

	/* fate scenario name to show on command line */
	private static String fateScenarioName = null;

	/* fate scenario properties file name to load */
	private static String propertiesFile = null;

	/* run scenario then exit on command line */
	private static boolean runThenExit = false;

	/* run the scenario on command line */
	private static boolean doRun = false;

	/* show the UI on command line */
	private static boolean wantGUI = false;

	/* verify the model only on command line */
	private static boolean doVerify = false;

	/* the optional input project to do a run or verify on */
	private static Project openedProj = null;

	/* the optional input scenario, found in the input project, to do a run or
	 * verify on */
	private static Scenario fateScenario = null;

	/* the reference to the MainGUI object */
	private static MainGUI theGUI = null;

	/* the command line arguments */
	private static String[] args = null;

	// =============================================================================
	// TRIM.FaTE usage:
	//		-prefs prefspathname -project projectname -fatescenario scenarioname 
	//		-propsfile propertiesfile -run true|false -runthenexit true|false -verify true|false -showgui true|false
	// =============================================================================
	public static final String USAGE = 
		  "\nValid arguments are: -prefs user_preferences_file\n"
		+ "-project project_file -fatescenario scenario_name -propsfile propertiesfile\n"
		+ "-run true|false -runthenexit true|false -verify true|false -showgui true|false";

	//	 ============================================================================
	//	 main function of the application - Kickoff point of entire application
	//	 ============================================================================
	public static void main(String[] inputArgs) {

		String errorMessage = null;
		// Stored in the static field because getValueForArg reads the values from it.
		args = inputArgs;
		// process the command line arguments
		if (args.length > 0) {
			processCommandLineArgs(args);
		}
		// default to showgui=true unless some other command line
		// has been specified
		if (!doRun && !runThenExit) {
			wantGUI = true;
		}
		
		// The defaults must exist before the Properties object that falls back on them is created.
		// Lookups that miss in the loaded file use these defaults.
		setDefaultPreferences();
		TRIMPreferences = new Properties(defaultTRIMPreferences);
		
		try {
			// This must follow the assignment above, because setPreferences loads into the
			// TRIMPreferences field itself. A read failure ends the program with status 1.
			setPreferences(TRIMPreferences, preferencesPath);
		} catch (Exception exc) {
			System.err.println(exc.getMessage());
			System.exit(1);
		}

		// open project (and scenario) if run or verify was specified
		if ((doRun || runThenExit || doVerify || fateScenarioName != null)) {
			// openProject exits when no -project was given, so every one of these flags requires
			// -project.
			openProject();
		}

		if (wantGUI) {
			// Without a GUI, a -verify with no run only opens the project.
			openGUI();
		} else if (doRun || runThenExit) {
			performRunWithoutGUI();
		}
	}

	/***************************************************************************
	 * Gets commandline arguments and places them in the appropriate fields
	 * 
	 **************************************************************************/
	private static void processCommandLineArgs(String[] args) {
		int size = args.length;
		for (int i = 0; i < size; i++) {
			if (args[i].equalsIgnoreCase("-prefs")) {
				// Each option consumes the next argument as its value. getValueForArg exits when
				// that value is missing.
				i++;
				preferencesPath = getValueForArg(i, false, "-prefs");
			} else if (args[i].equalsIgnoreCase("-run")) {
				i++;
				doRun = Boolean.valueOf(getValueForArg(i, true, "-run"))
						.booleanValue();
			} else if (args[i].equalsIgnoreCase("-runthenexit")) {
				i++;
				runThenExit = Boolean.valueOf(
						getValueForArg(i, true, "-runthenexit")).booleanValue();
			} else if (args[i].equalsIgnoreCase("-verify")) {
				i++;
				doVerify = Boolean.valueOf(getValueForArg(i, true, "-verify"))
						.booleanValue();
			} else if (args[i].equalsIgnoreCase("-showgui")) {
				i++;
				wantGUI = Boolean.valueOf(getValueForArg(i, true, "-showgui"))
						.booleanValue();
			} else if (args[i].equalsIgnoreCase("-project")) {
				i++;
				projectFileName = getValueForArg(i, false, "-project");
			} else if (args[i].equalsIgnoreCase("-fatescenario")) {
				i++;
				fateScenarioName = getValueForArg(i, false, "-fatescenario");
			} else if (args[i].equalsIgnoreCase("-propsfile")) {
				i++;
				propertiesFile = getValueForArg(i, false, "-propsfile");
			} else {
				// Any unrecognised argument, including a stray value, ends the program with status
				// 1.
				DefaultCommandSource.get().notify(
						"Unknown command line argument",
						"The command line argument " + args[i]
								+ " was not recognized." + USAGE,
						CommandSource.ERROR);
				System.exit(1);
			}
		}
	}

	/***************************************************************************
	 * returns the value of the command line argument or gives an error message
	 * 
	 **************************************************************************/
	private static String getValueForArg(int i, boolean valueIsBoolean,
			String argName) {
		String value = null;
		if (i < args.length) {
			// get the value
			value = args[i];
			// Boolean options accept only true or false, in any letter case. Anything else exits
			// with status 1.
			if (valueIsBoolean
					&& (!value.equalsIgnoreCase("true") && !value
							.equalsIgnoreCase("false"))) {
				DefaultCommandSource.get().notify(
						"Invalid value",
						"The value of argument " + argName
								+ " must be true or false",
						CommandSource.ERROR);
				System.exit(1);
			}
		} else if (valueIsBoolean) {
			DefaultCommandSource.get().notify(
					"No value provided",
					"No value was provided for command line argument "
							+ argName
							+ ".\nThe value should be true or false" + USAGE,
					CommandSource.ERROR);
			System.exit(1);
		} else {
			DefaultCommandSource.get().notify(
					"No value provided",
					"No value was provided for command line argument "
							+ argName + USAGE,
					CommandSource.ERROR);
			System.exit(1);
		}
		return value;
	}

	/***************************************************************************
	 * Opens the project and libray if -project is defined on the command line
	 **************************************************************************/
	private static void openProject() {

		boolean didRun = false;

		// get the project file name and load the project, if -project was
		// defined
		// on command line
		if (projectFileName == null) {
			System.err
					.println("The Project file must be specified in order to perform a run or verify.");
			System.exit(1);
		}

		// A run needs a scenario name; a verify can proceed without one.
		if ((doRun || runThenExit) && fateScenarioName == null) {
			System.err
					.println("The Scenario name must be specified before it can be run.");
			System.exit(1);
		}

		File pf = null;
		pf = new File(projectFileName);
		if (!pf.exists()) {
			System.err.println("The Project file '" + pf.getAbsolutePath()
					+ "' could not be found.");
			System.exit(1);
		}
		if (!pf.canRead()) {
			System.err.println("The Project file '" + pf.getAbsolutePath()
					+ "'cannot be read.");
			System.exit(1);
		}
		try {
			openedProj = Project.loadProject(pf);
			openedProj.openLibraries();

			// get the scenario associated with this project, if -fatescenario
			// was defined on command line
			fateScenario = null;
			if (fateScenarioName != null) {
				Array scenarios = openedProj.getScenarios();
				for (int i = 0; i < scenarios.size(); ++i) {
					Scenario s = (Scenario) scenarios.at(i);
					// Scenario names match case-insensitively, and the first match wins.
					if (fateScenarioName.equalsIgnoreCase(s.getName())) {
						fateScenario = s;
						break;
					}
				}
				if (fateScenario == null) {
					System.err.println("The Scenario '" + fateScenarioName
							+ "' could not be found in the Project '"
							+ openedProj.getName() + "'.");
					System.exit(1);
				}
			}
			return;
		} catch (Exception e) {
			// On a load failure the error is printed; startup continues unless a run was requested.
			System.err.println(e.getMessage());
			e.printStackTrace();
			if (doRun || runThenExit) {
				System.exit(1);
			}
		}
		return;
	}

	/***************************************************************************
	 * Opens the GUI if there is to be one
	 **************************************************************************/
	private static void openGUI() {

		haveGUI = true;

		// Create the main frame
		theGUI = new MainGUI(null);

		// The frame stays hidden while the project and scenario windows are created, and is shown
		// only after the properties file is applied.
		theGUI.hide();

		// show the project and scenario given on the command line, if any
		if (openedProj != null) {
			openedProj.showGUI(openedProj);
		}
		if (fateScenario != null) {
			fateScenario.showGUI(openedProj);
		}

		/* load the properties from a Run properties file, if defined */
		loadPropertiesFile();

		// show the frame
		theGUI.show();

		// do a run for the scenario, if -run or -runthenexit was defined on
		// command line
		if (doRun || runThenExit) {
			fateScenario.doSimulation(doVerify);
		}

		// determine if any error messages should be displayed for this run
		if (runThenExit) {

			// print the results of the scenario's run
			SimulationOutcome outcome = fateScenario.getFateSimulation()
					.getOutcome();
			// The return value is true when the run had errors. It selects exit status 1 instead
			// of 0.
			boolean runHasErrors = outcome.printResultsForRun(0);

			// exit after run, if that was specified
			if (runThenExit) {
				if (runHasErrors) {
					System.exit(1);
				} else {
					System.exit(0);
				}
			}
		}
	}

	/***************************************************************************
	 * loads the properties from a Run properties file for scenario. The
	 * properties file can be loaded whether or not the scenario is being run.
	 **************************************************************************/
	private static void loadPropertiesFile() {

		if (propertiesFile != null) {
			// Pass an empty String for the run name so that all properties are
			// displayed
			RunController rc = new RunController("", fateScenario);
			System.out.println("Overriding properties from file "
					+ propertiesFile);
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						propertiesFile));
				RunParser parser = new RunParser(reader);
				MessageAccumulator errAcc = new MessageAccumulator(CommandSource.ERROR);
				MessageAccumulator warnAcc = new MessageAccumulator(CommandSource.WARNING);
				RunFile runFile = parser.runFile(fateScenario, errAcc, warnAcc);
				runFile.setNameCmd(propertiesFile);
				rc.overridePropertiesAndLinksCmd(runFile, new int[1]);
			} catch (Exception e) {
				DefaultCommandSource.get().notifyOfException(
						"Error overriding Properties", e,
						CommandSource.ERROR);
				// Without a GUI, a failed property override ends the program with status 1. With a
				// GUI, the user sees the message and work continues.
				if (!haveGUI) {
					System.exit(1);
				}
			}
		}
	}

	/***************************************************************************
	 * Perform simulation Command handles threading
	 **************************************************************************/
	private static void performRunWithoutGUI() {

		/* load the properties from a Run properties file, if defined */
		loadPropertiesFile();

		fateScenario.setSimulationType(Scenario.IN_NORMAL_RUN);
		SimulationOutcome outcome = new SimulationOutcome(fateScenario
				.getName());

		// The outcome must list the simulation before the run is created, because
		// printResultsForRun reports on it afterwards.
		outcome.addSimulation(fateScenario.getName());
		try {
			Simulation.createSimulationCmd(fateScenario.getName(),
					fateScenario, new Boolean(true), new Boolean(true),
					new Boolean(false), outcome);
		} catch (Exception exc) {
			DefaultCommandSource.get().notifyOfException("Error running scenario",
					exc, CommandSource.ERROR);
		}
		EventQueue waitQueue = new WaitCursorEventQueue(10);
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(waitQueue);

		boolean runHasErrors = outcome.printResultsForRun(0);

		// exit after run, if that was specified
		if (runThenExit) {
			if (runHasErrors) {
				System.exit(1);
			} else {
				System.exit(0);
			}
		}
	}

	/**
	 * Load the preferences file.  Override the default user preferences with settings from file.
	 * Overwrite the current settings as necessary to include any settings specified on the command line.
	 */
	private static void setPreferences(Properties preferences, 
			String preferencesPath) throws Exception {
		System.out.println("Reading TRIM.FaTE user preferences from " + preferencesPath);
		preferencesFile = new File(preferencesPath);

		if (preferencesFile.exists()) {
			FileInputStream in = null;

			try {
				DebugHelper.printDebugMsg(DebugHelper.DBG_BASIC, "Reading preferences from "
						+ preferencesFile);
				in = new FileInputStream(preferencesFile);
				// Keys in the file override the defaults. If the file does not exist, only the
				// defaults apply and no error is raised.
				TRIMPreferences.load(in);
				/* If they are defined, use MySQL user and password from system properties too, as they override the preferences file */
				String username = System.getProperty("MYSQL_USER");
				String password = System.getProperty("MYSQL_PASSWORD");
				// The MySQL system properties override the file only when both are set. A user
				// alone, or a password alone, is ignored.
				if (username != null && password != null) { 
					TRIMPreferences.setProperty("MYSQL_USER", username);
					TRIMPreferences.setProperty("MYSQL_PASSWORD", password);
				}
			} catch (IOException e) {
				// The message carries the cause. main prints it and exits with status 1.
				throw new Exception("Could not read user preferences file: "
						+ e.getMessage());
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
			}
		}
		// This runs whether or not the file existed, so the path fields are filled from the
		// defaults at least.
		setPaths();
	}
		
	/* 
	 * Return the value of the named property, or null if it isn't found.
	 */
	public static String getProperty(String property) {
		return TRIMPreferences.getProperty(property);
	}
	
	/*
	 * Return the value of the named property, or defaultValue if the property isn't found.
	 */
	public static String getProperty(String property, String defaultValue) {
		return TRIMPreferences.getProperty(property, defaultValue);
	}
	/**
	 * Save the preferences file.
	 */
	static void savePreferences() {
		FileOutputStream out = null;
		// Refreshes trimPath and userPath from the current properties before they are written.
		setPaths();
		try {
			DebugHelper.printDebugMsg(DebugHelper.DBG_BASIC, "Writing preferences to "
					+ preferencesFile);
			out = new FileOutputStream(preferencesFile);
			// store writes only entries set explicitly on this object, so default values are not
			// saved to the file.
			TRIMPreferences.store(out,
					"TRIM Preferences -- Do not directly edit this file");
		} catch (IOException e) {
			DefaultCommandSource.get().notify("Error Saving Preferences",
					e.getMessage(), CommandSource.ERROR);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Sets default preference properties to be used.
	 */
	private static void setDefaultPreferences() {
		defaultTRIMPreferences = new Properties();
		// Fallback order: C:\TRIM, then ~/trim, then the file system root.
		File trimRoot = new File("C:\\TRIM");
		if (!trimRoot.isDirectory()) {
			trimRoot = new File(System.getProperty("user.home"), "trim");
			if (!trimRoot.isDirectory()) {
				// The root is "\" where the separator is a backslash, otherwise "/".
				String slash = (File.separatorChar == '\\') ? "\\" : "/";
				trimRoot = new File(slash);
			}
		}
		defaultTRIMPreferences.put("TRIMPath", trimRoot.toString());
		defaultTRIMPreferences.put("UserPath", (System.getProperty("user.home")
				+ File.separatorChar + TRIMDirectory).toString());
		defaultTRIMPreferences.put("MYSQL_USER", "root");
		defaultTRIMPreferences.put("MYSQL_PASSWORD", "");
		defaultTRIMPreferences.put("LastTRIMProject", "");
		defaultTRIMPreferences.put("LastTRIMLibrary", "");
	}
	
	/**
	 * Used by save operations to ensure changes to path settings are available elsewhere
	 */
	private static void setPaths() {

		File oldUserPath = userPath;
		File oldTrimPath = trimPath;
		// An empty value gives a File that is not a directory, so the previous path is kept. On
		// the first call that previous path is null.
		String trimPathName = getProperty("TRIMPath", "");
		String userPathName = getProperty("UserPath", "");
		
		trimPath = new File(trimPathName);
		userPath = new File(userPathName);
		
		/*
		 * Make sure paths refer to real directories. If not, revert to the
		 * original paths. Cannot use 'savePreferences' here, since it calls
		 * this method.
		 */
		if (!trimPath.isDirectory()) {
			trimPath = oldTrimPath;
		}

		if (!userPath.isDirectory()) {
			userPath = oldUserPath;
		}
	}
		
	/**
	 * Shut the program down with the given result code.
	 */

	public static void exitTRIM(int resultCode) {
		System.exit(resultCode);
	}

	/**
	 * wrapper function for MainGUI's obtainProgressBar() function. Returns
	 * a TRIMProgressBar which can be incremented to show progress and stop
	 * processes.
	 * 
	 * @return the new progress bar, or null if there is no GUI.
	 */
	public static TRIMProgressBar obtainProgressBar(long scalingFactor,
			long minimum, long maximum, int desiredSteps) {
		if (!Main.hasGUI()) {
			// Callers must handle null when there is no GUI.
			return null;
		}

		return MainGUI.getMainGUI().obtainProgressBar(scalingFactor, minimum,
				maximum, desiredSteps);
	}

	/**
	 * Changes the text in the status bar at the bottom of the MainGUI
	 */
	public static void setStatusBarText(String theText) {

		if (haveGUI) {
			MainGUI.getMainGUI();
			MainGUI.setStatusLabelText(theText);
		}
	}

	/**
	 * at any point of the application, we can now check if TRIM has a GUI or
	 * not
	 */
	public static boolean hasGUI() {
		return haveGUI;
	}

	/**
	 * returns the user path. By default this is "user.home"/TRIM
	 */
	public static File getUserPath() {
		return userPath;
	}

	/**
	 * return the full version string.
	 */
	public static String getVersionString() {
		return versionString;
	}

	/** return the trimPath. */
	public static File getTRIMPath() {
		return trimPath;
	}

	/**
	 * return the last TRIM Library opened.
	 */
	public static File getLastLibrary() {
		String libraryFileName = getProperty("LastTRIMLibrary", "");
		File libraryFile = new File(libraryFileName);

		if (libraryFile.isFile()) {
			return libraryFile;
		} else {
			return null;
		}
	}

	/**
	 * return the last TRIM Project opened.
	 */
	public static File getLastProject() {
		String projectFileName = getProperty("LastTRIMProject", "");
		File projectFile = new File(projectFileName);

		if (projectFile.isFile()) {
			return projectFile;
		} else {
			return null;
		}
	}

	/**
	 * set the last TRIM Library opened.
	 */

	public static void setLastLibrary(File lastLibrary) {

		/* the preferences file may have been moved to a bad place */
		if (lastLibrary.isFile() && Main.TRIMPreferences != null) {
			// Only an existing file is recorded, and the change is written to disk at once.
			TRIMPreferences.put("LastTRIMLibrary", lastLibrary.getPath());
			savePreferences();
		}
	}

	/**
	 * set the last TRIM Project opened.
	 */

	public static void setLastProject(File lastProject) {

		/* the preferences file may have been moved to a bad place. */
		if (lastProject.isFile() && Main.TRIMPreferences != null) {
			TRIMPreferences.put("LastTRIMProject", lastProject.getPath());
			savePreferences();
		}
	}

	/**
	 * Create all parent directories of 'file' that don't exist yet
	 */
	public static void createNeededSubdirectories(String file) {
		File f = new File(file);
		// Does nothing if the path already exists. Only the parent directories are created, never
		// the file itself.
		if (!f.exists()) {
			// collect all parent directories, outermost first, then create
			// those that don't exist yet
			Vector v = new Vector(20);
			for (f = f.getParentFile(); f != null; f = f.getParentFile()) {
				// Inserting at the front puts the outermost directory first. For example,
				// /a/b/c.txt gives [/, /a, /a/b]. Each mkdir then creates one level whose parent
				// already exists.
				v.insertElementAt(f, 0);
			}
			while (v.size() > 0) {
				f = (File) v.remove(0);
				if (!f.exists()) {
					f.mkdir();
				}
			}
		}
	}
}
