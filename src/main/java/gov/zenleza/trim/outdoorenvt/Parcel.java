package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.UnaryPredicate;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.complgeom.Box;
import gov.zenleza.trim.util.complgeom.Point;
import gov.zenleza.trim.util.complgeom.Polygon;

import java.io.PrintWriter;
import java.io.Serializable;

/**
 *  Parcels are areas of land that are regulated or affected together.  Parcels
 *  may partly overlap or be adjacent, but may not completely overlap.  This
 *  means that if a zone (or several zones; they are assumed to contiguous)
 *  contains an area, then it is inside a parcel.  If two VEs contribute to the
 *  contents of a parcel, they must be in the same area.
 *
 * @aggregation vertical:virtual
 * @supplierCardinality 1
 * @contributes An "area" property, in m^^2.
 */
public class Parcel extends SpatialStructure
                    implements Serializable, Cloneable
{
  //Constructor and access methods
  /**
   * Constructor
   * @param name name of the parcel
   * @param vertices vertices of the parcel
   */
  public Parcel( String name, Array vertices )
  {
    super( name );
    // Vertices are set before the properties because the area property is filled from area(),
    // which needs the polygon. Fewer than 3 vertices throws IllegalArgumentException.
    setVertices( vertices );
    DList mandatoryProps = getMandatoryProperties();
    if( mandatoryProps == null ) return;
    try {
	    DListIterator i = mandatoryProps.begin();
	    while( !i.atEnd() ){
	      Property p = (Property)i.get();
	      // The shared area property carries the default 0.0; each parcel stores a clone holding
	      // its own computed area.
	      if( p.getName().equals( AREA ) ){
	        p = p.cloneAndSetValue( String.valueOf( area() ) );
	      }
	      setProperty( p );
	      i.nextElement();
	    }
    } catch( PropertyException pe ) {
	    // Property errors surface as IllegalArgumentException, so construction either sets every
	    // mandatory property or fails.
	    throw new IllegalArgumentException( pe.getMessage() );
    }
  }

  /**
   * Clone a Parcel.
   */
  public Object clone() throws CloneNotSupportedException
  {
    Parcel newObject = (Parcel)super.clone();
    // The cached bounding box is not carried over to the clone.
    newObject.boundingBox = null;
    newObject.outdoorEnvt = this.outdoorEnvt;
    // the polygon is shared rather than copied: Parcels do not change it
    newObject.polygon = this.polygon;
    return newObject;
  }

  /**
   * Returns true if and only if the supplied object is a Parcel, and the two
   * parcels describe the same shape.
   */
  public boolean equals( Object obj )
  {
    // Only the polygons are compared; names and properties are ignored. A null argument gives
    // false.
    if( !( obj instanceof Parcel ) ) return false;
    Parcel other = (Parcel)obj;
    return this.polygon.equals( other.polygon );
  }

  // implemented
  public String getReadableClassName( boolean plural )
  {
    return plural ? "Parcels" : "Parcel";
  }
  // end of Access methods

  //Implementation

  /**
   * Name of the property holding the area of the parcel.
   */
  public final static String AREA = "area";

  /**
   * Result codes of isAdjacentOrDoesOverlap. IS_THE_SAME is returned only when a parcel is
   * compared with itself.
   */
  public final static int IS_ADJACENT = 1;
  public final static int DOES_OVERLAP = -1;
  public final static int IS_THE_SAME = -2;

  private static DList mandatoryProps = null;
  private static DList mandatoryTypes = null;

  // implemented (superclass)
  protected DList getMandatoryProperties()
  {
    // Built on the first call and then shared by every Parcel.
    if ( mandatoryProps != null ) {
      return mandatoryProps;
    }

    mandatoryProps = new DList();
    mandatoryTypes = new DList();

    PropertyType ptype =
      new PropertyType(
              AREA,
			  "The area of this parcel in m2",
			  "Double", "0.0", "m2", "", "0.0", false );
    mandatoryTypes.add( ptype );
    Property newProperty =
      Property.createNewProperty( "", ptype, true );

    mandatoryProps.add( newProperty );

    return mandatoryProps;
  }

  // implemented
  public void appendThisAndComponents(
  	DList list,
  	UnaryPredicate filter )
  {}

  // implemented
  public void disconnect(){}

  // implemented
  public CommandResult removeCmd()
  {
  	DebugHelper.debugAssert( false, "Parcel.removeCmd() is not yet implemented" );
  	return new CommandResult( null, null, false );
  }

  void setParent( PropertiedObject parent )
  {
    // Only an OutdoorEnvironment can be the parent; any other type fails the cast.
    DebugHelper.debugAssert( parent instanceof OutdoorEnvironment );
  	outdoorEnvt = (OutdoorEnvironment)parent;
  }

  public PropertiedObject getParent()
  {
  	return outdoorEnvt;
  }

  public void export( Exporter exporter, boolean exportChildren ) throws Exception
  {
    exporter.export(this);
  }

  private void setVertices( Array vertices )
  {
    if( vertices.size() < 3 ) {
		 throw new IllegalArgumentException(
				 "Parcels must have at least 3 vertices" );
    }

    polygon = new Polygon( vertices );
  }

  //The polygon defining this parcel's boundary
  private Polygon polygon = null;
  private Box boundingBox = null;

  /**
   * @link aggregationByValue
   * @clientCardinality 1
   * @supplierCardinality 1
   */
  private OutdoorEnvironment outdoorEnvt = null;

  //The area of the parcel.
  public double area()
  {
  	// Zero when no polygon has been set.
  	if ( polygon == null ) return 0;
  	return polygon.getArea();
  }

  public double getCoveredLength( Point v1, Point v2 )
  {
  	return polygon.getCoveredLength( v1, v2 );
  }

  //Describe the parcel
  public void describe( PrintWriter printWriter )
    {
	    printWriter.println(
			"Parcel:" );
	    printWriter.println( polygon );
    }

  public boolean overlaps( Parcel that )
  {
  	// The same object counts as overlapping itself without asking the polygon.
  	if ( this == that ){
  		return true;
  	}
  	return this.polygon.doesIntersect( that.polygon );
  }

  public boolean isNextTo( Parcel that )
  {
  	if ( this == that ){
  		// a Parcel is not deemed 'next to' itself
  		return false;
  	}
  	return this.polygon.isAdjacent( that.polygon );
  }

  public int isAdjacentOrDoesOverlap( Parcel that )
  {
    if ( this == that ){
  		return IS_THE_SAME;
  	}
  	return this.polygon.isAdjacentOrDoesOverlap( that.polygon );
  }

  public boolean hasSamePolygon( Parcel other )
  {
  	return polygon.equals( other.polygon );
  }

  /**
   * Get an array of the vertex Points of this Parcel's polygon.
   * @return Array of Points.
   */
  public Array getVertices()
  {
  	return polygon.getVertices();
  }

  public boolean doesContain( Point p )
  {
    // Anything the polygon does not report as outside counts as contained.
    return !polygon.pointIsOutside( p );
  }

  public double getSizeOfIntersectionWith( Parcel p )
  {
  	return polygon.getSizeOfIntersectionWith( p.polygon );
  }

  public Point findPointNotOnEdge( Point p1, Point p2 ) throws TRIMException
  {
  	return polygon.findPointNotOnEdge( p1, p2 );
  }

  public Box getBoundingBox()
  {
  	return polygon.getBoundingBox();
  }

  /*
   * Asks this parcel's polygon whether the two points are in counter-clockwise order.
   * @param firstPoint a point on the polygon
   * @param secondPoint a point on the polygon
   */
  public boolean pointsAreCCW( Point firstPoint, Point secondPoint )
  				throws TRIMException
  {  	
  	return polygon.pointsAreCCW( firstPoint, secondPoint );
  }

  //end of Implementation
}
