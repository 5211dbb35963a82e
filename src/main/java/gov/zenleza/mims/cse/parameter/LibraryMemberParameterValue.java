package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.db.DBInfo;
import gov.zenleza.mims.library.LibraryMember;

/** An abstract class that implements a parameter value that can be a library
 * item along with some common methods that are needed for all library members.
 */
public abstract class LibraryMemberParameterValue extends AbstractParameterValue
  implements LibraryMember 
{
  static final long serialVersionUID = 1l;

  private DBInfo dbInfo;
  private String name;
  
  /** Create a parameter value with the given name.
   * @param name the new parameter value's name */
  public LibraryMemberParameterValue(String name)
  {
    this.name = name;
    // Every new member starts with its own fresh DBInfo.
    initDBInfo();
  }
  
  /** Gets the DBInfo structure for this library item.
   * @return the DBInfo for this library item */
  public DBInfo getDBInfo() 
  { return dbInfo; }

  /** Gets the extent type of the library which will be 
   * getClass()*/
  public Class getExtentType() 
  { return getClass(); }

  /** gets the name for this DBLibraryMember */
  public String getName() 
  { return name; }
   
  /** Makes a clone of this object. Clients are
   * responsible for insuring that their own object variables are correctly
   * cloned. Clients must also cast the returned object to the correct
   * class.
   * @return a clone of this object
   * @exception CloneNotSupportedException if the call to
   * the superclasses clone() throws a CloneNotSupportedException, or if
   * subclasses don't handle it appropriately */
  public synchronized Object clone() throws CloneNotSupportedException
  {
    // super.clone copies the fields shallowly, so the clone would share the same DBInfo object
    // unless it is replaced.
    LibraryMemberParameterValue o = (LibraryMemberParameterValue) super.clone();
    // The clone gets its own DBInfo rather than sharing the original's.
    o.initDBInfo();
    return o;
  }

  /** Initializes the DBInfo structure for this object
   */
  protected void initDBInfo()
  { 
    dbInfo = new DBInfo();
  }
  
  /** Sets the name of this library member. This may be different than the unique name
   * requested from the library.
   * @param actualLibName the name given by the library.
   */
  public void setNameFromLibrary(String actualLibName)
  { name = actualLibName; }
  
  /** Returns a clone of the state of object as a library member. This method will be 
   * called immediately
   * before saving the object to the library if it is to be placed in a library and 
   * allows objects to change themselves after a clone is made. For 
   * example, a parameter template that uses parameter values in a 
   * scenario can be set to point to the paramter values in the library without 
   * sharing the actual objects. 
   * @return a clone of the object that is in the desired state for saving in a 
   * library
   */
  public LibraryMember cloneForLibrary() throws CloneNotSupportedException 
  { return (LibraryMember) clone(); }

}
