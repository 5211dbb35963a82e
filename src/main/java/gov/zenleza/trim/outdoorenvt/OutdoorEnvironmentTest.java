/*
 * Builds small outdoor environments from parcels, volume elements, compartments and links, then
 * checks them with JUnit 3. It covers neighbor and sink creation, boundary areas, atmospheric
 * transport rates, cloning, point lookup, volume and boundary-source formulas, and parcel vertex
 * winding. Most tests call createOE, which builds two 2-by-2 boxes 100 high from the Point fields,
 * registers them and links their compartments. It then checks the parent hierarchy and stores the
 * project and scenario in fields that later steps read. Property values are changed by cloning a
 * property with a new value string and passing both to replacePropertyCmd. suite() lists the test
 * methods to run.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.property.ConstDoubleProperty;
import gov.zenleza.trim.property.DoubleProperty;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.Duration;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.complgeom.Point;

import java.util.Calendar;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * JUnit creates a separate instance for each test named in suite(), so the fields below only carry
 * state between helpers inside one test.
 */
public class OutdoorEnvironmentTest extends TestCase
{
    /**
     * The name picks the test method that JUnit runs for this instance, which is how suite()
     * selects each test.
     */
    public OutdoorEnvironmentTest (String name)
    {
        super(name);
    }
    
    /**
     * p1–p4 run counterclockwise around the north box, x 2–4 and y 1.5–3.5; p5–p8 outline the
     * south box, x 0–2 and y 0.5–2.5; both boxes are 2 on a side.
     */
    Point p1 = new Point(2.0,1.5);
    Point p2 = new Point(4.0,1.5);
    Point p3 = new Point(4.0,3.5);
    Point p4 = new Point(2.0,3.5);
    /**
     * The south box's vertices go west, north, east, then south, so they are listed clockwise; its
     * east side at x = 2 shares y 1.5 to 2.5 with the north box's west side.
     */
    Point p5 = new Point(2.0,0.5);
    Point p6 = new Point(0.0,0.5);
    Point p7 = new Point(0.0,2.5);
    Point p8 = new Point(2.0,2.5);
    /**
     * Filled in by createVolumeElement1 and createVolumeElement2 while they build each box.
     */
    Parcel parcel1, parcel2;
    Compartment pac1, pac2;
    Compartment birds1, birds2;
    /**
     * Set by createOE; testClone clones scen after its createOE call has returned.
     */
    Project p;
    Scenario scen;
    /**
     * Only testGetContainingVE assigns this, from the scenario of the environment it builds.
     */
    Calendar calendar;
    
    /* Initialize stuff for every test run.
     */
    protected void setUp()
    {
    }
	
	/**
	 * Attaches a formula property of the given type, keyed by chemicalName, to po and returns it
	 * so the caller can evaluate it with getDouble.
	 */
	private FormulaProperty addFormula(PropertiedObject po, PropertyType premade,
		String chemicalName, String formula)
		throws InvalidPropertyValueException
	{
		FormulaProperty fp = new FormulaProperty(
			chemicalName, premade, "", formula);

		// Validation runs against the owner before attaching, so a formula that fails
		// checkValidity throws InvalidPropertyValueException and po is left unchanged.
		fp.checkValidity(po);
		po.setProperty(fp);
		return fp;
	}

	/**
	 * test-out the code to calculate transport between volume elements
	 * and for links to handle advective and dispersive transport.
	 */
	public void testTransport() throws Exception
	{
		// set up the test
		Project proj = new Project("transport", "transport");
		// A new project comes with at least one scenario, and that scenario's outdoor environment
		// receives both air volume elements.
		Scenario transScen = (Scenario)proj.getScenarios().at(0);
		OutdoorEnvironment transportOE =
			transScen.getOutdoorEnvironment();
		Calendar calendar = transScen.getCalendar();

		Array vertices = new Array();
		vertices.add(new Point(0.0, 1000.0));
		vertices.add(new Point(3000.0, 1000.0));
		vertices.add(new Point(3000.0, 0.0));
		vertices.add(new Point(0.0,0.0));
		// A rectangle 3000 long in x and 1000 in y; both air volume elements use this same parcel,
		// so one sits directly above the other.
		Parcel p = new Parcel("kimParcel", vertices);

		VerticalSidedVolumeElement upperAir = null;
		VerticalSidedVolumeElement lowerAir = null;
		try 
		{
			Compartment upperPAC =
				createCompartment("kimUpperAir", "Air", null);
			Compartment lowerPAC =
				createCompartment("kimLowerAir", "Air", null);
			upperAir = new VerticalSidedVolumeElement("upper air ve",
				upperPAC, transportOE, p);
			lowerAir = new VerticalSidedVolumeElement("lower air ve",
				lowerPAC, transportOE, p);

			// Upper air spans 30–60 and lower air 0–30, so each is 30 high and they meet at height
			// 30; the area and transport checks below rely on these values.
			replaceProperty(upperAir, "top", "60.0");
			replaceProperty(lowerAir, "top", "30.0");
			replaceProperty(upperAir, "bottom", "30.0");
			replaceProperty(lowerAir, "bottom", "0.0");
		} 
		catch (Exception exc)
		{
			// fail throws, so the null volume elements are never used after a creation error.
			fail("Exception while creating Kim's volume elements: " +
				exc.toString());
		}
		Integer zero = new Integer(0);
		transportOE.addVolumeElementCmd(upperAir, Boolean.FALSE, zero);
		transportOE.addVolumeElementCmd(lowerAir, Boolean.FALSE, zero);
		// Neighbors, boundaries and sinks are worked out here; the sink lookup below finds nothing
		// to read without this call.
		transportOE.updateRelationships(null);

		// The boundary of sink index 3 must be a side 1000 long, so its area is 1000 × 30 = 30000
		// from the heights set above.
		Sink l = (Sink) lowerAir.sinks.at(3);
		VSVEBoundary boundary = (VSVEBoundary) l.getBoundary();
		assertNotNull("transport boundary is not null", boundary);

		ValueContext context = new ValueContext(transScen, calendar.getTime(),
			1, new Duration(0, 1, 0, 0, 0), -1, new Object());
		ValueAndTime totalInterfacialArea = new ValueAndTime();

		// area should be 1000m * 30m = 30000
		// this depends on the top/bottom properties being set properly.
		boundary.getTotalInterfacialArea(context, totalInterfacialArea);
		// An exact comparison is fine here because 1000 × 30 is exactly representable as a double.
		assertTrue("transport boundary area", 
			totalInterfacialArea.value == 30000.0);

		ValueAndTime windSpeed = new ValueAndTime();
		ValueAndTime windDirection = new ValueAndTime();
		ValueAndTime vertWindSpeed = new ValueAndTime();
		ValueAndTime stability = new ValueAndTime();
		// Setting lastValidTime to Long.MAX_VALUE keeps each input valid at any evaluation time.
		stability.lastValidTime = Long.MAX_VALUE;
		stability.value = 3.0; // Class C stability category.

		windSpeed.lastValidTime = Long.MAX_VALUE;
		vertWindSpeed.lastValidTime = Long.MAX_VALUE;
		windDirection.lastValidTime = Long.MAX_VALUE;

		ValueAndTime totalTransport = 
			new ValueAndTime();

		ValueAndTime area = new ValueAndTime();

		vertWindSpeed.value = 2.0;
		boundary.getTotalInterfacialArea(context, area);
		ValueAndTime vol = new ValueAndTime();
		lowerAir.getVolumeAndTime(context, vol);

		// 1/86400, the reciprocal of 60 × 60 × 24 seconds in a day; each assertion multiplies the
		// returned transport by it before comparing.
		double calculatedRate = 1.0/(60.0 * 60.0 * 24.0);
		windSpeed.value = 2.0;
		windDirection.value = 45.0;
		// Each call overwrites totalTransport. Between the horizontal cases only windDirection
		// changes; speed stays 2.0 and stability stays 3.0.
		boundary.computeAtmosphericTransport(lowerAir, l,
			windSpeed, windDirection, vertWindSpeed, stability, true,
			true, context, totalTransport);
		// Relative check: it passes when the scaled value is within 0.1 % of the target, so for
		// 0.11 any value from 0.10989 to 0.11011 is accepted.
		assertTrue("first horizontal transport", 
			Math.abs((calculatedRate * totalTransport.value - 0.11)/0.11) < 0.001);

		windSpeed.value = 2.0;
		windDirection.value = 87.5;
		boundary.computeAtmosphericTransport(lowerAir, l,
			windSpeed, windDirection, vertWindSpeed, stability, true,
			true, context, totalTransport);
		assertTrue("second horizontal transport", 
			Math.abs((calculatedRate * totalTransport.value - 0.00679)/0.00679) < 0.001);

		windSpeed.value = 2.0;
		windDirection.value = 90.0;
		boundary.computeAtmosphericTransport(lowerAir, l,
			windSpeed, windDirection, vertWindSpeed, stability, true,
			true, context, totalTransport);

		windSpeed.value = 2.0;
		windDirection.value = 120.0;
		boundary.computeAtmosphericTransport(lowerAir, l,
			windSpeed, windDirection, vertWindSpeed, stability, true,
			true, context, totalTransport);
		assertTrue("fourth horizontal transport", 
			Math.abs((calculatedRate * totalTransport.value - 0.0778)/0.0778) < 0.001);
		
		windSpeed.value = 2.0;
		windDirection.value = 180.0;
		boundary.computeAtmosphericTransport(lowerAir, l,
			windSpeed, windDirection, vertWindSpeed, stability, true,
			true, context, totalTransport);
		assertTrue("fifth horizontal transport", 
			Math.abs((calculatedRate * totalTransport.value - 0.156)/0.156) < 0.001);

		windSpeed.value = 2.0;
		windDirection.value = 275.0;
		boundary.computeAtmosphericTransport(lowerAir, l,
			windSpeed, windDirection, vertWindSpeed, stability, true,
			true, context, totalTransport);
		assertTrue("sixth horizontal transport", 
			Math.abs((calculatedRate * totalTransport.value - 2.01)/2.01) < 0.001);

		windSpeed.value = 2.0;
		windDirection.value = 290.0;
		boundary.computeAtmosphericTransport(lowerAir, l,
			windSpeed, windDirection, vertWindSpeed, stability, true,
			true, context, totalTransport);
		// This case uses a looser 1 % relative tolerance: 1.93 accepts 1.9107 to 1.9493.
		assertTrue("seventh horizontal transport", 
			Math.abs((calculatedRate * totalTransport.value - 1.93)/1.93) < 0.01);

		// test vertical transport between the lower and upper air
		boundary = (VSVEBoundary)lowerAir.getBoundaryFor(upperAir);
		// The boundary shared with the upper air VE is the horizontal face at height 30. Wind
		// direction is held at 0.0 while stability steps from 1.0 to 6.0, matching the class A–F
		// labels in the assertions.
		boundary.getTotalInterfacialArea(context, area);
		lowerAir.getVolumeAndTime(context, vol);
		calculatedRate = 1.0/(60.0 * 60.0 * 24.0);

		windSpeed.value = 2.0;
		windDirection.value = 0.0;
		stability.value = 1.0;
		boundary.computeAtmosphericTransport(lowerAir, upperAir,
			windSpeed, windDirection, vertWindSpeed, stability, true,
			true, context, totalTransport);
		assertTrue("vertical transport class A", 
			Math.abs((calculatedRate * totalTransport.value - 3.885)/3.885) < 0.001);
		stability.value = 2.0;
		boundary.computeAtmosphericTransport(lowerAir, upperAir,
			windSpeed, windDirection, vertWindSpeed, stability, true,
			true, context, totalTransport);
		assertTrue("vertical transport class B", 
			Math.abs((calculatedRate * totalTransport.value - 2.2345)/2.2345) < 0.001);
		stability.value = 3.0;
		boundary.computeAtmosphericTransport(lowerAir, upperAir,
			windSpeed, windDirection, vertWindSpeed, stability, true,
			true, context, totalTransport);
		assertTrue("vertical transport class C", 
			Math.abs((calculatedRate * totalTransport.value - 2.1125)/2.1125) < 0.001);
		stability.value = 4.0;
		boundary.computeAtmosphericTransport(lowerAir, upperAir,
			windSpeed, windDirection, vertWindSpeed, stability, true,
			true, context, totalTransport);
		assertTrue("vertical transport class D", 
			Math.abs((calculatedRate * totalTransport.value - 2.042865)/2.042865) < 0.001);
		stability.value = 5.0;
		boundary.computeAtmosphericTransport(lowerAir, upperAir,
			windSpeed, windDirection, vertWindSpeed, stability, true,
			true, context, totalTransport);
		assertTrue("vertical transport class E", 
			Math.abs((calculatedRate * totalTransport.value - 2.025103)/2.025103) < 0.001);
		stability.value = 6.0;
		boundary.computeAtmosphericTransport(lowerAir, upperAir,
			windSpeed, windDirection, vertWindSpeed, stability,
			true, true, context, totalTransport);
		assertTrue("vertical transport class F", 
			Math.abs((calculatedRate * totalTransport.value - 2.012989)/2.012989) < 0.001);

		// A link from the lower to the upper primary abiotic compartment, with its boundary set to
		// the pair just tested, so the formulas below run on a link that has a boundary.
		Link s = new Link("lower2Upper");
		s.connect(lowerAir.getPrimaryAbioticCompartment(), -1,
			upperAir.getPrimaryAbioticCompartment(), -1);
		s.setBoundary(lowerAir, upperAir);
		assertNotNull("link's boundary", s.getBoundary());
		// A plain Double property type; it serves both the algorithm's combined formula and the
		// dispersive formula on the link.
		PropertyType miscPT = new PropertyType("misc", "", "Double", "", "N/A",
			"", "");
		Algorithm alg1 = new Algorithm("alg1");
		Array algs = new Array();
		algs.add(alg1);
		s.addAlgorithmsCmd(algs);

		// Pairs link, algorithm and chemical; each getDouble below is evaluated against this pair,
		// with mercury as both the sending and the receiving chemical.
		LinkAlgorithmPair lap = new LinkAlgorithmPair();
		Chemical mercury = new Chemical("Hg");
		lap.link = s;
		lap.algorithm = alg1;
		lap.sendingChemical = mercury;
		lap.receivingChemical = mercury;

		boundary = (VSVEBoundary)lowerAir.getBoundaryFor(upperAir);
		boundary.getTotalInterfacialArea(context, area);
		lowerAir.getVolumeAndTime(context, vol);
		// apportion the total between the advective and dispersive
		// transports.

		FormulaProperty totalTransportProperty = addFormula(
			alg1, miscPT, "",
			"advectiveAndDispersiveTransport(" + windSpeed.value + "," +
			windDirection.value + "," +
			vertWindSpeed.value + "," +
			stability.value + ")");

		calculatedRate = 1.0/(60.0 * 60.0 * 24.0);
		// The formula text holds the inputs as they were at that moment: speed 2.0, direction 0.0,
		// vertical speed 2.0 and stability 6.0. It should therefore reproduce the class F result
		// once scaled per day.
		double tt = totalTransportProperty.getDouble(lap, context);
		tt /= 60. * 60. * 24.;
		// An absolute tolerance of 1e-5, so the 2.012988 target accepts the class F value 2.012989
		// checked earlier.
		assertEquals("advectiveAndDispersiveTransport", 2.012988, tt, 0.00001);
			
		// A second type, misc2, gives the advective formula on the link a type distinct from the
		// dispersive formula's misc.
		PropertyType miscPT2 = new PropertyType("misc2", "", "Double", "", "N/A",
			"", "");
		
		// The advective and dispersive formulas take the same four inputs but are attached to the
		// link itself rather than to alg1.
		FormulaProperty advectiveTransportRate = addFormula(
			s, miscPT2, "",
			"advectiveTransport(" + windSpeed.value + "," +
			windDirection.value + "," +
			vertWindSpeed.value + "," +
			stability.value + ")");

		totalTransportProperty = addFormula(
			s, miscPT, "",
			"dispersiveTransport(" + windSpeed.value + "," +
			windDirection.value + "," +
			vertWindSpeed.value + "," +
			stability.value + ")");

		// Evaluated separately and added, the two parts must come back to the class F total of
		// 2.012989 after scaling.
		assertEquals("separate calls", 2.012989, 
			(totalTransportProperty.getDouble(lap, context) +
				advectiveTransportRate.getDouble(lap, context)) * calculatedRate, 0.00001);
	}

	/**
	 * replace a named property with a new property of the specified value
	 * for the passed-in property object.
	 */
	private void replaceProperty(PropertiedObject po, String propertyName,
		String newValue) throws Exception
	{
		// Looks up the property with an empty second key, builds a replacement carrying the new
		// value string, and swaps it in through the command method.
		Property oldProperty = po.getProperty(propertyName, "");
		Property newProperty = oldProperty.cloneAndSetValue(newValue);
		po.replacePropertyCmd(oldProperty, newProperty);
	}

    /**
     * Test the creation of sinks & spatial links using a collection of 
     * automatically generated volume elements.
     * The volume elements are all the same size, and arranged 2 wide & 2 high.
     * There is a soil VE with an earthworm, an air volume element, 
     * and a vadose soil volume element at each of 4 horizontal locations.
     * By creating these VE's in calls to oe.addVolumeElementCmd,
     * we automatically test the code that handles creation of spatial links.
     *
     * IMPORTANT TEST CASES NOT COVERED: 
     * 1) having the same neighbor more than once.
     * 2) checking that interfacial area stays up-to-date.
     */
    public void testSinkAndSpatialLinkCreation() throws Exception
    {
        // Runs the two-box checks first: neighbors, covered side lengths and expected sinks of the
        // createOE layout.
        checkSimpleBoxes();

        // A standalone environment under its own new scenario, separate from any project created
        // by the other helpers.
        OutdoorEnvironment simOE = new OutdoorEnvironment("oe", new Scenario("test", null));
        
        // Four 5000-square parcels whose corners are (0,0), (0,5000), (5000,5000) and (5000,0)
        // form a 2-by-2 grid. Each parcel gets air, surface soil and vadose soil VEs, 12 in all.
        createSimTestVEs(simOE, 0, 0, "p1");
        createSimTestVEs(simOE, 0, 5000, "p2");
        createSimTestVEs(simOE, 5000, 5000, "p3");
        createSimTestVEs(simOE, 5000, 0, "p4");
        
        // Sinks, neighbors and boundaries read below exist only after this pass over all 12 VEs.
        simOE.updateRelationships(null);

        // check the sinks and spatial links of each VE in simOE.

        DList simVEs = simOE.getVolumeElements();
        int numVEs = simVEs.size();
        DListIterator i = simVEs.begin();
        while (!i.atEnd())
        {
            VerticalSidedVolumeElement thisVE = (VerticalSidedVolumeElement)i.get();
            DList sinks = thisVE.sinks;
            int numSinks = sinks.size();
            assertTrue ("Number of sinks", (numSinks >= 2));
            DListIterator s = sinks.begin();
			while (!s.atEnd())
			{
				// Each sink's full description goes to standard output, for inspection when a
				// count check fails.
				System.out.println(((Sink)s.get()).printAll());
				s.advance();
			}
            try {
                // Exceptions from the per-VE check are printed with their stack trace and then
                // turned into a failure naming the helper.
                checkSimTestSpatialLinks(thisVE);
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
                fail ("exception during checkSimTestSpatialLinks: " + exc.toString());
            }
            i.advance();
        }
        
        VolumeElement ve1, ve2;
        // The first two VEs only serve as endpoints for the hand-built boundaries below; their
        // real boundaries are not touched.
        ve1 = (VolumeElement)simVEs.at(0);
        ve2 = (VolumeElement)simVEs.at(1);
        
        VSVEBoundary sl = new VSVEBoundary((VerticalSidedVolumeElement)ve1, 
                                       (VerticalSidedVolumeElement)ve2);

        // These locals hide the Point fields of the same names for the rest of this method.
        Point p1 = new Point(0.0,0.0);
        Point p2 = new Point(2.0,0.0);
        // Two facets, (0,0)→(2,0) and (2,0)→(2,2), each 2 long, give the total facet length of 4
        // asserted below.
        sl.addFacet(p1, p2, 2);
        try {
            // A boundary that already has facets must reject an overlap with TRIMException. fail
            // raises an Error, which this catch does not take, so a missing exception still fails
            // the test.
            sl.addOverlap(25);
            fail ("add overlap should have caused exception");
        } catch (TRIMException e) { }
        Point p3 = new Point(2.0,0.0);
        Point p4 = new Point(2.0,2.0);
        sl.addFacet(p3, p4, 2);
        assertTrue ("total facet length", sl.getTotalFacetLength() == 4.0);
        
        VSVEBoundary sl2 = new VSVEBoundary((VerticalSidedVolumeElement)ve1, 
                                       (VerticalSidedVolumeElement)ve2);
        // The reverse order: once an overlap is recorded, adding a facet must throw, and the
        // overlap of 25 must remain intact.
        sl2.addOverlap(25);
        try {
            sl2.addFacet(new Point(0.0,0.0), new Point(2.0,0.0), 2);
            fail ("add facet should have caused exception");
        } catch (TRIMException e) { }
        assertTrue ("total overlap size", sl2.getTotalOverlapSize() == 25.0);
        

    }

    /* Check the spatial links for the passed-in VE.
     */
    private void checkSimTestSpatialLinks(VolumeElement ve) throws Exception
    {
        // the expected neighbors depend on the category of the VE's primary abiotic compartment.
        Category cat = ve.getPrimaryAbioticCompartment().getCategoryProperty("category", null);
        // The VE's own category decides which neighbor categories must appear and how many
        // boundaries it should have.
        boolean isAir = false, isSS = false, isVS = false;
        Category otherCat1 = null, otherCat2 = null;
        int expectedSLs;
        // In the grid each VE has two same-category side neighbors, since the diagonal parcel
        // meets it only at a corner. Surface soil also touches vadose soil below and air above,
        // giving 4; vadose and air each touch only surface soil, giving 3.
        if (cat.toString().equals("Surface Soil"))
            {expectedSLs = 4; isSS = true; otherCat1 = new Category("Vadose Soil"); otherCat2 = new Category("Air");}
        else if (cat.toString().equals("Vadose Soil"))
            {expectedSLs = 3; isVS = true; otherCat1 = new Category("Surface Soil");}
        else if (cat.toString().equals("Air"))
            {expectedSLs = 3; isAir = true; otherCat1 = new Category("Surface Soil");}
        else
            { expectedSLs = 0; fail("unexpected category");}
        

        // verify the correct number of spatial links
        // assumes one of each type of neighbor type (ve w/earthworm, ve w/o, ...)
        HashMap myBoundaries = ve.boundaries;
        int actualBoundaries = myBoundaries.size();
        // The count expects one boundary per expected neighbor plus one per sink; an air VE with 5
        // sinks, for example, must have 3 + 5 = 8 entries.
        assertTrue ("number of spatial links", (actualBoundaries == expectedSLs + ve.getCopyOfSinks().size()));

        // check aspects of each spatial link.
        // count the neighbors of the same category and look for the other expected categories
        int numSame = 0;
        boolean foundOtherCat1 = false, foundOtherCat2 = false;
        // Vadose and air VEs have only one other category to find, so the second flag starts as
        // found.
        if (otherCat2 == null) foundOtherCat2 = true;
        
        ValueContext context = new ValueContext (new Date());
        DListIterator n = ve.neighbors.begin();
        while (!n.atEnd())
        {
            VerticalSidedVolumeElement neighbor = (VerticalSidedVolumeElement)n.get();
            
            // check that each spatial link is in the right direction.
            VSVEBoundary thisBoundary = (VSVEBoundary)myBoundaries.get(neighbor);
            // Boundaries are directional: the map entry for a neighbor must have this VE as VE1
            // and the neighbor as VE2.
            VolumeElement ve1 = thisBoundary.getVE1();
            VolumeElement ve2 = thisBoundary.getVE2();
            assertTrue ("spatial link has correct VE1", ve1 == ve);
            assertTrue ("spatial link has correct VE2", ve2 == neighbor);
        
            Category neighborCat = neighbor.getPrimaryAbioticCompartment().getCategoryProperty("category", null);
            // Same-category neighbors sit side by side, so their shared face is vertical; other
            // categories sit above or below.
            if (neighborCat.equals(cat))
            {
                numSame++;
                        
                // make sure vertical interfacial areas correct - 
                // neighbor height times the 5000 parcel side.
                ValueAndTime area = new ValueAndTime();
                thisBoundary.getTotalInterfacialArea(context, area);
                // The side face is the neighbor's height times the shared 5000 edge, e.g. 200 ×
                // 5000 = 1,000,000 for air. The comparison is exact, so both sides must come from
                // the same height value.
                assertTrue("vertical interfacial area", 
                       (area.value == (neighbor.getHeight(context).value * 5000)));
            }
            else if (neighborCat.equals(otherCat1))
            {
                foundOtherCat1 = true;

                // make sure horizontal interfacial areas correct
                ValueAndTime area = new ValueAndTime();
                thisBoundary.getTotalInterfacialArea(context, area);
                // Stacked VEs share the whole parcel, 5000 × 5000 = 25,000,000.
                assertTrue("horizontal interfacial area", 
                       (area.value == 25000000));
            }
            else if  (neighborCat.equals(otherCat2))
            {
                foundOtherCat2 = true;

                // make sure horizontal interfacial areas correct
                ValueAndTime area = new ValueAndTime();
                thisBoundary.getTotalInterfacialArea(context, area);
                assertTrue("horizontal interfacial area", 
                       (area.value == 25000000));
            }
            n.advance();
        }
        // Exactly two side neighbors must be found, matching the two grid parcels that share an
        // edge with this one.
        assertTrue("numSame is correct for VE " + ve.getName(), numSame == 2);
        assertTrue("found other cat 1 for VE " + ve.getName(), foundOtherCat1);
        assertTrue("found other cat 2 for VE " + ve.getName(), foundOtherCat2);
    }
    
    public void testClone() throws Exception
    {
        // createOE also sets the scen field to this environment's scenario, which the clone step
        // below depends on.
        OutdoorEnvironment oe = createOE("simple boxes");
        Array oldObjects = new Array();
        // Collects every parcel, VE, compartment and link of the original so the cloned tree can
        // be checked for shared instances.
        checkParents(oe, (Scenario)oe.getParent(), oldObjects);
        
        // Cloning the scenario must produce a new outdoor environment as well as a new scenario.
        Scenario newScen = (Scenario)scen.clone();
        assertTrue("new scenario", scen != newScen);
        OutdoorEnvironment newOE = newScen.getOutdoorEnvironment();
        assertTrue("new outdoor envt", oe != newOE);
        newOE.setNameCmd("cloned OE");

        // make sure everything is the same as (though different from) the old oe.
        checkDifferentButEqual(oe, newOE);
        
        // make sure the hierarchy is intact - that all children see the new
        // outdoor environment as their parent & that we can find the root
        // by following the parents from any child.
        
        Array newObjects = new Array();
        // Walks the cloned tree the same way, checking that each child's parent is the new object
        // and collecting the new instances.
        checkParents(newOE, newScen, newObjects);
        
        // make sure none of the old objects are in the new object array
        int numFound = 0;
        // Nested identity search: each new object is compared with == against every old one, and
        // every match is printed and counted.
        ArrayIterator i = newObjects.begin();
        while (!i.atEnd())
        {
            GUIObservable o = (GUIObservable)i.get();
            boolean foundOld = false;
            ArrayIterator j = oldObjects.begin();
            while (!j.atEnd() && !foundOld)
            {
                if (j.get() == o) foundOld = true;
                j.advance();
            }
            if (foundOld)
            {
                numFound++;
                System.out.println("Error: found old object in new object tree - " +
                        o.getReadableClassName(false) + ": " + o.getName());
            }
            i.advance();
        }
        assertTrue("old objects present in new object tree - see output for details",
                numFound == 0);
        // Both walks visit objects in the same way, so equal sizes show the clone reproduced the
        // same number of objects.
        assertTrue("num objects before & after clone should be equal", 
                oldObjects.size() == newObjects.size());
    }
    
    /**
     * test to see if volume elements are found properly
     */
    public void testGetContainingVE() throws Exception
    {
        OutdoorEnvironment oe = createOE("simple boxes");
        Object[] results = new Object[2];
        
        Scenario scenario = (Scenario)oe.getParent();
        // Fixes the scenario calendar so that the context's evaluation time does not depend on
        // when the test runs.
        calendar = scenario.getCalendar();
        calendar.set(1999, Calendar.JANUARY, 1, 1, 0, 0);

        ValueContext context = new ValueContext(scenario, calendar.getTime(), 
            1, new Duration(0, 1, 0, 0, 0), -1, new Object());
        
        final long currentTime = (new Date()).getTime();
        // The horizontal answer is valid until now + 10000 and the height until now + 20000; the
        // lookup's second result should report the earlier of the two.
        long xytime = currentTime + 10000;
        ValueAndTime z = new ValueAndTime();
        z.value = 50.0;
        z.lastValidTime = currentTime + 20000;
        
        //point right next to p6 is not found
        DList volumeElements = oe.getVolumeElements();
        // (0,0) is below the south box's lowest y of 0.5, so it lies outside both parcels.
        Point tooClosePoint = new Point(0.0, 0.0);
        oe.getContainingVE(context, tooClosePoint, xytime, z, results);
        assertNull ("should be outside", results[0]);

        //point in first VE is found
        Point firstVEPoint = new Point(3.0, 3.0);
        // (3,3) lies inside the north box, x 2–4 and y 1.5–3.5, and z = 50 is within its 0–100
        // height; here the earlier time is xytime.
        oe.getContainingVE(context, firstVEPoint, xytime, z, results);
        assertTrue ("should be inside VE1", results[0] == volumeElements.at(0));
        long dateResult = ((Long)results[1]).longValue();
        assertTrue ("check lastValidTime 1", (dateResult == xytime));

        //point in 2nd VE is found - lastValidTime is now limited by z.lastValidTime
        Point secondVEPoint = new Point(1.0, 1.0);
        // xytime becomes (now + 10000) + (now + 20000), later than z.lastValidTime, so the result
        // should now be z's time.
        xytime += z.lastValidTime;
        oe.getContainingVE(context, secondVEPoint, xytime, z, results);
        assertTrue ("should be inside VE2", results[0] == volumeElements.at(1));
        dateResult = ((Long)results[1]).longValue();
        assertTrue ("check lastValidTime 2", (dateResult == z.lastValidTime));
        
        //point below the bottom is not in any VE
        Point underPoint = new Point(1.0, 1.0);
        // z = -1 is below the box bottom of 0, so no VE contains the point even though (1,1) is
        // inside the south parcel.
        z.value = -1.0;
        oe.getContainingVE(context, underPoint, xytime, z, results);
        assertNull ("should be below VE2", results[0]);
        
        //point above the top (of 2nd box) is not in any VE
        Point overPoint = new Point(1.0, 1.0);
        // z = 200 is above the box top of 100.
        z.value = 200.0;
        oe.getContainingVE(context, overPoint, xytime, z, results);
        assertNull ("should be above VE2", results[0]);
        
        // Etc. for Point Source
        PointSource pointSource = new PointSource("ps");
        // The point source's X, Y and elevation are each replaced with 1.0, placing it at (1,1) at
        // height 1, inside the south box.
        Property xprop = pointSource.getProperty("X");
        Property yprop = pointSource.getProperty("Y");
        Property elevprop = pointSource.getProperty("elevation");
        DoubleProperty newXprop = (DoubleProperty) xprop.cloneAndSetValue("1.0");
        DoubleProperty newYprop = (DoubleProperty) yprop.cloneAndSetValue("1.0");
        DoubleProperty newElevprop = 
            (DoubleProperty) elevprop.cloneAndSetValue("1.0");
        pointSource.replacePropertyCmd(xprop, newXprop);
        pointSource.replacePropertyCmd(yprop, newYprop);
        pointSource.replacePropertyCmd(elevprop, newElevprop);
        // The source is added to the environment before the lookup; the lookup is then expected to
        // return the south box.
        oe.addSourceCmd(pointSource, Boolean.FALSE, new Integer(0));
        pointSource.getContainingVE(context, results);
        assertTrue ("PS should be inside VE2", results[0] == volumeElements.at(1));
    }

	public void testVolumePropertyAndBoundarySource() throws Exception
	{
		// select properties are set in createOE
		OutdoorEnvironment oe = createOE("test oe");
		// createOE gives each box a 2 × 2 parcel and a height of 0–100, so the first VE's volume
		// is 4 × 100 = 400.
		DList ves = oe.getCopyOfVolumeElements();
		VolumeElement ve = (VolumeElement)ves.front();
        ValueContext context = new ValueContext(new Date());
		double volume = ve.getDoubleProperty("volume", context);
		assertEquals("test 1", 400.0, volume, 0.001);
		DList compts = ve.getCopyOfCompartments();

		// The first compartment in the VE's list; the same compartment is used for both the direct
		// call and the formula.
		Compartment compt = (Compartment)compts.front();
		ValueAndTime boundaryConc = new ValueAndTime();
		boundaryConc.lastValidTime = Long.MAX_VALUE;
		boundaryConc.value = 1e-09;
		ValueAndTime flow = new ValueAndTime();
		flow.lastValidTime = Long.MAX_VALUE;
		flow.value = 2.0;
		ValueAndTime flowDirection = new ValueAndTime();
		flowDirection.lastValidTime = Long.MAX_VALUE;
		flowDirection.value = 0.0; // normal to volume element
		ValueAndTime boundarySource = new ValueAndTime();
		
		// ve volume is 400, flow is 2.
		compt.computeBoundarySource(boundaryConc, flow,
	    	flowDirection, context, boundarySource); 
		// computeBoundarySource with concentration 1e-09, flow 2.0 and direction 0.0 must give
		// this value; the formula below must reproduce it.
		assertEquals("computeBoundarySource", 0.03456, boundarySource.value, 0.000001);

		// compute boundaryContribution through a formula
		String formula = "boundaryContribution(" + 
			(new Double(boundaryConc.value)).toString() + ", " +
			(new Double(flow.value)).toString() + ", " +
			(new Double(flowDirection.value)).toString() + ")";

		// The chemical name becomes the key for the formula property and for the lookup that reads
		// it back.
		Chemical mercury = new Chemical("Hg0");
		
		FormulaProperty bc = addFormula(
			compt,
			Library.getStandardPropertyType("boundaryContribution"),
			mercury.getName(),
			formula);

		// Reading the property by type name and the same chemical name evaluates the stored
		// formula in the same context.
		double bcValue = compt.getDoubleProperty("boundaryContribution", mercury.getName(), context);
		assertEquals("compute boundaryContribution()", 0.03456, bcValue, 0.000001);
	}
	
    /**
     * Create volume elements at x, y, named after name. 
     * The VEs share a square parcel of dimension 5000.
     * They contain an Air compartment, a SurfaceSoil compartment,
     * a VadoseSoil compartment, and a wiggly worm for the soil (to mix it up).
     */
    private void createSimTestVEs(OutdoorEnvironment oe, int x, int y, String name)
                                                throws Exception
    {
        // Every call creates new compartments. The worm is only a template; a clone of it is added
        // to the surface soil VE.
        Compartment airC = createCompartment("Air", "Air", null);
        Compartment vadoseSoilC = createCompartment("Vadose Soil", "Vadose Soil", null);
        Compartment surfaceSoilC = createCompartment("Surface Soil", "Surface Soil", null);
        Compartment wormC = createCompartment("Worm", "Worm", null);

		// Parcel side length; with the grid origins used by the test, neighboring parcels share
		// whole 5000-long edges.
		int parcelDim = 5000;
	
        Point pt1, pt2, pt3, pt4;
        
        // Corners in the order (x,y), (x,y+d), (x+d,y+d), (x+d,y), which goes clockwise.
        pt1 = new Point(x, y);
        pt2 = new Point(x, y + parcelDim);
        pt3 = new Point(x + parcelDim, y + parcelDim);
        pt4 = new Point(x + parcelDim, y);

        Array vertices = new Array();
        vertices.add(pt1);
        vertices.add(pt2);
        vertices.add(pt3);
        vertices.add(pt4);
        
        Parcel parcel = new Parcel("parcel " + name, vertices);
        
        // Create the VE's
        VolumeElement ve;
        
        ve = new VerticalSidedVolumeElement("Air VE " + name, airC, oe, parcel);

        Integer zero = new Integer(0);
		// Each VE is added to the environment first; its top and bottom are then replaced on the
		// added object.
		oe.addVolumeElementCmd(ve, Boolean.FALSE, zero);
		// Air spans 0 to 200, so its bottom meets the surface soil top at 0.
		Property oldUpper = ve.getProperty("top", "");
		Property upper = oldUpper.cloneAndSetValue("200.0");
		ve.replacePropertyCmd(oldUpper, upper);
		Property oldLower = ve.getProperty("bottom", "");
		Property lower = oldLower.cloneAndSetValue("0.0");
		ve.replacePropertyCmd(oldLower, lower);

		// Surface soil spans -0.10 to 0, between the air above and the vadose soil below.
		ve = new VerticalSidedVolumeElement("Surface Soil VE " + name, surfaceSoilC, oe, parcel);
		oe.addVolumeElementCmd(ve, Boolean.FALSE, zero);
		oldUpper = ve.getProperty("top", "");
		upper = oldUpper.cloneAndSetValue("0.0");
		ve.replacePropertyCmd(oldUpper, upper);
		oldLower = ve.getProperty("bottom", "");
		lower = oldLower.cloneAndSetValue("-0.10");
		ve.replacePropertyCmd(oldLower, lower);

		// add a worm
		Compartment wormClone = (Compartment)wormC.clone();
		// The surface soil VE is the only one that receives a worm, as a clone so that each call
		// gets its own instance.
		ve.addCompartmentCmd(wormClone, Boolean.FALSE, zero);

		// Vadose soil spans -10 to -0.10, meeting the surface soil bottom.
		ve = new VerticalSidedVolumeElement("Vadose Soil VE " + name, vadoseSoilC, oe, parcel);
		oe.addVolumeElementCmd(ve, Boolean.FALSE, zero);
		oldUpper = ve.getProperty("top", "");
		upper = oldUpper.cloneAndSetValue("-0.10");
		ve.replacePropertyCmd(oldUpper, upper);
		oldLower = ve.getProperty("bottom", "");
		lower = oldLower.cloneAndSetValue("-10");
		ve.replacePropertyCmd(oldLower, lower);

    }
    
    
    
    private Compartment createCompartment(String name, String categoryString,
                                    VolumeElement containingVE) 
                                    throws PropertyNotFoundException, 
                                           InvalidPropertyValueException
    {
        // Without a containing VE the compartment is built on its own. In both cases its category
        // property is then replaced with one carrying categoryString.
        Compartment comp = (containingVE == null) ? new Compartment(name) :
                                                    new Compartment(name, containingVE);
        Property category = comp.getProperty("category");
        comp.setProperty(category.cloneAndSetValue(categoryString));
        return comp;
    }

    private void checkDifferentButEqual(OutdoorEnvironment oldOE, 
                                        OutdoorEnvironment newOE)
    {
        DList oldVEs = oldOE.getVolumeElements();
        DList newVEs = newOE.getVolumeElements();
        assertTrue("length of cloned VEs", 
                oldVEs.size() == newVEs.size());
        // VEs are paired by position, so this relies on the clone keeping the original VE order.
        for (int v = 0; v < oldVEs.size(); v++)
        {
            VerticalSidedVolumeElement oldVE = (VerticalSidedVolumeElement)oldVEs.at(v);
            VerticalSidedVolumeElement newVE = (VerticalSidedVolumeElement)newVEs.at(v);
            assertTrue("ve is different " + oldVE.getName(), oldVE != newVE);
            try {
                assertTrue("ve is different but equal " + oldVE.getName(), 
                    oldVE.isDifferentButEqualTo(newVE));
            }
            catch (Exception exc)
            {
                fail(exc.toString());
            }
        }
    }
    
    /** 
     * Recursively check that all of the objects owned by the passed-in
     * outdoorEnvt and their children have as their parent the passed-in
     * outdoorEnvt. If allObjects is passed-in/non-null, then add all of the 
     * checked objects to the passed-in array.
     */
    private void checkParents(OutdoorEnvironment outdoorEnvt, Scenario scen, Array allObjects)
    {
        
        // A null scenario skips only this parent check; everything below is still checked.
        if (scen != null) assertTrue("oe parent", (scen == outdoorEnvt.getParent()));

        // check the parcels
        DList parcels = outdoorEnvt.getParcels();
        DListIterator i = parcels.begin();
        while (!i.atEnd())
        {
            Parcel p = (Parcel)i.get();
            if (p != null)
                assertTrue("parent for parcel " + p.getName(),
                    (p.getParent() == outdoorEnvt));
            if (allObjects != null) allObjects.add(p);
            i.advance();
        }


        // check the VEs
        DList volumeElements = outdoorEnvt.getVolumeElements();
        DListIterator i1 = volumeElements.begin();
        while (!i1.atEnd())
        {
            VerticalSidedVolumeElement ve = 
                    (VerticalSidedVolumeElement)i1.get();
            assertTrue("parent for ve " + ve.getName(),
                    (ve.getParent() == outdoorEnvt));

            if (allObjects != null) allObjects.add(ve);

            // A VE's parcel must also appear in the environment's parcel list and have the
            // environment as its parent.
            Parcel p = ve.getParcel();
            if (p != null)
            {
                assertTrue("parcel in oe list",
                    (parcels.find(p) != parcels.end()) );
                assertTrue("parcel parent is oe",
                    (p.getParent() == outdoorEnvt));
            }

            
            // check the Compartments for each VE
            DList compartments = ve.getCompartments();
            DListIterator c = compartments.begin();
            while (!c.atEnd())
            {
                Compartment compt = (Compartment)c.get();
                assertTrue("parent for compartment " + compt.getName(),
                (compt.getParent() == ve));
                if (allObjects != null) allObjects.add(compt);
                // also check children of compartments, in case the compartment
                // is a Composite.
                checkCompartmentChildren(compt, allObjects);
                c.advance();
            }

            // make sure that each boundary exists and points to the right VE's
			// this requires a neighbors array - which requires a call to 
			// updateRelationships
			try {
				// Rebuilds this VE's neighbors and boundaries, which the link-boundary check below
				// iterates over.
				ve.updateRelationships(null, null);
			} catch (Exception exc) {
				fail("Exception during updateRelationships");
			}
            DListIterator n = ve.neighbors.begin();
            while (!n.atEnd())
            {
                VerticalSidedVolumeElement neighbor = 
                        (VerticalSidedVolumeElement)n.get();
                VSVEBoundary thisBoundary = 
                        (VSVEBoundary)ve.boundaries.get(neighbor);
                
                // for each link that leaves this VE through some boundary,
                // make sure that the boundary is set correctly. 
                // This should catch major errors without catching all the
                // errors, which really can't be caught anyway.
                DListIterator c1 = ve.compartments.begin();
                while (!c1.atEnd())
                {
                    Compartment compt = (Compartment)c1.get();
                    DListIterator l = compt.outputLinks.begin();
                    while (!l.atEnd())
                    {
                        Link link = (Link)l.get();
                        // The element at index 1 of the receiver's OE path is taken as the
                        // receiving VE. Links crossing to this neighbor must use the boundary
                        // stored for it.
                        VolumeElement receiverVE = (VolumeElement)link.getReceiver().getOEPath().at(1);
                        if (receiverVE == neighbor)
                            assertTrue("boundary is set", (link.getBoundary() == thisBoundary));
                        l.advance();
                    }
                    c1.advance();
                }
                n.advance();
            }
            
            i1.advance();
        }
        
    }
    
    private void checkCompartmentChildren(Compartment compt, Array allObjects)
    {
        // For a composite compartment only its children are checked and collected; the composite's
        // own links are not visited.
        if (compt instanceof CompositeCompartment)
        {
            DList compartments = 
                    ((CompositeCompartment)compt).getCompartments();
            DListIterator c = compartments.begin();
            while (!c.atEnd())
            {
                Compartment child = (Compartment)c.get();
                assertTrue("parent for compartment " + child.getName(),
                        (child.getParent() == compt));
                // Grandchildren are checked for their parent but not collected, since the
                // recursive call passes null for allObjects.
                if (allObjects != null) allObjects.add(child);
                // also check children of compartments, in case the compartment
                // is a Composite.
                checkCompartmentChildren(child, null);
                c.advance();
            }
            // Returning here keeps composites out of the link handling below.
            return;
        }
        // Output links must have this compartment as their parent.
        DList outputLinks = compt.getOutputLinks();
        DListIterator ol = outputLinks.begin();
        while (!ol.atEnd())
        {
            Link link = (Link)ol.get();
            if (allObjects != null) allObjects.add(link);
            assertTrue("parent for link " + link.getName(),
                    (link.getParent() == compt));
            ol.advance();
        }
        // Input links are collected without a parent check. A link can appear as an output of its
        // sender and an input of its receiver, so it may be added twice; both trees are walked the
        // same way, so their counts stay comparable.
        DList inputLinks = compt.getInputLinks();
        DListIterator il = inputLinks.begin();
        while (!il.atEnd())
        {
            Link link = (Link)il.get();
            if (allObjects != null) allObjects.add(link);
            il.advance();
        }
    }
    
    private void checkSimpleBoxes()
    {
        // Builds a fresh two-box environment, separate from the grid built by the caller.
        OutdoorEnvironment oe = createOE("simple boxes");

        DList oeVEs = oe.getVolumeElements();
        VerticalSidedVolumeElement ve1 = 
            (VerticalSidedVolumeElement)oeVEs.at(0);
        VerticalSidedVolumeElement ve2 = 
            (VerticalSidedVolumeElement)oeVEs.at(1);
        
        // Entry i is the expected neighbor list of VE i: the north box's only neighbor is the
        // south box, and the reverse.
        Array neighborArray = new Array();
        neighborArray.add(new DList(1, ve2));
        neighborArray.add(new DList(1, ve1));

        for (int i = 0; i < oeVEs.size(); i++)
        {
            VolumeElement thisVE = (VolumeElement)oeVEs.at(i);
            try{
                DList neighbors = thisVE.getCopyOfNeighbors();
                assertEquals("check neighbor",
                             (DList)neighborArray.at(i),
                             neighbors);
            } catch (Exception exc) {
                fail ("exception during getCopyOfNeighbors");
            }
        }
        

        // Covered length per side in vertex order. Only the fourth side touches the other box,
        // along x = 2 for 1 of its 2 units; the others are uncovered.
        Array results = new Array();
        Double zero = new Double(0.0);
        results.add(zero); // p1->p2
        results.add(zero); // p2->p3
        results.add(zero); // p3->p4
        results.add(new Double(1.0)); // p4->p1

        try {
            // One results array serves both boxes because each one's fourth side is the one that
            // touches the other.
            checkGetCoveredLength(ve1,
                new DList(1, ve2), results);
            checkGetCoveredLength(ve2,
                new DList(1, ve1), results);
        } catch (Exception exc) {
            fail ("Exception should not occur during checkGetCoveredLength");
        }
        
        
        // The last argument of each side sink equals the side length minus the covered length: 2
        // for free sides and 1 for p4→p1.
        Array ve1Sinks = new Array();
        ve1Sinks.add(new Sink("Sink 1", ve1, p1, p2, 2));
        ve1Sinks.add(new Sink("Sink 2", ve1, p2, p3, 2));
        ve1Sinks.add(new Sink("Sink 3", ve1, p3, p4, 2));
        ve1Sinks.add(new Sink("Sink 4", ve1, p4, p1, 1));

        try {
            // Two extra sinks span the whole parcel area, at the box bottom of 0 and the top of
            // 100 set by createOE.
            ve1Sinks.add(new Sink("Sink 5", ve1,
                                  ve1.getParcel(), ve1.getParcel().area(), 0, true));
            ve1Sinks.add(new Sink("Sink 6", ve1,
                                  ve1.getParcel(), ve1.getParcel().area(), 100, false));
            checkCreateSinks(ve1, ve1Sinks);
        
            Array ve2Sinks = new Array();
            // The south box's side sinks are expected in this order, starting from p7→p8 rather
            // than from its first vertex.
            ve2Sinks.add(new Sink("Sink 3", ve2, p7, p8, 2));
            ve2Sinks.add(new Sink("Sink 2", ve2, p6, p7, 2));
            ve2Sinks.add(new Sink("Sink 1", ve2, p5, p6, 2));
            ve2Sinks.add(new Sink("Sink 4", ve2, p8, p5, 1));
            ve2Sinks.add(new Sink("Sink 5", ve2,
                                  ve2.getParcel(), ve2.getParcel().area(), 0, true));
            ve2Sinks.add(new Sink("Sink 6", ve2,
                                  ve2.getParcel(), ve2.getParcel().area(), 100, false));
            checkCreateSinks(ve2, ve2Sinks);
        
        }
        catch (Exception exc) {
            exc.printStackTrace();
            fail ("Exception should not occur while checking sinks"); 
        }
    }
    
    VolumeElement createVolumeElement1(OutdoorEnvironment oe)
    {
        Array box1 = new Array();
        box1.add(p1);
        box1.add(p2);
        box1.add(p3);
        box1.add(p4);
        // The north box also gets a birds compartment at position 1 and a plant compartment built
        // from leaf and stem parts at position 2.
        parcel1 = new Parcel("north box", box1);
        VerticalSidedVolumeElement ve1 = null;
		try {
            pac1 = createCompartment("air 1", "Air", null);
			ve1 = new VerticalSidedVolumeElement("north ve", pac1,
				oe, parcel1);

            birds1 = createCompartment("birds 1", "Birds", ve1);
            // The birds compartment is given the VE when created and is also added to it
            // explicitly at position 1; createOE later reads position 1.
            ve1.addCompartmentCmd(birds1, Boolean.FALSE, new Integer(1));
            Compartment leaf = createCompartment("leaf 1", "Plant", null);
            Compartment stem = createCompartment("stem 1", "Plant", null);
            DList plantParts = new DList();
            plantParts.add(leaf);
            plantParts.add(stem);
            // A composite compartment, so checkParents exercises its child-parent handling.
            CompositeCompartment plant = new CompositeCompartment("plant", plantParts);
            ve1.addCompartmentCmd(plant, Boolean.FALSE, new Integer(2));
		} catch (Exception exc) {
			fail("Exception while creating Volume Element 1: " +
				exc.toString());
		}
        
        return ve1;
    }
    
    VolumeElement createVolumeElement2(OutdoorEnvironment oe)
    {
        Array box2 = new Array();
        box2.add(p5);
        box2.add(p6);
        box2.add(p7);
        box2.add(p8);
        // The south box gets only its air and birds compartments, with no plant.
        parcel2 = new Parcel("south box", box2);
        VerticalSidedVolumeElement ve2 = null;
		try {
            pac2 = createCompartment("air 2", "Air", null);
			ve2 = new VerticalSidedVolumeElement("south ve",
				pac2, oe, parcel2);

            birds2 = createCompartment("birds 2", "Birds", ve2);
            ve2.addCompartmentCmd(birds2, Boolean.FALSE, new Integer(1));
		} catch (Exception exc) {
			fail("Exception while creating Volume Element 2: " +
				exc.toString());
		}
        
        return ve2;
    }
    
    void setTopAndBottom(VolumeElement ve, Double top, Double bottom)
    {
        try {
            // top and bottom must be ConstDoubleProperty instances; any other type or a missing
            // property ends in a failure.
            ConstDoubleProperty topProp = 
                    (ConstDoubleProperty)ve.getProperty("top");
            ConstDoubleProperty bottomProp = 
                    (ConstDoubleProperty)ve.getProperty("bottom");
            ConstDoubleProperty newTopProp =
                (ConstDoubleProperty)topProp.cloneAndSetValue(top.toString());
            ConstDoubleProperty newBottomProp =
                (ConstDoubleProperty)bottomProp.cloneAndSetValue(bottom.toString());
            ve.replacePropertyCmd(topProp, newTopProp);
            ve.replacePropertyCmd(bottomProp, newBottomProp);
        } catch (Exception exc) {
            System.out.println(exc);
            fail("Exception while setting top & bottom");
        }
        
    }
    
    OutdoorEnvironment createOE(String scenName)
    {
        // Sets the p and scen fields that testClone uses after this method returns.
        p = new Project("proj", scenName);
        scen = (Scenario)p.getScenarios().at(0);
        
        OutdoorEnvironment oe = scen.getOutdoorEnvironment();

        VolumeElement ve1 = createVolumeElement1(oe);
        VolumeElement ve2 = createVolumeElement2(oe);
        
        Array volumeElements = new Array();
        volumeElements.add(ve1);
        volumeElements.add(ve2);
        
        // set the tops and bottoms of the volume elements
        Double top = new Double(100);
        Double bottom = new Double(0);
        // Both boxes get a top of 100 and a bottom of 0, before the VEs are added to the
        // environment.
        for (int i = 0; i < volumeElements.size(); i++)
        {
            VolumeElement thisVE = (VolumeElement)volumeElements.at(i);
            setTopAndBottom(thisVE, top, bottom);
        }
        
        Array veSSIs = new Array();
        veSSIs.add(ve1.getSSInfo());
        veSSIs.add(ve2.getSSInfo());
            
        try {
            // The VEs are added through their SSInfo objects in one command rather than one by
            // one.
            oe.addObjectsCmd(veSSIs);
        } catch (Exception exc) {
            System.out.println(exc);
            exc.printStackTrace();
            fail("Exception adding ves");
        }
        
        DList ves = new DList();
        ves.add(ve1);
        ves.add(ve2);
        DList oeVes = oe.getCopyOfVolumeElements();
        // The environment must hold exactly these two VEs in this order; index-based checks
        // elsewhere rely on the order.
        assertEquals("ves added to oe", ves, oeVes);
        
        Compartment pac1 = ve1.getPrimaryAbioticCompartment();
        Compartment pac2 = ve2.getPrimaryAbioticCompartment();
        // Links in both directions between the two boxes' primary abiotic compartments, so links
        // cross the shared boundary.
        createLinks(pac1, pac2, true);

        // Get the biotic compartment and create links between that and 
        // the pac.
        DList compts1 = ve1.getCompartments();
        // Position 1 holds the birds compartment added with index 1 in createVolumeElement1 and
        // createVolumeElement2.
        Compartment bioticCompt1 = (Compartment)compts1.at(1);
        DList compts2 = ve2.getCompartments();
        Compartment bioticCompt2 = (Compartment)compts2.at(1);
        
        createLinks(pac1, bioticCompt1, true);
        createLinks(pac2, bioticCompt2, true);


        // Checks the whole hierarchy once the links exist; null skips collecting objects.
        checkParents(oe, scen, null);
        
        return oe;
    }

    private Link createLinks(Compartment sender, Compartment receiver, boolean bothWays)
    {
        // Link names are built from the compartments' toString values.
        Link forwardLink = new Link("from " + sender.toString() + 
                                        ", to " + receiver.toString());
        forwardLink.connect(sender, -1, 
                            receiver, -1);
        if (bothWays)
        {
            Link backwardLink = new Link("from " +  receiver.toString() + 
                                         ", to " + sender.toString());
            backwardLink.connect(receiver, -1, sender, -1);
            // Each direction records the other as its reciprocal; only the forward link is
            // returned.
            backwardLink.setReciprocalLink(forwardLink);
            forwardLink.setReciprocalLink(backwardLink);
        }
        return forwardLink;
    }
    
    private void checkCreateSinks(VerticalSidedVolumeElement ve, Array results)
    {
    
        // Maybe we should test on other parcel shapes too, though it isn't
        // too important to me now. Maybe the regular shape is easier
        // to understand too.
        Array points = ve.getParcel().getVertices();
        
        // Sink count must match first, then each sink must equal the expected one at the same
        // position.
        DList sinks = ve.getCopyOfSinks();
        assertTrue("check num sinks",
                   results.size() == sinks.size());
        // i follows the iterator, so the expected array must list the sinks in the VE's own order.
        int i = 0;
        DListIterator s = sinks.begin();
        while (!s.atEnd())
        {
            Sink actualSink = (Sink)s.get();
            Sink expectedSink = (Sink)results.at(i);
            i++;
            assertEquals("check sink ", expectedSink, actualSink);
            s.advance();
        }
    }

    private void checkGetCoveredLength(VerticalSidedVolumeElement ve,
                                       DList neighbors, Array results)
        throws TRIMException, UnsetPropertyException, 
               PropertyNotFoundException, InvalidPropertyValueException
    {
    
        // Maybe we should test on other parcel shapes too, though it isn't
        // too important to me now. Maybe the regular shape is easier
        // to understand too.
        Array vertices = ve.getParcel().getVertices();
        
        Point thisVertex = null;
        Point nextVertex = null;
        int n = vertices.size();
        // Read with a null context; for the createOE boxes these are 100 and 0.
        double top = ve.getDoubleProperty("top", null);
        double bottom = ve.getDoubleProperty("bottom", null);
        // compare each vertex with the next
        for (int i = 0; i < n; i++)
        {
            thisVertex = (Point)vertices.at(i);
            // The modulo closes the polygon: with 4 vertices, i = 3 pairs the last vertex with
            // vertex 0, so p4→p1 is checked.
            nextVertex = (Point)vertices.at((i + 1) % n);
            double exposedLength = VerticalSidedVolumeElement.getCoveredLength(
                                    thisVertex, nextVertex, top, bottom, 
                                       neighbors, null);

            double expected = ((Double)results.at(i)).doubleValue();
            assertEquals("checkGetCoveredLength " + thisVertex + ", " + 
                nextVertex, expected,  exposedLength, 0.01);
        }
    }
    
    /*
     * Test that Parcel.pointsAreCCW is returning the correct value.
     */
    public void testPointsAreCCW() throws Exception
    {
        // The following array is CCW.
        Array points = new Array();
        // p1–p4 go counterclockwise around the north box, so each consecutive pair in this order
        // counts as CCW.
        points.add(p1);
        points.add(p2);
        points.add(p3);
        points.add(p4);

        Parcel parcel = new Parcel("testPointAreCCW", points);
        // Each pair follows the stored vertex order, including the wrap from p4 back to p1.
        assertTrue("p1,p2", parcel.pointsAreCCW(p1, p2));
        assertTrue("p2,p3", parcel.pointsAreCCW(p2, p3));
        assertTrue("p3,p4", parcel.pointsAreCCW(p3, p4));
        assertTrue("p4,p1", parcel.pointsAreCCW(p4, p1));

        // Reversing any adjacent pair must give false.
        assertTrue("p1,p4", !parcel.pointsAreCCW(p1, p4));
        assertTrue("p2,p1", !parcel.pointsAreCCW(p2, p1));
        assertTrue("p3,p2", !parcel.pointsAreCCW(p3, p2));
        assertTrue("p4,p3", !parcel.pointsAreCCW(p4, p3));
            
        // points that aren't sequential should cause an exception
        try {
            // p1 and p3 are opposite corners, not adjacent, so an exception is expected. fail
            // raises an Error that this handler does not catch.
            parcel.pointsAreCCW(p1, p3);
            fail("Should have thrown Exception");
            }
        catch (Exception e) {}

    }


    public static Test suite()
    {
        // Each addTest creates a new instance whose name selects one method. All six public test
        // methods are listed.
        TestSuite suite = new TestSuite();

        
        // test that sinks are created & added to VE, & that spatial links are set up
        suite.addTest(new OutdoorEnvironmentTest("testSinkAndSpatialLinkCreation"));

        // test that outdoorEnvt, volumeElement, compartment, link 
        // clone routines work
        suite.addTest(new OutdoorEnvironmentTest("testClone"));
        
        
        // test that objects are findable
        suite.addTest(new OutdoorEnvironmentTest("testGetContainingVE"));
        
        suite.addTest(new OutdoorEnvironmentTest("testVolumePropertyAndBoundarySource"));
        
        // test that transport calculations are working.
		suite.addTest(new OutdoorEnvironmentTest("testTransport"));
        
        
        // test that pointsAreCCW works.
        suite.addTest(new OutdoorEnvironmentTest("testPointsAreCCW"));
        
        return suite;
    }
}
