/*
 * Integrates y from t to tout with a variable-step, variable-order backward differentiation
 * method, storing the history as backward differences of the solution that start from h times the
 * slope. solve drives the whole process. It picks a first step from the Jacobian, predicts each
 * step from the differences, and corrects it with a simplified Newton iteration that uses the
 * sparse LU factors built by factor and applied by backSubstitute. It then tests the error and
 * adapts the step and order. The Jacobian and its factors live in fields and persist between calls
 * of solve until cleanup, so a later call starts from the previous Jacobian. Every change of h or
 * k must be followed by rescale of the differences and a new factor.
 */
package gov.zenleza.trim.fate.lsode;

import java.util.PriorityQueue;

/**
 * LSODE integrates the stiff system dy/dt = f(t, y) that an LSODECaller defines.
 * It uses backward differentiation formulas of orders 1 to 5 on a backward
 * difference history, with variable step size and order, and a simplified Newton
 * iteration whose matrix I - h/G(k) * J is built from the caller's Jacobian columns
 * and factored sparsely. The local error of each step is held within
 * atol + rtol * |y| (root mean square over the equations).
 */
public class LSODE {

    /**
     * MAXK caps the order at 5. It also sizes dif to MAXK + 2 rows, so dif[k + 1] exists even at
     * the highest order.
     */
    static final int MAXK = 5;
    /**
     * The most Newton corrections in one attempt; also the exponent base in the convergence
     * forecast rate^(MAXIT - iter).
     */
    static final int MAXIT = 4;

    /** G(k) = 1 + 1/2 + ... + 1/k, at index k. */
    static final double[] G = {0.0, 1.0, 1.5, 11.0 / 6.0, 25.0 / 12.0, 137.0 / 60.0, 49.0 / 20.0};

    /** The system, its size and the tolerances. */
    private LSODECaller caller;
    private int neq;
    private double atol, rtol;
    /**
     * The number of steps allowed in each call of solve; the count restarts at zero on every call.
     */
    private int maxSteps;

    /** The Jacobian by columns, and the rows of the LU factors of the Newton matrix. */
    private int[][] jacRows;
    /**
     * jacRows[j] and jacValues[j] hold the row indices and values of the nonzero entries of column
     * j, in increasing row order. A null jacRows means there is no Jacobian yet, and solve then
     * evaluates one.
     */
    private double[][] jacValues;
    /**
     * lRows[i] and lValues[i] are the entries of row i of L strictly below the diagonal, whose
     * unit diagonal is implicit. uRows[i] and uValues[i] are the entries of U strictly above the
     * diagonal, and uDiagonal[i] is the pivot.
     */
    private int[][] lRows, uRows;
    private double[][] lValues, uValues;
    private double[] uDiagonal;

    /**
     * Creates a solver.
     *
     * @param caller the system
     * @param neq the number of equations
     * @param nonZeroJacobianEntries the expected number of nonzero Jacobian entries (a size hint)
     * @param atol the absolute tolerance
     * @param rtol the relative tolerance
     * @param maxSteps the most steps one call of solve may take; 0 means 500
     */
    public LSODE(LSODECaller caller, int neq, int nonZeroJacobianEntries,
                 double atol, double rtol, int maxSteps) throws Exception {
        // Rejects a size below one, a negative tolerance, both tolerances zero (which leaves no
        // error scale) and a negative step limit.
        if (neq < 1 || atol < 0.0 || rtol < 0.0 || atol + rtol == 0.0 || maxSteps < 0) {
            throw new Exception("LSODE: illegal input (neq = " + neq + ", atol = " + atol
                + ", rtol = " + rtol + ", maxSteps = " + maxSteps + ")");
        }
        this.caller = caller;
        this.neq = neq;
        this.atol = atol;
        this.rtol = rtol;
        // 0 selects the default of 500; any positive value is used as given.
        this.maxSteps = (maxSteps == 0 ? 500 : maxSteps);
    }

    /**
     * Advances y, the state at time t, to time tout.
     *
     * @throws Exception if the step limit is reached or the tolerances cannot be met
     */
    public void solve(double t, double tout, double[] y) throws Exception {
        int n = neq;
        // A zero-length interval leaves y untouched and evaluates nothing, not even f.
        if (tout == t) {
            return;
        }
        // tdir carries the direction, so the step-size logic works on absolute values and
        // integrating backwards in time needs no separate path.
        double tdir = (tout > t ? 1.0 : -1.0);
        // dif[j] holds the backward differences of y scaled to the current step; rows up to k + 1
        // are used.
        double[][] dif = new double[MAXK + 2][n];
        double[] f0 = new double[n];
        double[] ynew = new double[n];
        double[] pred = new double[n];
        double[] psi = new double[n];
        double[] difkp1 = new double[n];
        double[] rhs = new double[n];
        double[] work = new double[n];
        double[] wt = new double[n];

        caller.f(n, t, y, f0);
        // The Jacobian of the previous call is kept until the Newton iteration fails with it.
        boolean jCurrent = (jacRows == null);
        if (jCurrent) {
            evaluateJacobian(t, y, work);
        }

        // Initial step: the first order error h^2/2 * y'' with y'' = J * f0 made equal to half
        // the tolerance, and no longer than the interval.
        setWeights(y, y, wt);
        // y'' is estimated as J times f0, the change of f along the solution, leaving out any
        // explicit dependence of f on t.
        multiplyJacobian(f0, work);
        double ypp = norm(work, wt);
        double hmax = Math.abs(tout - t);
        // Setting h^2/2 times the norm of y'' equal to 1/2 gives h = sqrt(1/norm). For example, a
        // weighted norm of 4 gives a first step of 0.5, cut to the interval if the interval is
        // shorter. A zero norm takes the whole interval.
        double absh = (ypp > 0.0 ? Math.min(hmax, Math.sqrt(1.0 / ypp)) : hmax);
        // hmin is sixteen units in the last place of t, a step that still moves t by a measurable
        // amount.
        double hmin = 16.0 * Math.ulp(t);
        absh = Math.max(absh, hmin);
        double h = tdir * absh;
        int k = 1;
        for (int i = 0; i < n; i++) {
            // The first difference is h times the slope, the order 1 prediction of the change over
            // the first step.
            dif[0][i] = h * f0[i];
        }
        double hinvGak = h / G[k];
        // nconhk counts the steps accepted since h or k last changed. It is reset wherever either
        // one changes, and it gates the step and order increase at the end of the loop.
        int nconhk = 0;
        factor(hinvGak);
        double rate = 0.0;
        // rate is the observed contraction factor of the Newton corrections. It persists across
        // attempts and steps, so a first iteration can be accepted on the strength of earlier
        // convergence.
        boolean haveRate = false;
        int steps = 0;
        boolean done = false;

        while (!done) {
            // hmin is recomputed each step because the spacing of doubles grows with the size of
            // t.
            hmin = 16.0 * Math.ulp(t);
            double abslast = absh;
            absh = Math.min(hmax, Math.max(hmin, absh));
            // Stretch the step to reach tout when it is within 10%.
            if (1.1 * absh >= Math.abs(tout - t)) {
                absh = Math.abs(tout - t);
                done = true;
            }
            h = tdir * absh;
            // The differences and the Newton matrix both depend on h, so any change of step length
            // must rescale the one and refactor the other.
            if (absh != abslast) {
                rescale(dif, k, absh / abslast);
                hinvGak = h / G[k];
                nconhk = 0;
                factor(hinvGak);
            }
            // The limit counts the steps the loop starts; retries within one step do not count.
            if (++steps > maxSteps) {
                throw new Exception("LSODE: " + maxSteps + " steps taken before reaching t = " + tout
                    + " (at t = " + t + ")");
            }

            // Take one step, retrying with a smaller step or a new Jacobian on failure.
            boolean noFailures = true;
            double tnew, err;
            while (true) {
                boolean gotYnew = false;
                // When done, tnew is set to exactly tout and h is recomputed from it, so rounding
                // in t + h cannot miss tout.
                tnew = (done ? tout : t + h);
                h = tnew - t;
                while (!gotYnew) {
                    // Predicts y from the sum of the first k differences and forms psi, the
                    // weighted history term of the corrector equation. difkp1 collects the Newton
                    // corrections and starts at zero.
                    for (int i = 0; i < n; i++) {
                        double sum = 0.0, psiSum = 0.0;
                        for (int j = 0; j < k; j++) {
                            sum += dif[j][i];
                            psiSum += dif[j][i] * G[j + 1];
                        }
                        pred[i] = y[i] + sum;
                        psi[i] = psiSum / G[k];
                        ynew[i] = pred[i];
                        difkp1[i] = 0.0;
                    }
                    setWeights(y, ynew, wt);
                    // A correction below about a hundred rounding units of the weighted size of
                    // ynew counts as converged outright.
                    double minnrm = 100.0 * Math.ulp(1.0) * norm(ynew, wt);
                    boolean tooSlow = false;
                    double oldnrm = 0.0;
                    for (int iter = 1; iter <= MAXIT; iter++) {
                        caller.f(n, tnew, ynew, rhs);
                        for (int i = 0; i < n; i++) {
                            // Forms the Newton residual in difference form: h/G(k) times f(tnew,
                            // ynew), minus psi and minus the correction so far. Solving this with
                            // M = I - h/G(k) * J gives the next correction.
                            rhs[i] = hinvGak * rhs[i] - (psi[i] + difkp1[i]);
                        }
                        backSubstitute(rhs, work);
                        double newnrm = norm(rhs, wt);
                        for (int i = 0; i < n; i++) {
                            difkp1[i] += rhs[i];
                            ynew[i] = pred[i] + difkp1[i];
                        }
                        // A NaN norm is treated as divergence, so the attempt goes on to the
                        // Jacobian refresh or the step cut.
                        if (Double.isNaN(newnrm)) {
                            tooSlow = true;
                            break;
                        }
                        if (newnrm <= minnrm) {
                            gotYnew = true;
                            break;
                        }
                        else if (iter == 1) {
                            // With no rate measured yet, the first iteration can be accepted only
                            // by the minnrm test.
                            if (!haveRate) {
                                rate = 0.0;
                            }
                            else if (newnrm * rate / (1.0 - rate) <= 0.05) {
                                gotYnew = true;
                                break;
                            }
                        }
                        else if (newnrm > 0.9 * oldnrm) {
                            tooSlow = true;
                            break;
                        }
                        else {
                            // For example, norms of 1.0 and then 0.4 give a ratio of 0.4. With an
                            // old rate of 0.3, the max with 0.27 keeps 0.4, and the estimate 0.4 *
                            // 0.4 / 0.6, about 0.27, passes the 0.5 test.
                            rate = Math.max(0.9 * rate, newnrm / oldnrm);
                            haveRate = true;
                            double errit = newnrm * rate / (1.0 - rate);
                            if (errit <= 0.5) {
                                gotYnew = true;
                                break;
                            }
                            else if (iter == MAXIT || 0.5 < errit * Math.pow(rate, MAXIT - iter)) {
                                tooSlow = true;
                                break;
                            }
                        }
                        oldnrm = newnrm;
                    }
                    if (tooSlow) {
                        // A fresh Jacobian first, then smaller steps.
                        if (!jCurrent) {
                            // evaluateJacobian needs a zeroed work array, and work may still hold
                            // earlier scratch values.
                            java.util.Arrays.fill(work, 0.0);
                            // The new Jacobian is taken at the starting point (t, y), not at the
                            // failed prediction.
                            evaluateJacobian(t, y, work);
                            jCurrent = true;
                        }
                        else if (absh <= hmin) {
                            throw new Exception("LSODE: the corrector failed to converge at t = " + t);
                        }
                        else {
                            abslast = absh;
                            // Cuts the step to 30%, not below hmin, and clears done, since the
                            // shorter step no longer reaches tout.
                            absh = Math.max(0.3 * absh, hmin);
                            h = tdir * absh;
                            done = false;
                            tnew = t + h;
                            rescale(dif, k, absh / abslast);
                            hinvGak = h / G[k];
                            nconhk = 0;
                        }
                        // Refactors after either remedy; the enclosing loop then redoes the
                        // prediction from scratch.
                        factor(hinvGak);
                    }
                }

                // difkp1 is now the backward difference of order k+1 of ynew.
                err = norm(difkp1, wt) / (k + 1);
                if (err <= 1.0) {
                    break;
                }
                if (absh <= hmin) {
                    throw new Exception("LSODE: the error test failed with the smallest step at t = " + t);
                }
                abslast = absh;
                if (noFailures) {
                    noFailures = false;
                    // On the first failure, the step is scaled by 0.833 * (1/err)^(1/(k+1)), but
                    // by no less than 0.1. For example, k = 1 and err = 4 give 0.833 * 0.5, about
                    // 0.42 of the old step.
                    double hopt = absh * Math.max(0.1, 0.833 * Math.pow(1.0 / err, 1.0 / (k + 1)));
                    if (k > 1) {
                        for (int i = 0; i < n; i++) {
                            // Estimates the error the order below would have made from its own
                            // highest difference. The order drops if that allows a larger step,
                            // though never larger than the failed one.
                            work[i] = dif[k - 1][i] + difkp1[i];
                        }
                        double errkm1 = norm(work, wt) / k;
                        double hkm1 = absh * Math.max(0.1, 0.769 * Math.pow(1.0 / errkm1, 1.0 / k));
                        if (hkm1 > hopt) {
                            hopt = Math.min(absh, hkm1);
                            k--;
                        }
                    }
                    absh = Math.max(hmin, hopt);
                }
                else {
                    // Later failures within the same step simply halve it.
                    absh = Math.max(hmin, 0.5 * absh);
                }
                h = tdir * absh;
                // A step that has shrunk can no longer be the one that lands on tout.
                if (absh < abslast) {
                    done = false;
                }
                tnew = t + h;
                rescale(dif, k, absh / abslast);
                hinvGak = h / G[k];
                nconhk = 0;
                factor(hinvGak);
            }

            // Accept the step: update the differences and the state.
            for (int i = 0; i < n; i++) {
                // Updates the differences for the accepted ynew. The order k difference becomes
                // the correction and the order k+1 row gets its change. The backward sum then
                // rebuilds the lower orders, leaving dif[k + 1] ready for the order-raise test.
                dif[k + 1][i] = difkp1[i] - dif[k][i];
                dif[k][i] = difkp1[i];
            }
            for (int j = k - 1; j >= 0; j--) {
                for (int i = 0; i < n; i++) {
                    dif[j][i] += dif[j + 1][i];
                }
            }
            t = tnew;
            System.arraycopy(ynew, 0, y, 0, n);
            // The Jacobian now belongs to an earlier point, so the next Newton failure will
            // refresh it before cutting the step.
            jCurrent = false;
            if (done) {
                break;
            }

            // After k+2 steps with the same step and order, look for a larger step at an
            // order one lower, the same, or one higher.
            nconhk = Math.min(nconhk + 1, MAXK + 2);
            if (nconhk >= k + 2) {
                // Each candidate step is absh divided by a safety factor times err^(1/order). The
                // factors 1.2, 1.3 and 1.4 favour the current order, and a divisor of 0.1 or less
                // caps growth at tenfold. For example, err = 0.008 at k = 2 gives 1.2 * 0.2 =
                // 0.24, so hopt is about 4.2 * absh.
                double temp = 1.2 * Math.pow(err, 1.0 / (k + 1));
                double hopt = (temp > 0.1 ? absh / temp : 10.0 * absh);
                int kopt = k;
                if (k > 1) {
                    temp = 1.3 * Math.pow(norm(dif[k - 1], wt) / k, 1.0 / k);
                    double hkm1 = (temp > 0.1 ? absh / temp : 10.0 * absh);
                    if (hkm1 > hopt) {
                        hopt = hkm1;
                        kopt = k - 1;
                    }
                }
                if (k < MAXK) {
                    temp = 1.4 * Math.pow(norm(dif[k + 1], wt) / (k + 2), 1.0 / (k + 2));
                    double hkp1 = (temp > 0.1 ? absh / temp : 10.0 * absh);
                    if (hkp1 > hopt) {
                        hopt = hkp1;
                        kopt = k + 1;
                    }
                }
                // Only an increase is applied. The order changes together with the step, and the
                // step is capped at the full interval length hmax.
                if (hopt > absh) {
                    hopt = Math.min(hopt, hmax);
                    k = kopt;
                    rescale(dif, k, hopt / absh);
                    absh = hopt;
                    h = tdir * absh;
                    hinvGak = h / G[k];
                    nconhk = 0;
                    factor(hinvGak);
                }
            }
        }
    }

    /**
     * Frees the work arrays.
     */
    public void cleanup() {
        // With jacRows null, the next call of solve evaluates a fresh Jacobian.
        jacRows = null;
        jacValues = null;
        lRows = uRows = null;
        lValues = uValues = null;
        uDiagonal = null;
    }

    /** Sets the reciprocal error weights 1 / (rtol * max(|y|, |ynew|) + atol). */
    private void setWeights(double[] y, double[] ynew, double[] wt) {
        for (int i = 0; i < neq; i++) {
            double scale = rtol * Math.max(Math.abs(y[i]), Math.abs(ynew[i])) + atol;
            // The MIN_NORMAL floor keeps the weight finite when atol and the component are both
            // zero. For example, rtol = 1e-3, atol = 1e-6 and a y of 2 give a weight of 1 /
            // 0.002001.
            wt[i] = 1.0 / Math.max(scale, Double.MIN_NORMAL);
        }
    }

    /** Returns the weighted root mean square norm. */
    private double norm(double[] v, double[] wt) {
        double sum = 0.0;
        for (int i = 0; i < neq; i++) {
            double x = v[i] * wt[i];
            sum += x * x;
        }
        // Dividing by neq makes this a root mean square, so 1.0 means one tolerance per component
        // on average, whatever the system size.
        return Math.sqrt(sum / neq);
    }

    /**
     * Gets the Jacobian at (t, y) from the caller, column by column, keeping the
     * nonzero entries. pd is a work array of neq zeros, returned zeroed.
     */
    private void evaluateJacobian(double t, double[] y, double[] pd) {
        int n = neq;
        jacRows = new int[n][];
        jacValues = new double[n][];
        // rows is scratch space reused for every column and is large enough for a full column.
        int[] rows = new int[n];
        for (int j = 0; j < n; j++) {
            // The caller gets the 1-based column number j + 1 and fills pd. Only the entries found
            // nonzero are copied out and reset, which is why pd must arrive all zero.
            caller.jac(n, t, y, j + 1, pd);
            int count = 0;
            for (int i = 0; i < n; i++) {
                if (pd[i] != 0.0) {
                    rows[count++] = i;
                }
            }
            jacRows[j] = new int[count];
            jacValues[j] = new double[count];
            for (int e = 0; e < count; e++) {
                jacRows[j][e] = rows[e];
                jacValues[j][e] = pd[rows[e]];
                pd[rows[e]] = 0.0;
            }
        }
    }

    /** Sets product to J * v. */
    private void multiplyJacobian(double[] v, double[] product) {
        java.util.Arrays.fill(product, 0.0);
        for (int j = 0; j < neq; j++) {
            // product is accumulated column by column rather than assigned, which is why it is
            // zeroed first.
            for (int e = jacRows[j].length - 1; e >= 0; e--) {
                product[jacRows[j][e]] += jacValues[j][e] * v[j];
            }
        }
    }

    /**
     * Factors M = I - c * J into L (unit lower) and U by rows, without pivoting,
     * eliminating in increasing column order with fill-in. A zero pivot (a singular
     * matrix) is not reported; the Newton iteration then fails and the step is cut.
     */
    private void factor(double c) {
        int n = neq;
        // M by rows
        int[] rowCounts = new int[n];
        for (int j = 0; j < n; j++) {
            for (int e = jacRows[j].length - 1; e >= 0; e--) {
                rowCounts[jacRows[j][e]]++;
            }
        }
        int[][] mCols = new int[n][];
        double[][] mValues = new double[n][];
        for (int i = 0; i < n; i++) {
            mCols[i] = new int[rowCounts[i]];
            mValues[i] = new double[rowCounts[i]];
            rowCounts[i] = 0;
        }
        for (int j = 0; j < n; j++) {
            for (int e = jacRows[j].length - 1; e >= 0; e--) {
                int i = jacRows[j][e];
                mCols[i][rowCounts[i]] = j;
                mValues[i][rowCounts[i]++] = -c * jacValues[j][e];
            }
        }
        lRows = new int[n][];
        lValues = new double[n][];
        uRows = new int[n][];
        uValues = new double[n][];
        uDiagonal = new double[n];
        double[] w = new double[n];
        int[] mark = new int[n];
        java.util.Arrays.fill(mark, -1);
        int[] pattern = new int[n];
        // pending holds the lower columns of row i still to be eliminated, smallest first, so
        // fill-in that lands below i is also eliminated in turn.
        PriorityQueue pending = new PriorityQueue();
        for (int i = 0; i < n; i++) {
            int count = 0;
            // mark[j] == i flags j as already in the pattern of row i, so w[j] is zeroed only when
            // j first appears. The marks need no clearing between rows because i changes. The
            // diagonal always starts at 1.0.
            mark[i] = i;
            w[i] = 1.0;
            pattern[count++] = i;
            for (int e = 0; e < mCols[i].length; e++) {
                int j = mCols[i][e];
                if (mark[j] != i) {
                    mark[j] = i;
                    w[j] = 0.0;
                    pattern[count++] = j;
                    // A column below i enters pending only when it first appears, so each one is
                    // eliminated once.
                    if (j < i) {
                        pending.add(new Integer(j));
                    }
                }
                w[j] += mValues[i][e];
            }
            while (!pending.isEmpty()) {
                int kk = ((Integer)pending.poll()).intValue();
                // The multiplier is the L entry of row i in column kk. uDiagonal[kk] comes from an
                // earlier row, which is why the rows must be processed in order.
                double multiplier = w[kk] / uDiagonal[kk];
                w[kk] = multiplier;
                int[] cols = uRows[kk];
                double[] values = uValues[kk];
                for (int e = 0; e < cols.length; e++) {
                    int j = cols[e];
                    if (mark[j] != i) {
                        mark[j] = i;
                        w[j] = 0.0;
                        pattern[count++] = j;
                        if (j < i) {
                            pending.add(new Integer(j));
                        }
                    }
                    // Subtracting a multiple of U row kk can create new entries. Those below i
                    // join pending, and they are all above kk, since uRows[kk] holds only columns
                    // past kk.
                    w[j] -= multiplier * values[e];
                }
            }
            int lCount = 0;
            for (int e = 0; e < count; e++) {
                if (pattern[e] < i) {
                    lCount++;
                }
            }
            lRows[i] = new int[lCount];
            lValues[i] = new double[lCount];
            // The pattern always contains i itself, so count - lCount - 1 is the number of entries
            // above the diagonal.
            uRows[i] = new int[count - lCount - 1];
            uValues[i] = new double[count - lCount - 1];
            int l = 0, u = 0;
            for (int e = 0; e < count; e++) {
                int j = pattern[e];
                if (j < i) {
                    lRows[i][l] = j;
                    lValues[i][l++] = w[j];
                }
                else if (j > i) {
                    uRows[i][u] = j;
                    uValues[i][u++] = w[j];
                }
            }
            // The pivot is whatever is left on the diagonal after elimination; for example, a row
            // with no lower entries keeps 1 - c * J(i,i).
            uDiagonal[i] = w[i];
        }
    }

    /** Solves M x = b in place in b, with the factors from factor. */
    private void backSubstitute(double[] b, double[] work) {
        int n = neq;
        // Forward substitution with the unit lower factor; the entries of b before i already hold
        // solved values when row i uses them.
        for (int i = 0; i < n; i++) {
            double sum = b[i];
            for (int e = lRows[i].length - 1; e >= 0; e--) {
                sum -= lValues[i][e] * b[lRows[i][e]];
            }
            b[i] = sum;
        }
        // Back substitution runs from the last row upward, so every U entry refers to a component
        // that is already solved.
        for (int i = n - 1; i >= 0; i--) {
            double sum = b[i];
            for (int e = uRows[i].length - 1; e >= 0; e--) {
                sum -= uValues[i][e] * b[uRows[i][e]];
            }
            b[i] = sum / uDiagonal[i];
        }
    }

    /**
     * Changes the backward differences dif[0..k-1] from step h to step ratio * h
     * (dif * R * U, with R(i,j) = prod_{m=1..i} (m-1-j*ratio)/m and U the same
     * with ratio 1).
     */
    private void rescale(double[][] dif, int k, double ratio) {
        // A ratio of 1 is the identity, so the k by k products are skipped.
        if (ratio == 1.0) {
            return;
        }
        double[][] r = new double[k][k];
        double[][] u = new double[k][k];
        for (int j = 0; j < k; j++) {
            double rProduct = 1.0, uProduct = 1.0;
            for (int i = 0; i < k; i++) {
                // For example, with k = 2 and ratio 0.5, column 0 of r is (-0.5, -0.5 * 0.5 / 2 =
                // -0.125) and column 0 of u is (-1, 0).
                rProduct *= (i - (j + 1) * ratio) / (i + 1);
                uProduct *= (double)(i - (j + 1)) / (i + 1);
                r[i][j] = rProduct;
                u[i][j] = uProduct;
            }
        }
        double[][] ru = new double[k][k];
        for (int i = 0; i < k; i++) {
            for (int j = 0; j < k; j++) {
                double sum = 0.0;
                for (int m = 0; m < k; m++) {
                    sum += r[i][m] * u[m][j];
                }
                ru[i][j] = sum;
            }
        }
        double[] row = new double[k];
        // Each component's k differences are multiplied by RU into a scratch row first, since
        // every new difference depends on all of the old ones.
        for (int i = 0; i < neq; i++) {
            for (int j = 0; j < k; j++) {
                double sum = 0.0;
                for (int m = 0; m < k; m++) {
                    sum += dif[m][i] * ru[m][j];
                }
                row[j] = sum;
            }
            for (int j = 0; j < k; j++) {
                dif[j][i] = row[j];
            }
        }
    }
}
