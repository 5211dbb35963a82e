/*
 * Stand-in for the polyline/polygon drawable of JLoox GIS (com.loox.gis), a commercial
 * GIS/diagram toolkit that no package registry serves. Type 0 is a filled polygon (group
 * colour, outlined in the group's outline colour), 1 a closed outline, 2 an open polyline.
 */
package com.loox.gis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public abstract class LxGisPolyline extends LxGisComponent {
    static final short FILLED = 0;
    static final short CLOSED = 1;
    static final short OPEN = 2;

    protected short type;

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    abstract double[] getXPoints();

    abstract double[] getYPoints();

    public void draw(LxGisView view) {
        double[] xs = getXPoints();
        double[] ys = getYPoints();
        if (xs.length == 0) {
            return;
        }
        LxGisTransformation t = view.getTransformation();
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < xs.length; i++) {
            t.setWorldPoint(xs[i], ys[i]);
            if (i == 0) {
                path.moveTo((float) t.getScreenXDouble(), (float) t.getScreenYDouble());
            } else {
                path.lineTo((float) t.getScreenXDouble(), (float) t.getScreenYDouble());
            }
        }
        if (type != OPEN) {
            path.closePath();
        }
        Graphics2D g = graphics(view);
        if (type == FILLED) {
            g.fill(path);
            Color outline = group == null ? null : group.getOutlineColor();
            if (outline != null) {
                Color old = g.getColor();
                g.setColor(outline);
                g.draw(path);
                g.setColor(old);
            }
        } else {
            g.draw(path);
        }
    }

    public static class Double extends LxGisPolyline {
        private final double[] xs;
        private final double[] ys;
        private final double minX;
        private final double minY;
        private final double maxX;
        private final double maxY;

        public Double(double[] xs, double[] ys, int type) {
            this.xs = xs;
            this.ys = ys;
            this.type = (short) type;
            double x0 = java.lang.Double.POSITIVE_INFINITY;
            double y0 = java.lang.Double.POSITIVE_INFINITY;
            double x1 = java.lang.Double.NEGATIVE_INFINITY;
            double y1 = java.lang.Double.NEGATIVE_INFINITY;
            for (int i = 0; i < xs.length; i++) {
                x0 = Math.min(x0, xs[i]);
                x1 = Math.max(x1, xs[i]);
                y0 = Math.min(y0, ys[i]);
                y1 = Math.max(y1, ys[i]);
            }
            if (xs.length == 0) {
                x0 = y0 = x1 = y1 = 0.0;
            }
            minX = x0;
            minY = y0;
            maxX = x1;
            maxY = y1;
        }

        double[] getXPoints() {
            return xs;
        }

        double[] getYPoints() {
            return ys;
        }

        public double getX() {
            return minX;
        }

        public double getY() {
            return minY;
        }

        public double getWidth() {
            return maxX - minX;
        }

        public double getHeight() {
            return maxY - minY;
        }
    }
}
