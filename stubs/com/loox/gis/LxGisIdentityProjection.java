/*
 * Stand-in for the identity (lat/lon) projection of JLoox GIS (com.loox.gis), a commercial
 * GIS/diagram toolkit that no package registry serves: x = longitude, y = latitude, radians,
 * both ways. The central longitude is kept but does not shift the coordinates.
 */
package com.loox.gis;

import java.awt.geom.Point2D;

public class LxGisIdentityProjection extends LxGisProjection {
    static final long serialVersionUID = 1L;

    public LxGisIdentityProjection() {
        this(null);
    }

    public LxGisIdentityProjection(LxGisEllipsoid ellipsoid) {
        super(ellipsoid);
    }

    public void project(double lon, double lat, Point2D dst) {
        dst.setLocation(lon, lat);
    }

    public void inverseProject(double x, double y, Point2D dst) {
        dst.setLocation(x, y);
    }
}
