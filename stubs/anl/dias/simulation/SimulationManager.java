// Stand-in for the DIAS framework class anl.dias.simulation.SimulationManager: the
// discrete-event engine of one context. A run makes the entities, then for each process descriptor
// and each entity of its class a model, the process and the process's one model state (all before
// any process starts); it sets the current time to the start, lets entities and processes register
// for events, fires "simulationStarted", then runs requested launches and scheduled events in time
// order (ties: higher priority first, then first scheduled) until none are left, the end time is
// passed or the run is terminated, and fires "simulationCompleted" once. Listeners are called by
// reflection: listener.eventName(SimEvent).
package anl.dias.simulation;

import anl.dias.core.Entity;
import anl.dias.core.Model;
import anl.dias.core.Process;
import anl.util.system.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class SimulationManager
{
  private Context context;
  private Date currentTime;
  private boolean terminated;
  private boolean completionClaimed;
  private long eventCount;
  private Log log;

  /** context that was current before this one was built */
  Context previousContext;

  /** event name -> List of listeners */
  private final Map listeners = new HashMap();

  /** {listener, method name} of the listeners to all events */
  private final List allListeners = new ArrayList();

  /** ScheduledEvent, in dispatch order */
  private final TreeSet schedule = new TreeSet();

  /** processes asked to launch, each at most once */
  private final LinkedList launches = new LinkedList();

  SimulationManager(Context context)
  {
    this.context = context;
  }

  public synchronized void registerForEvent(Object listener, String eventName)
  {
    List list = (List) listeners.get(eventName);
    if (list == null)
      listeners.put(eventName, list = new ArrayList());
    if (!list.contains(listener))
      list.add(listener);
  }

  public synchronized void registerForAllEvents(Object listener, String methodName)
  {
    allListeners.add(new Object[] {listener, methodName});
  }

  public synchronized void scheduleEvent(String eventName, Date when, int priority)
  {
    schedule.add(new ScheduledEvent(eventName, when, priority, eventCount++));
  }

  public synchronized Date getCurrentTime()
  {
    return currentTime;
  }

  /** Asks for the process to be launched as soon as the process now running returns. */
  public synchronized void queueLaunch(Process process)
  {
    if (!launches.contains(process))
      launches.add(process);
  }

  synchronized void terminate()
  {
    terminated = true;
  }

  private synchronized boolean isTerminated()
  {
    return terminated;
  }

  void runSimulation(Log log)
  {
    this.log = log;
    ContextBuilder builder = context.getBuilder();
    try {
      Frame frame = context.getFrame();
      ApplicationData data = builder.createApplicationData(frame, context);
      builder.createInitialEntities(frame, data, context);

      List processes = new ArrayList(), startLaunches = new ArrayList();
      List descriptors = context.getDescriptors();
      for (int i = 0; descriptors != null && i < descriptors.size(); i++) {
        ContextBuilder.ProcessDescriptor d = (ContextBuilder.ProcessDescriptor) descriptors.get(i);
        for (Iterator it = frame.getEntities(); it.hasNext(); ) {
          Entity entity = (Entity) it.next();
          if (entity.getClass() != d.entityClass)
            continue;
          Model model = (Model) d.modelClass.newInstance();
          Process process = (Process) d.processClass.getConstructor(new Class[] {Model.class})
            .newInstance(new Object[] {model});
          if (process.attach(entity, d.aspect))
            startLaunches.add(process);
          processes.add(process);
        }
      }

      synchronized (this) {
        currentTime = (context.getStartTime() != null) ? context.getStartTime() : new Date();
      }
      Method register = Entity.class.getDeclaredMethod("registerForEvents", new Class[0]);
      register.setAccessible(true);
      for (Iterator it = frame.getEntities(); it.hasNext(); )
        register.invoke(it.next(), new Object[0]);
      for (Iterator it = processes.iterator(); it.hasNext(); )
        ((Process) it.next()).registerForEvents();

      fire(builder, new SimEvent("simulationStarted", getCurrentTime()));
      for (Iterator it = startLaunches.iterator(); it.hasNext(); )
        queueLaunch((Process) it.next());

      while (!isTerminated()) {
        Process next = null;
        ScheduledEvent event = null;
        synchronized (this) {
          if (!launches.isEmpty())
            next = (Process) launches.removeFirst();
          else if (!schedule.isEmpty()) {
            event = (ScheduledEvent) schedule.first();
            if (context.getEndTime() != null && event.time.after(context.getEndTime()))
              break;
            schedule.remove(event);
            if (event.time.after(currentTime))
              currentTime = event.time;
          }
          else
            break;
        }
        if (next != null) {
          try {
            next.launch();
          }
          catch (Throwable t) {
            // a failing process is reported; the others go on
            t.printStackTrace();
          }
        }
        else
          fire(null, new SimEvent(event.name, event.time));
      }
    }
    catch (Throwable t) {
      if (t instanceof InvocationTargetException)
        t = ((InvocationTargetException) t).getTargetException();
      t.printStackTrace();
    }
    finally {
      if (claimCompletion())
        fireCompletion();
    }
  }

  /** Whether the caller is the one to fire "simulationCompleted": true for the first caller only
   *  (the run's end, or a termination that waits for the run). */
  synchronized boolean claimCompletion()
  {
    boolean first = !completionClaimed;
    completionClaimed = true;
    return first;
  }

  void fireCompletion()
  {
    fire(context.getBuilder(), new SimEvent("simulationCompleted", getCurrentTime()));
    SimulationUtilities.simulationEnded(context);
  }

  /** Calls every listener for the event and then the builder (if given), which so ends a run only
   *  after its listeners (a plot page writing to the run's log) are done; a failing listener is
   *  reported and the others are still called. */
  private void fire(ContextBuilder builder, SimEvent event)
  {
    if (SimulationUtilities.isLoggingEvents() && log != null)
      log.println("Event " + event);
    List calls = new ArrayList();
    synchronized (this) {
      List list = (List) listeners.get(event.getName());
      for (int i = 0; list != null && i < list.size(); i++)
        calls.add(new Object[] {list.get(i), event.getName()});
      calls.addAll(allListeners);
      if (builder != null)
        calls.add(new Object[] {builder, event.getName()});
    }
    for (Iterator it = calls.iterator(); it.hasNext(); ) {
      Object[] call = (Object[]) it.next();
      try {
        call[0].getClass().getMethod((String) call[1], new Class[] {SimEvent.class})
          .invoke(call[0], new Object[] {event});
      }
      catch (InvocationTargetException e) {
        e.getTargetException().printStackTrace();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private static class ScheduledEvent implements Comparable
  {
    final String name;
    final Date time;
    final int priority;
    final long sequence;

    ScheduledEvent(String name, Date time, int priority, long sequence)
    {
      this.name = name;
      this.time = time;
      this.priority = priority;
      this.sequence = sequence;
    }

    public int compareTo(Object o)
    {
      ScheduledEvent other = (ScheduledEvent) o;
      int c = time.compareTo(other.time);
      if (c == 0)
        c = other.priority - priority;
      if (c == 0)
        c = (sequence < other.sequence) ? -1 : ((sequence > other.sequence) ? 1 : 0);
      return c;
    }
  }
}
