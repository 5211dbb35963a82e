/*
 * JUnit tests that build a one-object scenario around an iterator with a PassThrough iterand, then
 * check the iterand's parameter relationships, the parameter references created on the iterator
 * and on its process execution, and the values produced after the scenario runs. Each test follows
 * the same order: add the iterator, set the iterand, activate input and output relationships,
 * inspect references, assign input values, execute with a busy-wait, then assert on outputs. The
 * static Class fields are filled lazily through loadClass and shared by all three tests. suite()
 * runs the tests only when the database variables are set.
 */
package gov.zenleza.mims.genericiterator;

import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ListParameterType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.predefined.PassThrough;
import gov.zenleza.mims.test.DBUtil;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * <p>Title: IteratorTest
 * <p/>
 * <p>Description: For testing Iterator
 */
public class IteratorTest extends DBUtil {
   /**
    * Lazily cached Class objects for the expected parameter types; each is loaded on first use by
    * the conditional expressions in the tests and reused afterwards, including across test methods
    * because the fields are static.
    */
   static Class integerTypeClass;
   static Class distributionTypeClass;
   static Class doubleSeriesGenericTypeClass;
   static Class listParameterTypeClass;

   /**
    * The name is handed to the JUnit base chain and selects which test method runs, as suite()
    * relies on when it builds one instance per test.
    */
   public IteratorTest(String name) {
      super(name);
   }

   /**
    * Exercises SimpleMonteCarlo end to end, including a second run after resetting the scenario,
    * to show that outputs are rebuilt the same way.
    */
   public void testAbstractAndSimpleMonteCarlo() throws Exception {
      Scenario scenario = new Scenario("scenario with iterator");
      scenario.addMObject(new SimpleMonteCarlo("Monte Carlo"));
      // The object is fetched back from the scenario rather than reused from the constructor call,
      // so the test works on whatever instance the scenario actually holds; index 0 is correct
      // because it is the only object added.
      SimpleMonteCarlo monteCarlo = (SimpleMonteCarlo) scenario.getMObjects().get(0);
      // The first process's execution holds the composite parameter references that are checked
      // and assigned further down.
      Execution execution = ((gov.zenleza.mims.mobject.Process) monteCarlo.getProcesses().get(0)).getExecution();

      // Check connections to iterand
      monteCarlo.setIterand(new PassThrough("pass through"));
      // Setting the iterand exposes its parameters to the iterator; the test expects six of them,
      // each at its own position with no active relationship yet.
      int expectedIterandNumberOfParameters = 6;
      assertEquals("# of iterand params", expectedIterandNumberOfParameters, monteCarlo.getIterandParameterCount());
      // Expected relationship code per iterand parameter position, compared as plain integers
      // against getRelationship().
      int expectedParameterRelationships[] = {1, 1, 2, 3, 2, 3};
      for (int i = 0; i < expectedIterandNumberOfParameters; i++) {
         AbstractIterator.ParameterInfo parameterInfo = monteCarlo.getIterandParameterInfo(i);
         assertEquals("position", i, parameterInfo.getPosition());
         assertEquals("relationship", expectedParameterRelationships[i], parameterInfo.getRelationship());
         assertTrue("not active", !parameterInfo.isRelationshipActive());
      }

      // Check assignment of MonteCarlo relationships to iterands
      int monteCarloActiveInputs[] = {2, 4};
      // Positions 2 and 4 are made active as inputs and 3 and 5 as outputs; the lengths are passed
      // separately so the method is told how many entries of each array to use.
      int monteCarloActiveOutputs[] = {3, 5};
      monteCarlo.setRelationships(monteCarloActiveInputs, monteCarloActiveInputs.length, monteCarloActiveOutputs, monteCarloActiveOutputs.length);
      for (int i = 0; i < monteCarloActiveInputs.length; i++)
         assertTrue("active input " + i, monteCarlo.getIterandParameterInfo(monteCarloActiveInputs[i]).isRelationshipActive());
      for (int i = 0; i < monteCarloActiveOutputs.length; i++)
         assertTrue("active output " + i, monteCarlo.getIterandParameterInfo(monteCarloActiveOutputs[i]).isRelationshipActive());

      // Check for composite parameter reference to execution when these settings are performed on the mobject
      Class expectedCompositeRefTypes[] = {integerTypeClass != null ? integerTypeClass : (integerTypeClass = loadClass("gov.zenleza.mims.cse.parameter.IntegerType")),
                                           integerTypeClass != null ? integerTypeClass : (integerTypeClass = loadClass("gov.zenleza.mims.cse.parameter.IntegerType")),
                                           distributionTypeClass != null ? distributionTypeClass : (distributionTypeClass = loadClass("gov.zenleza.mims.cse.parameter.distribution.DistributionType")),
                                           distributionTypeClass != null ? distributionTypeClass : (distributionTypeClass = loadClass("gov.zenleza.mims.cse.parameter.distribution.DistributionType")),
                                           doubleSeriesGenericTypeClass != null ? doubleSeriesGenericTypeClass : (doubleSeriesGenericTypeClass = loadClass("gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType")),
                                           doubleSeriesGenericTypeClass != null ? doubleSeriesGenericTypeClass : (doubleSeriesGenericTypeClass = loadClass("gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType"))};
      // Compared against isInput(), so a true entry means the reference at that index must be an
      // input: the four scalar and distribution references are inputs, the two series references
      // are outputs.
      boolean expectedOutputStatus[] = {true, true, true, true, false, false};
      // Six composite references are expected, in the order two IntegerType, two DistributionType,
      // two DoubleSeriesGenericType; the later setParameterValue calls and output checks depend on
      // these indexes.
      List compositeParameterRefs = execution.getParameterReferences();
      assertEquals("composite refs length", expectedCompositeRefTypes.length, compositeParameterRefs.size());
      for (int i = 0; i < expectedCompositeRefTypes.length; i++) {
         ModuleParameterReference parameterRef = (ModuleParameterReference) compositeParameterRefs.get(i);
         assertTrue("direction " + i, parameterRef.isInput() == expectedOutputStatus[i]);
         assertTrue("type " + i, parameterRef.getParameterType().getClass() == expectedCompositeRefTypes[i]);
      }

      // Check for object parameter references in the MonteCarlo
      List objParameterRefs = monteCarlo.getParameterReferences();
      int expectedNumberOfObjectParameterRefs = 2;
      // The iterator's own references start with the STANDARD_PARAMETERS entries, so the two
      // series references added for the active outputs are looked up at offsets after that block.
      assertEquals("object ref ct", expectedNumberOfObjectParameterRefs + AbstractIterator.STANDARD_PARAMETERS.length, objParameterRefs.size());
      for (int i = 0; i < expectedNumberOfObjectParameterRefs; i++) {
         ParameterReference ref = (ParameterReference) objParameterRefs.get(i + AbstractIterator.STANDARD_PARAMETERS.length);
         // Each added object reference must be a DoubleSeriesGenericType that is a reference to
         // another parameter and has no value before execution.
         assertEquals("obj ref type " + i, doubleSeriesGenericTypeClass != null ? doubleSeriesGenericTypeClass : (doubleSeriesGenericTypeClass = loadClass("gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType")), ref.getParameterType().getClass());
         assertTrue("obj ref connected " + i, ref.isParameterAReference());
         assertNull("obj ref value null " + i, ref.getParameterValue());
      }

      // Set values for scalar parameters
      ((ModuleParameterReference) compositeParameterRefs.get(0)).setParameterValue(new IntegerType.Value(7), false);
      ((ModuleParameterReference) compositeParameterRefs.get(1)).setParameterValue(new IntegerType.Value(5), false);

      // Set values for distributions
      double samples[] = {0d, 10d};
      // parms is reused for both distributions: slot 0 takes the starting sample and slot 1 stays
      // at one, so distribution 0 starts at 0 and distribution 1 starts at 10.
      double parms[] = new double[2];
      parms[1] = 1d;  // All distribution increments will be one
      // The distributions are kept in an array so they can be reset after the first run.
      IncrementDistribution distributions[] = new IncrementDistribution[2];
      for (int i = 0; i < distributions.length; i++) {
         IncrementDistribution distribution = new IncrementDistribution("increment " + i);
         distributions[i] = distribution;
         parms[0] = samples[i];
         // setParameters is called before the distribution is assigned to composite reference i +
         // 2, that is indexes 2 and 3, the two DistributionType inputs.
         distribution.setParameters(parms);
         ((ModuleParameterReference) compositeParameterRefs.get(i + 2)).setParameterValue(distribution, false);
      }

      // and run the scenario
      scenario.execute(scenario.getExecutions());
      while (scenario.isExecuting()) ;

      // verify results
      assertNotNull("execution output 1", ((ParameterReference) compositeParameterRefs.get(4)).getParameterValue());
      // Composite references 4 and 5 are the outputs, so they must hold values once execution has
      // finished.
      assertNotNull("execution output 2", ((ParameterReference) compositeParameterRefs.get(5)).getParameterValue());
      for (int i = 0; i < expectedNumberOfObjectParameterRefs; i++) {
         // Each series is read from the iterator's object reference, past the STANDARD_PARAMETERS
         // block, and cast to DoubleSeriesValue.
         DoubleSeriesValue value = (DoubleSeriesValue) ((ParameterReference) objParameterRefs.get(i + AbstractIterator.STANDARD_PARAMETERS.length)).getParameterValue();
         assertNotNull("obj ref value set " + i, value);
         // Five entries are expected per series; entry j must equal the starting sample plus j, so
         // series 0 is 0,1,2,3,4 and series 1 is 10,11,12,13,14, compared with zero tolerance.
         assertEquals("size " + i, 5, value.size());
         for (int j = 0; j < 5; j++)
            assertEquals("series value " + i + " " + j, samples[i] + j, value.getValue(j), 0d);
      }
      // The rerun below is asserted to give the same series from the same starting samples, so
      // each distribution is reset before the scenario runs again.
      for (int i = 0; i < distributions.length; i++) {
         distributions[i].reset();
      }

      // Now test on a re-run
      scenario.resetToNotRun();
      scenario.execute(scenario.getExecutions());
      while (scenario.isExecuting()) ;

      // verify results
      assertNotNull("execution output 1 again", ((ParameterReference) compositeParameterRefs.get(4)).getParameterValue());
      // The same checks as after the first run, with messages suffixed "again" to tell the two
      // runs apart when an assertion fails.
      assertNotNull("execution output 2 again", ((ParameterReference) compositeParameterRefs.get(5)).getParameterValue());
      for (int i = 0; i < expectedNumberOfObjectParameterRefs; i++) {
         DoubleSeriesValue value = (DoubleSeriesValue) ((ParameterReference) objParameterRefs.get(i + AbstractIterator.STANDARD_PARAMETERS.length)).getParameterValue();
         assertNotNull("obj ref value set " + i + " again", value);
         assertEquals("size " + i + " again", 5, value.size());
         for (int j = 0; j < 5; j++)
            assertEquals("series value " + i + " " + j + " again", samples[i] + j, value.getValue(j), 0d);
      }
   }

   /**
    * testSynchronizedListIterator
    *
    * @throws Exception --나는 exception을 던진다.
    */
   public void testSynchronizedListIterator() throws Exception {
      // Tests SynchronizedListIterator with two input lists of equal length, asserting that each
      // output list keeps the length and the elements of its input.
      Scenario scenario = new Scenario("scenario with iterator");
      scenario.addMObject(new SynchronizedListIterator("Synchronized List"));
      SynchronizedListIterator listIterator = (SynchronizedListIterator) scenario.getMObjects().get(0);
      Execution execution = ((gov.zenleza.mims.mobject.Process) listIterator.getProcesses().get(0)).getExecution();

      // Check connections to iterand
      listIterator.setIterand(new PassThrough("pass through"));
      int expectedIterandNumberOfParameters = 6;
      assertEquals("# of iterand params", expectedIterandNumberOfParameters, listIterator.getIterandParameterCount());
      // All six iterand parameters are expected with alternating relationship codes 2 and 3,
      // unlike the Monte Carlo case, which starts with two 1s.
      int expectedParameterRelationships[] = {2, 3, 2, 3, 2, 3};
      for (int i = 0; i < expectedIterandNumberOfParameters; i++) {
         AbstractIterator.ParameterInfo parameterInfo = listIterator.getIterandParameterInfo(i);
         assertEquals("position", i, parameterInfo.getPosition());
         assertEquals("relationship", expectedParameterRelationships[i], parameterInfo.getRelationship());
         assertTrue("not active", !parameterInfo.isRelationshipActive());
      }

      // Check assignment of relationships to iterands
      int listIteratorActiveInputs[] = {2, 4};
      int listIteratorActiveOutputs[] = {3, 5};
      // Inputs 2 and 4 and outputs 3 and 5 are activated as in the Monte Carlo test.
      listIterator.setRelationships(listIteratorActiveInputs, listIteratorActiveInputs.length, listIteratorActiveOutputs, listIteratorActiveOutputs.length);
      for (int i = 0; i < listIteratorActiveInputs.length; i++)
         assertTrue("active input " + i, listIterator.getIterandParameterInfo(listIteratorActiveInputs[i]).isRelationshipActive());
      for (int i = 0; i < listIteratorActiveOutputs.length; i++)
         assertTrue("active output " + i, listIterator.getIterandParameterInfo(listIteratorActiveOutputs[i]).isRelationshipActive());

      // Check for composite parameter reference to execution when these settings are performed on the mobject
      Class expectedCompositeRefTypes[] = {integerTypeClass != null ? integerTypeClass : (integerTypeClass = loadClass("gov.zenleza.mims.cse.parameter.IntegerType")),
                                           listParameterTypeClass != null ? listParameterTypeClass : (listParameterTypeClass = loadClass("gov.zenleza.mims.cse.parameter.ListParameterType")),
                                           listParameterTypeClass != null ? listParameterTypeClass : (listParameterTypeClass = loadClass("gov.zenleza.mims.cse.parameter.ListParameterType")),
                                           listParameterTypeClass != null ? listParameterTypeClass : (listParameterTypeClass = loadClass("gov.zenleza.mims.cse.parameter.ListParameterType")),
                                           listParameterTypeClass != null ? listParameterTypeClass : (listParameterTypeClass = loadClass("gov.zenleza.mims.cse.parameter.ListParameterType"))};
      // Five composite references: one IntegerType input, two ListParameterType inputs at indexes
      // 1 and 2, and two ListParameterType outputs at indexes 3 and 4.
      boolean expectedOutputStatus[] = {true, true, true, false, false};
      List compositeParameterRefs = execution.getParameterReferences();
      assertEquals("composite refs length", expectedCompositeRefTypes.length, compositeParameterRefs.size());
      for (int i = 0; i < expectedCompositeRefTypes.length; i++) {
         ModuleParameterReference parameterRef = (ModuleParameterReference) compositeParameterRefs.get(i);
         assertTrue("direction " + i, parameterRef.isInput() == expectedOutputStatus[i]);
         assertTrue("type " + i, parameterRef.getParameterType().getClass() == expectedCompositeRefTypes[i]);
      }

      // Check for object parameter references in the iterator
      List objParameterRefs = listIterator.getParameterReferences();
      int expectedNumberOfObjectParameterRefs = 2;
      // After the STANDARD_PARAMETERS block the iterator must hold two ListParameterType
      // references that point to other parameters and have no value yet.
      assertEquals("object ref sl", expectedNumberOfObjectParameterRefs + AbstractIterator.STANDARD_PARAMETERS.length, objParameterRefs.size());
      for (int i = 0; i < expectedNumberOfObjectParameterRefs; i++) {
         ParameterReference ref = (ParameterReference) objParameterRefs.get(i + AbstractIterator.STANDARD_PARAMETERS.length);
         assertEquals("obj ref type " + i, listParameterTypeClass != null ? listParameterTypeClass : (listParameterTypeClass = loadClass("gov.zenleza.mims.cse.parameter.ListParameterType")), ref.getParameterType().getClass());
         assertTrue("obj ref connected " + i, ref.isParameterAReference());
         assertNull("obj ref value null " + i, ref.getParameterValue());
      }

      // Set values for scalar parameters
      ((ModuleParameterReference) compositeParameterRefs.get(0)).setParameterValue(new IntegerType.Value(7), false);

      // Now we need to do some weird stuff
      //   Set type and value of main list
      ListParameterType mainType = (ListParameterType) ((ModuleParameterReference) compositeParameterRefs.get(1)).getParameterType();
      // The main list's member type is set to DoubleType before its value is assigned, naming the
      // member type after the list type.
      mainType.setMemberType(new DoubleType("List of " + mainType.getName() + "s"));
      // Main list value is [1.0, 2.0]; each element is appended with an empty label.
      ListParameterType.Value value = new ListParameterType.Value();
      value.append(new DoubleType.Value(1d), "");
      value.append(new DoubleType.Value(2d), "");
      ((ModuleParameterReference) compositeParameterRefs.get(1)).setParameterValue(value, false);

      //   Set value and type of second list
      value = new ListParameterType.Value();
      value.append(new DoubleType.Value(3d), "");
      value.append(new DoubleType.Value(4d), "");
      ((ModuleParameterReference) compositeParameterRefs.get(2)).setParameterValue(value, false);
      // For this list the value is assigned first and the member type set afterwards, the reverse
      // of the main list.
      ListParameterType lptype = (ListParameterType) ((ModuleParameterReference) compositeParameterRefs.get(2)).getParameterType();
      DoubleType memberType = new DoubleType("List of " + lptype.getName() + "s");
      lptype.setMemberType(memberType);

      // and run the scenario
      scenario.execute(scenario.getExecutions());
      while (scenario.isExecuting()) ;

      // verify results

      // First output
      assertNotNull("output 1", ((ParameterReference) compositeParameterRefs.get(3)).getParameterValue());
      ParameterValue output = ((ParameterReference) compositeParameterRefs.get(3)).getParameterValue();
      assertTrue("output 1 type", output instanceof ListParameterType.Value);
      // Output 1 must be a two-element list whose first element is 1.0, the first element of the
      // main list.
      assertEquals("output 1 length", 2, ((ListParameterType.Value) output).getValue().size());
      assertEquals("output item 1-1", 1.0, ((DoubleType.Value) ((ListParameterType.Value) output).getValue().get(0)).getValue(), 0.001);

      // Second output
      assertNotNull("output 2", ((ParameterReference) compositeParameterRefs.get(4)).getParameterValue());
      output = ((ParameterReference) compositeParameterRefs.get(4)).getParameterValue();
      assertTrue("output 2 type", output instanceof ListParameterType.Value);
      assertEquals("output 2 length", 2, ((ListParameterType.Value) output).getValue().size());
      // Output 2 must also have two elements, and its second element must be 4.0, the second
      // element of the second list; both comparisons allow a tolerance of 0.001.
      assertEquals("output item 2-2", 4.0, ((DoubleType.Value) ((ListParameterType.Value) output).getValue().get(1)).getValue(), 0.001);
   }

   /**
    * testListIterator
    *
    * @throws Exception exception
    */
   public void testListIterator() throws Exception {
      // Runs a SynchronizedListIterator with loop names and loop levels assigned, so the two input
      // lists are combined as nested loops instead of element by element.
      Scenario scenario = new Scenario("scenario with iterator");
      scenario.addMObject(new SynchronizedListIterator("Synchronized List"));
      SynchronizedListIterator listIterator = (SynchronizedListIterator) scenario.getMObjects().get(0);
      Execution execution = ((gov.zenleza.mims.mobject.Process) listIterator.getProcesses().get(0)).getExecution();

      // Check connections to iterand
      listIterator.setIterand(new PassThrough("pass through"));
      int expectedIterandNumberOfParameters = 6;
      assertEquals("# of iterand params", expectedIterandNumberOfParameters, listIterator.getIterandParameterCount());
      int expectedParameterRelationships[] = {2, 3, 2, 3, 2, 3};
      for (int i = 0; i < expectedIterandNumberOfParameters; i++) {
         AbstractIterator.ParameterInfo parameterInfo = listIterator.getIterandParameterInfo(i);
         assertEquals("position", i, parameterInfo.getPosition());
         assertEquals("relationship", expectedParameterRelationships[i], parameterInfo.getRelationship());
         assertTrue("not active", !parameterInfo.isRelationshipActive());
      }

      // Set loops
      List loopNames = new ArrayList(2);
      loopNames.add("loop 1");
      loopNames.add("loop 2");
      listIterator.setLoopNames(loopNames);
      listIterator.getIterandParameterInfo(2).setLoopLevel(1);
      listIterator.getIterandParameterInfo(4).setLoopLevel(2);

      // Check assignment of relationships to iterands
      int listIteratorActiveInputs[] = {2, 4};
      int listIteratorActiveOutputs[] = {3, 5};
      listIterator.setRelationships(listIteratorActiveInputs, listIteratorActiveInputs.length, listIteratorActiveOutputs, listIteratorActiveOutputs.length);
      for (int i = 0; i < listIteratorActiveInputs.length; i++)
         assertTrue("active input " + i, listIterator.getIterandParameterInfo(listIteratorActiveInputs[i]).isRelationshipActive());
      for (int i = 0; i < listIteratorActiveOutputs.length; i++)
         assertTrue("active output " + i, listIterator.getIterandParameterInfo(listIteratorActiveOutputs[i]).isRelationshipActive());

      // Check for composite parameter reference to execution when these settings are performed on the mobject
      Class expectedCompositeRefTypes[] = {integerTypeClass != null ? integerTypeClass : (integerTypeClass = loadClass("gov.zenleza.mims.cse.parameter.IntegerType")),
                                           listParameterTypeClass != null ? listParameterTypeClass : (listParameterTypeClass = loadClass("gov.zenleza.mims.cse.parameter.ListParameterType")),
                                           listParameterTypeClass != null ? listParameterTypeClass : (listParameterTypeClass = loadClass("gov.zenleza.mims.cse.parameter.ListParameterType")),
                                           listParameterTypeClass != null ? listParameterTypeClass : (listParameterTypeClass = loadClass("gov.zenleza.mims.cse.parameter.ListParameterType")),
                                           listParameterTypeClass != null ? listParameterTypeClass : (listParameterTypeClass = loadClass("gov.zenleza.mims.cse.parameter.ListParameterType"))};
      // The composite references are expected to match the synchronized test: one IntegerType
      // input, two list inputs and two list outputs.
      boolean expectedOutputStatus[] = {true, true, true, false, false};
      List compositeParameterRefs = execution.getParameterReferences();
      assertEquals("composite refs length", expectedCompositeRefTypes.length, compositeParameterRefs.size());
      for (int i = 0; i < expectedCompositeRefTypes.length; i++) {
         ModuleParameterReference parameterRef = (ModuleParameterReference) compositeParameterRefs.get(i);
         assertTrue("direction " + i, parameterRef.isInput() == expectedOutputStatus[i]);
         assertTrue("type " + i, parameterRef.getParameterType().getClass() == expectedCompositeRefTypes[i]);
      }

      // Check for object parameter references in the iterator
      List objParameterRefs = listIterator.getParameterReferences();
      int expectedNumberOfObjectParameterRefs = 2;
      // The same object-reference checks as in the synchronized test: two ListParameterType
      // references past STANDARD_PARAMETERS, connected and still empty.
      assertEquals("object ref sl", expectedNumberOfObjectParameterRefs + AbstractIterator.STANDARD_PARAMETERS.length, objParameterRefs.size());
      for (int i = 0; i < expectedNumberOfObjectParameterRefs; i++) {
         ParameterReference ref = (ParameterReference) objParameterRefs.get(i + AbstractIterator.STANDARD_PARAMETERS.length);
         assertEquals("obj ref type " + i, listParameterTypeClass != null ? listParameterTypeClass : (listParameterTypeClass = loadClass("gov.zenleza.mims.cse.parameter.ListParameterType")), ref.getParameterType().getClass());
         assertTrue("obj ref connected " + i, ref.isParameterAReference());
         assertNull("obj ref value null " + i, ref.getParameterValue());
      }

      // Set values for scalar parameters
      ((ModuleParameterReference) compositeParameterRefs.get(0)).setParameterValue(new IntegerType.Value(7), false);

      // Now we need to do some weird stuff
      //   Set value of main list
      ListParameterType.Value value = new ListParameterType.Value();
      value.append(new DoubleType.Value(0d), "");
      value.append(new DoubleType.Value(1d), "");
      value.append(new DoubleType.Value(2d), "");
      ((ModuleParameterReference) compositeParameterRefs.get(1)).setParameterValue(value, false);

      //   Set value of second list
      value = new ListParameterType.Value();
      value.append(new DoubleType.Value(3d), "");
      value.append(new DoubleType.Value(4d), "");
      ((ModuleParameterReference) compositeParameterRefs.get(2)).setParameterValue(value, false);

      // and run the scenario
      scenario.execute(scenario.getExecutions());
      while (scenario.isExecuting()) ;

      // verify results

      // First output
      assertNotNull("output 1", ((ParameterReference) compositeParameterRefs.get(3)).getParameterValue());
      ParameterValue output = ((ParameterReference) compositeParameterRefs.get(3)).getParameterValue();
      assertTrue("output 1 type", output instanceof ListParameterType.Value);
      // Six outputs are expected, one per pairing of the three main-list values with the two
      // second-list values.
      assertEquals("output 1 length", 6, ((ListParameterType.Value) output).getValue().size());

      // Second output
      assertNotNull("output 2", ((ParameterReference) compositeParameterRefs.get(4)).getParameterValue());
      output = ((ParameterReference) compositeParameterRefs.get(4)).getParameterValue();
      assertTrue("output 2 type", output instanceof ListParameterType.Value);
      // Output 2 has the same six-entry length as output 1 because both outputs are produced once
      // per pass of the combined loops.
      assertEquals("output 2 length", 6, ((ListParameterType.Value) output).getValue().size());

      // The level 1 list varies slowest: for i = 0..5 output 1 must be i / 2, giving 0,0,1,1,2,2,
      // and output 2 must be 3 + i % 2, giving 3,4,3,4,3,4.
      for (int i = 0; i < 6; i++) {
         int i1 = i / 2;
         int i2 = 3 + i % 2;
         assertEquals("output item 1", 1d * i1, ((DoubleType.Value) ((ListParameterType.Value) ((ParameterReference) compositeParameterRefs.get(3)).getParameterValue()).getValue().get(i)).getValue(), 0.01);
         assertEquals("output item 2", 1d * i2, ((DoubleType.Value) ((ListParameterType.Value) ((ParameterReference) compositeParameterRefs.get(4)).getParameterValue()).getValue().get(i)).getValue(), 0.01);
      }
   }

   /**
    * Builds the suite only when areDBVariablesSet() returns null; otherwise it prints that message
    * to standard error and returns an empty suite, so the tests are skipped rather than failed.
    */
   static public Test suite() {
      TestSuite ts = new TestSuite();
      String message = areDBVariablesSet();
      if (message == null) {
         ts.addTest(new IteratorTest("testAbstractAndSimpleMonteCarlo"));
         ts.addTest(new IteratorTest("testSynchronizedListIterator"));
         ts.addTest(new IteratorTest("testListIterator"));
      } else
         System.err.println("*** IteratorTest skipped.  " + message);
      return ts;
   }

   /**
    * Sets the two database system properties before suite() checks them, runs the suite in the
    * text runner and exits with status 0 whatever the result.
    */
   public static void main(String args[]) {
      System.setProperty("MIMSUT_DBASE", "Serial");
      System.setProperty("MIMSUT_DBSTRING", "c:\\temp\\dbtest");
      TestRunner.run(suite());
      System.exit(0);
   }

   /**
    * Loads a class by name for the lazy Class fields; a ClassNotFoundException is rethrown as
    * NoClassDefFoundError carrying the same message, so callers need no checked exception
    * handling.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
