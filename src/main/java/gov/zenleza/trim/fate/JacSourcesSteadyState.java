package gov.zenleza.trim.fate;

import gov.zenleza.trim.util.TRIMException;

/**
 * JacSourcesSteadyState solves the steady-state linear system J * y + s = 0.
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
     * @throws TRIMException if the solution does not converge within maxIterations
     */
    int solve(double tolerance, int maxIterations, double relaxationParameter,
              double[] predictedConservedUnits)
        throws TRIMException {
        // The solver's count is returned unchanged once the NaN check passes.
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

    /**
     * Solves J * y = -s by successive over-relaxation, starting from the given
     * amounts, over the columns with a nonzero diagonal; the other columns, and
     * their rows, are left out and set to zero. Stops when no amount changes by
     * more than tolerance times the largest amount.
     *
     * @return the number of columns solved for
     */
    private int solve(long matrix, long source, double tolerance,
                             int maxIterations, double relaxationParameter,
                             double[] predictedConservedUnits)
        throws TRIMException {
        double[] y = predictedConservedUnits;
        int n = y.length;
        boolean[] inSolution = new boolean[n];
        int columnsInSolution = 0;
        for (int column = 0; column<n; column++) {
            inSolution[column] = entryRows[column]!=null && entryValues[column][0]!=0.0;
            if (inSolution[column]) {
                columnsInSolution++;
            }
            else {
                y[column] = 0.0;
            }
        }
        // The off-diagonal entries by rows.
        int[] rowLengths = new int[n];
        for (int column = 0; column<n; column++) {
            for (int entry = inSolution[column] ? entryRows[column].length-1 : 0; entry>0; --entry) {
                rowLengths[entryRows[column][entry]]++;
            }
        }
        int[][] rowColumns = new int[n][];
        double[][] rowValues = new double[n][];
        for (int row = 0; row<n; row++) {
            rowColumns[row] = new int[rowLengths[row]];
            rowValues[row] = new double[rowLengths[row]];
            rowLengths[row] = 0;
        }
        for (int column = 0; column<n; column++) {
            for (int entry = inSolution[column] ? entryRows[column].length-1 : 0; entry>0; --entry) {
                int row = entryRows[column][entry];
                rowColumns[row][rowLengths[row]] = column;
                rowValues[row][rowLengths[row]++] = entryValues[column][entry];
            }
        }
        for (int iteration = 0; iteration<maxIterations; iteration++) {
            double largestChange = 0.0;
            double largestAmount = 0.0;
            for (int row = 0; row<n; row++) {
                if (inSolution[row]) {
                    double sum = -sources[row];
                    for (int entry = rowColumns[row].length-1; entry>=0; --entry) {
                        sum -= rowValues[row][entry] * y[rowColumns[row][entry]];
                    }
                    double change = relaxationParameter * (sum / entryValues[row][0] - y[row]);
                    y[row] += change;
                    largestChange = Math.max(largestChange, Math.abs(change));
                    largestAmount = Math.max(largestAmount, Math.abs(y[row]));
                }
            }
            if (largestChange<=tolerance*largestAmount) {
                return columnsInSolution;
            }
        }
        throw new TRIMException("The steady-state solver did not converge in "
                                + maxIterations + " iterations.");
    }
}
