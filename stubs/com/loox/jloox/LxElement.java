/*
 * Stand-in for the graph element of JLoox (com.loox.jloox), a commercial GIS/diagram toolkit
 * that no package registry serves. Bounds are in graph coordinates (view pixels divided by
 * the zoom factor).
 */
package com.loox.jloox;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public abstract class LxElement {
    LxAbstractGraph graph;
    final Rectangle2D.Double bounds = new Rectangle2D.Double();
    private final ArrayList handles = new ArrayList();
    private boolean visible = true;

    protected LxElement() {
        handles.add(new LxHandle(this));
    }

    public Rectangle getBounds() {
        return getBounds2D().getBounds();
    }

    public Rectangle2D getBounds2D() {
        return (Rectangle2D) bounds.clone();
    }

    public LxHandle getHandle(int index) {
        return (LxHandle) handles.get(index);
    }

    public int getHandleCount() {
        return handles.size();
    }

    public void removeHandle(LxHandle handle) {
        handles.remove(handle);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        repaint();
    }

    boolean isVisible() {
        return visible;
    }

    void repaint() {
        if (graph != null) {
            graph.repaintViews();
        }
    }

    /** Paints the element; g is in graph coordinates. */
    abstract void paint(Graphics2D g);
}
