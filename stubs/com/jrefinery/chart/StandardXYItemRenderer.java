// Stand-in for the old JFreeChart class com.jrefinery.chart.StandardXYItemRenderer: draws shapes
// (type 1), lines (2) or both (3), handing on to JFreeChart 1.0's renderer of the same types.
package com.jrefinery.chart;

public class StandardXYItemRenderer extends XYItemRenderer
{
  private org.jfree.chart.renderer.xy.StandardXYItemRenderer renderer;

  public StandardXYItemRenderer(int type)
  {
    renderer = new org.jfree.chart.renderer.xy.StandardXYItemRenderer(type);
  }

  org.jfree.chart.renderer.xy.XYItemRenderer getRenderer()
  {
    return renderer;
  }
}
