// Stand-in for the JAS analysis factory jas.aida.JASAnalysisFactory: it hands out a factory of
// plotters that draw histograms as bar charts in a Swing window (see HistogramPlotter).
package jas.aida;

import hep.aida.IPlotter;
import hep.aida.IPlotterFactory;

public class JASAnalysisFactory
{
  public static JASAnalysisFactory create()
  {
    return new JASAnalysisFactory();
  }

  public IPlotterFactory createPlotterFactory()
  {
    return new IPlotterFactory() {
      public IPlotter create(String title)
      {
        return new HistogramPlotter(title);
      }
    };
  }
}
