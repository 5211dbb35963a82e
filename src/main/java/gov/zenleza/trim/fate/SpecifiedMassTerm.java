/*
 * Turns a specified concentration or total-mass property of the sending compartment into a mass,
 * stores it in the simulation at columnNumber, and scales the value produced by compute by that
 * mass. update picks a scaling factor by concentrationType, reads the property and validates the
 * product. It then narrows lastValidTime to the earliest validity among its inputs before
 * notifying the parent and, outside steady state, registering itself as dynamic.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;

/**
  Represents the source of a chemical by means of a specified concentration
  or total mass of the chemical in a simulation compartment.
**/
class SpecifiedMassTerm extends MatrixCell {
  SpecifiedMassTerm(SimulationTermCollection parent,
    int rowNumber, Link link,
    Array algorithms, Chemical sendingChemical,
    Chemical receivingChemical, int columnNumber,
    Property concentrationProperty, int concentrationType,
    Compartment sendingCompartment) throws PropertyNotFoundException {
    initialize(parent, rowNumber, link, algorithms, sendingChemical,
      receivingChemical);

    this.columnNumber = columnNumber;
    this.concentrationProperty = concentrationProperty;
    this.concentrationType = concentrationType;
    this.sendingCompartment = sendingCompartment;
    // The containing volume element is looked up once here and reused by the volume-based cases of
    // update.
    this.containingVE = sendingCompartment.getContainingVE();
  }
  void update(ValueContext context, Simulation sim) throws
    PropertyNotFoundException, InvalidPropertyValueException,
    UnsetPropertyException, TRIMException {
    // The scaling factor turns the specified property into a mass
    switch (concentrationType) {
    // G_PER_M3 and G_PER_L multiply the property by the containing volume element's volume.
    case Compartment.G_PER_M3:
      containingVE.getDoubleProperty("volume", "",
        context, scalingFactor);
      break;
    // Example: volume 2 and property 3 give scalingFactor 2000 and mass 6000.
    case Compartment.G_PER_L:
      containingVE.getDoubleProperty("volume", "",
        context, scalingFactor);
      // Specified in mass/m3, but FATE is dealing in mass/kL
      scalingFactor.value *= 1000;
      break;
    // Uses the compartment's own totalMass instead of a volume, so a property of 0.5 with
    // totalMass 40 gives mass 20.
    case Compartment.G_PER_KG:
      sendingCompartment.getDoubleProperty("totalMass", "",
        context, scalingFactor);
      break;
    // Unknown types are reported only through the debug assertion.
    default:
      DebugHelper.debugAssert(false,
        "concentrationType = " + concentrationType);
      break;
    }
    // Writes the property's value and validity time into mass, which is then multiplied by the
    // scaling factor.
    concentrationProperty.getDoubleAndTime(sendingCompartment,
      context, mass);
    mass.value *= scalingFactor.value;
    // The product is valid only as long as both inputs, so the earlier time is kept; for example,
    // 50 and 30 give 30.
    if (scalingFactor.lastValidTime < mass.lastValidTime) {
      mass.lastValidTime = scalingFactor.lastValidTime;
    }
    // A NaN or negative mass aborts the update with a TRIMException before anything is stored in
    // the simulation.
    if (Double.isNaN(mass.value) || mass.value < 0) {
      throw new TRIMException("Invalid mass specified for " +
				lap.sendingChemical + " in " + sendingCompartment + ": " +
				mass.value);
    }
    sim.setMass(columnNumber, mass.value);
    compute(context, sim);
    // compute sets this term's value, which is then scaled by the mass, and its validity is capped
    // by the mass's.
    value *= mass.value;
    if (mass.lastValidTime < lastValidTime) {
      lastValidTime = mass.lastValidTime;
    }
    // The parent recomputes from the updated value, and outside steady state the term is then
    // added to the dynamic terms if it expires before the simulation ends.
    parent.noteComponentChanged(sim);
    if (!sim.steadyState) {
      addDynamicTerm(sim);
    }
  }
  private int columnNumber;
  private Property concentrationProperty;
  private int concentrationType;
  /**
   * These holders are reused on every update rather than allocated per call, and their contents
   * are overwritten each time.
   */
  private ValueAndTime mass = new ValueAndTime();
  private ValueAndTime scalingFactor = new ValueAndTime();
  private Compartment sendingCompartment;
  private VolumeElement containingVE;
}
