// Stand-in for the DIAS framework class anl.dias.simulation.Context: one simulation of a
// builder's entities and processes over a time window, with its simulation manager.
package anl.dias.simulation;

import anl.util.system.Log;

import java.util.Date;
import java.util.List;

public class Context
{
  private ContextBuilder builder;
  private String name;
  private String description;
  private List descriptors;
  private RegionDefinition region;
  private Frame frame = new Frame();
  private Date startTime;
  private Date endTime;
  private SimulationManager manager;

  Context(ContextBuilder builder, String name, String description, List descriptors,
      RegionDefinition region)
  {
    this.builder = builder;
    this.name = name;
    this.description = description;
    this.descriptors = descriptors;
    this.region = region;
    this.manager = new SimulationManager(this);
  }

  public ContextBuilder getBuilder()
  {
    return builder;
  }

  public Frame getFrame()
  {
    return frame;
  }

  public String getName()
  {
    return name;
  }

  public void setStartTime(Date startTime)
  {
    this.startTime = startTime;
  }

  public Date getStartTime()
  {
    return startTime;
  }

  public void setEndTime(Date endTime)
  {
    this.endTime = endTime;
  }

  public Date getEndTime()
  {
    return endTime;
  }

  public SimulationManager getSimulationManager()
  {
    return manager;
  }

  List getDescriptors()
  {
    return descriptors;
  }

  /** A thread that runs the simulation of this context when started. */
  public SimulationManagerThread createExecutionThread(Log log)
  {
    return new SimulationManagerThread(this, log);
  }
}
