// Stand-in for the Java LSODE package anl.lsode: what the right-hand side function is
// given: the time, the dependent variables and the array it fills with their derivatives.
package anl.lsode;

public class LSODEFunctionData
{
  private double t;
  private double[] y;
  private double[] ydot;

  public LSODEFunctionData(double t, double[] y, double[] ydot)
  {
    this.t = t;
    this.y = y;
    this.ydot = ydot;
  }

  public double getT()
  {
    return t;
  }

  public double[] getY()
  {
    return y;
  }

  public double[] getYdot()
  {
    return ydot;
  }
}
