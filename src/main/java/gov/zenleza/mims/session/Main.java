/*
 * Starts the application: it chooses between GUI and console mode, checks the Java version, loads
 * settings through MIMSProperties.SetProperties, opens the database, may redirect standard output
 * and error to log files, and in GUI mode schedules startupGUI on the event thread. startupGUI
 * opens the configured startup scenario, the startup project or the project chooser, and exit
 * closes the database before ending the JVM.
 */
package gov.zenleza.mims.session;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.library.LibraryGUI;
import gov.zenleza.mims.library.Project;
import gov.zenleza.mims.library.ProjectGUI;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.simpleinteraction.GUIUserInteractor;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.Frame;
import gov.zenleza.mims.util.LabeledPair;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Vector;

public class Main
{
  public static void main(String[] argv)
  {
    // GUI mode is on unless MIMS_GUI equals "false" ignoring case; without GUI mode the default
    // interactor is left as it is.
    boolean gui = !(System.getProperty("MIMS_GUI") != null && System.getProperty("MIMS_GUI").equalsIgnoreCase("false"));
    if(gui) DefaultUserInteractor.set(new GUIUserInteractor());

    // Any version below 1.3, for example "1.2.2" where 2 < 3, stops the program after the error
    // notice.
    if(MIMSProperties.checkJavaVersion(new int[] {1, 3}) < 0)
    {
      DefaultUserInteractor.get().notify("System Error",
        "Java version:"+System.getProperty("java.version")+" is Insufficient \n"+
        "   for Program Execution", UserInteractor.ERROR);
      System.exit(-1);
    }

    // Equality with the three-field minimum also covers updates such as "1.4.0_02", since fields
    // past the third are not compared.
    if(MIMSProperties.checkJavaVersion(new int[] {1, 4, 0}) == 0)
    {
      DefaultUserInteractor.get().notify("System Warning",
        "Java version:"+System.getProperty("java.version")+" has a bug that may affect the behavior of tables. \n"
        +"Installing a later version of Java will reduce the likelihood that problems will be encountered with MIMS.",
         UserInteractor.WARNING);
    }

    // Runs before log redirection, which reads the log paths set here.
    MIMSProperties.SetProperties();

    try
    {
      MimsDatabase.openDatabase();
    }
    catch(Exception excp)
    {
      DefaultUserInteractor.get().notifyOfException("Failure Openning MIMS Database", excp, UserInteractor.ERROR);
      // exit ends the JVM, so startup never continues past a failed open.
      exit();
    }

    if(MIMSProperties.getStandardLog() != null)
    {
      // The console streams are kept so they can be restored if either log file cannot be opened;
      // the log paths are then cleared so later code sees no logging.
      PrintStream stdOut = System.out;
      PrintStream stdErr = System.err;
      try
      {
        System.setOut(new PrintStream(new FileOutputStream(MIMSProperties.getStandardLog()), false));
        System.setErr(new PrintStream(new FileOutputStream(MIMSProperties.getErrorLog()), false));
      }
      catch(Exception excp)
      {
        System.setOut(stdOut);
        System.setErr(stdErr);
        System.err.println("Cannot redirect IO to files ["+MIMSProperties.getStandardLog()+"] and ["+MIMSProperties.getErrorLog()+"].");
        excp.printStackTrace();
        MIMSProperties.setStandardLog(null);
        MIMSProperties.setErrorLog(null);
      }
    }

    if(gui)
    {
      // Pushed onto the system event queue so it handles event dispatch from here on; the GUI is
      // then built on the event-dispatch thread.
      WaitCursorEventQueue queue = new WaitCursorEventQueue(200);
      Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
      EventQueue.invokeLater(new Runnable()
      {
        public void run()
        {
          try
          {
            startupGUI();
          }
          catch(Exception excp)
          {
            DefaultUserInteractor.get().notifyOfException("Failure Starting "+MIMSProperties.getApplicationLongName(), excp, UserInteractor.ERROR);
            exit();
          }
        }
      });
    }

  }

  static void startupGUI() throws Exception
  {
    Project project = null;
    Scenario scenario = null;

    if(MIMSProperties.getStartupProject() != null)
    {
      try
      {
        project = Project.loadProject(MIMSProperties.getStartupProject());
      }
      catch(Exception excp)
      {
        System.out.println("<<< Load Error >>> Cannot find or load Project ["+MIMSProperties.getStartupProject()+"].");
        project = null;
      }
    }
    // A scenario is tried only once its project has loaded, and a failed load only prints a
    // message and falls through to the next choice.
    if(MIMSProperties.getStartupScenario() != null && project != null)
    {
      try
      {
        scenario = project.loadScenario(MIMSProperties.getStartupScenario());
      }
      catch(Exception excp)
      {
        System.out.println("<<< Load Error >>> Cannot find or load Scenario ["+MIMSProperties.getStartupScenario()+"].");
        scenario = null;
      }
    }
    if(scenario != null)
    {
      // The project is released back to the database before the scenario is edited; only its name
      // and bind name are passed on.
      EditingInfo info = new EditingInfo(scenario, true, project.getName(), project.getDBInfo().getBindName(), true,
          new CommandProcessor());
      MIMSProperties.getDatabase().releaseObject(project);
      scenario.editMember(info);
    }
    else if(project != null)
    {
      Vector proj = new Vector(1);
      proj.add(new LabeledPair(project.getName(), project.getDBInfo().getBindName()));
      MIMSProperties.getDatabase().releaseObject(project);
      LibraryGUI.openLibraries(proj);
    }
    else
    {
      // Fallback when no startup project is configured or it failed to load.
      new ProjectGUI();
    }
  }

  public static void tryToExit()
  {
    // Delegates to Frame.tryClosingAll and, unlike exit, does not itself close the database or
    // stop the JVM.
    Frame.tryClosingAll();
  }

  public static void exit()
  {
    // The finally block ends the JVM with status 0 even when closing the database throws, after
    // that failure is reported.
    try
    {
      MimsDatabase db = MIMSProperties.getDatabase();
      if(db != null) db.close();
    }
    catch(Throwable excp)
    {
      DefaultUserInteractor.get().notifyOfException("Failure Closing Database", excp, UserInteractor.ERROR);
    }
    finally
    {
      System.out.println("Exit "+MIMSProperties.getApplicationName());
      System.exit(0);
    }
  }

}
