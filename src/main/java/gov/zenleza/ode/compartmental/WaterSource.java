/*
 * Declares a toxic source in a water compartment as an ODE module. Its only parameter reference is
 * a source rate in gmol/h bound to "water" objects. instantiateTerms wraps the model's Sw
 * parameter in a WaterSourceTerm, which adds that rate to the water equation.
 */
package gov.zenleza.ode.compartmental;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.ode.ODEParameters;

import java.util.ArrayList;
import java.util.List;

public class WaterSource extends Source
{
  public WaterSource(String name) throws CloneNotSupportedException
  {
    // A static helper builds the default references because arguments to this(...) cannot use the
    // instance yet. The description defaults to "".
    this(name,"",WaterSource.getInitialParameterReferences(),
        "water","Source");
  }

  public WaterSource(String name, String description, 
      List parameterReferences, String mObjectType, String processName) 
          throws CloneNotSupportedException
  {
    super(name, description, parameterReferences, mObjectType, processName);
  }
  
  private static List getInitialParameterReferences()
  {
    List result = new ArrayList();
    
    DoubleTimeSeriesGenericType Sw = 
      new DoubleTimeSeriesGenericType("source term",
          StringUnits.create("gmol/h"));
    Sw.setDescription("Water toxin source term.");
    
    result.add(new ModuleParameterReferenceToMObject(Sw,null,true,
        "source term",true,false,true,
        "water",null));
    
    return result;
  }
  
  public String getReadableClassName(boolean plural)
  {
    // The label is the same for singular and plural.
    return plural ? "Water source" : "Water source";
  }

  public List instantiateTerms(ODEParameters odeParms, MObject object)
  {
    List terms = new ArrayList();
    
    // odeParms must be a ChemicalDispersionModelODEParamters, or the cast throws
    // ClassCastException before any term is built.
    ChemicalDispersionModelODEParamters parms = (ChemicalDispersionModelODEParamters) odeParms;
    
    terms.add(new WaterSourceTerm(parms.getSw()));
    
    return terms;
  }
}
