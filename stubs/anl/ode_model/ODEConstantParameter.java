// Stand-in for the ODE model package anl.ode_model: a parameter holding one value at all
// times until it is set again.
package anl.ode_model;

public class ODEConstantParameter extends ODEParameter
{
  private double value;

  public ODEConstantParameter(String name, String units)
  {
    super(name, units);
  }

  public ODEConstantParameter(String name, String units, double value)
  {
    super(name, units);
    this.value = value;
  }

  public double getValue(double t)
  {
    return value;
  }

  public void setValue(double value)
  {
    this.value = value;
  }
}
