// Stand-in for the DIAS framework class anl.dias.simulation.SimulationManagerThread: the
// thread that runs a context's simulation.
package anl.dias.simulation;

import anl.util.system.Log;

public class SimulationManagerThread extends Thread
{
  private Context context;
  private Log log;

  SimulationManagerThread(Context context, Log log)
  {
    super("Simulation " + context.getName());
    this.context = context;
    this.log = log;
  }

  public void run()
  {
    SimulationUtilities.runInThread(context);
    context.getSimulationManager().runSimulation(log);
  }

  /** Ends the run: no further process starts and the one now running is interrupted (a command it
   *  waits for then counts as failed). Unless the run is already completing, or it is the run's own
   *  thread asking, this waits for the run to end and then, if notify, fires "simulationCompleted". */
  public void terminateSimulation(boolean notify)
  {
    SimulationManager manager = context.getSimulationManager();
    manager.terminate();
    if (currentThread() == this || !manager.claimCompletion())
      return;
    interrupt();
    try {
      join();
    }
    catch (InterruptedException e) {
    }
    if (notify)
      manager.fireCompletion();
    else
      SimulationUtilities.simulationEnded(context);
  }
}
