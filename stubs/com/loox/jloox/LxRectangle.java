/*
 * Stand-in for the rectangle element of JLoox (com.loox.jloox), a commercial GIS/diagram
 * toolkit that no package registry serves. It takes the graph's default line thickness and
 * paint when made; createInteractively lets the user drag one out on a view.
 */
package com.loox.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

public class LxRectangle extends LxComponent {
    private final float thickness;
    private final Paint paint;

    /** Makes the rectangle and adds it to the graph. */
    public LxRectangle(LxAbstractGraph graph, Rectangle2D r) {
        bounds.setRect(r);
        thickness = graph.getDefaultLineThickness();
        paint = graph.getDefaultPaint();
        graph.add(this);
    }

    /** Arms the view: the next mouse drag on it draws a new rectangle into its graph. */
    public static void createInteractively(LxAbstractView view) {
        view.armRectangleCreation();
    }

    void paint(Graphics2D g) {
        if (paint != null) {
            Paint old = g.getPaint();
            g.setPaint(paint);
            g.fill(bounds);
            g.setPaint(old);
        }
        g.setColor(Color.black);
        g.setStroke(new BasicStroke(thickness));
        g.draw(bounds);
    }
}
