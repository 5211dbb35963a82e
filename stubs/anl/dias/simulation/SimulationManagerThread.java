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

  /** Ends the run after the process now running returns; "simulationCompleted" still fires. */
  public void terminateSimulation(boolean notify)
  {
    context.getSimulationManager().terminate();
  }
}
