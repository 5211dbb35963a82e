/*
 * Base for a named, describable process bound to one MObject, kept in its mObject field. Processes
 * sort by name through one collator shared by every instance. The collator is set up once when the
 * class loads.
 */
package gov.zenleza.mims.mobject;

import gov.zenleza.mims.util.Describable;

import java.io.Serializable;
import java.text.Collator;

public abstract class AbstractProcess implements Serializable, Cloneable, Comparable, Describable
{
  static final long serialVersionUID = 1L;
  
  protected String name;
  protected String description = "";
  protected MObject mObject;
  protected static final Collator nameCollator = Collator.getInstance();
  
  static
  {
    // At SECONDARY strength, names that differ only in case compare as equal, while accented
    // letters still sort apart.
    nameCollator.setStrength( Collator.SECONDARY );
  }
  
  protected AbstractProcess( String name, MObject mObject )
  {
    this.mObject = mObject;
    setName( name );
  }
  
  public void setName( String name )
  {
    this.name = name;
  }
  
  public String getName()
  {
    return name;
  }

  public void setDescription( String description )
  {
    this.description = description;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public MObject getMObject()
  {
    return mObject;
  }
  
  public abstract String toString();

  // Object methods
  public Object clone() throws CloneNotSupportedException
  {
    // The copy is shallow, so the clone shares the same mObject as the original.
    return super.clone();
  }
  
  public int compareTo( Object obj )
  {
    // Passing anything other than an AbstractProcess throws ClassCastException.
    AbstractProcess ap = (AbstractProcess)obj;
    return nameCollator.compare( name, ap.getName() );
  }
}
