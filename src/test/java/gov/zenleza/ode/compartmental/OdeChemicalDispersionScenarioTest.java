/*
 * Builds a scenario by hand and runs it: a temporal controller steps six hours, the chemical
 * dispersion module and fifteen process modules are registered, objects get exactly the parameters
 * those modules declare for their type, and processes wire each module's execution to the objects.
 * module() must run for every module before object(), which reads their parameter references.
 * object() must create air, water, interface and chemical before process(), which looks them up in
 * byType. After the run the test reads the concentration file and compares its last row with
 * closed-form solutions.
 */
package gov.zenleza.ode.compartmental;

import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesConstantType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesFromDelimitedTextFileType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.mobject.BasicExtensibleMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.MObjectParameter;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.predefined.temporalIterator.TemporalController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

/**
 * The chemical dispersion model in a scenario stepped hourly by a temporal iterator, its outputs
 * going to a concentration file in a temporary directory. All 15 process modules give the objects
 * their parameters, but only decay in air, and decay with an inflow and an outflow in water (with
 * the zero biota terms the model needs), are attached, so the concentrations have exact solutions.
 */
public class OdeChemicalDispersionScenarioTest extends TestCase {

  private Scenario scenario;
  /**
   * Modules in registration order; object() takes parameters from them, and process() finds a
   * module here by the end of its class name.
   */
  private List modules = new ArrayList();
  /**
   * The single object of each non-biota type, used to resolve a reference to a parameter of
   * another type; biota are kept out because two objects share that type.
   */
  private java.util.Map byType = new java.util.HashMap();
  /**
   * The two biota objects, chosen by process() from the prefix of a biota parameter name.
   */
  private MObject prey, predator;

  public void testDecayAndWaterFlowsFollowTheExactSolutions() throws Exception {
    // createTempFile gives a unique name; deleting that file and making a directory in its place
    // gives a fresh working directory.
    File dir = File.createTempFile("odescenario", "");
    dir.delete();
    dir.mkdirs();
    scenario = new Scenario("ode scenario");
    scenario.setParameterFromString(Scenario.DEFAULT_DIRECTORY_NAME, dir.getAbsolutePath());
    TemporalController timer = new TemporalController("timer");
    // GregorianCalendar months count from zero, so the run starts 1 June 1995 at 01:00, steps
    // every 3600000 ms (one hour) and runs six hours to 07:00.
    timer.setTimeParameters(new GregorianCalendar(1995, 5, 1, 1, 0).getTime(), 3600000L, 6 * 3600000L);
    scenario.addMObject(timer);

    // The model's execution is bound to the chemical below; the process modules only need
    // registering so that objects receive their parameters.
    Module model = module(new ChemicalDispersionModule("Chemical Dispersion"));
    String[] classes = {"AirAdvectiveFlowIn", "AirAdvectiveFlowOut", "DegradationInAir", "AirSource",
      "WetRemoval", "AbsorptionVolitilization", "WetDeposition", "WaterAdvectiveFlowIn",
      "WaterAdvectiveFlowOut", "DegradationInWater", "WaterSource", "Feeding", "Egestion",
      "DegradationInBiota", "GillUptakeRelease"};
    // Each process module is made through its String constructor and named after its own class, so
    // process() can later find it by the class name's suffix.
    for (int i = 0; i < classes.length; i++)
      module((Module) Class.forName("gov.zenleza.ode.compartmental." + classes[i])
        .getConstructor(new Class[] {String.class}).newInstance(new Object[] {classes[i]}));

    // Only the parameters listed here get local values; every other parameter keeps the null value
    // it was created with.
    MObject air = object("air", "air", new String[][] {{"air temperature", "20"},
      {"kinematic viscosity of air", "0.0526"}, {"wind speed", "18000"}, {"Monin-Obukhov length", "-50"},
      {"mixing height", "500"}, {"rainfall rate", "0.001"}, {"gas phase scavenging coefficient", "1"},
      {"source term", "0"}});
    MObject water = object("water", "water", new String[][] {{"fetch", "50"},
      {"roughness height", "0.05"}, {"volume", "1e6"}, {"advective flow into compartment", "1e5"},
      {"advective flow out of compartment", "1e5"}, {"dynamic viscosity", "0.01"}, {"source term", "0"}});
    object("air-water interface", "air-water interface",
      new String[][] {{"air/water interfacial area", "5.78e10"}});
    // These values fix the exact answers: air starts at 151000 with rate 0.1, water starts at 1000
    // with rate 0.05 and an inflow at 100, and biota start at 0 with rate 0.
    MObject chemical = object("chlorobenzene", "chemical", new String[][] {
      {"initial concentration for air compartment", "151000"},
      {"initial concentration for water compartment", "1000"}, {"initial concentration for biota", "0"},
      {"air/water partition coefficient", "363"}, {"Air side Schmidt number", "1"},
      {"Water side Schmidt number", "11900"}, {"concentration in air flow in", "151000"},
      {"concentration in water flow in", "100"}, {"stoichometric coefficient for air", "-1"},
      {"stoichometric coefficient for water", "-1"}, {"stoichometric coefficient for biota", "-1"},
      {"first order reaction rate constant for air", "0.1"},
      {"first order reaction rate constant for water", "0.05"},
      {"first order reaction rate constant for biota", "0"}, {"molecular diffusivity in water", "8e-6"},
      {"octonol water partition coefficient", "691.83"}, {"organic carbon partitioning coefficient", "331.13"}});
    // Prey and predator share the biota type, so both get the same parameter set; only process()
    // tells them apart.
    prey = object("alewife", "biota", new String[][] {{"weight coefficient[a]", "0.021"},
      {"weight coefficient[b]", "0.722"}, {"weight coefficient[c]", "0.04"}, {"weight coefficient[d]", "0.25"},
      {"initial weight", "1"}, {"food assimilation efficiency", "0.84"}, {"lipid mass fraction", "0.07"},
      {"surface area coefficient 1", "36.51"}, {"surface area coefficient 2", "0.93"},
      {"hydraulic width coefficient 1", "35.4"}, {"hydraulic width coefficient 2", "-0.041"},
      {"density", "1e6"}});
    predator = object("salmon", "biota", new String[][] {{"weight coefficient[a]", "0.043"},
      {"weight coefficient[b]", "0.351"}, {"weight coefficient[c]", "0.04"}, {"weight coefficient[d]", "0.25"},
      {"initial weight", "25"}, {"food assimilation efficiency", "0.745"}, {"lipid mass fraction", "0.09"},
      {"surface area coefficient 1", "2.4"}, {"surface area coefficient 2", "1.03"},
      {"hydraulic width coefficient 1", "27.5"}, {"hydraulic width coefficient 2", "-0.064"},
      {"density", "1e6"}});

    // Wiring the model first binds its inputs to the air, water, interface and chemical objects
    // and its outputs to their concentration parameters; prey and predator references are assigned
    // by name prefix.
    Execution dispersion = process(chemical, "Chemical Dispersion", model);
    // Solver limits for the integration; the tolerances bound how tightly the assertions below can
    // check.
    setLocal(dispersion, "LSODE Max Steps", new IntegerType.Value(50000));
    setLocal(dispersion, "LSODE Relative Tolerance", new DoubleType.Value(1e-6));
    setLocal(dispersion, "LSODE Absolute Tolerance", new DoubleType.Value(1e-3));
    File concentrations = new File(dir, "concentrations.txt");
    String[][] outputs = {{"air toxic concentration", "air"}, {"water toxic concentration", "water"},
      {"prey biota toxic concentration", "prey"}, {"predator biota toxic concentration", "predator"}};
    // Each of the four outputs gets a time series written to the same file, one column labelled by
    // outputs[i][1], dated in the format asserted below.
    for (int i = 0; i < outputs.length; i++) {
      DoubleTimeSeriesFromDelimitedTextFileType.Value file =
        new DoubleTimeSeriesFromDelimitedTextFileType.Value(outputs[i][1]);
      file.setFileName(concentrations.getAbsolutePath());
      file.setDateLabel("Date");
      file.setDateFormat("MM/dd/yyyy HH:mm:ss");
      file.setValueLabel(outputs[i][1]);
      // what the user sets with the Edit button of the output's type
      Field stored = DoubleTimeSeriesGenericType.class.getDeclaredField("storedValue");
      stored.setAccessible(true);
      stored.set(find(dispersion, outputs[i][0]).getParameterType(), file);
    }
    // Only these processes are attached, giving air plain first order decay and water decay with
    // equal inflow and outflow, which the closed-form checks rely on.
    process(air, "Degradation", "DegradationInAir");
    process(water, "AdvectiveFlowIn", "WaterAdvectiveFlowIn");
    process(water, "AdvectiveFlowOut", "WaterAdvectiveFlowOut");
    process(water, "Degradation", "DegradationInWater");
    // the predator is the biota with a feeding process; both need a term for their equation
    process(predator, "Feeding", "Feeding");
    process(predator, "Degradation", "DegradationInBiota");
    process(prey, "Degradation", "DegradationInBiota");

    // The loop waits while isExecuting reports true, with no time limit, so a run that never ends
    // hangs the test.
    scenario.execute(scenario.getExecutions());
    while (scenario.isExecuting())
      Thread.sleep(50);

    for (Iterator it = scenario.getExecutions().iterator(); it.hasNext(); ) {
      Execution execution = (Execution) it.next();
      // Every execution must report status 3, and its name is the failure message.
      assertEquals(execution.getName(), 3, execution.getStatus());
    }
    BufferedReader in = new BufferedReader(new FileReader(concentrations));
    // The header orders the columns air, water, predator, prey, not the order the outputs were
    // configured in, so fields[3] is predator and fields[4] is prey.
    assertEquals("Date\tair\twater\tpredator\tprey", in.readLine());
    String line = null, last = null;
    int rows = 0;
    while ((line = in.readLine()) != null) {
      last = line;
      rows++;
    }
    in.close();
    // Seven rows: the start at 01:00 and one after each of six hourly steps.
    assertEquals("one row per step", 7, rows);
    String[] fields = last.split("\t");
    assertEquals("06/01/1995 07:00:00", fields[0]);
    // Air decays as C0·exp(-k·t): 151000·exp(-0.1·6) ≈ 82870.6, checked within 0.1.
    assertEquals(151000 * Math.exp(-0.1 * 6), Double.parseDouble(fields[1]), 0.1);
    // With inflow Q = 1e5 at concentration 100, volume V = 1e6 and rate k = 0.05, water settles at
    // Q·Cin/(Q + k·V) = 1e7/1.5e5 ≈ 66.67.
    double steady = 1e5 * 100 / (1e5 + 0.05 * 1e6);
    // Water relaxes toward that level at Q/V + k = 0.15 per hour, so after 6 hours it is 66.67 +
    // 933.33·exp(-0.9) ≈ 446.13.
    assertEquals(steady + (1000 - steady) * Math.exp(-(1e5 / 1e6 + 0.05) * 6),
      Double.parseDouble(fields[2]), 1e-3);
    // Biota start at 0 with a zero rate constant, so both columns must be exactly zero.
    assertEquals(0, Double.parseDouble(fields[3]), 0);
    assertEquals(0, Double.parseDouble(fields[4]), 0);
    // Only files directly in the directory are deleted, then the directory itself; a failed
    // assertion above leaves them in place.
    File[] files = dir.listFiles();
    for (int i = 0; i < files.length; i++)
      files[i].delete();
    dir.delete();
  }

  /**
   * Records the module for object() and process() and returns it, so a call can be nested in an
   * assignment.
   */
  private Module module(Module module) {
    modules.add(module);
    return module;
  }

  /** An object of the type, with the parameters the modules give objects of that type. */
  private MObject object(String name, String type, String[][] values) throws Exception {
    BasicExtensibleMObject mObject = new BasicExtensibleMObject(name);
    mObject.setType(type);
    // Scans every registered module's references to objects of this type and keeps the first
    // reference for each parameter name, so a parameter declared by several modules is added only
    // once, with a null value.
    List parameters = new ArrayList(), names = new ArrayList();
    for (Iterator m = modules.iterator(); m.hasNext(); )
      for (Iterator r = ((Module) m.next()).getParameterReferences().iterator(); r.hasNext(); ) {
        ParameterReference ref = (ParameterReference) r.next();
        String parameterName = ref.getParameterType().getName();
        if (ref instanceof ModuleParameterReferenceToMObject && !names.contains(parameterName)
            && ((ModuleParameterReferenceToMObject) ref).getMObjectType().equals(type)) {
          names.add(parameterName);
          parameters.add(new MObjectParameter(ref.getParameterType(), null));
        }
      }
    mObject.addParameterReferences(parameters);
    // Each given name must exist among those parameters; a DoubleType parameter gets a DoubleType
    // value, and any other type gets a constant time series of the same number.
    for (int i = 0; i < values.length; i++) {
      ParameterReference ref = ParameterReference.find(values[i][0], null, mObject.getParameterReferences());
      double value = Double.parseDouble(values[i][1]);
      ref.setLocalParameterValue(ref.getParameterType() instanceof DoubleType ?
        (gov.zenleza.mims.cse.parameter.ParameterValue) new DoubleType.Value(value) :
        new DoubleTimeSeriesConstantType.Value(value), false);
    }
    scenario.addMObject(mObject);
    if (!type.equals("biota"))
      byType.put(type, mObject);
    return mObject;
  }

  private Execution process(MObject mObject, String name, Object module) throws Exception {
    // A String names a module by its simple class name; the last registered module whose class
    // name ends with it is used.
    if (module instanceof String)
      for (Iterator it = modules.iterator(); it.hasNext(); ) {
        Object candidate = it.next();
        if (candidate.getClass().getName().endsWith("." + module))
          module = candidate;
      }
    // The process attaches the module's execution to the object, and the references wired below
    // belong to that execution.
    Process process = new Process(name, mObject);
    Execution execution = ((Module) module).getExecution();
    process.setExecution(execution);
    mObject.addProcess(process);
    // Only references to object parameters are wired; the others, such as the solver settings,
    // keep their local values.
    for (Iterator it = execution.getParameterReferences().iterator(); it.hasNext(); ) {
      Object ref = it.next();
      if (!(ref instanceof ModuleParameterReferenceToMObject))
        continue;
      ModuleParameterReferenceToMObject mpr = (ModuleParameterReferenceToMObject) ref;
      String parameterName = mpr.getParameterType().getName();
      String type = mpr.getMObjectType();
      // A reference of the process's own type uses this object; any other type uses the one
      // registered in byType, which is null for biota.
      MObject source = type.equals(mObject.getType()) ? mObject : (MObject) byType.get(type);
      // That leaves the model's biota references: names starting with "predator" go to predator,
      // all others to prey.
      if (type.equals("biota") && source == null)
        source = parameterName.startsWith("predator") ? predator : prey;
      // Output names such as "prey biota toxic concentration" map onto the single "biota toxic
      // concentration" parameter that both biota objects carry.
      if (parameterName.endsWith("biota toxic concentration"))
        parameterName = "biota toxic concentration";
      ParameterReference match = ParameterReference.find(parameterName, null,
        source.getParameterReferences());
      // An input points the execution's reference at the object's parameter, and an output points
      // the object's parameter back at the execution's; a reference may be both.
      if (mpr.isInput())
        mpr.setReference(execution, source, match, 2);
      if (mpr.isOutput())
        match.setReference(source, execution, mpr, 2);
    }
    return execution;
  }

  private ParameterReference find(Execution execution, String name) {
    return ParameterReference.find(name, null, execution.getParameterReferences());
  }

  private void setLocal(Execution execution, String name,
      gov.zenleza.mims.cse.parameter.ParameterValue value) throws Exception {
    find(execution, name).setLocalParameterValue(value, false);
  }
}
