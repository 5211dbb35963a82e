/*
 * Runs a TemporalController inside a Scenario and checks what the processes wired to it saw once
 * the run has finished. Each test sets a start, a one-hour step and a nine-hour total on the
 * controller. It then links test modules to the controller and to helper MObjects by parameter
 * name through connectParameters, executes the scenario and busy-waits until it stops.
 * testController counts how often a monitoring process started and compares its time with the
 * controller's. testExecReset chains two formatting modules into a combining one and checks the
 * final string.
 */
package gov.zenleza.mims.predefined.temporalIterator;

import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.mobject.DIASAwareMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.MObjectParameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests TemporalController and other iterators. Currently only
 * test interaction with other timed objects--time flow is dependent on real
 * world time passage.
 */
public class TemporalControllerTest extends TestCase {
  /**
   * Takes the name of the test method to run; suite() builds one instance per test method this
   * way.
   */
  public TemporalControllerTest(String methodName) {
    super(methodName);
  }

  public void testController() throws Exception {

    // iterate at one hour intervals
    Calendar calendar = new GregorianCalendar(2001, 7, 21, 1, 0);
    // One hour is 3,600,000 ms and nine hours is 32,400,000 ms; both int products fit before being
    // widened to long.
    long time_increment = 1000 * 60 * 60;
    long controller_run_duration = 1000 * 60 * 60 * 9;
    // Uses the same rule as getNumberOfSteps: 32,400,000 / 3,600,000 = 9, plus one for the step at
    // the start time, gives 10 passes.
    int expected_passes = (int)(controller_run_duration / time_increment) + 1;

    Scenario scenario = new Scenario("scenario");
    // setTimeParameters fills Start Time, Time Step Duration and Total Duration; Current Time is
    // left unset here.
    TemporalController timer = new TemporalController("controller");
    timer.setTimeParameters(calendar.getTime(),
      time_increment, controller_run_duration);
    scenario.addMObject(timer);

    // create dummy process to monitor time
    DIASAwareMObject monitor = new DIASAwareMObject("mObject");
    scenario.addMObject(monitor);
    TestIteratorDP time_dp = new TestIteratorDP("test dp");
    gov.zenleza.mims.mobject.Process monitor_process = new gov.zenleza.mims.mobject.Process("mimsProcess", monitor);
    monitor_process.setDescription("process");
    monitor_process.setExecution(time_dp.getExecution());
    monitor.addProcess(monitor_process);
    // Ties the monitoring module's parameters to the controller's parameters of the same name.
    connectParameters(monitor_process.getExecution(), timer);

    // Starts all executions; the next line spins with no timeout until the scenario reports it is
    // no longer executing.
    scenario.execute(scenario.getExecutions());
    while (scenario.isExecuting()) {};

    // validate results
    Assert.assertEquals("scenario notified done",
        Scenario.EXECUTION_STATE_CHANGED, scenario.getLastUpdateCode());
    // After the run, the controller's Current Time must be set and must equal the time the monitor
    // last saw.
    Assert.assertNotNull("current time not defined", timer.getCurrentTime());
    Assert.assertEquals("current time match",
        time_dp.getCurrentTime(), timer.getCurrentTime());
    // The monitoring module must have started once per step, counting the step at the start time,
    // so 10 times.
    Assert.assertEquals("count of passes",
        expected_passes, time_dp.getStartProcessCallCount());
  }

  public void testExecReset() throws Exception {

    // iterate at one hour intervals
    Calendar calendar = new GregorianCalendar(2001, 7, 21, 1, 0);
    long time_increment = 1000 * 60 * 60;
    long controller_run_duration = 1000 * 60 * 60 * 9;
    int expected_passes = (int)(controller_run_duration / time_increment) + 1;

    Scenario scenario = new Scenario("scenario");
    TemporalController timer = new TemporalController("controller");
    timer.setTimeParameters(calendar.getTime(),
      time_increment, controller_run_duration);
    scenario.addMObject(timer);

    // create dummy process to monitor time
    DIASAwareMObject supplyTime = new DIASAwareMObject("supplyTime");
    // supplyTime gets a TimeString parameter so that TestGetTimeDP's output has a parameter of the
    // same name to link to.
    ArrayList times = new ArrayList();
    times.add(new MObjectParameter(new StringType("TimeString"),null));
    supplyTime.addParameterReferences(times);
    scenario.addMObject(supplyTime);
    TestGetTimeDP getTime = new TestGetTimeDP("getTime");
    gov.zenleza.mims.mobject.Process getTimeProcess = new gov.zenleza.mims.mobject.Process("getTime", supplyTime);
    getTimeProcess.setDescription("process to change Time to String");
    getTimeProcess.setExecution(getTime.getExecution());
    supplyTime.addProcess(getTimeProcess);
    // Each producer is linked twice: its TimeString to supplyTime, and its Current Time input to
    // the controller.
    connectParameters(getTimeProcess.getExecution(),
       supplyTime);
    connectParameters(getTimeProcess.getExecution(),
       timer);

    DIASAwareMObject supplyDate = new DIASAwareMObject("supplyDate");
    ArrayList dates = new ArrayList();
    dates.add(new MObjectParameter(new StringType("DateString"),null));
    supplyDate.addParameterReferences(dates);
    scenario.addMObject(supplyDate);
    TestGetDateDP  getDate  = new TestGetDateDP ("getDate");
    gov.zenleza.mims.mobject.Process getDateProcess  = new gov.zenleza.mims.mobject.Process("getDate", supplyDate);
    getDateProcess.setDescription("process to change Date to String");
    getDateProcess.setExecution(getDate.getExecution());
    supplyDate.addProcess(getDateProcess);
    connectParameters(getDateProcess.getExecution(),
       supplyDate);
    connectParameters(getDateProcess.getExecution(),
       timer);

    DIASAwareMObject combine = new DIASAwareMObject("combineDateTime");
    scenario.addMObject(combine);
    TestCombineDateTimeDP  combineDateTime  = new TestCombineDateTimeDP ("combineDateTime");
    gov.zenleza.mims.mobject.Process combineProcess  = new gov.zenleza.mims.mobject.Process("combineDateTime", combine);
    combineProcess.setDescription("process to combime Date and Time Strings");
    combineProcess.setExecution(combineDateTime.getExecution());
    combine.addProcess(combineProcess);
    // The combiner reads TimeString from supplyTime and DateString from supplyDate, so it only
    // sees the values the producers wrote there.
    connectParameters(combineProcess.getExecution(),
       supplyTime);
    connectParameters(combineProcess.getExecution(),
       supplyDate);

    scenario.execute(scenario.getExecutions());
    while (scenario.isExecuting()) {};

    // validate results
    Assert.assertEquals("scenario notified done",
        Scenario.EXECUTION_STATE_CHANGED, scenario.getLastUpdateCode());
    Assert.assertNotNull("current time not defined", timer.getCurrentTime());
    Assert.assertNotNull("current DateTime not defined", combineDateTime.getDateTimeString());
    // The last step is nine hours after the 01:00 start, so the time part is 10:00:00; the
    // calendar month argument 7 is zero-based, so it prints as 08.
    Assert.assertEquals("verify Date/Time String", "08/21/2001 at 10:00:00", combineDateTime.getDateTimeString());
  }


  /**
   * Connects parameters whose names match between an execution and an
   * MObject.
   */
  private void connectParameters(Execution e, MObject mObject) {
    // Only the execution's ModuleParameterReferenceToMObject entries are linked, each matched by
    // type name against the MObject's parameters. Names with no match and other kinds of reference
    // are skipped. This is the same wiring TemporalController's constructor does for its own Step
    // process.
    List outerParameters = e.getParameterReferences();
    List thisParameters = mObject.getParameterReferences();
    for (Iterator pr_iter = outerParameters.iterator(); pr_iter.hasNext();) {
      ParameterReference pr = (ParameterReference)pr_iter.next();
      if (pr instanceof ModuleParameterReferenceToMObject) {
        ModuleParameterReferenceToMObject mpr =
      	  (ModuleParameterReferenceToMObject)pr;
        ParameterReference match = ParameterReference.find(pr.getParameterType().getName(),
            null, thisParameters);
        if (match != null) {
          // An input makes the module's reference point at the MObject's parameter, and an output
          // makes the MObject's parameter point back at the module's, so a reference that is both
          // gets both links.
          if (mpr.isInput()) {                         // input to process
            mpr.setReference(e, mObject, match, 2);
          }
          if (mpr.isOutput()) {
            match.setReference(mObject, e, pr, 2);
          }
        }
      }
    }
  }

  public static Test suite() {
    TestSuite suite = new TestSuite();

    suite.addTest(new TemporalControllerTest("testController"));
    suite.addTest(new TemporalControllerTest("testExecReset"));
    return suite;
  }

  public static void main(String args[]) {
    TestRunner.run(suite());
    // Exits with status 0 once the text runner returns, whatever the test results.
    System.exit(0);
  }
}
