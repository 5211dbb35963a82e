/*
 * Stand-in for the UTM projection of JLoox GIS (com.loox.gis), a commercial GIS/diagram
 * toolkit that no package registry serves. Transverse Mercator on the zone meridian
 * (zone * 6 - 183 degrees), scale 0.9996, false easting 500 000 m, false northing 0
 * (no southern-hemisphere offset, so maps stay continuous). The maths is the Krueger
 * series of the ellipsoidal transverse Mercator (third order in n, as in Karney 2011),
 * which is exact for the sphere and stays precise far (30 degrees and more) from the
 * central meridian.
 */
package com.loox.gis;

import java.awt.geom.Point2D;

public class LxGisUniversalTransverseMercatorProjection extends LxGisProjection {
    static final long serialVersionUID = 1L;

    private static final double K0 = 0.9996;

    private int zone = 1;

    public LxGisUniversalTransverseMercatorProjection() {
        this(null);
    }

    public LxGisUniversalTransverseMercatorProjection(LxGisEllipsoid ellipsoid) {
        super(ellipsoid);
        falseEasting = 500000.0;
        setZone(zone);
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
        centralLongitude = Math.toRadians(zone * 6.0 - 183.0);
    }

    /** The central longitude of a UTM projection is its zone's meridian: setting it picks that zone. */
    public void setCentralLongitude(double lon) {
        int z = (int) Math.floor((Math.toDegrees(lon) + 180.0) / 6.0) + 1;
        setZone(Math.max(1, Math.min(60, z)));
    }

    public void project(double lon, double lat, Point2D dst) {
        double[] c = coefficients();
        double e = Math.sqrt(ellipsoid.getEccentricitySquared());
        double dlon = reduce(lon - centralLongitude);
        double sinPhi = Math.sin(lat);
        double t = Math.sinh(atanh(sinPhi) - e * atanh(e * sinPhi));
        double xi = Math.atan2(t, Math.cos(dlon));
        double eta = atanh(Math.sin(dlon) / Math.sqrt(1.0 + t * t));
        double x = eta;
        double y = xi;
        for (int j = 1; j <= 3; j++) {
            x += c[j] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
            y += c[j] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
        }
        dst.setLocation(falseEasting + K0 * c[0] * x, falseNorthing + K0 * c[0] * y);
    }

    public void inverseProject(double x, double y, Point2D dst) {
        double[] c = coefficients();
        double xi = (y - falseNorthing) / (K0 * c[0]);
        double eta = (x - falseEasting) / (K0 * c[0]);
        double xiP = xi;
        double etaP = eta;
        for (int j = 1; j <= 3; j++) {
            xiP -= c[3 + j] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
            etaP -= c[3 + j] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
        }
        double chi = Math.asin(Math.sin(xiP) / Math.cosh(etaP));
        double phi = chi;
        for (int j = 1; j <= 3; j++) {
            phi += c[6 + j] * Math.sin(2 * j * chi);
        }
        double lon = centralLongitude + Math.atan2(Math.sinh(etaP), Math.cos(xiP));
        dst.setLocation(reduce(lon), phi);
    }

    /** {A, alpha1..3, beta1..3, delta1..3} for the current ellipsoid. */
    private double[] coefficients() {
        double f = 1.0 / ellipsoid.getInverseFlattening();
        double n = f / (2.0 - f);
        double n2 = n * n;
        double n3 = n2 * n;
        return new double[] {
            ellipsoid.getMajorAxis() / (1.0 + n) * (1.0 + n2 / 4.0 + n2 * n2 / 64.0),
            n / 2.0 - 2.0 * n2 / 3.0 + 5.0 * n3 / 16.0,
            13.0 * n2 / 48.0 - 3.0 * n3 / 5.0,
            61.0 * n3 / 240.0,
            n / 2.0 - 2.0 * n2 / 3.0 + 37.0 * n3 / 96.0,
            n2 / 48.0 + n3 / 15.0,
            17.0 * n3 / 480.0,
            2.0 * n - 2.0 * n2 / 3.0 - 2.0 * n3,
            7.0 * n2 / 3.0 - 8.0 * n3 / 5.0,
            56.0 * n3 / 15.0 };
    }
}
