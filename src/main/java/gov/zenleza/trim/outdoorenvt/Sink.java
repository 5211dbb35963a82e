package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.CategoryProperty;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.complgeom.Point;

import java.util.Enumeration;

/** Sink is a VolumeElement which represents the loss of chemical mass to regions
  * outside the outdoor environment.
  */

public class Sink extends VolumeElement
{

  /** Constructor for a sink whose boundary with the parent VE is a single facet
    * from beginPt to endPt with the given length.
    */
  public Sink (String name, VolumeElement parentVE, Point beginPt, Point endPt, double length) {
    // The sink's name is the given name followed by " for " and the parent's name, so parentVE
    // must be non-null here.
    super (name+" for "+parentVE.getName(), defaultPAC, parentVE.getOutdoorEnvironment());
    try {
      // initializeSink replaces boundaries with a new empty map, so it must run before the
      // boundary is added below. Adding first would lose the boundary.
      initializeSink(parentVE);
      VSVEBoundary boundary = new VSVEBoundary(this, parentVE);
      boundary.addFacet(beginPt, endPt, length);
      boundaries.add(parentVE, boundary);
    } catch (Exception exc) {
      DebugHelper.printThrowable(exc);
      // Any failure while building the sink is rethrown as an IllegalArgumentException carrying
      // the original exception's text.
      throw new IllegalArgumentException(exc.toString());      
    }
  }

  /** Makes parentVE the only neighbor, clears the sinks and boundaries, and sets the
    * category of the primary abiotic compartment to "Sink | " followed by the parent's category.
    */
  private void initializeSink (VolumeElement parentVE) {
    // neighbors always holds exactly one element, the parent. getParent reads it at index 0.
    neighbors = new DList(1, parentVE);
    sinks     = new DList();

    try {
      CategoryProperty categoryProp = (CategoryProperty)primaryAbioticCompartment.getProperty("category");
      String newCategory = "Sink | "+parentVE.getPrimaryAbioticCompartment().
                                                   getCategoryProperty("category", null).toString();
      // The category becomes "Sink | " followed by the parent's category, replacing the one copied
      // from defaultPAC.
      CategoryProperty newCategoryProp = (CategoryProperty)categoryProp.cloneAndSetValue(newCategory);
      primaryAbioticCompartment.replacePropertyCmd(categoryProp, newCategoryProp);
    } catch (Exception exc) {
      DebugHelper.printThrowable(exc);
      throw new IllegalArgumentException(exc.toString());      
    }
    // A sink keeps one boundary, keyed by its parent. Each constructor adds it after this reset.
    boundaries = new HashMap();
  }

  /** Alternate constructor for a horizontal Sink, whose boundary with the parent is an
    * overlap of the given area at the level zValue.
    */
  public Sink (String name, VolumeElement parentVE, Parcel parcel, double area, double zValue, 
               boolean isAboveVE) 
  {
    super (name+" for "+parentVE.getName(), defaultPAC, parentVE.getOutdoorEnvironment());
    // A non-null parcel makes getBeginPoint and getEndPoint read the parcel's vertices instead of
    // a facet.
    this.parcel = parcel;
    this.zLevel = zValue;
    this.isAboveVE = isAboveVE;
    try {
      initializeSink(parentVE);
      VSVEBoundary boundary = new VSVEBoundary(this, parentVE);
      // A horizontal boundary records only an overlap area and no facet.
      boundary.addOverlap(area); 
      boundaries.add(parentVE, boundary);
    } catch (Exception exc) {
      DebugHelper.printThrowable(exc);
      throw new IllegalArgumentException(exc.toString());
    }
  }

  /** Copies the sink's fields and clones the map of boundaries.
    */
  public Object clone() throws CloneNotSupportedException {
    Sink newObject = (Sink) super.clone();

    newObject.parcel  = parcel;
    newObject.isAboveVE = isAboveVE;
    newObject.isEnabled = isEnabled;
    newObject.zLevel = zLevel;
    // The clone gets its own map. finishOEClone later replaces it with one keyed by the new
    // parent.
    newObject.boundaries = (HashMap) boundaries.clone();

    if (boundaries==null)
      System.out.println("boundaries is null for "+this.toString());

    return newObject;
  } 
     
  /** For a sink, we just need to copy the boundary information, keyed by the new parent VE.
    */
  protected boolean finishOEClone(HashMap oldToNew, Object oldObject) {
    super.finishOEClone(oldToNew, oldObject);

    // Only the first key is read, since a sink has a single boundary keyed by its parent. An empty
    // map makes nextElement throw NoSuchElementException.
    Enumeration keys = ((Sink)oldObject).boundaries.keys();
    Object parentVE = keys.nextElement();
    Object newParentVE = oldToNew.get(parentVE);
    if (newParentVE==null)
      System.out.println("Could not find new parent VE in Sink.finishOEClone");

    Boundary boundary = (Boundary)((Sink)oldObject).boundaries.get(parentVE);
    boundaries = new HashMap();
    try {
      // The boundary is cloned and then remapped through oldToNew. If this fails, the error is
      // only printed, boundaries stays empty and true is still returned.
      Boundary newBoundary = (Boundary) boundary.clone();
      newBoundary.finishOEClone(oldToNew);
      boundaries.add(newParentVE, newBoundary);
    } catch (Exception exc) {
      DebugHelper.printThrowable(exc);
    }
    
    return true;
  }

  /** Returns a description of this sink, its parent and its geometry. */
  public String printAll () {
    String returnString;
    // Vertical sinks are described by facet points and length, the others by z level.
    if(getBoundary().isVertical())
      returnString = name+": VE = "+getParent().getName()
                        +", begin = "+getBeginPoint().toString()
                        +", end = "+getEndPoint().toString()
                        +", length = "+(new Double(getLength())).toString();
    else returnString = name+": VE = "+getParent().getName()+
                          ", initial Z level = "+(new Double(getInitialZLevel()));
    try {
      returnString = returnString+", pac cat = "+primaryAbioticCompartment.getCategoryProperty
                     ("category", null).toString();
    } catch (Exception exc) {
      // A failure to read the category only triggers a debug assertion, and the text is returned
      // without it.
      DebugHelper.debugAssert (false, "Exception during Sink.toString: "+exc.toString());
    }
    return returnString;
  }

  /** Returns TRUE if, and only if, the parents and the beginPt and endPt (or initialZLevel) of this Sink
    * are equal to those of the other Sink.
    */
  public boolean equals(Object obj){
    if(!(obj instanceof Sink)) return false;
    Sink other =(Sink)obj;
    // Vertical sinks are equal when they have the same parent object, the same total length and
    // the same endpoints in either order, so a facet A to B equals B to A.
    if(this.getBoundary().isVertical()){
      if(this.getParent() == other.getParent() && this.getLength() == other.getLength()){
        if (this.getBeginPoint().equals(other.getBeginPoint())
            &&this.getEndPoint().equals(other.getEndPoint()))
          return true;
        if (this.getBeginPoint().equals(other.getEndPoint())
            &&this.getEndPoint().equals(other.getBeginPoint()))
          return true;
      }
    }
    else 
      if(this.getParent() == other.getParent() && this.getInitialZLevel() == other.getInitialZLevel())
        return true;
    return false;
  }

  public String getReadableClassName (boolean plural) {
    if (plural)
      return "Sinks";
    return "Sink";
  }

  public void getVolumeAndTime (ValueContext context, ValueAndTime valueAndTime) throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException {
    // A sink has no volume. Only the value is set to NaN; the time is left unchanged.
    valueAndTime.value = Double.NaN;
  }

  /** Returns null b/c sinks should never be able to display properties.  The starting point for the 
    * property view is the parent volume element of the sink.
    */
  protected DList getMandatoryProperties() {
    return null;
  }

  public CommandResult removeCmd()
  {
    // Each compartment is removed, and the reverse commands are gathered into one composite
    // inverse. Removals with no reverse are skipped.
    Array inverseArray = new Array();
    for (DListIterator c=compartments.begin(); !c.atEnd(); c.advance()) {
      Compartment compt = (Compartment)c.get();
      CommandResult result = compt.removeCmd();
      if (result.getReverse() != null) {
        inverseArray.add(result.getReverse());
      }
    }
    CompositeCommand inverse = new CompositeCommand(inverseArray);
    return new CommandResult(inverse, null, true);
  }

  void findNeighbors (ValueContext vc)
                        throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException, TRIMException
  {
    // a no-op for Sinks -- their only neighbor is set by the constructor
  }

  public boolean isTimeInvariant()
  {
    return true;
  }

  void createSinks (ValueContext vc)
                      throws TRIMException, UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException
  {
    // Calling this on a sink is an error, reported only through the debug assertion.
    DebugHelper.debugAssert (false, "Can't create sinks for a sink");
  }

  public void appendThisAndComponents (DList list, UnaryPredicate filter)
  {

  }


	public void export(Exporter exporter, boolean exportChildren) throws Exception
	{
		// The sink is exported before its compartments. Children are exported only when asked for
		// and when compartments is non-null.
		exporter.export(this);
		if (exportChildren && compartments != null)
		{
			DListIterator i = compartments.begin();
			for ( ; !i.atEnd(); i.advance())
			{
				Compartment c = (Compartment)i.get();
				c.export(exporter, exportChildren);
			}
		}
	}


  void setParent (PropertiedObject parent) {
    DebugHelper.debugAssert (parent instanceof VolumeElement, "sink parent must be volume element");
    // Setting the parent replaces the single neighbor, keeping getParent at index 0.
    neighbors.clear();
    neighbors.add(parent);
  }

  public PropertiedObject getParent () {
    return (PropertiedObject)neighbors.at(0);
  }

  public Point getBeginPoint()
  {
    // A sink with a parcel uses the parcel's first vertex. Otherwise it uses the start of the
    // first facet, the one added by the vertical constructor.
    if(parcel!=null)
      return (Point)parcel.getVertices().at(0);
    VSVEBoundary b = (VSVEBoundary)boundaries.begin().value();
    Pair points = (Pair)b.facets.begin().key();
    return (Point)points.first;
  }

  public Point getEndPoint()
  {
    if(parcel!=null)
      return (Point)parcel.getVertices().at(parcel.getVertices().size()-1);
    VSVEBoundary b = (VSVEBoundary)boundaries.begin().value();
    Pair points = (Pair)b.facets.begin().key();
    return (Point)points.second;
  }

  public double getLength()
  {
    // This assumes the boundary is a VSVEBoundary and sums its facet lengths.
    VSVEBoundary b = (VSVEBoundary)boundaries.begin().value();
    return b.getTotalFacetLength();
  }

  public void doesContain(ValueContext context, Point p, double z, ValueAndTime result) throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException
  {}

  void createBoundaries(ValueContext vc) throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException, TRIMException
  {}

  /**
   * Returns the single boundary stored in the map.
   */
  public Boundary getBoundary(){ return (Boundary)boundaries.begin().value();}

  public ValueAndTime getHeight(ValueContext context) throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException
  {
    // A sink has no extent of its own, so height, bottom and top come from the parent.
    return ((VolumeElement)getParent()).getHeight(context);
  }

  public void getBottom(ValueContext context, ValueAndTime returnValue)
    throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException
  {
    ((VolumeElement)getParent()).getBottom(context, returnValue);
  }

  public void getTop(ValueContext context, ValueAndTime returnValue)
    throws PropertyNotFoundException, InvalidPropertyValueException, UnsetPropertyException
  {
    ((VolumeElement)getParent()).getTop(context, returnValue);
  }

  /** Since this is a sink, we just return whatever the parcel does.
    */
  public Point findPointNotOnEdge(Point p1, Point p2) throws TRIMException
  {
    // parcel is null for sinks built with the facet constructor.
    return parcel.findPointNotOnEdge(p1, p2);
  }

  /** Sinks have no dimensions, so we just check to see if the given volume element is the parent
    * of this sink or not.  If so, the boundary decides: 0 for a vertical boundary, otherwise
    * 1 if this sink is above the parent and -1 if below.
    */
  public int isDirectlyAboveOrBelow(VolumeElement that, ValueContext vc) throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException
  {
    // The parent is matched by identity.
    if(that==this.getParent()){ 
      if(this.getBoundary().isVertical())
        return 0;
      else if(isAboveVE==true) 
        return 1;
      else
        return -1;
    }
    else if (that instanceof VerticalSidedVolumeElement)
      return 0;
    else
      DebugHelper.debugAssert(false, "Unknown volume element class");
    return 0;
  }
  
  /** Returns the zLevel of this horizontal sink, or Double.NaN if it was never set.
    */ 
  public double getInitialZLevel() { return zLevel;} 

  /** Returns the spatial relationship of this Sink to its VolumeElement:
    * 4 for a vertical boundary, 3 if the sink is above the VE, otherwise 2.
    */
  public int getVERelationshipToSink()
  {
    // 4 for a vertical boundary, 3 for a horizontal sink above the VE, otherwise 2.
    if(this.getBoundary().isVertical())
      return 4;
    else if (this.isAboveVE==true)
      return 3;
    else
      return 2;
  }             

  /** Returns TRUE if this Sink is enabled.
    */
  public boolean isEnabled () { return isEnabled;}


  protected void setEnabled (boolean newValue) { isEnabled = newValue;}

  public void checkForOverlap(ValueContext vc)
    throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException, TRIMException
  {
    // Sinks do no overlap checking.
    return;
  }

  /** Predicate to determine if the chemical category specified for this sink's primary AbioticCompartment
    * allows for input links.
    */
  public boolean hasInputLinks()
  {
    return getPrimaryAbioticCompartment().hasInputLinks();
  }

  private double zLevel = Double.NaN; // level of a horizontal sink; Double.NaN unless set by
                                      // the horizontal constructor.

  private Parcel parcel = null;       // for a horizontal sink, this describes the shape of the sink.
                                      // Otherwise, it is null.

  private boolean isAboveVE = false;  // if this sink is above the parent volume element.

  private boolean isEnabled = true;   // whether this sink is enabled.

  static final long serialVersionUID = 1L;

  /**
   * This compartment is shared by every sink constructor as the default primary abiotic
   * compartment. initializeSink then sets each sink's own category.
   */
  private static Compartment defaultPAC = new Compartment("Sink"); 
  private static final DList mandatoryProps;
  private static final DList mandatoryTypes;

  // Static initializer for the static member
  static {
    try {
      CategoryProperty category = (CategoryProperty) defaultPAC.getProperty("Category");
      CategoryProperty newCategory = (CategoryProperty) category.cloneAndSetValue("Sink");
      defaultPAC.replacePropertyCmd(category, newCategory);
    }
    catch (Exception exc) {
      // A failure here is only reported through the debug assertion; the class still loads.
      DebugHelper.debugAssert (false, "Static Sink initializer: "+exc.toString());
    }
    // Both lists stay null, matching getMandatoryProperties returning null.
    mandatoryProps = null;
    mandatoryTypes = null;
  } 

}
