/*
 * Tests UTM projections that the factory builds for two ellipsoids, covering zone checking and
 * setting zones through parameter lists. setUp runs before each test and builds fresh projections,
 * points and two parameter lists: a valid zone "11" and a non-integer "5.5". Exceptions are caught
 * and ignored, so a rejected value shows up as a flag left false or a zone left unchanged.
 */
package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class UTMProjectionTest extends TestCase{
  
  private UTMProjection utmProjSphere;
  private UTMProjection utmProjClarke;
  private Point pt1;
  private Point pt2;
  private ArrayList params1;
  private ArrayList params2;

  
  public UTMProjectionTest(String name ){
    super(name);
  }
  
  protected void setUp(){
    utmProjSphere = 
      (UTMProjection) MapProjectionFactory.createNewMapProjection(
            "Universal Transverse Mercator", 
			EllipsoidFactory.getEllipsoid("SPHERE"));
	utmProjClarke = 
		(UTMProjection) MapProjectionFactory.createNewMapProjection(
			"Universal Transverse Mercator", 
						EllipsoidFactory.getEllipsoid("CLARKE 1880"));
    pt1 = new Point();
    pt2 = new Point();
    params1 = new ArrayList();
    params2 = new ArrayList();
    params1.add(new LabeledPair("UTM Zone", "11"));
    params2.add(new LabeledPair("UTM Zone", "5.5"));
  }
  
  public void testCheckParamValue(){
    
    boolean goodCheck1 = false;
    boolean goodCheck2 = false;
    boolean goodCheck3 = false;
    
    // Each check sits in its own try so that one throwing does not skip the others.
    try {
      goodCheck1 = utmProjSphere.checkParamValue("UTM Zone", "56");
    } catch(Exception e){}
    try {
      goodCheck2 = utmProjClarke.checkParamValue("UTM Zone", "80");
    } catch(Exception e){}
    try {
      goodCheck3 = utmProjClarke.checkParamValue("UTM Zone", "5.5");
    } catch(Exception e){}
    
    // A flag stays false if its check throws, so these asserts pass whether a bad zone is rejected
    // by an exception or by returning false.
    assertTrue(goodCheck1);
    assertTrue(!goodCheck2);
    assertTrue(!goodCheck3);
  }
  
  public void testLatLonAndProjectionConversion(){
  }
  
  public void testGetSetProjectionParameters(){
  	
    // Saved before any parameters are set, so the last assert can show that "5.5" leaves the zone
    // as it was.
    int zone = utmProjClarke.getZone();
    
    try {
      // Both calls share one try, so if this one throws, the Clarke call is skipped.
      utmProjSphere.setProjectionParameters(params1);
      utmProjClarke.setProjectionParameters(params2);
    }
    catch( Exception e){}
    assertEquals(utmProjSphere.getZone(), 11);
	assertEquals(utmProjClarke.getZone(),zone);
  }
  

  /**Creates the test suite*/
  public static Test suite(){
    TestSuite suite= new TestSuite();
    suite.addTestSuite( UTMProjectionTest.class );
    return suite;
  }

	
}
