// Stand-in for the old JFreeChart class com.jrefinery.chart.Plot: the plot of a chart.
package com.jrefinery.chart;

public abstract class Plot
{
}
