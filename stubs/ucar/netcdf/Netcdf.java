// Stands in for ucar.netcdf.Netcdf of the old netCDF Java library (not served by Maven Central);
// the files are read through edu.ucar:netcdf (ucar.nc2), see NetcdfFile.
package ucar.netcdf;

/**
 * The variables of an opened netCDF data set.
 */
public interface Netcdf
{
  /** The number of variables. */
  int size();

  /** The variables, in the order of the file. */
  VariableIterator iterator();
}
