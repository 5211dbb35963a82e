/*
 * Default node that stores its parent, a child array and a type id. By default it dispatches a
 * visitor only to itself and does not visit its children; a subclass visits them first by calling
 * childrenAccept.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

/**
 * Base class of the report formula nodes.
 */
public class SimpleNode implements Node
{
  protected Node parent;
  protected Node[] children;
  /** The node type, one of ParserTreeConstants. */
  protected int id;

  public SimpleNode(int i) {
    id = i;
  }

  public SimpleNode(Parser p, int i) {
    this(i);
  }

  public void jjtOpen() {
  }

  public void jjtClose() {
  }

  public void jjtSetParent(Node n) { parent = n; }
  public Node jjtGetParent() { return parent; }

  /**
   * The array grows to exactly i + 1 slots and keeps the existing children; for example, adding at
   * index 2 to a one-child array gives three slots, with slot 1 null until it is filled.
   */
  public void jjtAddChild(Node n, int i) {
    if (children == null) {
      children = new Node[i + 1];
    } else if (i >= children.length) {
      Node c[] = new Node[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }

  public Node jjtGetChild(int i) {
    return children[i];
  }

  public int jjtGetNumChildren() {
    // This counts array slots, so a slot left empty by an out-of-order add is still counted.
    return (children == null) ? 0 : children.length;
  }

  /** Accept the visitor. * */
  public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
    return visitor.visit(this, row);
  }

  /**
   * Visits the children from the last to the first, so that FormulaVisitor
   * finds the first operand on top of its operand stack and the first
   * operator on top of its operator stack.
   */
  public void childrenAccept(ParserVisitor visitor, ReadRow row) {
    for (int i = jjtGetNumChildren() - 1; i >= 0; i--) {
      children[i].jjtAccept(visitor, row);
    }
  }

  public String toString() {
    // Uses id as an index into the table of node-type names.
    return ParserTreeConstants.jjtNodeName[id];
  }
}
