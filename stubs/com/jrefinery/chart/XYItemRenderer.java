// Stand-in for the old JFreeChart type com.jrefinery.chart.XYItemRenderer: draws the items of an
// XYPlot; it carries the JFreeChart 1.0 renderer that does the drawing.
package com.jrefinery.chart;

public abstract class XYItemRenderer
{
  abstract org.jfree.chart.renderer.xy.XYItemRenderer getRenderer();
}
