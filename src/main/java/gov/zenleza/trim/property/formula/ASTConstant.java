/*
 * Evaluates a named fixed number selected by kind, a parser token constant. The result is marked
 * valid forever, and the token's image serves as both its text form and, together with the base
 * comparison, its identity in equals.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;

/**
 * A constant.
 */
public class ASTConstant extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTConstant( int id ) { super(id); }
  public ASTConstant( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  /**
   * Which constant this is.
   */
  int kind;

  /**
   * kind is used directly as an index into tokenImage, so it must be a valid token index.
   */
  public String toString() { return ParserConstants.tokenImage[kind]; }

  /**
   * Computes this constant.  All constants are defined infinitely long so
   * simply set the given object's last time to Long.MAX_VALUE.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    // Set before the switch, so a constant never shortens the earliest valid time that parent
    // nodes take from their children.
    result.lastValidTime = Long.MAX_VALUE;
    switch (kind) {
    case ParserConstants.IDEAL_GAS_CONSTANT: result.value = 8.314; break;
    case ParserConstants.WATER_MELTING_POINT: result.value = 273.15; break;
    case ParserConstants.VON_KARMENS_CONSTANT: result.value = 0.74; break;
    case ParserConstants.UG_PER_KG: result.value = 1E09; break;
    case ParserConstants.UM3_PER_M3: result.value = 1E18; break;
    case ParserConstants.KG_PER_M3_WATER: result.value = 1000.0; break;
    case ParserConstants.L_PER_M3: result.value = 1000.0; break;
    case ParserConstants.G_PER_KG: result.value = 1000.0; break;
    case ParserConstants.PI: result.value = 3.141592653589793; break;
    case ParserConstants.KG_PER_UG: result.value = 1E-09; break;
    case ParserConstants.M3_PER_UM3: result.value = 1E-18; break;
    case ParserConstants.M3_PER_KG_WATER: result.value = 0.001; break;
    case ParserConstants.M3_PER_L: result.value = 0.001; break;
    case ParserConstants.KG_PER_G: result.value = 0.001; break;
    case ParserConstants.CONVERT_G_PER_CM_TO_KG_PER_M: result.value = 0.1; break;
    case ParserConstants.MG_PER_KG: result.value = 1E06; break;
    // An unrecognised kind only raises a debug assertion, leaving result.value as whatever the
    // caller passed in.
    default:
      DebugHelper.debugAssert( false );
      break;
    } // case
  } // evaluate()

  public boolean equals( Object obj )
  {
    // Because && short-circuits, the cast runs only after super.equals has returned true.
    if (super.equals(obj) && ((ASTConstant)obj).kind==kind)
        return true;
    return false;
  }
} // class ASTConstant
