// Stand-in for the Java LSODE package anl.lsode: an initial value problem solver. A
// subclass gives dy/dt in odeFunction; solve(tout) advances y from the current time (0 at first)
// to tout, with local error weights rtol*|y|+atol and at most maxSteps steps per call. The
// integration hands on to the adaptive Dormand-Prince 8(5,3) method of commons-math3, whatever
// method flag is given (the project asks for the non-stiff Adams method, mf 12); the Jacobian
// function is not used. After a failure y and the time stay at the last accepted step.
package anl.lsode;

import org.apache.commons.math3.exception.MathIllegalStateException;
import org.apache.commons.math3.ode.FirstOrderDifferentialEquations;
import org.apache.commons.math3.ode.nonstiff.DormandPrince853Integrator;
import org.apache.commons.math3.ode.sampling.StepHandler;
import org.apache.commons.math3.ode.sampling.StepInterpolator;

public abstract class LSODESolver
{
  private int methodFlags;
  private int neq;
  private int maxSteps = 500;
  private double rtol = 1.0e-6;
  private double atol = 1.0e-6;
  private double t = 0.0;
  private double[] y;

  public LSODESolver(int methodFlags, int numberOfEquations)
  {
    this(methodFlags, numberOfEquations, 0, 0);
  }

  /** ml and mu are the half band widths of a banded Jacobian; the stand-in needs none. */
  public LSODESolver(int methodFlags, int numberOfEquations, int ml, int mu)
  {
    this.methodFlags = methodFlags;
    this.neq = numberOfEquations;
    this.y = new double[numberOfEquations];
  }

  public void setMaxSteps(int maxSteps)
  {
    this.maxSteps = maxSteps;
  }

  public void setTolerance(double rtol, double atol)
  {
    this.rtol = rtol;
    this.atol = atol;
  }

  public void setY(int i, double value)
  {
    y[i] = value;
  }

  /** The dependent variables at the current time. */
  public double[] getDependentVariables()
  {
    return y;
  }

  protected abstract void odeFunction(LSODEFunctionData data);

  protected abstract void jacobianMatrixFunction(LSODEJacobianMatrixFunctionData data);

  public void solve(double tout) throws LSODEException
  {
    if (tout == t)
      return;
    final double[] last = y.clone();
    final double[] lastT = {t};
    final int[] steps = {0};
    FirstOrderDifferentialEquations equations = new FirstOrderDifferentialEquations() {
      public int getDimension()
      {
        return neq;
      }

      public void computeDerivatives(double time, double[] state, double[] derivatives)
      {
        odeFunction(new LSODEFunctionData(time, state, derivatives));
      }
    };
    double span = Math.abs(tout - t);
    DormandPrince853Integrator integrator = new DormandPrince853Integrator(
      1.0e-12 * Math.max(span, Math.max(Math.abs(t), 1.0)), span, atol, rtol);
    integrator.setMaxEvaluations(20 * maxSteps);
    integrator.addStepHandler(new StepHandler() {
      public void init(double t0, double[] y0, double end)
      {
      }

      public void handleStep(StepInterpolator interpolator, boolean isLast)
      {
        if (++steps[0] > maxSteps)
          throw new MathIllegalStateException(
            org.apache.commons.math3.exception.util.LocalizedFormats.SIMPLE_MESSAGE,
            "more than " + maxSteps + " steps taken before reaching " + interpolator.getCurrentTime());
        interpolator.setInterpolatedTime(interpolator.getCurrentTime());
        System.arraycopy(interpolator.getInterpolatedState(), 0, last, 0, neq);
        lastT[0] = interpolator.getCurrentTime();
      }
    });
    double[] result = new double[neq];
    try {
      integrator.integrate(equations, t, y.clone(), tout, result);
      System.arraycopy(result, 0, y, 0, neq);
      t = tout;
    }
    catch (RuntimeException e) {
      System.arraycopy(last, 0, y, 0, neq);
      t = lastT[0];
      throw new LSODEException("LSODE (mf " + methodFlags + ") failed at t = " + t
        + " on the way to " + tout + ": " + e.getMessage());
    }
  }
}
