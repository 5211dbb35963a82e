/*
 * Represents an exposure scenario owned by a parent Scenario, with one Apex and one Hapem object
 * created at construction. runApexCmd and runHapemCmd pass their unset-object and unset-property
 * arrays and message accumulators straight to those two objects. The calendar and date formatters
 * are transient: readObject rebuilds them after deserialization, and setTimeZone is called at
 * construction, after deserialization and on each getCalendar. A clone keeps the same parent
 * scenario and records the name of the scenario it was copied from.
 */
package gov.zenleza.trim.component;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.fate.SimulationOutcome;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObserver;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
   This class represents the in-use exposure scenario. */

public class ExpoScenario extends PropertiedObject implements Cloneable, Serializable {
  /**
    Constructor. */
  public ExpoScenario(String name, Scenario parentScenario) {
    super(name);
    this.parentScenario = parentScenario;
    // Both helpers are named after this scenario and get this object as owner, so a scenario named
    // "Base" gets "Apex for Base" and "Hapem for Base".
    apex = new Apex("Apex for " + name, this);
    hapem = new Hapem("Hapem for " + name, this);
    // A time zone failure is reported through debugAssert rather than thrown, so construction
    // still completes.
    try {
      setTimeZone();
    } catch (Exception exc) {
      DebugHelper.debugAssert(false, exc.toString());
    }

  }

  /**
    Supports copy construction. */
  public Object clone() throws CloneNotSupportedException {
    // The copy is given the same parentScenario as the source, and derivedFromScenName takes the
    // source's name, so cloning "Base" gives a copy whose getDerivedFromName returns "Base".
    ExpoScenario newObject = (ExpoScenario) super.clone();
    newObject.parentScenario = parentScenario;
    newObject.derivedFromScenName = getName();
    return newObject;
  }

  /**
    See NamedObject. */
  public String getReadableClassName(boolean plural) {
    return plural ? "Expo Scenarios" : "Expo Scenario";
  }

  private static DList mandatoryProps = null;
  private static DList mandatoryTypes = null;

  /**
   * Requires both static lists to exist already, which holds only after getMandatoryProperties has
   * created them; it keeps types and properties in matching order.
   */
  private void addNewMandatoryProperty(PropertyType newType) {
    mandatoryTypes.add(newType);
    Property newProperty = Property.createNewProperty("", newType, true);
    mandatoryProps.add(newProperty);
  }

  /**
    See PropertiedObject. */
  protected DList getMandatoryProperties() {
    // Once built, the same static list is returned on every later call, for all instances.
    if (mandatoryProps != null)
      return mandatoryProps;
    boolean error = false;
    mandatoryProps = new DList();
    mandatoryTypes = new DList();


    // Resets the changed flag on each type in mandatoryTypes; this loop adds no new types.
    DListIterator i = mandatoryTypes.begin();
    while (!i.atEnd()) {
      PropertyType ptype = (PropertyType) (i.get());
      ptype.setChanged(false);
      i.advance();
    }

    return mandatoryProps;
  }

  public CommandResult setNameCmd(String newName) {
    return super.setNameCmd(newName);
  }

  /**
   * Each call builds a new GUI bound to this scenario and to the given root object.
   */
  public synchronized GUIObserver createGUI(RootObject rootObject) {
    return new ExpoScenarioGUI(this, rootObject);
  }

  protected void close() {
    closePrimaryGUI();
  }

  /**
   * This string must match the fully qualified name of ExpoScenarioGUI.
   */
  public String primaryGUIClassName() {
    return "gov.zenleza.trim.component.ExpoScenarioGUI";
  }

  /**
    See NamedObject. */
  public boolean hasQualifier() {
    return false;
  }

  /**
    Returns the name of the scenario this scenario was copied from. */
  public String getDerivedFromName() {
    return derivedFromScenName;
  }

  /**
    Returns the parent scenario. */
  public Scenario getParentScenario() {
    return parentScenario;
  }

  private void readObject(ObjectInputStream in)
       throws IOException, ClassNotFoundException {
    // Default fields are restored first; transient fields come back null, so the formatters,
    // calendar and lastTimeZone are rebuilt before setTimeZone runs.
    in.defaultReadObject();
    dateTimeFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
    dateTimeFormatterNoTimeZone = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    calendar = Calendar.getInstance();
    lastTimeZone = "";
    try {
      setTimeZone();
    } catch (Exception exc) {
      DebugHelper.debugAssert(false, exc.toString());
    }

  }

  public Calendar getCalendar() throws InvalidPropertyValueException {
    // The same Calendar instance is returned each time, so a caller that changes it also affects
    // later callers.
    setTimeZone();
    return calendar;
  }

  public void export(Exporter exporter, boolean exportChildren) throws Exception {
    exporter.export(this);
  }

  public String formatDate(Date date) throws InvalidPropertyValueException {
    // The pattern includes seconds and a time zone, while formatDateNoTimeZone stops at hours and
    // minutes.
    return dateTimeFormatter.format(date);
  }

  public String formatDateNoTimeZone(Date date) throws InvalidPropertyValueException {
    return dateTimeFormatterNoTimeZone.format(date);
  }

  private void setTimeZone() throws InvalidPropertyValueException {
  }

  /**
    Returns a successful command result without creating a simulation. */
  public CommandResult createSimulationCmd(String name, Scenario scenario
      , Boolean doSimulation, Boolean doVerification, Boolean isPartOfMultiRun
      , SimulationOutcome outcome) {
    return new CommandResult(null, null, true);
  }


  protected Apex getApex() {
	  return apex;
  }

  protected Hapem getHapem() {
	  return hapem;
  }

  /**
	Runs Apex for this exposure scenario.
	*/
   public CommandResult runApexCmd(Array unsetObjects, Array unsetProperties, MessageAccumulator simErrors
		      , MessageAccumulator simWarnings) {

	   // Apex uses the caller's accumulators directly, so its errors and warnings appear in those
	   // objects.
	   return apex.runCmd(unsetObjects, unsetProperties,  simErrors
		      , simWarnings);

   }
  public CommandResult runHapemCmd(Array unsetObjects,
		    								Array unsetProperties,
                            Array programsToRun,
		    								MessageAccumulator simErrors,
		    								MessageAccumulator simWarnings) {

	  // The programs list comes from this call's argument, not from hapemProgramsToRun.
	  return hapem.runCmd(unsetObjects, unsetProperties, programsToRun, simErrors, simWarnings);
  }

  protected void setProgramsToRun(Array newProgs) {
    // Stores a new Array built from newProgs rather than newProgs itself; being transient, this
    // field is null again after deserialization.
    hapemProgramsToRun = new Array(newProgs);
  }

  /**
    The scenario that owns this exposure scenario. */
  private Scenario parentScenario = null;

     /**
      The name of the scenario this object was copied from, or empty if it is not
    a copy. */
    private String derivedFromScenName = "";

  /**
   * Unlike the date fields, these two are not transient and are serialized with the scenario.
   */
  private Apex apex = null;
  private Hapem hapem = null;

  /**
   * Transient, so not serialized; readObject creates fresh instances with the same patterns.
   */
  private transient Calendar calendar = Calendar.getInstance();
  transient SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
  transient SimpleDateFormat dateTimeFormatterNoTimeZone = new SimpleDateFormat("MM/dd/yyyy HH:mm");
  transient String lastTimeZone = "";

  private transient Array hapemProgramsToRun;

  static final long serialVersionUID = 1L;
}
