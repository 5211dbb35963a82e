package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.IsFile;
import gov.zenleza.mims.cse.parameter.ModuleFileNameReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.module.LegacyModule;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.FileMethods;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Exports a script (BAT file on Windows, csh script on UNIX) for executing
 * a legacy module execution, with input parameters set in environment
 * variables.  Input parameters set in control files are handled by the
 * subclass.
 * 
 * @see LegacyModuleCtrlFileScriptExporter
 */
public class LegacyModuleEnvVarScriptExporter {
	
	protected PrintWriter writer;
	protected Execution execution;
	protected ParameterEvaluator evaluator;
	
	/**
	 * The current working directory: the Scenario's default directory
	 * when running locally, otherwise the "user.dir" property.
	 */
	protected String defaultDirectory;
	protected Computer computer;

	protected boolean onWindows, onUnix, isLocal;
	protected boolean useShortNames;
	TreeMap paramMap;


	public LegacyModuleEnvVarScriptExporter(PrintWriter pw, Execution e, Computer c) {
		writer = pw;
		execution = e;
		computer = c;

		// The OS is chosen by a case-insensitive prefix of computer.getOS(). If neither flag is
		// set, the write methods end in Debug.assertTrue(false, ...). isLocal needs the exact name
		// "local".
		onWindows = computer.getOS().toUpperCase().startsWith("WIN");
		onUnix = computer.getOS().toUpperCase().startsWith("UNIX")
			|| computer.getOS().toUpperCase().startsWith("LINUX")
			|| computer.getOS().toUpperCase().startsWith("SOLARIS");

		// if running on own machine, write out commands to change PATH and
		// default directory
		isLocal = computer.getName().equals("local");
	}

	public void export() throws Exception {
		export(false);
	}

	/**
	 * The order matters: the header holds the first script line, the cd must precede relative
	 * paths, and the invocation ends with exit. paramMap is rebuilt on each call so earlier values
	 * don't carry over.
	 */
	public void export(boolean shortNames) throws Exception {
		this.useShortNames = shortNames;
		paramMap = new TreeMap();
		evaluator = execution.getParameterEvaluator();

		writeHeader();
		writeSetupCommands();
		writeInputParameters();
		writer.println();
		writeInvocation();
	}


	protected void writeHeader() {
		if (onWindows) {
			writer.println("@echo off");
			writer.println(":: Generated script to run " + execution.getName() + " on Windows");
			writer.println();

			// write statement to set the search path
			try {
				// If evaluation fails or the result is empty or the text "null", no PATH line is
				// written and the error is dropped.
				String path = evaluator.eval("Execution Path").toString();
				if (path != null && path.length() > 0 && !path.equals("null")) {
					path = FileMethods.setFileSeparators(path, '\\');
					writer.println(":: Set Search Path");
					writer.println("set PATH=%PATH%;" + path);
					writer.println();
				}
			}
			catch (Exception ex) {}
		}
		else if (onUnix) {
			writer.println("#!/bin/csh -f");
			writer.println("# Generated script to run " + execution.getName() + " on UNIX");
			writer.println();

			// write statement to set the search path
			try {
				String path = evaluator.eval("Execution Path").toString();
				// On UNIX the PATH line is written only for the local machine; on Windows it is
				// always written.
				if (isLocal && path != null && path.length() > 0 && !path.equals("null")) {
					path = FileMethods.setFileSeparators(path, '/');
					writer.println("# Set Search Path");
					writer.println("setenv PATH ${PATH}:" + path);
					writer.println();
				}
			}
			catch (Exception ex) {}
		}
		else {
			Debug.assertTrue(false, "not implemented for this OS: " + System.getProperty("os.name"));
		}

	}

	// writes cd statement so current directory is the scenario's
	// default directory
	// and writes out mkdir statements for all needed output directories
	// if scenario was set up to do so
	protected void writeSetupCommands() throws Exception {

		File defaultDir = execution.getScenario(false).getDefaultDirectory();
		if (isLocal && defaultDir != null) {
			defaultDirectory = defaultDir.getAbsolutePath();
			// In a batch file cd alone does not switch drives. For D:\work\run the script writes
			// D: and then cd "\work\run".
			if (onWindows) {
				// in the batch file, change to the 2 letter drive first,
				// then cd to the rest of the path
				writer.println(defaultDirectory.substring(0, 2));
				writer.println("cd \"" + defaultDirectory.substring(2) + "\"");
			}
			else if (onUnix) {
				writer.println("cd \"" + defaultDirectory + "\"");
			}
			else {
				Debug.assertTrue(false, "not implemented for this OS: " + System.getProperty("os.name"));
			}
		}
		else {
			defaultDirectory = System.getProperty("user.dir");
		}

		// delete needed existing output files, if scenario was set up to do so
		if (execution.getScenario(false).shouldDeleteOutputFiles()) {
			writeOutputFileDeletes();
			writer.println();
		}

		// create needed output directories, if scenario was set up to do so
		if (execution.getScenario(false).shouldCreateOutputDirectories() && !useShortNames) {
			List outputDirectories = getNeededOutputDirectories();
			for (int i = 0; i < outputDirectories.size(); i++) {
				String directoryPath = (String) outputDirectories.get(i);

				if (onWindows) {
					directoryPath = "\"" + FileMethods.setFileSeparators(directoryPath, '\\') + "\"";
					writer.println("if not exist " + directoryPath + " mkdir " + directoryPath);
				}
				else {
					// csh form: test ! -d "dir" && mkdir "dir".
					writer.println("test ! -d \""
						+ FileMethods.setFileSeparators(directoryPath, '/')
						+ "\" && mkdir \""
						+ FileMethods.setFileSeparators(directoryPath, '/') + "\"");
				}
			}

			writer.println();
		}
	}

	protected void writeInvocation() throws Exception {

		String directorySeparator = (onWindows ? "\\" : "/");
		String invocation = ((LegacyModule) execution.getModule()).getExecutableNameOrPath();
		if (invocation == null) {
			invocation = "";
		}

		// do evaluation of any parameters in the invocation
		if (invocation.length() > 0) {
			try {
				invocation = evaluator.getEvaluatedText(invocation);
			}
			catch (Exception ex) {
				// add evaluator message to exception info
				throw new Exception(ex.getMessage() + ", " + evaluator.getErrorMessage());
			}
		}

		// join the tokens of the invocation into a single line,
		// shortening only the first token if short names are used
		StringTokenizer st = new StringTokenizer(invocation, " ");
		String line = "";
		boolean shortName = useShortNames;

		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			// replace any "/" found in a directory path with the machine's
			// directory separator character

			if (token.length() > 2) {
				token = FileMethods.setFileSeparators(token, (directorySeparator.charAt(0)));
			}
			
			if(shortName){
				// get the short name
				token = getShortName(token);
				shortName = false;
			}

			line = line + token + (st.hasMoreTokens() ? " " : "");
		}

		// Each line ends in a newline; without an exit line the script's exit code would not be
		// passed on.
		writer.println(" " + line);
		writer.println();

		if (onWindows) {
			// to pass a errorlevel back to the caller of the BAT file
			writer.println("exit %ERRORLEVEL%");
		}
		else if (onUnix) {
			writer.println("exit $status");
		}
		else {
			Debug.assertTrue(false, "not implemented for this OS: " + System.getProperty("os.name"));
		}

	} //writeInvocation

	// writes out commands to delete existing output files that are inputs
	// for the execution being run
	protected void writeOutputFileDeletes() throws Exception {

		// fill outputFilePaths HashSet with the internal name of each output file
		HashSet outputFilePaths = new HashSet();
		// First pass: internal names of output file or directory parameters. Second pass: inputs
		// whose getOutputFileInternalName is one of them.
		List allParameters = ParameterSet.getAllParameterReferences(execution);
		Iterator it = allParameters.iterator();
		while (it.hasNext()) {
			ModuleParameterReference p = (ModuleParameterReference) it.next();
			if (p.getParameterType() instanceof FileDirectoryType && p.isOutput()) {
				outputFilePaths.add(p.getInternalName());
			}
		}

		// write out delete file commands for each input file whose name corresponds to
		// an output file (i.e. ModuleFileNameReference.getOutputFileInternalName() for
		// one of this parameter's ModuleOutputFileNameReferences
		it = allParameters.iterator();
		while (it.hasNext()) {
			ModuleParameterReference p = (ModuleParameterReference) it.next();

			if (p.isInput() && p.getParameterValue() != null
				&& p instanceof ModuleFileNameReference
				&& outputFilePaths.contains(
					((ModuleFileNameReference) p).getOutputFileInternalName())) {
				writeDeleteFileCommand((ModuleFileNameReference) p);
			}

		}

	} //writeFileDeletes

	protected void writeDeleteFileCommand(ModuleFileNameReference p) throws Exception {

		Object o = p.getParameterValue();
		ParameterType pt = p.getParameterType();

		String filePath = null;
		// do evaluation of the filename
		try {
			// Evaluated by parameter type name, not by internal name. A failure is reported and
			// rethrown, which stops the export.
			filePath = evaluator.eval(pt.getName()).toString();
		}
		catch (Exception ex) {
			DefaultUserInteractor.get().notify("Evaluation Error",
				"There is an error evaluating [" + pt.getName()
					+ "], " + evaluator.getErrorMessage(), UserInteractor.ERROR);
			throw ex;
		}

		if(useShortNames){
			// get the short name
			filePath = getShortName(filePath);
		}

		if (onWindows) {
			filePath = "\"" + FileMethods.setFileSeparators(filePath, '\\') + "\"";
		}
		else {
			filePath = FileMethods.setFileSeparators(filePath, '/');
		}

		if (onWindows) {
			// Windows and UNIX paths are both quoted. The forms are: if exist
			// "x" del "x" and if ( -e "x" ) rm "x".
			writer.println("if exist " + filePath + "  del " + filePath);
		}
		else if (onUnix) {
			writer.println("if ( -e  \"" + filePath + "\" ) rm \"" + filePath + "\"");
		}
		else {
			Debug.assertTrue(false, "not implemented for this OS: " + System.getProperty("os.name"));
		}
	}

	// set all input parameter settings with equivalent environment
	// variable, with appropriate file or directory separators
	protected void writeInputParameters() throws Exception {

		// add all input parameters which have a value, collecting them
		// in a map so that each is output only one time
		List allParameters = ParameterSet.getAllParameterReferences(execution);
		// A ParameterSet value is expanded one level only. Members that are themselves sets, not
		// inputs, or have null values are skipped.
		Iterator it = allParameters.iterator();
		while (it.hasNext()) {

			ModuleParameterReference p = (ModuleParameterReference) it.next();
			if (p.isInput() && p.getParameterValue() != null) {
				if (p.getParameterValue() instanceof ParameterSetType.Value) {
					List insideParameters = ((ParameterSetType.Value) p.getParameterValue()).getAllMembers();
					for (int i = 0; i < insideParameters.size(); i++) {
						ModuleParameterReference p2 = (ModuleParameterReference) insideParameters.get(i);
						if (p2.isInput()
							&& p2.getParameterValue() != null
							&& !(p2.getParameterValue() instanceof ParameterSetType.Value)) {
							addToCollection(p2);
						}
					}
				}
				else {
					addToCollection(p);
				}
			}

		}

		// write out statement for each setting which has a value,
		// getting names and values from the parameter value map
		Iterator namesIt = paramMap.keySet().iterator();
		while (namesIt.hasNext()) {
			String name = (String) namesIt.next();
			String value = (String) paramMap.get(name);
			writeParameterReference(name, value);
		}

	} //writeInputParameters

	
	/**
	 * Add a ModuleParameterReference to the map of parameter references
	 * to write to the script
	 * 
	 * @param p the ModuleParameterReference to include
	 * @return true if the ModuleParameterReference was included.
	 * @throws exception if can't evaluate ModuleParameterReference
	 */		
	protected boolean addToCollection(ModuleParameterReference p) throws Exception {
		
		Object o = p.getParameterValue();
		ParameterType pt = p.getParameterType();
		String value = null;

		// do evaluation of the parameter
		try {
			// A non-String result fails the cast inside the try, so it is reported and rethrown
			// like an evaluation error.
			value = (String) evaluator.eval(pt.getName());
		}
		catch (Exception ex) {
			DefaultUserInteractor.get().notify("Evaluation Error",
				"There is an error evaluating [" + pt.getName()
					+ "], " + evaluator.getErrorMessage(), UserInteractor.ERROR);
			throw ex;
		}

		// if this ParameterReference is a filename or directory,
		// make sure it has the right separators for the operating system
		if (pt instanceof IsFile && value != null) {
			value = FileMethods.setFileSeparators(value, (onWindows ? '\\' : '/'));
			if(useShortNames){
				// get the short name
				value = getShortName(value);
			}
		}

		// get the name (control or environment variable internal name)
		// from the ModuleParameterReference
		String name = p.getInternalName();

		// do not add to map if already there with a different value
		if (paramMap.containsKey(name) && !paramMap.get(name).equals(value)) {
			DefaultUserInteractor.get().notify("Warning", "[" + name
				+ "] is set to different values\n\""
				+ value + "\" != \"" + (String) paramMap.get(name) + "\"", UserInteractor.WARNING);
			return false;
		}
		else {
			paramMap.put(name, value);
			return true;
		}

	}

	protected void writeParameterReference(String name, String value) throws Exception {
		if (onWindows) {
			writer.println("set " + name + "=" + value);
		}
		else if (onUnix) {
			// csh gets the value in double quotes; the batch set takes the rest of the line as the
			// value.
			writer.println("setenv " + name + " \"" + value + "\"");
		}
		else {
			Debug.assertTrue(false, "not implemented for this OS: " + System.getProperty("os.name"));
		}
	}

	// generate needed output directories for this scenario's execution
	// this includes directory part of any output file names
	protected List getNeededOutputDirectories() throws Exception {

		List neededDirectories = new ArrayList();

		// collect set of unique evaluated file paths of input file parameters
		HashSet tempOutputDirectories = new HashSet();

		// collect list of output files
		HashSet outputFilePaths = new HashSet();
		List allParameters = ParameterSet.getAllParameterReferences(execution);
		Iterator it = allParameters.iterator();
		while (it.hasNext()) {
			ModuleParameterReference p = (ModuleParameterReference) it.next();
			if (p.getParameterType() instanceof FileDirectoryType && p.isOutput()) {
				outputFilePaths.add(p.getInternalName());
			}
		}

		it = allParameters.iterator();
		while (it.hasNext()) {
			ModuleParameterReference p = (ModuleParameterReference) it.next();
			if (p.isInput() && p.getParameterValue() != null
				&& p instanceof ModuleFileNameReference
				&& outputFilePaths.contains(((ModuleFileNameReference) p).getOutputFileInternalName())) {

				// get the value of this file name
				Object o = p.getParameterValue();
				ParameterType pt = p.getParameterType();

				// get the value after evaluation with the ParameterEvaluator
				String outputFilePath = null;
				try {
					outputFilePath = evaluator.eval(pt.getName()).toString();
				}
				catch (Exception e) {
					DefaultUserInteractor.get().notify("Evaluation Error",
						"There is an error evaluating [" + pt.getName()
							+ "], " + evaluator.getErrorMessage(), UserInteractor.ERROR);
					throw e;
				}

				// Only file paths are collected here; the set removes duplicates.
				tempOutputDirectories.add(outputFilePath);
			}
		}

		// generate the unique directories which are needed from
		// the list
		it = tempOutputDirectories.iterator();
		while (it.hasNext()) {

			String path = (String) it.next();
			path = FileMethods.setFileSeparators(path, '/'); // change to '/' from both kinds

			// add the parent directory only if the path has a directory
			// separator and the directory is not already in the needed list
			if (path.indexOf("/") >= 0) {

				// see whether file has a parent directory, and
				// add it if necessary
				int firstDirectorySep = path.lastIndexOf("/");
				if (firstDirectorySep > 0) {
					String dir = path.substring(0, firstDirectorySep);
					if (!neededDirectories.contains(dir)) {
						neededDirectories.add(dir);
					}
				}
			}
		}

		return neededDirectories;
	}
	
	/**
	 * Gets the short name of a long file name or path
	 */	
	protected String getShortName(String longName){
		String shortName = longName;
		
		if(onWindows){
			int endIndex = longName.lastIndexOf("\\");
			if (endIndex >0) shortName = longName.substring(endIndex+1);
		}
		else{
			int endIndex = longName.lastIndexOf("/");
			if (endIndex >0) shortName = longName.substring(endIndex+1);
		}			
		
		return shortName;
	}
	

}
