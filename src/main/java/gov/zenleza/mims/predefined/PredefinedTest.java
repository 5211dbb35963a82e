/*
 * Runs PassThrough once under JUnit and checks that each of its three inputs is copied to the
 * output that follows it.
 */
package gov.zenleza.mims.predefined;

import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.dias.ModelAdapter;

import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit test case to test modules
 */
public class PredefinedTest extends TestCase
{
    public PredefinedTest(String name)
    {
        super(name);
    }

    public void testPassThrough()
    throws Exception
    {
        int val1 = 1;
        double val2 = 2.0;
        double val3 = 3.0;
        PassThrough module = new PassThrough("test");
        // The parameter list alternates input and output in the order the PassThrough constructor
        // adds them. Indexes 0, 2 and 4 are inputs 1 to 3, and 1, 3 and 5 are their outputs. The
        // first pair is integer and the other two are double.
        Execution ex = module.getExecution();
        List params = ex.getParameterReferences();

        ((ParameterReference)params.get(0)).setLocalParameterValue(
                new IntegerType.Value(val1), false);
        ((ParameterReference)params.get(2)).setLocalParameterValue(
                new DoubleType.Value(val2), false);
        ((ParameterReference)params.get(4)).setLocalParameterValue(
                new DoubleType.Value(val3), false);

        // Builds a model state around the module's own execution and runs one process step, which
        // copies the values pair by pair.
        module.startProcess((GeneralModelState)module.createModelState(new ModelAdapter(), ex));

        Assert.assertEquals("first", val1,
                    ((IntegerType.Value)((ParameterReference)params.get(1)).getParameterValue()).getValue());

        // A delta of 0.0 demands exact equality, which holds because the value is passed through,
        // not computed.
        Assert.assertEquals("second", val2,
                    ((DoubleType.Value)((ParameterReference)params.get(3)).getParameterValue()).getValue(), 0.0);

        Assert.assertEquals("third", val3,
                    ((DoubleType.Value)((ParameterReference)params.get(5)).getParameterValue()).getValue(), 0.0);
    }

    public static Test suite()
    {
        TestSuite suite = new TestSuite();
        suite.addTest (new PredefinedTest("testPassThrough"));

        return suite;
    }

    public static void main(String[] args)
    {
        // Runs the single-test suite in the text runner and then exits.
        TestRunner.run(suite());
        System.exit(0);
    }
}
