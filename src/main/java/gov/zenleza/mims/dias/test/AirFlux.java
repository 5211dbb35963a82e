/*
 * AirFlux wraps a legacy module that runs the "computeFlux" routine against the "air" object. Its
 * constructor passes the module the parameter references built by getInitialParameterReferences.
 */
package gov.zenleza.mims.dias.test;

import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.module.LegacyModule;

import java.util.ArrayList;
import java.util.List;

public class AirFlux extends LegacyModule
{
  static final long serialVersionUID = 1L;

  public AirFlux
    ( String name) throws java.lang.CloneNotSupportedException
  {
    super
	( name,
	  "",
          getInitialParameterReferences(),
          "air",
	  "computeFlux",
	  "" );
  }

  /**
   * Builds two references, a "radiative flux" double in W/m^2 mapped to "flux" and a "temperature"
   * double in K, both tied to "air". The two references differ in their boolean flags.
   */
  private static List getInitialParameterReferences() {
     List list = new ArrayList();

         DoubleType type = new DoubleType("radiative flux", "W/m^2");
         type.setDescription("Outgoing radiative flux.");
         ModuleParameterReferenceToMObject ref = new ModuleParameterReferenceToMObject
            ( type,  null, true, "flux", false, true, false, "air", null);
         list.add(ref);


         // The type variable is reused for the second parameter, and the first reference is
         // already stored in the list.
         type = new DoubleType("temperature", "K");
         ref = new ModuleParameterReferenceToMObject
            ( type, null, true, "temperature", true, false, false, "air", null );
         list.add(ref);
         return list;
  }


}
