package gov.zenleza.ode.compartmental;

import gov.zenleza.ode.ODEModule;

import java.util.List;

/**
 * Abstract super class for advective flows in the air/sea exchange system.
 *
 */

public abstract class AdvectiveFlowIn extends ODEModule {

	/**
	 * constructor
	 * @param name the name of this module
	 * @throws CloneNotSupportedException if cloning fails
	 */
	public AdvectiveFlowIn(String name) throws CloneNotSupportedException
	{
		// Name-only construction leaves the description, references, object type and process name
		// to the ODEModule defaults.
		super(name);
	}

	/**
	 * constructor
	 * @param name the name
	 * @param description the description
	 * @param parameterReferences the list of parameter references
	 * @param mObjectType the type of MObject on which this module can function
	 * @param processName the type of process represented by this module
	 * @throws CloneNotSupportedException if cloning fails
	 */
	public AdvectiveFlowIn(String name, String description,
							List parameterReferences, String mObjectType,
							String processName)
		throws CloneNotSupportedException {
		// Subclasses pass their own default reference list, object type and process name through
		// here unchanged.
		super(name,description,parameterReferences,mObjectType,processName);

	}

}
