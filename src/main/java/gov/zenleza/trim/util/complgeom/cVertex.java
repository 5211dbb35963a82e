/*
 * Only code in this package can construct a vertex; cVertexList.SetVertex links its next and prev.
 */
package gov.zenleza.trim.util.complgeom;

/**
 * A vertex of a cVertexList: its integer point and its neighbours in the
 * circular list.
 */
public class cVertex {
	public cPointi v;
	public cVertex next, prev;

	cVertex(long x, long y) {
		v = new cPointi(x, y);
	}
}
