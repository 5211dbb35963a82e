/*
 * Declares wet deposition across an air-water interface as an ODE module. The name-only
 * constructor registers six parameter references drawn from chemical, air and air-water interface
 * objects. instantiateTerms builds one WetDepositionTerm from the solver's Ca, Hwa, Rhat, Aaw and
 * Lambda_g parameters. That term is keyed to the "water" equation by default, so its product is
 * added there. WetRemoval feeds the same getters into a term that subtracts the product from the
 * "air" equation.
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

public class WetDeposition extends ODEModule 
{
  public WetDeposition(String name) throws CloneNotSupportedException
  {
    // A static list is used because arguments to this(...) cannot touch the instance. The module
    // attaches to "air-water interface" objects under the process name "WetDeposition".
    this(name,"",WetDeposition.getInitialParameterReferences(),
        "air-water interface","WetDeposition");
  }

  public WetDeposition(String name, String description, 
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
    
    // Haw and the other scalars use DoubleType, which takes its unit as a plain string. The
    // time-series parameters take a StringUnits value instead.
    DoubleType Haw = new DoubleType("air/water partition coefficient",
        "Pa m^3/mol");
    Haw.setDescription("air/water partition coefficient");
    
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
    
    // The air concentration reference is the only one here whose seventh argument is false; the
    // rest pass true.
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
    return plural ? "Wet deposition" : "Wet deposition";
  }

  public List instantiateTerms(ODEParameters odeParms, MObject object)
  {
    List terms = new ArrayList();
    
    // Throws ClassCastException unless odeParms is a ChemicalDispersionModelODEParamters.
    ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters) odeParms;
    
    terms.add(new WetDepositionTerm(parms.getCa(), parms.getHwa(), parms.getRhat(),
        parms.getAaw(), parms.getLambda_g()));
    
    return terms;
  }
}
