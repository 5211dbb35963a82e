package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.UnaryPredicate;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.complgeom.Point;

import java.io.PrintWriter;
import java.io.Serializable;

//==============================================================================
/**
 * VerticalSidedVolumeElement is a component which represents a volume element
 * which has vertical sides.
 * 
 *  */
public class VerticalSidedVolumeElement
    extends VolumeElement
    implements Serializable, Cloneable
{
    static final long serialVersionUID = 1L;

    // Gives the shape of the volume element - vertical for the VerticalSidedVolumeElement
    private Parcel parcel = null;
    
    public static final String AREA = "area";
    public static final String HEIGHT = "height";
    //==========================================================================
    /**
     * Explicit Constructor
     *
     * Creates a VolumeElement with the given geometry (note that the
     * primaryAbioticCompartment will automatically be added to the
     * List of Compartments associated with this VolumeElement and
     * the name of the Volume Element will be used to automatically
     * generate the names for the Sinks that are exposed to the ambient
     * environment.
     * @param name               The name of the VolumeElement
     * @param primaryAbioticCompartment  The primary abiotic Compartment
     *                      contained in the VolumeElement
     * @param outdoorEnvironment The outdoor environment containing the
     *                           VolumeElement
     * @param parcel The geometry of the VolumeElement
     */
    public VerticalSidedVolumeElement(String name,
        Compartment primaryAbioticCompartment,
        OutdoorEnvironment outdoorEnvironment,
        Parcel parcel)
    {
        // Java requires super to run first, so the null check follows it. Throwing here means the
        // parcel is never passed to addParcel.
        super(name, primaryAbioticCompartment, outdoorEnvironment);
        this.parcel = parcel;
        if(parcel == null)
        {
            throw new IllegalArgumentException("Parcel is null for volume element " + name);
        }
        
        // outdoorEnvironment must not be null, or this call throws NullPointerException.
        outdoorEnvironment.addParcel(parcel);

    }

    //==========================================================================
    /**
      * Hollow constructor used for missing variable messages and the like.
      */
    public VerticalSidedVolumeElement(String name)
    {
        // This leaves parcel null. getArea, getVolumeAndTime, describe and the neighbor and sink
        // methods would throw NullPointerException on such an instance.
        super(name);
    }
    
    //============================================================================
    /**
     * Make a shallow copy of this element
     */
    public Object clone() throws CloneNotSupportedException
    {
        VerticalSidedVolumeElement newObject =
            (VerticalSidedVolumeElement) super.clone();    // do the shallow clone

        // Clone and original share one Parcel until finishOEClone swaps in the copy found in
        // oldToNew.
        newObject.parcel = parcel;

        return newObject;

    }
    
    //==========================================================================
    /**
     * returns the human readable class name.
     */
    public String getReadableClassName(boolean plural)
    {
        // Only the label differs between singular and plural.
        return plural ? "Volume Elements" : "Volume Element";
    }

    //==========================================================================
    // getMandatoryProperties
    // Returns the list of mandatory properties, building it on first use
    //==========================================================================
    private static DList mandatoryProps = null;
    private static DList mandatoryTypes = null;

    protected DList getMandatoryProperties()
    {
        // The lists are static, so they are built once for the class, and checkValidity runs only
        // against the first instance that asks. If an InvalidPropertyValueException is thrown, the
        // list built so far is still what is cached, because mandatoryProps is already non-null.
        if(mandatoryProps != null)
            return mandatoryProps;

        boolean error = false;

        mandatoryProps = new DList();
        mandatoryTypes = new DList();
        Property newProperty;
        PropertyType ptype;



        // initialize top
        ptype =
            new PropertyType(
                "top",
                "The Z coordinate of the top of the Volume Element.",
                "Double",
                "",
                "meters",
                "10000",
                "-100",
                false);

        mandatoryTypes.add(ptype);
        newProperty = Property.createNewProperty("", ptype, true);
        mandatoryProps.add(newProperty);

        // initialize bottom
        ptype =
            new PropertyType(
                "bottom",
                "The Z coordinate of the bottom of the Volume Element.",
                "Double",
                "",
                "meters",
                "1000",
                "-100",
                false);

        mandatoryTypes.add(ptype);
        newProperty = Property.createNewProperty("", ptype, true);
        mandatoryProps.add(newProperty);


        try
        {
            // initialize the area
            ptype =
                new PropertyType(
                    AREA,
                    "The horizontal cross sectional area of the volume element.",
                    "Double",
                    "area()",
                    "m2",
                    "",
                    "");

            // The type is added before the property is created, so a failure leaves mandatoryTypes
            // one entry longer than mandatoryProps.
            mandatoryTypes.add(ptype);
            newProperty = Property.createNewPropertyWithException("", ptype, true);
            newProperty.checkValidity(this);
            mandatoryProps.add(newProperty);


            // initialize the height
            ptype =
                new PropertyType(
                    HEIGHT,
                    "The height of the volume element.",
                    "Double",
                    "volumeElement.top - volumeElement.bottom",
                    "m",
                    "",
                    "");

            mandatoryTypes.add(ptype);
            newProperty = Property.createNewPropertyWithException("", ptype, true);
            newProperty.checkValidity(this);
            mandatoryProps.add(newProperty);


        }
        catch(InvalidPropertyValueException e)
        {
            // Reports the failure and carries on, so the method still returns the properties built
            // so far.
            DebugHelper.debugAssert(false, e.toString());
        }

        DListIterator i;
        i = mandatoryTypes.begin();
        while(!i.atEnd())
        {
            ptype = (PropertyType) i.get();
            // The types just built are marked unchanged, so creating them is not itself counted as
            // a change.
            ptype.setChanged(false);
            i.advance();
        }


        return mandatoryProps;
    }


    /**
     * Does nothing for this volume element.
     */
    public void appendThisAndComponents(DList list, UnaryPredicate filter)
    {
    }
    
    /**
    * Determine if the properties of this object will ever change or if
    * the properties are invariant.
    */
    public boolean isTimeInvariant()
    {
        // Always true for this class.
        return true;
    }


    /**
     * Returns the parcel associated with this volume element.
     * 
     * @return The parcel for this volume element
     */
    public Parcel getParcel()
    {
        return parcel;
    }

   
    /**
     * Gets the volume and the time for that volume for the volume element.
     * 
     * @param valueContext The value context to use
     * @param valueAndTime Returns the value and the time for that value
     *
     * @throws UnsetPropertyException
     * @throws PropertyNotFoundException
     * @throws InvalidPropertyValueException
     */
    public void getVolumeAndTime(ValueContext valueContext, ValueAndTime valueAndTime)
        throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException
    {
        // set the value and time to the height - will set the time as well
        getDoubleProperty(HEIGHT, valueContext, valueAndTime);
        // multiply by the area to get the volume
        valueAndTime.value = parcel.area() *  valueAndTime.value;
    }
    
    
   
    /**
     * Gets the area for the volume element.
     * 
     * @return the area of the volume element
     */
    public double getArea()
    {
        return parcel.area();
    }
    
    
    
   
    /**
     * Sets the parcel associated with this volume element.
     * 
     * @param parcel The parcel to use
     */
    public void setParcel(Parcel parcel)
    {
        this.parcel = parcel;
    }
    
     /**
     *  describe - for debugging
     */
    public void describe(PrintWriter printWriter)
    {
        
        printWriter.println("Volume Element: " + this.name);
        printWriter.println("Primary Abiotic Compartment: "
            + primaryAbioticCompartment.getName());
        parcel.describe(printWriter);
    }  
    
    //===========================================================================
    /**
     * Finds the neighbors of this volume element: those that overlap it
     * vertically and are horizontally adjacent, and those directly above
     * or below it.  The neighbors are only computed once.
     * 
     * @throws UnsetPropertyException
     * @throws PropertyNotFoundException
     * @throws InvalidPropertyValueException
     * @throws TRIMException Thrown if the volume elements overlap
     */
    void findNeighbors(ValueContext vc)
        throws UnsetPropertyException,
        PropertyNotFoundException,
        InvalidPropertyValueException,
        TRIMException
    {
        // With no environment the list is left empty. The assertion in createSinks then passes,
        // and every edge becomes a sink.
        if(outdoorEnvironment == null)
        {
            neighbors = new DList();
            return;
        }

        // Get the top
        Double thisTop = new Double(getDoubleProperty("top", vc));              

        // Get the bottom
        Double thisBottom = new Double(getDoubleProperty("bottom", vc));
        



        // Neighbors are computed only on the first call. Later calls with a different context keep
        // the old list unless neighbors has been reset to null.
        if(neighbors == null)
        {
            neighbors = new DList();

            // Check every other VolumeElement and add those that are
            // next to this one to the neighbors List

            VerticalSidedVolumeElement vsve;
            DList ves = outdoorEnvironment.getVolumeElements();
            DListIterator v = ves.begin();
            while(!v.atEnd())
            {
                // Every volume element in the environment must be a VerticalSidedVolumeElement, or
                // this cast throws ClassCastException.
                vsve = (VerticalSidedVolumeElement) v.get();
                if(vsve != this)  // don't neighbor yourself
                {
                    if(verticalPositionOverlaps(vsve, thisTop, thisBottom, vc))
                    {
                        // IS_ADJACENT makes a neighbor, and DOES_OVERLAP or IS_THE_SAME throws.
                        // Any other value leaves vsve out.
                        int relationship = parcel.isAdjacentOrDoesOverlap(vsve.parcel);
                        if(relationship == Parcel.IS_ADJACENT)
                        {
                            neighbors.add(vsve);
                        }
                        else if
                            (relationship == Parcel.DOES_OVERLAP
                            || relationship == Parcel.IS_THE_SAME )
                        {
                            throw new TRIMException(
                                "The volume elements "
                                    + getName()
                                    + " and "
                                    + vsve.getName()
                                    + " overlap");
                        }
                    }
                    else if(isDirectlyAboveOrBelow(vsve, thisTop, thisBottom, vc) != 0)
                    {
                        neighbors.add(vsve);
                    }

                }
                v.advance();  // next volume element
            }
        }
    }
    
    
    
     /**
     * Checks this volume element against every other volume element of the
     * outdoor environment and throws if their parcels overlap while their
     * vertical positions overlap.
     *
     * @throws UnsetPropertyException
     * @throws PropertyNotFoundException
     * @throws InvalidPropertyValueException
     * @throws TRIMException
     */
    public void checkForOverlap(ValueContext vc)
        throws UnsetPropertyException,
        PropertyNotFoundException,
        InvalidPropertyValueException,
        TRIMException
    {
        Double thisTop = new Double(getDoubleProperty("top", vc));

        Double thisBottom = new Double(getDoubleProperty("bottom", vc));
        
        
        VerticalSidedVolumeElement vsve;
        DList ves = outdoorEnvironment.getVolumeElements();
        DListIterator v = ves.begin();
        while(!v.atEnd())
        {
            vsve = (VerticalSidedVolumeElement) v.get();
            if(vsve != this)  // don't check yourself
            {
                if(verticalPositionOverlaps(vsve, thisTop, thisBottom, vc))
                {
                    
                    // throw exception if parcels overlap
                    int relationship = parcel.isAdjacentOrDoesOverlap(vsve.parcel);
                    if
                        (relationship == Parcel.DOES_OVERLAP
                        || relationship == Parcel.IS_THE_SAME )
                    {
                        throw new TRIMException(
                            "The volume elements "
                                + getName()
                                + " and "
                                + vsve.getName()
                                + " overlap");
                    } 
                }
            }
            
            v.advance();  // next volume element
        }

    }
    

    
      /**
     * Determines if this volume element overlaps vertically with that.
     * They overlap if the higher of the two bottoms is below the lower of
     * the two tops.  A volume element always overlaps itself.
     * 
     * @param that The VolumeElement to check
     * @param top  The top of this to use, or null to use the current value
     * @param bottom  The bottom of this to use, or null to use the current value
     * @return true if they overlap vertically
     * @throws UnsetPropertyException
     * @throws PropertyNotFoundException
     * @throws InvalidPropertyValueException
     */
    public boolean verticalPositionOverlaps(
        VerticalSidedVolumeElement that,
        Double top,
        Double bottom,
        ValueContext vc)
        throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException
    {

        // An element always overlaps itself, without reading any property.
        if(this == that)
            return true;

        // set the top and bottom
        double thisTop;
        if(top != null)
            thisTop = top.doubleValue();
        else
            thisTop = getDoubleProperty("top", vc);

        double thisBottom;
        if(bottom != null)
            thisBottom = bottom.doubleValue();
        else
            thisBottom = getDoubleProperty("bottom", vc);
            
            
        // get info from that volume element        
        double thatTop = that.getDoubleProperty("top", vc);
        double thatBottom = that.getDoubleProperty("bottom", vc);

        // see if they overlap - top of this > bottom of that and bottom of this < top of that
        if(Math.max(thatBottom, thisBottom) < Math.min(thatTop, thisTop))
            return true;

        return false;
    }







     /**
     * Returns 1 if this is directly above that, -1 if this is directly
     * below that, and 0 otherwise.  For a Sink the answer depends on
     * the Sink's relationship to the volume element.
     *
     */
    public int isDirectlyAboveOrBelow(VolumeElement that, ValueContext vc)
    throws UnsetPropertyException,
    PropertyNotFoundException,
    InvalidPropertyValueException
    {   
        if(that instanceof Sink)
        {
            int rel = ((Sink) that).getVERelationshipToSink();
            // Sink relationship 4 maps to 0 and 3 maps to -1. Every other value maps to 1.
            if(rel == 4)
                return 0;
            else if(rel == 3)
                return -1;
            else
                return 1;
        }
        
        if(that instanceof VerticalSidedVolumeElement)
            return isDirectlyAboveOrBelow((VerticalSidedVolumeElement) that, null, null, vc);
        
        DebugHelper.debugAssert(false, "Unknown volume element class");
        return 0;
    }









    //==========================================================================
    /*
     * Determines if this volume element is adjacent to that in the z direction
     *  but does not do a full neighbor check.  The top of this must match the
     *  bottom of that (or the reverse) and the parcels must overlap.
     *
     * @param that The VolumeElement to check
     * @param top  The value of top to use - if old or to evaluate at a time
     *   if null the current value is used
     * @param bottom  The value of bottom to use - if old or to evaluate at a time
     *   if null the current value is used
     * @param context The value context, or null to use the starting context
     *
     * @return 1 if this is directly above that, -1 if directly below, else 0
     * @throws UnsetPropertyException
     * @throws PropertyNotFoundException
     * @throws InvalidPropertyValueException
     */
    public int isDirectlyAboveOrBelow(
        VerticalSidedVolumeElement that,
        Double top,
        Double bottom,
        ValueContext context)
        throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException
    {

        // An element is never above or below itself.
        if(this == that)
            return 0;
            
        ValueContext vc;
        // With a null context, outdoorEnvironment must be set to supply the starting context.
        if(context == null)
            vc = outdoorEnvironment.getStartingContext();
        else
            vc = context;

        // set the top and bottom
        double thisTop;
        if(top != null)
            thisTop = top.doubleValue();
        else
            thisTop = getDoubleProperty("top", vc);

        double thisBottom;
        if(bottom != null)
            thisBottom = bottom.doubleValue();
        else
            thisBottom = getDoubleProperty("bottom", vc);
            


        double thatTop = that.getDoubleProperty("top", vc);
        double thatBottom = that.getDoubleProperty("bottom", vc);

        // Uses an absolute tolerance of 0.001 in the units of top and bottom. For example, thisTop
        // 10.0005 matches thatBottom 10. The top match is tested first, and if it matches but the
        // parcels do not overlap, 0 is returned without testing the bottom.
        if(Math.abs(thisTop - thatBottom) < .001)
        {
            if(parcelOverlaps(that))
                return -1;
            else
                return 0;
        }
        
        if(Math.abs(thisBottom - thatTop) < .001)
        {
            if(parcelOverlaps(that))
                return 1;
            else
                return 0;
        }
        
        return 0;

    }





    


    /**
     * Checks to see if the this volume element geometrically overlaps with that.
     * Assumes all necessary check for equality of compartments, etc. have been
     * performed.
     *
     * @param that The VolumeElement to check
     * @return true if the volume elements overlap, false otherwise
     */
    public boolean parcelOverlaps(VerticalSidedVolumeElement that)
    {
        return this.parcel.overlaps(that.parcel);
    }
    
    
    
    //==========================================================================
    /**
      * Checks to see if the this volume element geometrically is next to that.
      * Assumes all necessary check for equality of compartments, etc. have been
      * performed and that the top and bottom check is done.
      *
      * @param that The VolumeElement to check
      * @return true if the volume elements are adjacent in the x or y direction
      */
    public boolean parcelIsNextTo(VerticalSidedVolumeElement that)
    {
        return this.parcel.isNextTo(that.parcel);
    }


    /**
     * Creates the sinks for this VolumeElement.  Note that the neighbors
     *    must have been found before this is called.
     * @throws UnsetPropertyException
     * @throws PropertyNotFoundException
     * @throws InvalidPropertyValueException
     * @throws TRIMException Thrown if the exposed length is less than zero
     */
    void createSinks(ValueContext vc)
        throws
            TRIMException,
            UnsetPropertyException,
            PropertyNotFoundException,
            InvalidPropertyValueException
    {


        DebugHelper.debugAssert(this.neighbors != null,
        "initialize neighbors before create sinks");

        // Remove any old sinks
        super.cleanUpSinks();
        
        // Get the list of vertices defined by the parcel
        Array vertices = parcel.getVertices();

        // Dummy vertices
        Point thisVertex = null;
        Point nextVertex = null;
        
        // Number of vertices
        int n = vertices.size();
        
        // Create the list of sinks
        sinks = new DList();

         // get the top and bottom
        double top = this.getDoubleProperty("top", vc);
        double bottom = this.getDoubleProperty("bottom", vc);

        // step down each pair of vertices that define the parcel
        // and get the exposed length of the volume element between them
        // and create the corresponding sinks for those exposed edges
        for(int i = 0; i < n; i++)
        {

            // Get next pair of vertices
            thisVertex = (Point)vertices.at(i);
            // The modulo wraps the last vertex back to the first, closing the polygon. With 4
            // vertices the edges are 0-1, 1-2, 2-3 and 3-0. With no vertices, no side sinks are
            // made.
            nextVertex = (Point)vertices.at((i + 1)%n);

            // Get the length covered by the neighbors
            double coveredLength;
            try
            {
                coveredLength = getCoveredLength(thisVertex, nextVertex, top, bottom, neighbors, vc);
            }
            catch(TRIMException exc)
            {
                // Only the message is carried into the new exception, with this element's name
                // added.
                throw new TRIMException(exc.getMessage() + " for volume element\n\n" + getName());
            }

            // Get the total length between these vertices and
            // subtract off the covered length to get the exposed length
            double totalLength = Point.distance(thisVertex, nextVertex);
            double exposedLength = totalLength - coveredLength;

            // Create new sink if the length exposed is > zero
            double delta = totalLength/1000;
            if(exposedLength > delta)
            {
                Sink newSink = new Sink(
                    outdoorEnvironment.getNewSinkName(),
                    this,
                    thisVertex,
                    nextVertex,
                    exposedLength);
                sinks.add(newSink);
            }
            // Throw an error if the exposed length is less than zero
            else if(exposedLength < -delta)
            {
                throw new TRIMException(
                    "Creating sinks for volume element: "
                        + this.getName()
                        + "\n"
                        + "ERROR: Exposed length cannot be less than Zero");
            }
        }
        
        // If this is surrounded by neighbors then it is an interior Volume Element
        if(sinks.size() == 0)
            setInterior(true);
        else
            setInterior(false);
        
        boolean foundTopNeighbor = false;
        boolean foundBottomNeighbor = false;
        
        DListIterator ne = neighbors.begin();
        while(!ne.atEnd())
        {
            
            VerticalSidedVolumeElement ve = (VerticalSidedVolumeElement)ne.get();
            double ntop = ve.getDoubleProperty("top", vc);
            double nbottom = ve.getDoubleProperty("bottom", vc);
            
            // Compared exactly, with no tolerance. Only a neighbor above or below can match here:
            // a horizontal neighbor overlaps this one strictly in z, so its top is always above
            // this bottom.
            if(ntop == bottom)
                foundBottomNeighbor = true;
                
            if(nbottom == top)
                foundTopNeighbor = true; 
                
            ne.advance();
        }
        
        if(!foundBottomNeighbor)
        {
            // create bottom edge
            
            Sink newSink = new Sink(
                outdoorEnvironment.getNewSinkName(),
                 this,
                 getParcel(),
                 getParcel().area(),
                 bottom, false);
            
             sinks.add(newSink);
        }
        
        if(!foundTopNeighbor)
        {
           // create top edge
            
            Sink newSink = new Sink(
                outdoorEnvironment.getNewSinkName(),
                this,
                 getParcel(),
                 getParcel().area(),
                 top, true);
            
             sinks.add(newSink);
        }
    
    } //end createSinks()

    //==========================================================================
    /**
     *  Returns the length covered by volume elements from the segment
     *  formed by the two given points.
     *   We are using "length" to mean "perimeter length" in this case.
     * @throws UnsetPropertyException
     * @throws PropertyNotFoundException
     * @throws InvalidPropertyValueException
     * @throws TRIMException Thrown if the covered length exceeds the segment length
     */
    public static double getCoveredLength(
        Point v1,
        Point v2,
        double top,
        double bottom,
        DList vsVolumeElements,
        ValueContext vc)
        throws
            UnsetPropertyException,
            PropertyNotFoundException,
            InvalidPropertyValueException,
            TRIMException
    {
        double totalCovered = 0;

        // check each neighbor to see if it covers this entire segment or part of it
        // Create an array of parcels to keep track of those that have already been
        // checked
        Array parcelsChecked = new Array();
        VerticalSidedVolumeElement vsve;
        DListIterator i = vsVolumeElements.begin();
        while(!i.atEnd())
        {
            vsve = (VerticalSidedVolumeElement) i.get();
            // Several elements can share one parcel. Each parcel is counted at most once, so
            // elements stacked on the same footprint do not add the same edge coverage twice. A
            // parcel is marked as checked only after it overlapped vertically, so a
            // non-overlapping element does not block a later one with the same parcel.
            Parcel p = vsve.getParcel();

            // Don't check a parcel that has already been checked
            if(parcelsChecked.indexOf(p) < 0)
            {
                // check to make sure they overlap
                // get the top and bottom of the neighbor
                double neighborTop = vsve.getDoubleProperty("top", vc);
                double neighborBottom = vsve.getDoubleProperty("bottom", vc);
                
                //if the top of neighbor is greater than bottom of this
                // and the bottom of the neighbor is lower than the top of this then
                // we have an overlap	
                if(Math.max(bottom, neighborBottom) < Math.min(top, neighborTop))
                {
                    // Add the length covered by this parcel to total
                    totalCovered += p.getCoveredLength(v1, v2);
                    
                    // Add this parcel to the list of parcels already checked
                    parcelsChecked.add(p);
                }
            }
            i.advance();
        }
        // Make sure the total covered length
        //   is not greater than the whole length
        double len = Point.distance(v1, v2);
        // Coverage may exceed the segment length by a thousandth of it. For a 100 m segment, up to
        // 100.1 is accepted.
        double delta = len/1000;
        if(totalCovered > len + delta)
        {
            throw new TRIMException(
            
            "Covered length cannot exceed the distance between the two points - \n" +
            "Make sure volume elements are not overlapping");
        }
        
        return totalCovered;

    } //end getCoveredLength() 

 
    //==========================================================================
    /**
     * Exports this volume element and, if requested, its compartments and sinks.
     * @param exporter  The exporter to use
     * @param exportChildren  Whether the compartments and sinks are exported too
     */
    public void export(Exporter exporter, boolean exportChildren)
    throws Exception
    {         
        exporter.export(this);
        if(exportChildren)
        {
            // compartments
            if(compartments != null)
            {  
                DListIterator i = compartments.begin();
                while(!i.atEnd())
                {
                    Compartment c = (Compartment)i.get();
                    c.export(exporter, exportChildren);
                    i.advance();
                }
            }

            // sinks
            DListIterator i = sinks.begin();
            while(!i.atEnd())
            {                
                Sink s = (Sink)i.get();
                s.export(exporter, exportChildren);
                i.advance();
            }
        }       
    }
    
    /**
     * Initialize for the simulation.
     * @param simulation The current simulation.
     * @param scenario The current scenario.
     * @param newPropSet The property set.
     * @param propertyTypes
     * @param unsetObjects Will hold objects that had unset properties.
     * @param unsetProperties Will hold the the unset properties.
     */
    public void initializeForSimulation(Simulation simulation,
        Scenario scenario, HashSet newPropSet, HashSet propertyTypes,
        Array unsetObjects, Array unsetProperties)
    {
        // verify the top and bottom before the normal initialization
        verifyPropertySet("top", "", scenario, simulation,
            newPropSet, propertyTypes,
            unsetObjects, unsetProperties, simulation.outcome.currentErr,
            simulation.outcome.currentWarn);

        // top and bottom are verified before the superclass initialization, since height is
        // derived from them.
        verifyPropertySet("bottom", "", scenario, simulation,
            newPropSet, propertyTypes,
            unsetObjects, unsetProperties, simulation.outcome.currentErr,
            simulation.outcome.currentWarn);
            

        // now do the normal stuff
        super.initializeForSimulation(simulation, scenario, newPropSet, propertyTypes,
            unsetObjects, unsetProperties);
    }   


     
    //==========================================================================
    /**
     * Finishes a clone: replaces the parcel with its copy from oldToNew
     * and finishes the clone of each compartment.
     * Subclasses overriding this method *must* remember to call super().
     *
     * @return false if no copy of the parcel was found, true otherwise
     */
    protected boolean finishOEClone(HashMap oldToNew, Object oldObject)
    {
        // super runs first. If the parcel has no copy in oldToNew, false is returned with the
        // shared parcel kept and the compartments left unfinished.
        super.finishOEClone(oldToNew, oldObject);

        Parcel newParcel = (Parcel) oldToNew.get(parcel);
        if(newParcel == null)
        {
            return false;
        }
        parcel = newParcel;

        // now call finish build on each of its compartments
        DListIterator c = compartments.begin();
        while(!c.atEnd())
        {
            Compartment compt = (Compartment)c.get();
            compt.finishOEClone(oldToNew);
            c.advance();
        }

        return true;
    }


     /**
     * Determine whether two VolumeElements are geometrically and property-wise
     * the same but not the same object.
     * Note this does not do the vertical positions.
     * Note a TRIMException describing the mismatch is thrown for most
     * differences; differing compartments return false.
     */
    public boolean isDifferentButEqualTo(VerticalSidedVolumeElement otherVE)
    throws TRIMException
    {
        if(this == otherVE)
            throw new TRIMException("Volume elements are equal");

        Parcel otherParcel = otherVE.getParcel();
        if(this.parcel == otherParcel)
            throw new TRIMException("Parcels are the same");
        
        if(!this.parcel.equals(otherParcel))
            throw new TRIMException("Parcels are not equal");
            
        if(this.compartments.size() != otherVE.compartments.size())
            throw new TRIMException("Compartment lists are not equal");

        boolean foundPAC = false;
        // Compartments are compared by position, so the same compartments in a different order are
        // not equal. The first mismatch returns false rather than throwing.
        for(int c = 0; c < compartments.size(); c++)
        {
            Compartment thisCompt = (Compartment) compartments.at(c);
            if(!thisCompt.isDifferentButEqualTo
                ((Compartment) otherVE.compartments.at(c)))
                    return false;
            if(thisCompt == primaryAbioticCompartment)
                foundPAC = true;
        }
        
        // Only this element's list is searched for its primary abiotic compartment.
        if(!foundPAC)
            throw new TRIMException
                ("Primary abiotic compartment not in list of compartments");

        return true;
    }

    //==========================================================================
    /**
     * Sets result.value to 1 if the location is within the volume element,
     * otherwise to 0.
     *
     * @param p The point position for which containment is being tested in the
     *    x-y plane
     * @param z The point position for which containment is being tested in the
     *    z direction
     *
     * @throws UnsetPropertyException
     * @throws PropertyNotFoundException
     * @throws InvalidPropertyValueException
     */
    public void doesContain(ValueContext vc, Point p, double z, ValueAndTime result)
        throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException
    {
        double trueFalse = 0.0;


        // topVaT and bottomVaT are static and shared by every instance, so their contents are only
        // meaningful within a single call.
        getDoubleProperty("top", vc, topVaT);
        getDoubleProperty("bottom", vc, bottomVaT);
        
        // if the in the z direction
        if(z <= topVaT.value && z >= bottomVaT.value)
        {
            // see if in the x - y plane
            if(parcel.doesContain(p))
            {
                trueFalse = 1.0;
                // lastValidTime is written only when the point is contained. Otherwise the
                // caller's previous value is left in result.
                result.lastValidTime = Math.min(topVaT.lastValidTime, bottomVaT.lastValidTime);
            }
        }
        // otherwise return false
        result.value = trueFalse;
        
        return;
    }
     /** Reused buffers for doesContain */
    private static ValueAndTime topVaT = new ValueAndTime();
    private static ValueAndTime bottomVaT = new ValueAndTime();

    

  /**
   * Creates the boundaries between this volume element and each of its
   * neighbors and sinks.  The neighbors and sinks must already exist.
   */
  void createBoundaries(ValueContext vc)
    throws UnsetPropertyException, PropertyNotFoundException,
    InvalidPropertyValueException, TRIMException
    {
        DebugHelper.debugAssert(this.neighbors != null,
        "initialize neighbors before create spatial links");

        // Get the list of vertices defined by the parcel
        Array vertices = parcel.getVertices();

        // Dummy vertices
        Point thisVertex = null;
        Point nextVertex = null;

        // Number of vertices
        int n = vertices.size();

        boundaries = new HashMap();

        VSVEBoundary boundary;
        // get the top and bottom
        double top = this.getDoubleProperty("top", vc);
        double bottom = this.getDoubleProperty("bottom", vc);
        
        DListIterator ve = neighbors.begin();
        while(!ve.atEnd())
        {
            VerticalSidedVolumeElement vsve = (VerticalSidedVolumeElement) ve.get();
            Parcel p = vsve.getParcel();

            boundary = new VSVEBoundary(this, vsve);
            
            //if the top of neighbor is greater than bottom of this
            // and the bottom of the neighbor is lower than the top of this then
            // they share vertical sides
            
            double neighborTop = vsve.getDoubleProperty("top", vc);
            double neighborBottom = vsve.getDoubleProperty("bottom", vc);

            // Neighbors that overlap in z get a facet for each covered edge. The others, above or
            // below, store only the horizontal intersection size.
            if(Math.max(bottom, neighborBottom) < Math.min(top, neighborTop))
            {

                // step down each pair of vertices that define the parcel
                // and add a facet for each edge covered by the neighbor
                for(int i = 0; i < n; i++)
                {
    
                    // Get next pair of vertices
                    thisVertex = (Point)vertices.at(i);
                    nextVertex = (Point)vertices.at((i + 1)%n);
    
                    double coveredLength = p.getCoveredLength(thisVertex, nextVertex);
    
                    // An edge the neighbor does not touch adds no facet.
                    if(coveredLength > 0)
                        boundary.addFacet(thisVertex, nextVertex, coveredLength);
                }
            }
            else
            {
                // just store the horizontal overlap
                double overlap = parcel.getSizeOfIntersectionWith(p);
                boundary.addOverlap(overlap);

            }
            // Boundaries are keyed by neighbor and then by sink, so sinks must already exist when
            // this runs.
            boundaries.add(vsve, boundary);
            ve.advance();
        }
        
        // get the sinks
        Sink sink;
        DListIterator s = sinks.begin();
        while(!s.atEnd())
        {
            sink = (Sink) s.get();
            boundaries.add(sink, sink.getBoundary());
            s.advance();
        }
        
    }


     /*
      * Used to get height value and time
      */
     public ValueAndTime getHeight(ValueContext context)
         throws UnsetPropertyException,
             PropertyNotFoundException,
             InvalidPropertyValueException
     {
         // A new ValueAndTime is made on each call, unlike the shared buffers in doesContain.
         ValueAndTime heightVaT = new ValueAndTime();
         getDoubleProperty("height", context, heightVaT);
         return heightVaT;
     }
     public void getTop(ValueContext context, ValueAndTime returnValue)
         throws PropertyNotFoundException,
             InvalidPropertyValueException,
             UnsetPropertyException
     {
         Property topProp = getProperty("top","");
         topProp.getDoubleAndTime(this, context, returnValue);
     }
     
     public void getBottom(ValueContext context, ValueAndTime returnValue)
         throws PropertyNotFoundException,
             InvalidPropertyValueException,
             UnsetPropertyException
     {
         Property bottomProp = getProperty("bottom","");
         bottomProp.getDoubleAndTime(this, context, returnValue);
     }
     
    /**
     * Find an interior point for this VSVE.
     * 
     * @param ave1 The first point
     * @param ave2 The second point
     * @return The interior point (it's actually interior to the VSVE's parcel)
     * @throws TRIMException
     */
    public Point findPointNotOnEdge(Point ave1, Point ave2)
     throws TRIMException
    {
       // The choice of point is left to the parcel.
       return this.parcel.findPointNotOnEdge(ave1, ave2);       
    }
    
    
}  //end VerticalSidedVolumeElement class
