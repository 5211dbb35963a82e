package gov.zenleza.trim.fate;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.Stack;

import gov.zenleza.trim.util.TRIMException;

import java.util.Enumeration;

/**
  Represents a single entry in the combined source vector,
  and is a dependency in the Simulation's dependency graph.
**/
public class SourceVectorTerm implements SimulationTermCollection {
  /**
   * Sums the component values and converts the total with getMass2CU for this entry's chemical.
   * For example, values 2 and 3 with a factor of 0.5 store 2.5 at position, and an empty term
   * stores 0.
   */
  final public void noteComponentChanged(Simulation sim) throws TRIMException {
    /* This method is called when a component of
    this term is updated.  It recalculates the value of this term.
    */
    double result = 0;
    for (Enumeration e = components.elements(); e.hasMoreElements();) {
      SimulationTerm component = (SimulationTerm)e.nextElement();
      result += component.value;
    }
    result *= simulation.getMass2CU(chemicalIndex);
    simulation.jacSources.setSourceValue(position, result);
  }
  final void add(SimulationTerm component) {
    components.add(component);
    component.setParent(this);
  }
  final void remove(SimulationTerm component) {
    components.remove(component);
    component.setParent(null);
  }
  private int position;
  private int chemicalIndex;
  private Simulation simulation;
  /**
   * Returns the term to a static pool that all simulations share. Position and simulation are kept
   * until getTerm overwrites them.
   */
  void release() {
    components.clear();
    freeTerms.push(this);
  }
  private SourceVectorTerm() {}
  /**
   * Reuses a pooled term when one is available. Every field that depends on position or simulation
   * is reset here.
   */
  static SourceVectorTerm getTerm(int position, Simulation simulation) {
    SourceVectorTerm result;
    if (freeTerms.size() == 0) {
      result = new SourceVectorTerm();
    }
    else {
      result = (SourceVectorTerm)freeTerms.pop();
    }
    result.position = position;
    result.simulation = simulation;
    result.chemicalIndex = simulation.getChemicalIndex(position);
    return result;
  }
  private final DList components = new DList();
  private static Stack freeTerms = new Stack();
}
