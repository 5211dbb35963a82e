/*
 * Declares one callback that prepares an object for a simulation, given the scenario and
 * collections for properties and unset items.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashSet;

import gov.zenleza.trim.component.Scenario;

public interface RequiresInitialization
{
	void initializeForSimulation(
		Simulation simulation,
		Scenario scenario,
		HashSet newPropSet,
		HashSet propertyTypes,
		Array unsetObjects,
		Array unsetProperties);
}
