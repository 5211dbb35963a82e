/*
 * Stand-in for the drawable base class of JLoox GIS (com.loox.gis), a commercial
 * GIS/diagram toolkit that no package registry serves. A component lies in one group of
 * one layer of an LxGisData; the view sets the group's colour and stroke on the graphics
 * before calling draw().
 */
package com.loox.gis;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public abstract class LxGisComponent extends LxGisWorldBounds {
    private Object id;
    /** Group the component was added to (set by LxGisData.addObject). */
    LxGisGroup group;

    public Object getID() {
        return id;
    }

    public void setID(Object id) {
        this.id = id;
    }

    /** Selection/highlight status; this stand-in has none. */
    public Object getStatus() {
        return null;
    }

    public LxGisWorldBounds getBounds() {
        return this;
    }

    public abstract void draw(LxGisView view);

    /** True when the component's bounds meet the given world rectangle (null = everything). */
    public boolean intersects(Rectangle2D world) {
        if (world == null) {
            return true;
        }
        LxGisWorldBounds b = getBounds();
        return b.getX() <= world.getMaxX() && b.getX() + b.getWidth() >= world.getMinX()
            && b.getY() <= world.getMaxY() && b.getY() + b.getHeight() >= world.getMinY();
    }

    static Graphics2D graphics(LxGisView view) {
        return (Graphics2D) view.getGisGraphics();
    }
}
