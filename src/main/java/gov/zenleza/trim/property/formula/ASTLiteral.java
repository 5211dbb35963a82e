/*
 * Leaf node for a numeric constant. evaluate writes the stored number into the result, and
 * equality also requires the same number, so literals 2 and 3 differ even though their class and
 * id match.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;

/**
 * A number written in the formula.
 */
public class ASTLiteral extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTLiteral( int id ) { super(id); }
  public ASTLiteral( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  /** The number, set by the parser. */
  double value;

  public String toString() { return String.valueOf( value ); }

  /**
   * A literal never changes, so it is valid for all time.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    result.value = value;
    // Both fields are set because the result object may still hold another node's validity time.
    result.lastValidTime = Long.MAX_VALUE;
  }

  public boolean equals( Object obj )
  {
    return super.equals(obj) && ((ASTLiteral)obj).value == value;
  }
} // class ASTLiteral
