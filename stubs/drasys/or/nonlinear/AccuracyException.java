// Stands in for drasys.or.nonlinear.AccuracyException of the OR-Objects library (not available).
package drasys.or.nonlinear;

/**
 * Thrown when a numerical method cannot reach the required accuracy.
 */
public class AccuracyException extends Exception {
}
