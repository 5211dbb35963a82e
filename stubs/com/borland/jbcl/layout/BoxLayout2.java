// Stand-in for Borland JBCL com.borland.jbcl.layout.BoxLayout2: javax.swing.BoxLayout that can be
// made without its container (designer style: setLayout(layout) then setAxis(axis)); it learns the
// container at the first layout call.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.Serializable;

import javax.swing.BoxLayout;

public class BoxLayout2 implements LayoutManager2, Serializable {
  int axis = BoxLayout.X_AXIS;
  transient BoxLayout layout;
  transient Container target;

  public BoxLayout2() {}

  public BoxLayout2(Container target, int axis) {
    this.axis = axis;
    layoutFor(target);
  }

  public void setAxis(int axis) {
    this.axis = axis;
    layout = null;
  }

  BoxLayout layoutFor(Container c) {
    if (layout == null || target != c) {
      target = c;
      layout = new BoxLayout(c, axis);
    }
    return layout;
  }

  public void addLayoutComponent(Component comp, Object constraints) {}
  public void addLayoutComponent(String name, Component comp) {}
  public void removeLayoutComponent(Component comp) {}

  public Dimension preferredLayoutSize(Container c) { return layoutFor(c).preferredLayoutSize(c); }
  public Dimension minimumLayoutSize(Container c) { return layoutFor(c).minimumLayoutSize(c); }
  public Dimension maximumLayoutSize(Container c) { return layoutFor(c).maximumLayoutSize(c); }
  public float getLayoutAlignmentX(Container c) { return layoutFor(c).getLayoutAlignmentX(c); }
  public float getLayoutAlignmentY(Container c) { return layoutFor(c).getLayoutAlignmentY(c); }
  public void invalidateLayout(Container c) { layoutFor(c).invalidateLayout(c); }
  public void layoutContainer(Container c) { layoutFor(c).layoutContainer(c); }
}
