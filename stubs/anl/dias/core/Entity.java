// Stand-in for the DIAS framework class anl.dias.core.Entity: a simulated thing in a
// frame, with meta aspects (the kinds of process it undergoes) and the processes attached to it.
// Setting one of its parameters re-checks the processes whose inputs are connected to it.
package anl.dias.core;

import anl.dias.simulation.Frame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Entity extends ParameterizedObject
{
  /** Class -> (aspect -> description). */
  private static final Map metaAspects = new HashMap();

  private Frame frame;

  /** aspect -> attached Process */
  private final Map processes = new LinkedHashMap();

  /** {Process, entity parameter name} for every process input connected to this entity */
  private final List inputConnections = new ArrayList();

  public Entity(Frame frame)
  {
    this.frame = frame;
    frame.addEntity(this);
  }

  public Frame getFrame()
  {
    return frame;
  }

  /** Calls the class's static initializeMetaAspects and initializeMetaParameters. */
  public static void initializeEntityMetaData(Class cls)
  {
    invokeStatic(cls, "initializeMetaAspects");
    invokeStatic(cls, "initializeMetaParameters");
  }

  public static synchronized void addMetaAspect(Class cls, String aspect, String description)
  {
    Map aspects = (Map) metaAspects.get(cls);
    if (aspects == null)
      metaAspects.put(cls, aspects = new LinkedHashMap());
    aspects.put(aspect, (description == null) ? aspect : description);
  }

  /** The description of the registered aspect, or null if cls has no such aspect. */
  public static synchronized Object getMetaAspect(Class cls, String aspect)
  {
    Map aspects = (Map) metaAspects.get(cls);
    return (aspects == null) ? null : aspects.get(aspect);
  }

  /** Asks the simulation to launch the process attached for this aspect, if there is one. */
  public void performAspect(String aspect)
  {
    Process process;
    synchronized (this) {
      process = (Process) processes.get(aspect);
    }
    if (process != null)
      process.requestLaunch();
  }

  /** Called by the simulation at its start, before "simulationStarted". */
  protected void registerForEvents()
  {
  }

  synchronized void addProcess(String aspect, Process process)
  {
    processes.put(aspect, process);
  }

  synchronized void addInputConnection(Process process, String entityParameter)
  {
    inputConnections.add(new Object[] {process, entityParameter});
  }

  void parameterChanged(String name)
  {
    List connected = new ArrayList();
    synchronized (this) {
      for (Iterator it = inputConnections.iterator(); it.hasNext(); ) {
        Object[] connection = (Object[]) it.next();
        if (name.equals(connection[1]) && !connected.contains(connection[0]))
          connected.add(connection[0]);
      }
    }
    for (Iterator it = connected.iterator(); it.hasNext(); )
      ((Process) it.next()).inputChanged();
  }
}
