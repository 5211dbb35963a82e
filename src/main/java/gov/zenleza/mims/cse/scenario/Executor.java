/*
 * Declares what runs a GeneralModelState on a Computer. It covers file preparation and execution,
 * log writing, a status value and a readiness check. A set of boolean policy flags controls which
 * output, log, script and generated files are created, overwritten, kept or deleted around a run.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.session.admin.Computer;

import java.io.Serializable;

public interface Executor extends Serializable
{
  public static final String READABLE_CLASS_NAME = "Executor";
  public static final String READABLE_CLASS_NAME_PLURAL = "Executors";

  public void startProcess(GeneralModelState exec) throws Exception;
  public void writeToLog(String message) throws Exception;
  public void noteExecutionCompleted();
  public void prepareFilesForExecution(GeneralModelState execution,
      Computer computer) throws Exception;
  public void executeAndManageFiles(GeneralModelState execution,
      Computer computer) throws Exception;
  public boolean readyToAcceptNewRequest();
  public boolean shouldDeleteOutputFiles();
  public boolean shouldCreateOutputDirectories();
  public boolean shouldOverwriteScriptFiles();
  public boolean shouldOverwriteLogFiles();
  public boolean shouldLogStartAndFinishTimes();
  public boolean shouldKeepModuleLogs();
  public boolean shouldDeleteIntermediateFiles();
  public boolean shouldDeleteUnusedFinalFiles();
  public boolean shouldDeleteGeneratedBatchFiles();
  public boolean shouldDeleteGeneratedInputFiles();
  public int getStatus();
  public void setStatus(int status);
  public boolean supportsParallel();
  public boolean doesFileExists(Computer computer, String fileName)
      throws Exception;
}
