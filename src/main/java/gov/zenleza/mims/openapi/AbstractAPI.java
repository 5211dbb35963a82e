/*
 * Lists the operations a headless caller uses on the program's projects: startup first, then
 * queries and changes of projects and scenarios, and shutdown last. Each method may throw whatever
 * the implementation raises.
 */
package gov.zenleza.mims.openapi;

import java.util.HashMap;

/**
 * The headless interface to the projects of the mims program, as programs loading an
 * implementation (PhoenixTRIM) by name use it.
 */
public interface AbstractAPI
{
  /** Opens the database without a user interface. */
  public void startup() throws Exception;

  /** Closes the database, and the program when doExit is true. */
  public void shutdown(boolean doExit);

  /**
   * Names of the projects the opened database holds.
   */
  public String[] getProjectNames() throws Exception;

  /** Imports a project file; returns the name the project got. */
  public String importProject(String fileName) throws Exception;

  public void renameProject(String currentProject, String newProject) throws Exception;

  /**
   * Names of the scenarios of one project.
   */
  public String[] getScenarios(String projectName) throws Exception;

  /** Sets parameters (name to text value) of a scenario. */
  public boolean setScenarioParameters(String project, String scenario, HashMap parameters)
    throws Exception;
}
