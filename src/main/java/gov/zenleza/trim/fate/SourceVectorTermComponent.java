/*
 * Base for additive pieces of a SourceVectorTerm. update notifies the parent, which sums the
 * values of all its components. Unless the simulation is steady-state, update then registers the
 * term as dynamic.
 */
package gov.zenleza.trim.fate;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.TRIMException;

/**
  Represents a single additive component of a source vector entry
  (that is, a SourceVectorTerm).
**/
abstract class SourceVectorTermComponent extends SimulationTerm {
  protected int chemicalIndex;
  void update(ValueContext context, Simulation sim) throws
    PropertyNotFoundException, InvalidPropertyValueException,
    UnsetPropertyException, TRIMException {
    // A component removed from its SourceVectorTerm has a null parent and skips notification.
    if (parent != null) {
      parent.noteComponentChanged(sim);
    }
    if (!sim.steadyState) {
      addDynamicTerm(sim);
    }
  }
  SourceVectorTermComponent(int chemicalIndex) {
    this.chemicalIndex = chemicalIndex;
  }
}
