package gov.zenleza.mims.library;

import gov.zenleza.mims.db.AbstractDBGUIObservable;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.EditingInfo;

import java.io.Serializable;

/**
 * A "test" member for a library to be used in "unit" tests
 */
public class TestMember extends AbstractDBGUIObservable 
    implements Serializable, Cloneable, LibraryMember {
  static final long serialVersionUID = 1L;

  /**
   * The readable name and the library category both return this value, so every TestMember falls
   * in the "Test" category.
   */
  static final String CATEGORY = "Test";

  public TestMember(String name){
    super(name);
  }

  /**
   * Get a user-visible name for this object
   * @param plural    false for singular form, true for plural
   * @return the user-visible name
   */
  public String getReadableClassName(boolean plural) {
    return CATEGORY;
  }

  public String getLibraryCategory() {
    return getReadableClassName(false);
  }

  public LibraryMember cloneForLibrary() throws CloneNotSupportedException {
    // The copy is of the same class, as LibraryMember requires.
    return (LibraryMember) clone();
  }

  public void setNameFromLibrary(String newName) {
    setName(newName);
  }

  /**
   * Edit the member
   * @param eInfo  the editing information
   */
  public void editMember(EditingInfo eInfo) {
      // Editing is not supported; this always fails the assertion.
      Debug.assertTrue (false, "Editing not implemented");
  }
}
