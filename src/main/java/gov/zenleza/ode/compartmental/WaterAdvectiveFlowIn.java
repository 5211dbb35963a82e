package gov.zenleza.ode.compartmental;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.ode.ODEParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Advective inflow module for a water compartment. It adds one term built from the inflow rate and
 * the inflow concentration.
 */
public class WaterAdvectiveFlowIn extends AdvectiveFlowIn {

  /**
   * Constructor that sets the name of the module.
   *
   * @param name Name of the module
   * @throws CloneNotSupportedException if unable to clone the parameters
   */
  public WaterAdvectiveFlowIn(String name) throws CloneNotSupportedException {
    // Binds the module to the "water" MObject type and to the process "AdvectiveFlowIn", with an
    // empty description.
    this(name, "", WaterAdvectiveFlowIn.getInitialParameterReferences(),
      			      "water", "AdvectiveFlowIn");
  }



  /**
   * Constructor that specifies the name, description, and initial parameter
   * references for the module.
   *
   * @param name Name of the module
   * @param description Description of the module
   * @param parameterReferences List of ModuleParameterReferenceToMObjects that specify the parameters that this this module changes.
   * @throws CloneNotSupportedException if unable to clone the parameters
   */
  public WaterAdvectiveFlowIn(String name, String description, List parameterReferences, String mObjectType, String processName) throws CloneNotSupportedException {
    super(name, description, parameterReferences, mObjectType, processName);

  }

  /**
   * Returns the initial parameter references for this module. For this
   * module, they are:
   * <ul>
   * <li> concentration in water flow in </li>
   * <li> advective flow into compartment </li>
   * </ul>
   *
   * @return initial parameter references
   */
  private static List getInitialParameterReferences(){
	  // The inflow concentration is read from the "chemical" MObject and the flow rate from
	  // "water". Both are time series. Unlike the biota modules, both references pass false as the
	  // seventh argument.
	  ArrayList result = new ArrayList();

	  // Create parameter types
	  DoubleTimeSeriesGenericType Cw_in = new DoubleTimeSeriesGenericType(
	      "concentration in water flow in", StringUnits.create("gmol/m^3"));
	  Cw_in.setDescription("Concentration of toxic in water input stream.");
	  DoubleTimeSeriesGenericType Qw_in = new DoubleTimeSeriesGenericType(
	      "advective flow into compartment",
	      StringUnits.create("m^3/h"));
	  Qw_in.setDescription("Advection flow into water compartment.");


	  result.add(new ModuleParameterReferenceToMObject(Cw_in,
		        null, true, "concentration in water flow in", true, false, false,
		        "chemical", null));
	  result.add(new ModuleParameterReferenceToMObject(Qw_in,
		        null, true, "advective flow into compartment", true, false, false,
		        "water", null));

	  return result;
  }

  /**
   * Returns the name of the instance readably.
   *
   * @param plural true if the name should be in plural form.
   */
  public String getReadableClassName(boolean plural) {
    // The singular and plural forms are the same string.
    return (plural ? "Water Advection In" : "Water Advection In");
  }


	/**
	 * @param _parms ODE parameters of the model
	 * @param object MObject the terms are created for
	 * @return List
	 */
  public List instantiateTerms(ODEParameters _parms, MObject object) {
    List terms = new ArrayList();

    ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters) _parms;

    // The flow goes first and the concentration second in the constructor call.
    terms.add(new AdvectionIntoWaterTerm(parms.getQw_in(),parms.getCw_in()));
    return terms;
  }

}
