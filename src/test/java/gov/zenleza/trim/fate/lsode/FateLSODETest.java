/*
 * Checks the LSODE solver on a stiff two-equation linear system: this test supplies the right-hand
 * side f and the Jacobian jac, integrates to t = 10 and compares the result with the exact
 * solution.
 */
package gov.zenleza.trim.fate.lsode;

import junit.framework.TestCase;

/**
 * LSODE on a stiff linear system with a known solution.
 */
public class FateLSODETest extends TestCase implements LSODECaller {

	// y0' = -1000 y0 + y1, y1' = -y1 (+ 1 into y1): stiff, with an exact solution
	public void f(int n, double t, double[] y, double[] ydot) {
		ydot[0] = -1000.0 * y[0] + y[1];
		ydot[1] = -y[1] + 1.0;
	}

	/**
	 * Fills column j, counted from 1. Column 1 sets only -1000, since the y1 equation does not
	 * depend on y0. Column 2 is 1 and -1.
	 */
	public void jac(int n, double t, double[] y, int j, double[] pd) {
		if (j == 1) {
			pd[0] = -1000.0;
		}
		else {
			pd[0] = 1.0;
			pd[1] = -1.0;
		}
	}

	public void testStiffLinearSystemFollowsExactSolution() throws Exception {
		LSODE lsode = new LSODE(this, 2, 3, 1e-12, 1e-8, 500);
		double[] y = {1.0, 2.0};
		double t = 0.0;
		// Ten one-unit calls: solve leaves the state at t = i in y, and the next call starts from
		// there.
		for (int i = 1; i <= 10; i++) {
			lsode.solve(t, i, y);
			t = i;
		}
		// y1 = 1 + e^-t; y0 follows y1/1000 closely once the fast mode has gone
		double y1 = 1.0 + Math.exp(-10.0);
		assertEquals(y1, y[1], 1e-7 * y1);
		// With y0(0) = 1 the exact y0 is 1/1000 + e^-t/999, plus about e^-1000t, which has
		// vanished by t = 10.
		double y0 = 1.0 / 1000.0 + Math.exp(-10.0) / 999.0;
		assertEquals(y0, y[0], 1e-6 * y0);
	}
}
