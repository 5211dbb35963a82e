// Stand-in for the DIAS framework class anl.dias.core.Process: one aspect of an entity,
// carried out by a model. Its inputs are parameters of entities; when one of them is set, each
// input's readiness method (public boolean m(String, Object, ParameterizedObject)) is asked, and an
// auto-launchable process whose inputs are all ready is launched. processDone hands the outputs
// back and, if terminateAfterExecution says so, stops further launches.
package anl.dias.core;

import anl.dias.simulation.SimulationUtilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Process extends ParameterizedObject
{
  /** Class -> (input name -> {entity parameter, readiness method}) */
  private static final Map metaInputs = new HashMap();

  /** Class -> (output name -> entity parameter) */
  private static final Map metaOutputs = new HashMap();

  private static final Class[] readinessArguments =
    {String.class, Object.class, ParameterizedObject.class};

  private Model model;
  private Entity entity;
  private String aspect;
  private ModelState modelState;
  private boolean terminated;

  /** {input name, Entity, entity parameter, readiness method} */
  private final List inputs = new ArrayList();

  public Process(Model model)
  {
    this.model = model;
  }

  /** Calls the class's static initializeAspectsAddressed, initializeInputParameters,
   *  initializeOutputParameters and initializeMetaParameters. */
  public static void initializeProcessMetaData(Class cls)
  {
    invokeStatic(cls, "initializeAspectsAddressed");
    invokeStatic(cls, "initializeInputParameters");
    invokeStatic(cls, "initializeOutputParameters");
    invokeStatic(cls, "initializeMetaParameters");
  }

  public static synchronized void addMetaInputParameter(String name, Class processClass,
      String entityParameter, Class entityClass, String readinessMethod)
  {
    metaMap(metaInputs, processClass).put(name, new String[] {entityParameter, readinessMethod});
  }

  public static synchronized void addMetaOutputParameter(String name, Class processClass,
      String entityParameter, Class entityClass)
  {
    metaMap(metaOutputs, processClass).put(name, entityParameter);
  }

  private static Map metaMap(Map registry, Class cls)
  {
    Map map = (Map) registry.get(cls);
    if (map == null)
      registry.put(cls, map = new LinkedHashMap());
    return map;
  }

  private static synchronized Object findMeta(Map registry, Class cls, String name)
  {
    for (Class c = cls; c != null; c = c.getSuperclass()) {
      Map map = (Map) registry.get(c);
      if (map != null && map.containsKey(name))
        return map.get(name);
    }
    throw new IllegalArgumentException("No meta parameter [" + name + "] for " + cls.getName());
  }

  public void registerForEvents()
  {
  }

  public Entity getEntity()
  {
    return entity;
  }

  public Model getModel()
  {
    return model;
  }

  public ModelState getModelState()
  {
    return modelState;
  }

  public String getName()
  {
    return (aspect != null) ? aspect : getClass().getName();
  }

  public void connectInputParameter(String name, Entity source)
  {
    String[] meta = (String[]) findMeta(metaInputs, getClass(), name);
    synchronized (this) {
      inputs.add(new Object[] {name, source, meta[0], meta[1]});
    }
    source.addInputConnection(this, meta[0]);
  }

  public void connectOutputParameter(String name, Entity target)
  {
    findMeta(metaOutputs, getClass(), name);
  }

  /** Connects the declared inputs and outputs to the entity this process is attached to. */
  public void connectInputAndOutputParameters()
  {
    for (Class c = getClass(); c != null; c = c.getSuperclass()) {
      Map in = (Map) metaInputs.get(c), out = (Map) metaOutputs.get(c);
      if (in != null)
        for (Iterator it = new ArrayList(in.keySet()).iterator(); it.hasNext(); )
          connectInputParameter((String) it.next(), entity);
      if (out != null)
        for (Iterator it = new ArrayList(out.keySet()).iterator(); it.hasNext(); )
          connectOutputParameter((String) it.next(), entity);
    }
  }

  protected abstract void startProcess(ModelState ms);

  /** Hands the outputs back and stops further launches if terminateAfterExecution says so. */
  protected void processDone(ModelState ms)
  {
    unpackageProcessOutputData(ms);
    if (terminateAfterExecution())
      terminated = true;
  }

  protected Object buildProcessInputData()
  {
    return null;
  }

  protected void unpackageProcessOutputData(Object data)
  {
  }

  protected boolean terminateAfterExecution()
  {
    return false;
  }

  protected boolean isAutoLaunchable()
  {
    return false;
  }

  protected boolean initializeAtSimulationStart()
  {
    return false;
  }

  /**
   * Engine hook: attaches this process to its entity for the aspect, connects its parameters and
   * makes its one model state for the run. Returns whether it is launched at the start.
   */
  public boolean attach(Entity entity, String aspect)
  {
    this.entity = entity;
    this.aspect = aspect;
    entity.addProcess(aspect, this);
    connectInputAndOutputParameters();
    modelState = model.newModelState(this);
    return initializeAtSimulationStart();
  }

  /** Engine hook: runs the process now if it is not terminated and its inputs are ready. */
  public void launch()
  {
    if (terminated || !inputsReady())
      return;
    buildProcessInputData();
    startProcess(getModelState());
  }

  void requestLaunch()
  {
    SimulationUtilities.getSimulationManager().queueLaunch(this);
  }

  void inputChanged()
  {
    if (!terminated && isAutoLaunchable() && inputsReady())
      requestLaunch();
  }

  private boolean inputsReady()
  {
    Object[] connections;
    synchronized (this) {
      connections = inputs.toArray();
    }
    for (int i = 0; i < connections.length; i++) {
      Object[] input = (Object[]) connections[i];
      Entity source = (Entity) input[1];
      Object value = source.getValue((String) input[2], null);
      try {
        Method m = getClass().getMethod((String) input[3], readinessArguments);
        if (!((Boolean) m.invoke(this, new Object[] {input[0], value, source})).booleanValue())
          return false;
      }
      catch (InvocationTargetException e) {
        throw new RuntimeException(e.getTargetException());
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return true;
  }
}
