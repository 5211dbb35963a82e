// Stand-in for the DIAS framework class anl.dias.simulation.SimEvent: a named event at a
// simulation time.
package anl.dias.simulation;

import java.util.Date;

public class SimEvent
{
  private String name;
  private Date time;

  public SimEvent(String name, Date time)
  {
    this.name = name;
    this.time = time;
  }

  public String getName()
  {
    return name;
  }

  public Date getTime()
  {
    return time;
  }

  public String toString()
  {
    return name + " at " + time;
  }
}
