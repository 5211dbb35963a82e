package gov.zenleza.trim.util.complgeom;

/**
  * Tests the O'Rourke polygon routines: area, point location and
  * center of gravity.
  */
public class SmallTest {
   public static void main(String[] argv) {
		// write the vertices
      cVertexList vertices = new cVertexList();

		new cPointi();

      // The vertices form a counter-clockwise 2 by 2 square, so AreaPoly2 is 8 and the printed
      // area is 4.
      vertices.SetVertex(0L,0L);
      vertices.SetVertex(2L,0L);
      vertices.SetVertex(2L,2L);
      vertices.SetVertex(0L,2L);

	  // create polygon
      cPolygoni poly = new cPolygoni(vertices);

	  // print polygon
      poly.PrintPoly();

	  // print area of polygon
	  System.out.println("Area = " + (0.5*(double)poly.AreaPoly2()));

	  // test points
	  cPointi inPoint = new cPointi (1L, 1L);
	  // One point is chosen for each InPoly1 result: (1,1) is inside, (2,2) is a vertex, (1,2)
	  // lies on the top edge and (3,3) is outside.
	  cPointi vertPoint = new cPointi (2L, 2L);
	  cPointi edgePoint = new cPointi (1L, 2L);
	  cPointi outPoint = new cPointi (3L, 3L);

	  // find if points are in, on edge, or out
	  char cv, ce, ci, co;
	  ci = poly.InPoly1(inPoint);
	  cv = poly.InPoly1(vertPoint);
	  ce = poly.InPoly1(edgePoint);
	  co = poly.InPoly1(outPoint);

	  System.out.println("cv = " + cv + ", ci = " + ci
	    + ", ce = " + ce + ", co= " + co);

	  // find center of gravity of polygon
	  poly.FindCG();
	  // print center of gravity
	  System.out.println("center of gravity = " + poly.CG.x + "," + poly.CG.y);

	} // end main

	// instance data
	private boolean thread    = false;
	private boolean ischain   = false;

    public void clear(){
    }
}
