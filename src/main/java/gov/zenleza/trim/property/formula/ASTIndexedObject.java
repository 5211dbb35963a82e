package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.util.Category;

/**
 * This node represents an iterator over some category that will be used to
 * index objects.
 */
public class ASTIndexedObject extends SimpleNode
{
  private static final long serialVersionUID = 1L;
  
  public ASTIndexedObject( int id ) { super(id); }
  public ASTIndexedObject( Parser p, int id ) { super(p, id); }

  /** The category indexed on. */
  Category category;

  public String toString() { return "Indexed on "+category; }

  public boolean equals( Object obj )
  {
    // Nodes are equal only if they also index an equal category. This node's category must be set
    // before comparing.
    if (super.equals(obj) && ((ASTIndexedObject)obj).category.equals(category))
      return true;
    return false;
  }
} // ASTIndexedObject
