/*
 * Evaluates a chain of <, <=, > and >= comparisons from left to right, giving 1.0 for true and 0.0
 * for false. Children alternate operand, operator, operand, so their count is odd. Operator nodes
 * are never evaluated; only their id is read.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;

public class ASTRelationalExpression extends SimpleNode {
	private static final long serialVersionUID = 1L;

	public ASTRelationalExpression(int id) {
		super(id);
	}

	public ASTRelationalExpression(Parser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(ParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

    public void evaluate (State state, ValueContext specialValues,
                          ValueAndTime valueAndTime)
       throws InvalidPropertyValueException {
		final int childCt = jjtGetNumChildren();

		// Asserts that the child count is odd: for 3 children, (3>>1)<<1 is 2, which differs from
		// 3.
		DebugHelper.debugAssert ((childCt >> 1) << 1 != childCt);

		jjtGetChild(0).evaluate(state, specialValues, valueAndTime);

		double value = valueAndTime.value;
		long lt = valueAndTime.lastValidTime;

		// Each pass consumes one operator and the operand after it; for a < b < c, the 1.0 or 0.0
		// from a < b is then compared with c.
		for (int i=1; i<childCt;) {
			final SimpleNode opr = (SimpleNode) jjtGetChild(i++);

			jjtGetChild(i++).evaluate(state, specialValues, valueAndTime);

			switch (opr.id) {
				case ParserTreeConstants.JJTGREATERTHAN:
                    value = value > valueAndTime.value ? 1.0 : 0.0;
                    break;

				case ParserTreeConstants.JJTGREATERTHANOREQUAL:
                    value = value >= valueAndTime.value ? 1.0 : 0.0;
                    break;

				case ParserTreeConstants.JJTLESSTHAN:
                    value = value < valueAndTime.value ? 1.0 : 0.0;
                    break;

				case ParserTreeConstants.JJTLESSTHANOREQUAL:
                    value = value <= valueAndTime.value ? 1.0 : 0.0;
                    break;

				default:
                    DebugHelper.debugAssert(false, "Invalid ID: "+opr.id);
                    break;
			}

			// Keeps the earliest lastValidTime of all operands, including the first one saved in
			// lt.
			if (valueAndTime.lastValidTime < lt) {
                lt = valueAndTime.lastValidTime;
			}
		}

		valueAndTime.lastValidTime = lt;
		valueAndTime.value = value;
    }
}
