package gov.zenleza.trim.fate;

import gov.zenleza.trim.fate.lsode.LSODE;
import gov.zenleza.trim.fate.lsode.LSODECaller;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;

/**
 * JacSourcesDynamic prepares an LSODE solver for unsteady flow simulation.
 */
public class JacSourcesDynamic extends JacSources {

    /**
     * Creates a new JacSourcesDynamic, and initializes it with the given
     * Jacobian columns and tolerances.
     *
     * @param matrix the matrix
     * @throws TRIMException thrown if the solver cannot be set up, or there was insufficient memory to initialize the solver
     */
    public JacSourcesDynamic(MatrixColumn[] matrix, int nonzeroCellCt,
                             double absoluteTolerance, double relativeTolerance,
                             int maxIterations)
        throws TRIMException {
        // The superclass builds the matrix and source vector, and their handles are passed to
        // initialize below.
        super(matrix);
        DebugHelper.debugAssert(matrixPointer!=0L);
        DebugHelper.debugAssert(sourcePointer!=0L);
        structurePointer =
            initialize(matrix.length, nonzeroCellCt, absoluteTolerance,
                       relativeTolerance, maxIterations, matrixPointer,
                       sourcePointer);
        // A negative return is an error code rather than a handle.
        if (structurePointer<0L) {
            throw new TRIMException(getErrorMessage((int)structurePointer));
        }
    }

    /**
     * Unknown codes trip a debug assertion and return "Unknown error".
     */
    private String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case INSUFFICIENT_MEMORY:
                return "Insufficient memory to solve differential equations.";
            case DID_NOT_REACH_SPECIFIED_TIME:
                return "LSODE stopped prematurely.";
            default:
                DebugHelper.debugAssert(false, "errorCode = " + errorCode);
                break;
        }
        return "Unknown error";
    }

    /**
     * Finalizes this Jac, freeing the resources held by the solver.
     */
    protected void finalize() throws Throwable {
        // The matrix and source vector are released first, and then the solver.
        super.finalize();

        cleanup();
    }

    /**
     * Releases the solver.
     *
     * Call this method
     * to terminate the solver of a dynamic TRIM simulation while
     * allowing TRIM to continue executing.
     */
    public void cleanup() {
        // After this, structurePointer is 0, so solve's assertion fails until a new instance is
        // made.
        c_cleanup(structurePointer);
        structurePointer = 0L;
    }

    /**
     * Sets up LSODE on y' = J * y + s, with J and s as they stand when it calls
     * back. Returns a positive handle, or INSUFFICIENT_MEMORY.
     */
    private long initialize(int size, int nonzeroCellCount,
                                   double absoluteTolerance,
                                   double relativeTolerance,
                                   int maxIterations,
                                   long matrix,
                                   long source) throws TRIMException {
        try {
            lsode = new LSODE(new LSODECaller() {
                public void f(int equationCt, double t, double[] y, double[] ydot) {
                    System.arraycopy(sources, 0, ydot, 0, equationCt);
                    for (int column = equationCt-1; column>=0; --column) {
                        int[] rows = entryRows[column];
                        for (int entry = (rows==null) ? -1 : rows.length-1; entry>=0; --entry) {
                            ydot[rows[entry]] += entryValues[column][entry] * y[column];
                        }
                    }
                }
                public void jac(int equationCt, double t, double[] y, int j, double[] pd) {
                    int[] rows = entryRows[j-1];
                    for (int entry = (rows==null) ? -1 : rows.length-1; entry>=0; --entry) {
                        pd[rows[entry]] = entryValues[j-1][entry];
                    }
                }
            }, size, nonzeroCellCount, absoluteTolerance, relativeTolerance, maxIterations);
        }
        catch (OutOfMemoryError e) {
            return INSUFFICIENT_MEMORY;
        }
        catch (Exception e) {
            throw new TRIMException(e.getMessage());
        }
        return 1L;
    }

    private void c_cleanup(long structure) {
        if (lsode!=null) {
            lsode.cleanup();
            lsode = null;
        }
    }

    private LSODE lsode;

    /**
     * Lock that serializes solve calls on this instance. It is package-visible, so other
     * code can hold it as well.
     */
    Object inUseFlag = new Object();
    private long structurePointer;

    static final int INSUFFICIENT_MEMORY = -100;
    static final int DID_NOT_REACH_SPECIFIED_TIME= -101;

    /**
     * Uses LSODE to solve the dynamic flow of units between compartments
     * over a time step.
     *
     * @param initialTime the time at which the simulation is at initially
     * @param tout the time at the end of the time step
     * @param y an array of size n that contains the initial amount of each chemical in each compartment
     * @throws TRIMException if the solver reports an error
     */
    public void solve(double initialTime, double tout, double[] y)
        throws TRIMException {
        // Requires a successful initialize and no cleanup since.
        DebugHelper.debugAssert(structurePointer>0L);
        int result;
        synchronized (inUseFlag) {
            result = solve_c(initialTime, tout, y, structurePointer);
        }
        // Only negative results are errors. Zero and positive results return normally.
        if (result<0) {
            throw new TRIMException(getErrorMessage(result));
        }
    }

    /**
     * Advances y from initialTime to tout. Returns 0, or an error code.
     */
    private int solve_c(double initialTime, double tout, double[] y,
                               long structure)
        throws TRIMException {
        try {
            lsode.solve(initialTime, tout, y);
        }
        catch (OutOfMemoryError e) {
            return INSUFFICIENT_MEMORY;
        }
        catch (Exception e) {
            return DID_NOT_REACH_SPECIFIED_TIME;
        }
        return 0;
    }
}
