/*
 * Stand-in for the ellipsoid class of JLoox GIS (com.loox.gis), a commercial
 * GIS/diagram toolkit that no package registry serves. Written from its callers:
 * an earth ellipsoid given by its major axis (metres) and inverse flattening.
 */
package com.loox.gis;

import java.io.Serializable;

public class LxGisEllipsoid implements Serializable {
    static final long serialVersionUID = 1L;

    public static final LxGisEllipsoid SPHERE = new LxGisEllipsoid(6366707.019494, 1000000.0);
    public static final LxGisEllipsoid WGS_1984 = new LxGisEllipsoid(6378137.0, 298.257223563);
    public static final LxGisEllipsoid CLARKE_1880 = new LxGisEllipsoid(6378249.145, 293.4663);
    public static final LxGisEllipsoid INTERNATIONAL_1909 = new LxGisEllipsoid(6378388.0, 297.0);
    public static final LxGisEllipsoid SGS_1985 = new LxGisEllipsoid(6378136.0, 298.257);
    public static final LxGisEllipsoid GRS_1967 = new LxGisEllipsoid(6378160.0, 298.247167);
    public static final LxGisEllipsoid GRS_1980 = new LxGisEllipsoid(6378137.0, 298.257222101);
    public static final LxGisEllipsoid WGS_1960 = new LxGisEllipsoid(6378165.0, 298.3);
    public static final LxGisEllipsoid WGS_1966 = new LxGisEllipsoid(6378145.0, 298.25);
    public static final LxGisEllipsoid WGS_1972 = new LxGisEllipsoid(6378135.0, 298.26);

    private final double majorAxis;
    private final double inverseFlattening;

    public LxGisEllipsoid(double majorAxis, double inverseFlattening) {
        this.majorAxis = majorAxis;
        this.inverseFlattening = inverseFlattening;
    }

    public double getMajorAxis() {
        return majorAxis;
    }

    public double getInverseFlattening() {
        return inverseFlattening;
    }

    /** First eccentricity squared, e^2 = f(2 - f). */
    double getEccentricitySquared() {
        double f = 1.0 / inverseFlattening;
        return f * (2.0 - f);
    }
}
