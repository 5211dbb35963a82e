/*
 * Stand-in for the point drawable of JLoox GIS (com.loox.gis), a commercial GIS/diagram
 * toolkit that no package registry serves. Drawn as a small dot.
 */
package com.loox.gis;

import java.awt.Graphics;

public abstract class LxGisPoint extends LxGisComponent {
    public double getWidth() {
        return 0.0;
    }

    public double getHeight() {
        return 0.0;
    }

    public void draw(LxGisView view) {
        LxGisTransformation t = view.getTransformation();
        t.setWorldPoint(getX(), getY());
        Graphics g = view.getGisGraphics();
        g.fillOval(t.getScreenX() - 2, t.getScreenY() - 2, 4, 4);
    }

    public static class Double extends LxGisPoint {
        protected double x;
        protected double y;

        public Double(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }
    }
}
