/*
 * Declares wet removal of toxic from air as an ODE module on "air-water interface" objects. It
 * registers the same six parameter references as WetDeposition. instantiateTerms builds one
 * WetRemovalTerm from Ca, Hwa, Rhat, Aaw and Lambda_g. That term sits on the "air" equation and
 * returns the negated wet-deposition product. So with the same parameter set, the amount
 * subtracted from air matches the amount WetDeposition adds to water.
 */
package gov.zenleza.ode.compartmental;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.ode.ODEModule;
import gov.zenleza.ode.ODEParameters;

import java.util.ArrayList;
import java.util.List;

public class WetRemoval extends ODEModule 
{
  public WetRemoval(String name) throws CloneNotSupportedException
  {
    // A static list is used because arguments to this(...) cannot use the instance. The process
    // name "WetRemoval" sets this module apart from WetDeposition on the same object type.
    this(name,"",WetRemoval.getInitialParameterReferences(),
        "air-water interface","WetRemoval");
  }

  public WetRemoval(String name, String description, 
      List parameterReferences, String mObjectType, String processName) 
          throws CloneNotSupportedException
  {
    super(name, description, parameterReferences, mObjectType, processName);
  }
  
  private static List getInitialParameterReferences()
  {
    List result = new ArrayList();
    
    DoubleTimeSeriesGenericType Ca = 
      new DoubleTimeSeriesGenericType("air toxic concentration",
          StringUnits.create("gmol/m^3"));
    Ca.setDescription("Concentration of toxic in air.");
    
    DoubleType Haw = new DoubleType("air/water partition coefficient",
        "Pa m^3/mol");
    Haw.setDescription("air/water partition coefficient");
    
    // Rainfall and air temperature are time series in mm/h and C. Haw, gpsc and Aaw are single
    // DoubleType values whose units are plain strings.
    DoubleTimeSeriesGenericType rRate = new DoubleTimeSeriesGenericType("rainfall rate",
        StringUnits.create("mm/h"));
    rRate.setDescription("rainfall rate");
    
    DoubleTimeSeriesGenericType T = new DoubleTimeSeriesGenericType("air temperature",
        StringUnits.create("C"));
    T.setDescription("Air temperature");

    DoubleType gpsc = new DoubleType("gas phase scavenging coefficient",
        "none");
    gpsc.setDescription("gas phase scavenging coefficient");
    
    DoubleType Aaw = new DoubleType("air/water interfacial area",
        "m^2");
    Aaw.setDescription("air/water interfacial area.");
    
    // Only the air concentration reference passes false as its seventh argument.
    result.add(new ModuleParameterReferenceToMObject(Ca,null,true,
        "air toxic concentration",true,false,false,
        "air",null));
    result.add(new ModuleParameterReferenceToMObject(Haw,null,true,
        "air/water partition coefficient",true,false,true,
        "chemical",null));
    result.add(new ModuleParameterReferenceToMObject(rRate,null,true,
        "rainfall rate",true,false,true,
        "air",null));
    result.add(new ModuleParameterReferenceToMObject(T,null,true,
        "air temperature",true,false,true,
        "air",null));
    result.add(new ModuleParameterReferenceToMObject(gpsc,null,true,
        "gas phase scavenging coefficient",
        true,false,true,"air",null));
    result.add(new ModuleParameterReferenceToMObject(Aaw,null,true,
        "air/water interfacial area",
        true,false,true,"air-water interface",null));
    
    return result;
  }
  
  public String getReadableClassName(boolean plural)
  {
    return plural ? "Wet removal" : "Wet removal";
  }

  public List instantiateTerms(ODEParameters odeParms, MObject object)
  {
    List terms = new ArrayList();
    
    // Throws ClassCastException unless odeParms is a ChemicalDispersionModelODEParamters. The
    // getters below are the same ones WetDeposition calls.
    ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters) odeParms;
    
    terms.add(new WetRemovalTerm(parms.getCa(), parms.getHwa(), parms.getRhat(),
        parms.getAaw(), parms.getLambda_g()));
    
    return terms;
  }
}
