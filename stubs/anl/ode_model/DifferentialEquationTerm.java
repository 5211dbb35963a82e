// Stand-in for the ODE model package anl.ode_model: one additive term of the right-hand
// side of one equation of an ODESystem.
package anl.ode_model;

public abstract class DifferentialEquationTerm
{
  protected abstract double evaluateTerm(double[] y, double t);
}
