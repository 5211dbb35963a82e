/*
 * EvolveChem is a process that reads Air's "temperature" and declares Air's "radiation" as its
 * output. A non-null temperature makes the input ready through parameterReadyIfNotNull.
 * connectInputAndOutputParameters binds only the input to the entity. Every startProcess call
 * increments startCount and finishes at once through processDone. terminateAfterExecution ends the
 * process once the count passes 2. unpackageProcessOutputData writes a fixed 1000 into radiation,
 * the parameter EvolveAir reads.
 */
package gov.zenleza.mims.dias.test;

import anl.dias.core.Model;
import anl.dias.core.ModelState;
import anl.dias.core.ParameterizedObject;
import anl.util.system.Log;

public class EvolveChem extends anl.dias.core.Process
{
  /**
   * Counts startProcess calls, and terminateAfterExecution reads this count.
   */
  int startCount = 0;

  static Class evolveChemClass;
  static Class airClass;
  static {
    initializeProcessMetaData(evolveChemClass == null ? (evolveChemClass = classForName("gov.zenleza.mims.dias.test.EvolveChem")) : evolveChemClass);
  }

  public EvolveChem( Model m ) {
    super( m );
  }

  public static void initializeAspectsAddressed()
  {
    System.out.println("EvolveChem.initAspectsAddressed()");
  }

  public static void initializeInputParameters()
  {
    System.out.println("EvolveChem.initInputParameters()");
    // Binds the process input "temperature" to Air's "temperature", with parameterReadyIfNotNull
    // below as the readiness test.
    addMetaInputParameter
       ("temperature",
       evolveChemClass == null ? (evolveChemClass = classForName("gov.zenleza.mims.dias.test.EvolveChem")) : evolveChemClass,
       "temperature",
       airClass == null ? (airClass = classForName("gov.zenleza.mims.dias.test.Air")) : airClass,
       "parameterReadyIfNotNull");
  }

  public static void initializeOutputParameters()
  {
    System.out.println("EvolveChem.initOutputParameters()");
    addMetaOutputParameter
       ("radiation",
       evolveChemClass == null ? (evolveChemClass = classForName("gov.zenleza.mims.dias.test.EvolveChem")) : evolveChemClass,
       "radiation",
       airClass == null ? (airClass = classForName("gov.zenleza.mims.dias.test.Air")) : airClass);
  }

  public static void initializeMetaParameters()
  {
    System.out.println("EvolveChem.initMetaParameters()");
  }

  protected void unpackageProcessOutputData( Object data ) {
    System.out.println("EvolveChem.unpackageProcessOutputData()");
    // Writes a constant 1000 into Air's radiation, the same parameter EvolveAir takes as input.
    getEntity().setValue( "radiation", new Double( 1000 ) );
  }

  protected Object buildProcessInputData() {
    System.out.println("EvolveChem.buildProcessInputData()");
    return null;
  }

  public void initializeParametersToDefaults() {
    System.out.println("EvolveChem.initializeParametersToDefaults()");
  }

  /**
   * For example, counts 1 and 2 give false, and count 3 gives true.
   */
  protected boolean terminateAfterExecution() {
    return startCount > 2;
  }

  public void connectInputAndOutputParameters() {
    System.out.println("EvolveChem.connectInputAndOutputParameters()");
    // Only the input is connected here, while EvolveAir connects both its input and its output.
    connectInputParameter("temperature", getEntity() );
  }

  protected void startProcess( ModelState ms ) {
    startCount++;
    System.out.println("EvolveChem.startProcess() " + startCount);
       // Unlike EvolveAir, every start finishes immediately, whatever the count.
       processDone( ms );
  }

  protected void processDone( ModelState ms ) {
    System.out.println("EvolveChem.processDone() " + startCount);
    super.processDone(ms);
  }

  protected boolean isAutoLaunchable() { return true; }

  /**
   * Returns false where EvolveAir returns true.
   */
  protected boolean initializeAtSimulationStart() { return false; }

  public String getName() {
    return "EvolveChem";
  }

  /**
   * Returns true only for a non-null value, such as the 273 that EvolveAir writes.
   */
  public boolean parameterReadyIfNotNull(String paramName, Object val, ParameterizedObject entity)
  {
    Log.getLog().println("In EvolveChem>>parameterReadyIfNotNull() " + val);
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
