package gov.zenleza.mims.library;

import gov.zenleza.mims.db.DatabaseObject;
import gov.zenleza.mims.util.EditingInfo;

/**
 * The base class for objects that can be stored as members in a Library.
 */
public interface LibraryMember extends DatabaseObject {
  /**
   * Gets the category this object belongs to in a Library.  This string is
   * also meant to be a user-visible string.
   * @return the library category
   */
  public String getLibraryCategory();

  /**
   * Set the name of the library member from the library.
   * @param newName
   */
  public  void setNameFromLibrary(String newName);

  /**
   * Create on otherwise identical copy of this object that it suitable for
   * placing in a Library.  This copy should be of the same class of this
   * object.
   * @return the copy
   */
  public LibraryMember cloneForLibrary() throws CloneNotSupportedException;

  /**
   * Edit the member
   * @param info  the editing information
   */
  public void editMember(EditingInfo info);
}
