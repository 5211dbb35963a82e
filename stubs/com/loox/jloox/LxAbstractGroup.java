/*
 * Stand-in for the composite element of JLoox (com.loox.jloox), a commercial GIS/diagram
 * toolkit that no package registry serves: children placed relative to the group's corner,
 * moved with it; resizeComponents is called when the group is resized.
 */
package com.loox.jloox;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public abstract class LxAbstractGroup extends LxComponent {
    private final ArrayList children = new ArrayList();

    public void add(LxComponent child) {
        children.add(child);
    }

    public void setChildBounds(LxComponent child, double x, double y, double w, double h) {
        child.bounds.setRect(bounds.x + x, bounds.y + y, w, h);
    }

    public void setSize(double w, double h) {
        Rectangle2D old = getBounds2D();
        bounds.width = w;
        bounds.height = h;
        resizeComponents(old);
    }

    public double getWidth() {
        return bounds.width;
    }

    public double getHeight() {
        return bounds.height;
    }

    /** Lays the children out again after a resize; the default leaves them where they are. */
    public void resizeComponents(Rectangle2D oldBounds) {
    }

    public void setLocation(double x, double y) {
        double dx = x - bounds.x;
        double dy = y - bounds.y;
        super.setLocation(x, y);
        for (int i = 0; i < children.size(); i++) {
            LxComponent c = (LxComponent) children.get(i);
            c.setLocation(c.bounds.x + dx, c.bounds.y + dy);
        }
    }

    void paint(Graphics2D g) {
        for (int i = 0; i < children.size(); i++) {
            LxComponent c = (LxComponent) children.get(i);
            if (c.isVisible()) {
                c.paint(g);
            }
        }
    }
}
