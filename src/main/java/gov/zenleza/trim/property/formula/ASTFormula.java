package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;

/**
 * Represents an entire formula.  Should always be the root node of a
 * parse tree for a Property Formula.
 */
public class ASTFormula
extends SimpleNode
{
  private static final long serialVersionUID = 1L;
  
  public ASTFormula( int id ) { super(id); }
  public ASTFormula( Parser p, int id ) { super(p, id); }

  /**
   * The first and only child will calculate the answer.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    // Exactly one child is expected, and any further children are ignored.
    jjtGetChild(0).evaluate( state, source, result );
  } // evaluate()

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  /**
   * The full name of the property that this formula belongs to.
   */
  public String formPropName;

  /**
   * The property terms in this formula.
   */
  public ASTObjectAndProperty[] propertyTerms = null;
  /**
   * Both start empty: propertyTerms is null and the count is 0 until assigned. As a short, the
   * count cannot exceed 32767.
   */
  short propertySetCt = 0;
  
  
  /**
   * For formula optimization.
   * @return the number of separate property terms in the formula.
   */
  public int getPropertySetCt() { return propertySetCt; }
} // class ASTFormula
