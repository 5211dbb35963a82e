/*
 * A plain holder that SegSegInt fills with its computed intersection points.
 */
package gov.zenleza.trim.util.complgeom;

/**
 * A point with double coordinates, as computed by the integer routines.
 */
public class cPointd {
	public double x, y;

	public cPointd() {
	}
}
