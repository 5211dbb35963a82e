package gov.zenleza.ode.compartmental;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.ode.ODEParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the ODEModule for air toxic source.
 *
 */

public class AirSource extends Source {
	
	/**
	 * constructor
	 * @param name the name
	 * @throws CloneNotSupportedException if cloning fails
	 */
	public AirSource (String name) throws CloneNotSupportedException {
		// Empty description, object type "air" and process "Source". The default references are
		// rebuilt for every instance.
		this(name, "", getInitialParameterReferences(), "air", "Source");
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
	public AirSource(String name, String description,
							  List parameterReferences, String mObjectType,
							  String processName)
		throws CloneNotSupportedException {
		super(name,description,parameterReferences,mObjectType,processName);
	}
	
	/**
	 * Gets a List of the default <code>ModuleParamRef<code> objects for this
	 * <code>AirSource</code> ODEModule.  The list contains
	 * 1 ModuleParameterReferenceToMObject objects.
	 * @return List of <ModuleParameterReferenceToMObject> objects
	 */
	private static List getInitialParameterReferences(){
		// A single reference: the air source rate, a time series in gmol/h.
		ArrayList result = new ArrayList();
		DoubleTimeSeriesGenericType Sa = 
			new DoubleTimeSeriesGenericType("source term", StringUnits.create("gmol/h"));
		Sa.setDescription("Air toxin source term.");
		
		// Unlike every other reference in these modules, this one passes true as the seventh
		// constructor argument.
		result.add(new ModuleParameterReferenceToMObject(Sa, null, true, 
				"source term", true, false, true, "air", null));
	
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
		return plural? "Air source" : "Air source";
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
		// The source rate goes to the default "air" equation.
		terms.add(new AirSourceTerm(parms.getSa()));
		
		return terms;
	}
	

}
