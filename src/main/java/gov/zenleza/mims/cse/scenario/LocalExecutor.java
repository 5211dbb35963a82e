package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.module.ExternalModule;
import gov.zenleza.mims.module.HasPreprocessor;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.OutputThread;

import java.io.File;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * LocalExecutor is a class that executes an execution on the local computer. 
 *
 */
public class LocalExecutor extends AbstractExecutor
{
    static final long serialVersionUID = 1L;

    /**
     * Instantiates a new LocalExecutor object.
     * @param scen    the scenario it will be executing.
     * @throws Exception  an Exception.
     */
    public LocalExecutor(Scenario scen) throws Exception 
    {
        super(scen);
    }
    
    /**
     * Evaluates tokens in the command line and then calls code to execute the
     * command line.
     * @param state the state of the execution to be performed.
     * @throws Exception       if unsuccessful.
     */
    public synchronized void startProcess(GeneralModelState state) throws Exception
    {
        // Evaluators are cleared both before and after the run so that no parameter values are
        // cached across executions.
        Execution exec = state.getExecution();
        
        this.writeToLog("Starting execution of " + exec.getName() +
            " on local computer: " + MIMSProperties.getLocalComputer().getName());
        try {
            //must clear all evaluators because the parameters they may have
            //retrieved will be obsolete if values have changed since last execution
            // has been run.
            exec.getScenario(false).clearAllEvaluators();

            // Files are prepared before anything is run, so a missing input aborts the execution
            // before the command starts.
            this.prepareFilesForExecution(state, MIMSProperties.getLocalComputer());
            this.executeAndManageFiles(state, MIMSProperties.getLocalComputer());
            exec.performPostSuccessfulExecutionDuties();
            // Reached only when preparation, execution and post-execution duties all finish
            // without throwing. On an exception the finally block still logs and saves.
            exec.setHasExecuted(true);
        } finally {
            this.writeToLog("Execution of [" + exec.getName() +
                "] completed, with status of " + Execution.STATUS_AS_TEXT[exec.getStatus()]);

            //clear parameters again after the execution has run
            exec.getScenario(false).clearAllEvaluators();
            //must save immediately so parameter values that were changed as a 
            //result of the execution do not get overwritten by an explicite
            //save of the scenario before the LogFile has a chance to kick in
            checkToSave(exec.getScenario(true));
        }
    }

    /**
     * Creates the batch file and any extra input files.
     * Evaluates all symbols in these files.
     *
     * @param state the state (with the Execution) for the execution to be performed.
     * @param computer the Computer that will be used to run the Execution
     *
     * @throws Exception  if one was encountered.
     */
    public synchronized void prepareFilesForExecution(
        GeneralModelState state,
        Computer computer)
        throws Exception
    {
        Execution exec = state.getExecution();
        Module main = exec.getModule();

        //set the standard output/input files if the execution is being run for the first time.
        if(!exec.getHasExecuted() && main instanceof BaseDIASModule) {
            ((BaseDIASModule)main).setStandardFiles(exec);
        }

        if (!exec.getHasExecuted()) {
            // Clear/blank out all of the files that will be used on execution.
            exec.clearStandardOutputErrorFiles();
        }

        // Preprocessing runs before the extra input files are created, so those files can use its
        // results.
        if(main instanceof HasPreprocessor) {
            ((HasPreprocessor) main).performPreprocessing(state);
        }

        List extraFiles = main.createExtraInputFiles(state, this, computer);
        // must ensure that all extra input files exist and can be read before
        // trying to execute the command line which creates the script file.
        // this way the user knows where in the process the problem files occurred
        main.verifyInputFiles(state, this, computer);
        // generated files are marked for deletion on exit only if the user wants them deleted
        if (this.shouldDeleteGeneratedInputFiles() && extraFiles != null) {
            for (Iterator input = extraFiles.iterator(); input.hasNext(); ) {
                ((File) input.next()).deleteOnExit();
            }
        }
        List outputFiles = main.getExtraOutputFiles(state, this, computer);
        if(this.shouldDeleteOutputFiles() && outputFiles!= null) {
            for(Iterator out = outputFiles.iterator(); out.hasNext();) {
                ((File)out.next()).deleteOnExit();
            }
        }
        // Only external modules get a batch (script) file. The script is marked for deletion only
        // if one was produced.
        if(main instanceof ExternalModule) {
            ((ExternalModule)main).createBatchFile(state, computer, false);
            if(this.shouldDeleteGeneratedBatchFiles() && exec.getScriptFile() != null) {
                exec.getScriptFile().deleteOnExit();
            }
        }
    }

    /**
     * Returns the executable file for the command that will be executed.
     * @param ex - the Execution that will be executed.
     * @param exeName - the full name of the executable, or just the name of the executable
     *        if it is in the Executable drectory; otherwise, an empty string.
     * @return File - the file pointing to the executable.
     * @throws Exception if the file cannot be found.
     */
    public File getExecutableFile(Execution ex, String exeName)  throws Exception
    {
        File exe = null;
        // A null name is treated as empty. It then finds no file and ends in the "not found"
        // exception.
        if(exeName == null) {
            exeName = "";
        }
        // Only names holding a "${" token are evaluated against the execution's parameters.
        if(exeName.length() > 0 && exeName.indexOf("${") >= 0) {
            exeName = ParameterEvaluator.evaluateString(exeName, ex);
        }

        if (exeName != null && exeName.length() >= 0) {
            exeName = exeName.trim();
            // only the first token of the command is the executable
            int space = exeName.indexOf(" ");
            // Only the first space-separated token is the executable, e.g. "model -v in.txt"
            // becomes "model".
            if(space > 0) {
                exeName = exeName.substring(0, space);
            }

            // On "\\" file separators a name without .exe or .bat is tried as name.exe first, then
            // name.bat, e.g. "model" becomes "model.exe".
            if (System.getProperty("file.separator").equals("\\") &&
                !(exeName.toLowerCase().endsWith(".exe") ||
                  exeName.toLowerCase().endsWith(".bat"))) {
                exe = this.searchForFile(exeName + ".exe");

                if(exe == null) {
                    exe = this.searchForFile(exeName + ".bat");
                }
            } else {
                exe = this.searchForFile(exeName);
            }

            if(exe == null || !exe.exists()) {
                throw new Exception("Executable file [" + exeName + "] not " +
                    "found for execution [" + ex.getName() + "].");
            }
        } else {
            throw new Exception("Executable command for [" + ex.getName() + "] not defined.");
        }
        return exe;
    }

    /**
     * Tries the name as given, then the scenario's default directory, then its execution path
     * (skipping a missing or literal "null" path), and finally the system path. Each later step
     * runs only if the earlier result does not exist.
     */
    private File searchForFile(String exeName)
    {
        File exe = new File(exeName);
        //exe could be a command so must test to make sure have complete path, or is it
        //a complete path.
        if (!exe.exists() && exeName.indexOf(File.pathSeparator) < 0) {
            File dir = scenario.getDefaultDirectory();
            if(dir != null && dir.isDirectory()) {
                exe = new File(dir, exeName);
            }

            if(!exe.exists()) {
                String execPath = scenario.getExecutionPath();
                if(execPath != null && execPath.length() > 0 && !execPath.equals("null")) {
                    exe = new File(execPath, exeName);
                }
            }

            //if still does not exist, just search the path for the file.
            if(! (exe.exists() && exe.isFile())) {
                exe = FileMethods.searchPathForFile(exeName);
            }
        }
        return exe;
    }

    /**
     * Executes the execution and determines the status of the execution.
     * If the operating system is windows95/98, the execution  is allowed
     * 2,560 bytes of space for environmental variables when running
     * the script.
     *
     * @param state the state (containing the Execution) that will be executed in this process.
     * @param computer the Computer that will be used to run the Execution
     * @throws Exception  if one was encountered.
     */
    public synchronized void executeAndManageFiles(GeneralModelState state, Computer computer)
        throws Exception
    {
        Execution exec = state.getExecution();
        // The script file must already exist, normally created by prepareFilesForExecution through
        // createBatchFile.
        String execFile = exec.getScriptFile().getAbsolutePath();
        String os = MIMSProperties.getLocalComputer().getOS();
        String cmd = "";
        // The /E:2560 switch reserves 2,560 bytes of environment space for the script on these
        // systems.
        if (os.startsWith("Windows 9")) {
            cmd = "c:\\command.com /E:2560 /c ";
        }

        // Any system using "/" as the file separator runs the script through csh. Elsewhere,
        // except "Windows 9" systems, the script path is run on its own.
        if (System.getProperty("file.separator").equals("/")) {
            cmd = "csh ";
        }

        // Status 2 is set on both the execution and this executor before the command starts.
        // readyToAcceptNewRequest refuses new work while it holds.
        exec.setStatus(Execution.EXECUTING);
        this.setStatus(Execution.EXECUTING);

        // By default, the BaseDIASModule always displays a status of Completed when the
        // script file finishes, independent of whether output files exist or are open.
        // However, if a BaseDIASModule has special knowledge about the processing of values
        // in the output files and there are no parameter references that are outputs
        // (and thus processed further in another module), then this process could mark
        // the execution as completed indicating the processing was done as a result
        // of running the external program.
        if(exec.getModule() instanceof BaseDIASModule) {
            boolean shouldMarkComplete = ((BaseDIASModule)exec.getModule()).getMarkCompleteWhenNoOutputs();
            if(shouldMarkComplete) {

                // Stops at the first reference that is an output, so one output reference is
                // enough to keep the execution from being marked 3 here.
                Iterator i = exec.getParameterReferences().iterator();
                while(i.hasNext() && shouldMarkComplete) {
                    ModuleParameterReference ref = (ModuleParameterReference)i.next();
                    shouldMarkComplete = !ref.isOutput(); //want to mark as completed only if no reference is an output
                }
                if(shouldMarkComplete) {
                    exec.setStatus(Execution.COMPLETED);
                }
            }
        }
        // The command string is the prefix plus the absolute script path, e.g. "csh
        // /work/run.csh".
        int status = this.executeCommand(exec, cmd + execFile);
        exec.setStatus(status);
        this.setStatus(exec.getStatus());
    }

    /**
     * Returns boolean describing whether or not the executor accepts new
     * requests to execute scenarios.  In general, if executors are busy doing
     * work now, they won't accept any new work.
     *
     * @return a value of 'true' if the executor is not actively doing work
     * now.
     */
    public synchronized boolean readyToAcceptNewRequest  ()
    {
        // Any status other than 8 or 2 (the value set while a command is running) lets new work be
        // accepted.
        int status = this.getStatus();
        return (status != Execution.INITIALIZING
        && status != Execution.EXECUTING);
    }

    /**
     * This method can only be used for executions where the command is simple, because the command
     * is not tokenized for multiple arguments.
     *
     * @param command the full file path of the executable (and its commands)
     * @param out the OutputStream that standard output will be sent to.
     * @param err the OutputStream that standard errors will be sent to.
     * @return the status of the execution (as defined in the Execution class)
     * @throws Exception if the running of the execution is interrupted.
     */
    public static int executeCommand(String command, OutputStream out, OutputStream err)
        throws Exception
    {
        // Runs with the current environment and working directory, and without sending output to
        // the log.
        return executeCommand(command, null, out, err, null, false, command);
    }

    /**
     * This method can only be used for executions where the command is simple, because the command
     * is not tokenized for multiple arguments.
     *
     * @param command the full file path of the executable (and its commands)
     * @param out the OutputStream that standard output will be sent to.
     * @param err the OutputStream that standard errors will be sent to.
     * @param dir the directory for the execution to begin in.
     * @return the status of the execution (as defined in the Execution class)
     * @throws Exception if the running of the execution is interrupted.
     */
    public static int executeCommand(String command, OutputStream out, OutputStream err, File dir) 
        throws Exception
    {
        return executeCommand(command, null, out, err, dir, false, command);
    }

    /**
     * This method can only be used for executions where the command is simple, because the command
     * is not tokenized for multiple arguments.
     *
     * @param exec the Execution that will be executed.
     * @param command the full file path of the executable (and its commands)
     * @return the status of the execution (as defined in the Execution class)
     * @throws Exception if the running of the execution is interrupted.
     */
    public static int executeCommand(Execution exec, String command) 
        throws Exception
    {
        // Must use appending to files because the output and error files,
        // especially the standard error files, must be empty at the beginning of execution
        // and then accept information as it is written. If the streams are set as non-appending,
        // these files are automatically truncated to length 0.
        return executeCommand(command, 
            null, 
            new java.io.FileOutputStream(exec.getStandardOutputFile().getAbsolutePath(), true),
            new java.io.FileOutputStream(exec.getStandardErrorFile().getAbsolutePath(), true),
            null,
            exec.getMonitorOutput(),
            exec.getName());
    }

    /**
     * This method can only be used for executions where the command is simple, because the command
     * is not tokenized for multiple arguments.
     *
     * @param command the full file path of the executable (and its commands)
     * @return the status of the execution (as defined in the Execution class)
     * @throws Exception if the running of the execution is interrupted.
     */
    public static int executeCommand(String command) 
        throws Exception
    {
        // Output is captured in memory and discarded, so only the returned status is kept.
        return executeCommand(command, null,
            new java.io.ByteArrayOutputStream(),
            new java.io.ByteArrayOutputStream(),
            null, false, command);
    }

    /**
     * This method can only be used for executions where the command is simple, because the command
     * is not tokenized for multiple arguments.
     *
     * @param exec the Execution that will be executed.
     * @param command the full file path of the executable (and its commands)
     * @param env an array of the environmental variables, where each string
     *        follows the form: ENV_VAR=VALUE. That is, if the environmental variables are not used,
     *        passing a reference to null reference causes the environment of the current process
     *        to be used by the subprocess or its children.
     * @return the status of the execution (as defined in the Execution class)
     * @throws Exception if the running of the execution is interrupted.
     */
    public static int executeCommand(Execution exec, String command, String [] env) 
        throws Exception
    {
        return executeCommand(command, env,
            new java.io.FileOutputStream(exec.getStandardOutputFile().getAbsolutePath(), true),
            new java.io.FileOutputStream(exec.getStandardErrorFile().getAbsolutePath(), true),
            null, false, exec.getName());
    }

    /**
     * This method can only be used for executions where the command is simple, because the command
     * is not tokenized for multiple arguments.
     *
     * @param command the full file path of the executable (and its commands).
     * @param env an array of the environmental variables, where each string
     *        follows the form: ENV_VAR=VALUE. That is, if the environmental variables are not used,
     *        passing a reference to null reference causes the environment of the current process
     *        to be used by the subprocess or its children.
     * @return the status of the execution (as defined in the Execution class)
     * @throws Exception if the running of the execution is interrupted.
     */
    public static int executeCommand(String command, String [] env)
        throws Exception
    {
        return executeCommand(command, env,
            new java.io.ByteArrayOutputStream(),
            new java.io.ByteArrayOutputStream(),
            null, false, command);
    }


    /**
     * This method can only be used for executions where the command is simple, because the command
     * is not tokenized for multiple arguments.
     *
     * @param command the full file path of the executable (and its commands)
     * @param env an array of the environmental variables, where each string
     *        follows the form: ENV_VAR=VALUE. That is, if the environmental variables are not used,
     *        passing a reference to null reference causes the environment of the current process
     *        to be used by the subprocess or its children.
     * @param out the OutputStream that standard output will be sent to.
     * @param err the OutputStream that standard errors will be sent to.
     * @param dir the directory for the execution to begin in.
     * @return the status of the execution (as defined in the Execution class)
     * @throws Exception if the running of the execution is interrupted.
     */
    public static int executeCommand(String command, String [] env,  OutputStream out,
        OutputStream err, File dir)
        throws Exception
    {
        return executeCommand(command, env, out, err, dir, false, command);
    }

    /**
     * This method can only be used for executions where the command is simple, because the command
     * is not tokenized for multiple arguments.
     *
     * @param command the full file path of the executable (and its commands)
     * @param env an array of the environmental variables, where each string
     *        follows the form: ENV_VAR=VALUE. That is, if the environmental variables are not used,
     *        passing a reference to null reference causes the environment of the current process
     *        to be used by the subprocess or its children.
     * @param out the OutputStream that standard output will be sent to.
     * @param err the OutputStream that standard errors will be sent to.
     * @param dir the directory for the execution to begin in.
     * @param monitorOut whether the output from the model should be sent to the log
     * @param name the name of the execution
     * @return the status of the execution (as defined in the Execution class)
     * @throws Exception if the running of the execution is interrupted.
     */
    public static int executeCommand(String command, String [] env, OutputStream out, OutputStream err, 
        File dir, boolean monitorOut, String name)
        throws Exception
    {
        // Starts as 4 (ERROR) and becomes 3 only when the process is seen to exit with 0, so any
        // path that does not reach that check reports failure.
        int exitValue  = Execution.FAILED;
        Process process = Runtime.getRuntime().exec(command, env, dir);
        // Must create the OutputThreads so that the process output and error
        // buffers are drained while the command runs.
        OutputThread outThread =
            new OutputThread(process.getInputStream(), out , monitorOut, name);
        outThread.start();
        OutputThread errThread =
            new OutputThread(process.getErrorStream(), err);
        errThread.start();
        //close stream because the executable may be waiting and not receive end of stream
        process.getOutputStream().close();
        
        try {
            process.waitFor();
            // Test process to see if command run successfully, as we know it finished
            if(process.exitValue() == 0) {
                exitValue = Execution.COMPLETED;
            } else {
                exitValue  = Execution.FAILED; // ERROR
            }
        } catch(InterruptedException e) {
            // If command is interrupted, we do not know if completed or not,
            // so mark it as failed.
            exitValue  = Execution.FAILED; // ERROR
            process.destroy();
        }
        // The caller's streams are flushed and, further down, closed here. Callers must not reuse
        // them after this returns.
        out.flush();
        err.flush();
        // Make sure the output and error streams buffers are empty from the process
        // and are written to file. Wait 100 milliseconds before terminating thread
        // to make sure all output and errors are processed from buffer.
        try {
            // Gives the reader threads 100 ms to copy what is left in the process buffers before
            // they are stopped.
            Thread.sleep(100);
        } catch(InterruptedException e) {
            // nothing
        }
        if(outThread.isAlive()) {
            outThread.destroy();
        }
        if(errThread.isAlive()) {
            errThread.destroy();
        }
        // Make sure threads are finished before continuing with the rest of
        // the program.
        while(outThread.isAlive() || errThread.isAlive()) {
        }
        process.destroy();
        // Make sure all of the output is read and other threads complete
        // before continuing.
        try {
            process.waitFor();
        } catch (Exception e) {
            // nothing, ignore exception
        }
        // Added closes so that they do not get lost if the gargage collector
        // never gets around to finalizing them. The file needs to be closed
        // to make sure no other process is using the stream (such as a FileInputStream
        // if the OutputStream is a FileOutputStream).
        out.close();
        err.close();

        return exitValue;
    }

    /**
     * This method can only be used for executions where the command is simple, because the command
     * is not tokenized for multiple arguments.
     *
     * @param command the full file path of the executable (and its commands)
     * @param dir the directory for the execution to begin in.
     * @return the contents of the standard output
     * @throws Exception if the running of the execution is interrupted.
     */
    public static String runCommand(String command, File dir) throws Exception
    {
        // Returns the empty string if the command could not be run. The output is returned
        // whatever the exit status was.
        String result = "";
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        try {
            LocalExecutor.executeCommand(command, out, err, dir);
            result = out.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
