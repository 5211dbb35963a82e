// Stands in for ucar.netcdf.NetcdfFile of the old netCDF Java library (not served by Maven
// Central). It hands the reading on to edu.ucar:netcdf (ucar.nc2.NetcdfFile).
package ucar.netcdf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A netCDF file opened for reading. The variables, with their attributes, are read when the file
 * is opened, and the file is closed again at once.
 */
public class NetcdfFile implements Netcdf
{
  private final List variables = new ArrayList();

  /**
   * @param file the netCDF file
   * @param readOnly only reading is supported
   * @throws IOException if the file cannot be read as netCDF
   */
  public NetcdfFile(File file, boolean readOnly) throws IOException
  {
    // readOnly is ignored and the file is only read, where the library class opens it for writing
    // when readOnly is false.
    ucar.nc2.NetcdfFile nc = ucar.nc2.NetcdfFile.open(file.getPath());
    try
    {
      for (Iterator it = nc.getVariables().iterator(); it.hasNext();)
        variables.add(new Variable((ucar.nc2.Variable) it.next()));
    }
    finally
    {
      nc.close();
    }
  }

  public int size()
  {
    return variables.size();
  }

  public VariableIterator iterator()
  {
    final Iterator it = variables.iterator();
    return new VariableIterator()
    {
      public boolean hasNext()
      {
        return it.hasNext();
      }

      public Variable next()
      {
        return (Variable) it.next();
      }
    };
  }
}
