// Stand-in for the AIDA factory interface hep.aida.IPlotterFactory (not in colt).
package hep.aida;

public interface IPlotterFactory
{
  public IPlotter create(String title);
}
