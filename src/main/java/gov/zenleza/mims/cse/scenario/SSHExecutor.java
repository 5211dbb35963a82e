/*
 * Runs an external module's script on a remote computer by building ssh and scp command lines
 * (plink, pscp and the pageant agent when the local OS is Windows) and handing them to
 * LocalExecutor.executeCommand. startProcess reserves a computer from the execution method's list,
 * prepareFilesForExecution uploads generated inputs and the batch script, and
 * executeAndManageFiles runs the script and records its status, with the computer released in a
 * finally block. Each remote helper resolves relative paths against the execution method's default
 * directory, picks separators and shell commands by the remote OS, and treats a return of 3 from
 * executeCommand as success. keyFile and agent are static, so all instances share one agent
 * process.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.SSHExecutionMethodValue;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.module.ExternalModule;
import gov.zenleza.mims.module.HasPreprocessor;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.FileMethods;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * SSHExecutor is responable to execution an ExternalModule on a remote computer using ssh.
 *
 */
public class SSHExecutor extends AbstractExecutor {
   
    /** To enable Serializable */
    static final long serialVersionUID = 1L;
    /**
     * Private key last handed to the agent; static, so each Windows construction replaces it for
     * every instance.
     */
    static File keyFile;
    /**
     * Agent process started by the first Windows construction; once set it stays non-null, so
     * later constructors skip starting another one.
     */
    static Process agent=null;
    /** The SSHExecuitonMethod currently being used */
    protected SSHExecutionMethodValue executionMethod;
   
    /**
     * Construct and initialize using the given Scenario.  If the local computer is a Windows
     * computer, then verify with the agent that the private key is valid.
     * @param scn The scenario in use.
     * @throws Exception If the private key is missing or the SSH agent cannot use it.
     */
    public SSHExecutor( Scenario scn) throws Exception {
        super(scn);
    	// The cast requires the scenario's execution method to be an SSHExecutionMethodValue,
    	// otherwise construction fails with a ClassCastException.
    	executionMethod = (SSHExecutionMethodValue)scn.getExecutionMethod();
        
    	// The key and agent checks run only when the local computer is Windows; on other systems
    	// nothing is verified here.
    	if (MIMSProperties.getLocalComputer().getOS().startsWith("Windows")) {
    		keyFile = executionMethod.getPrivateKeyFile();
    		if (keyFile==null || !keyFile.exists()) {
    			throw new Exception("SSH's private key file not defines or does not exist");
    		}
    		if (agent==null) {
    			try {
    				agent = Runtime.getRuntime().exec("pageant");
                    Thread.currentThread();
                    // The half-second pause gives the new agent process time to start before the
                    // key is loaded into it below.
                    Thread.sleep(500);               
    			} catch (Exception e) {
    				throw new Exception ("<Exception> While trying to start SSH agent "
                      +"[pageant].  Set search path to include program's location.");
    			}
    		}
    		// Loads the key into the agent; any return other than 3 aborts construction with an
    		// exception.
    		int errCode =LocalExecutor.executeCommand("pageant " + keyFile.getAbsolutePath());
    		if (errCode != 3) {
    			throw new Exception("SSH's private key file not valid for agent");
    		}
    	}
    }

    /**
     * Do the work of the SSH Executor.  See the Javadocs for the following functions for
     * details:<ul>
     *      <li>{@link #prepareFilesForExecution}
     *      <li>{@link #executeAndManageFiles}
     * </ul>
     * @param gms The GeneralModelState whose Execution is to be run.
     * @throws Exception If preparing or executing fails.
     */
    public void startProcess( GeneralModelState gms) throws Exception {
        Execution exc = gms.getExecution();
        //clear the cached values
        exc.getScenario(false).clearAllEvaluators();
               
        Computer computer =null;
        try {
        	// If choosing or reserving a computer throws, the failure is logged and shown to the
        	// user, the execution is marked FAILED and the method returns without reaching the
        	// release in the finally block below.
        	computer = Scenario.getAvailableComputer(executionMethod.getComputers());
        	Scenario.reserveComputer(computer);
        } catch (Exception e) {
        	writeToLog("Execution of ["+exc.getName()+"] was unable to run "
                 +"because no computer was available");
        	UserInteractor di = 	DefaultUserInteractor.get();
            di.notifyOfException("Failure executing "+ exc.getName(), e, 
                UserInteractor.ERROR); 
        	exc.setStatus(Execution.FAILED);
            return;
        }
        
        
        writeToLog("Starting execution of ["+exc.getName()+"] on SSH computer: "+
    		computer.getName());
        // The finally block releases the computer and logs the status even when preparation or
        // execution throws, and the exception still reaches the caller; setHasExecuted(true) is
        // reached only when every step succeeds.
        try {
            prepareFilesForExecution(gms, computer);
            executeAndManageFiles(gms, computer);
            exc.performPostSuccessfulExecutionDuties();
            exc.setHasExecuted(true);
        } finally { 
        	Scenario.releaseComputer(computer);
        	writeToLog("Execution of ["+exc.getName()+ "] completed, with status of "+ 
                    Execution.STATUS_AS_TEXT[exc.getStatus()]); 
                                    
        	// Evaluator caches are cleared before and after the run so values computed during it
        	// are not reused, and checkToSave then gets the scenario.
        	exc.getScenario(false).clearAllEvaluators(); 
            // clear the cached values
            checkToSave( exc.getScenario(true));
        }
    }

    
    /**
     * Perform the work needed to prepare to run an ExternalModule on a remote computer.  Use the
     * following functions as needed:
     * <ul>
     *      <li>{@link #moveFile}
     *      <li>{@link #createDirectory}
     *      <li>{@link #doesFileExists}
     * </ul>
     * <br>Perform the following steps:
     * <ul>
     *      <li>Set the standard files (Input and Output Name files) and standard output and
     *             error files.</li>
     *      <li>Perfrom any preprocessing steps.</li>
     *      <li>Create the default directory on remote computer</li>
     *      <li>Move the extra input files onto the remote computer.</li>
     *      <li>Create batch file.</li>
     *      <li>Move the batch file onto the remote computer.</li>
     * </ul>
     * @param gms The GeneralModelState whose files are to be prepared.
     * @param computer The Computer on which the file is to be prepared.
     * @throws Exception If a preparation step fails.
     */
    public synchronized void prepareFilesForExecution(GeneralModelState gms, 
    		Computer computer) throws Exception 
    {
        Execution exc = gms.getExecution();
        Module model = exc.getModule();
        MIMSProperties.getLocalComputer().getOS();
        String remoteDirectory = executionMethod.getDefaultDirectory();
        // getHasExecuted only turns true after a successful run in startProcess, so standard files
        // are set and old output and error files cleared only before the first successful run.
        if (!exc.getHasExecuted()) {
        	// Only needs to be set once, not every time the execution is executed.
        	if (model instanceof BaseDIASModule) {
            	((BaseDIASModule) model).setStandardFiles(exc);		
        	}
        	exc.clearStandardOutputErrorFiles();
        }
        // Preprocessing runs on every call and before any upload, so anything it writes can be
        // among the extra input files created below.
        if (model instanceof HasPreprocessor) {
        	HasPreprocessor pp = (HasPreprocessor)model;
            pp.performPreprocessing(gms);
        }
        // createDirectory throws when mkdir fails, which aborts preparation before any file is
        // uploaded.
        if (!doesFileExists(computer, remoteDirectory)) {
        	createDirectory(computer, remoteDirectory);
        }
        // Each extra input file is uploaded as text under its bare name, which moveFile places in
        // the remote default directory; a null list skips the loop.
        List extraInputFiles = model.createExtraInputFiles(gms, this, computer);
        if (extraInputFiles != null) {
            Iterator iter = extraInputFiles.iterator();
            while (iter.hasNext()) {
                File aFile = (File)iter.next();
                boolean isText = true;
                moveFile(aFile.getAbsolutePath(), computer, aFile.getName(), true, isText);
                // Mark temp input file for deletion if deletion of input files is specified.
 
                if (shouldDeleteGeneratedInputFiles())
                    aFile.deleteOnExit();
            }
        }
        
        // Extra output files are not transferred here; they are only scheduled for local deletion
        // at JVM exit when output deletion is configured.
        List extraOutputFiles = model.getExtraOutputFiles(gms, this, computer);
        if (shouldDeleteOutputFiles() && extraOutputFiles != null) {
            Iterator iter2=extraOutputFiles.iterator();
            while (iter2.hasNext()) {
            	((File) iter2.next()).deleteOnExit();
            }
        }
        if (model instanceof ExternalModule) {
        	ExternalModule em = (ExternalModule)model;
            // The batch file must be created before getScriptFile is read; uploading it under its
            // bare name puts it in the default directory, where executeAndManageFiles runs it by
            // name.
            em.createBatchFile(gms, computer, false);
            boolean isText = true;
            moveFile(exc.getScriptFile().getAbsolutePath(), computer, 
            	exc.getScriptFile().getName(), true, isText);
        }
    }
    
    /**
     * Executes the scenario on the remote computer and then do the file management when the 
     * scenario completes.
     * @param gms The GeneralModelState to be run.
     * @param computer The computer to execute the scenario on.
     * @throws Exception If the module is not an ExternalModule or the execution fails.
     */
    public void executeAndManageFiles( GeneralModelState gms, Computer computer) throws Exception {
        Execution exc = gms.getExecution();
        if (!(exc.getModule() instanceof ExternalModule)) {
            throw new Exception ("Cannot execute a non-ExternalModule using SSH");
        }
        
        // Both the execution and this executor are marked EXECUTING before the remote command
        // starts.
        exc.setStatus( Execution.EXECUTING);
        setStatus( Execution.EXECUTING);  // Optimally something from LocalExecutor 
                        // could change this
        
        if (exc.getModule() instanceof BaseDIASModule) {
            // The flag starts from getMarkCompleteWhenNoOutputs and the first output reference
            // clears it, which also ends the loop; with references [input, output] it ends false,
            // with inputs only it stays true and the status becomes COMPLETED, until the setStatus
            // after the remote command replaces it.
            boolean setIncompleteBecausenoOutputs = 
				((BaseDIASModule)exc.getModule()).getMarkCompleteWhenNoOutputs();
            //If this module has no outputs and is marked complete in that case, set its status before running
            Iterator iter = exc.getParameterReferences().iterator();
            while (iter.hasNext() && setIncompleteBecausenoOutputs) {
            	ModuleParameterReference param = (ModuleParameterReference)iter.next();
                if (param.isOutput()) {
                    setIncompleteBecausenoOutputs = false;
                }
            }
            if (setIncompleteBecausenoOutputs) {
                exc.setStatus(Execution.COMPLETED);
            }
        }
        // executeRemoteCommand changes into the default directory before running the script by
        // name; its raw return code becomes the execution status.
        int status = executeRemoteCommand(exc, computer, exc.getScriptFile().getName());
        exc.setStatus(status);
        
        // The uploaded script is removed from the remote default directory after the run when
        // batch file deletion is configured.
        if (shouldDeleteGeneratedBatchFiles() && exc.getScriptFile() != null) {
             deleteFile(computer,exc.getScriptFile().getName());
        }
        // The executor copies the execution's final status.
        setStatus(exc.getStatus());
    }

    /**
     * Decides if the executer is ready to accept a request for execution.
     * @return true if the executer is ready to accept a request for execution, false otherwise.
     */
    public synchronized boolean readyToAcceptNewRequest(){
    	int status = getStatus();
    	// Ready only when not INITIALIZING and getAvailableComputer finds a computer without
    	// throwing; the computer is not reserved here, so startProcess may still find none.
    	if (status!=Execution.INITIALIZING ) {
    		try {
        		Scenario.getAvailableComputer(executionMethod.getComputers());
       } catch (Exception e) {
    			return false;
    		}
    		return true;
    	} else {
    		return false;
    	}
    }
        
    /**
     * Moves a file from or to a remote computer.
     * @param sourceFile If upload, the source file path, If download, the target file path.
     * @param computer The computer involved in the move.
     * @param targetFile If upload, the target file path, If download, the source file path.
     * @param upload True indicates an upload.  False indicates a download.
     * @param isTextFile True indicates a text file.  This can cause a conversion between Windows and
     *      Unix if needed.
     * @throws Exception If a file conversion or the copy command fails to run.
     *         
     * 	If the local computer is Windows and the remote computer is not, or the local computer is
     *      not Windows and the remote computer is Windows, and this is a text file, the following
     *      steps occur for an upload:<ul>
     *      <li>Convert the file (using {@link gov.zenleza.mims.util.FileMethods#DOS2UNIX DOS2UNIX} or
     *             {@link gov.zenleza.mims.util.FileMethods#UNIX2DOS UNIX2DOS}
     *      <li>Upload the file using either pscp or scp, depending on the local OS.
     *      <li>Delete the converted file.</ul>
     * For all other txt files:<ul>
     *      <li>Upload the file using either pscp or scp, depending on the local OS.</ul>
     * For a download:<ul>
     *      <li> Download the file to a temporary file using using either pscp or scp, depending on the
     *             local OS.
     *      <li> If a txt file, delete the original file and replace it with the temporary file
     *             converted by {@link gov.zenleza.mims.util.FileMethods#ConvertCRLF ConvertCRLF}.
     *      <li> Delete the temporary file.</ul>
     * In all cases a log message is written via AbstractExecutor.writeToLog, marked as an
     *      error if the return from LocalExecutor.executeCommand does not indicate success.
     *      
     */
    public void moveFile( String sourceFile, Computer computer, String targetFile, boolean upload, 
	    boolean isTextFile)  throws Exception {
        String username = executionMethod.getUserID();
        String defaultDirectory =  executionMethod.getDefaultDirectory();
        int errorCode;
        String localOS = MIMSProperties.getLocalComputer().getOS();
        String localDir = scenario.getDefaultDirectory().getAbsolutePath();
        File tmpFile=null;
        String command = "", filename;
        boolean converted = false;
        
        // First see if this requires line conversion
        if (isTextFile && ((localOS.startsWith("Windows") && 
	        !computer.getOS().startsWith("Windows")) || 
	    	(!localOS.startsWith("Windows") && computer.getOS().startsWith("Windows")))) {
	    converted = true;
        }
        
        //If file does not begin with '/' or drive letter, assume that it is relative to the scenario's default directory
        sourceFile = FileMethods.setFileSeparators(sourceFile, File.separatorChar);
        // A local path counts as absolute on Windows if it starts with a backslash or has a colon
        // as its second character, as in C:\x; otherwise it is put under the scenario directory,
        // so "in.dat" becomes localDir + "\in.dat".
        if (localOS.startsWith("Windows")) {
	    if (!sourceFile.startsWith("\\") && (sourceFile.length() < 2 ||
	         sourceFile.charAt(1) != ':')) {
	        sourceFile = localDir +"\\"+ sourceFile;
	    }
	} else if (!sourceFile.startsWith("/")) {
	    sourceFile = localDir +"/"+ sourceFile;
	}
        
        // Target separators follow the remote OS and a relative target is put under the default
        // directory, so "run.csh" on a Unix host becomes defaultDirectory + "/run.csh".
        if (computer.getOS().startsWith("Windows")) {
	   targetFile = FileMethods.setFileSeparators(targetFile, '\\');
	   if (!targetFile.startsWith("\\") && (targetFile.length() < 2 ||
	       targetFile.charAt(1) != ':')) {
	    targetFile = defaultDirectory + "\\" + targetFile;
	   }
	} else {
	    targetFile = FileMethods.setFileSeparators(targetFile, '/');
	    if (!targetFile.startsWith("/")) {
	       targetFile = defaultDirectory + "/" + targetFile;
	    }
	  }
         // filename is the local side of the copy: the original path, the converted temporary copy
         // for a converted upload, or sourceFile + ".tmp" as the destination of a converted
         // download.
         filename = sourceFile;
        // This if has no braces and governs the whole upload/download if-else that follows.
        if (converted)                    	
		if (upload) {
		File oldFile = new File(sourceFile);
		if (localOS.startsWith("Windows")) {
		    tmpFile = FileMethods.DOS2UNIX(oldFile);
		} else {
		    tmpFile = FileMethods.UNIX2DOS(oldFile);
		}
		filename = tmpFile.getAbsolutePath();
	    } else {
		filename = sourceFile + ".tmp";
		tmpFile = new File(filename);
	    }
	    
            // The remote side uses the user@host:path form that scp and pscp accept.
            String remoteObject = username + "@" + computer.getName() + ":" + targetFile;
            String localObject = filename;
            if (localOS.startsWith("Windows"))
            	command = "pscp -batch -q ";
            else
            	command = "scp -q -B ";
            // Uploads copy local to remote and downloads copy remote to local; both tools run with
            // prompting turned off (-batch for pscp, -B for scp).
            command += (upload ? (localObject + " " + remoteObject) :
	    	(remoteObject + " " + localObject));
	
            // Do the copy and move
            if ((errorCode = LocalExecutor.executeCommand(command)) == 3) {
	    // After a successful converted download the original local file is deleted and the
	    // ConvertCRLF result of the .tmp file renamed into its place; a failed copy is only logged
	    // and does not throw.
	    if (!upload && converted) {
		File oldFile = new File(sourceFile);
		oldFile.delete();
		FileMethods.ConvertCRLF(tmpFile).renameTo(new File(sourceFile));
	    }
	    writeToLog(
		"Moving file "+sourceFile+" with command"+"   [" + command+ "]"); 
	} else {
	    writeToLog(
		"**Error** while moving file "+sourceFile+" with command"+"   [" + command+ "]"); 
	}  

        // Delete the temp file if required
        if (tmpFile!=null)
	    if (tmpFile.exists()) {
	       tmpFile.delete();
	    }
    }


    /**
     * Deletes files from the remote computer.
     * @param computer the remote computer containing the file.
     * @param fileToBeDeleted The name of the file to delete.
     * @throws Exception If the delete command fails to run.
     */
    public void deleteFile(Computer computer, String fileToBeDeleted) throws Exception {
        // Resolves the name under the default directory like moveFile, then runs del or rm
        // remotely; a failure is only logged, never thrown.
        String username = executionMethod.getUserID();
        String defaultDirectory =  executionMethod.getDefaultDirectory();
		int errorCode;
		String remoteOS = computer.getOS();
        String localOS = MIMSProperties.getLocalComputer().getOS();
        String command = "", filename, filename2;
        
        if (remoteOS.startsWith("Windows")) {
	  filename = FileMethods.setFileSeparators(fileToBeDeleted, '\\');
	  if (!filename.startsWith("\\") && (filename.length() < 2 ||
	      filename.charAt(1) != ':')) {
	     filename = defaultDirectory + "\\" + filename;
	  }
	  filename2 = "del "+filename;
	} else {
	   filename=FileMethods.setFileSeparators(fileToBeDeleted, '/');
	   if (!filename.startsWith("/")) {
	      filename = defaultDirectory+"/"+filename;
	   }
	   filename2 = "rm "+filename;
	}	

	// plink -batch and ssh BatchMode=yes both stop the remote call from prompting for input.
	if (localOS.startsWith("Windows")) {
	    command = "plink -ssh -batch "+computer.getName()+" -l "+username+" "+filename2; 
	} else {
	    command = "ssh -o BatchMode=yes "+computer.getName()+" -l "+username+" "+filename2; 
	}
	if ((errorCode = LocalExecutor.executeCommand(command)) == 3) {
	    writeToLog(
	         "deleting file "+filename+" with command"+"   [" + command+ "]"); 
	    } else {
	    writeToLog(
                 "**Error** deleting file "+filename+" with command"+"   [" + command+ "]"); 
	    }       
    }

    /**
     * Creates on the remote computer the directory.
     * @param computer The remote computer on which the directory will be created.
     * @param directory The directory path to create.
     * @throws Exception If the directory could not be created.
     */
    public void createDirectory(Computer computer, String directory) throws Exception {
	// mkdir -p on Unix also creates missing parent directories; the Windows form is a plain mkdir.
	// Unlike deleteFile, a failure is logged and then thrown.
	String username = executionMethod.getUserID();
        String defaultDirectory =  executionMethod.getDefaultDirectory();
		int errorCode;
	String localOS = MIMSProperties.getLocalComputer().getOS();
        String remoteOS = computer.getOS();
        String command = "", directory2;
        
        if (remoteOS.startsWith("Windows")) {
	  directory2 = FileMethods.setFileSeparators(directory, '\\');
	  if (!directory2.startsWith("\\") && (directory2.length() < 2 ||
	      directory2.charAt(1) != ':')) {
	     directory2 = defaultDirectory + "\\" + directory2;
	  }
	   command = "mkdir "+directory2;
	} else {
	   directory2=FileMethods.setFileSeparators(directory, '/');
	   if (!directory2.startsWith("/")) {
	      directory2 = defaultDirectory+"/"+directory2;
	   }
	    command = "mkdir -p "+directory2;
	}	
	
	String command2 = "";
	if (localOS.startsWith("Windows")) {
	    command2 = "plink -ssh -batch "+computer.getName()+" -l "+username+" "+command; 
	} else {
	    command2 = "ssh -o BatchMode=yes "+computer.getName()+" -l "+username+" "+command; 
	}
	if ((errorCode = LocalExecutor.executeCommand(command2)) == 3) {
	    writeToLog(
	         "Making directory "+directory2+" with command"+"   [" + command2+ "]"); 
	    } else {
	    	String err = new StringBuffer().append("**Error** Making directory ")
	    		.append(directory2).append(" with command")
	    		.append("   [").append(command2).append("]").toString();
	        writeToLog(err); 
	        err = new StringBuffer().append("**Error** Making remote directory ")
	    		.append(directory2).toString();
	        throw new Exception(err);
	    }       
    }
    
    /**
     * Determines if a file exists on the remote computer.
     * @param computer The remote computer on which the file may exist.
     * @param filename The filename to be checked.
     * @return true if the file exists on the remote computer, false otherwise.
     * @throws Exception If the check command fails to run.
     */
    public boolean doesFileExists(Computer computer, String filename) throws Exception {
        // Existence is judged only by whether the remote dir or ls command returns 3; any other
        // return, whatever its cause, yields false.
        String username = executionMethod.getUserID();
        String defaultDirectory =  executionMethod.getDefaultDirectory();
        int errorCode;
        String localOS = MIMSProperties.getLocalComputer().getOS();
        String remoteOS = computer.getOS();
        String command = "", filename2;
        
        if (remoteOS.startsWith("Windows")) {
	  filename2 = FileMethods.setFileSeparators(filename, '\\');
	  if (!filename2.startsWith("\\") && (filename2.length() < 2 ||
	      filename2.charAt(1) != ':')) {
	     filename2 = defaultDirectory + "\\" + filename2;
	  }
	   command = "dir "+filename2;
	} else {
	   filename2 = FileMethods.setFileSeparators(filename, '/');
	   if (!filename2.startsWith("/")) {
	      filename2 = defaultDirectory+"/"+filename2;
	   }
	   command = "ls "+filename2;
	}	

	if (localOS.startsWith("Windows")) {
	    command = "plink -ssh -batch "+computer.getName()+" -l "+username+" "+command; 
	} else {
	    command = "ssh -o BatchMode=yes "+computer.getName()+" -l "+username+" "+command; 
	}
	return ((errorCode = LocalExecutor.executeCommand(command))==3);
    }
    
    /**
     * get the size of a file on a remote computer.
     * @param computer Remote computer holding the file.
     * @param filename The name of the file to find the size of.
     * @return The size of the file or -1 for an error.
     * @throws Exception If the listing command fails to run.
     */
    public int getFileSize(Computer computer, String filename) throws Exception {
        String username = executionMethod.getUserID();
        String defaultDirectory =  executionMethod.getDefaultDirectory();
        int errorCode;
        String localOS = MIMSProperties.getLocalComputer().getOS();
        String remoteOS = computer.getOS();
        String command = "", filename2;
		int retval=-1;
        StringTokenizer st;
        // index of the size column in the listing output
        int ndx=-1;
        
        if (remoteOS.startsWith("Windows")) {
	  filename2 = FileMethods.setFileSeparators(filename, '\\');
	  if (!filename2.startsWith("\\") && (filename2.length() < 2 ||
	      filename2.charAt(1) != ':')) {
	     filename2 = defaultDirectory + "\\" + filename2;
	  }
	   // /-C makes dir print sizes without thousands separators, so the size is a single token
	   // that parseInt can read.
	   command = "dir /-C "+filename2;
	} else {
	   filename2 = FileMethods.setFileSeparators(filename, '/');
	   if (!filename2.startsWith("/")) {
	      filename2 = defaultDirectory+"/"+filename2;
	   }
	   command = "ls -l "+filename2;
	   // In ls -l output the size is the fifth field, as in "-rw-r--r-- 1 user group 1234 ...",
	   // which is token index 4.
	   ndx = 4;
	}	

	if (localOS.startsWith("Windows")) {
	    command = "plink -ssh -batch "+computer.getName()+" -l "+username+" "+command; 
	} else {
	    command = "ssh -o BatchMode=yes "+computer.getName()+" -l "+username+" "+command; 
	}
	ByteArrayOutputStream b1 = new ByteArrayOutputStream(); 
	ByteArrayOutputStream b2 = new ByteArrayOutputStream(); 
	if ((errorCode = LocalExecutor.executeCommand(command, b1, b2))==3) {
		String s = b1.toString();
		if (s.length()>0) {
			int count=0;
			if (remoteOS.startsWith("Windows")) {
				// keep only the listing line of the file, up to its name
				String name = filename2.substring(filename2.lastIndexOf('\\') + 1);
				StringTokenizer lines = new StringTokenizer(s, "\r\n");
				s = "";
				while (lines.hasMoreTokens()) {
					String line = lines.nextToken().trim();
					if (line.toLowerCase().endsWith(" " + name.toLowerCase())) {
						s = line.substring(0, line.length() - name.length());
						break;
					}
				}
				ndx = new StringTokenizer(s, " ").countTokens() - 1;
			}
			st = new StringTokenizer(s, " ");
			// command is reused to hold the token at index ndx; it stays null when the index is
			// never reached, and the failed parse then gives -1.
			command = null;
			while (st.hasMoreTokens()) {
				filename = st.nextToken();
				if (count++==ndx) {
					command = filename;
				}
			}
			try {
				retval = Integer.parseInt(command);
			} catch (Exception e) {
				retval = -1;
			}
		}
	}
	return retval;
    }


    /**
     * Run a script file in the default directory of the remote computer.
     * @param exec Execution to execute.
     * @param computer Remote computer to execute the Exection on.
     * @param command The file to run the scenario.
     * @return The result code returned by LocalExecutor.executeCommand.
     * @throws Exception If the command fails to run.
     */
    protected int executeRemoteCommand(Execution exec, Computer computer, 
    		String command) throws Exception {
        // The remote command changes into the default directory first: Windows joins the two with
        // "&", Windows 9 hosts run the script through command.com with a larger environment, and
        // Unix hosts run it with csh.
        String username = executionMethod.getUserID();
        String defaultDirectory =  executionMethod.getDefaultDirectory();
        int errorCode;
        String localOS = MIMSProperties.getLocalComputer().getOS();
        String remoteOS = computer.getOS();
        String localDir = scenario.getDefaultDirectory().getAbsolutePath();
        String command2 = "";
        String command3;
    	if (remoteOS.startsWith("Windows")) {
    		if (computer.getOS().startsWith("Windows 9")) {
        	// extra /E:2560 allocated is required for DOS commands executed through
		// SSH on 95/98/ME platforms
        	command2 = "cd "+defaultDirectory+"& "+"c:\\command.com /E:2560 /c "+command;
    		} else {
	        	command2 = "cd "+defaultDirectory+"& "+command;
	    	}
	} else {
	    command2 = "cd "+defaultDirectory+"; csh "+command;
	} 
	
	// Unlike the other helpers, plink is called here without -batch; this variant of
	// executeCommand also receives the Execution.
	if (localOS.startsWith("Windows")) {
	    command3 = "plink "+computer.getName()+" -l "+username+" "+command2; 
	} else {
	    command3 = "ssh -o BatchMode=yes "+computer.getName()+" -l "+username+" "+command2; 
	}
	if ((errorCode = LocalExecutor.executeCommand(exec, command3))==3) {
	    writeToLog("Executing script "+command+" with command"+"   [" + command3+ "]"); 
	} else {
	    writeToLog(
                 "**Error** While Executing script "+command+" with command"+"   [" + command3+ "]"); 
	}       
	// The raw return code is passed back and becomes the execution status in
	// executeAndManageFiles.
	return errorCode;
    }
    
    /**
     * Parallel executions are supported.
     * @return true
     */
    public boolean supportsParallel(){
    	// Only prepareFilesForExecution and readyToAcceptNewRequest are synchronized, so one
    	// instance serializes preparation while remote runs can overlap.
    	return true;    	
    }
    
}
