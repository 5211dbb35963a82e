/*
 * Declares a test module with one required date parameter, "Current Time", tagged "Temporal
 * Iterator". Each startProcess call increments a counter and stores that parameter's date, read
 * from the execution's parameter references. The two getters expose the count and the most recent
 * date.
 */
package gov.zenleza.mims.predefined.temporalIterator;

import gov.zenleza.mims.cse.parameter.DateType;

import java.util.ArrayList;
import java.util.Date;

public class TestIteratorDP extends
		gov.zenleza.mims.dias.BaseDIASModule {
	
	private int startProcessCallCount = 0;
	private Date curTime = null;
	
	public TestIteratorDP(String name) throws CloneNotSupportedException {
		super(name);
		ArrayList list = new ArrayList();
		DateType dType = new DateType("Current Time");
		list.add(new gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject(dType, null, true, "Current Time", true, false, false, "Temporal Iterator", null));
		addParameterReferences(list);
		mObjectType = "test";
		processName = "mimsProcess";
	}

	public void startProcess(gov.zenleza.mims.dias.GeneralModelState state) throws Exception {
		startProcessCallCount++;
		// Overwritten on every call, so getCurrentTime reports only the date seen by the latest
		// startProcess call.
		curTime = ((gov.zenleza.mims.cse.parameter.DateType.Value)gov.zenleza.mims.cse.parameter.ParameterReference.find("Current Time", null, state.getExecution().getParameterReferences()).getParameterValue()).getDate();
	}
	
	public int getStartProcessCallCount() {
		return startProcessCallCount;
	}
	
	public Date getCurrentTime() {
		return curTime;
	}
}
