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

/**
 * This class is the ODEModule for representing the air/water Absorption and Volitilization process as a
 * compartmental style system between water and air. 
 *
 */

public class AbsorptionVolitilization extends ODEModule {

	/**
	 * constructor
	 * @param name the name
	 * @throws CloneNotSupportedException if something goes wrong
	 */
	public AbsorptionVolitilization (String name) throws CloneNotSupportedException {
		// Empty description, object type "air-water interface" and process
		// "Absorption/Volitilization". A new reference list is built for every instance, so
		// instances never share one list.
		this(name, "", getInitialParameterReferences(), "air-water interface", "Absorption/Volitilization");
	}
	/**
	 * constructor
	 * @param name the name
	 * @param description the description
	 * @param parameterReferences the list of parameter references
	 * @param mObjectType the type of MObject on which this module can function
	 * @param processName the type of process represented by this module
	 * @throws CloneNotSupportedException if something goes wrong
	 */
	public AbsorptionVolitilization(String name, String description,
									List parameterReferences, String mObjectType,
									String processName)
		throws CloneNotSupportedException {
		super(name, description, parameterReferences, mObjectType, processName);
	}
	
	/**
	 * Gets a List of the default <code>ModuleParamRef<code> objects for this
	 * <code>AbsorptionVolitilization</code> ODEModule.  The list contains
	 * 12 ModuleParameterReferenceToMObject objects.
	 * @return List of <ModuleParameterReferenceToMObject> objects
	 */
	private static List getInitialParameterReferences() {
		// Builds twelve references in a fixed order. The eighth constructor argument ties each one
		// to an object type: "air", "chemical", "water" or "air-water interface".
		ArrayList result = new ArrayList();
		
    	DoubleTimeSeriesGenericType Ca = 
			new DoubleTimeSeriesGenericType("air toxic concentration",StringUnits.create("gmol/m^3"));
		Ca.setDescription("Concentration of toxic in air.");
		
    	DoubleType Haw = 
			new DoubleType("air/water partition coefficient","Pa m^3/mol");
		Haw.setDescription("air/water partition coefficient");
		
    	DoubleTimeSeriesGenericType T = 
			new DoubleTimeSeriesGenericType("air temperature",StringUnits.create("C"));
		T.setDescription("Air temperature");
    	
    	DoubleType ua = 
    		new DoubleType("kinematic viscosity of air","m^2/h");
    	ua.setDescription("kinematic viscosity of air");
    	
    	DoubleType Aaw =
    		new DoubleType("air/water interfacial area","m^2");
    	Aaw.setDescription("air/water interfacial area.");
    	
    	DoubleTimeSeriesGenericType Cw = 
			new DoubleTimeSeriesGenericType("water toxic concentration",StringUnits.create("gmol/m^3"));
		Cw.setDescription("Concentration of toxic in water.");
		
		DoubleType fetch = 
			new DoubleType("fetch","m");
		fetch.setDescription("water body fetch.");
		
    	DoubleTimeSeriesGenericType Sca = 
    		new DoubleTimeSeriesGenericType("Air side Schmidt number",
    										StringUnits.create("none"));
    	Sca.setDescription("Air side Schmidt number.");
    	
    	DoubleTimeSeriesGenericType U10 =
    		new DoubleTimeSeriesGenericType("wind speed", StringUnits.create("m/h"));
    	U10.setDescription("wind speed at reference height.");
    	
    	DoubleType z0 = 
    		new DoubleType("roughness height","m");
    	z0.setDescription("roughness height");
    	
    	DoubleTimeSeriesGenericType L = 
    		new DoubleTimeSeriesGenericType("Monin-Obukhov length", StringUnits.create("m"));
    	L.setDescription("Monin-Obukhov length");
		
    	DoubleTimeSeriesGenericType Scw = 
    		new DoubleTimeSeriesGenericType("Water side Schmidt number",
    										StringUnits.create("none"));
    	Scw.setDescription("Water side Schmidt number.");
    	
    	// Each reference repeats its parameter's name, except viscosity. That reference is named
    	// "kinematic viscosity", while its parameter is "kinematic viscosity of air".
    	result.add(new ModuleParameterReferenceToMObject(Ca,null,true,"air toxic concentration",true,
												false,false,"air",null));
    	// The partition coefficient and both Schmidt numbers come from the "chemical" object, not
    	// from air or water.
    	result.add(new ModuleParameterReferenceToMObject(Haw, null, true,"air/water partition coefficient", true,
												false, false, "chemical", null));
    	
    	result.add(new ModuleParameterReferenceToMObject(T, null, true, "air temperature", true,
												false,false,"air",null));
    	result.add(new ModuleParameterReferenceToMObject(ua,null,true,"kinematic viscosity",true,
    								false,false,"air",null));
	    result.add(new ModuleParameterReferenceToMObject(Aaw, null, true,"air/water interfacial area", true, 
				    							false, false, "air-water interface", null));
    	result.add(new ModuleParameterReferenceToMObject(Cw,null,true,"water toxic concentration",true,
    								false,false,"water",null));
    	result.add(new ModuleParameterReferenceToMObject(fetch,null,true,"fetch",true, false, false, "water",null));
    	
    	result.add(new ModuleParameterReferenceToMObject(Sca, null, true, "Air side Schmidt number", true, 
    					false, false, "chemical", null));
    	
    	result.add(new ModuleParameterReferenceToMObject(U10,null,true,"wind speed",true, false, false, "air",null));

    	// Roughness height and fetch are read from the water object, while wind speed and the
    	// Monin-Obukhov length come from air.
    	result.add(new ModuleParameterReferenceToMObject(z0,null,true,"roughness height",true, false, false, "water",null));
    	
    	result.add(new ModuleParameterReferenceToMObject(L, null, true, "Monin-Obukhov length", true, false, false, "air", null));
    	
    	result.add(new ModuleParameterReferenceToMObject(Scw, null, true, "Water side Schmidt number", true, 
    					false, false, "chemical", null));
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
		return plural? "Absorption / Volitilization" : "Absorption / Volitilization";
	}
	
	/**
	 * Instantiates a List of <code>ODETerm</code> objects for the air-sea gas exchange
	 * representation.
	 * @param odeParms the ODEParameters to use in the term initializations.
	 * @return a List of ODETerm objects.
	 */
	public List instantiateTerms(ODEParameters odeParms, MObject object){
		List terms = new ArrayList();
		// Throws ClassCastException unless the parameters object is a
		// ChemicalDispersionModelODEParamters.
		ChemicalDispersionModelODEParamters parms = 
								(ChemicalDispersionModelODEParamters)odeParms;
		
		// Absorption uses Kaw, Awa and Haw and goes to the default "air" equation. The
		// volatilization term takes Aaw, Kwa and Hwa with the same Ca and Cw, so both terms see
		// the same concentrations at each step.
		terms.add(new AbsorptionTerm(parms.getKaw(), parms.getAwa(), parms.getCa(), parms.getCw(), parms.getHaw()));
		terms.add(new VolitilizationInWaterTerm(parms.getAaw(), parms.getKwa(), parms.getCa(), parms.getCw(), parms.getHwa()));
		return terms;
	}

}
