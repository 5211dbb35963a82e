/*
 * JUnit 3 test that copies each field of a point built as (10, 20, METERS) into a default point
 * through the setters and checks the copies, expecting 0 as the METERS code. suite() exposes the
 * class to suite-based runners.
 */
package gov.zenleza.mims.cse.parameter.grid;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PointTest extends TestCase
{

    private Point p1;
    private Point p2;

    public PointTest(String name)
    {
        super(name);
    }

    public void setUp()
    {
        p1= new Point(10,20,Point.METERS);
        p2=new Point();

    }

    public void testGetSet()
    {
        p2.setX(p1.getX());
        p2.setY(p1.getY());
        p2.setUnits(p1.getUnits());

        Assert.assertEquals(p2.getX(),10,.001);
        Assert.assertEquals(p2.getY(),20,.001);
        Assert.assertEquals(p2.getUnits(),0);
    }

    public static Test suite()
    {
        TestSuite suite = new TestSuite();
        suite.addTestSuite(PointTest.class);

        return suite;
    }
}
