/*
 * Assigns each kind of parse-tree node a fixed integer id from 0 to 18, and jjtNodeName maps each
 * id back to a readable name by array index.
 */
package gov.zenleza.trim.analysis.formula;

public interface ParserTreeConstants {
  public int JJTFORMULA = 0;
  public int JJTVOID = 1;
  public int JJTCONDITIONALEXPRESSION = 2;
  public int JJTBINARYLOGICALEXPRESSION = 3;
  public int JJTBINARYOPERATOR = 4;
  public int JJTRELATIONALEXPRESSION = 5;
  public int JJTADDITIVEEXPRESSION = 6;
  public int JJTMULTIPLICATIVEEXPRESSION = 7;
  public int JJTEXPONENTIALEXPRESSION = 8;
  public int JJTUNARYEXPRESSION = 9;
  public int JJTUNARYEXPRESSIONNOTPLUSMINUS = 10;
  public int JJTCONSTANT = 11;
  public int JJTUNARYFUNCTION = 12;
  public int JJTBINARYFUNCTION = 13;
  public int JJTNARYFUNCTION = 14;
  public int JJTTEXTVALUE = 15;
  public int JJTCOLUMNNAME = 16;
  public int JJTLITERAL = 17;
  public int JJTDATE = 18;

  /**
   * Entries must stay in the same order as the ids above, so jjtNodeName[JJTCOLUMNNAME], index 16,
   * yields "ColumnName"; adding a kind means changing both lists together.
   */
  public String[] jjtNodeName = {
    "Formula",
    "void",
    "ConditionalExpression",
    "BinaryLogicalExpression",
    "BinaryOperator",
    "RelationalExpression",
    "AdditiveExpression",
    "MultiplicativeExpression",
    "ExponentialExpression",
    "UnaryExpression",
    "UnaryExpressionNotPlusMinus",
    "Constant",
    "UnaryFunction",
    "BinaryFunction",
    "NaryFunction",
    "TextValue",
    "ColumnName",
    "Literal",
    "Date",
  };
}
