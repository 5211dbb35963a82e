package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.Variant;

import gov.zenleza.trim.util.IntStack;

import java.sql.Date;

/**
 * Evaluates a parsed formula against one row with two stacks: leaf visits push operands, operator
 * visits push operator kinds, and each expression visit pops what it needs and pushes one result.
 * Booleans are doubles, 1.0 for true and 0.0 for false.
 */
public class FormulaVisitor implements ParserVisitor {

  /**
   * Operator kinds used below: 1 <, 2 <=, 3 >, 4 >=, 5 plus, 6 minus, 7 times, 8 divide, 10 or, 11
   * and, 12 =, 13 !=, 14 starts with, 15 contains, 16 ends with.
   */
  protected IntStack operators = new IntStack();

  /**
   * An operand of type COLUMN is a column reference: its string is the column name, and its column
   * data type says how to read the row value.
   */
  protected FormulaOperandStack operands = new FormulaOperandStack();

  public FormulaVisitor() {
  }

  public Object visit(SimpleNode node, ReadRow data) {
    throw new RuntimeException("Cannot visit SimpleNode.");
  }

  /**
   * Called last, after the whole tree has been visited. Exactly one operand must remain, and no
   * operators; anything else means the tree pushed and popped unevenly.
   */
  public Object visit(ASTFormula node, ReadRow data) {

    if (!operators.isEmpty()) {
      throw new RuntimeException("Operators stack has unprocessed operators! " + operators.getSize());
    }
    if (operands.getSize() > 1) {
      throw new RuntimeException("Operands stack has more than one operands! " + operands.getSize());
    }
    FormulaOperand fo = operands.pop();
    return new Double(fo.getDouble());
  }

  /**
   * Pop order matters: the condition is on top, then the true value, then the false value. Any
   * nonzero condition counts as true, so 0.5 selects valTrue.
   */
  public Object visit(ASTConditionalExpression node, ReadRow data) {

    // -------- first, get the operands
    double exprResult = getDouble(operands.pop(), data);
    double valTrue = getDouble(operands.pop(), data);
    double valFalse = getDouble(operands.pop(), data);
    // -------- process this node
    if (exprResult == 0) {
      // expression result is false, place valFalse on the operands stack
      operands.push(new FormulaOperand(valFalse));
    }
    else {
      // expression result is true, place valTrue on the operands stack
      operands.push(new FormulaOperand(valTrue));
    }
    // always return null since this is not a leaf in the expression tree
    return null;
  }

  /**
   * With n children the node has n/2 operators; for example, "a or b and c" has 5 children and 2
   * operators. Every operand is popped even once the result is settled, so that the stack stays
   * balanced.
   */
  public Object visit(ASTBinaryLogicalExpression node, ReadRow data) {

    // -------- first, get the operands and process the operators
    int numOperators = node.jjtGetNumChildren() / 2;
    // pull from operands stack the first operand to the expression
    double current = operands.pop().getDouble();
    // Operators apply strictly from left to right, with no precedence between and and or: "a or b
    // and c" is evaluated as (a or b) and c.
    boolean result = (current != 0);
    // loop through the remaining operands, performing the logical
    // operation indicated by the operator
    for (int j = 0; j < numOperators; j++) {
      // get the operator by popping it from the operators stack
      int oper = operators.pop();
      // perform the operation
      switch (oper) {
        case ASTBinaryOperator.OR: // logical or
          current = operands.pop().getDouble();
          result |= (current != 0);
          break;
        case ASTBinaryOperator.AND: // logical and
          current = operands.pop().getDouble();
          result &= (current != 0);
          break;
        default:
          throw new RuntimeException("Unrecognized kind in visit(ASTBinaryLogicalExpression) : " + oper);
      }
    }
    // -------- process this node
    // push this FormulaOperand (either 1 for true or 0 for false) onto
    // the operands stack
    operands.push(new FormulaOperand((result ? 1.0 : 0)));

    // always return null since this is not a leaf in the expression tree
    return null;
  }

  public Object visit(ASTBinaryOperator node, ReadRow data) {

    // -------- push this operator onto the operators stack
    operators.push(node.kind);
    // always return null since this is not a leaf in the expression tree
    return null;
  }

  /**
   * Pushes exactly one 1.0 or 0.0 result. Both sides must resolve to the same type, either
   * directly or through a column's data type; otherwise a RuntimeException is thrown.
   */
  public Object visit(ASTRelationalExpression node, ReadRow data) {

    // -------- first, get the two operands to the relational expression
    FormulaOperand op1 = operands.pop(); // The first operand in the expression
    // is on top of the stack
    FormulaOperand op2 = operands.pop();
    // -------- get the operator
    int oper = operators.pop();
    // -------- process this node
    //
    // We are dealing with double, String and Date here.
    // Valid cases are
    //   column name or double <=, <, >, >= column name or double
    //   column name or string <=, <, >, >= column name or string
    //   column name or string =, != column name or string
    //   column name or string like column name or string
    //
    //   Column type can be double, string or date.
    //
    String columnName = null;

    double d1 = 0.0;
    double d2 = 0.0;
    String s1 = null;
    String s2 = null;
    Date dt1 = null;
    Date dt2 = null;
    try {
      int type1 = op1.getType();
      // A column reference is replaced by the row's value, and type1 is set to the column's
      // Variant type so that the type checks below see the real type.
      if (type1 == FormulaOperand.COLUMN) {
        // -------- the first operand is a column name, get the
        // value out of the table
        columnName = op1.getString();
        type1 = op1.getColumnDataType();

        switch (type1) {
          case Variant.DOUBLE:
            d1 = data.getDouble(columnName);
            type1 = Variant.DOUBLE;
            break;
          case Variant.STRING:
            s1 = data.getString(columnName);
            type1 = Variant.STRING;
            break;
          case Variant.DATE:
            dt1 = data.getDate(columnName);
            type1 = Variant.DATE;
            break;
          default:
            throw new RuntimeException("Bad columnDataType in visit(ASTRelationalExpression) : " + type1);
        }
      }

      else if (type1 == Variant.DOUBLE) {
        // --------  there is a double to the left of the operator
        d1 = op1.getDouble();
      }
      else if (type1 == Variant.DATE) {
        dt1 = op1.getDate();
      }
      else {
        // --------  there is a string to the left of the operator
        // the string is processed as though it were a literal.
        s1 = op1.getString();
      }

      int type2 = op2.getType();
      if (type2 == FormulaOperand.COLUMN) {
        // -------- the second operand is a column name, get the
        // value out of the table
        columnName = op2.getString();
        type2 = op2.getColumnDataType();

        switch (type2) {
          case Variant.DOUBLE:
            d2 = data.getDouble(columnName);
            type2 = Variant.DOUBLE;
            break;
          case Variant.STRING:
            s2 = data.getString(columnName);
            type2 = Variant.STRING;
            break;
          case Variant.DATE:
            dt2 = data.getDate(columnName);
            type2 = Variant.DATE;
            break;
          default:
            throw new RuntimeException("Bad columnDataType in visit(ASTRelationalExpression) : " + type2);
        }

      }
      else if (type2 == Variant.DOUBLE) {
        // -------- there is a double to the right of the operator
        d2 = op2.getDouble();
      }
      else if (type2 == Variant.DATE) {
        dt2 = op2.getDate();
      }
      else {
        // -------- there is a string to right of the operator
        // the string is processed as though it were a literal.
        s2 = op2.getString();
      }

      // -------- This is where we do the work
      // Only like types can be compared
      // DATE with DATE
      // STRING with STRING
      // DOUBLE with DOUBLE

      // -------- DOUBLE with DOUBLE
      if (type1 == Variant.DOUBLE && type2 == Variant.DOUBLE) {
        // STARTSWITH to ENDSWITH are also accepted for doubles. They compare the String.valueOf forms, so
        // 12.0 starts with 1.0 is false, because "12.0" does not start with "1.0".
        switch (oper) {
          case ASTBinaryOperator.LT:
            operands.push(new FormulaOperand((d1 < d2) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.LE:
            operands.push(new FormulaOperand((d1 <= d2) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.GT:
            operands.push(new FormulaOperand((d1 > d2) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.GE:
            operands.push(new FormulaOperand((d1 >= d2) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.EQ:
            operands.push(new FormulaOperand((d1 == d2) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.NE:
            operands.push(new FormulaOperand((d1 != d2) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.STARTSWITH:
            s1 = String.valueOf(d1);
            s2 = String.valueOf(d2);
            operands.push(new FormulaOperand(s1.startsWith(s2) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.CONTAINS:
            s1 = String.valueOf(d1);
            s2 = String.valueOf(d2);
            operands.push(new FormulaOperand((s1.indexOf(s2) > -1) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.ENDSWITH:
            s1 = String.valueOf(d1);
            s2 = String.valueOf(d2);
            operands.push(new FormulaOperand(s1.endsWith(s2) ? 1.0 : 0));
            break;
          default:
            throw new RuntimeException("Unrecognized kind in visit(ASTRelationalExpression) : " + oper);
        }
      }
      else if (type1 == Variant.STRING && type2 == Variant.STRING) {
        // -------- STRING with STRING
        switch (oper) {
          // These compare strings lexicographically by char value and are case sensitive, so "B" <
          // "a" is true.
          case ASTBinaryOperator.LT:
            operands.push(new FormulaOperand((s1.compareTo(s2) < 0) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.LE:
            operands.push(new FormulaOperand((s1.compareTo(s2) <= 0) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.GT:
            operands.push(new FormulaOperand((s1.compareTo(s2) > 0) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.GE:
            operands.push(new FormulaOperand((s1.compareTo(s2) >= 0) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.EQ:
            operands.push(new FormulaOperand((s1.equals(s2)) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.NE:
            operands.push(new FormulaOperand((!s1.equals(s2)) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.STARTSWITH:
            operands.push(new FormulaOperand((s1.startsWith(s2)) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.CONTAINS:
            operands.push(new FormulaOperand((s1.indexOf(s2) > -1) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.ENDSWITH:
            operands.push(new FormulaOperand((s1.endsWith(s2)) ? 1.0 : 0));
            break;
          default:
            throw new RuntimeException("Unrecognized kind in visit(ASTRelationalExpression) : " + oper);
        }
      }
      else if (type1 == Variant.DATE && type2 == Variant.DATE) {
        // -------- DATE with DATE
        switch (oper) {
          // Dates support only the ordering and equality kinds. STARTSWITH to ENDSWITH on dates fall to
          // the default case and throw.
          case ASTBinaryOperator.LT:
            operands.push(new FormulaOperand((dt1.compareTo(dt2) < 0) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.LE:
            operands.push(new FormulaOperand((dt1.compareTo(dt2) <= 0) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.GT:
            operands.push(new FormulaOperand((dt1.compareTo(dt2) > 0) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.GE:
            operands.push(new FormulaOperand((dt1.compareTo(dt2) >= 0) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.EQ:
            operands.push(new FormulaOperand((dt1.equals(dt2)) ? 1.0 : 0));
            break;
          case ASTBinaryOperator.NE:
            operands.push(new FormulaOperand((!dt1.equals(dt2)) ? 1.0 : 0));
            break;
          default:
            throw new RuntimeException("Unrecognized kind in visit(ASTRelationalExpression) : " + oper);
        }
      }
      else {
        // -------- we should not be here - means there are bad comparisons
        String firstType = "Double";
        String secondType = "Double";
        switch (type1) {
          case Variant.STRING:
            firstType = "String";
            break;
          case Variant.DATE:
            firstType = "Date";
            break;
        }

        switch (type2) {
          case Variant.STRING:
            secondType = "String";
            break;
          case Variant.DATE:
            secondType = "Date";
            break;
        }
        throw new RuntimeException("Cannot compare a " + firstType + " and a " + secondType + " in visit(ASTRelationalExpression)!");
      }
    }
    catch (DataSetException dse) {
      dse.printStackTrace();
    }
    // always return null since this is not a leaf in the expression tree
    return null;
  }

  /**
   * Folds from left to right starting with the top operand, so "a - b - c" gives (a - b) - c.
   * Operands go through getDouble, so numeric strings such as "3" are also accepted.
   */
  public Object visit(ASTAdditiveExpression node, ReadRow data) {

    // -------- first, get the operands and process the operators
    int numOperators = node.jjtGetNumChildren() / 2;
    String str = null;
    double result = 0.0;
    double current = 0.0;
    FormulaOperand op1 = operands.pop();
    result = getDouble(op1, data);
    // loop through the remaining operands, performing the additive
    // operation indicated by the operator
    for (int j = 0; j < numOperators; j++) {
      op1 = operands.pop();
      current = getDouble(op1, data);

      // get the operator by popping it from the operators stack
      int oper = operators.pop();
      // perform the operation
      switch (oper) {
        case ASTBinaryOperator.PLUS: // plus
          result += current;
          break;
        case ASTBinaryOperator.MINUS: // minus
          result -= current;
          break;
        default:
          throw new RuntimeException("Unrecognized kind in visit(ASTAdditiveExpression) : " + oper);
      }
    }
    // -------- process this node
    // push this result onto the operands stack
    operands.push(new FormulaOperand(result));

    // always return null since this is not a leaf in the expression tree
    return null;
  }

  /**
   * Folds from left to right like the additive case. Division follows IEEE rules and does not
   * throw: 1/0 gives Infinity and 0/0 gives NaN.
   */
  public Object visit(ASTMultiplicativeExpression node, ReadRow data) {
    // -------- first, get the operands and process the operators
    int numOperators = node.jjtGetNumChildren() / 2;
    FormulaOperand op1 = operands.pop(); // The first operand in the expression
    // is on top of the stack
    double current = getDouble(op1, data);

    double result = current;
    // loop through the remaining operands, performing the multiplicative
    // operation indicated by the operator
    for (int j = 0; j < numOperators; j++) {
      // get the operator by popping it from the operators stack
      int oper = operators.pop();
      op1 = operands.pop();
      current = getDouble(op1, data);

      // perform the operation
      switch (oper) {
        case ASTBinaryOperator.STAR: // times
          result *= current;
          break;
        case ASTBinaryOperator.SLASH: // divided by
          // Dividing by a zero operand yields Infinity or NaN, and that value propagates into the
          // rest of the formula.
          result /= current;
          break;
        default:
          throw new RuntimeException("Unrecognized kind in visit(ASTMultiplicativeExpression) : " + oper);
      }
    }
    // -------- process this node
    // push this result onto the operands stack
    operands.push(new FormulaOperand(result));

    // always return null since this is not a leaf in the expression tree
    return null;
  }

  /**
   * The top operand is the base and the next one is the exponent, so 2 ^ 3 gives Math.pow(2, 3) =
   * 8.
   */
  public Object visit(ASTExponentialExpression node, ReadRow data) {

    // -------- first, get the operands and process the operator
    @SuppressWarnings("unused")
    int oper = operators.pop(); // there is only one operator, the exponent (^)
    // get the two operands
    double d1 = getDouble(operands.pop(), data); // The first operand in the
    // expression is on top of the stack
    double d2 = getDouble(operands.pop(), data);
    // -------- process this node
    // push this result onto the operands stack
    operands.push(new FormulaOperand(Math.pow(d1, d2)));

    // always return null since this is not a leaf in the expression tree
    return null;
  }

  public Object visit(ASTUnaryExpression node, ReadRow data) {

    operands.push(new FormulaOperand(-getDouble(operands.pop(), data)));
    return null;
  }

  /**
   * Logical not. Only a double literal or a DOUBLE column is read as a number; strings, dates and
   * other columns keep d = 1.0 and so always give 0.0.
   */
  public Object visit(ASTUnaryExpressionNotPlusMinus node, ReadRow data) {

    // -------- first, get the operand and process the operator
    FormulaOperand op = operands.pop();
    String columnName;
    // This default of 1.0 is what makes non-numeric operands count as true before negation.
    double d = 1.0;

    // there is no boolean datatype, so use a double here
    int type = op.getType();

    try {
      if (type == FormulaOperand.COLUMN) {
        // -------- get the double value from the table
        columnName = op.getString();
        // must change type to Variant's column type, since TEXTVALUE is unknown type
        type = op.getColumnDataType();
        switch (type) {
          case Variant.STRING:
            type = Variant.STRING;
            break;

          case Variant.DOUBLE:
            d = data.getDouble(columnName);
            type = Variant.DOUBLE;
            break;
          case Variant.DATE:
            type = Variant.DATE;
            break;
          default:
            throw new RuntimeException("Bad columnDataType in visit(ASTUnaryExpressionNotPlusMinus) : " + type);
        }
      }
      else if (type == Variant.DOUBLE) {
        d = op.getDouble();
      }

      // -------- process this node
      // push this result onto the operands stack
      // logical not: a nonzero operand yields 0, a zero operand yields 1

      if (d != 0) {
        operands.push(new FormulaOperand(0.0));
      }
      else {
        operands.push(new FormulaOperand(1.0));
      }
    }

    catch (DataSetException dse) {
      dse.printStackTrace();
    }
    // always return null since this is not a leaf in the expression tree
    return null;
  }

  public Object visit(ASTConstant node, ReadRow data) {

    // -------- push this constant onto the operands stack
    operands.push(new FormulaOperand(node.getValue()));
    // always return null since this is not a leaf in the expression tree
    return null;
  }

  /**
   * Applies function kind 1 abs, 2 exp, 3 ln, 4 log10, 5 sqrt, 6 cos, 7 sin, 8 tan to one numeric
   * operand. Trigonometric functions take radians.
   */
  public Object visit(ASTUnaryFunction node, ReadRow data) {

    int oper = node.kind;
    // get the operand
    FormulaOperand op = operands.pop();
    int type = op.getType();
    // value is in double type, leave it empty for the case
    // that type is STRING or DATE.
    double d = 0.0;
    String columnName;
    try {
      // An operand type not listed here leaves d at 0.0, and the function is applied to zero.
      switch (type) {
        case Variant.DOUBLE:
          d = op.getDouble();
          break;
        case Variant.DATE:
        case Variant.STRING:
          // double is expected, throw exception
          throw new RuntimeException("Type must be a Double in ASTUnaryFunction()!");
        case FormulaOperand.COLUMN:
          // -------- get the double value from the table
          columnName = op.getString();

          // must change type to Variant's column type, since TEXTVALUE is unknown type
          type = op.getColumnDataType();
          switch (type) {
            case Variant.DOUBLE:
              d = data.getDouble(columnName);
              break;
            case Variant.DATE:
            case Variant.STRING:
              // double is expected, throw exception
              throw new RuntimeException("Type must be a Double in ASTUnaryFunction()!");
            default:
              throw new RuntimeException("Bad columnDataType in visit(ASTRelationalExpression) : " + type);
          }
          break;
      }
      // -------- process this node
      switch (oper) {
        case ASTUnaryFunction.ABS:
          d = Math.abs(d);
          break;
        case ASTUnaryFunction.EXP:
          d = Math.exp(d);
          break;
        case ASTUnaryFunction.LOG:
          d = Math.log(d);
          break;
        // Computed as ln(d)/ln(10): for d = 1000 this is about 3. Non-positive input gives NaN or
        // -Infinity rather than an exception, just as ln does.
        case ASTUnaryFunction.LOG10:
          // base-10 logarithm
          d = Math.log(d) / Math.log(10D);
          break;
        case ASTUnaryFunction.SQRT:
          d = Math.sqrt(d);
          break;
        case ASTUnaryFunction.COS:
          d = Math.cos(d);
          break;
        case ASTUnaryFunction.SIN:
          d = Math.sin(d);
          break;
        case ASTUnaryFunction.TAN:
          d = Math.tan(d);
          break;
        default:
          throw new RuntimeException("Unrecognized kind in visit(ASTUnaryFunction) : " + oper);
      }

      // push this Double onto the operands stack
      operands.push(new FormulaOperand(d));
    }
    catch (DataSetException dse) {
      // Only the message is kept; the original exception is not attached.
      throw new RuntimeException(dse.getMessage());
    }

    // always return null since this is not a leaf in the expression tree
    return null;
  }

  public Object visit(ASTBinaryFunction node, ReadRow data) {

    // mod: the first argument is on top of the stack
    double d1 = getDouble(operands.pop(), data);
    operands.push(new FormulaOperand(d1 % getDouble(operands.pop(), data)));
    // always return null since this is not a leaf in the expression tree
    return null;
  }

  /**
   * Min (kind 1) or max (kind 2) over all child operands, all of which must be numeric. At least
   * one argument is required, because values[numArgs - 1] is read first.
   */
  public Object visit(ASTNaryFunction node, ReadRow data) {

    int oper = node.kind;
    // -------- first, get the operands and process the function

    int numArgs = node.jjtGetNumChildren();
    FormulaOperand[] ops = new FormulaOperand[numArgs];
    int[] types = new int[numArgs];
    double[] values = new double[numArgs];

    try {
      // Filling from the last index down puts the top of the stack in values[numArgs - 1], so
      // after this loop the slots match the stack order.
      for (int i = numArgs - 1; i >= 0; i--) {
        // get the next operand from the operands stack
        ops[i] = operands.pop();
        // get the double type of the operands
        types[i] = ops[i].getType();

        // value is in double type, leave it empty for all other cases
        // since it will be accessed only in double case.
        switch (types[i]) {
          case Variant.DOUBLE:
            values[i] = ops[i].getDouble();
            break;
          case Variant.DATE:
          case Variant.STRING:
            // double is expected, throw exception
            throw new RuntimeException("Type must be a Double in ASTNaryFunction()!");
          case FormulaOperand.COLUMN:

            // -------- get the value from the table
            // get value from table column name
            String columnName = ops[i].getString();

            // must change type to Variant's column type, since TEXTVALUE is unknown type
            types[i] = ops[i].getColumnDataType();
            switch (types[i]) {
              case Variant.DOUBLE:
                values[i] = data.getDouble(columnName);
                break;
              case Variant.DATE:
              case Variant.STRING:
                // double is expected, throw exception
                throw new RuntimeException("Type must be a Double in ASTNaryFunction()!");
              default:
                throw new RuntimeException("Bad columnDataType in visit(ASTRelationalExpression) : " + types[i]);
            }
            break;
        }
      }
      double result;
      // perform the function
      switch (oper) {
        case ASTNaryFunction.MIN: // min
          // operand order doesn't matter
          result = values[numArgs - 1];
          for (int i = numArgs - 2; i >= 0; i--) {
            // A strict comparison keeps the first value found among equal ones. Because any
            // comparison with NaN is false, a NaN is ignored unless it sits in values[numArgs -
            // 1].
            if (values[i] < result) {
              result = values[i];
            }
          }
          break;
        case ASTNaryFunction.MAX: // max
          // operand order doesn't matter
          result = values[numArgs - 1];
          for (int i = numArgs - 2; i >= 0; i--) {
            if (values[i] > result) {
              result = values[i];
            }
          }
          break;
        default:
          throw new RuntimeException("Unrecognized kind in visit(ASTNaryFunction) : " + oper);
      }

      // push this Double onto the operands stack
      operands.push(new FormulaOperand(result));
    }
    catch (DataSetException dse) {
      throw new RuntimeException(dse.getMessage());
    }

    // always return null since this is not a leaf in the expression tree
    return null;
  }

  public Object visit(ASTTextValue node, ReadRow data) {

    // -------- push this string onto the operands stack
    operands.push(new FormulaOperand(node.value));
    // always return null since this is not a leaf in the expression tree
    return null;
  }

  /**
   * Only the name and type are pushed here; the row value is read by whichever expression consumes
   * the operand. A name that getColumn rejects causes a RuntimeException.
   */
  public Object visit(ASTColumnName node, ReadRow data) {

    // -------- push the column name onto the operands stack together with
    // the column's data type, so the value can be obtained later according
    // to that type.

    try {
      // get the column
      Column col = data.getColumn(node.value);

      // push the name of the column into FormulaOperand with the datatype
      operands.push(new FormulaOperand(node.value, col.getDataType()));
    }
    catch (DataSetException dse) {
      throw new RuntimeException(dse.getMessage());
    }
    // always return null since this is not a leaf in the expression tree
    return null;
  }

  public Object visit(ASTLiteral node, ReadRow data) {

    // -------- push this string onto the operands stack
    operands.push(new FormulaOperand(node.value));
    // always return null since this is not a leaf in the expression tree
    return null;
  }

  public Object visit(ASTDate node, ReadRow data) {

    // -------- push this value onto the operands stack
    operands.push(new FormulaOperand(node.value));
    // always return null since this is not a leaf in the expression tree
    return null;
  }

  /**
   * Converts an operand to a double for arithmetic. Strings are parsed with Double.parseDouble,
   * which trims surrounding whitespace, so " 2.5" gives 2.5. Unparsable input throws a
   * RuntimeException.
   */
  public double getDouble(FormulaOperand op, ReadRow data) {

    double result = 0.0;
    String columnName;
    String str = null;
    int type;
    type = op.getType();

    switch (type) {
      case Variant.STRING:
        try {
          str = op.getString();
          result = Double.parseDouble(str);
        }
        catch (NumberFormatException nfe) {
          throw new RuntimeException("Cannot add String : " + str);
        }
        break;
      case Variant.DOUBLE:
        result = op.getDouble();
        break;
      case FormulaOperand.COLUMN:

        // -------- get the double value from the table
        // get value from table column name
        columnName = op.getString();

        // must change type to Variant's column type, since TEXTVALUE is unknown type
        type = op.getColumnDataType();
        // Only DOUBLE columns are read as doubles. In every other case the row value is read as a
        // string and parsed.
        if (type == Variant.DOUBLE) {
          try {
            result = data.getDouble(columnName);
          }
          catch (DataSetException dse) {
            throw new RuntimeException("Column '" + columnName + "' could not " + "be found in this table.");
          }
        }

        else {
          // column data type is not DOUBLE
          // try to continue adding, if exception occurs, stop.
          try {
            str = data.getString(columnName);
            result = Double.parseDouble(str);
          }
          catch (DataSetException dse) {
            throw new RuntimeException("Column '" + columnName + "' could not " + "be found in this table.");
          }
          catch (NumberFormatException nfe) {
            throw new RuntimeException("String '" + str + "' found in column '" + columnName + "' " + "when a number was expected.");
          }
        }
        break;
      default:
        throw new RuntimeException("Unknown type in getDouble() : type = " + type);
    }
    return result;
  }
}
