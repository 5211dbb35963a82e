/*
 * Runs two existing scenario suites inside this test and checks a failing module in a small
 * scenario. setUp points user.dir at a fresh temporary directory; tearDown restores the old value
 * and deletes the files written there. assertPasses checks a suite's test count, runs the suite in
 * its own TestResult, and fails with every failure and error trace joined into the message.
 */
package gov.zenleza.mims.dias;

import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.mobject.BasicExtensibleMObject;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.predefined.temporalIterator.TemporalControllerTest;

import java.io.File;
import java.util.Enumeration;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestFailure;
import junit.framework.TestResult;

/**
 * Scenario execution through the DIAS engine: the TemporalControllerTest and DIASTest scenarios, and a failing module.
 */
public class DiasScenarioExecutionTest extends TestCase {

  /**
   * Captured when the test object is built, so tearDown restores the value from before setUp
   * changed it.
   */
  private String userDir = System.getProperty("user.dir");
  private File dir;

  /** Scenarios without a default directory write their logs to user.dir: a temporary one here. */
  protected void setUp() throws Exception {
    dir = File.createTempFile("diasrun", "");
    dir.delete();
    dir.mkdirs();
    System.setProperty("user.dir", dir.getAbsolutePath());
  }

  protected void tearDown() {
    System.setProperty("user.dir", userDir);
    // Only direct children are deleted, so the final delete removes dir only if nothing nested is
    // left in it.
    File[] files = dir.listFiles();
    for (int i = 0; i < files.length; i++)
      files[i].delete();
    dir.delete();
  }

  public void testTemporalControllerScenarios() {
    assertPasses(TemporalControllerTest.suite(), 2);
  }

  public void testDIASTestScenarios() throws Exception {
    // Selects a serial store inside the temporary directory for the DIASTest scenarios.
    System.setProperty("MIMSUT_DBASE", "Serial");
    System.setProperty("MIMSUT_DBSTRING", new File(dir, "db").getAbsolutePath());
    assertPasses(DIASTest.suite(), 6);
  }

  /** A module that fails ends at status 4 with its exception; the one needing its output is not
   *  run; the run still completes. */
  public void testFailingModule() throws Exception {
    Scenario scenario = new Scenario("scenario");
    BasicExtensibleMObject mObject = new BasicExtensibleMObject("mObject");
    scenario.addMObject(mObject);
    Execution failing = execution(mObject, "failing");
    Execution dependent = execution(mObject, "dependent");
    // Gives the integer output a value that is not a number, so running the failing module raises
    // the NumberFormatException asserted below.
    find(failing, "output").setLocalParameterValue(new IntegerType.Value("not a number"), false);
    // Binds dependent's output to failing's output2, so dependent needs failing's result before it
    // can run.
    find(dependent, "output").setReference(dependent, failing, find(failing, "output2"), 2);

    scenario.execute(scenario.getExecutions());
    while (scenario.isExecuting())
      Thread.sleep(20);

    assertEquals(4, failing.getStatus());
    assertTrue(failing.getRuntimeException() instanceof NumberFormatException);
    // Status 1 is where dependent stays when it is never run, and its output2 stays null.
    assertEquals(1, dependent.getStatus());
    assertNull(find(dependent, "output2").getParameterValue());
  }

  private Execution execution(BasicExtensibleMObject mObject, String name) throws Exception {
    Process process = new Process(name, mObject);
    process.setExecution(new TestDIASDP2(name).getExecution());
    mObject.addProcess(process);
    return process.getExecution();
  }

  private static ParameterReference find(Execution execution, String name) {
    return ParameterReference.find(name, null, execution.getParameterReferences());
  }

  private static void assertPasses(Test suite, int count) {
    // Checking the count first makes sure the suite cannot pass by running fewer tests than
    // expected.
    assertEquals(count, suite.countTestCases());
    TestResult result = new TestResult();
    suite.run(result);
    StringBuffer problems = new StringBuffer();
    for (Enumeration e = result.failures(); e.hasMoreElements(); )
      problems.append(e.nextElement()).append('\n');
    for (Enumeration e = result.errors(); e.hasMoreElements(); )
      problems.append(((TestFailure) e.nextElement()).trace()).append('\n');
    assertTrue(problems.toString(), result.wasSuccessful());
  }
}
