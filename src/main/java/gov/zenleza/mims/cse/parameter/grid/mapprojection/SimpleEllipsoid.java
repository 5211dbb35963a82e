/*
 * Stores an ellipsoid's name, radius and inverse flattening exactly as passed to the constructor.
 * No shown method changes them afterward, and each getter returns its field unchanged.
 */
package gov.zenleza.mims.cse.parameter.grid.mapprojection;

public class SimpleEllipsoid implements Ellipsoid {
    static final long serialVersionUID = 1;

    String name;
    double radius;
    double inverseFlattening;
    public SimpleEllipsoid(String name, double radius, double invFlat ) {
        this.name = name;
        this.radius = radius;
        this.inverseFlattening = invFlat;
    }

    public String getName() {
        return name;
    }
    public double getRadius() {
        return radius;
    }
    public double getInverseFlattening() {
        return inverseFlattening;
    }

}
