// Stand-in for the DIAS framework class anl.dias.simulation.SimulationUtilities: access to
// the current context and its simulation manager. A simulation thread sees its own context; other
// threads see the context built last, or, once that simulation has ended, the one current before.
package anl.dias.simulation;

public class SimulationUtilities
{
  private static Context current;
  private static final ThreadLocal threadContext = new ThreadLocal();
  private static boolean logEvents;

  public static Context getContext()
  {
    Context context = (Context) threadContext.get();
    if (context != null)
      return context;
    synchronized (SimulationUtilities.class) {
      return current;
    }
  }

  public static SimulationManager getSimulationManager()
  {
    Context context = getContext();
    return (context == null) ? null : context.getSimulationManager();
  }

  /** Whether events are written to the log, and whether the framework's own details are. */
  public static synchronized void setGlobalLogControl(boolean events, boolean details)
  {
    logEvents = events;
  }

  static synchronized boolean isLoggingEvents()
  {
    return logEvents;
  }

  static synchronized void setContext(Context context)
  {
    context.getSimulationManager().previousContext = current;
    current = context;
  }

  static void runInThread(Context context)
  {
    threadContext.set(context);
  }

  static synchronized void simulationEnded(Context context)
  {
    if (current == context)
      current = context.getSimulationManager().previousContext;
  }
}
