package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.BooleanType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.dias.MIMSContextBuilder;
import gov.zenleza.mims.mobject.BasicMObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Needs the system property MIMSUT_MIMSFW_PATH pointing at a tree that contains test/example1 with
 * the batch files.
 */
public class LegacyModuleTest extends TestCase{

  protected String execPath;
  protected Scenario scenario;
  protected BasicMObject mObject;

  protected void setUp() throws Exception {
    super.setUp();
    execPath = System.getProperty("MIMSUT_MIMSFW_PATH");
    // execPath ends with a separator, so file names are appended directly.
    execPath += File.separator + "test" + File.separator + "example1" +
        File.separator;
    // remove log files left over from earlier runs
    File logFile = new File(execPath + "successful.log");
    // Stale logs are removed so the later existence checks reflect this run. If a file is absent,
    // delete just returns false.
    logFile.delete();
    logFile = new File(execPath + "failure.log");
    logFile.delete();
  }

  public LegacyModuleTest(String test){
    super(test);
  }


  /**
   * Runs one process expected to succeed and one expected to fail under a single scenario, then
   * checks the status codes and output files of each.
   */
  public void testExecution1() throws Throwable{
    scenario = new Scenario("scenario");
    mObject = new BasicMObject("mObject");
    scenario.addMObject(mObject);


    // add a successful process to the mObject
    gov.zenleza.mims.mobject.Process process1 = new gov.zenleza.mims.mobject.Process("mimsProcess1", mObject);
    process1.setDescription("meta aspect 1");
    mObject.addProcess(process1);

    LegacyModule lm = new LegacyModule("ldp1");
    lm.setMObjectType("Atmosphere");
    lm.setExecutableNameOrPath(execPath + "successful.bat");
    Execution exec = lm.getExecution();
    exec.setStandardOutputFile(execPath + "successful.log");
    exec.setStandardErrorFile(execPath + "successful.err");
    process1.setExecution(exec);

    // add a process which will cause a failure code to be returned
    gov.zenleza.mims.mobject.Process process2 = new gov.zenleza.mims.mobject.Process("mimsProcess2", mObject);
    process2.setDescription("meta aspect 2");
    mObject.addProcess(process2);

    lm = new LegacyModule("ldp2");
    lm.setMObjectType("Atmosphere");
    lm.setExecutableNameOrPath(execPath + "failure.bat");
    exec = lm.getExecution();
    exec.setStandardOutputFile(execPath + "failure.log");
    exec.setStandardErrorFile(execPath + "failure.err");
    process2.setExecution(exec);


    // execute the modelProcess
    MIMSContextBuilder cb = new MIMSContextBuilder(scenario);
    cb.initialize();
    cb.startExecution();
    // Waits at most 5000 ms, so a batch file running longer makes the following assertion fail.
    cb.waitUntilSimulationCompleted(5000L);

    // make sure that the process completes
    assertTrue("sim completed", !cb.isExecuting());
    // Both processes are launched, so the scenario done code will be returned
    assertEquals("scenario notified done", Scenario.EXECUTION_STATE_CHANGED, scenario.getLastUpdateCode());

    // check to see if the execution status is successful for process 1
    assertEquals("successful status", Execution.COMPLETED, process1.
                 getExecution().getStatus());
    // check to see if log files were created for process 1
    assertTrue("Check first log file",
               process1.getExecution().getStandardOutputFile().exists());

    // the process 2 status is not checked for failure on Windows 9x
    if (System.getProperty("os.name").indexOf("Windows 9") < 0)
      assertEquals("failure status", Execution.FAILED, process2.getExecution().getStatus());
    // check to see if log and error files were created for process 2
    assertTrue("Check second log file",
               process2.getExecution().getStandardOutputFile().exists());
    assertTrue("Check second error file",
               process2.getExecution().getStandardErrorFile().exists());
  }

  /**
   * Adding references makes the module their specifier, the execution's own references name the
   * execution, and removal clears the specifier to null.
   */
  public void testParameters() throws Exception{

    LegacyModule lm = new LegacyModule("ldp1");
    ArrayList parms = new ArrayList();
    parms.add(new ParameterReference(new StringType("testString"), null));
    parms.add(new ParameterReference(new BooleanType("testBoolean"), null));

    lm.addParameterReferences(parms);

    List parmRefList = lm.getParameterReferences();
    Iterator iterator = parmRefList.iterator();
    ParameterReference parmRef = null;

    while(iterator.hasNext()){
      parmRef = (ParameterReference)iterator.next();
      assertEquals("ParameterSpecifier defined", parmRef.getParameterSpecifier(),
                   lm);
    }

    // test the parameters of the execution
    Execution exec = lm.getExecution();
    List parms2 = exec.getParameterReferences();
    Iterator iterator2 = parms2.iterator();

    while(iterator2.hasNext()){
      parmRef = (ParameterReference)iterator2.next();
      assertEquals("ParameterSpecifier defined", parmRef.getParameterSpecifier(),
                   exec);

    }



      //Now remove the param set from the module and check to see if everything is ok
      lm.removeParameterReferences(parms);

      // Iterates the caller's original list, so it checks that the very same reference objects
      // were detached.
      List parmRefList2 = parms;
      Iterator iterator3 = parmRefList2.iterator();


      while(iterator3.hasNext()){
        parmRef = (ParameterReference)iterator3.next();

        assertEquals("ParameterSpecifier defined as null", parmRef.
                     getParameterSpecifier(), null);
      }


  }

  public static Test suite(){
    TestSuite suite = new TestSuite();
    // Without the property the suite is empty, so a run reports success with no tests executed.
    if(System.getProperty("MIMSUT_MIMSFW_PATH") != null){
        suite.addTest(new LegacyModuleTest("testParameters"));
        // the execution test runs .bat files, so it is only added on Windows
        if(System.getProperty("os.name").startsWith("Windows")){
          suite.addTest(new LegacyModuleTest("testExecution1"));
          // failure.bat is expected to fail, so this warning during the run is normal.
          System.out.println("testing execution failure, the message [Warning: One or more executions failed during execution.] should appear");
        }
    }
    else{
      System.err.println("*** LegacyModuleTest skipped. MIMSUT_MIMSFW_PATH not defined");
    }

    return suite;
  }

  public static void main(String args[]){
    // Forces the property before building the suite, so testParameters is always included. The
    // exit code is 0 whatever the test results.
    System.setProperty("MIMSUT_MIMSFW_PATH", "d:\\mims\\mimsfw");
    TestRunner.run(suite());
    System.exit(0);
  }
}
