/*
 * Checks the ODE system against closed-form solutions, and checks that a step limit stops the
 * solve with an unchecked exception. The first test relies on the system keeping the term lists it
 * is given, because the terms are added only after the equations are reordered.
 */
package anl.ode_model;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * An ODE system with a known solution, built as ODEModel builds its system: equations from term
 * lists filled after they are added, then reordered, then given initial values.
 */
public class OdeSystemKnownSolutionTest extends TestCase {

  /** The term -k * y[i]. */
  static class Decay extends DifferentialEquationTerm {
    int i;
    double k;
    Decay(int i, double k) { this.i = i; this.k = k; }
    /**
     * With a negative k, as in Decay(1, -1), the term becomes +y[i].
     */
    protected double evaluateTerm(double[] y, double t) { return -k * y[i]; }
  }

  static class System2 extends ODESystem {
    System2() { super(12); }
    protected void buildEquations() { setODESystem(new ArrayList()); }
    protected int getML() { return 0; }
    protected int getMU() { return 0; }
  }

  public void testDecayAndOscillationToTheTolerance() {
    ODESystem system = new System2();
    List velocity = new ArrayList(), position = new ArrayList(), decay = new ArrayList();
    system.addEquation(velocity, "velocity");
    system.addEquation(decay, "decay");
    system.addEquation(position, "position");
    // After this reordering, index 0 is position, 1 is velocity and 2 is decay, which is what the
    // Decay indices below refer to.
    system.reorderEquations(new int[] {2, 0, 1});   // position, velocity, decay
    position.add(new Decay(1, -1));                 // x' = v
    velocity.add(new Decay(0, 1));                  // v' = -x
    decay.add(new Decay(2, 0.5));                   // z' = -z / 2
    decay.add(new Decay(2, 0.25));                  // ... - z / 4
    system.setMaxSteps(10000);
    system.setTolerance(1e-10, 1e-10);
    // The initial state x=1, v=0, z=2 gives x = cos t, v = -sin t and z = 2 exp(-0.75 t), since
    // the two decay terms add up to -0.75 z.
    system.setDependentVariable(0, 1);
    system.setDependentVariable(2, 2);
    for (int step = 1; step <= 20; step++) {
      double t = 0.5 * step;
      system.solve(t);
      double[] y = system.getDependentVariables();
      assertEquals(Math.cos(t), y[0], 1e-7);
      assertEquals(-Math.sin(t), y[1], 1e-7);
      assertEquals(2 * Math.exp(-0.75 * t), y[2], 1e-7);
    }
  }

  public void testTooFewStepsFailsUnchecked() {
    ODESystem system = new System2();
    List terms = new ArrayList();
    terms.add(new Decay(0, 1));
    system.addEquation(terms, "decay");
    system.setMaxSteps(2);
    system.setTolerance(1e-12, 1e-12);
    system.setDependentVariable(0, 1);
    try {
      // y' = -y, starting from 1 and running over 100 time units at a 1e-12 tolerance, cannot
      // finish in 2 steps; the check below shows the state had moved below 1 when the exception
      // came.
      system.solve(100);
      fail("solved 100 time constants in 2 steps");
    } catch (IllegalStateException e) {
      assertTrue(system.getDependentVariables()[0] < 1);
    }
  }
}
