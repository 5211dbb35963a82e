package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.LongType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ScenarioParameterReference;
import gov.zenleza.mims.mobject.BasicExtensibleMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.Process;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the execution of one scenario from within another.
 */
public class ScenarioExecutionTest extends TestCase {
  /**
   * JUnit 3 calls this constructor with the name of each test method to run.
   */
  public ScenarioExecutionTest(String name) {
    super(name);
  }

  /**
   * @param  args  command-line arguments
   */
  public static void main(String[] args) {
    TestRunner.run(suite());
    // The exit code is 0 whatever the test result, because the runner's outcome is not checked.
    System.exit(0);
  }

  public static Test suite() {
    return new TestSuite(ScenarioExecutionTest.class);
  }

  public void testScenarioExecution() throws Exception {
    // 100 is expected at the outer input, at the inner input, and as the output passed back out.
    final int inputValue = 100;
    // Create base scenario.
    Scenario base = new Scenario("base scenario");
    // Add an MObject to the base scenario.
    BasicExtensibleMObject baseMObject = new BasicExtensibleMObject("base object");
    new Scenario.AddMObjectCmd("Add baseObject", base, baseMObject).execute();
    // Add a process to baseMObject.
    Process baseProcess = new Process("base process", baseMObject);
    new MObject.AddProcessCmd(baseMObject, baseProcess).execute();
    // Create local scenario, which will be added to the base scenario.
    Scenario local = new Scenario("local scenario");
    // These match the names given to the base object and base process above.
    local.setProcessName("base process");
    local.setMObjectType("base object");
    
    // Set input parameter value.
    List parameterReferences = new ArrayList();
    IntegerType parameterType = new IntegerType("in");
    // connectParameters links parameters by type name, so "in" and "out" must match the test
    // module's parameter names.
    ParameterReference parameterReference = new ScenarioParameterReference(parameterType,
        null, true, "in", true, false, false);
    parameterReference.setParameterValue(new IntegerType.Value(inputValue), false);
    parameterReferences.add(parameterReference);
    
    // Create an output parameter.
    parameterType = new IntegerType("out");
    parameterReference = new ScenarioParameterReference(parameterType,
        null, true, "out", false, true, false);
    parameterReferences.add(parameterReference);
    // Add parameters to local scenario.
    local.addParameterReferences(parameterReferences);
    
    // Add an MObject to the local scenario.
    BasicExtensibleMObject localMObject = new BasicExtensibleMObject("local object");
    new Scenario.AddMObjectCmd("Add localObject", local, localMObject).execute();
    // Add a process to localMObject.
    Process localProcess = new Process("local process", localMObject);
    new MObject.AddProcessCmd(localMObject, localProcess).execute();
    
    // Add a test module as the process's execution.
    TestModule testModule = new TestModule("testModule");
    // The execution must be set before connectParameters, which reads it from localProcess.
    localProcess.setExecution(testModule.getExecution());
    // Connect the scenario parameters to the local process.
    connectParameters(localProcess.getExecution(), local);
    
    // Add the local scenario to the base scenario.
    baseProcess.setExecution(local.getExecution());
    
    /*
     * Tests for IntegerType.
     */
    // Test baseProcess's input parameter value.
    parameterReference =
        ParameterReference.find("in", null, baseProcess.getExecution().getParameterReferences());
    // The input is already visible through the base process before any run, so it comes through
    // the local scenario.
    IntegerType.Value value = (IntegerType.Value) parameterReference.getParameterValue();
    assertEquals("input value", inputValue, value.getValue());
    // Test inner process's input parameter value.
    Process innerProcess =
        (Process) ((MObject) ((Scenario) baseProcess.getExecution().getModule()).getMObjects().get(0))
        .getProcesses().get(0);
    parameterReference =
        ParameterReference.find("in", null, innerProcess.getExecution().getParameterReferences());
    value = (IntegerType.Value) parameterReference.getParameterValue();
    assertEquals("input value", inputValue, value.getValue());
    
    // Execute base scenario.
    int initialSeed = 23;
    parameterReference =
        ParameterReference.find("Random Number Seed", null, base.getParameterReferences());
    // Seed 23 is set on the base scenario, whose generator is checked after the run.
    parameterReference.setParameterValue(new LongType.Value(initialSeed), false);
    
    base.execute(base.getExecutions());
    
    // Busy-wait until the run finishes; the assertions below read results of the execution.
    while (base.isExecuting()) {
      // Do nothing.  Let it execute.
    }
    // Test random number generator.
    assertEquals("random seed", new Random(initialSeed).nextDouble(),
        base.getRandomNumberGenerator().nextDouble(), 0.0D);
  
    // Test inner process's parameter values.
    parameterReferences =
        ((Process) ((MObject) ((Scenario) baseProcess.getExecution().getModule()).getMObjects().get(0))
        .getProcesses().get(0)).getExecution().getParameterReferences();
    parameterReference = ParameterReference.find("count", null, parameterReferences);
    // Test count parameter.
    IntegerType.Value countValue = (IntegerType.Value) parameterReference.getParameterValue();
    // Test execution count.
    assertEquals("number of runs", 1, countValue.getValue());
    // Test output parameter.
    parameterReference = ParameterReference.find("out", null, parameterReferences);
    value = (IntegerType.Value) parameterReference.getParameterValue();
    assertEquals("output value", inputValue, value.getValue());
    // Test output of inner execution.
    parameterReference =
        ParameterReference.find("out", null, baseProcess.getExecution().getParameterReferences());
    assertNotNull("null output parameter", parameterReference);
    IntegerType.Value outputValue = (IntegerType.Value) parameterReference.getParameterValue();
    assertNotNull("null output parameter value", outputValue);
    assertEquals("output value", inputValue, outputValue.getValue());
  }

  /**
   * Connect the parameters in the local execution with those of the local scenario.
   *
   * @param  newExecution
   * @param  scenario
   *
   * @throws Exception  if unable to connect parameter references
   */
  private void connectParameters(Execution newExecution, Scenario scenario) throws Exception {
    // Connect scenario parameters with those of the local execution.
    List scenarioParameterReferences = scenario.getParameterReferences();
    List parameterReferences = newExecution.getParameterReferences();
    for (Iterator it = parameterReferences.iterator(); it.hasNext();) {
      ParameterReference currentParameterReference = (ParameterReference) it.next();
      if (currentParameterReference instanceof ModuleParameterReference) {
        ParameterReference scenarioParameterReference = ParameterReference.find(
            currentParameterReference.getParameterType().getName(), null,
            scenarioParameterReferences);
        if (scenarioParameterReference != null) {
          if (((ModuleParameterReference) currentParameterReference).isInput()) {
           // Input: the execution's parameter refers to the scenario's parameter.
           currentParameterReference.setReference(newExecution, scenario,
               scenarioParameterReference, 1);
          }
          if (((ModuleParameterReference) currentParameterReference).isOutput()) {
           // Output: the scenario's parameter refers to the execution's parameter.
           scenarioParameterReference.setReference(scenario, newExecution,
               currentParameterReference, 2);
          }
        }
      }
    }
  }
}
