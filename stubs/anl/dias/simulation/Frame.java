// Stand-in for the DIAS framework class anl.dias.simulation.Frame: the entities of a
// context, in the order they were made.
package anl.dias.simulation;

import anl.dias.core.Entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Frame
{
  private final List entities = new ArrayList();

  public synchronized Iterator getEntities()
  {
    return new ArrayList(entities).iterator();
  }

  /** Called by the Entity constructor. */
  public synchronized void addEntity(Entity entity)
  {
    entities.add(entity);
  }
}
