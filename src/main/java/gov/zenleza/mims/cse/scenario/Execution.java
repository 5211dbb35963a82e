/*
 * Declares the contract for a module instance that can be run. It exposes the run status as
 * integer codes with a matching text table, and distinct update codes for different kinds of
 * change. It also gives access to the owning module and scenario, the script and output files, and
 * any runtime exception. Hooks run before and after a successful run.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.Image;
import java.io.File;
import java.io.Serializable;

public interface Execution extends HierarchicalParameterSpecifier, Serializable, Cloneable
{
  //there is a corresponding entry on the start of the next line of STATUS_AS_TEXT
  //any time this is changed like adding or removing a status
  public static final int PARAMETERS_NOT_SET = 0;
  public static final int PARAMETERS_SET = 1;
  public static final int EXECUTING = 2;
  public static final int COMPLETED = 3;
  public static final int FAILED = 4;
  public static final int QUEUED = 6;
  public static final int PAUSED = 7;
  public static final int INITIALIZING = 8;

  /**
   * Indexed directly by status value, so the entry at index 5 is a blank filler that keeps QUEUED
   * (6), PAUSED (7) and INITIALIZING (8) aligned with their text.
   */
  public static final String[] STATUS_AS_TEXT =
  {"PARAMETERS_NOT_SET", "PARAMETERS_SET", "EXECUTING", "COMPLETED",
  "FAILED", " ", "QUEUED", "PAUSED", "INITIALIZING"};

  /**
   * Update codes are consecutive offsets from this base, so each kind of change gets a distinct
   * value: status change at base, MObject change at base + 1, reference update at base + 2.
   */
  public static final int UPDATE_CODE_BASE = 52405;
  public static final int STATUS_CHANGED = UPDATE_CODE_BASE;
  public static final int MOBJECT_CHANGED = UPDATE_CODE_BASE + 1;
  public static final int PARAMETERREFERENCES_UPDATED = UPDATE_CODE_BASE + 2;

  public static final String READABLE_CLASS_NAME = "Module Instance";
  public static final String READABLE_CLASS_NAME_PLURAL = "Module Instances";

  public abstract Image getIcon();

  public abstract Module getModule();

  public abstract int getStatus();

  public abstract boolean resetStatus();

  public abstract void setMObject(MObject object);
  
  public abstract void edit(Scenario scenario, EditingInfo editingInfo);

  public abstract void checkIfReady();

  public abstract void setStatus(int status);

  public abstract boolean isStatusPreRun();

  public abstract Scenario getScenario(boolean create);

  public void setMonitorOutput(boolean monitorOutput);
  public boolean getMonitorOutput();
  public void setScriptFile(String filename);
  public File getScriptFile();
  public void setStandardOutputFile(String filename);
  public File getStandardOutputFile();
  public void setStandardErrorFile(String filename);
  public File getStandardErrorFile();
  public void setRuntimeException(Exception e);
  public Exception getRuntimeException();
  public void clearStandardOutputErrorFiles();
   public void performPreExecutionDuties() throws Exception;
   public void performPostSuccessfulExecutionDuties() throws Exception;
   public void setHasExecuted(boolean v);
   public boolean getHasExecuted();
}
