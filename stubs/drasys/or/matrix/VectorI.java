// Stands in for drasys.or.matrix.VectorI of the OR-Objects library (not available): a read-only vector.
package drasys.or.matrix;

/**
 * A vector of doubles that can be read by index.
 */
public interface VectorI {
    double elementAt(int index);
}
