package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.VSVEBoundary;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;

/**
 * An arbitrary arity function.
 */
public class ASTArbAryFunction extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTArbAryFunction( int id ) { super(id); }
  public ASTArbAryFunction( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  // Don't want to instantiate these objects inside evaluate().  Instead do
  // it once.
  private transient ValueAndTime horizontalSpeed = new ValueAndTime();
  private transient ValueAndTime direction1 = new ValueAndTime();
  private transient ValueAndTime verticalSpeed = new ValueAndTime();
  private transient ValueAndTime stabilityClass = new ValueAndTime();
  /**
   * speed and direction2 serve kind 125. The four buffers above serve kinds 112 to 114. Every call
   * on this node overwrites them.
   */
  private transient ValueAndTime speed = new ValueAndTime();
  private transient ValueAndTime direction2 = new ValueAndTime();

  /**
   * Token kind set by the parser. It selects which function evaluate() computes and which argument
   * count and owner are accepted.
   */
  int kind;

  /**
   * Verifies that the correct number of arguments are supplied.
   * @exception ParseException if the wrong number of arguments is given.
   */
  void checkNumberOfArguments()
  throws ParseException
  {
    // Counts must match what evaluate() reads. Kinds 112 to 114 read children 0 to 3, and kind 125
    // reads children 0 to 2.
    switch (kind) {
    case ParserConstants.ADVECTIVE_TRANSPORT:
    case ParserConstants.DISPERSIVE_TRANSPORT:
    case ParserConstants.ADVECTIVE_DISPERSIVE_TRANSPORT:
      if (jjtGetNumChildren() == 4) break;       // No problem
      throw new ParseException(
          ParserConstants.tokenImage[kind]+"() requires four arguments: "+
          "horizontal wind speed (m/s), "+
          "wind direction (m/s), "+
          "vertical wind speed (m/s), "+
          "and stability class." );
    case ParserConstants.BOUNDARY_CONTRIBUTION:
      if (jjtGetNumChildren() == 3) break;
      throw new ParseException(
          ParserConstants.tokenImage[kind]+"() requires three arguments: "+
          "boundary concentration (g/m3), "+
          "flow speed (m/s), "+
          "and flow direction (meteorological conventions)." );
    default:
      DebugHelper.debugAssert( false, "kind = "+kind );
    } // case
  } // checkNumberOfArguments()

  /**
   * Ensures that this property makes sense given the parent object.
   * @param owningObject The object whose property value this function will
   *     be given to calculate.
   * @exception InvalidPropertyValueException if this function can not be used
   *     in the given object's property.
   */
  public void checkValidity( PropertiedObject owningObject )
  throws InvalidPropertyValueException
  {
    // Owners must match evaluate(). Kinds 112 to 114 take the Link from the state, and kind 125
    // casts the base object to Compartment.
    switch (kind) {
    case ParserConstants.ADVECTIVE_TRANSPORT:
    case ParserConstants.DISPERSIVE_TRANSPORT:
    case ParserConstants.ADVECTIVE_DISPERSIVE_TRANSPORT:
      if (owningObject instanceof Algorithm) break; // No problem
      if (owningObject instanceof Link) break;
      throw new InvalidPropertyValueException(
          ParserConstants.tokenImage[kind]+
          "() can only be used in Algorithm and Link properties." );
    case ParserConstants.BOUNDARY_CONTRIBUTION:
      if (owningObject instanceof Compartment) break;
      throw new InvalidPropertyValueException(
          ParserConstants.tokenImage[kind]+
          "() can only be used in Compartment properties." );
    default:
      DebugHelper.debugAssert( false, "kind = "+kind );
    } // case
  } // checkValidity()

  public String toString() { return ParserConstants.tokenImage[kind]; }

  /**
   * Compute this function for the given object.  Calls the link's boundary
   * or the Compartment to perform the necessary calculations.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    try {

    switch (kind) {
    case ParserConstants.ADVECTIVE_TRANSPORT:
    case ParserConstants.DISPERSIVE_TRANSPORT:
    case ParserConstants.ADVECTIVE_DISPERSIVE_TRANSPORT:
      Link link = state.getLink();
      VSVEBoundary boundary = (VSVEBoundary)link.getBoundary();
      // With no boundary the result is 0.0 and never expires (Long.MAX_VALUE). The arguments are
      // then never evaluated.
      if (boundary == null) {
        // No boundary: the flow is zero for all time.
        result.lastValidTime = Long.MAX_VALUE;
        result.value = 0.0;
        return;
      }

      // Get the parameters.
      jjtGetChild(0).evaluate( state, source, horizontalSpeed );
      jjtGetChild(1).evaluate( state, source, direction1 );
      jjtGetChild(2).evaluate( state, source, verticalSpeed );
      jjtGetChild(3).evaluate( state, source, stabilityClass );

      // Need to know link direction for this.
      VerticalSidedVolumeElement from = (VerticalSidedVolumeElement)link
        .getSender().getContainingVE();
      // The sender's containing element must be a VerticalSidedVolumeElement and the receiver must
      // be a Compartment, or the casts throw ClassCastException.
      VolumeElement to = ((Compartment)link.getReceiver()).getContainingVE();

      // 112 gives advection only, 113 dispersion only, and 114 both.
      boolean advection = (kind==ParserConstants.ADVECTIVE_TRANSPORT) || (kind==ParserConstants.ADVECTIVE_DISPERSIVE_TRANSPORT);
      boolean dispersion = (kind==ParserConstants.DISPERSIVE_TRANSPORT) || (kind==ParserConstants.ADVECTIVE_DISPERSIVE_TRANSPORT);
      // Call method to compute the value.
      boundary.computeAtmosphericTransport( from, to, horizontalSpeed,
          direction1, verticalSpeed, stabilityClass, advection, dispersion,
          source, result );
      break;
    case ParserConstants.BOUNDARY_CONTRIBUTION:
      Compartment compartment = (Compartment)state.getBaseObject();
      // Arguments are concentration, speed and direction, in that order. computeBoundarySource
      // fills result.
      ValueAndTime concentration = new ValueAndTime();
      jjtGetChild(0).evaluate( state, source, concentration );
      jjtGetChild(1).evaluate( state, source, speed );
      jjtGetChild(2).evaluate( state, source, direction2 );
      compartment.computeBoundarySource( concentration, speed, direction2,
          source, result );
      break;
    default:
      DebugHelper.debugAssert( false, "kind = "+kind );
    } // case

    } catch (UnsetPropertyException ex) {
      // Each of these failures is printed, then rethrown as InvalidPropertyValueException carrying
      // only the message.
      DebugHelper.printStackTrace( ex );
      throw new InvalidPropertyValueException( ex.getMessage() );
    } catch (PropertyNotFoundException ex) {
      DebugHelper.printStackTrace( ex );
      throw new InvalidPropertyValueException( ex.getMessage() );
    } catch (TRIMException ex) {
      DebugHelper.printStackTrace( ex );
      throw new InvalidPropertyValueException( ex.getMessage() );
    }
  } // evaluate()

  public boolean equals( Object obj )
  {
    // The cast runs only after super.equals succeeds, because && short-circuits. Equal nodes also
    // need the same kind.
    if (super.equals(obj) && ((ASTArbAryFunction)obj).kind==kind)
      return true;
    return false;
  }
}
