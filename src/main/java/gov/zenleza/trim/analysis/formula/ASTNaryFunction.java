package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTNaryFunction extends SimpleNode {
	public int kind;
	public final static int MIN = 1; 
	public final static int MAX = 2; 

	public ASTNaryFunction(int id) {
		super(id);
	}

	public ASTNaryFunction(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		// All children are visited first, whatever their count.
		childrenAccept(visitor, row);
		return visitor.visit(this, row);
	}
	
	/**
	 * Parser kind MIN maps to MIN and MAX maps to MAX. Other kinds throw and leave kind unchanged.
	 */
	public void convertKind(int parserKind) {
		switch (parserKind) {
			case ParserConstants.MIN:
				kind = ASTNaryFunction.MIN;
				break;
			case ParserConstants.MAX:
				kind = ASTNaryFunction.MAX;
				break;
			default:
				throw new IllegalArgumentException("Unrecognized parserKind : "
					+ parserKind);
		}
	}

}
