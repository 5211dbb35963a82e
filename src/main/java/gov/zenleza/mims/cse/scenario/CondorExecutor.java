/*
 * Runs a scenario execution's module as a Condor job. startProcess first prepares files, including
 * an empty Condor log file and a submit file, then passes the submit file to
 * CondorGateway.submitAndWait, which blocks until the job leaves the queue. The final status is
 * read from the log file. When file moving is on, outputs found in the execution directory are
 * moved to the places their parameters name. The submit and log file paths both derive from the
 * execution's standard error file, so that file must be set before preparation. Evaluators are
 * cleared before and after every run.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.CondorExecutionMethodValue;
import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.ModuleFileNameReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.module.ExternalModule;
import gov.zenleza.mims.module.HasPreprocessor;
import gov.zenleza.mims.module.LegacyModule;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.FileMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/** The executor that runs a Module using Condor.
 *
 *  <p>The Condor execution parameters are taken from the Scenario's
 *  {@link CondorExecutionMethodValue}.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class CondorExecutor extends AbstractExecutor {
  static final long serialVersionUID = 1L;

  /** Holds the execution method. */
  protected CondorExecutionMethodValue executionMethod;

  /** Constructs an CondorExecutor with the given Scenario.
   *  @param scenario the Scenario in which this Executer will execute. */
  public CondorExecutor(Scenario scenario) throws Exception {
    super(scenario);
    // The scenario's execution method must be a CondorExecutionMethodValue, otherwise this cast
    // throws a ClassCastException and no executor is built.
    executionMethod = (CondorExecutionMethodValue) scenario.getExecutionMethod();
  }

  /** Start the process. */
  public void startProcess(GeneralModelState dState) throws Exception {
    Execution execution = dState.getExecution();
    // This Computer describes the Condor target; its OS string later chooses the requirements
    // lines written into the submit file.
    Computer c = new Computer("Condor Remote");
    execution.getScenario(false).clearAllEvaluators();

    String system = executionMethod.getTargetOperatingSystem();
    // A missing or "local" target falls back to this JVM's os.name, so a Windows host yields a
    // name with the WIN prefix that createSubmitFile maps to Windows requirements.
    if (system==null || system.length()==0 || system.equalsIgnoreCase("local"))
      system = System.getProperty("os.name");
    c.setOS(system);
    writeToLog("Starting execution of "+execution.getName()+" by Condor executor");
    // The finally block logs, notifies and clears evaluators even when preparation or execution
    // throws; the status it reports is whatever the execution holds at that moment.
    try {
      prepareFilesForExecution(dState, c);
      executeAndManageFiles(dState, c);
      execution.performPostSuccessfulExecutionDuties();
      execution.setHasExecuted(true);
    } finally {
      writeToLog("Execution of ["+execution.getName()+"] completed, with status of "+
        Execution.STATUS_AS_TEXT[execution.getStatus()]);
      // The user is only warned on FAILED; a completed run only reaches the log.
      if (execution.getStatus()==Execution.FAILED) {
        DefaultUserInteractor.get().notify("Execution Status",
          "The execution of ["+execution.getName()+"] completed, with status of "+
          Execution.STATUS_AS_TEXT[execution.getStatus()],
          UserInteractor.ERROR);
      }
      // Evaluators are cleared again, as at the start, whatever the outcome.
      execution.getScenario(false).clearAllEvaluators();
      checkToSave(execution.getScenario(true));
    }
  }

  /** Prepares files necessary to execute.
   *  @param dState the dias state
   *  @param computer the computer (presumably a Remote machine)
   */
  public synchronized void prepareFilesForExecution(GeneralModelState dState,
      Computer computer) throws Exception {
    Execution execution = dState.getExecution();
    Module module = execution.getModule();
    MIMSProperties.getLocalComputer().getOS();
    // Standard files are set and old output cleared only on the first run of this execution; a
    // re-run keeps the existing standard files.
    if (!execution.getHasExecuted()) {
      if (module instanceof BaseDIASModule) {
        // make sure proper values are set for standard input/output files
        ((BaseDIASModule) module).setStandardFiles(execution);
      }
      execution.clearStandardOutputErrorFiles();
    }
    if (module instanceof HasPreprocessor) {
      ((HasPreprocessor)module).performPreprocessing(dState);
    }
    // Output files are only marked deleteOnExit, so they disappear when the JVM exits rather than
    // now.
    List outputFiles = module.getExtraOutputFiles(dState, this, computer);
    module.verifyInputFiles(dState, this, computer);
      // if outputFiles is non-null, then we need to delete them,
      // if the user has setup the appropriate options
    if (shouldDeleteOutputFiles()) {
      if (outputFiles != null) {
        Iterator i = outputFiles.iterator();
        while (i.hasNext()) { ((File) i.next()).deleteOnExit(); }
      }
    }

    // The submit file written next reads the execution's script file for its initialdir and
    // executable lines, so this step comes before it.
    if (module instanceof ExternalModule) {
      ((ExternalModule)module).createBatchFile(dState, computer,
        executionMethod.getShouldMoveFiles());
    }
    // The log file is created and checked for write access before submission, so a permission
    // problem surfaces before any job is queued.
    createCondorLogFile(execution);
    createSubmitFile(dState, computer);
  }

  /** Executes this execution.
   *  Throws an <code>Exception</code> if there's any problems.
   */
  public void executeAndManageFiles(GeneralModelState dState,
      Computer computer) throws Exception {
    Execution execution = dState.getExecution();

    // Only an ExternalModule can be run, matching prepareFilesForExecution, which creates a batch
    // file only for that type.
    if (!(execution.getModule() instanceof ExternalModule)) {
      throw new Exception ("Cannot execute a non-ExternalModule using Condor");
    }
    execution.setStatus(Execution.EXECUTING);
    setStatus(Execution.EXECUTING);
    if (execution.getModule() instanceof BaseDIASModule) {
      BaseDIASModule m = (BaseDIASModule) execution.getModule();
      // The loop stops at the first output reference. COMPLETED is set up front only when the
      // module allows it and no reference is an output. The status read from the log after the
      // wait replaces it.
      boolean allOutputsOptional = m.getMarkCompleteWhenNoOutputs();
      Iterator i = execution.getParameterReferences().iterator();
      while (i.hasNext() && allOutputsOptional) {
        ModuleParameterReference ref = (ModuleParameterReference) i.next();
        allOutputsOptional = !ref.isOutput();
      }
      if (allOutputsOptional) {
        execution.setStatus(Execution.COMPLETED);
      }
    }
    // Blocks until the cluster leaves Condor's queue; throws if submission fails or the queue
    // could not be read.
    CondorGateway.submitAndWait(getSubmitFile(execution));
    execution.setStatus(getStatusFromLog(getCondorLogFile(execution)));

    if (this.shouldDeleteGeneratedBatchFiles() && execution.getScriptFile() != null) {
      execution.getScriptFile().delete();
    }

    // With moving on, each expected output whose base name exists in the execution directory is
    // moved to its parameter's path. For example, /runs/e1/result.csv replaces /data/result.csv,
    // and any older copy there is deleted first.
    List outputFiles = createOutputFileList(execution);
    if (executionMethod.getShouldMoveFiles() && outputFiles.size() > 0) {
      File stdErrFile = execution.getStandardErrorFile();
      File executionDir = stdErrFile.getParentFile();
      Iterator i = outputFiles.iterator();
      while (i.hasNext()) {
        File f1 = (File)i.next();
        String f1Name = f1.getName();
        int ptr = f1Name.lastIndexOf(File.separator);  // get just the base of the name
        if (ptr > 0) {
          f1Name = f1Name.substring(ptr+1);
        }
        File f2 = new File(executionDir, f1Name);
        // Nothing moves when the expected file already lies in the execution directory, since it
        // would then be deleted and renamed onto itself.
        if (f2.exists() && !f1.getParent().equals(executionDir.getAbsolutePath())) {
          f1.delete();
          f2.renameTo(f1);
        }
      }
    }
    // The submit and log files are only needed until the status has been read.
    getSubmitFile(execution).delete();
    getCondorLogFile(execution).delete();
    setStatus(execution.getStatus());
  }

  /** Returns whether this Executer is ready to accept a new
   * "performNextExecution" request.
   * @return <code>true</code> always */
  public synchronized boolean readyToAcceptNewRequest() {
    // Runs can overlap because each one waits on its own Condor cluster, in line with
    // supportsParallel.
    return true;
  }
  /**
   * Creates Condor's log file for the execution and checks that it is writable.
   */
  private void createCondorLogFile(Execution execution) throws Exception {
    File stateFile = getCondorLogFile(execution);
    try {
      stateFile.createNewFile();
      // createNewFile returns false for an existing file, which is accepted; only a missing write
      // permission or an I/O error aborts, rewrapped with the path.
      if (!stateFile.canWrite()) {
        throw new Exception("Write access denied");
      }
    } catch (Exception e) {
      throw new Exception("Cannot create Condor's Log file ["+stateFile.getAbsolutePath()+
                          "] ("+e.getMessage()+").");
    }
  }
  // Scans for the first line where "Normal termination" appears after its start. The result is
  // COMPLETED only if that same line holds "(return value 0)"; for example "... Normal termination
  // (return value 1)" gives FAILED, as do a missing token or an unreadable file.
  private int getStatusFromLog(File logFile) {
    String endToken = "Normal termination";
    int status = Execution.FAILED;
    try {
      BufferedReader in = new BufferedReader(new FileReader(logFile));
      String line = null;
      boolean found = false;
      // The loop stops on the matching line, so line still holds it afterwards; when nothing
      // matches, line is null but found is false, so it is never used.
      while (!found && ((line = in.readLine()) != null)) {
        int ptr = line.indexOf(endToken);
        if (ptr > 0) found = true;
        }
      in.close();
      if (found) status = (line.indexOf("(return value 0)")>0) ?
        Execution.COMPLETED : Execution.FAILED;
    } catch (Exception e) {
      status = Execution.FAILED;
    }
    return status;
  }

  /**
   * Writes the Condor submit file for the execution.
   */
  private void createSubmitFile(GeneralModelState dState, Computer computer) throws Exception  {
    Execution execution = dState.getExecution();
    File stateFile = getSubmitFile(execution);
    PrintWriter writer = null;
    FileWriter fileWriter = null;
    try {
      stateFile.createNewFile();
      fileWriter = new FileWriter(stateFile);
    } catch (Exception e) {
      throw new Exception("Cannot write submit file ["+stateFile.getAbsolutePath()+
                          "] ("+e.getMessage()+").");
    }
    try {
      writer = new PrintWriter(fileWriter);
      writer.println("########################################################################");
      writer.println("## Condor submit file for running execution "+execution.getName());
      writer.println("########################################################################");
      writer.println();
      String universe = executionMethod.getUniverse();
      if (universe == null || universe.length()==0) {
        writer.println("universe = Vanilla");
      } else {
        writer.println("universe = "+universe);
      }

      String os = computer.getOS();
      String requirements = null;

      // The upper-cased OS prefix picks Condor's OpSys requirement. "Windows XP" gives WINNT40 or
      // WINNT50, and "Linux" gives LINUX. Any other prefix writes no requirements line.
      if (os.toUpperCase().startsWith("WIN")) {
        requirements = "OpSys == \"WINNT40\" || OpSys == \"WINNT50\"";
      }
      if (os.toUpperCase().startsWith("LIN")) {
        requirements = "OpSys == \"LINUX\"";
      }
      if (os.toUpperCase().startsWith("SOL")) {
        requirements = "OpSys == \"SOLARIS27\"";
      }

      if (requirements != null) writer.println("requirements = "+requirements);
      if (os.toUpperCase().startsWith("WIN"))
        writer.println("environment = path=c:\\winnt\\system32");

      writer.println("notification = never");
      // These lines require the script and standard output and error files to be set, or they
      // throw a NullPointerException.
      writer.println("initialdir = "+execution.getScriptFile().getParentFile());
      writer.println("executable = "+execution.getScriptFile().getAbsolutePath());
      writer.println("output = "+execution.getStandardOutputFile().getAbsolutePath());
      writer.println("error = "+execution.getStandardErrorFile().getAbsolutePath());
      writer.println("log = "+getCondorLogFile(execution).getAbsolutePath());
      // extras gathers absolute paths, each prefixed by a space, for example " /d/in.txt
      // /d/model.exe".
      String extras = "";

        // add extra files
      List extraInputFiles = execution.getModule().createExtraInputFiles(dState,
        this, computer);
      if (extraInputFiles != null) {
        Iterator i = extraInputFiles.iterator();
        while (i.hasNext()) {
          File f = (File) i.next();
          extras += " "+f.getAbsolutePath();
          if (this.shouldDeleteGeneratedInputFiles()) f.deleteOnExit();
        }
      }

      // Parameter input files are only transferred when files are moved, since otherwise the job
      // reads them in place.
      if (executionMethod.getShouldMoveFiles()) {
        List inputFileList = createInputFileList(execution);
        Iterator i = inputFileList.iterator();
        while (i.hasNext()) {
          File f = (File) i.next();
          extras += " "+f.getAbsolutePath();
        }
      }
      // getExecutableFile throws if the executable cannot be found, which aborts writing the
      // submit file.
      if (executionMethod.getShouldCopyExecution()) {
        File executableFile = getExecutableFile(execution);
        extras += " "+executableFile.getAbsolutePath();
      }
      // The transfer line is left out entirely when nothing needs transferring.
      if (extras.length() > 0) {
        writer.println();
        writer.println("## transfer_input_files command line  ##");
        writer.println("transfer_input_files ="+extras);
        writer.println();
      }
      String addCmd = executionMethod.getAdditionalCommands();
      if (addCmd != null && addCmd.length()> 0) {
        writer.println();
        writer.println("## Additional command lines  ##");
        // Splitting at CR and LF drops blank lines, because StringTokenizer skips empty tokens;
        // each remaining line is copied verbatim.
        StringTokenizer tokenizer = new StringTokenizer(addCmd, "\r\n");
        while (tokenizer.hasMoreTokens()) {
          writer.println(tokenizer.nextToken());
        }
        writer.println();
      }

      // queue must come last, so that every setting written above applies to the submitted job.
      writer.println("queue");
    } finally {
      // Closing the FileWriter closes the file even when writing threw.
      fileWriter.close();
    }
  }

  /** Gets a list of input files for this module. */
  protected List createInputFileList(Execution execution) throws Exception {
    // Relative file names are resolved against the scenario's default directory.
    String startDir = execution.getScenario(false).getDefaultDirectory().getAbsolutePath();
    List inputFileList = new ArrayList();
    List refList = execution.getParameterReferences();
    Iterator i = refList.iterator();
    while(i.hasNext()) {
      ModuleParameterReference ref = (ModuleParameterReference) i.next();
      ParameterType type = ref.getParameterType();
      ParameterValue value = ref.getParameterValue();

      // References that name output files, non-inputs, unset values and non-file types are
      // skipped.
      if (ref instanceof ModuleFileNameReference) continue;
      if (!ref.isInput()) continue;
      if (value == null) continue;
      if (! (type instanceof FileDirectoryType)) continue;

      String fileName = ((FileDirectoryType.Value)value).getValue();
      if (fileName.trim().length()>0) {
        // A name counts as absolute if it starts with the separator or has a drive colon as its
        // second character. "C:\in.txt" stays as it is, and "in.txt" becomes startDir plus
        // separator plus "in.txt".
        if (!fileName.startsWith(File.separator)
            && (fileName.length()<2 || fileName.charAt(1)!=':')) {
          fileName = startDir+File.separator+fileName;
        }
        File f1 = new File(fileName);
        // Missing files and directories are left out.
        if (!f1.exists() || !f1.isFile()) continue;

        inputFileList.add(f1);
      }
    }
    return (inputFileList);
  }

  /** Gets a list of output files to be moved this module.
   *  This scans the execution's parameter references for the input
   *  {@link ModuleFileNameReference}s that name a file output parameter. */
  protected List createOutputFileList(Execution execution) throws Exception {
    // The first pass collects the internal names of file output parameters. The second pass keeps
    // input file-name references that point at one of those names, so an input naming output
    // "result" yields its file path.
    List outputFileList = new ArrayList();
    String startDir = execution.getScenario(false).getDefaultDirectory().getAbsolutePath();
    HashSet outputRefs = new HashSet();
    List refList = execution.getParameterReferences();

    Iterator i = refList.iterator();
    while(i.hasNext()){
      ModuleParameterReference ref = (ModuleParameterReference) i.next();
      if ((ref.getParameterType() instanceof FileDirectoryType) && ref.isOutput()) {
        outputRefs.add(ref.getInternalName());
      }
    }

    i = refList.iterator();
    while(i.hasNext()) {
      ModuleParameterReference ref = (ModuleParameterReference) i.next();
      if (!ref.isInput() || ref.getParameterValue() == null) continue;
      if (ref instanceof ModuleFileNameReference &&
          outputRefs.contains(((ModuleFileNameReference)ref).getOutputFileInternalName())) {
        ParameterType type = ref.getParameterType();
        ParameterValue value = ref.getParameterValue();
        if (type instanceof FileDirectoryType) {
          String fileName = ((FileDirectoryType.Value)value).getValue();
          if (fileName != null && fileName.trim().length()>0) {
            // Here any colon marks the name as absolute, not just one in the second position.
            if (!fileName.startsWith(File.separator) && fileName.indexOf(":") < 0) {
              fileName = startDir + File.separator + fileName;
            }
            // No existence check is made, since these outputs may not exist until the job has run.
            outputFileList.add(new File(fileName));
          }
        }
      }
    }
    return (outputFileList);
  }

  /** Get the executable file for this module. */
  private File getExecutableFile(Execution execution) throws Exception {
    File executableFile = null;
    // The module must be a LegacyModule, or this cast throws.
    String s = ((LegacyModule)execution.getModule()).getExecutableNameOrPath();
    if (s ==null) s = "";

    // Only strings containing "${" are passed through ParameterEvaluator for expansion.
    if (s.length()>0 && (s.indexOf("${")>=0)) {
      s = ParameterEvaluator.evaluateString(s, execution);
    }
    if (s == null || s.length()<0) {
      throw new Exception("Executable command for ["+execution.getName()+
        "] not defined.");
    }
    // Only the first blank-separated word is the executable: "model.exe -in a.txt" gives
    // "model.exe".
    String cmd = s.trim();
      // pull the first token
    int idx = cmd.indexOf(" ");
    if (idx>0) cmd = cmd.substring(0, idx);
    executableFile = searchForFile(cmd);
    // With a backslash file separator, a name lacking .exe or .bat is retried with .exe, then
    // .bat.
    if (executableFile == null &&
        System.getProperty("file.separator").equals("\\") &&
        !cmd.toLowerCase().endsWith(".exe") &&
        !cmd.toLowerCase().endsWith(".bat")) {
      executableFile = searchForFile(cmd+".exe");
      if (executableFile == null) executableFile = searchForFile(cmd+".bat");
    }

    if (! executableFile.exists()) {
      throw new Exception("Executable file ["+executableFile.getAbsolutePath()+
        "] not found for execution ["+execution.getName()+"].");
    }
    return (executableFile);
  }

  // Tries the name as given, returned at once if it exists or contains a path separator. Then it
  // tries the scenario's default directory, then the execution path, and finally
  // FileMethods.searchPathForFile.
  private File searchForFile(String fileName) {
    File f = new File(fileName);
    if (f.exists() || fileName.indexOf(File.pathSeparator)>=0) return f;
    if (f == null || !f.exists()) {
      File dir = scenario.getDefaultDirectory();
      if (dir !=null && dir.isDirectory()) f = new File(dir, fileName);
    }
    if (f ==null || !f.exists()) {
      String path = scenario.getExecutionPath();
      // An execution path of the literal text "null" is treated as unset.
      if (path.length()>0 && !path.equals("null")) f = new File(path, fileName);
    }
    if (f == null || !f.exists() || !f.isFile()) {
      f = FileMethods.searchPathForFile(fileName);
    }
    return f;
  }

  // Replaces the text after the last dot with "sub": "/runs/e1/model.err" gives
  // "/runs/e1/model.sub".
  private File getSubmitFile(Execution e) {
    String fullPath = e.getStandardErrorFile().getAbsolutePath();
    int ptr = fullPath.lastIndexOf(".");
    String s = (ptr>0) ? fullPath.substring(0, ptr) : fullPath;
    s = s+".sub";
    return new File(s);
  }

  // Uses the same base as the submit file with "status" appended, so "/runs/e1/model.err" gives
  // "/runs/e1/model.status".
  private File getCondorLogFile(Execution e) {
    String fullPath = e.getStandardErrorFile().getAbsolutePath();
    int ptr = fullPath.lastIndexOf(".");
    String s = (ptr > 0) ? fullPath.substring(0, ptr) : fullPath;
    s = s+".status";
    return new File(s);
  }

  // Parallel runs are possible because each one waits only on its own cluster number.
  public boolean supportsParallel() {return true;}
}
