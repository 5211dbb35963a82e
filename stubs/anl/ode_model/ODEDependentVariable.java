// Stand-in for the ODE model package anl.ode_model: a parameter holding the value of a
// dependent variable, set from the solution as the system is solved.
package anl.ode_model;

public class ODEDependentVariable extends ODEConstantParameter
{
  public ODEDependentVariable(String name, String units)
  {
    super(name, units);
  }

  public ODEDependentVariable(String name, String units, double value)
  {
    super(name, units, value);
  }
}
