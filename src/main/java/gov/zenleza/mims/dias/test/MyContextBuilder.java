/*
 * MyContextBuilder sets up and runs a test simulation. getModelsForRegion pairs each Air aspect
 * with its process class and model class, all under the category "Air". main flattens that map
 * into one process list and builds a context from it. It then sets a three-month time window and
 * starts the execution thread. createInitialEntities creates the single Air entity and
 * instantiates its parameters, and eventLogger prints every event once Air.simulationStarted
 * registers it.
 */
package gov.zenleza.mims.dias.test;

import anl.dias.simulation.ApplicationData;
import anl.dias.simulation.Context;
import anl.dias.simulation.ContextBuilder;
import anl.dias.simulation.Frame;
import anl.dias.simulation.RegionDefinition;
import anl.dias.simulation.SimEvent;
import anl.dias.simulation.SimulationUtilities;
import anl.util.system.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyContextBuilder extends ContextBuilder
{
  /**
   * These Class fields are filled lazily by classForName on first use and reused by both map
   * entries.
   */
  static Class airClass;
  static Class evolveAirClass;
  static Class metModelClass;
  static Class evolveChemClass;
  static Class chemModelClass;

  public MyContextBuilder() {}

  public MyContextBuilder(RegionDefinition rd) {
    super( rd );
  }

  /**
   * Returns null, so this builder supplies no application data.
   */
  public ApplicationData createApplicationData( Frame rootFrame, Context rootContext ) {
    System.out.println("MyContextBuilder.createApplicationData()");
    return null;
  }

  public void createInitialEntities( Frame frame, ApplicationData adata, Context ctx ) {
    System.out.println("MyContextBuilder.createInitialEntities()");
    Air a = new Air( frame );
    System.out.println("MyContextBuilder.createInitialEntities() calling instantiateParametersForEntity");
    // Parameters are instantiated right after construction, before the simulation sets radiation
    // at start.
    instantiateParametersForEntity( a );
  }

  public Map getModelsForRegion( RegionDefinition rd )
  {
    Map map = new HashMap();
    // Maps Air's "evolve" aspect to the EvolveAir process, run by MetModel.
    addProcessToModelCategoryMap( map, "Air",
      "Air Evolution",
      airClass == null ? (airClass = classForName("gov.zenleza.mims.dias.test.Air")) : airClass,
      "evolve",
      evolveAirClass == null ? (evolveAirClass = classForName("gov.zenleza.mims.dias.test.EvolveAir")) : evolveAirClass,
      metModelClass == null ? (metModelClass = classForName("gov.zenleza.mims.dias.test.MetModel")) : metModelClass);
    // Maps Air's "evolveChem" aspect to the EvolveChem process, run by ChemModel, under the same
    // "Air" category key.
    addProcessToModelCategoryMap( map, "Air",
      "Air Chem Evolution",
      airClass == null ? (airClass = classForName("gov.zenleza.mims.dias.test.Air")) : airClass,
      "evolveChem",
      evolveChemClass == null ? (evolveChemClass = classForName("gov.zenleza.mims.dias.test.EvolveChem")) : evolveChemClass,
      chemModelClass == null ? (chemModelClass = classForName("gov.zenleza.mims.dias.test.ChemModel")) : chemModelClass);
    return map;
  }

  public void eventLogger( SimEvent e ) {
    System.out.println("###event: " + e);
  }

  public static void main( String[] args ) {
    try {
      // If the log cannot be opened, the stack trace is printed and setup continues.
      Log.setLog(Log.newLog(System.out, "d:\\mims\\mimsfw\\gov\\epa\\mims\\dias\\test\\logfile.txt", true));
    }
    catch (IOException e) { e.printStackTrace(); }
    RegionDefinition rd = new RegionDefinition("TestRegion", "Test Region for MM5");
    MyContextBuilder builder = new MyContextBuilder( rd );
    Map pmap = builder.getModelsForRegion(rd);
    java.util.List plist = new ArrayList();
    // The casts assume the map holds inner maps of lists keyed by category; any other shape throws
    // ClassCastException. Every list is appended to one process list.
    for (Iterator cats = pmap.keySet().iterator(); cats.hasNext(); ) {
      Map m = (Map) pmap.get( cats.next() );
      for (Iterator models = m.keySet().iterator(); models.hasNext(); ) {
        plist.addAll( (List) m.get( models.next() ) );
      }
    }
    Context ctx = builder.buildContext("Test", "A Test", plist, rd);
    // Month index 0 is the first month, because Calendar counts months from zero.
    GregorianCalendar c = new GregorianCalendar(2000, 0, 1);
    ctx.setStartTime( c.getTime() );
    // The end time is exactly three calendar months after the start time.
    c.add(java.util.Calendar.MONTH, 3);
    ctx.setEndTime( c.getTime() );
    SimulationUtilities.setGlobalLogControl( true, false );
    // The simulation runs on its own thread, so main returns once the thread has started.
    ctx.createExecutionThread( Log.getLog() ).start();
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so the lookup fits inside
   * the conditional expressions above.
   */
  static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
