// Stand-in for the DIAS framework class anl.dias.simulation.RegionDefinition: a named
// region for which a context builder gives its models.
package anl.dias.simulation;

import java.io.Serializable;

public class RegionDefinition implements Serializable
{
  private String name;
  private String description;

  public RegionDefinition(String name, String description)
  {
    this.name = name;
    this.description = description;
  }
}
