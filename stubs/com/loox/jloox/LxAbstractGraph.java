/*
 * Stand-in for the graph (element container) of JLoox (com.loox.jloox), a commercial
 * GIS/diagram toolkit that no package registry serves. Its views paint its elements.
 */
package com.loox.jloox;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public abstract class LxAbstractGraph {
    final ArrayList elements = new ArrayList();
    final ArrayList views = new ArrayList();
    private final ArrayList layouts = new ArrayList();
    private float defaultLineThickness = 1.0f;
    private Paint defaultPaint = null;

    /** A new view showing this graph. */
    public abstract LxAbstractView addView();

    public void add(LxElement element) {
        element.graph = this;
        elements.add(element);
        repaintViews();
    }

    public void add(LxLayoutManager layout) {
        layouts.add(layout);
    }

    public void remove(LxElement element) {
        elements.remove(element);
        for (int i = 0; i < views.size(); i++) {
            ((LxAbstractView) views.get(i)).elementRemoved(element);
        }
        repaintViews();
    }

    public void setDefaultLineThickness(float thickness) {
        defaultLineThickness = thickness;
    }

    float getDefaultLineThickness() {
        return defaultLineThickness;
    }

    public void setDefaultPaint(Paint paint) {
        defaultPaint = paint;
    }

    Paint getDefaultPaint() {
        return defaultPaint;
    }

    void repaintViews() {
        for (int i = 0; i < views.size(); i++) {
            ((LxAbstractView) views.get(i)).repaint();
        }
    }

    /** Union of the bounds of the visible elements, or null when there are none. */
    Rectangle2D getElementBounds() {
        Rectangle2D r = null;
        for (int i = 0; i < elements.size(); i++) {
            LxElement e = (LxElement) elements.get(i);
            if (e.isVisible() && !(e instanceof LxLink)) {
                if (r == null) {
                    r = e.getBounds2D();
                } else {
                    r.add(e.bounds);
                }
            }
        }
        return r;
    }
}
