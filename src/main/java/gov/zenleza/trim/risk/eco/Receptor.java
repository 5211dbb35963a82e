/*
 * Holds one ecological receptor's name, ID, scientific name and group, its selected and matchable
 * flags, its parent Compartment and a list of chemicals, through plain getters and setters with no
 * checks.
 */
package gov.zenleza.trim.risk.eco;

import java.io.Serializable;
import java.util.Vector;

public class Receptor implements Serializable {
  private String  name;
  private int     ID;
  private String  scientificName;
  private String  group;
  private boolean selected;
  /**
   * Serializing a receptor writes this Compartment and the chemical list too, so both must be
   * serializable when set.
   */
  private Compartment parentComp;
  /**
   * Starts as an empty Vector; the setter stores the caller's Vector itself, so later changes to
   * that Vector show here.
   */
  private Vector chemicalsInToxDB = new Vector();
  private boolean matchable;
  
  public Receptor() {
    // Only selected is set here; the other fields keep Java defaults: null strings, ID 0, no
    // compartment and matchable false.
    selected = false;
  }
  
  public void setSelected(boolean val) {
    selected = val;
  }
  
  public boolean isSelected() {
    return selected;
  }
  
  public void setName(String val) {
    name = val;
  }
  
  public String getName() {
    return name;
  }
  
  public void setID(int val) {
    ID = val;
  }
  
  public int getID() {
    return ID;
  }
  
  public void setScientificName(String val) {
    scientificName = val;
  }
  
  public String getScientificName() {
    return scientificName;
  }
  
  public void setGroup(String val) {
    group = val;
  }
  
  public String getGroup() {
    return group;
  }
  
  public void setParentComp(Compartment aComp) {
    parentComp = aComp;
  }
  
  public Compartment getParentComp() {
    return parentComp;
  }

public void setChemicalsInToxDB(Vector chemVec) {
	this.chemicalsInToxDB = chemVec;
}

public Vector getChemicalsInToxDB() {
	return chemicalsInToxDB;
}

/**
 * @return Returns the matchable.
 */
public boolean isMatchable() {
	return matchable;
}
/**
 * @param matchable The matchable to set.
 */
public void setMatchable(boolean matchable) {
	this.matchable = matchable;
}
}
