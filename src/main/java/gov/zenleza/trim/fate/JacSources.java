package gov.zenleza.trim.fate;

import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;

import java.util.Enumeration;

/**
 * JacSources holds a sparse Jacobian matrix, by columns, and a source vector.
 */
class JacSources {

    /**
     * Creates a new JacSources, and initializes it with the given columns of
     * a Jacobian matrix.
     *
     * @param matrix the matrix
     * @throws TRIMException thrown if the matrix cannot be built
     */
    JacSources(MatrixColumn[] matrix) throws TRIMException {
        // One column per MatrixColumn. The handle is released in finalize.
        matrixPointer = createMatrix(matrix.length);
        // Loop over columns of the Jacobian.
        for (int columnIndex = matrix.length-1; columnIndex>=0; --columnIndex) {
            MatrixColumn column = matrix[columnIndex];
            int cellCt = column.getCellCt();
            // A column with no cells never has its length set.
            if (cellCt>0) {
                // Entry 0 of every non-empty column is reserved for the diagonal, so the column
                // needs one slot more than its cell count. Example: column 3 with cells in rows 5
                // and 7 has length 3 and entry rows [3, 5, 7].
                setColumnLength(matrixPointer, columnIndex, cellCt + 1);
                setEntryRow(matrixPointer, columnIndex, 0, columnIndex);
                int position = 1;
                Enumeration e = column.getCells();
                while (e.hasMoreElements()) {
                    MatrixCell cell = (MatrixCell)e.nextElement();
                    setEntryRow(matrixPointer, columnIndex, position++,
                                cell.getRowNumber());
                }
            }
        }
        // The source vector has one entry per matrix column.
        sourcePointer = createVector(matrix.length);
    }

    /**
     * Finalizes this Jac, freeing the resources held by the solver.
     */
    protected void finalize() throws Throwable {
        // Each pointer is zeroed before it is released, so a repeated finalize does not release it
        // twice.
        super.finalize();
        if (matrixPointer!=0L) {
            long pointer = matrixPointer;
            matrixPointer = 0L;
            releaseMatrix(pointer);
        }
        if (sourcePointer!=0L) {
            long pointer = sourcePointer;
            sourcePointer = 0L;
            releaseVector(pointer);
        }
    }

    /**
     * Sets the entry in the given column and entry position to have the given
     * row index.
     *
     * @param columnIndex the matrix column
     * @param entry the matrix entry
     * @param rowIndex the row for the matrix entry
     */
    public void setEntryRow(int columnIndex, int entry, int rowIndex)
        throws TRIMException {
        setEntryRow(matrixPointer, columnIndex, entry, rowIndex);
    }

    /**
     * Sets the matrix entry value.
     *
     * @param columnIndex the column for the desired matrix entry
     * @param rowIndex the row for the desired matrix entry
     * @param value the value for the specified matrix entry
     */
    public void setMatrixValue(int columnIndex, int rowIndex, double value)
        throws TRIMException {
        DebugHelper.debugAssert(matrixPointer!=0L);
        setMatrixValue(matrixPointer, columnIndex, rowIndex, value);
    }


    /**
     * Gets the matrix entry value for the given column and row.
     *
     * @param columnIndex the column for the desired matrix entry
     * @param rowIndex the row for the desired matrix entry
     * @return the value stored in the specified matrix entry
     */
    public double getMatrixValue(int columnIndex, int rowIndex)
        throws TRIMException {
        DebugHelper.debugAssert(matrixPointer!=0L);
        return getElement(matrixPointer,columnIndex,rowIndex);
    }

    /**
     * Sets the value of the source term at the given position to the
     * given value.
     *
     * @param position the position of the desired source
     * @param value the new value of the source
     */
    public void setSourceValue(int position, double value)
        throws TRIMException {
        setSourceValue(sourcePointer, position, value);
    }

    /**
     * Sets all the currently stored source values to zero.
     */
    public void zeroSources() throws TRIMException {
        zeroSources(sourcePointer);
    }

    /**
     * Gets the value of the source term at the given position.
     *
     * @param position the position of the desired source term
     * @return the current value of the specified source term
     */
    public double getSourceValue(int position)
        throws TRIMException {
        return getSourceValue(sourcePointer, position);
    }

    // Storage methods start here. This object holds one matrix and one vector, so a handle
    // only tells whether they are allocated.

    protected long createMatrix(int columnCount) throws TRIMException {
        entryRows = new int[columnCount][];
        entryValues = new double[columnCount][];
        return 1L;
    }
    protected void releaseMatrix(long matrix) throws TRIMException {
        entryRows = null;
        entryValues = null;
    }
    protected void setColumnLength(long matrix, int columnIndex,
                                       int length) throws TRIMException {
        entryRows[columnIndex] = new int[length];
        entryValues[columnIndex] = new double[length];
    }
    protected void setEntryRow(long matrix, int columnIndex, int entry,
                                      int rowIndex) throws TRIMException {
        entryRows[columnIndex][entry] = rowIndex;
    }
    protected void setMatrixValue(long matrix, int columnIndex,
                                         int rowIndex,
                                         double value) throws TRIMException {
        int entry = findEntry(columnIndex, rowIndex);
        if (entry<0) {
            throw new TRIMException("The matrix has no entry in column " + columnIndex
                                    + ", row " + rowIndex + ".");
        }
        entryValues[columnIndex][entry] = value;
    }
    private double getElement(long matrix, int columnIndex,
                                     int rowIndex) throws TRIMException {
        int entry = findEntry(columnIndex, rowIndex);
        return (entry<0) ? 0.0 : entryValues[columnIndex][entry];
    }

    /**
     * Returns the entry position of the given row in the given column, or -1.
     */
    private int findEntry(int columnIndex, int rowIndex) {
        int[] rows = entryRows[columnIndex];
        for (int entry = (rows==null) ? -1 : rows.length-1; entry>=0; --entry) {
            if (rows[entry]==rowIndex) {
                return entry;
            }
        }
        return -1;
    }

    protected long createVector(int size) throws TRIMException {
        sources = new double[size];
        return 1L;
    }
    protected void releaseVector(long vector) throws TRIMException {
        sources = null;
    }
    protected void setSourceValue(long source, int position,
                                         double value) throws TRIMException {
        sources[position] = value;
    }
    protected double getSourceValue(long source, int position)
        throws TRIMException {
        return sources[position];
    }
    private void zeroSources(long source) throws TRIMException {
        java.util.Arrays.fill(sources, 0.0);
    }

    /**
     * The rows and values of the entries of each column (entry 0 is the
     * diagonal), null for a column with no cells; and the source vector.
     */
    int[][] entryRows;
    double[][] entryValues;
    double[] sources;

    /**
     * 0 means not allocated or already released.
     */
    protected long matrixPointer = 0L;
    protected long sourcePointer = 0L;
}
