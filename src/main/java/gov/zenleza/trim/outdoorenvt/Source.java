package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.UnaryPredicate;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyType;

import java.io.Serializable;

/** Source represents a component of a spatial structure whose parent is the
  * OutdoorEnvironment.
  */

public abstract class Source extends SpatialStructure implements Serializable, Cloneable  
{
  
  public Source(String name)
  {
    super(name);
  }

  /**
   * The lists are static, built on the first call and then shared by every Source.
   */
  protected DList getMandatoryProperties() {
    // take care of cases where we only need to do this once.
    if (mandatoryProps != null) return mandatoryProps;

    boolean error = false;

    // Both lists must exist before addPropertyType, which writes into them.
    mandatoryProps = new DList();
    mandatoryTypes = new DList();
    PropertyType ptype;

    ptype = new PropertyType("category", "The category of the source.", "Category", "", "", "", "", false);
    addPropertyType(ptype);

    // "enabled" defaults to "true".
    ptype = new PropertyType("enabled", "Whether this source is enabled for the current scenario.", "Boolean","true","","","",false);
    addPropertyType(ptype);

    return mandatoryProps;
  }

  /**
   * This keeps both lists aligned, so the i-th property has the i-th type.
   */
  private static void addPropertyType(PropertyType ptype) {
    // adds the type to the list of mandatory property types and a new
    // property of that type to the list of mandatory properties.
    mandatoryTypes.add(ptype);

    Property newProperty = Property.createNewProperty("", ptype, true);
    mandatoryProps.add(newProperty);
  }

  public void disconnect()
  {
    outdoorEnvironment=null;
  }
  
  // Default method for a null operation           
  public void appendThisAndComponents( DList list, UnaryPredicate filter )
  {
  }    

  public CommandResult removeCmd()
  {
    CommandResult inverse = null;
    if ( outdoorEnvironment != null) {
      CommandResult result = outdoorEnvironment.removeSourceCmd(this);
      // The parent link is cleared, so a second call takes the failure path with no inverse.
      outdoorEnvironment = null;
      inverse = new CommandResult(result.getReverse(), result.getResult(), true);
      return inverse;
    }
    return new CommandResult(null, null, false);
  }

  void setParent (PropertiedObject parent) {
    // The parent must be an OutdoorEnvironment, or the cast throws ClassCastException.
    outdoorEnvironment = (OutdoorEnvironment)parent;
  }

  public PropertiedObject getParent () {
    return outdoorEnvironment;
  }

  void initializeForSimulation (Simulation simulation, Scenario scenario, HashSet newPropSet, HashSet propertyTypes, Array unsetObjects, Array unsetProperties) {
  }

  OutdoorEnvironment outdoorEnvironment;

  static final long serialVersionUID = 1L;

  private static DList mandatoryProps = null;
  private static DList mandatoryTypes = null;

}
