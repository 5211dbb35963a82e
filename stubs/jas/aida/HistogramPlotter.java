// Stand-in for the JAS plotter behind jas.aida.JASAnalysisFactory: a Swing window with a grid of
// regions, each drawing one histogram as bars over its bin edges, with the title, the axis range
// and the highest bin count.
package jas.aida;

import hep.aida.IAxis;
import hep.aida.IHistogram1D;
import hep.aida.IPlotter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Keeps one Swing frame whose content is a grid of Region panels: createRegions replaces the grid
 * and resets the current index to the first region, next stops at the last region instead of
 * wrapping, plot stores the histogram in the current region and repaints it, and each region
 * scales its bars to its tallest bin.
 */
class HistogramPlotter implements IPlotter
{
  private JFrame frame;
  private List regions = new ArrayList();
  private int current;

  HistogramPlotter(String title)
  {
    frame = new JFrame(title);
    createRegions(1, 1);
  }

  public void createRegions(int columns, int rows)
  {
    frame.getContentPane().removeAll();
    frame.getContentPane().setLayout(new GridLayout(rows, columns));
    regions.clear();
    for (int i = 0; i < columns * rows; i++) {
      Region region = new Region();
      regions.add(region);
      frame.getContentPane().add(region);
    }
    current = 0;
  }

  public void next()
  {
    if (current < regions.size() - 1)
      current++;
  }

  public void setCurrentRegion(int index)
  {
    current = index;
  }

  public void plot(IHistogram1D histogram)
  {
    Region region = (Region) regions.get(current);
    region.histogram = histogram;
    region.repaint();
  }

  public void show()
  {
    frame.pack();
    frame.setVisible(true);
  }

  public void hide()
  {
    frame.setVisible(false);
    frame.dispose();
  }

  private static class Region extends JPanel
  {
    IHistogram1D histogram;

    Region()
    {
      setBackground(Color.white);
      setPreferredSize(new Dimension(360, 260));
    }

    protected void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      if (histogram == null)
        return;
      FontMetrics fm = g.getFontMetrics();
      int line = fm.getHeight();
      int left = 10, right = getWidth() - 10, top = 2 * line, bottom = getHeight() - 2 * line;
      IAxis axis = histogram.xAxis();
      double max = 0;
      for (int i = 0; i < axis.bins(); i++)
        max = Math.max(max, histogram.binHeight(i));
      g.setColor(Color.black);
      g.drawString(histogram.title(), left, line);
      g.drawString("max " + (long) max, right - fm.stringWidth("max " + (long) max), line);
      double lower = axis.lowerEdge(), width = axis.upperEdge() - lower;
      for (int i = 0; i < axis.bins() && max > 0; i++) {
        int x0 = left + (int) ((right - left) * (axis.binLowerEdge(i) - lower) / width);
        int x1 = left + (int) ((right - left) * (axis.binUpperEdge(i) - lower) / width);
        int h = (int) ((bottom - top) * histogram.binHeight(i) / max);
        g.setColor(Color.blue);
        g.fillRect(x0, bottom - h, Math.max(x1 - x0 - 1, 1), h);
      }
      g.setColor(Color.black);
      g.drawLine(left, bottom, right, bottom);
      g.drawString(String.valueOf((float) lower), left, bottom + line);
      String upper = String.valueOf((float) axis.upperEdge());
      g.drawString(upper, right - fm.stringWidth(upper), bottom + line);
    }
  }
}
