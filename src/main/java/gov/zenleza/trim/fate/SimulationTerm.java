/*
 * Abstract base for graph nodes that carry a value with a validity time, inherited from
 * ValueAndTime, and may sit under a parent collection. Subclasses recompute themselves in update,
 * report the properties they need, and release per-simulation state. addDynamicTerm puts a term
 * into the simulation's dynamicTerms.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashSet;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.TRIMException;

/**
  The nodes that make up the SimulationTermInfo graphs.
**/
abstract class SimulationTerm extends ValueAndTime {
  /**
   * Null until setParent is called; SourceVectorTerm.remove sets it back to null.
   */
  protected SimulationTermCollection parent;
  abstract void update(ValueContext context, Simulation sim) throws
    PropertyNotFoundException, InvalidPropertyValueException,
    UnsetPropertyException, TRIMException;
  abstract void processRequiredProperties(Simulation sim,
    Scenario scenario,
    HashSet requiredProperties,
    HashSet requiredOutputs,
    Array requiredNames, Array requiredValues)
    throws PropertyNotFoundException;
  abstract void releasePropertyState(Simulation sim);
  /**
   * Adds the term only if its value expires before the simulation end and the simulation is in
   * progress; for example, lastValidTime 100 with endDateAsLong 200 qualifies, while 200 or more
   * does not.
   */
  void addDynamicTerm(Simulation simulation) {
    if (this.lastValidTime < simulation.endDateAsLong &&
      simulation.isInProgress()) {
      simulation.dynamicTerms.add(this);
    }
  }
  void setParent(SimulationTermCollection parent) {
    this.parent = parent;
  }
  SimulationTermCollection getParent() {
    return parent;
  }
}
