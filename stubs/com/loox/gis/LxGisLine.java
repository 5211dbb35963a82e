/*
 * Stand-in for the line-segment drawable of JLoox GIS (com.loox.gis), a commercial
 * GIS/diagram toolkit that no package registry serves.
 */
package com.loox.gis;

public abstract class LxGisLine extends LxGisComponent {
    abstract double getX1();

    abstract double getY1();

    abstract double getX2();

    abstract double getY2();

    public double getX() {
        return Math.min(getX1(), getX2());
    }

    public double getY() {
        return Math.min(getY1(), getY2());
    }

    public double getWidth() {
        return Math.abs(getX2() - getX1());
    }

    public double getHeight() {
        return Math.abs(getY2() - getY1());
    }

    public void draw(LxGisView view) {
        LxGisTransformation t = view.getTransformation();
        t.setWorldPoint(getX1(), getY1());
        int sx = t.getScreenX();
        int sy = t.getScreenY();
        t.setWorldPoint(getX2(), getY2());
        view.getGisGraphics().drawLine(sx, sy, t.getScreenX(), t.getScreenY());
    }

    public static class Double extends LxGisLine {
        public double x1;
        public double y1;
        public double x2;
        public double y2;

        public Double(double x1, double y1, double x2, double y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        double getX1() {
            return x1;
        }

        double getY1() {
            return y1;
        }

        double getX2() {
            return x2;
        }

        double getY2() {
            return y2;
        }
    }
}
