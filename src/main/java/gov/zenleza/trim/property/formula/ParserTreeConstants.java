/*
 * Numbers each kind of parse-tree node and names it. Every JJT constant is an index into
 * jjtNodeName, so JJTRELATIONALEXPRESSION, 8, maps to "RelationalExpression". A node's id field
 * holds one of these values, and evaluators such as the relational one switch on it to tell
 * GreaterThan from LessThan. Adding or reordering a constant needs the matching entry in
 * jjtNodeName to move with it.
 */
package gov.zenleza.trim.property.formula;

/**<p>Ids of the nodes in the parse tree; the matching node names are
 * stored in the field jjtNodeName.</p> */

public interface ParserTreeConstants
{
  public int JJTFORMULA = 0;
  public int JJTVOID = 1;
  public int JJTCONDITIONALEXPRESSION = 2;
  public int JJTCONDITIONALOREXPRESSION = 3;
  public int JJTCONDITIONALANDEXPRESSION = 4;
  public int JJTEQUALITYEXPRESSION = 5;
  public int JJTNOTEQUAL = 6;
  public int JJTEQUAL = 7;
  public int JJTRELATIONALEXPRESSION = 8;
  /**
   * Ids 9 to 12 are the operator nodes that sit between operands in a RelationalExpression, where
   * only their id is read.
   */
  public int JJTGREATERTHANOREQUAL = 9;
  public int JJTLESSTHANOREQUAL = 10;
  public int JJTGREATERTHAN = 11;
  public int JJTLESSTHAN = 12;
  public int JJTADDITIVEEXPRESSION = 13;
  public int JJTPLUS = 14;
  public int JJTMINUS = 15;
  public int JJTMULTIPLICATIVEEXPRESSION = 16;
  public int JJTMULTIPLY = 17;
  public int JJTDIVIDE = 18;
  public int JJTEXPONENTIALEXPRESSION = 19;
  public int JJTUNARYEXPRESSION = 20;
  public int JJTUNARYEXPRESSIONNOTPLUSMINUS = 21;
  public int JJTCONSTANT = 22;
  public int JJTNOARGFUNCTION = 23;
  public int JJTUNARYFUNCTION = 24;
  public int JJTBINARYFUNCTION = 25;
  public int JJTARBARYFUNCTION = 26;
  public int JJTNARYFUNCTION = 27;
  public int JJTOBJECTANDPROPERTY = 28;
  public int JJTINDEXEDOBJECT = 29;
  public int JJTLITERAL = 30;
  /**
   * This is the last id, so jjtNodeName holds one name for each id from 0 to 31, which is 32
   * entries.
   */
  public int JJTTIME = 31;

  /** Node names. */
  public String[] jjtNodeName = {
    "Formula",
    "void",
    "ConditionalExpression",
    "ConditionalOrExpression",
    "ConditionalAndExpression",
    "EqualityExpression",
    "NotEqual",
    "Equal",
    "RelationalExpression",
    "GreaterThanOrEqual",
    "LessThanOrEqual",
    "GreaterThan",
    "LessThan",
    "AdditiveExpression",
    "Plus",
    "Minus",
    "MultiplicativeExpression",
    "Multiply",
    "Divide",
    "ExponentialExpression",
    "UnaryExpression",
    "UnaryExpressionNotPlusMinus",
    "Constant",
    "NoArgFunction",
    "UnaryFunction",
    "BinaryFunction",
    "ArbAryFunction",
    "NaryFunction",
    "ObjectAndProperty",
    "IndexedObject",
    "Literal",
    "Time",
  };
}
