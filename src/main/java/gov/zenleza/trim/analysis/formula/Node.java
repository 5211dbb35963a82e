/*
 * Tree contract shared by the parser and the evaluator: the parser opens a node, attaches its
 * children by index and closes it, and evaluation dispatches through jjtAccept with the current
 * row passed down.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

/**
 * A node of a parsed report formula.  The parser builds the tree through the
 * jjt methods; a visitor evaluates it against one row at a time.
 */
public interface Node
{
  /** Called when the node becomes the current node of the parser. */
  public void jjtOpen();

  /** Called after all the children of the node have been added. */
  public void jjtClose();

  public void jjtSetParent(Node n);
  public Node jjtGetParent();

  /** Adds the node as the i-th child, counting from zero, left to right. */
  public void jjtAddChild(Node n, int i);
  public Node jjtGetChild(int i);
  public int jjtGetNumChildren();

  /**
   * Double dispatch: each implementation calls the visitor overload for its own class and returns
   * what the visitor computes for the row.
   */
  public Object jjtAccept(ParserVisitor visitor, ReadRow row);
}
