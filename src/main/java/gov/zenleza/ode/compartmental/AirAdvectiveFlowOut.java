package gov.zenleza.ode.compartmental;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.ode.ODEParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the ODEModule for AirAdvectiveFlowOut.
 *
 */

public class AirAdvectiveFlowOut extends AdvectiveFlowOut{
	
	/**
	 * constructor
	 * @param name the name
	 * @throws CloneNotSupportedException if cloning fails
	 */
	public AirAdvectiveFlowOut (String name) throws CloneNotSupportedException {
		// Empty description, object type "air" and process "AdvectiveFlowOut". The default
		// references are rebuilt for every instance.
		this(name, "", getInitialParameterReferences(), "air", "AdvectiveFlowOut");
	}

	/**
	 * constructor
	 * @param name the name
	 * @param description the description
	 * @param parameterReferences the list of parametr references
	 * @param mObjectType the type of MObject on which this module can function
	 * @param processName the type of process represented by this module
	 * @throws CloneNotSupportedException if cloning fails
	 */
	public AirAdvectiveFlowOut(String name, String description,
							  List parameterReferences, String mObjectType,
							  String processName)
		throws CloneNotSupportedException {
		super(name,description,parameterReferences,mObjectType,processName);
	}
	
	/**
	 * Gets a List of the default <code>ModuleParamRef<code> objects for this
	 * <code>AirAdvectiveFlowOut</code> ODEModule.  The list contains
	 * 3 ModuleParameterReferenceToMObject objects.
	 * @return List of <ModuleParameterReferenceToMObject> objects
	 */
	private static List getInitialParameterReferences(){
		// Three references in a fixed order: air concentration, interfacial area and wind speed.
		ArrayList result = new ArrayList();

		DoubleTimeSeriesGenericType Ca = 
			new DoubleTimeSeriesGenericType("air toxic concentration", StringUnits.create("gmol/m^3"));
		Ca.setDescription("Concentration of toxic in air.");
		
    	DoubleType Aaw =
    		new DoubleType("air/water interfacial area","m^2");
    	Aaw.setDescription("air/water interfacial area.");
    	
    	DoubleTimeSeriesGenericType U10 =
    		new DoubleTimeSeriesGenericType("wind speed", StringUnits.create("m/h"));
    	U10.setDescription("wind speed at reference height.");
		
		result.add(new ModuleParameterReferenceToMObject(Ca, null, true, 
				"air toxic concentration", true, false, false, "air", null));
	    // The area is tied to the "air-water interface" object, while the other two references are
	    // tied to "air".
	    result.add(new ModuleParameterReferenceToMObject(Aaw, null, true,"air/water interfacial area", true, 
		    							false, false, "air-water interface", null));
    	result.add(new ModuleParameterReferenceToMObject(U10,null,true,"wind speed",true, false, false, "air",null));
	
	return result;
	}


	/**
	 * Gets a human-readable name for this class.
	 * @param plural true for the plural form of the name; false for the
	 * singular form
	 * @return the name
	 */
	public String getReadableClassName(boolean plural){
		// The singular and plural forms are the same string.
		return plural? "Air Advection Out" : "Air Advection Out";
	}
	
	/**
	 * Instantiates a List of <code>ODETerm</code> objects for the air-sea gas exchange
	 * representation.
	 * @param odeParms the ODEParameters to use in the term initializations.
	 * @return a List of ODETerm objects.
	 */
	
	public List instantiateTerms(ODEParameters odeParms, MObject object){
		List terms = new ArrayList();
		// Throws ClassCastException for any ODEParameters that is not a
		// ChemicalDispersionModelODEParamters.
		ChemicalDispersionModelODEParamters parms = 
					(ChemicalDispersionModelODEParamters)odeParms;
		terms.add(new AdvectionOutOfAirTerm(parms.getQa_out(), parms.getCa()));
		return terms;
	}

}
