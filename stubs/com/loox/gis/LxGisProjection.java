/*
 * Stand-in for the projection base class of JLoox GIS (com.loox.gis), a commercial
 * GIS/diagram toolkit that no package registry serves. Geographic values are radians,
 * longitude first; projected values are metres (radians for the identity projection).
 */
package com.loox.gis;

import java.awt.geom.Point2D;
import java.io.Serializable;

public abstract class LxGisProjection implements Serializable {
    static final long serialVersionUID = 1L;

    protected LxGisEllipsoid ellipsoid;
    protected double centralLongitude = 0.0;
    protected double falseEasting = 0.0;
    protected double falseNorthing = 0.0;

    protected LxGisProjection(LxGisEllipsoid ellipsoid) {
        this.ellipsoid = ellipsoid == null ? LxGisEllipsoid.WGS_1984 : ellipsoid;
    }

    /** Projects (lon, lat) in radians; writes x, y into dst. */
    public abstract void project(double lon, double lat, Point2D dst);

    /** Inverse of project: writes lon, lat in radians into dst. */
    public abstract void inverseProject(double x, double y, Point2D dst);

    public double getCentralLongitude() {
        return centralLongitude;
    }

    public void setCentralLongitude(double lon) {
        centralLongitude = lon;
    }

    public void setEllipsoid(LxGisEllipsoid e) {
        if (e != null) {
            ellipsoid = e;
        }
    }

    public double getFalseEasting() {
        return falseEasting;
    }

    public void setFalseEasting(double e) {
        falseEasting = e;
    }

    public double getFalseNorthing() {
        return falseNorthing;
    }

    public void setFalseNorthing(double n) {
        falseNorthing = n;
    }

    // ---- helpers shared by the conformal projections (Snyder, USGS PP 1395) ----

    static double atanh(double x) {
        return 0.5 * Math.log((1.0 + x) / (1.0 - x));
    }

    /** Longitude difference reduced to [-pi, pi]. */
    static double reduce(double dlon) {
        while (dlon > Math.PI) {
            dlon -= 2.0 * Math.PI;
        }
        while (dlon < -Math.PI) {
            dlon += 2.0 * Math.PI;
        }
        return dlon;
    }

    /** Snyder (15-9): t = tan(pi/4 - phi/2) / ((1 - e sin phi)/(1 + e sin phi))^(e/2). */
    static double tsfn(double phi, double e) {
        double es = e * Math.sin(phi);
        return Math.tan(Math.PI / 4.0 - phi / 2.0) / Math.pow((1.0 - es) / (1.0 + es), e / 2.0);
    }

    /** Snyder (14-15): m = cos phi / sqrt(1 - e^2 sin^2 phi). */
    static double msfn(double phi, double e) {
        double s = Math.sin(phi);
        return Math.cos(phi) / Math.sqrt(1.0 - e * e * s * s);
    }

    /** Snyder (7-9), solved by iteration: latitude from t. */
    static double phiFromT(double t, double e) {
        double phi = Math.PI / 2.0 - 2.0 * Math.atan(t);
        for (int i = 0; i < 30; i++) {
            double es = e * Math.sin(phi);
            double next = Math.PI / 2.0 - 2.0 * Math.atan(t * Math.pow((1.0 - es) / (1.0 + es), e / 2.0));
            if (Math.abs(next - phi) < 1.0e-14) {
                return next;
            }
            phi = next;
        }
        return phi;
    }
}
