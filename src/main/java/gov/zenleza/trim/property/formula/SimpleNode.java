/*
 * Gives every formula node a parent link, a growable children array and an integer type id. It
 * also supplies defaults that concrete nodes override: evaluate refuses, checkValidity recurses
 * into the children, and equality compares class, id and children recursively.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;

/**
 * Base class of the formula nodes.  Nodes that only mark an operator for
 * their parent (Plus, Less Than, ...) are never evaluated themselves.
 */
public class SimpleNode implements Node
{
  private static final long serialVersionUID = 1L;

  protected Node parent;
  protected Node[] children;
  /** The node type, one of ParserTreeConstants. */
  protected int id;

  public SimpleNode( int i ) { id = i; }
  public SimpleNode( Parser p, int i ) { this(i); }

  public void jjtOpen() {}
  public void jjtClose() {}

  public void jjtSetParent( Node n ) { parent = n; }
  public Node jjtGetParent() { return parent; }

  public void jjtAddChild( Node n, int i )
  {
    // The array is sized to exactly i + 1, so children may arrive in any order. For example,
    // adding index 2 to a one-slot array gives three slots, with slot 1 null until it is filled.
    if (children == null) {
      children = new Node[i + 1];
    } else if (i >= children.length) {
      Node c[] = new Node[i + 1];
      System.arraycopy( children, 0, c, 0, children.length );
      children = c;
    }
    children[i] = n;
  }

  public Node jjtGetChild( int i ) { return children[i]; }

  /**
   * Counts array slots, including any that are still null.
   */
  public int jjtGetNumChildren() { return (children == null) ? 0 : children.length; }

  public Object jjtAccept( ParserVisitor visitor, Object data ) { return visitor.visit(this, data); }

  public Object childrenAccept( ParserVisitor visitor, Object data )
  {
    // Visits the children left to right and returns data as passed, discarding what each child's
    // accept returns.
    for (int i = 0; i < jjtGetNumChildren(); i++)
      children[i].jjtAccept( visitor, data );
    return data;
  }

  public String toString() { return ParserTreeConstants.jjtNodeName[id]; }

  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    // Marker operator nodes end up here; nothing is written into result.
    DebugHelper.debugAssert( false, toString()+" cannot be evaluated" );
  }

  /**
   * Checks all the children; nodes with their own rules override this.
   */
  public void checkValidity( PropertiedObject owningObject )
  throws InvalidPropertyValueException
  {
    for (int i = 0; i < jjtGetNumChildren(); i++)
      children[i].checkValidity( owningObject );
  }

  /**
   * Two trees are equal when their nodes have the same class and id and
   * their children are equal in order.
   */
  public boolean equals( Object obj )
  {
    // Requires exactly the same class, so a subclass never equals its parent type.
    if (obj == null || obj.getClass() != getClass()) return false;
    SimpleNode other = (SimpleNode)obj;
    if (other.id != id || other.jjtGetNumChildren() != jjtGetNumChildren()) return false;
    for (int i = 0; i < jjtGetNumChildren(); i++)
      if (!children[i].equals( other.children[i] )) return false;
    return true;
  }

  /**
   * Only the id is hashed. Equal trees always share it, so hashes stay consistent with equals.
   */
  public int hashCode() { return id; }
}
