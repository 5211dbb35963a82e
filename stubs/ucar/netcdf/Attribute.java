// Stands in for ucar.netcdf.Attribute of the old netCDF Java library; wraps a ucar.nc2.Attribute
// of edu.ucar:netcdf.
package ucar.netcdf;

/**
 * A variable attribute: text, or numbers.
 */
public class Attribute
{
  private final ucar.nc2.Attribute attribute;

  Attribute(ucar.nc2.Attribute attribute)
  {
    this.attribute = attribute;
  }

  public boolean isString()
  {
    return attribute.isString();
  }

  /** The text of a text attribute, otherwise the first number. */
  public Object getValue()
  {
    return attribute.isString() ? attribute.getStringValue() : attribute.getValue(0);
  }
}
