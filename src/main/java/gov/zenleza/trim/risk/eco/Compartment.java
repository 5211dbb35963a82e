package gov.zenleza.trim.risk.eco;

import java.io.Serializable;
import java.util.Vector;

public class Compartment implements Serializable {

	// data attributes:
	private int ID;
	private String name; // e.g.: unattached
	private String category; // e.g.: INDUSTRIAL
	private String group; // e.g.: Point Sources
	private boolean PAC; // If this compartment is a PAC

	private VolumeElement parentVE;
	// Vectors are used to store all the records from ToxDB that this compartment uses
	// doseData and bodyburdenData tell whether such data exists for this compartment.
	private Vector recsFromToxDB_Dose;
	/**
	 * These three Vectors start as null and stay null until their setters run, unlike Chemical's
	 * BMVector, which starts empty.
	 */
	private Vector recsFromToxDB_BB;
	private Vector recsFromToxDB_Media;
	private boolean selected; // a selected compartment will be used in the analysis

	// If there is dose data associated with this compartment
	private boolean doseData;

	// if there is bodyburden data associated with this compartment.
	private boolean bodyburdenData;

	// If there is a ToxDB exact match for this compartment, this is true
	private boolean exactMatchInToxDB;

    //----------------------------------------------------------------

	// Encapsulation
	public void setID(int val){ID = val;}
	public int getID(){return ID;}

	public void setName(String val){name = val;}
	public String getName(){return name;}

	public void setCategory(String val) {
		category = val;
	}
	public String getCategory() {
		return category;
	}

	public void setGroup(String val) {
		group = val;
	}
	public String getGroup() {
		return group;
	}

	public void setPAC(boolean val) {
		PAC = val;
	}
	public boolean isPAC() {
		return PAC;
	}

	public void setParentVE(VolumeElement aVE){
		parentVE = aVE;
	}

	public VolumeElement getParentVE(){
		return parentVE;
	}

	public void setRecsFromToxDB_Dose(Vector aVec){
		recsFromToxDB_Dose = aVec;
	}
	public Vector getRecsFromToxDB_Dose(){
		return recsFromToxDB_Dose;
	}

	public void setRecsFromToxDB_BB(Vector aVec){
		recsFromToxDB_BB = aVec;
	}
	public Vector getRecsFromToxDB_BB(){
		return recsFromToxDB_BB;
	}

	public void setRecsFromToxDB_Media(Vector aVec){
		recsFromToxDB_Media = aVec;
	}
	public Vector getRecsFromToxDB_Media(){
		return recsFromToxDB_Media;
	}

	public void setSelected(boolean val){selected = val; }
	public boolean isSelected(){return selected;}

	/**
	 * Set separately from recsFromToxDB_Dose; nothing here keeps the flag and the Vector
	 * consistent.
	 */
	public void setDoseData(boolean val){doseData = val; }
	public boolean hasDoseData(){return doseData;}

	/**
	 * Same rule as doseData: independent of recsFromToxDB_BB.
	 */
	public void setBodyburdenData(boolean val){bodyburdenData = val;}
	public boolean hasBodyburdenData(){return bodyburdenData;}

	public boolean isExactMatchInToxDB(){return exactMatchInToxDB;}
	public void setExactMatchInToxDB( boolean val){exactMatchInToxDB = val;}

	// toString() is used to display the name to the GUI
	public String toString(){
		// Returns null until setName is called.
		return name;
	}
}
