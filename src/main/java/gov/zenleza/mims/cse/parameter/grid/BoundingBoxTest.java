/*
 * Checks the corner getters and setters of BoundingBox using two meter points at (10,10) and
 * (20,20). setUp builds one box through the two-corner constructor and one empty box. testGetSet
 * reads the first box back and fills the second through its setters.
 */
package gov.zenleza.mims.cse.parameter.grid;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * test class for BoundingBox
 */

public class BoundingBoxTest extends TestCase
{
	private Point p1;
	private Point p2;
	private BoundingBox bbox1;
	private BoundingBox bbox2;


	public BoundingBoxTest(String name) {
		super(name);
	}
  public void setUp()
  {
    this.p1 = new Point(10.0,10.0,Point.METERS);
    this.p2 = new Point(20.0,20.0,Point.METERS);
		
    try
    {
      // Both points use METERS, so the constructor does not throw; a units mismatch would end in
      // assertTrue(false).
      this.bbox1 = new BoundingBox(p1,p2);
      Assert.assertTrue(true);
    }
    catch (Exception e)
    {
      Assert.assertTrue(false);
    }
    
    // The no-arg constructor leaves every corner null until the setters run.
    bbox2 = new BoundingBox();
  } // setUp()
  
  public void testGetSet()
  {
  	Point ll = bbox1.getLowerLeft();
		Point ur = bbox1.getUpperRight();
		Assert.assertEquals(ll,p1);
    Assert.assertEquals(ur,p2);
    
    // The setters store the given points directly, without the units check or the derived
    // upper-left and lower-right corners of the two-corner constructor.
    bbox2.setLowerLeft(p1);
    bbox2.setUpperRight(p2);
    
    Assert.assertEquals(bbox2.getLowerLeft().getX(),10.0,0.001);
    Assert.assertEquals(bbox2.getLowerLeft().getY(),10.0,0.001);
    
    Assert.assertEquals(bbox2.getUpperRight().getX(),20.0,0.001);
    Assert.assertEquals(bbox2.getUpperRight().getY(),20.0,0.001);
    
  } // testGetSet()
  
	public static Test suite() {
		TestSuite suite = new TestSuite();
		suite.addTestSuite(BoundingBoxTest.class);
		return suite;
	}
} // BoundingBoxTest
