/*
 * A bare DIAS entity built on the given frame; its empty initializeParametersToDefaults leaves
 * nothing to set up.
 */
package gov.zenleza.mims.dias;

import anl.dias.core.Entity;
import anl.dias.simulation.Frame;

/**
 * The coordinator entity of a scenario's simulation. MIMSContextBuilder makes it after the
 * entities of all MObjects; it has no parameters of its own.
 */
public class SimulationCoordinator extends Entity {

  public SimulationCoordinator(Frame frame) {
    super(frame);
  }

  public void initializeParametersToDefaults() {
  }
}
