/*
 * Callback contract: f supplies derivatives, and jac supplies one Jacobian column.
 */
package gov.zenleza.trim.fate.lsode;

public interface LSODECaller {
    public void f(int equationCt, double t, double[] y, double[] ydot);
    public void jac(int equationCt, double t, double[] y, int j, double[] pd);
}
