// Stands in for ucar.netcdf.VariableIterator of the old netCDF Java library.
package ucar.netcdf;

public interface VariableIterator
{
  boolean hasNext();

  Variable next();
}
