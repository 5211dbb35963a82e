/*
 * Parse-tree node for a one-argument math function. The parser's token constant is translated by
 * convertKind into one of eight kind codes, from ABS to TAN. The argument subtree is visited
 * before the visitor sees this node.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTUnaryFunction extends SimpleNode {
	/**
	 * Stays 0 until convertKind succeeds, and 0 matches none of the codes 1 to 8 below.
	 */
	public int kind;
	public final static int ABS = 1; 
	public final static int EXP = 2; 
	public final static int LOG = 3; 
	public final static int LOG10 = 4; 
	public final static int SQRT = 5; 
	public final static int COS = 6; 
	public final static int SIN = 7; 
	public final static int TAN = 8; 

	public ASTUnaryFunction(int id) {
		super(id);
	}

	public ASTUnaryFunction(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		childrenAccept(visitor, row);
		return visitor.visit(this, row);
	}
	
	/**
	 * Each accepted token maps to the constant of the same name, so ParserConstants.SQRT gives
	 * kind 5 and ParserConstants.TAN gives 8.
	 */
	public void convertKind(int parserKind) {
		switch (parserKind) {
			case ParserConstants.ABS:
				kind = ASTUnaryFunction.ABS;
				break;
			case ParserConstants.EXP:
				kind = ASTUnaryFunction.EXP;
				break;
			case ParserConstants.LOG:
				kind = ASTUnaryFunction.LOG;
				break;
			case ParserConstants.LOG10:
				kind = ASTUnaryFunction.LOG10;
				break;
			case ParserConstants.SQRT:
				kind = ASTUnaryFunction.SQRT;
				break;
			case ParserConstants.COS:
				kind = ASTUnaryFunction.COS;
				break;
			case ParserConstants.SIN:
				kind = ASTUnaryFunction.SIN;
				break;
			case ParserConstants.TAN:
				kind = ASTUnaryFunction.TAN;
				break;
			// Any token other than these eight throws, and the earlier kind value is kept.
			default:
				throw new IllegalArgumentException("Unrecognized parserKind : "
					+ parserKind);
		}
	}

}
