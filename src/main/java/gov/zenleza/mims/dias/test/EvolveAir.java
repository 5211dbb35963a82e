/*
 * EvolveAir is a process that reads Air's "radiation" and writes Air's "temperature". Static
 * metadata methods declare that input and output, and the input is gated by
 * parameterReadyIfNotNull. connectInputAndOutputParameters then binds both to the owning entity.
 * The process launches automatically and initializes at simulation start. Each startProcess call
 * increments startCount, and only the first three calls finish through processDone.
 * unpackageProcessOutputData writes a fixed 273 into temperature, which is EvolveChem's input.
 */
package gov.zenleza.mims.dias.test;

import anl.dias.core.Model;
import anl.dias.core.ModelState;
import anl.dias.core.ParameterizedObject;
import anl.dias.simulation.SimulationUtilities;
import anl.util.system.Log;

public class EvolveAir extends anl.dias.core.Process
{
  /**
   * Counts startProcess calls over this instance's lifetime and decides whether a start finishes.
   */
  int startCount = 0;

  static Class evolveAirClass;
  static Class airClass;
  static {
    initializeProcessMetaData(evolveAirClass == null ? (evolveAirClass = classForName("gov.zenleza.mims.dias.test.EvolveAir")) : evolveAirClass);
  }

  public EvolveAir( Model m ) {
    super( m );
  }

  public static void initializeAspectsAddressed()
  {
    System.out.println("EvolveAir.initAspectsAddressed()");
  }

  public void registerForEvents()
  {
    super.registerForEvents();
    SimulationUtilities.getSimulationManager();
  }

  public static void initializeInputParameters()
  {
    System.out.println("EvolveAir.initInputParameters()");
    // Binds the process input "radiation" to Air's "radiation". The string names the method below,
    // which serves as the readiness test.
    addMetaInputParameter
       ("radiation",
       evolveAirClass == null ? (evolveAirClass = classForName("gov.zenleza.mims.dias.test.EvolveAir")) : evolveAirClass,
       "radiation",
       airClass == null ? (airClass = classForName("gov.zenleza.mims.dias.test.Air")) : airClass,
       "parameterReadyIfNotNull");
  }

  public static void initializeOutputParameters()
  {
    System.out.println("EvolveAir.initOutputParameters()");
    addMetaOutputParameter
       ("temperature",
       evolveAirClass == null ? (evolveAirClass = classForName("gov.zenleza.mims.dias.test.EvolveAir")) : evolveAirClass,
       "temperature",
       airClass == null ? (airClass = classForName("gov.zenleza.mims.dias.test.Air")) : airClass);
  }

  public static void initializeMetaParameters()
  {
    System.out.println("EvolveAir.initMetaParameters()");
  }

  protected void unpackageProcessOutputData( Object data ) {
    System.out.println("EvolveAir.unpackageProcessOutputData()");
    // Writes a constant 273 whatever the data is. This value goes into Air's temperature, which
    // EvolveChem reads.
    getEntity().setValue( "temperature", new Double( 273 ) );
  }

  protected Object buildProcessInputData() {
    System.out.println("EvolveAir.buildProcessInputData()");
    return null;
  }

  public void initializeParametersToDefaults() {
    System.out.println("EvolveAir.initializeParametersToDefaults()");
  }

  protected boolean terminateAfterExecution() {
    System.out.println("EvolveAir.terminateAfterExecution()");
    // Always returns false, unlike EvolveChem, whose answer depends on its start count.
    return false;
  }

  public void connectInputAndOutputParameters() {
    System.out.println("EvolveAir.connectInputAndOutputParameters()");
    connectInputParameter("radiation", getEntity() );
    connectOutputParameter( "temperature", getEntity() );
  }

  protected void startProcess( ModelState ms ) {
    startCount++;
    System.out.println("EvolveAir.startProcess() " + startCount);
    // For example, calls 1, 2 and 3 reach processDone. From call 4 on, processDone is skipped, so
    // that start is never reported finished.
    if ( startCount <= 3 ) {
       processDone( ms );
    }
    System.out.println("valid modelstate " + (getModelState() != null) );
  }

  protected void processDone( ModelState ms ) {
    System.out.println("EvolveAir.processDone() " + startCount);
    super.processDone(ms);
  }

  protected boolean isAutoLaunchable() { return true; }

  protected boolean initializeAtSimulationStart() { return true; }

  public String getName() {
    return "EvolveAir";
  }

  /**
   * Returns true only for a non-null value, so radiation counts as ready once
   * Air.simulationStarted has set it to 500 or EvolveChem has written 1000.
   */
  public boolean parameterReadyIfNotNull(String paramName, Object val, ParameterizedObject entity)
  {
    Log.getLog().println("In EvolveAir>>parameterReadyIfNotNull() " + val);
    return val != null;
  }

  static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
