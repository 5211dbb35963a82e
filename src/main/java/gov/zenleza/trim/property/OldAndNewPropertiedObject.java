/*
 * Wraps one or more PropertiedObjects for editing. The constructor stores the given mapping
 * properties as originals, sorted by LessProperty, and adds clones of them as the inherited
 * editable property set. Each *Cmd method changes links or properties and returns a CommandResult
 * whose AtomicCommand names the method and arguments that reverse the change, for example
 * removeLinksCmd for addLinksCmd and restorePropertiesCmd for removePropertiesCmd. Property
 * changes notify observers with PROPERTIES_CHANGED. The label, class name, qualifier and mandatory
 * properties come from the first wrapped object.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.outdoorenvt.Link;

import java.io.Serializable;

/**
 * Holds one or more PropertiedObjects together with their original properties
 * and a set of editable (new) copies of those properties.
 */
public class OldAndNewPropertiedObject extends PropertiedObject implements
    Cloneable, Serializable {
  /**
   * Counter that gives each instance a distinct name, such as OldAndNewPropertiedObject0 and then
   * OldAndNewPropertiedObject1.
   */
  private static int id = 0; // for creating unique id

  static final long serialVersionUID = 1;

  private static LessProperty lessProperty = new LessProperty();

  /**
   * Unedited originals, kept apart from the inherited properties set, which holds the editable
   * clones.
   */
  private OrderedSet origProperties = null;

  private boolean isCompositeObject = false;

  private PropertiedObject[] objectArray = null;

  private Array links = null; //array of links in the composite

  public OldAndNewPropertiedObject(PropertiedObject[] objects,
      Property[] mappingProperties) {
    super(new StringBuffer("OldAndNewPropertiedObject").append(id).toString());
    id++;
    this.objectArray = objects;
    // Exactly one object means not composite; any other count, zero included, is marked composite.
    if (objectArray.length == 1) {
      isCompositeObject = false;
    } else {
      isCompositeObject = true;
    }

    this.origProperties = new OrderedSet(lessProperty);

    Property[] clonedProps = new Property[mappingProperties.length];
    // Each original goes into the sorted set and its clone into the same index of clonedProps. If
    // a clone fails, the exception is swallowed and that slot stays null.
    for (int i = mappingProperties.length - 1; i >= 0; i--) {
      this.origProperties.put(mappingProperties[i]);
      try {
        clonedProps[i] = (Property) mappingProperties[i].clone();
      } catch (Exception e) {
      }
    }
    // Calls this class's override, so observers hear about the initial property set.
    addPropertiesCmd(clonedProps);
  }

  /**
   * Copies the original properties and the object array; the objects
   * themselves are shared.
   */
  public synchronized Object clone() throws CloneNotSupportedException {
    // super.clone is shallow, so the set of originals and the object array are replaced with
    // copies, while the wrapped objects themselves stay shared.
    OldAndNewPropertiedObject newObj = (OldAndNewPropertiedObject) super.clone();
    newObj.origProperties = new OrderedSet();
    newObj.origProperties.copy(this.origProperties);
    newObj.objectArray = new PropertiedObject[this.objectArray.length];
    System.arraycopy(this.objectArray, 0, newObj.objectArray, 0,
        objectArray.length);
    return newObj;
  }

  // the first object stands for all of them
  public DList getMandatoryProperties() {
    // A null array gives null. An empty array would fail on index 0.
    if (this.objectArray == null) {
      return null;
    }
    return objectArray[0].getMandatoryProperties();
  }

  public OrderedSet getNewProperties() {
    return properties;
  }

  public OrderedSet getOrigProperties() {
    return this.origProperties;
  }

  public PropertiedObject[] getObjects() {
    return this.objectArray;
  }

  public boolean isComposite() {
    return this.isCompositeObject;
  }

  public CommandResult addLinksCmd(Link[] newLinks) {
    // Nothing to add gives a result with no reverse command and false.
    if (newLinks == null || newLinks.length == 0) {
      return new CommandResult(null, null, false);
    }
    if (links == null) {
      links = new Array();
    }
    for (int i = 0; i < newLinks.length; i++) {
      links.add(newLinks[i]);
    }
    // The undo removes exactly the links that were just appended.
    AtomicCommand reverse = new AtomicCommand(this, "removeLinksCmd", newLinks);
    return new CommandResult(reverse, null, true);
  }

  /**
   * Adds the properties and notifies observers of the change.
   */
  public CommandResult addPropertiesCmd(Property[] newProperties) {
    CommandResult result = super.addPropertiesCmd(newProperties);
    notifyObservers(PROPERTIES_CHANGED);
    return result;
  }

  /**
   * The undo of removePropertiesCmd: puts the originals back and adds the new properties again.
   */
  public CommandResult restorePropertiesCmd(Property[] newProperties, Property[] oldProperties) {
    for (int i = 0; i < oldProperties.length; i++) {
      origProperties.put(oldProperties[i]);
    }
    // Routed through the override, so observers are notified after the originals are back.
    return addPropertiesCmd(newProperties);
  }

  public Array getLinks() {
    return links;
  }

  public String getEditorLabel() {
    int n = this.objectArray.length;
    Integer numObjs = new Integer(n);
    // One object uses the singular class name; more than one uses the plural.
    boolean plural = (n > 1) ? true : false;
    String label =
        new StringBuffer("Property for ").append(numObjs.toString()).append(
            " ").append(this.getReadableClassName(plural)).append(" ")
            .toString();

    // Names are joined with ", " and the list is cut with ", ..." after the tenth name or once the
    // label passes 120 characters. For example, 12 short names list names 0 to 9 and then ", ...".
    // The last name never gets the ellipsis.
    for (int i = 0; i < n; i++) {
      label = new StringBuffer(label).append(objectArray[i].getName()).toString();
      if (i == n - 1) {
        //last one
      } else if (i == 9 || label.length() > 120) {
        label = new StringBuffer(label).append(", ...").toString();
        break;
      } else {
        label = new StringBuffer(label).append(", ").toString();
      }
    }
    return label;
  }

  public String getReadableClassName(boolean plural) {
    // With no objects the class name is the empty string.
    if (objectArray.length > 0) {
      return objectArray[0].getReadableClassName(plural);
    } else {
      return "";
    }
  }

  public boolean hasQualifier() {
    // Uses the first object only; an empty array throws ArrayIndexOutOfBoundsException.
    return objectArray[0].hasQualifier();
  }

  public CommandResult removeLinksCmd(Link[] oldLinks) {
    if (oldLinks == null || oldLinks.length == 0) {
      return new CommandResult(null, null, false);
    }
    if (links == null) {
      return new CommandResult(null, null, false);
    }
    int numRemoved = 0;
    // Array.remove returns how many equal elements it dropped, so numRemoved totals the removals
    // over all requested links.
    for (int i = 0; i < oldLinks.length; i++) {
      numRemoved += links.remove(oldLinks[i]);
    }
    if (numRemoved > 0) {
      AtomicCommand reverse =
          new AtomicCommand(this, "addLinksCmd", oldLinks);
      return new CommandResult(reverse, null, true);
    } else {
      return new CommandResult(null, null, false);
    }
  }

  public CommandResult removePropertiesCmd(Property[] propsToRemove) {
    if (propsToRemove == null || propsToRemove.length == 0) {
      // Empty input changes nothing but still returns an addPropertiesCmd inverse with null
      // arguments, flagged false.
      return new CommandResult(new AtomicCommand(this, "addPropertiesCmd",
          null), null, false);
    }

    // remove from the new properties
    super.removePropertiesCmd(propsToRemove);

    int result1 = 0;
    Array existingArray = new Array();
    Array origArray = new Array();
    // remove from the original properties too
    for (int i = 0; i < propsToRemove.length; i++) {
      if (propsToRemove[i] != null) {
        // Only properties actually found among the originals go into the undo command, with the
        // originals they remove. Only those set changed and notify observers.
        OrderedSetIterator orig = origProperties.find(propsToRemove[i]);
        if (!orig.atEnd()) {
          origArray.add(orig.get());
        }
        // Count of originals removed; zero means this property was not among them.
        result1 = origProperties.remove(propsToRemove[i]);
        if (result1 > 0) {
          existingArray.add(propsToRemove[i]);
        }
      }
    }
    Command inverse;
    if (existingArray.size() > 0) { //there were changes made
      Property[] existingProps = new Property[existingArray.size()];
      existingArray.copyTo(existingProps);
      Property[] origProps = new Property[origArray.size()];
      origArray.copyTo(origProps);
      // The undo receives both the removed properties and the originals they matched, so
      // restorePropertiesCmd can put the originals back and re-add the edits.
      inverse = new AtomicCommand(this, "restorePropertiesCmd", existingProps, origProps);
      this.changed = true;
      notifyObservers(PROPERTIES_CHANGED);
    } else {
      // No originals matched, so the result is flagged false and nothing is notified.
      inverse = new AtomicCommand(this, "addPropertiesCmd", null);
    }
    return new CommandResult(inverse, null, (existingArray.size() > 0) ? true
        : false);
  }
}
