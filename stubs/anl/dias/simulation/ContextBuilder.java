// Stand-in for the DIAS framework class anl.dias.simulation.ContextBuilder: the
// application's side of a simulation. It makes the entities, names the processes and models of a
// region and is told when the simulation starts and completes.
package anl.dias.simulation;

import anl.dias.core.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ContextBuilder implements Serializable
{
  private RegionDefinition region;

  public ContextBuilder()
  {
  }

  public ContextBuilder(RegionDefinition region)
  {
    this.region = region;
  }

  public abstract ApplicationData createApplicationData(Frame frame, Context context);

  public abstract void createInitialEntities(Frame frame, ApplicationData data, Context context);

  /** category -> model name -> List of process descriptors (see addProcessToModelCategoryMap) */
  public abstract Map getModelsForRegion(RegionDefinition region);

  /** Adds a descriptor: entities of entityClass get a processClass (run by a new modelClass) for
   *  the aspect. */
  protected void addProcessToModelCategoryMap(Map map, String category, String modelName,
      Class entityClass, String aspectName, Class processClass, Class modelClass)
  {
    Map models = (Map) map.get(category);
    if (models == null)
      map.put(category, models = new LinkedHashMap());
    List descriptors = (List) models.get(modelName);
    if (descriptors == null)
      models.put(modelName, descriptors = new ArrayList());
    descriptors.add(new ProcessDescriptor(entityClass, aspectName, processClass, modelClass));
  }

  /** Sets the entity's parameters to their defaults. */
  protected void instantiateParametersForEntity(Entity entity)
  {
    entity.initializeParametersToDefaults();
  }

  /** Makes the context for the descriptors; it becomes the current context at once. */
  public Context buildContext(String name, String description, List descriptors,
      RegionDefinition region)
  {
    Context context = new Context(this, name, description, descriptors,
      (region != null) ? region : this.region);
    SimulationUtilities.setContext(context);
    return context;
  }

  public void simulationStarted(SimEvent event)
  {
  }

  public void simulationCompleted(SimEvent event)
  {
  }

  /** What addProcessToModelCategoryMap records. */
  static class ProcessDescriptor
  {
    final Class entityClass;
    final String aspect;
    final Class processClass;
    final Class modelClass;

    ProcessDescriptor(Class entityClass, String aspect, Class processClass, Class modelClass)
    {
      this.entityClass = entityClass;
      this.aspect = aspect;
      this.processClass = processClass;
      this.modelClass = modelClass;
    }
  }
}
