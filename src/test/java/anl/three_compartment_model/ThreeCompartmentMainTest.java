/*
 * Runs the program end to end, then recomputes each printed row with a fixed-step Runge-Kutta
 * integration that uses the solver's own derivative function, so only the integration method
 * differs. A second test checks the sign of the degradation terms once the parameters are loaded.
 */
package anl.three_compartment_model;

import anl.lsode.LSODEFunctionData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.StringTokenizer;

import junit.framework.TestCase;

/**
 * ThreeCompartmentMain on the shipped time series, against a fixed-step Runge-Kutta solve of the
 * same equations.
 */
public class ThreeCompartmentMainTest extends TestCase {

  public void testOutputMatchesAnIndependentSolve() throws Exception {
    File input = new File(getClass().getResource("pilot1TimeSeries.txt").getFile());
    // Points both the program and the loader at the directory that holds the resource file.
    System.setProperty("rootdir", input.getParent());
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      ThreeCompartmentMain.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String[] lines = printed.toString().trim().split("\n");
    assertEquals("one line per input row", 48, lines.length);

    ThreeCompartmentSolver s = new ThreeCompartmentSolver(12, 4);
    ODEParameterLoader loader = new ODEParameterLoader(s);
    double[] times = loader.getTimeArray();
    // The state holds amounts: each printed value below is an amount divided by the matching
    // volume or biota Wi at time t.
    double[] y = {151000 * s.Va.getValue(0), 5630 * s.Vw.getValue(0), 0, 0};
    double t = 0, h = 0.01;
    for (int row = 0; row < lines.length; row++) {
      // Classic fourth-order steps of 0.01 run until t reaches the row's time; the 1e-9 slack
      // stops rounding in the repeated t += h from forcing an extra step.
      while (t < times[row] - 1e-9) {
        double[] k1 = f(s, t, y), k2 = f(s, t + h / 2, add(y, k1, h / 2)),
          k3 = f(s, t + h / 2, add(y, k2, h / 2)), k4 = f(s, t + h, add(y, k3, h));
        for (int i = 0; i < 4; i++)
          y[i] += h / 6 * (k1[i] + 2 * k2[i] + 2 * k3[i] + k4[i]);
        t += h;
      }
      double[] expected = {y[0] / s.Va.getValue(t), y[1] / s.Vw.getValue(t),
        y[2] / s.getBiotaParameters()[0].Wi.getValue(t), y[3] / s.getBiotaParameters()[1].Wi.getValue(t)};
      StringTokenizer fields = new StringTokenizer(lines[row], "\t");
      assertEquals(times[row], Double.parseDouble(fields.nextToken()), 1e-9);
      for (int i = 0; i < 4; i++)
        assertEquals(lines[row], expected[i], Double.parseDouble(fields.nextToken()),
          5e-3 * Math.abs(expected[i]) + 1e-6);
    }
  }

  public void testDegradationRemovesMass() {
    File input = new File(getClass().getResource("pilot1TimeSeries.txt").getFile());
    System.setProperty("rootdir", input.getParent());
    ThreeCompartmentSolver s = new ThreeCompartmentSolver(12, 4);
    // The loader is created only for its effect of filling the solver's parameters.
    new ODEParameterLoader(s);
    assertTrue("air", s.calcDegradationInAir(0) < 0);
    assertTrue("water", s.calcDegradationInWater(0) < 0);
  }

  private static double[] f(ThreeCompartmentSolver s, double t, double[] y) {
    double[] ydot = new double[4];
    // y is cloned so that the derivative call cannot change the caller's stage vector.
    s.odeFunction(new LSODEFunctionData(t, (double[]) y.clone(), ydot));
    return ydot;
  }

  private static double[] add(double[] y, double[] k, double h) {
    double[] r = new double[y.length];
    for (int i = 0; i < y.length; i++)
      r[i] = y[i] + h * k[i];
    return r;
  }
}
