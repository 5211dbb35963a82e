// Stands in for ucar.netcdf.Variable of the old netCDF Java library; filled from a
// ucar.nc2.Variable of edu.ucar:netcdf.
package ucar.netcdf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A variable of a netCDF file: its name and its attributes.
 */
public class Variable
{
  private final String name;
  private final Map attributes = new HashMap();

  Variable(ucar.nc2.Variable v)
  {
    name = v.getShortName();
    for (Iterator it = v.getAttributes().iterator(); it.hasNext();)
    {
      ucar.nc2.Attribute a = (ucar.nc2.Attribute) it.next();
      attributes.put(a.getName(), new Attribute(a));
    }
  }

  public String getName()
  {
    return name;
  }

  /** The attribute of that name, or null if the variable has none. */
  public Attribute getAttribute(String attributeName)
  {
    return (Attribute) attributes.get(attributeName);
  }
}
