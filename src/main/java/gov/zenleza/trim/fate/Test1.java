/*
 * Drives the LSODE solver over a small hand-built system: 4 compartments times 2 chemicals give 8
 * equations, with chemical c in compartment k stored at index k*chemicalCt + c. The constructor
 * integrates from hour 0 through each entry of solvingTimes in turn, converting hours to days. It
 * keeps snapshots at hours 24 and 48 and prints the callback count and elapsed time. The solver
 * calls back into f for rates and into jac for one Jacobian column at a time; f builds its own
 * result from jac, and both count calls in callbackCt.
 */
package gov.zenleza.trim.fate;

import gov.zenleza.trim.fate.lsode.LSODE;
import gov.zenleza.trim.fate.lsode.LSODECaller;

import java.util.Date;

class Test1 implements LSODECaller {

	static final int compartmentCt = 4;
	static final int chemicalCt = 2;
	static final int equationCt = 8;
	static final int outputSteps = 3;

	// If true, the sources and one transfer rate vary with time
	private boolean timeVaryingEnabled;

	private boolean printOutput;

	static final int AIR1 = 0;
	static final int AIR2 = 1;
	static final int SOIL = 2;
	static final int SINK = 3;
	
	static final int HG = 0;
	static final int HGO = 1;

	/**
	 * Row 0 holds the initial masses; rows 1 and 2 receive the state after hours 24 and 48.
	 */
	double[][] masses = new double[3][8];

	int[] solvingTimes;
	/**
	 * The segment ends include hours 6, 17, 30 and 41, where jac's daytime rate switches, and 26,
	 * where f moves the HGO source. Because both read startHour, every segment runs with fixed
	 * rates.
	 */
	static final int[] timeVaryingSolvingTimes =
		{ 6, 12, 17, 24, 26, 30, 36, 41, 48 };
	static final int[] nonTimeVaryingSolvingTimes =
		{ 12, 24, 30, 36, 48 };
	double[] ydot = new double[8];

	private int startHour;

	/**
	 * Counts both f and jac calls; each f call adds equationCt further jac calls.
	 */
	int callbackCt = 0;

	Test1(boolean timeVaryingEnabled, boolean printOutput) throws Exception {
		this.timeVaryingEnabled = timeVaryingEnabled;
		this.printOutput = printOutput;
		solvingTimes = (timeVaryingEnabled
			? timeVaryingSolvingTimes
			: nonTimeVaryingSolvingTimes);
		LSODE lsode = new LSODE(this, equationCt, 17, 1e-12, 1e-10, 30000);
		double[] mass = new double[equationCt];
		// Initial state: 100 of HGO in AIR1 (index 1) and 50 of HG in SOIL (index 4).
		mass[AIR1 * chemicalCt + HGO] = 100.0;
		mass[SOIL * chemicalCt + HG] = 50.0;
		System.arraycopy(mass, 0, masses[0], 0, equationCt);

		int nextOutputStep = 1;

		if (printOutput) {
			System.out.println("\nTime = 0h");
		}
		if (printOutput) {
			for (int j = 0; j < equationCt; ++j) {
				System.out.print("   " + mass[j]);
				// Breaks the line after every 4 values, so each printed line covers two
				// compartments.
				if ((j + 1) % compartmentCt == 0) {
					System.out.println("");
				}
			}
		}

		startHour = 0;
		Date startTime = null;


		for (int i = 0; i < solvingTimes.length; ++i) {
			if (printOutput)
				System.out.println("\nTime = " + solvingTimes[i] + "h");

			if (printOutput) {
				double ydot[] = new double[mass.length];
				f(mass.length, startHour / 24.0, mass, ydot);
				System.out.println("nonzero ydot elements:");
				for (int j = 0; j < ydot.length; ++j) {
					if (ydot[j] != 0.0) {
						System.out.println(j + " " + ydot[j]);
					}
				}
			}
			// Timing and the callback count restart at the second segment, so the final report
			// excludes the first solve.
			if (i == 1) {
				startTime = new Date();
				callbackCt = 0;
			}
			// Solves from the previous segment end to this one, in days; mass is updated in place
			// and becomes the start of the next segment.
			lsode.solve(startHour / 24.0, solvingTimes[i] / 24.0, mass);
			// Only hours 24 and 48 are snapshotted, filling rows 1 and 2 of masses in order.
			if (solvingTimes[i] == 24 || solvingTimes[i] == 48) {
				System.arraycopy(mass, 0, masses[nextOutputStep++], 0, equationCt);
			}
			if (printOutput) {
				for (int j = 0; j < equationCt; ++j) {
					System.out.print("   " + mass[j]);
					if ((j + 1) % compartmentCt == 0) {
						System.out.println("");
					}
				}
			}
			startHour = solvingTimes[i];
		}

		double sum = 0.0;
		for (int i = mass.length - 1; i >= 0; --i) {
			sum += mass[i];
		}
		if (printOutput) {
			System.out.println("Total mass = " + sum);
		}
		System.out.println(callbackCt + " callbacks in " + ((new Date()).getTime() -
			startTime.getTime()) + " ms");
	}

	/**
	 * Computes ydot = sources + J times y, with J assembled column by column from jac; ydot is
	 * zeroed first because sources and products are added into it.
	 */
	public void f(int equationCt, double t, double[] y, double[] ydot) {
		int column;
		for (column = equationCt - 1; column >= 0; --column) {
			ydot[column] = 0.0;
		}
		ydot[SOIL * chemicalCt + HG] = 100.0;

		if (timeVaryingEnabled) {
			// time-varying HGO source
			if (startHour < 26) {
				ydot[AIR1 * chemicalCt + HGO] = 200.0;
			}
			else {
				ydot[AIR2 * chemicalCt + HGO] = 200.0;
			}
		}

		for (column = equationCt - 1; column >= 0; --column) {
			double mass = y[column];
			// A fresh zeroed pdj per column is needed because jac writes only the nonzero entries
			// of its column.
			double[] pdj = new double[equationCt];
			jac(equationCt, t, y, column + 1, pdj);
			for (int i = equationCt - 1; i >= 0; --i) {
				ydot[i] += pdj[i] * mass;
			}
		}
		++callbackCt;
	}

	/**
	 * Fills column j of the Jacobian, taken 1-based and hence decremented, where pdj[i] is the
	 * derivative of ydot[i] with respect to y[j]. Every case sums to zero, so transfers conserve
	 * mass. The two SINK columns have no case and stay zero, so SINK only receives mass.
	 */
	public void jac(int equationCt, double t, double[] y, int j, double[] pdj) {
		switch (--j) {
			case (AIR1 * chemicalCt + HG):
				pdj[AIR1 * chemicalCt + HG] = -0.1;
				pdj[AIR2 * chemicalCt + HG] = 0.1;
				break;
			case (AIR1 * chemicalCt + HGO):
				pdj[AIR1 * chemicalCt + HG] = 0.1;
				// time-varying pdj
				int hourInDay = startHour % 24;
				// By startHour, between hours 6 and 17 of a day with time variation on, AIR1 HGO
				// also feeds SOIL HGO, so the diagonal becomes -(0.1+0.1+0.1) = -0.3 instead of
				// -0.2.
				if (timeVaryingEnabled && hourInDay >= 6 && hourInDay < 17) {
					pdj[SOIL * chemicalCt + HGO] = 0.1;
				}
				pdj[AIR2 * chemicalCt + HGO] = 0.1;
				pdj[AIR1 * chemicalCt + HGO] = -(pdj[AIR1 * chemicalCt + HG]
					+ pdj[AIR2 * chemicalCt + HGO]
					+ pdj[SOIL * chemicalCt + HGO]);
				break;
			case (AIR2 * chemicalCt + HG):
				pdj[AIR1 * chemicalCt + HG] = 0.1;
				pdj[AIR2 * chemicalCt + HG] = -0.15;
				pdj[SINK * chemicalCt + HG] = 0.05;
				break;
			case (AIR2 * chemicalCt + HGO):
				pdj[AIR1 * chemicalCt + HGO] = 0.1;
				pdj[AIR2 * chemicalCt + HGO] = -0.15;
				pdj[SINK * chemicalCt + HGO] = 0.05;
				break;
			case (SOIL * chemicalCt + HG):
				pdj[AIR1 * chemicalCt + HG] = 0.05;
				// Soil HG feeds both air HG and soil HGO at 0.05 each, giving a diagonal of -0.1.
				pdj[SOIL * chemicalCt + HGO] = 0.05;
				pdj[SOIL * chemicalCt + HG] = -(pdj[AIR1 * chemicalCt + HG]
					+ pdj[SOIL * chemicalCt + HGO]);
				break;
			case (SOIL * chemicalCt + HGO):
				pdj[AIR1 * chemicalCt + HGO] = 0.05;
				pdj[SOIL * chemicalCt + HGO] = -0.05;
				break;
		}
		++callbackCt;
	}

	public static void main(String[] args) throws Exception {
		// Runs with time variation and printing both enabled.
		new Test1(true, true);
	}
}
