/*
 * The constructor declares one integer parameter named output for MObject type test and names the
 * process mimsProcess. startProcess looks that parameter up by name among the run's Execution
 * references and sets its local value there.
 */
package gov.zenleza.mims.dias;

import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;

import java.util.ArrayList;

/**
 * Test module for DIASTest: each run sets its integer output "output" to 43 and counts the runs.
 */
public class TestDIASDP extends BaseDIASModule {

	static final long serialVersionUID = 1L;

	private int startProcessCallCount = 0;

	public TestDIASDP(String name) throws CloneNotSupportedException {
		super(name);
		ArrayList list = new ArrayList();
		list.add(new ModuleParameterReferenceToMObject(new IntegerType("output"), null, true,
				"output", false, true, false, "test", null));
		addParameterReferences(list);
		mObjectType = "test";
		processName = "mimsProcess";
	}

	public void startProcess(GeneralModelState state) throws Exception {
		// An instance field that is never reset, so it totals runs across every execution of this
		// module object.
		startProcessCallCount++;
		// The value goes to the reference held by the run's Execution, found by its name.
		ParameterReference.find("output", null, state.getExecution().getParameterReferences())
			.setLocalParameterValue(new IntegerType.Value(43), false);
	}

	public int getStartProcessCallCount() {
		return startProcessCallCount;
	}
}
