// Stand-in for the header title of the JClass Chart bean (SimpleChart.getHeader()): a text label
// shown above the chart in its own font.
package jclass.chart;

import java.awt.Font;

import javax.swing.JLabel;

public class JCTitle {
  boolean showing;
  JLabel label = new JLabel();
  Font font;

  public void setIsShowing(boolean showing) { this.showing = showing; }
  public JLabel getLabel() { return label; }
  public void setFont(Font font) { this.font = font; }
}
