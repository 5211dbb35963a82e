package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTUnaryFunction extends SimpleNode {
	/**
	 * Set by convertKind to one of the constants below. It is 0 until then.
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
		// The argument is visited before this node.
		childrenAccept(visitor, row);
		return visitor.visit(this, row);
	}
	
	/**
	 * Maps parser token kinds to the function constants above. The two numberings differ, so both
	 * sides must change together. Unknown kinds throw without changing kind.
	 */
	public void convertKind(int parserKind) {
		switch (parserKind) {
			case 10:
				kind = ASTUnaryFunction.ABS;
				break;
			case 7:
				kind = ASTUnaryFunction.EXP;
				break;
			case 8:
				kind = ASTUnaryFunction.LOG;
				break;
			case 9:
				kind = ASTUnaryFunction.LOG10;
				break;
			case 6:
				kind = ASTUnaryFunction.SQRT;
				break;
			case 14:
				kind = ASTUnaryFunction.COS;
				break;
			case 15:
				kind = ASTUnaryFunction.SIN;
				break;
			case 16:
				kind = ASTUnaryFunction.TAN;
				break;
			default:
				throw new IllegalArgumentException("Unrecognized parserKind : "
					+ parserKind);
		}
	}

}
