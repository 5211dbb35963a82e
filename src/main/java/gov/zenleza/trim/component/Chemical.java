/*
 * Models a chemical compound as a propertied object whose mandatory properties are the category,
 * an enabled flag, the molecular weight, a transform flag and the CAS number. The mandatory
 * property list is built on the first call to getMandatoryProperties, then kept in static fields
 * that every Chemical shares. Simulation setup checks the category property, reporting into the
 * simulation outcome's current error and warning accumulators. Each chemical can also hold a
 * reference to a parent spatial structure.
 */
package gov.zenleza.trim.component;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashSet;

import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.outdoorenvt.SpatialStructure;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyType;

import java.io.Serializable;

/**
   This class represents any compound in the environment. */

public class Chemical extends PropertiedObject implements Serializable, Cloneable {
  /**
    Constructor. */
  public Chemical(String name) {
    super(name);
  }

  /**
    See NamedObject. */
  public String getReadableClassName(boolean plural) {
    // The plural flag picks the collection label, so true gives "Chemicals" and false gives
    // "Chemical".
    return (plural) ? "Chemicals" : "Chemical";
  }

  /**
    See NamedObject. */
  public boolean hasQualifier() {
    return false;
  }

  /**
	See PropertiedObject. */
  public void export(Exporter exporter, boolean exportChildren) throws Exception {
	// The exporter receives this chemical as one object.
	exporter.export(this);
  }

  /**
    See PropertySetOwner.initializeForSimulation. */
  public void initializeForSimulation(Simulation sim, Scenario scen, HashSet newPropSet
      , HashSet propertyTypes, Array unsetObjects, Array unsetProperties) {
	String someCategory = "";
	    // The current error and warning accumulators come from the simulation's outcome, so any
	    // problem found with "category" is added to that run's messages.
	    verifyPropertySet("category", someCategory, scen, sim, newPropSet,
	        propertyTypes, unsetObjects, unsetProperties, sim.outcome.currentErr,
	        sim.outcome.currentWarn);
	  
  }
  
  /**
   * The parent is stored as given, and it stays null until this is called.
   */
  public void setParent(SpatialStructure parent){
	  this.parent = parent;
  }
  
  public SpatialStructure getParent(){
	  return this.parent;
  }

  // parent of this chemical
  SpatialStructure parent = null;


  /**
   * Fixed version number for serialized Chemical objects.
   */
  static final long serialVersionUID = 1L;

  /**
   * Both caches are null until the first getMandatoryProperties call fills them, and every
   * instance then shares them.
   */
  private static DList mandatoryProps = null;
  private static DList mandatoryTypes = null;

  /**
    See PropertiedObject. */
  protected DList getMandatoryProperties() {
    // After the first build, every call returns this same cached list, so the property types are
    // created once per loaded class.
    if (mandatoryProps != null)
      return mandatoryProps;
    boolean error = false;
    mandatoryProps = new DList();
    mandatoryTypes = new DList();

    String description1 = "The category of the chemical. e.g. metal | Mercury, organic";
    String addInfo1 = "";
    // Each mandatory property follows the same three steps: create its type, record it in
    // mandatoryTypes, and add a property created from that type to mandatoryProps, so the two
    // lists stay in matching order.
    PropertyType ptype = new PropertyType("category", description1, "Category", "", ""
      , "", addInfo1, false);
    mandatoryTypes.add(ptype);
    Property newProperty = Property.createNewProperty("", ptype, true);
    mandatoryProps.add(newProperty);

    String description2 = "Whether this chemical is enabled in the current scenario";
    String addInfo2 = "";
    ptype = new PropertyType("enabled", description2, "Boolean", "true"
      , "", "", addInfo2, false);
    mandatoryTypes.add(ptype);
    Property newProperty2 = Property.createNewProperty("", ptype, true);
    mandatoryProps.add(newProperty2);

    String description3 = "The molecular weight of the chemical.";
    String addInfo3 = "1.0";
    // Molecular weight is keyed by the MOLECULAR_WEIGHT constant and carries the unit "g/mol".
    ptype = new PropertyType(MOLECULAR_WEIGHT, description3, "Double", ""
      , "g/mol", "", addInfo3, false);
    mandatoryTypes.add(ptype);
    Property newProperty3 = Property.createNewProperty("", ptype, true);
    mandatoryProps.add(newProperty3);

    String description4 = "Whether this chemical transforms to another chemical";
    String addInfo4 = "";
    ptype = new PropertyType(DOES_TRANSFORM, description4, "Boolean", "false"
      , "", "", addInfo4, true);
    mandatoryTypes.add(ptype);
    Property newProperty4 = Property.createNewProperty("", ptype, true);
    mandatoryProps.add(newProperty4);

	String description5 = "The Chemical Abstract Service number for this Chemical.";
	String addInfo5 = "";
	ptype = new PropertyType(CAS, description5, "String", ""
	  , "", "", addInfo5, true);
	mandatoryTypes.add(ptype);
	Property newProperty5 = Property.createNewProperty("", ptype, true);
	mandatoryProps.add(newProperty5);

   // Clears the changed flag on each type just created, so the types begin in the unchanged state.
   DListIterator i = mandatoryTypes.begin();
    while (!i.atEnd()) {
      PropertyType ptype2 = (PropertyType) (i.get());
      ptype2.setChanged(false);
      i.advance();
    }

    return mandatoryProps;
  }
  
  /**
   * Only MOLECULAR_WEIGHT, DOES_TRANSFORM and CAS name properties built in getMandatoryProperties;
   * the other three keys are not among them.
   */
  public static String MOLECULAR_WEIGHT = "molecularWeight";
  public static String DOES_TRANSFORM = "doesTransform";
  public static String REPORT_AS_OTHER_CHEMICAL = "reportAsOtherChemical";
  public static String MOLES_REPORTING_CHEM_PER_MOLES_THIS_CHEM = "molesOfReportingChemicalPerMolesOfThisChemical";
  public static String REPORTING_CHEM_MW = "reportingChemicalMW";
  public static String CAS = "CAS";
}
