/*
 * A test module that declares three integer parameters, count, in and out, and on each run adds
 * one to count and copies the value of in into out. The constructor builds the three references
 * and hands them to addParameterReferences. startProcess then finds them by name among the
 * execution's parameter references, so those names must match the ones given here.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;

import java.util.ArrayList;
import java.util.List;

class TestModule extends BaseDIASModule{
    public TestModule ( String moduleName) throws CloneNotSupportedException {
        super(moduleName);
        ArrayList test = new ArrayList();
        IntegerType it = new IntegerType("count");
        ParameterReference p1 = new ModuleParameterReference( it, null, true, "count", true, false, false);
        // Only count gets a starting value, 0, so the first run stores 1.
        p1.setParameterValue(new IntegerType.Value(0),false);
        test.add(p1);
        it = new IntegerType("in");
        p1 = new ModuleParameterReference( it, null, true, "in", true, false, false);
        test.add(p1);
        it = new IntegerType("out");
        p1 = new ModuleParameterReference( it, null ,true, "out", false, true, false);
        test.add(p1);
        addParameterReferences(test);
        mObjectType = "local object";
        processName = "local process";
    }

    /**
     * implements the simulation.
     * <ul>
     * <li>increment internal counter</li>
     * <li>set the output from input </li>
     * </ul>
     */
    public void startProcess( GeneralModelState gms) throws Exception
    {
        // The values are read from the execution's references, not from the list built in the
        // constructor.
        List refs  = gms.getExecution().getParameterReferences();
        ParameterReference count = ParameterReference.find("count", null, refs);
        IntegerType.Value value = (IntegerType.Value) count.getParameterValue();
        int counter = value.getValue();
        counter++;
        count.setParameterValue(new IntegerType.Value(counter),false);
        ParameterReference in = ParameterReference.find( "in", null, refs);
        ParameterReference out = ParameterReference.find( "out", null, refs);
        // Example: with in holding 7 and count at 2, a run leaves count at 3 and out at 7.
        out.setParameterValue(new IntegerType.Value( ((IntegerType.Value) in.getParameterValue()).getValue() ), false);
    }
}
