// Stand-in for Borland JBCL com.borland.jbcl.layout.VerticalFlowLayout: stacks the visible
// components top to bottom, each at its preferred height and as wide as the container.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class VerticalFlowLayout extends FlowLayout {

  public VerticalFlowLayout() {
    super(FlowLayout.LEFT, 5, 5);
  }

  public Dimension preferredLayoutSize(Container target) {
    return size(target, true);
  }

  public Dimension minimumLayoutSize(Container target) {
    return size(target, false);
  }

  Dimension size(Container target, boolean preferred) {
    synchronized (target.getTreeLock()) {
      int w = 0, h = 0, n = 0;
      for (int i = 0; i < target.getComponentCount(); i++) {
        Component c = target.getComponent(i);
        if (!c.isVisible())
          continue;
        Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
        w = Math.max(w, d.width);
        h += d.height;
        n++;
      }
      Insets in = target.getInsets();
      return new Dimension(w + in.left + in.right + 2 * getHgap(),
                           h + (n + 1) * getVgap() + in.top + in.bottom);
    }
  }

  public void layoutContainer(Container target) {
    synchronized (target.getTreeLock()) {
      Insets in = target.getInsets();
      int x = in.left + getHgap();
      int w = target.getWidth() - in.left - in.right - 2 * getHgap();
      int y = in.top + getVgap();
      for (int i = 0; i < target.getComponentCount(); i++) {
        Component c = target.getComponent(i);
        if (!c.isVisible())
          continue;
        int h = c.getPreferredSize().height;
        c.setBounds(x, y, w, h);
        y += h + getVgap();
      }
    }
  }
}
