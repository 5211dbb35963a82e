/*
 * Runs legacy modules through a Scenario on this computer and checks what each run leaves: the
 * module's status, its standard output file, its script file and the scenario's execution log.
 * setUp makes a fresh scenario directory holding one object, thing, and process attaches a
 * LegacyModule to it whose GREETING parameter is set to world, so scenario.getExecutions finds
 * every module added. The tests poll with short sleeps, on isExecuting, on a status or on the log,
 * because execute returns while scripts are still running. The test expects status 3 after a
 * script exits 0 and 4 after one fails, and waits for status 2 before stopping a run.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.mobject.BasicExtensibleMObject;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.module.CtrlFileLegacyModule;
import gov.zenleza.mims.module.LegacyModule;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.FileMethods;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JMenu;

import junit.framework.TestCase;

/**
 * Module scripts run on this computer: the local executor writes a csh script for each legacy
 * module, with its inputs as environment variables, and runs it; the script's exit status decides
 * whether the module completed.
 */
public class MimsLocalExecutionTest extends TestCase {

  private File dir;
  private Scenario scenario;
  private BasicExtensibleMObject thing;

  protected void setUp() throws Exception {
    // Reserving a unique temp name, deleting it and making a directory there gives each test its
    // own empty directory.
    dir = File.createTempFile("mimslocal", "");
    dir.delete();
    dir.mkdirs();
    scenario = new Scenario("scenario");
    // Points the scenario at the new directory.
    scenario.setParameterFromString(Scenario.DEFAULT_DIRECTORY_NAME, dir.getAbsolutePath());
    thing = new BasicExtensibleMObject("thing");
    scenario.addMObject(thing);
  }

  protected void tearDown() {
    FileMethods.deleteTree(dir);
  }

  public void testScriptsRunAndTheirExitStatusCounts() throws Exception {
    Execution hello = process(thing, "hello", "echo Hello $GREETING");
    Execution failing = process(thing, "failing", "false");

    // execute returns before the scripts end, so the loop waits until the scenario reports it has
    // stopped.
    scenario.execute(scenario.getExecutions());
    while (scenario.isExecuting())
      Thread.sleep(20);

    assertEquals(3, hello.getStatus());
    assertEquals("Hello world", FileMethods.readFile(hello.getStandardOutputFile().getPath()).trim());
    // The script sets the parameter as a csh environment variable before the command reads
    // $GREETING.
    assertTrue(FileMethods.readFile(hello.getScriptFile().getPath()).indexOf("setenv GREETING \"world\"") > 0);
    // false exits 1, so this module fails by its exit status, with no runtime exception.
    assertEquals(4, failing.getStatus());
    assertNull(failing.getRuntimeException());
  }

  /** A control file set on a module is written into the scenario directory before its script runs. */
  public void testControlFileWrittenBeforeTheScript() throws Exception {
    // The command only cats greeting.txt from the test directory, so its output proves the control
    // file was there with its text when the script ran.
    CtrlFileLegacyModule module = new CtrlFileLegacyModule("reader", "thing", new ArrayList(), "reader",
      "", "cat " + new File(dir, "greeting.txt").getAbsolutePath(), new TreeMap());
    module.setCtrlFile("greeting.txt", "Hello world");
    Process process = new Process("reader", thing);
    process.setExecution(module.getExecution());
    thing.addProcess(process);
    Execution reader = process.getExecution();

    scenario.execute(scenario.getExecutions());
    while (scenario.isExecuting())
      Thread.sleep(20);

    assertEquals(3, reader.getStatus());
    assertEquals("Hello world", FileMethods.readFile(reader.getStandardOutputFile().getPath()).trim());
  }

  /** Stop All while a script runs: the script is ended, counts as failed, and the run completes. */
  public void testStopEndsTheRunningScript() throws Exception {
    Execution sleeping = process(thing, "sleeping", "sleep 10");
    scenario.execute(scenario.getExecutions());
    while (sleeping.getStatus() != 2)
      Thread.sleep(20);
    scenario.stopExecution();

    String log = "";
    // The log is polled every 50 ms for up to 10 s, until it reports termination.
    for (long end = System.currentTimeMillis() + 10000; log.indexOf("Terminated") < 0
        && System.currentTimeMillis() < end; Thread.sleep(50))
      log = FileMethods.readFile(scenario.getExecutionLogFile());
    assertTrue(log, log.indexOf("Scenario [scenario] Terminated, with status of FAILED") > 0);
    // The stopped script is counted as failed, with the same status 4 as a script that exits
    // non-zero.
    assertEquals(4, sleeping.getStatus());
  }

  /** Reset All, which Ctrl+R reaches while a script runs, leaves the run and its evaluators alone. */
  public void testResetAllWhileExecutingLeavesTheRun() throws Exception {
    Execution sleeping = process(thing, "sleeping", "sleep 10");
    scenario.execute(scenario.getExecutions());
    while (sleeping.getStatus() != 2)
      Thread.sleep(20);
    // The evaluator is fetched while the run holds it; the test expects it to stay locked after
    // Reset All.
    ParameterEvaluator evaluator = ParameterEvaluator.getParameterEvaluator(thing);
    thing.setLocation(new Point(10, 10));
    ScenarioGUI gui = new ScenarioGUI(scenario, new EditingInfo(scenario, false, "", null, true, null));
    // Reset All is looked up by its text in the second menu of the bar and clicked.
    JMenu menu = gui.getMBar().getMenu(1);
    for (int i = 0; i < menu.getItemCount(); i++)
      if (menu.getItem(i) != null && "Reset All".equals(menu.getItem(i).getText()))
        menu.getItem(i).doClick();
    gui.setVisible(false);

    assertTrue(evaluator.isLocked());
    assertTrue(scenario.isExecuting());
    // Releasing the evaluator, stopping the run and waiting for Terminated in the log leaves
    // nothing running when tearDown deletes the directory.
    evaluator.release();
    scenario.stopExecution();
    for (long end = System.currentTimeMillis() + 10000; FileMethods.readFile(scenario.getExecutionLogFile())
        .indexOf("Terminated") < 0 && System.currentTimeMillis() < end; Thread.sleep(50)) ;
  }

  private static Execution process(BasicExtensibleMObject thing, String name, String command)
      throws Exception {
    // GREETING is the environment name the command reads; the value world is set on the reference
    // itself.
    ModuleParameterReference greeting = new ModuleParameterReference(new StringType("greeting"),
      null, false, "GREETING", true, false, false);
    greeting.setParameterValue(new StringType.Value("world"), false);
    List parameters = new ArrayList();
    parameters.add(greeting);
    LegacyModule module = new LegacyModule(name, "thing", parameters, name, "", command);
    Process process = new Process(name, thing);
    process.setExecution(module.getExecution());
    thing.addProcess(process);
    return process.getExecution();
  }
}
