/*
 * Stand-in for the Lambert conformal conic projection of JLoox GIS (com.loox.gis), a
 * commercial GIS/diagram toolkit that no package registry serves. Ellipsoidal Lambert
 * conformal conic with two standard parallels (Snyder, USGS PP 1395, eqs. 15-1 to 15-11),
 * origin at (central longitude, central latitude) plus false easting/northing. When the
 * two parallels are equal the cone is tangent; when the cone constant vanishes (parallels
 * symmetric about the equator, e.g. both 0) it is the limiting Mercator projection true
 * to scale on the first parallel (Snyder 7-7, 7-9).
 * Secant latitude 1 is the first (north) parallel, -1 the second (south) one.
 */
package com.loox.gis;

import java.awt.geom.Point2D;

public class LxGisLambertProjection extends LxGisProjection {
    static final long serialVersionUID = 1L;

    private double centralLatitude = 0.0;
    private double parallel1 = 0.0;
    private double parallel2 = 0.0;

    public LxGisLambertProjection() {
        this(null);
    }

    public LxGisLambertProjection(LxGisEllipsoid ellipsoid) {
        super(ellipsoid);
    }

    public double getCentralLatitude() {
        return centralLatitude;
    }

    public void setCentralLatitude(double lat) {
        centralLatitude = lat;
    }

    public double getSecantIntersectionLatitude(int which) {
        return which < 0 ? parallel2 : parallel1;
    }

    public void setSecantIntersectionLatitude(int which, double lat) {
        if (which < 0) {
            parallel2 = lat;
        } else {
            parallel1 = lat;
        }
    }

    private double eccentricity() {
        return Math.sqrt(ellipsoid.getEccentricitySquared());
    }

    /** Cone constant n (0 means the Mercator limit). */
    private double coneConstant(double e) {
        double m1 = msfn(parallel1, e);
        double t1 = tsfn(parallel1, e);
        double n;
        if (Math.abs(parallel1 - parallel2) < 1.0e-10) {
            n = Math.sin(parallel1);
        } else {
            n = (Math.log(m1) - Math.log(msfn(parallel2, e)))
                / (Math.log(t1) - Math.log(tsfn(parallel2, e)));
        }
        return Math.abs(n) < 1.0e-10 ? 0.0 : n;
    }

    public void project(double lon, double lat, Point2D dst) {
        double e = eccentricity();
        double a = ellipsoid.getMajorAxis();
        double n = coneConstant(e);
        double dlon = reduce(lon - centralLongitude);
        if (n == 0.0) {
            double k = a * msfn(parallel1, e);
            dst.setLocation(falseEasting + k * dlon,
                falseNorthing - k * (Math.log(tsfn(lat, e)) - Math.log(tsfn(centralLatitude, e))));
            return;
        }
        double aF = a * msfn(parallel1, e) / (n * Math.pow(tsfn(parallel1, e), n));
        double rho = aF * Math.pow(tsfn(lat, e), n);
        double rho0 = aF * Math.pow(tsfn(centralLatitude, e), n);
        double theta = n * dlon;
        dst.setLocation(falseEasting + rho * Math.sin(theta),
            falseNorthing + rho0 - rho * Math.cos(theta));
    }

    public void inverseProject(double x, double y, Point2D dst) {
        double e = eccentricity();
        double a = ellipsoid.getMajorAxis();
        double n = coneConstant(e);
        x -= falseEasting;
        y -= falseNorthing;
        if (n == 0.0) {
            double k = a * msfn(parallel1, e);
            double t = Math.exp(Math.log(tsfn(centralLatitude, e)) - y / k);
            dst.setLocation(reduce(centralLongitude + x / k), phiFromT(t, e));
            return;
        }
        double aF = a * msfn(parallel1, e) / (n * Math.pow(tsfn(parallel1, e), n));
        double rho0 = aF * Math.pow(tsfn(centralLatitude, e), n);
        double s = n < 0 ? -1.0 : 1.0;
        double rho = s * Math.sqrt(x * x + (rho0 - y) * (rho0 - y));
        double theta = Math.atan2(s * x, s * (rho0 - y));
        double lat;
        if (rho == 0.0) {
            lat = s * Math.PI / 2.0;
        } else {
            lat = phiFromT(Math.pow(rho / aF, 1.0 / n), e);
        }
        dst.setLocation(reduce(theta / n + centralLongitude), lat);
    }
}
