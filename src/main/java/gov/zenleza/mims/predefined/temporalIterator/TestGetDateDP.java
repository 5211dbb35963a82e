/*
 * Turns the date part of the controller's current time into a month/day/year string. On each run
 * startProcess reads the Current Time value, formats it and stores it as the local value of
 * DateString. The test links DateString to the supplyDate object, where the combining module reads
 * it.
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
 * Simple DIAS module which generates a DateString from a DateType.
 */

 public class TestGetDateDP extends BaseDIASModule {

  /**
   * A SimpleDateFormat built this way uses the JVM default time zone, not the time zone held in
   * the DateType value.
   */
  private SimpleDateFormat dateFormat = 
    new SimpleDateFormat("MM/dd/yyyy");


  public TestGetDateDP(String instance_name) 
	  throws CloneNotSupportedException {
    super(instance_name);
      ArrayList parameters = new ArrayList();
      DateType dateType = new DateType("Current Time");
      // Named Current Time to match the controller's parameter of that name, which
      // connectParameters links by name.
      parameters.add(new ModuleParameterReferenceToMObject(dateType, null,
          true, "Current Time", true, false, false, "Temporal Iterator", null));
      StringType stringType = new StringType("DateString");
      parameters.add(new ModuleParameterReferenceToMObject(stringType, null,
          true, "DATESTRING", false, true, true, "supplyDate", null));
                               
      addParameterReferences(parameters);

    this.mObjectType = "supplyDate"; 
    this.processName = "getDate";
  }

  // update the DateString
  public void startProcess(GeneralModelState state) throws Exception {

    List param_refs = state.getExecution().getParameterReferences();


    // Current Time must hold a value when this runs; otherwise the cast or getDate call ends the
    // run with an exception.
    DateType.Value dateVal = (DateType.Value)
        ParameterReference.find("Current Time", null, param_refs).getParameterValue(); 

    Date d = dateVal.getDate();

    // Each run replaces DateString with the zero-padded month, day and four-digit year, for
    // example "08/21/2001".
    ParameterReference.find("DateString", null, param_refs).
	setLocalParameterValue(new StringType.Value(dateFormat.format(d)), false);
  }
}
