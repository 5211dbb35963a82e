/*
 * Stand-in for the world rectangle of JLoox GIS (com.loox.gis), a commercial GIS/diagram
 * toolkit that no package registry serves: minimum x, minimum y, width and height in
 * world units (world y grows upward).
 */
package com.loox.gis;

public abstract class LxGisWorldBounds {
    public abstract double getX();

    public abstract double getY();

    public abstract double getWidth();

    public abstract double getHeight();

    public static class Double extends LxGisWorldBounds {
        public double x;
        public double y;
        public double width;
        public double height;

        public Double(double x, double y, double width, double height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }
    }
}
