/*
 * Parse-tree node for one binary operator, from comparisons and arithmetic to logic and string
 * matching. The parser's token constant is translated by convertKind into this class's own kind
 * code, which a visitor can read from the public kind field.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTBinaryOperator extends SimpleNode {
	/**
	 * Holds one of the codes 1 to 16 below once convertKind has run; before that it is 0, which
	 * matches no code.
	 */
	public int kind;
	public final static int LT = 1;
	public final static int LE = 2;
	public final static int GT = 3;
	public final static int GE = 4;
	public final static int PLUS = 5;
	public final static int MINUS = 6;
	public final static int STAR = 7;
	public final static int SLASH = 8;
	public final static int DOUBLE_STAR = 9;
	public final static int OR = 10;
	public final static int AND = 11;
	public final static int EQ = 12;
	public final static int NE = 13;
	public final static int STARTSWITH = 14;
	public final static int CONTAINS = 15;
	public final static int ENDSWITH = 16;

	public ASTBinaryOperator(int id) {
		super(id);
	}

	public ASTBinaryOperator(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		// Unlike the expression nodes, this node does not visit any children; the visitor is
		// called on the operator alone.
		return visitor.visit(this, row);
	}

	/**
	 * Each accepted parser token maps to the constant of the same name here, so
	 * ParserConstants.PLUS sets kind to 5 and ParserConstants.ENDSWITH sets it to 16.
	 */
	public void convertKind(int parserKind) {
		switch (parserKind) {
			case ParserConstants.LT:
				kind = ASTBinaryOperator.LT;
				break;
			case ParserConstants.LE:
				kind = ASTBinaryOperator.LE;
				break;
			case ParserConstants.GT:
				kind = ASTBinaryOperator.GT;
				break;
			case ParserConstants.GE:
				kind = ASTBinaryOperator.GE;
				break;
			case ParserConstants.PLUS:
				kind = ASTBinaryOperator.PLUS;
				break;
			case ParserConstants.MINUS:
				kind = ASTBinaryOperator.MINUS;
				break;
			case ParserConstants.STAR:
				kind = ASTBinaryOperator.STAR;
				break;
			case ParserConstants.SLASH:
				kind = ASTBinaryOperator.SLASH;
				break;
			case ParserConstants.DOUBLE_STAR:
				kind = ASTBinaryOperator.DOUBLE_STAR;
				break;
			case ParserConstants.OR:
				kind = ASTBinaryOperator.OR;
				break;
			case ParserConstants.AND:
				kind = ASTBinaryOperator.AND;
				break;
			case ParserConstants.EQ:
				kind = ASTBinaryOperator.EQ;
				break;
			case ParserConstants.NE:
				kind = ASTBinaryOperator.NE;
				break;
			case ParserConstants.STARTSWITH:
				kind = ASTBinaryOperator.STARTSWITH;
				break;
			case ParserConstants.CONTAINS:
				kind = ASTBinaryOperator.CONTAINS;
				break;
			case ParserConstants.ENDSWITH:
				kind = ASTBinaryOperator.ENDSWITH;
				break;
			// A token outside the sixteen listed throws, and kind keeps whatever value it had
			// before the call.
			default:
				throw new IllegalArgumentException("Unrecognized parserKind : "
					+ parserKind);
		}
	}
}
