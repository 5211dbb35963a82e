// Stand-in for the ODE model package anl.ode_model: a parameter computed from others each
// time its value is asked for.
package anl.ode_model;

public abstract class ODEDerivedParameter extends ODEParameter
{
  protected ODEDerivedParameter(String name, String units)
  {
    super(name, units);
  }

  public double getValue(double t)
  {
    return calculateValue(t);
  }

  protected abstract double calculateValue(double t) throws IllegalArgumentException;
}
