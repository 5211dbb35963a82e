/*
 * Joins a DateString and a TimeString into one text and keeps it for the test to read after the
 * scenario stops. The constructor declares both string parameters, tied to the supplyTime and
 * supplyDate objects. startProcess looks both up by name on each run and overwrites the stored
 * result.
 */
package gov.zenleza.mims.predefined.temporalIterator;

import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple DIAS module which generates a complete date/time string from date and time strings.
 */

 public class TestCombineDateTimeDP extends BaseDIASModule {

  /**
   * Stays null until startProcess has run once; each later run replaces it.
   */
  private String dateAndTime = null;

  public TestCombineDateTimeDP(String instance_name) 
	  throws CloneNotSupportedException {
    super(instance_name);
      ArrayList parameters = new ArrayList();
      StringType stringTimeType = new StringType("TimeString");
      parameters.add(new ModuleParameterReferenceToMObject(stringTimeType, null,
          true, "TIMESTRING", true, false, false, "supplyTime", null));
      StringType stringDateType = new StringType("DateString");
      parameters.add(new ModuleParameterReferenceToMObject(stringDateType, null,
          true, "DATESTRING", true, false, false, "supplyDate", null));
                               
      addParameterReferences(parameters);

    // Both are set to the name combineDateTime, which the test also uses for its MObject and its
    // process.
    this.mObjectType = "combineDateTime"; 
    this.processName = "combineDateTime";
  }

  // combine the DateString and TimeString
  public void startProcess(GeneralModelState state) throws Exception {

    List param_refs = state.getExecution().getParameterReferences();


    StringType.Value timeStringVal = (StringType.Value)
        ParameterReference.find("TimeString", null, param_refs).getParameterValue(); 

    StringType.Value dateStringVal = (StringType.Value)
        ParameterReference.find("DateString", null, param_refs).getParameterValue();

    // Puts the date first, then " at ", then the time: MM/dd/yyyy and HH:mm:ss values give
    // "MM/dd/yyyy at HH:mm:ss". Both parameters must already hold values, or the lookup or the
    // cast fails with an exception.
    dateAndTime = new StringBuffer().append(dateStringVal.getValue())
	.append(" at ").append(timeStringVal.getValue()).toString();
  }

  
  public String getDateTimeString() {
    return dateAndTime;
  }
}
