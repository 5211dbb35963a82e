/*
 * Holds the context of one formula calculation: who started it, the object it is for, and, when
 * that object is a LinkAlgorithmPair, the link and the sending and receiving chemicals taken out
 * of the pair. setObjects must run before hashCode or equals, because it is what fills the fields
 * those two read. Equality compares the initiator, the base object, the link and the chemical
 * names, and the hash is built once in setObjects. noteCalculationStart and noteCalculationFinish
 * form a per-instance flag that tells a caller whether a calculation on this state is already
 * running.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.LinkAlgorithmPair;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertySpecification;
import gov.zenleza.trim.util.DebugHelper;

/**
 * little class that works as a "State" for when processing formulas
 */

public final class State {

  /**
   * For a pair, the pair's algorithm becomes the base object, while providedBaseObject always
   * keeps the argument exactly as it was passed.
   */
  public final void setObjects(Object initiator, PropertiedObject baseObject) {

    this.initiator = initiator;
    this.providedBaseObject = baseObject;

    if (baseObject instanceof LinkAlgorithmPair) {
      LinkAlgorithmPair pair = (LinkAlgorithmPair) baseObject;
      this.baseObject = pair.algorithm;

      this.link = pair.link;
      this.sendingChemical = pair.sendingChemical;
      this.receivingChemical = pair.receivingChemical;

      // The XOR of all five hash codes needs the initiator and every part of the pair to be
      // non-null, or a NullPointerException is thrown.
      this.hashValue = this.initiator.hashCode() ^ this.baseObject.hashCode() ^
          this.link.hashCode() ^ this.sendingChemical.hashCode() ^
          this.receivingChemical.hashCode();
    }
    else {
      this.baseObject = baseObject;
      if (baseObject instanceof Link) {
        this.link = (Link) baseObject;
      }
      else {
        this.link = null;
      }
      this.sendingChemical = null;
      this.receivingChemical = null;

      // When either object is null the hash comes from the shared counter, so such states get
      // distinct hashes. With both null and count at 0, the counter runs twice and the hash ends
      // as 2.
      if (initiator == null) {
        this.hashValue = getNextCode();
      }

      if (baseObject == null) {
        System.out.println("baseObject is null");
        this.hashValue = getNextCode();
      }

      if (initiator != null && baseObject != null) {
        this.hashValue = this.initiator.hashCode() ^ this.baseObject.hashCode();
      }
    }
  }

  /**
   * Counts up over all instances, giving 1, 2, 3 and so on, one per call.
   */
  private static int getNextCode() {
    count++;
    return count;
  }

  public final int hashCode() {
    return this.hashValue;
  }

  public String toString() {
    return "State: baseObject = " + this.baseObject +
        ", initiator = " + this.initiator +
        ", link = " + this.link +
        ", sendingChemical = " + this.sendingChemical +
        ", receivingChemical = " + this.receivingChemical +
        ", providedBaseObject = " + this.providedBaseObject;
  }

  /**
   * Dereferences this initiator and baseObject, so both must be non-null. Chemicals match by name
   * ignoring case, not by identity, so separate Chemical objects named "NO2" and "no2" count as
   * equal.
   */
  public final boolean equals(Object obj) {

    if (! (obj instanceof State)) {
      return false;
    }
    State other = (State) obj;
    if (initiator.equals(other.initiator) &&
        baseObject.equals(other.baseObject)) {
      if (link == null) {
        if (other.link == null) {
          return true;
        }
        else {
          return false;
        }
      }
      else if (! link.equals(other.link)) {
        return false;
      }
      else {
        // A state with no sending chemical must also have no receiving chemical, which holds for
        // states built by setObjects outside the pair case.
        if (sendingChemical == null) {
          DebugHelper.debugAssert(receivingChemical == null);

          if (other.sendingChemical == null &&
              other.receivingChemical == null) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          if (other.sendingChemical == null) {
            return false;
          }
          if (sendingChemical.getName().equalsIgnoreCase(other.sendingChemical.
              getName()) &&
              receivingChemical.getName().equalsIgnoreCase(other.
              receivingChemical.getName())) {
            return true;
          }
          else {
            return false;
          }
        }
      }
    }
    else {
      return false;
    }
  }

  /**
   * Returns true when a calculation is already marked as running and leaves the flag alone;
   * otherwise it sets the flag and returns false. The flag stays set until noteCalculationFinish
   * is called.
   */
  public final synchronized boolean noteCalculationStart() {
    if (calculationInProgress) {
      return true;
    }
    else {
      calculationInProgress = true;
      return false;
    }
  }

  public final synchronized void noteCalculationFinish() {
    calculationInProgress = false;
  }

  public final Object getInitiator() {
    return initiator;
  }

  public final PropertiedObject getBaseObject() {
    return baseObject;
  }

  public final PropertiedObject getProvidedBaseObject() {
    return providedBaseObject;
  }

  public final Link getLink() {
    return link;
  }

  public final Chemical getSendingChemical() {
    return sendingChemical;
  }

  public final Chemical getReceivingChemical() {
    return receivingChemical;
  }

  private static int count = 0;

  private Object initiator = null;
  private PropertiedObject baseObject = null;
  private PropertiedObject providedBaseObject = null;
  private Link link = null;
  private Chemical sendingChemical = null;
  private Chemical receivingChemical = null;
  private int hashValue;
  public Property[][] propertySets = null;
  public PropertiedObject[][] objectsForProperties = null;
  public boolean propertiesSet = false;
  private boolean calculationInProgress = false;
  public PropertySpecification spec = new PropertySpecification();
}
