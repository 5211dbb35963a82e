// Stand-in for the AIDA plotter interface hep.aida.IPlotter (not in colt): a window of plot
// regions in which histograms are drawn. Only the members the project calls.
package hep.aida;

public interface IPlotter
{
  /** Splits the window into columns x rows regions; the first becomes current. */
  public void createRegions(int columns, int rows);

  /** Makes the next region current. */
  public void next();

  public void setCurrentRegion(int index);

  /** Draws the histogram in the current region. */
  public void plot(IHistogram1D histogram);

  public void show();

  public void hide();
}
