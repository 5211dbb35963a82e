/*
 * Holds one chemical's identifiers (CAS, name, ID), flags for whether it was found in TRIMDB and
 * ToxDB and whether it is selected, and a Vector of its benchmark values. It implements
 * Serializable, and toString returns only the name so that lists can show the chemical directly.
 */
package gov.zenleza.trim.risk.eco;

import java.io.Serializable;
import java.util.Vector;

public class Chemical implements Serializable {
	private String CAS;
	private boolean inTRIMDB;
	private boolean inToxDB;
	private String name;
	private int ID;
	private boolean selected;
	// contains the benchmark values for each chemical.
	private Vector BMVector = new Vector();

    //-----------------------------------------------------------------------------------

	public String getCAS(){
		return CAS; }
	public void setCAS(String val) {
		CAS = val;
	}

	public void setInTRIMDB(boolean val){
		inTRIMDB = val; }
	public boolean isInTRIMDB(){
		return inTRIMDB; }

	public void setInToxDB(boolean val){
		inToxDB = val; }
	public boolean isInToxDB(){
		return inToxDB; }

	public void setName(String val){name = val;}
	public String getName(){return name;}

	public void setID(int val){ID = val;}
	public int getID(){return ID;}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Returns the stored Vector itself, so adding to or removing from the result changes this
	 * chemical's benchmark list. setBMVector likewise keeps the caller's Vector as given.
	 */
	public Vector getBMVector() {
		return BMVector;
	}
	public void setBMVector(Vector aVec) {
		BMVector = aVec;
	}

	// toString() is used to display the name to the GUI
	public String toString(){
		return name;
	}
}
