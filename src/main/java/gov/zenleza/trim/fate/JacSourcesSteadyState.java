package gov.zenleza.trim.fate;

import gov.zenleza.trim.util.TRIMException;

/**
 * JacSourcesSteadyState solves the steady-state linear system natively.
 */
public class JacSourcesSteadyState extends JacSources {
    JacSourcesSteadyState(MatrixColumn[] matrix) throws TRIMException {
        super(matrix);
    }

    /**
     * Solves the linear system.
     *
     * @param tolerance the allowable relative error in the final solution (target value)
     * @param maxIterations the maximum number of times the solver calculates a predicted amount
     * @param relaxationParameter the relaxation parameter for the solver
     * @param predictedConservedUnits the first estimate of the amount of each chemical in each compartment
     * @return the number of columns in the solution, as reported by the solver
     */
    int solve(double tolerance, int maxIterations, double relaxationParameter,
              double[] predictedConservedUnits)
        throws TRIMException {
        // The native count is returned unchanged once the NaN check passes.
        int columnsInSolution = solve(matrixPointer, sourcePointer,
                                      tolerance, maxIterations,
                                      relaxationParameter,
                                      predictedConservedUnits);
        // A single NaN anywhere fails the whole solve.
        for (int i=predictedConservedUnits.length-1; i>=0; --i) {
            if (Double.isNaN(predictedConservedUnits[i])) {
                throw new TRIMException("The solver produced not-a-numbers while attempting to find the solution.");
            }
        }
        return columnsInSolution;
    }

    private native int solve(long matrix, long source, double tolerance,
                             int maxIterations, double relaxationParameter,
                             double[] predictedConservedUnits)
        throws TRIMException;
}
