/*
 * Declares the contract every node of a parsed formula shares. It covers the tree-building calls
 * the parser makes (open, add children, close), visitor dispatch, a validity check against the
 * owning object, and evaluation. Evaluation fills a ValueAndTime supplied by the caller instead of
 * returning a new one. Checking and evaluating both report problems through
 * InvalidPropertyValueException.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;

import java.io.Serializable;

/**
 * A node of a parsed formula.  The parser builds the tree through the jjt
 * methods; the formula is then checked against its owner and evaluated.
 */
public interface Node extends Serializable
{
  /** Called when the node becomes the current node of the parser. */
  public void jjtOpen();

  /** Called after all the children of the node have been added. */
  public void jjtClose();

  public void jjtSetParent( Node n );
  public Node jjtGetParent();

  /** Adds the node as the i-th child, counting from zero, left to right. */
  public void jjtAddChild( Node n, int i );
  public Node jjtGetChild( int i );
  public int jjtGetNumChildren();

  /**
   * Double dispatch: each node class calls the visitor overload for its own type and returns
   * whatever that overload returns.
   */
  public Object jjtAccept( ParserVisitor visitor, Object data );

  /**
   * Computes the value of this node into result: its value and the last
   * time (in milliseconds) until which that value stays valid.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException;

  /**
   * Throws if this node, or one below it, cannot be used in a formula of
   * the given owning object.
   */
  public void checkValidity( PropertiedObject owningObject )
  throws InvalidPropertyValueException;
}
