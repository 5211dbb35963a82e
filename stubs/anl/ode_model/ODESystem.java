// Stand-in for the ODE model package anl.ode_model: a system of ODEs, each equation the
// sum of its terms (DifferentialEquationTerm), solved by the stand-in anl.lsode solver. The term
// lists are kept as given, so terms added to a list later still count; the number of equations is
// taken when the solver is first needed. Before each evaluation of the right-hand side the
// subclass hook setDependentVariableValues sees the state. solve reports a failure as an unchecked
// exception.
package anl.ode_model;

import anl.lsode.LSODEException;
import anl.lsode.LSODEFunctionData;
import anl.lsode.LSODEJacobianMatrixFunctionData;
import anl.lsode.LSODESolver;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public abstract class ODESystem
{
  private int methodFlags;
  private List equations = new ArrayList();
  private List ids = new ArrayList();
  private int maxSteps = 500;
  private double rtol = 1.0e-6;
  private double atol = 1.0e-6;
  private PrintStream debugStream;
  private LSODESolver solver;

  public ODESystem(int methodFlags)
  {
    this.methodFlags = methodFlags;
    buildEquations();
  }

  protected abstract void buildEquations();

  protected abstract int getML();

  protected abstract int getMU();

  protected void setODESystem(List equations)
  {
    this.equations = equations;
    this.ids = new ArrayList();
    for (int i = 0; i < equations.size(); i++)
      ids.add(null);
  }

  /** Adds an equation whose right-hand side is the sum of the terms in the list; returns its
   *  index. */
  public int addEquation(List terms, Object id)
  {
    equations.add(terms);
    ids.add(id);
    return equations.size() - 1;
  }

  /** Equation i becomes the one that was at order[i]. */
  public void reorderEquations(int[] order)
  {
    List newEquations = new ArrayList(), newIds = new ArrayList();
    for (int i = 0; i < order.length; i++) {
      newEquations.add(equations.get(order[i]));
      newIds.add(ids.get(order[i]));
    }
    equations.clear();
    equations.addAll(newEquations);
    ids = newIds;
  }

  public void setMaxSteps(int maxSteps)
  {
    this.maxSteps = maxSteps;
    if (solver != null)
      solver.setMaxSteps(maxSteps);
  }

  public void setTolerance(double rtol, double atol)
  {
    this.rtol = rtol;
    this.atol = atol;
    if (solver != null)
      solver.setTolerance(rtol, atol);
  }

  public void setDebugStream(PrintStream debugStream)
  {
    this.debugStream = debugStream;
  }

  public PrintStream getDebugStr()
  {
    return debugStream;
  }

  public void setDependentVariable(int index, double value)
  {
    getSolver().setY(index, value);
  }

  public double[] getDependentVariables()
  {
    return getSolver().getDependentVariables();
  }

  /** Advances the solution to time tout. */
  public void solve(double tout)
  {
    try {
      getSolver().solve(tout);
    }
    catch (LSODEException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  /** Called with the state before the terms are evaluated at time t. */
  protected void setDependentVariableValues(double[] y, double t)
  {
  }

  public void cleanUp()
  {
    if (debugStream != null)
      debugStream.close();
    debugStream = null;
    solver = null;
  }

  private LSODESolver getSolver()
  {
    if (solver == null) {
      solver = new LSODESolver(methodFlags, equations.size(), getML(), getMU()) {
        protected void odeFunction(LSODEFunctionData data)
        {
          evaluate(data.getY(), data.getT(), data.getYdot());
        }

        protected void jacobianMatrixFunction(LSODEJacobianMatrixFunctionData data)
        {
        }
      };
      solver.setMaxSteps(maxSteps);
      solver.setTolerance(rtol, atol);
    }
    return solver;
  }

  private void evaluate(double[] y, double t, double[] ydot)
  {
    setDependentVariableValues(y, t);
    for (int i = 0; i < ydot.length; i++) {
      double sum = 0.0;
      List terms = (List) equations.get(i);
      for (int j = 0; j < terms.size(); j++)
        sum += ((DifferentialEquationTerm) terms.get(j)).evaluateTerm(y, t);
      ydot[i] = sum;
    }
  }
}
