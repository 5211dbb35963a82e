/*
 * Turns the clock part of the controller's current time into an hours:minutes:seconds string. On
 * each run startProcess reads the Current Time value, formats it and stores it as the local value
 * of TimeString. The test links TimeString to the supplyTime object, where the combining module
 * reads it.
 */
package gov.zenleza.mims.predefined.temporalIterator;

import gov.zenleza.mims.cse.parameter.DateType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Simple DIAS module which generates a TimeString from a DateType.
 */

 public class TestGetTimeDP extends BaseDIASModule {

  /**
   * HH is the 24-hour clock, so 10 p.m. five minutes past prints as "22:05:00". The JVM default
   * time zone is used, not the one held in the DateType value.
   */
  private SimpleDateFormat dateFormat = 
    new SimpleDateFormat("HH:mm:ss");


  public TestGetTimeDP(String instance_name) 
	  throws CloneNotSupportedException {
    super(instance_name);
      ArrayList parameters = new ArrayList();
      DateType dateType = new DateType("Current Time");
      // Named Current Time to match the controller's parameter of that name, which
      // connectParameters links by name.
      parameters.add(new ModuleParameterReferenceToMObject(dateType, null,
          true, "Current Time", true, false, false, "Temporal Iterator", null));
      StringType stringType = new StringType("TimeString");
      parameters.add(new ModuleParameterReferenceToMObject(stringType, null,
          true, "TIMESTRING", false, true, true, "supplyTime", null));
                               
      addParameterReferences(parameters);

    this.mObjectType = "supplyTime"; 
    this.processName = "getTime";
  }

  // update the TimeString
  public void startProcess(GeneralModelState state) throws Exception {

    List param_refs = state.getExecution().getParameterReferences();


    // Current Time must hold a value when this runs; otherwise the cast or getDate call ends the
    // run with an exception.
    DateType.Value dateVal = (DateType.Value)
        ParameterReference.find("Current Time", null, param_refs).getParameterValue(); 

    Date d = dateVal.getDate();

    // Each run replaces TimeString; in testExecReset the last step writes "10:00:00".
    ParameterReference.find("TimeString", null, param_refs).
	setLocalParameterValue(new StringType.Value(dateFormat.format(d)), false);
  }
}
