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

/**
 * Builds a test context with one Air entity and two processes: EvolveAir under MetModel and
 * EvolveChem under ChemModel.
 */
public class MyContextBuilder extends ContextBuilder
{
  static Class class$gov$epa$mims$dias$test$Air;
  static Class class$gov$epa$mims$dias$test$EvolveAir;
  static Class class$gov$epa$mims$dias$test$MetModel;
  static Class class$gov$epa$mims$dias$test$EvolveChem;
  static Class class$gov$epa$mims$dias$test$ChemModel;

  public MyContextBuilder() {}

  public MyContextBuilder(RegionDefinition rd) {
    super( rd );
  }

  public ApplicationData createApplicationData( Frame rootFrame, Context rootContext ) {
    System.out.println("MyContextBuilder.createApplicationData()");
    // Returns null, so no application data is created.
    return null;
  }

  public void createInitialEntities( Frame frame, ApplicationData adata, Context ctx ) {
    System.out.println("MyContextBuilder.createInitialEntities()");
    Air a = new Air( frame );
    System.out.println("MyContextBuilder.createInitialEntities() calling instantiateParametersForEntity");
    // Instantiates the new entity's parameters right after it is created. Air itself sets no
    // defaults.
    instantiateParametersForEntity( a );
  }

  public Map getModelsForRegion( RegionDefinition rd )
  {
    Map map = new HashMap();
    // Both entries use category "Air" with the Air class. Their aspect names must match
    // Air.initializeMetaAspects.
    addProcessToModelCategoryMap( map, "Air",
      "Air Evolution",
      class$gov$epa$mims$dias$test$Air == null ? (class$gov$epa$mims$dias$test$Air = class$("gov.zenleza.mims.dias.test.Air")) : class$gov$epa$mims$dias$test$Air,
      "evolve",
      class$gov$epa$mims$dias$test$EvolveAir == null ? (class$gov$epa$mims$dias$test$EvolveAir = class$("gov.zenleza.mims.dias.test.EvolveAir")) : class$gov$epa$mims$dias$test$EvolveAir,
      class$gov$epa$mims$dias$test$MetModel == null ? (class$gov$epa$mims$dias$test$MetModel = class$("gov.zenleza.mims.dias.test.MetModel")) : class$gov$epa$mims$dias$test$MetModel);
    addProcessToModelCategoryMap( map, "Air",
      "Air Chem Evolution",
      class$gov$epa$mims$dias$test$Air == null ? (class$gov$epa$mims$dias$test$Air = class$("gov.zenleza.mims.dias.test.Air")) : class$gov$epa$mims$dias$test$Air,
      "evolveChem",
      class$gov$epa$mims$dias$test$EvolveChem == null ? (class$gov$epa$mims$dias$test$EvolveChem = class$("gov.zenleza.mims.dias.test.EvolveChem")) : class$gov$epa$mims$dias$test$EvolveChem,
      class$gov$epa$mims$dias$test$ChemModel == null ? (class$gov$epa$mims$dias$test$ChemModel = class$("gov.zenleza.mims.dias.test.ChemModel")) : class$gov$epa$mims$dias$test$ChemModel);
    return map;
  }

  /**
   * Receives every simulation event once Air.simulationStarted registers this builder under the
   * method name "eventLogger". Renaming it breaks that string link.
   */
  public void eventLogger( SimEvent e ) {
    System.out.println("###event: " + e);
  }

  public static void main( String[] args ) {
    try {
      // If the log cannot be opened, the stack trace is printed and the run continues.
      Log.setLog(Log.newLog(System.out, "d:\\mims\\mimsfw\\gov\\epa\\mims\\dias\\test\\logfile.txt", true));
    }
    catch (IOException e) { e.printStackTrace(); }
    RegionDefinition rd = new RegionDefinition("TestRegion", "Test Region for MM5");
    MyContextBuilder builder = new MyContextBuilder( rd );
    Map pmap = builder.getModelsForRegion(rd);
    java.util.List plist = new ArrayList();
    // The map is two levels deep, category then model, with process lists at the leaves. All of
    // them are flattened into one list.
    for (Iterator cats = pmap.keySet().iterator(); cats.hasNext(); ) {
      Map m = (Map) pmap.get( cats.next() );
      for (Iterator models = m.keySet().iterator(); models.hasNext(); ) {
        plist.addAll( (List) m.get( models.next() ) );
      }
    }
    Context ctx = builder.buildContext("Test", "A Test", plist, rd);
    GregorianCalendar c = new GregorianCalendar(2000, 0, 1);
    ctx.setStartTime( c.getTime() );
    // The simulation spans three calendar months from the start time.
    c.add(java.util.Calendar.MONTH, 3);
    ctx.setEndTime( c.getTime() );
    SimulationUtilities.setGlobalLogControl( true, false );
    // Runs the simulation on a new thread, so main returns right after starting it.
    ctx.createExecutionThread( Log.getLog() ).start();
  }

  static Class class$(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
