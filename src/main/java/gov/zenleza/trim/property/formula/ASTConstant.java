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
   * Gives the token text, not the numeric value.
   */
  public String toString() { return ParserConstants.tokenImage[kind]; }

  /**
   * Computes this constant.  All constants are defined infinitely long so
   * simply set the given object's last time to Long.MAX_VALUE.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    // This is set before the switch, so even an unknown kind yields a result that never expires.
    // In that case value keeps whatever result already held.
    result.lastValidTime = Long.MAX_VALUE;
    switch (kind) {
    // Some kinds share a value: 105 to 107 all give 1000.0, and 117 to 119 all give 0.001.
    case 63:  result.value = 8.314; break;
    case 64:  result.value = 273.15; break;
    case 102: result.value = 0.74; break;
    case 103: result.value = 1E09; break;
    case 104: result.value = 1E18; break;
    case 105: result.value = 1000.0; break;
    case 106: result.value = 1000.0; break;
    case 107: result.value = 1000.0; break;
    case 109: result.value = 3.141592653589793; break;
    case 115: result.value = 1E-09; break;
    case 116: result.value = 1E-18; break;
    case 117: result.value = 0.001; break;
    case 118: result.value = 0.001; break;
    case 119: result.value = 0.001; break;
    case 126: result.value = 0.1; break;
    case 127: result.value = 1E06; break;
    default:
      DebugHelper.debugAssert( false );
      break;
    } // case
  } // evaluate()

  public boolean equals( Object obj )
  {
    // Equal nodes also need the same kind.
    if (super.equals(obj) && ((ASTConstant)obj).kind==kind)
        return true;
    return false;
  }
} // class ASTConstant
