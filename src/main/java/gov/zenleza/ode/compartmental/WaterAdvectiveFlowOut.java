/*
 * Declares advective outflow from a water compartment as an ODE module. The name-only constructor
 * supplies two default time-series parameter references, both bound to "water" objects: toxic
 * concentration in gmol/m^3 and outflow rate in m^3/h. instantiateTerms reads the outflow and
 * concentration from the model's parameter set and returns a fresh list holding one
 * AdvectionOutOfWaterTerm.
 */
package gov.zenleza.ode.compartmental;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.ode.ODEParameters;

import java.util.ArrayList;
import java.util.List;

public class WaterAdvectiveFlowOut extends AdvectiveFlowOut 
{
  public WaterAdvectiveFlowOut(String name) throws CloneNotSupportedException
  {
    // The references come from a static method because arguments to this(...) cannot use the
    // instance before the superclass constructor runs. The description defaults to an empty
    // string.
    this(name,"",WaterAdvectiveFlowOut.getInitialParameterReferences(),
        "water","AdvectiveFlowOut");
  }

  public WaterAdvectiveFlowOut(String name, String description, 
      List parameterReferences, String mObjectType, String processName) 
          throws CloneNotSupportedException
  {
    super(name, description, parameterReferences, mObjectType, processName);
  }
  
  private static List getInitialParameterReferences()
  {
    List result = new ArrayList();
    
    DoubleTimeSeriesGenericType Cw = 
      new DoubleTimeSeriesGenericType("water toxic concentration",
          StringUnits.create("gmol/m^3"));
    Cw.setDescription("Concentration of toxic in water.");
    
    DoubleTimeSeriesGenericType Qw_out = 
      new DoubleTimeSeriesGenericType("advective flow out of compartment",
          StringUnits.create("m^3/h"));
    Qw_out.setDescription("Advection flow out of water compartment.");
    
    result.add(new ModuleParameterReferenceToMObject(Cw,null,true,
        "water toxic concentration",true,false,true,
        "water",null));
    result.add(new ModuleParameterReferenceToMObject(Qw_out,null,true,
        "advective flow out of compartment",true,false,true,
        "water",null));
    
    return result;
  }
  
  public String getReadableClassName(boolean plural)
  {
    // Both branches give the same label, so the plural flag does not change the result.
    return plural ? "Water Advection Out" : "Water Advection Out";
  }

  public List instantiateTerms(ODEParameters odeParms, MObject object)
  {
    List terms = new ArrayList();
    
    // Throws ClassCastException unless the caller passes a ChemicalDispersionModelODEParamters.
    ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters) odeParms;
    
    terms.add(new AdvectionOutOfWaterTerm(parms.getQw_out(),parms.getCw()));
    
    return terms;
  }
}
