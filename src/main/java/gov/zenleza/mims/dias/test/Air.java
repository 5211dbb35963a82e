/*
 * Air is a simulation entity that registers two aspects ("evolve" and "evolveChem") and two
 * parameters ("temperature" and "radiation") as class metadata. At run time it asks the simulation
 * manager for the simulationStarted event. When that event arrives, it routes every event to the
 * context builder's eventLogger method and seeds radiation with 500. The static airClass cache is
 * filled on first use and shared by all the metadata methods.
 */
package gov.zenleza.mims.dias.test;

import anl.dias.core.Entity;
import anl.dias.core.ParameterizedObject;
import anl.dias.simulation.Frame;
import anl.dias.simulation.SimEvent;
import anl.dias.simulation.SimulationUtilities;

public class Air extends Entity
{
  Air( Frame frame ) {
    super( frame );
  }
  /**
   * Starts null and is filled by classForName the first time any static registration needs it, so
   * later calls reuse the same Class.
   */
  static Class airClass;
  static {
    // Registers Air's metadata when the class loads. The classForName helper resolves the class by name
    // once and caches it in the static field.
    initializeEntityMetaData(airClass == null ? (airClass = classForName("gov.zenleza.mims.dias.test.Air")) : airClass);
  }

  public void initializeParametersToDefaults() {
  }

  public static void initializeMetaAspects()
  {
    // These aspect names must match the ones MyContextBuilder.getModelsForRegion uses to attach
    // EvolveAir and EvolveChem.
    addMetaAspect(airClass == null ? (airClass = classForName("gov.zenleza.mims.dias.test.Air")) : airClass, "evolve", "Evolve");
    addMetaAspect(airClass == null ? (airClass = classForName("gov.zenleza.mims.dias.test.Air")) : airClass, "evolveChem", "Evolve chemical state");
  }

  /**
     Defines the parameters specific to this entity.
  */
  public static void initializeMetaParameters()
  {
    // These names are the keys that setValue and the processes' input and output connections use.
    addMetaParameter(airClass == null ? (airClass = classForName("gov.zenleza.mims.dias.test.Air")) : airClass, "temperature");
    addMetaParameter(airClass == null ? (airClass = classForName("gov.zenleza.mims.dias.test.Air")) : airClass, "radiation");
  }

  protected void registerForEvents()
  {
    System.out.println("Air.registerForEvents()");
    super.registerForEvents();
    // Registration is by method name, so renaming simulationStarted breaks delivery of this event.
    SimulationUtilities.getSimulationManager().registerForEvent( this, "simulationStarted");
  }

  public void simulationStarted( SimEvent e ) {
    System.out.println("Air.simulationStarted");
    // The manager calls the builder's eventLogger method for every event, which is how events
    // reach MyContextBuilder.eventLogger.
    SimulationUtilities.getSimulationManager().registerForAllEvents( SimulationUtilities.getContext().getBuilder(), "eventLogger");
    // A non-null radiation is what EvolveAir's parameterReadyIfNotNull test needs before its input
    // counts as ready.
    setValue( "radiation", new Double(500));
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can sit inside
   * static initializers and conditional expressions.
   */
  static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
