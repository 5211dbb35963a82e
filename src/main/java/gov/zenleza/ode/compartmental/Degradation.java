/*
 * Abstract base for degradation ODE modules: it adds no behavior of its own and passes its
 * constructor arguments straight to ODEModule.
 */
package gov.zenleza.ode.compartmental;

import gov.zenleza.ode.ODEModule;

import java.util.List;


public abstract class Degradation extends ODEModule {

	public Degradation(String name) throws
			java.lang.CloneNotSupportedException {
		super(name);
	}

	public Degradation(String name, String description, List
							 parameterReferences, String mObjectType, String processName) throws
			java.lang.CloneNotSupportedException {
		super(name, description, parameterReferences, mObjectType, processName);
	}


}
