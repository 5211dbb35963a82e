/*
 * Base class for numeric properties, whose units are described by their PropertyType. Cloning
 * defers to Property, Category reads are refused, and per-instance unit changes are rejected.
 */
package gov.zenleza.trim.property;

import gov.zenleza.trim.util.Category;

public abstract class NumericProperty extends Property {
  static final long serialVersionUID = 1;

  Units units = null;

  /**
   * The copy shares the same Units reference as the source.
   */
  public NumericProperty(NumericProperty oldProp) {
    super(oldProp);
    this.units = oldProp.units;
  }

  public NumericProperty(String qualifier, PropertyType propertyType) {
    super(qualifier, propertyType);
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public String toString() {
    return new StringBuffer(String.valueOf(name)).append(": ").append(qualifier).append(": ")
        .append(description).toString();
  }

  public String getReadableClassName(boolean plural) {
    return plural ? "Numeric Properties" : "Numeric Property";
  }

  public Category getCategory(ValueContext context) throws InvalidPropertyValueException,
      UnsetPropertyException {
    throw new InvalidPropertyValueException(this
        .getIPVEMessage("Category"));
  }

  /**
   * Always throws, because units belong to the shared property type and are not changed per
   * instance.
   */
  public Property cloneAndSetUnitsName(String unitsName) {
    throw new IllegalArgumentException(
        "Cannot clone and set units for numeric property because they "
            + "are in the property type");
  }

  public String getUnitsName(){
    // Reads the units name from the property type, not from the units field.
    return getPropertyType().getUnitsName();	  
  }
}
