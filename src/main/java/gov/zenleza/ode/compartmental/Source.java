package gov.zenleza.ode.compartmental;

import gov.zenleza.ode.ODEModule;

import java.util.List;

/**
 * Base class for source process modules.
 */
public abstract class Source extends ODEModule {

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            Name of the module
	 * @throws CloneNotSupportedException
	 *             if unable to clone the parameters
	 */
	public Source(String name) throws CloneNotSupportedException {
		// Leaves parameter references, MObject type and process name to ODEModule's single-name
		// constructor; subclasses that need them use the five-argument form.
		super(name);
	}


	/**
	 * Constructor.
	 * 
	 * @param name Name of the module
	 * @param description Description of the module
	 * @param parameterReferences List of ModuleParameterReferenceToMObjects
	 * @param mObjectType Type of the MObject the module applies to
	 * @param processName Name of the process
	 * @throws CloneNotSupportedException if unable to clone the parameters
	 */
	public Source(String name, String description, List parameterReferences, String mObjectType, String processName) throws CloneNotSupportedException {
		super(name, description, parameterReferences, mObjectType, processName);

	}
}
