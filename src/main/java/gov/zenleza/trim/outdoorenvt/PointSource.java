/*
 * Models a source located at a single point, contributing X, Y and elevation properties on top of
 * those inherited from Source. The mandatory property list is built once on first request and
 * cached in static fields shared by all instances. getContainingVE reads the three position
 * properties for a given context and asks the outdoor environment for the volume element holding
 * that point. initializeForSimulation runs the Source checks first, then verifies that each
 * position property is set.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashSet;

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
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.complgeom.Point;

import java.io.Serializable;

/**
 *  Point Source (stack).   The source is represented by a single point in space,
 *  where it interacts with the atmosphere.
 *
 * @aggregation not-aggregation
 *
 * @contributes Three properties, X, Y and Elevation,
 * @contributes defining the position of the source.
 * @aggregation accessor:exclusive
 * @variationPoint X, Y, elevation
 */
public class PointSource extends Source
		implements Serializable, Cloneable
{
  //Access methods

  /**
   * Constructor
   * @param name name of the source
   */
  public PointSource( String name )
  {
    super( name );
  }

  // implemented
  public String getReadableClassName( boolean plural )
  {
    return plural? "Sources": "Source";
  }

  //Implementation

  /* names of Properties */
  public static final String X_PROP = "X";
  public static final String Y_PROP = "Y";
  public static final String ELEVATION_PROP = "elevation";

  /**
   * Static caches shared by every PointSource, left null until the first call to
   * getMandatoryProperties fills them.
   */
  private static DList mandatoryProps = null;
  private static DList mandatoryTypes = null;

  /**
   * Static scratch holders reused by getContainingVE; each call overwrites their value and last
   * valid time, so they keep no meaning between calls.
   */
  private static ValueAndTime xVaT = new ValueAndTime();
  private static ValueAndTime yVaT = new ValueAndTime();
  private static ValueAndTime elevVaT = new ValueAndTime();

  // implemented (superclass)
  protected DList getMandatoryProperties()
  {
    // After the first call the cached list is returned unchanged, so later calls add nothing.
    if ( mandatoryProps != null ) {
      return mandatoryProps;
    }

    mandatoryProps = new DList();
    mandatoryTypes = new DList(); /* list of types */

    // The Source properties are copied to the front, so the list ends up holding them followed by
    // elevation, X and Y in that order.
    mandatoryProps.insert(
      mandatoryProps.begin(),
      super.getMandatoryProperties().begin(),
      super.getMandatoryProperties().end() );
    /* add all mandatory properties of superclass Source */

    PropertyType ptype =
      new PropertyType(
            ELEVATION_PROP,
			"The elevation of the source.",
            "Double","","m","","", false );
    addPropertyType( ptype );

    ptype = new PropertyType(
                 X_PROP,
				 "The X position of the stack.",
				 "Double", "", "m", "", "", false );
    addPropertyType( ptype );

    ptype = new PropertyType(
                 Y_PROP,
				 "The Y position of the stack.",
				 "Double", "", "m", "", "", false );
    addPropertyType( ptype );

    return mandatoryProps;
  }

  /**
   * Relies on both static lists already existing; getMandatoryProperties creates them before it
   * makes any call here.
   */
  private static void addPropertyType( PropertyType ptype )
  {
    mandatoryTypes.add(ptype);
    Property newProperty =
      Property.createNewProperty( "", ptype, true );

    mandatoryProps.add( newProperty );
  }

  public void export( Exporter exporter, boolean exportChildren ) throws Exception
  {
    exporter.export( this );

  }

  // implemented (superclass)

  public void getContainingVE(
    ValueContext context, Object[] result )
    throws PropertyNotFoundException,
    InvalidPropertyValueException,
    UnsetPropertyException, TRIMException
  {
  	// Without an outdoor environment there is nothing to search, so this fails before any property
  	// is read.
  	if( outdoorEnvironment == null ){
  		throw new TRIMException(
  			"No outdoor environment is defined for point source "+ name + ".\n"+
  			"Containing volume element cannot be retrieved." );
  	}
  	// Each read fills both the value and its last valid time in the shared holder.
  	getDoubleProperty( X_PROP, "", context, xVaT );
  	getDoubleProperty( Y_PROP, "", context, yVaT );
  	getDoubleProperty( ELEVATION_PROP, "", context, elevVaT);
  	Point point = new Point(
  		xVaT.value,
  		yVaT.value );
  	// The time passed is the earlier of the X and Y valid times; for example, X valid until 10 and
  	// Y until 7 gives 7, while elevation goes as its whole value-and-time pair.
  	outdoorEnvironment.getContainingVE(
  		context, point,
		Math.min( xVaT.lastValidTime, yVaT.lastValidTime ),
		elevVaT, result );
    
  }

  // implemented
  void initializeForSimulation(
    Simulation simulation,
    Scenario scenario,
    HashSet toUpdate,
    HashSet checked,
    Array unsetObjects,
    Array unsetProperties )
  {
  	// Source's own checks run before the position checks below add their results to the same sets
  	// and arrays.
  	super.initializeForSimulation( simulation, scenario,
			toUpdate, checked, unsetObjects, unsetProperties );

	// check this source's position properties for unset values
    String id = "";
      verifyPropertySet(
        X_PROP, id, scenario, simulation,
        toUpdate, checked, unsetObjects, unsetProperties,
        simulation.outcome.currentErr, simulation.outcome.currentWarn );

      verifyPropertySet(
        Y_PROP, id, scenario, simulation,
        toUpdate, checked, unsetObjects, unsetProperties,
        simulation.outcome.currentErr, simulation.outcome.currentWarn );

      verifyPropertySet(
        ELEVATION_PROP, id, scenario, simulation,
        toUpdate, checked, unsetObjects, unsetProperties,
        simulation.outcome.currentErr, simulation.outcome.currentWarn );
  }

  // end of Implementation
}
