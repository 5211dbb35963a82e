package gov.zenleza.trim.property;

import gov.zenleza.trim.util.DebugHelper;

/**
 * Numeric property holding a double value.
 */
public abstract class DoubleProperty extends NumericProperty {
  /** version number */
  static final long serialVersionUID = 1L;

  /**
   * Creates a property from an existing numeric property
   */
  public DoubleProperty(NumericProperty oldProp) {
    super(oldProp);
  }

  /**
   * Creates a property with the given qualifier and type
   */
  public DoubleProperty(String qualifier, PropertyType propertyType) {
    super(qualifier, propertyType);
  }

  /**
   * Creates a property with the given qualifier, type and description
   */
  public DoubleProperty(String qualifier, PropertyType propertyType, String description) {
    super(qualifier, propertyType);
    // The description must not be null.
    DebugHelper.debugAssert(description != null);
    setDescriptionCmd(description);
  }

  public String toString() {
    // Reads as "name: qualifier: description".
    return new StringBuffer().append(name).append(": ").append(qualifier).append(": ").append(description).toString();
  }

  public String getReadableClassName(boolean plural) {
    return plural ? "Double Properties" : "Double Property";
  }

  // Summary Classifiers
  public boolean isDouble() {
    return true;
  }
  
  public String getDataType() {
    // Data-type label reported for every double property.
    return "Real";
  }
}
