/*
 * Stand-in for the world/screen transformation of JLoox GIS (com.loox.gis), a commercial
 * GIS/diagram toolkit that no package registry serves. A stateful cursor: set a world
 * point and read its screen position, set a screen point or rectangle and read the world
 * values. screen x = tx + k * world x, screen y = ty - k * world y (screen y grows downward).
 */
package com.loox.gis;

public class LxGisTransformation {
    private static final double LIMIT = 1.0e7;

    private double k = 1.0;
    private double tx = 0.0;
    private double ty = 0.0;
    private double zoom = 1.0;

    private double screenX;
    private double screenY;
    private double worldX;
    private double worldY;
    private double worldWidth;
    private double worldHeight;

    /** Sets the mapping: k pixels per world unit, screen position (tx, ty) of the world origin. */
    public void setMapping(double k, double tx, double ty, double zoom) {
        this.k = k;
        this.tx = tx;
        this.ty = ty;
        this.zoom = zoom;
    }

    /** Zoom factor of the view this transformation belongs to. */
    double getZoom() {
        return zoom;
    }

    public void setWorldPoint(double x, double y) {
        worldX = x;
        worldY = y;
        screenX = tx + k * x;
        screenY = ty - k * y;
    }

    public int getScreenX() {
        return (int) Math.round(getScreenXDouble());
    }

    public int getScreenY() {
        return (int) Math.round(getScreenYDouble());
    }

    double getScreenXDouble() {
        return Math.max(-LIMIT, Math.min(LIMIT, screenX));
    }

    double getScreenYDouble() {
        return Math.max(-LIMIT, Math.min(LIMIT, screenY));
    }

    public void setScreenPoint(int x, int y) {
        screenX = x;
        screenY = y;
        worldX = (x - tx) / k;
        worldY = (ty - y) / k;
        worldWidth = 0.0;
        worldHeight = 0.0;
    }

    /** World rectangle covering the screen rectangle: minimum x and y, positive size. */
    public void setScreenRect(int x, int y, int w, int h) {
        screenX = x;
        screenY = y;
        worldX = (x - tx) / k;
        worldY = (ty - (y + h)) / k;
        worldWidth = w / k;
        worldHeight = h / k;
    }

    public double getWorldX() {
        return worldX;
    }

    public double getWorldY() {
        return worldY;
    }

    public double getWorldWidth() {
        return worldWidth;
    }

    public double getWorldHeight() {
        return worldHeight;
    }
}
