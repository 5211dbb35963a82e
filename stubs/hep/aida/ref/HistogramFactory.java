// Stand-in for the AIDA reference histogram factory hep.aida.ref.HistogramFactory (not in colt);
// it makes colt's fixed-bin hep.aida.ref.Histogram1D.
package hep.aida.ref;

import hep.aida.IHistogram1D;

public class HistogramFactory
{
  public IHistogram1D create1D(String title, int bins, double min, double max)
  {
    return new Histogram1D(title, bins, min, max);
  }
}
