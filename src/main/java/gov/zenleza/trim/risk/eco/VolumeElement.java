/*
 * Serializable holder for one volume element: its numeric ID, name, primary compartment (PAC),
 * vectors of compartments and chemicals, and the selected and showable flags that the selection
 * panel toggles. Setters store the references they are given, so the vectors are shared rather
 * than copied.
 */
package gov.zenleza.trim.risk.eco;

import java.io.Serializable;
import java.util.Vector;

public class VolumeElement implements Serializable{
  /**
   * Data structure for a TRIM.FaTE Volume Element
   * This consists of a PAC and a Landscape Element
   *
   */
  private int VEID;
  private String VEName;
  private Vector compartments;
  /**
   * May be null. The panel checks for this before matching names when it filters the table.
   */
  private Compartment PAC;
  /**
   * Starts false in the constructor and is rewritten for every element each time Done is
   * processed.
   */
  private boolean selected;
  private Vector chemicalsTRIM;
  /**
   * Defaults to false and is only ever set explicitly through setShowable.
   */
  private boolean showable;

  public VolumeElement() {
    selected = false;
	}
  
  public void setPAC(Compartment aPAC) {
    this.PAC = aPAC;
  }

  public Compartment getPAC() {
    return this.PAC;
  }

  public void setSelected(boolean val){
    this.selected = val;
  }

  public boolean isSelected(){
    return this.selected;
  }

  public void setVEID(int val){
    this.VEID = val;
  }

  public int getVEID(){
    return this.VEID;
  }

  public void setVEName(String val){
    this.VEName = val;
  }
  
  public String getVEName(){
    return this.VEName;
  }

  public void setCompartments(Vector aVec){
    this.compartments = aVec;
  }

  public Vector getCompartments(){
    return this.compartments;
  }

  public void setChemicalsTRIM(Vector chemVec){
    this.chemicalsTRIM = chemVec;
  }

  public Vector getChemicalsTRIM(){
    return this.chemicalsTRIM;
  }
  
  public void setShowable(boolean val){
    this.showable = val;
  }

  public boolean isShowable() {
    return this.showable;
  }

}
