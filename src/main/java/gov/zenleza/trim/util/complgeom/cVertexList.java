/*
 * Keeps the vertices in a ring, with a count, in the form that cPolygoni walks.
 */
package gov.zenleza.trim.util.complgeom;

/**
 * A circular, doubly linked list of polygon vertices in input order.
 */
public class cVertexList {
	/** The first vertex, or null while the list is empty. */
	public cVertex head;

	/** The number of vertices. */
	public int n;

	public cVertexList() {
	}

	/**
	 * Appends a vertex with the given integer coordinates after the last one.
	 */
	public void SetVertex(long x, long y) {
		cVertex vertex = new cVertex(x, y);
		if (head == null) {
			vertex.next = vertex;
			vertex.prev = vertex;
			head = vertex;
		}
		else {
			// The new vertex goes between the last one, head.prev, and head, so head stays first
			// and the ring stays closed; a lone vertex points to itself.
			vertex.next = head;
			vertex.prev = head.prev;
			head.prev.next = vertex;
			head.prev = vertex;
		}
		n++;
	}
}
