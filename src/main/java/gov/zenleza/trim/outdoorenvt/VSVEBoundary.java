/*
 * Models the boundary between two volume elements, at least one with vertical sides, as either
 * vertical wall facets (point pairs with covered lengths) or a horizontal overlap area, never
 * both. getTotalInterfacialArea, getHorizontalFlux and computeAtmosphericTransport use that
 * geometry to turn wind speed, wind direction, vertical wind and stability class into per-day
 * exchange rates. They project the wind onto facet normals and add dispersive speeds from
 * power-law plume-spread curves held in static tables. computeAtmosphericTransport caches its
 * result per simulation time in transient fields. It passes each computed result to a static
 * writer, which keeps one factor per sender-receiver name and writes a semicolon-separated row
 * whenever the simulation time moves on. Scratch ValueAndTime objects used for the element tops
 * and bottoms are static and shared by every instance.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashMapIterator;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.QuickNumberFormat;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.complgeom.Point;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VSVEBoundary extends Boundary implements Serializable, Cloneable {
	static final long serialVersionUID = 1;

	/**
	 * Keys are Pair objects holding the two end Points of a facet, values are Double covered
	 * lengths; the iteration order of this map is the order getFacets returns and the order fluxes
	 * are summed in.
	 */
	HashMap facets = new HashMap();
	/**
	 * Running sum of every coveredLength passed to addFacet; a positive value marks the boundary
	 * as vertical.
	 */
	private double totalFacetLength = 0;
	/**
	 * Running sum of every overlap size; a positive value marks the boundary as horizontal and is
	 * returned directly as its interfacial area.
	 */
	private double totalOverlapSize = 0;
	private transient double atmosphericTransport = 0;
	/**
	 * Validity time that goes with the cached atmosphericTransport value and is handed back on a
	 * cache hit.
	 */
	private transient long lastValidAtmosphericTransport = Long.MIN_VALUE;
	/**
	 * Simulation time (from getTime) of the last call that computed a result; an exact match with
	 * the current time returns the cached value.
	 */
	private transient long lastDateCalled = 0;
	/**
	 * Three states: null until the scenario property has been read once, then TRUE or FALSE for
	 * the rest of the run.
	 */
	private static Boolean writeAdvectionFactors = null;

	// Variables for dispersion eqns

	// define stability classes
	public static final int NUM_STABILITY_CLASSES = 7;
	/**
	 * Class F uses interval indices 1 to 10, so the second dimension needs 11 slots.
	 */
	public static final int MAX_STABILITY_RANGES = 11;
	//for EPA format of Pasquill-Gifford curves horizontal dispersion
	public static final int STABILITY_CLASS_A = 1;
	public static final int STABILITY_CLASS_B = 2;
	public static final int STABILITY_CLASS_C = 3;
	public static final int STABILITY_CLASS_D = 4;
	public static final int STABILITY_CLASS_E = 5;
	public static final int STABILITY_CLASS_F = 6;
	//then one extra spot for the "0" or "SBL" class

	// Stores values for data for vertical dispersion
	// Array indices are: stability Class, interval number
	static final double[][] a_Coefficient = new double[NUM_STABILITY_CLASSES][MAX_STABILITY_RANGES]; //Stores coefficient "a" for the equation
																																																								// SDZ = a * x_km^b, where the points x_Points are in km
	static final double[][] b_Coefficient = new double[NUM_STABILITY_CLASSES][MAX_STABILITY_RANGES]; // Stores exponend "b" for the equation
																																																								// SDZ = a * x_km^b, where the points x_Points are in km
	static final double[][] x_Points = new double[NUM_STABILITY_CLASSES][MAX_STABILITY_RANGES];
	/**
	 * Count of intervals per class; interval i covers x from x_Points[i-1] (0 for i = 1) up to
	 * x_Points[i] km, and the last upper bound is Double.MAX_VALUE.
	 */
	static final int[] Number_x_Points = new int[NUM_STABILITY_CLASSES];
	
	// For x in m, (TRIM default) dispersion = P * pow(x/1000,Q)	
	static final double[] Ps = new double[NUM_STABILITY_CLASSES];
	/**
	 * Only classes 1 to 6 are filled in, so Ps and Qs at index 0 stay 0.
	 */
	static final double[] Qs = new double[NUM_STABILITY_CLASSES];

	// Shared values
	private static final ValueAndTime tempValueAndTime = new ValueAndTime();

	static{
		tempValueAndTime.value = 0;
		tempValueAndTime.lastValidTime = Long.MAX_VALUE;
	}
	
	/**
	 * Reused output holders for getTotalInterfacialArea; being static, each call overwrites them
	 * for all instances.
	 */
	private static final ValueAndTime top1VAT = new ValueAndTime();
	private static final ValueAndTime bottom1VAT = new ValueAndTime();
	private static final ValueAndTime top2VAT = new ValueAndTime();
	private static final ValueAndTime bottom2VAT = new ValueAndTime();
	
	// For atmosTransferFactor
	private transient ValueAndTime volume = new ValueAndTime();
	/**
	 * Transient output holders reused by computeAtmosphericTransport; clone and readObject give
	 * each copy fresh ones.
	 */
	private transient ValueAndTime totalInterfacialArea = new ValueAndTime();

	/**
	 * Either side may be the vertical-sided element, but getHorizontalFlux casts VE2 to
	 * VerticalSidedVolumeElement.
	 */
	VSVEBoundary(VolumeElement ve1, VolumeElement ve2) {
		super(ve1, ve2);
		DebugHelper.debugAssert(ve1 instanceof VerticalSidedVolumeElement || ve2 instanceof VerticalSidedVolumeElement,
		"VSVEBoundary must have a VerticalSidedVolumeElement on at least one side");
	}

  public Object clone() throws CloneNotSupportedException {
    VSVEBoundary newObject = (VSVEBoundary)super.clone();
    
    newObject.totalFacetLength = totalFacetLength;
    newObject.totalOverlapSize = totalOverlapSize;
    // don't clone atmosphericTransport
    newObject.atmosphericTransport = 0;
    newObject.lastValidAtmosphericTransport = Long.MIN_VALUE;
    newObject.lastDateCalled = 0;
    // New holders so the clone does not write into the original's volume and area objects.
    newObject.volume = new ValueAndTime();
    newObject.totalInterfacialArea = new ValueAndTime();
    
    // A separate map object, so facets added to one copy do not enter the other's map.
    newObject.facets = (HashMap)facets.clone();

    return newObject;
  }

  protected boolean finishOEClone(HashMap oldToNew) {
    // now finish other cloned Outdoor Environments.
    //  assume that some things (like parcel from ve1, and ve2)
    //  are not cloned.
    return super.finishOEClone(oldToNew);
  }

	/**
	 * Adds a wall facet; throws once any overlap has been recorded, keeping facet and overlap
	 * boundaries exclusive.
	 */
	protected void addFacet(Point v1, Point v2, double coveredLength)
	throws TRIMException {
		if (totalOverlapSize > 0) {
			throw new TRIMException("VSVE Boundaries cannot have both horizontal and vertical facets");
		}
		
		facets.add(new Pair(v1,v2),new Double(coveredLength));
		totalFacetLength += coveredLength;
	}

	public double getTotalFacetLength() {
		return totalFacetLength;
	}
	
	/**
	 * Marks the boundary as horizontal; repeated calls add up (two overlaps of 50 and 30 give 80)
	 * and print a warning.
	 */
	protected void addOverlap(double sizeOfOverlap) throws TRIMException {
		if (totalFacetLength > 0) {
			throw new TRIMException("VSVE Boundaries cannot have both horizontal and vertical facets");
		}
		if (totalOverlapSize > 0) {
			DebugHelper.printDebugMsg(	0,
					"WARNING: more than one overlap for volume elements " +
					getVE1().getName() + ", and " + getVE2().getName());
		}
		totalOverlapSize += sizeOfOverlap;
	}

	public double getTotalOverlapSize() {
		return totalOverlapSize;
	}

	protected String getVEString() {
		return getVE1().toString() + " to " + getVE2().toString();
	}
	
	/**
	 * Returns the overlap size when horizontal, valid forever; otherwise the shared height range
	 * of the two elements times the total facet length. Example: VE1 from 0 to 100, VE2 from 50 to
	 * 200, facets totalling 30 give (100 - 50) * 30 = 1500.
	 */
	public void getTotalInterfacialArea(ValueContext context, ValueAndTime returnValue)
	throws UnsetPropertyException, PropertyNotFoundException,
		InvalidPropertyValueException, TRIMException {
		if (totalOverlapSize > 0) {
			returnValue.value = totalOverlapSize;
			returnValue.lastValidTime = Long.MAX_VALUE;
			return;
		}

		getVE1().getTop(context,top1VAT);
		getVE1().getBottom(context,bottom1VAT);
		getVE2().getTop(context,top2VAT);
		getVE2().getBottom(context,bottom2VAT);
		
		// Strict comparison, so elements that only touch at one height give an area of 0.
		if (Math.max(bottom1VAT.value, bottom2VAT.value)
			< Math.min(top1VAT.value, top2VAT.value)) {		
			// Both volume elements border boundary
			returnValue.value = ((Math.min(top1VAT.value, top2VAT.value) -
													Math.max(bottom1VAT.value, bottom2VAT.value))
													* totalFacetLength);
		} else {
			// One volume element completely above/below other
   		returnValue.value = 0;
		}

		// Now assign last valid time
		returnValue.lastValidTime = Math.min(top1VAT.lastValidTime,
																					top2VAT.lastValidTime);
		// The area is valid only as long as every one of the four heights it was built from.
		returnValue.lastValidTime = Math.min(returnValue.lastValidTime,
																					bottom1VAT.lastValidTime);
		returnValue.lastValidTime = Math.min(returnValue.lastValidTime,
																					bottom2VAT.lastValidTime);
	}

	
	/**
	 * Fills the two arrays in step, so index k of lengths belongs to the point pair at index k;
	 * both arrays are emptied first.
	 */
	public void getFacets(Array pointPairs, Array lengths) {
		pointPairs.clear();
		lengths.clear();

		HashMapIterator i = facets.begin();
		while (!i.atEnd()) {
			pointPairs.add(i.key());
			lengths.add(i.value());
			i.advance();
		}
	}
	
	/**
	 * Overlap is checked first; throws if neither facets nor overlap have been added yet.
	 */
	public boolean isVertical() {
		if (totalOverlapSize > 0) return false;
		else if (totalFacetLength > 0) return true;
		else throw new IllegalArgumentException( 
				"Boundary between volume elements " + getVE1().getName() + " and \n" +
				getVE2().getName() + " is not yet defined");
	}

	public boolean isHorizontal() {
		if (totalOverlapSize > 0) return true;
		else if (totalFacetLength > 0) return false;
		else throw new IllegalArgumentException( 
				"Boundary between volume elements " + getVE1().getName() + " and \n" +
				getVE2().getName() + " is not yet defined");
	}
	
	/**
	 * Sums, over each facet, the wind component across the facet times facet length times sender
	 * height. A horizontal boundary gives 0, valid forever.
	 */
	public void getHorizontalFlux(
			ValueAndTime flowRate, ValueAndTime flowDirection,
			ValueContext context, ValueAndTime horizontalFlux)
		throws UnsetPropertyException, PropertyNotFoundException,
			InvalidPropertyValueException, TRIMException {

		// if horizontal boundary, then 0.0
		horizontalFlux.value = 0.0;
		if (isHorizontal()) {
			horizontalFlux.lastValidTime = Long.MAX_VALUE;
			return;
		}

		// This section calculates the component of the wind
		// velocity perpendicular to the wall
		double advectiveWindSpeed = 0.0;

		// VE2 is always taken as the sender here, and the cast fails if VE2 is not a
		// VerticalSidedVolumeElement.
		VerticalSidedVolumeElement sender = (VerticalSidedVolumeElement)getVE2();

		ValueAndTime height;
		
  	height = sender.getHeight(context);
		// Validity starts from the height and is then narrowed by the flow inputs.
		horizontalFlux.lastValidTime = height.lastValidTime;
		
		HashMapIterator i = facets.begin();
		while (!i.atEnd()) {
			Pair pointPair = (Pair)i.key();
			double facetLength = ((Double)i.value()).doubleValue();
			// Facet area uses the sender's full height, not the shared height range used by
			// getTotalInterfacialArea.
			double facetArea = facetLength * height.value;
			
			advectiveWindSpeed = windSpeedAcrossFacet((Point)pointPair.first,
			(Point)pointPair.second,
			sender,
			flowRate.value, flowDirection.value);

			// Add to total flux		 	
			horizontalFlux.value += advectiveWindSpeed
					* facetArea;
							
			i.advance();
		}

		horizontalFlux.lastValidTime = Math.min(horizontalFlux.lastValidTime, flowRate.lastValidTime);
		horizontalFlux.lastValidTime = Math.min(horizontalFlux.lastValidTime,flowDirection.lastValidTime);
	
		// Wind speed is m/sec, so multiplying by sec/day gives m/day
		horizontalFlux.value *= 86400;
	}
	
	/**
	 * Returns the area-weighted sum of advective and dispersive speed from sender to receiver,
	 * scaled to per day, and records rate * area / volume in the advection factor file. Facets are
	 * used for vertical boundaries; vertical wind and square-parcel dispersion are used for
	 * horizontal ones.
	 */
	public void computeAtmosphericTransport(
		VerticalSidedVolumeElement sender,
		VolumeElement receiver, ValueAndTime horizontalWindSpeed, ValueAndTime windDirection, 
		ValueAndTime verticalWindSpeed, ValueAndTime stabilityClass,
		boolean calcAdvection, boolean calcDispersion, ValueContext context, ValueAndTime result)
		throws UnsetPropertyException, PropertyNotFoundException,
			InvalidPropertyValueException, TRIMException {
			
		// check to see if we have already called this function: don't recalculate
		// if we were already called and its still the same date.
		long currentTime = context.getSimulationTime().getTime();
		// The cache is keyed only on time, so a second call at the same time returns the stored
		// result whatever sender, flags or winds are passed. As lastDateCalled starts at 0, a
		// first call at time 0 returns 0 with the initial validity.
		if (currentTime == lastDateCalled) {
			result.lastValidTime = lastValidAtmosphericTransport;
			result.value = atmosphericTransport;
			return;
		} if (stabilityClass.value < 1) {
      calcDispersion = false;
		}

		// Set before any exception can be thrown below, so a failed call still makes later calls
		// at the same time return the cached value.
		lastDateCalled = currentTime;
		
		double advectiveWindSpeed = 0.0;
		double dispersiveWindSpeed = 0.0;
		double totalAdvectiveWindSpeed = 0.0;
		double totalDispersiveWindSpeed = 0.0;
		double sumOfAreaWeightedWindSpeeds = 0.0;
		boolean reverseOrder = false;
		
		// Turns the direction around by 180 degrees in the caller's own object (30 becomes 210,
		// 200 becomes 20), so the caller sees the changed value after return.
		if (windDirection.value < 180) {
			windDirection.value += 180;
		} else {
			windDirection.value -= 180;
		}

		// Originally Assume result is valid until the end of time
		result.lastValidTime = Long.MAX_VALUE;
		
		// Accepts only the two orientations of this boundary's own pair of elements; any other
		// combination throws.
		if (sender == getVE2()) {
			reverseOrder = true;
			if (receiver != getVE1()) {
				throw new TRIMException(
				"Volume elements on boundary do not match specified "+
				"sender & receiver for \n"+sender.toString()+", "+receiver.toString());
			}
		} else {
			if (sender != getVE1() || receiver != getVE2()) {
				throw new TRIMException(
				"Volume elements on boundary do not match specified "+
				"sender & receiver for\n"+sender.toString()+", "+receiver.toString());
			}
		}
		
		ValueAndTime height;
		
  	height = sender.getHeight(context);

		// Fills the shared holder used below both for the area fractions and for the factor
		// written to file.
		getTotalInterfacialArea(context, totalInterfacialArea);
		
		// Calculate wind speeds
		if (!isHorizontal()) {
			// Calculate average vertical rise (facetLength * wall height)
			HashMapIterator i = facets.begin();

			while (!i.atEnd()) {
				Pair pointPair = (Pair)i.key();
				double facetLength = ((Double)i.value()).doubleValue();
				double facetArea = facetLength * height.value;
				// Fraction of the interfacial area belonging to this facet, used to weight its
				// speed.
				double areaFraction = facetArea / totalInterfacialArea.value;
				
				// Therefore multiply each local wind speed by the area fraction of each
				// facet, then add them to get the total
				// Use resultant average wind speed as position weighted average windspeed
				if (calcAdvection) {
					advectiveWindSpeed = windSpeedAcrossFacet((Point)pointPair.first,
						(Point)pointPair.second, sender, horizontalWindSpeed.value, windDirection.value);
				}

				if (calcDispersion) {
					// calculate the dispersive component of the velocity
					// calculate the average component of the horizontal  
					// wind speed that is actually parallel to the face of the boundary 
					double length = facetLength;
					// Side of a square with the same area as the sender's parcel, used as the
					// starting plume width.
					double width = Math.sqrt(sender.getParcel().area());

					double theta_rad = Point.getAngleFromNorth((Point)pointPair.first, (Point)pointPair.second);
					double thetaDeg = Math.toDegrees(theta_rad);
					double phiDeg = windDirection.value;
					double phiRad =  Math.toRadians(phiDeg);
					// Component of the wind along the facet. Example: a facet running due north
					// (theta 0) with direction 0 gives the full speed, with direction 90 it gives
					// 0.
					double windSpeedParallelToBoundary = Math.abs(horizontalWindSpeed.value * Math.cos(theta_rad - phiRad));

					dispersiveWindSpeed =
						averageLateralVelocityAcrossSide(windSpeedParallelToBoundary, length, width, (int)stabilityClass.value);
				}

				// When a flag is off its speed stays 0 for every facet, so only the enabled terms
				// add to the sum.
				sumOfAreaWeightedWindSpeeds += (advectiveWindSpeed + dispersiveWindSpeed) * areaFraction;
				totalAdvectiveWindSpeed += advectiveWindSpeed; //FOR TESTING
				totalDispersiveWindSpeed += dispersiveWindSpeed; //FOR TESTING

				i.advance();
			} // for each facet

			// Update last valid time
			result.lastValidTime = Math.min(result.lastValidTime,
																			horizontalWindSpeed.lastValidTime);
			result.lastValidTime = Math.min(result.lastValidTime,
																			windDirection.lastValidTime);
			// Height and area limit validity even when only advection is computed.
			result.lastValidTime = Math.min(result.lastValidTime,height.lastValidTime);
			result.lastValidTime = Math.min(result.lastValidTime,totalInterfacialArea.lastValidTime);
			if (calcDispersion)
				result.lastValidTime = Math.min(result.lastValidTime,stabilityClass.lastValidTime);
		} else {
			double areaFraction = 1.0; //All of the area
			
			if (calcAdvection) {
				// On a horizontal boundary advection is the vertical wind itself, with no
				// projection.
				advectiveWindSpeed = verticalWindSpeed.value;
				result.lastValidTime = Math.min(result.lastValidTime, verticalWindSpeed.lastValidTime);
			}

			if (calcDispersion) {
				// Here the parcel side is the travel length and the sender height is the starting
				// width, so vertical spread is measured over one parcel crossing.
				double length = Math.sqrt(sender.getParcel().area());
				double width = height.value;
				double windSpeedParallelToBoundary = horizontalWindSpeed.value;
				
				dispersiveWindSpeed = averageVerticalDispersiveVelocity_AcrossSideofSquare_m_per_time(
					windSpeedParallelToBoundary, length, width, (int)stabilityClass.value);
				
				result.lastValidTime = Math.min(result.lastValidTime,
					horizontalWindSpeed.lastValidTime);
				result.lastValidTime = Math.min(result.lastValidTime,
					stabilityClass.lastValidTime);
				result.lastValidTime = Math.min(result.lastValidTime,
					height.lastValidTime);
			}
			
			// The whole area takes part, so no weighting is applied.
			sumOfAreaWeightedWindSpeeds =
				advectiveWindSpeed + dispersiveWindSpeed;

			totalAdvectiveWindSpeed = advectiveWindSpeed;
			totalDispersiveWindSpeed = dispersiveWindSpeed;
		}

		// Sender volume turns the boundary rate into a per-volume factor for the file.
		sender.getVolumeAndTime(context, volume);
		
		// Wind speed is m/sec, so multiplying by sec/day gives m/day
		result.value = sumOfAreaWeightedWindSpeeds * 86400;
		// Stores the result for reuse by calls at the same simulation time.
		lastValidAtmosphericTransport = result.lastValidTime;
		atmosphericTransport = result.value;

		// Speed per day times area over volume gives a rate per day, which matches the "1/d" units
		// row in the file.
		writeTransferFactor(sender.toString()+" to "+receiver.toString(), context, result.value*totalInterfacialArea.value/volume.value);
	}

	/**
	 * Orders the two points counter-clockwise with respect to the sender's parcel before
	 * projecting, so every facet is measured against the same side of the edge whatever order its
	 * points were stored in.
	 */
	public double windSpeedAcrossFacet(Point p1, Point p2,
		VerticalSidedVolumeElement sendingVE, double windSpeed, double windDirection)
		throws TRIMException {
		// If the direction is such that we hit the wall, windDirection
		// and theta will be 180 degrees off so as not to do anything
		double returnValue;
		
		if (sendingVE.getParcel().pointsAreCCW(p1,p2)) {
			returnValue = findProjection(windSpeed, windDirection, p1, p2);
		} else {
			returnValue = findProjection(windSpeed, windDirection, p2, p1);
		}

		return returnValue;
	}

	/**
	 * Returns the projection of the wind onto the start-to-end edge normal, never below zero.
	 */
	public double windSpeedTowardsRightSide(
		double windSpeed, double windDirection, Point startPoint, Point endPoint) {
		double returnValue = findProjection(windSpeed, windDirection, startPoint, endPoint);
		
		// Make sure to return zero if wind is towards left side
		if (returnValue <= 0.0) {
			return 0.0;
		} else {
			return returnValue;
		}
	}

	/**
	 * Builds the wind vector from a compass angle and returns its dot product with the unit normal
	 * of the edge, clamped at 0. A zero-length edge, for which the normal is null, gives 0.
	 */
	public double findProjection(double windSpeed, double windDirection,
		Point startPoint, Point endPoint) {
		double returnValue = 0.0;
		Point unitNormalPoint = Point.getPointUnitNormalToEdge(startPoint, endPoint);

		if (unitNormalPoint != null) { //Non-zero length
			// Using 90 - direction turns a clockwise-from-north angle into a
			// counter-clockwise-from-east one: direction 90 gives (speed, 0), direction 0 gives
			// (0, speed).
			Point windPoint = new Point(windSpeed *
				Math.cos(Math.PI * (90 - windDirection) / 180),
				windSpeed *
				Math.sin(Math.PI * (90 - windDirection) / 180));
			
			returnValue = Point.dotProduct(unitNormalPoint, windPoint);

			// Wind blowing against the normal side carries nothing across this edge.
			if (returnValue < 0) {
	       returnValue = 0.0;
			} 
		}
		
		return returnValue;
	}

	/**
	 * Finds the distance x_0 at which the horizontal spread equals half the width, then how much
	 * the spread grows over the border length, divided by the travel time length/speed. Example:
	 * class D, width 200, length 100, speed 5: x_0 ≈ 1515 m, spread at 1615 m ≈ 106.0, so 5 / 100
	 * * 6.0 ≈ 0.30.
	 */
	public double averageLateralVelocityAcrossSide(
		double windSpeedParalleltoBorder_m_per_time,
		double lengthofBorder_m,
		double widthtoUse_m,
		int stabilityClass) {

		double returnValue;
		
		// Class 0 has no horizontal coefficients (Ps[0] is 0), so it adds no dispersion.
		if (stabilityClass == 0) {
			returnValue = 0.0;
		} else {
			// Dispersion range is width of parcel across center
			// (length of border of the pollutant)
			// Go "effective upwind" to x_0 by calculating
			// first what that would be for total width
			// Then downwind end is that plus the length of the boundary
			double x_0 = horizontalDispersion_Inverse_meters(widthtoUse_m/2,stabilityClass);

			// Growth of half-width over the border, divided by the time spent crossing it.
			returnValue = windSpeedParalleltoBorder_m_per_time / lengthofBorder_m
					* (horizontalDispersion_meters(x_0 + lengthofBorder_m,stabilityClass) - widthtoUse_m / 2);
		}

		return returnValue;
	}
  /**
   * Vertical counterpart of averageLateralVelocityAcrossSide, working in km for the table lookup;
   * computeAtmosphericTransport calls it only for classes 1 and above.
   */
  public double averageVerticalDispersiveVelocity_AcrossSideofSquare_m_per_time(
		double windSpeedParalleltoBorder_m_per_time,
		double lengthofBorder_m,
    double widthtoUse_m,
		int stabilityClass) {

		double returnValue;
		
    // Distance in km at which the vertical spread equals half the width.
    double x_0_km = downwindistance_km_toMatchVerticalDispersion_meters(widthtoUse_m/2, stabilityClass);

    // Border length is converted from m to km before adding to x_0_km.
    returnValue = windSpeedParalleltoBorder_m_per_time / lengthofBorder_m
        * (verticalDispersion_meters(x_0_km + (lengthofBorder_m) / 1000, stabilityClass) -  widthtoUse_m / 2);

		return returnValue;
	}
	
	/**
	 * P * (x / 1000)^Q with x in m; for class D at 1615 m this is 68.26 * 1.615^0.919 ≈ 106.0.
	 */
	protected double horizontalDispersion_meters(double X_DownwindDistance_meters, int stabilityClass) {
        return Ps[stabilityClass]*Math.pow( X_DownwindDistance_meters/1000 , Qs[stabilityClass]);
	}

	/**
	 * Exact inverse of horizontalDispersion_meters: (sigma / P)^(1 / Q) * 1000, giving metres.
	 */
	protected double horizontalDispersion_Inverse_meters(double horizontalDispersiontoMatch_meters,
		int stabilityClass) {
        return Math.pow(horizontalDispersiontoMatch_meters/Ps[stabilityClass],1/Qs[stabilityClass])*1000;
	}

	/**
	 * Finds the first interval whose upper-end spread reaches the target and inverts that
	 * interval's a * x^b. Example: class B, target 20: interval 1 reaches 90.673 * 0.2^0.93198 ≈
	 * 20.2, so x = (20 / 90.673)^(1 / 0.93198) ≈ 0.198 km.
	 */
	public double downwindistance_km_toMatchVerticalDispersion_meters(double verticalDispersiontoMatch,
		int stabilityClass) {
		boolean bFound = false;
		int i_Interval = 0;
		double returnValue;
		
		// Find interval that contains our value
		if (Number_x_Points[stabilityClass] > 1) {
			 //make sure larger than 1; if only one point, fill use that point
			 for (int i = 1; i < Number_x_Points[stabilityClass] && !bFound; i++) {
				  // Check top of interval
				  double s_Upper = a_Coefficient[stabilityClass][i] *
					 		Math.pow(x_Points[stabilityClass][i],b_Coefficient[stabilityClass][i]);

				 	// The loop stops at Number_x_Points - 1, so the last interval, whose upper
				 	// bound is Double.MAX_VALUE, is never tested here.
				 	if (s_Upper >= verticalDispersiontoMatch) {
						bFound = true;
						i_Interval = i;
				 	}
			 }
		} else { //use only point
			// A single-interval class such as C uses interval 1 directly: a target of 50 gives (50
			// / 61.141)^(1 / 0.91465) ≈ 0.80 km.
			i_Interval = 1;
			bFound = true;
		}

		// For class A, a target beyond interval 8 returns the fixed distance x_Points[A][8] = 3.11
		// km instead of inverting.
		if (stabilityClass==STABILITY_CLASS_A && (!bFound || i_Interval == (Number_x_Points[STABILITY_CLASS_A]-1))) {
			// Cap it at the largest value
			//use last point if value out of range
			returnValue = x_Points[STABILITY_CLASS_A][Number_x_Points[STABILITY_CLASS_A]-1];
		} else {
			
			// For other classes a target above every tested upper end is inverted in the
			// open-ended last interval.
			if (!bFound) {
				// not found in any range - use largest range
				i_Interval = Number_x_Points[stabilityClass];
			}
			
			// Calculate inverse using a and b for interval
			returnValue = Math.pow(verticalDispersiontoMatch/
								a_Coefficient[stabilityClass][i_Interval], 1/b_Coefficient[stabilityClass][i_Interval]);
		}

		return returnValue;
	}

	/**
	 * Spread in metres at x km, using the first interval whose upper bound is at or above x.
	 * Example: class D, x = 0.5 skips interval 1 (0.3) and uses interval 2: 32.093 * 0.5^0.81066 ≈
	 * 18.3.
	 */
	public double verticalDispersion_meters(double x_km, int stabilityClass)
	{
		int i = 1;

		if (Number_x_Points[stabilityClass] > 1) {
			// The loop always stops by the last interval, whose upper bound is Double.MAX_VALUE.
			for (i = 1; x_km > x_Points[stabilityClass][i] && i <= Number_x_Points[stabilityClass]; ++i) {
				;
			}
		}
		
		return a_Coefficient[stabilityClass][i] * Math.pow(x_km,b_Coefficient[stabilityClass][i]);
	}

	static {

		// ======================================================
		// Store all the values in arrays.
		// Note that class 0 means use a special class,
		// and i 0 is special (line sources)
		// ======================================================

		x_Points[STABILITY_CLASS_A][1] =  0.1;
		x_Points[STABILITY_CLASS_A][2] =  0.15;
		x_Points[STABILITY_CLASS_A][3] =  0.2;
		x_Points[STABILITY_CLASS_A][4] =  0.25;
		x_Points[STABILITY_CLASS_A][5] =  0.3;
		x_Points[STABILITY_CLASS_A][6] =  0.4;
		x_Points[STABILITY_CLASS_A][7] =  0.5;
		x_Points[STABILITY_CLASS_A][8] =  3.11;
		// Open-ended upper bound, so every x falls into some interval.
		x_Points[STABILITY_CLASS_A][9] =  Double.MAX_VALUE; //infinity

		// class 1
		a_Coefficient[STABILITY_CLASS_A][1] =  122.8;
		a_Coefficient[STABILITY_CLASS_A][2] =  158.08;
		a_Coefficient[STABILITY_CLASS_A][3] =  170.22;
		a_Coefficient[STABILITY_CLASS_A][4] =  179.52;
		a_Coefficient[STABILITY_CLASS_A][5] =  217.41;
		a_Coefficient[STABILITY_CLASS_A][6] =  258.89;
		a_Coefficient[STABILITY_CLASS_A][7] =  346.75;
		a_Coefficient[STABILITY_CLASS_A][8] =  453.85;
		a_Coefficient[STABILITY_CLASS_A][9] =  5000.0;

		b_Coefficient[STABILITY_CLASS_A][1] =  0.9447;
		b_Coefficient[STABILITY_CLASS_A][2] =  1.0540;
		b_Coefficient[STABILITY_CLASS_A][3] =  1.0932;
		b_Coefficient[STABILITY_CLASS_A][4] =  1.1262;
		b_Coefficient[STABILITY_CLASS_A][5] =  1.2644;
		b_Coefficient[STABILITY_CLASS_A][6] =  1.4094;
		b_Coefficient[STABILITY_CLASS_A][7] =  1.7283;
		b_Coefficient[STABILITY_CLASS_A][8] =  2.1166;
		// With exponent 0 and a = 5000, class A spread beyond 3.11 km is a constant 5000.
		b_Coefficient[STABILITY_CLASS_A][9] =  0.0;

		Number_x_Points[STABILITY_CLASS_A] =  9;

		// class 2
		x_Points[STABILITY_CLASS_B][1] =  0.2;
		x_Points[STABILITY_CLASS_B][2] =  0.4;
		x_Points[STABILITY_CLASS_B][3] =  Double.MAX_VALUE;

		a_Coefficient[STABILITY_CLASS_B][1] =  90.673;
		a_Coefficient[STABILITY_CLASS_B][2] =  98.483;
		a_Coefficient[STABILITY_CLASS_B][3] =  109.3;

		b_Coefficient[STABILITY_CLASS_B][1] =  0.93198;
		b_Coefficient[STABILITY_CLASS_B][2] =  0.98332;
		b_Coefficient[STABILITY_CLASS_B][3] =  1.0971;

		Number_x_Points[STABILITY_CLASS_B] =  3;

		// class 3
		x_Points[STABILITY_CLASS_C][1] = Double.MAX_VALUE;
		a_Coefficient[STABILITY_CLASS_C][1] =  61.141;
		b_Coefficient[STABILITY_CLASS_C][1] =  0.91465;
		Number_x_Points[STABILITY_CLASS_C] =  1;

		// class 4
		x_Points[STABILITY_CLASS_D][1] =  0.3;
		x_Points[STABILITY_CLASS_D][2] =  1.0;
		x_Points[STABILITY_CLASS_D][3] =  3.0;
		x_Points[STABILITY_CLASS_D][4] =  10.0;
		x_Points[STABILITY_CLASS_D][5] =  30.0;
		x_Points[STABILITY_CLASS_D][6] =  Double.MAX_VALUE;

		a_Coefficient[STABILITY_CLASS_D][1] = 34.459;
		a_Coefficient[STABILITY_CLASS_D][2] = 32.093;
		a_Coefficient[STABILITY_CLASS_D][3] = 32.093;
		a_Coefficient[STABILITY_CLASS_D][4] = 33.504;
		a_Coefficient[STABILITY_CLASS_D][5] = 36.650;
		a_Coefficient[STABILITY_CLASS_D][6] = 44.053;

		b_Coefficient[STABILITY_CLASS_D][1] =  0.86974;
		b_Coefficient[STABILITY_CLASS_D][2] =  0.81066;
		b_Coefficient[STABILITY_CLASS_D][3] =  0.64403;
		b_Coefficient[STABILITY_CLASS_D][4] =  0.60486;
		b_Coefficient[STABILITY_CLASS_D][5] =  0.56589;
		b_Coefficient[STABILITY_CLASS_D][6] =  0.51179;
		Number_x_Points[STABILITY_CLASS_D] =  6;

		// class 5
		x_Points[STABILITY_CLASS_E][1] =  0.1;
		x_Points[STABILITY_CLASS_E][2] =  0.3;
		x_Points[STABILITY_CLASS_E][3] =  1.0;
		x_Points[STABILITY_CLASS_E][4] =  2.0;
		x_Points[STABILITY_CLASS_E][5] =  4.0;
		x_Points[STABILITY_CLASS_E][6] =  10.0;
		x_Points[STABILITY_CLASS_E][7] =  20.0;
		x_Points[STABILITY_CLASS_E][8] =  40.0;
		x_Points[STABILITY_CLASS_E][9] =  Double.MAX_VALUE;

		a_Coefficient[STABILITY_CLASS_E][1] =  24.26;
		a_Coefficient[STABILITY_CLASS_E][2] =  23.331;
		a_Coefficient[STABILITY_CLASS_E][3] =  21.628;
		a_Coefficient[STABILITY_CLASS_E][4] =  21.628;
		a_Coefficient[STABILITY_CLASS_E][5] =  22.553;
		a_Coefficient[STABILITY_CLASS_E][6] =  24.703;
		a_Coefficient[STABILITY_CLASS_E][7] =  26.970;
		a_Coefficient[STABILITY_CLASS_E][8] =  35.420;
		a_Coefficient[STABILITY_CLASS_E][9] =  47.618;

		b_Coefficient[STABILITY_CLASS_E][1] =  0.83660;
		b_Coefficient[STABILITY_CLASS_E][2] =  0.81956;
		b_Coefficient[STABILITY_CLASS_E][3] =  0.75660;
		b_Coefficient[STABILITY_CLASS_E][4] =  0.63077;
		b_Coefficient[STABILITY_CLASS_E][5] =  0.57154;
		b_Coefficient[STABILITY_CLASS_E][6] =  0.50527;
		b_Coefficient[STABILITY_CLASS_E][7] =  0.46713;
		b_Coefficient[STABILITY_CLASS_E][8] =  0.37615;
		b_Coefficient[STABILITY_CLASS_E][9] =  0.29592;

		Number_x_Points[STABILITY_CLASS_E] =  9;

		// class 6
		x_Points[STABILITY_CLASS_F][1] =  0.2;
		x_Points[STABILITY_CLASS_F][2] =  0.7;
		x_Points[STABILITY_CLASS_F][3] =  1.0;
		x_Points[STABILITY_CLASS_F][4] =  2.0;
		x_Points[STABILITY_CLASS_F][5] =  3.0;
		x_Points[STABILITY_CLASS_F][6] =  7.0;
		x_Points[STABILITY_CLASS_F][7] =  15.0;
		x_Points[STABILITY_CLASS_F][8] =  30.0;
		x_Points[STABILITY_CLASS_F][9] =  60.0;
		x_Points[STABILITY_CLASS_F][10] =  Double.MAX_VALUE;

		a_Coefficient[STABILITY_CLASS_F][1] = 15.209;
		a_Coefficient[STABILITY_CLASS_F][2] = 14.457;
		a_Coefficient[STABILITY_CLASS_F][3] = 13.953;
		a_Coefficient[STABILITY_CLASS_F][4] = 13.953;
		a_Coefficient[STABILITY_CLASS_F][5] = 14.823;
		a_Coefficient[STABILITY_CLASS_F][6] = 16.187;
		a_Coefficient[STABILITY_CLASS_F][7] = 17.836;
		a_Coefficient[STABILITY_CLASS_F][8] = 22.651;
		a_Coefficient[STABILITY_CLASS_F][9] = 27.074;
		a_Coefficient[STABILITY_CLASS_F][10] = 34.219;

		b_Coefficient[STABILITY_CLASS_F][1] = 	0.81558;
		b_Coefficient[STABILITY_CLASS_F][2] = 	0.78407;
		b_Coefficient[STABILITY_CLASS_F][3] =  0.68465;
		b_Coefficient[STABILITY_CLASS_F][4] =  0.63227;
		b_Coefficient[STABILITY_CLASS_F][5] =  0.54503;
		b_Coefficient[STABILITY_CLASS_F][6] =  0.46490;
		b_Coefficient[STABILITY_CLASS_F][7] =  0.41507;
		b_Coefficient[STABILITY_CLASS_F][8] =  0.32681;
		b_Coefficient[STABILITY_CLASS_F][9] =  0.27436;
		b_Coefficient[STABILITY_CLASS_F][10] = 0.21716;

		Number_x_Points[STABILITY_CLASS_F] =  10;

		// Checks every class from A to F has at least one interval before the tables are used.
		for (int i = 1; i <= 6; i++) {
			DebugHelper.debugAssert(Number_x_Points[i] > 0,
            "Number of x points must be greater than zero");
		}

		// Set 10^3 factor in eqns for horiz. dispersion in m
		Ps[STABILITY_CLASS_A] =  209.14;
		// Ps and Qs give horizontal spread for x in km, so the callers divide and multiply by
		// 1000.
		Qs[STABILITY_CLASS_A] =  0.89;

		Ps[STABILITY_CLASS_B] =  154.46;
		Qs[STABILITY_CLASS_B] =  0.902;

		Ps[STABILITY_CLASS_C] =  103.26;
		Qs[STABILITY_CLASS_C] =  0.917;

		Ps[STABILITY_CLASS_D] =  68.26;
		Qs[STABILITY_CLASS_D] =  0.919;

		Ps[STABILITY_CLASS_E] =  51.06;
		Qs[STABILITY_CLASS_E] =  0.921;

		Ps[STABILITY_CLASS_F] =  33.92;
		Qs[STABILITY_CLASS_F] =  0.919;
	}

// **************************************************************
// Writing advection factors to disk
// **************************************************************
  protected static HashMap boundToIndex = null;
  /**
   * Header names: the three date fields, then one name per boundary in first-seen order.
   */
  protected static ArrayList columns = null;
  /**
   * One DoubleWrapper per boundary name, holding the factor for the current time step; index k
   * matches column k + 3.
   */
  protected static ArrayList tFactors = null;
  /**
   * Simulation time the values held in tFactors belong to; MIN_VALUE until the first call.
   */
  private static long lastDate = Long.MIN_VALUE;
	private static BufferedWriter writer = null;
  private static QuickNumberFormat quickFormatter = null;
  /**
   * Its pattern writes three semicolon-terminated fields, filling the Date, Time and Zone columns
   * ahead of the factors.
   */
  private static SimpleDateFormat dateFormatter =
      new SimpleDateFormat("MM/dd/yyyy;HH:mm:ss;z;");
  private static BufferedWriter debugWriter = null;

  /**
   * Transient fields are null after deserialization, so the holders are rebuilt; the cache fields
   * take Java defaults (0), not their declared initial values.
   */
  private void readObject(ObjectInputStream in) throws
      IOException, ClassNotFoundException {
    in.defaultReadObject();
    totalInterfacialArea = new ValueAndTime();
    volume = new ValueAndTime();
  }

  /**
   * Closes both writers; exceptions are printed, not thrown.
   */
  public static void cleanup() {
    try {
      if (writer != null) {
        writer.close();
      }
      if (debugWriter != null) {
        debugWriter.close();
      }
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  /**
   * Stores value under name for the current time step; when the time changes, first writes one row
   * for the previous step and zeroes all factors.
   */
  protected static void writeTransferFactor(String name, ValueContext context,
                                            double value) {

  	// Check if AdvectionFactors are to be written
    if (writeAdvectionFactors==null) {
    	// Not yet set, so set them
    	writeAdvectionFactors = Boolean.FALSE;
    	try {
    		String fileName = context.getScenario().getStringProperty(
                "outputAdvectionFactorsFile", null);
    		if (fileName!=null && fileName.length()>0) {
    			writeAdvectionFactors = Boolean.TRUE;
    		}
    	}
    	catch (Exception e) {
    		// ignore - just use false
    	}
    }
    // The property is read only on the first call; after that the stored Boolean decides.
    if (!writeAdvectionFactors) return;

    if (tFactors == null) {
    	tFactors = new ArrayList();

    }

    if (boundToIndex == null) {
      boundToIndex = new HashMap();
      columns = new ArrayList();
      columns.add("Date");
      columns.add("Time");
      columns.add("Zone");
    }

		// A new name gets the next free index and a starting factor of 0.
		Integer index = (Integer) boundToIndex.get(name);
    if (index == null) {  // need to create a new value for boundary
			columns.add(name);
			int newIndex = tFactors.size();
			index = new Integer(newIndex);
			boundToIndex.put(name, index);
			tFactors.add(new DoubleWrapper(0.0));
			// and the bindings to access it.
    }
    
    // The first call fixes the step that will be written first.
    if (lastDate == Long.MIN_VALUE) {
      lastDate = context.getSimulationTime().getTime();
    }

    // The row written here holds the values of the previous time step, so values from the last
    // step reach the file only if a later time is seen.
    if (lastDate != context.getSimulationTime().getTime()) {
      try {
        // The file is opened on the first time change; it uses the property as the name inside the
        // scenario output directory.
        if (writer == null) {
          File outputDir = context.getScenario().getOutputDirectory();
					String fileName = context.getScenario().getStringProperty("outputAdvectionFactorsFile", null);
					File file = new File(outputDir, fileName);
					writer = new BufferedWriter(new FileWriter(file));
					
          // Output column headers
          int j,size = columns.size();
          // Every column except the last is followed by ";".
          for (j=0;j<size-1;++j) {
            writer.write(new StringBuffer().append(columns.get(j)).append(";").toString());
          }
          writer.write((String)columns.get(size-1));
          writer.newLine();

          // and units
          for (j=0;j<size-1;++j) {
            // One units entry per column, including the three date columns.
            writer.write("1/d;");
          }
          writer.write("1/d");
          writer.newLine();

          quickFormatter = context.getScenario().quickFormat;
        }

				writer.write(dateFormatter.format(new Date(lastDate)));

        int j,size = tFactors.size();
        DoubleWrapper factor;
        for (j=0;j<size-1;++j) {
          factor = (DoubleWrapper) tFactors.get(j);
          writer.write(new StringBuffer().append(quickFormatter.format(factor.d)).append(";").toString());
          // Each factor is cleared after writing, so a boundary not computed in the next step
          // writes 0.
          factor.d = 0.0;
        }
        // Last factor needs no ";"
        factor= (DoubleWrapper) tFactors.get(size-1);
        writer.write(quickFormatter.format(factor.d));
        factor.d = 0.0;

        writer.newLine();
        writer.flush();

        // Moves on to the step the current call belongs to.
        lastDate = context.getSimulationTime().getTime();
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    ((DoubleWrapper) tFactors.get(index)).d = value;
  }
	
}
