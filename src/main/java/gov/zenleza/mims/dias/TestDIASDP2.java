/*
 * Declares two integer parameters for MObject type test, output and output2, which differ only in
 * the two boolean arguments after the name, and names the process mimsProcess2. startProcess reads
 * output from the run's Execution references and writes the same number into output2. cleanUp runs
 * the base class's cleanup first and only then changes the status message.
 */
package gov.zenleza.mims.dias;

import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.scenario.Execution;

import java.util.ArrayList;
import java.util.List;

/**
 * Test module for DIASTest: copies its integer input "output" to its output "output2". Its status
 * message is "initialized" until cleanUp makes it "cleanup completed".
 */
public class TestDIASDP2 extends BaseDIASModule {

	static final long serialVersionUID = 1L;

	private String statusMessage = "initialized";

	public TestDIASDP2(String name) throws CloneNotSupportedException {
		super(name);
		ArrayList list = new ArrayList();
		list.add(new ModuleParameterReferenceToMObject(new IntegerType("output"), null, true,
				"output", true, false, false, "test", null));
		list.add(new ModuleParameterReferenceToMObject(new IntegerType("output2"), null, true,
				"output2", false, true, false, "test", null));
		addParameterReferences(list);
		mObjectType = "test";
		processName = "mimsProcess2";
	}

	public void startProcess(GeneralModelState state) throws Exception {
		List refs = state.getExecution().getParameterReferences();
		// Requires output to hold an IntegerType.Value before the run; an input of 43 makes
		// output2 43, while a null value ends the run with a NullPointerException here.
		int value = ((IntegerType.Value) ParameterReference.find("output", null, refs)
			.getParameterValue()).getValue();
		ParameterReference.find("output2", null, refs)
			.setLocalParameterValue(new IntegerType.Value(value), false);
	}

	public void cleanUp(Execution execution) throws Exception {
		// The base cleanup runs first; if it throws, the message stays initialized.
		super.cleanUp(execution);
		statusMessage = "cleanup completed";
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
