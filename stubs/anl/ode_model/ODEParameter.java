// Stand-in for the ODE model package anl.ode_model: a named parameter of an ODE system
// whose value may depend on time.
package anl.ode_model;

public abstract class ODEParameter
{
  private String name;
  private String units;

  public ODEParameter(String name, String units)
  {
    this.name = name;
    this.units = units;
  }

  public String getName()
  {
    return name;
  }

  public String getUnits()
  {
    return units;
  }

  public abstract double getValue(double t);
}
