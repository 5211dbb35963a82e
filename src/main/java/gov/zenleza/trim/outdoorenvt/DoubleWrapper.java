/*
 * Mutable holder for one double; any code holding it can read or overwrite d.
 */
package gov.zenleza.trim.outdoorenvt;

class DoubleWrapper {
    public double d;
    public DoubleWrapper(double d) {
        this.d = d;
    }
}
