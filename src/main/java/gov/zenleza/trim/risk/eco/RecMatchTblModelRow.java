package gov.zenleza.trim.risk.eco;

import java.io.Serializable;
import java.util.Vector;

/**
 * One table row covering all records that share a compartment, receptor and chemical. Its display
 * fields come from the lowest-RecordID record.
 */
public class RecMatchTblModelRow implements Serializable{
	private String BMType;
	private String compName, taxon, matchedRecName;
	private boolean selected;
	private String chemName;
	private Vector recordIDs;
	public RecMatchTblModelRow() {
		
	}
	public String getBMType() {
		return BMType;
	}
	public void setBMType(String val) {
		this.BMType = val;
	}
	/**
	 * Mirrors the row's check box once the selections are copied in. The updates read it to decide
	 * which records become showable.
	 */
	public void setSelected(boolean val) {
		this.selected = val;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setChemName(String val) {
		this.chemName = val;
	}
	public String getChemName() {
		return chemName;
	}
	/**
	 * Stores the caller's vector itself, not a copy. It holds the grouped RecordIDs as Integers in
	 * ascending order.
	 */
	public void setRecordIDs(Vector aVec){
		this.recordIDs = aVec;
	}
	public Vector getRecordIDs(){
		return recordIDs;
	}
	/**
	 * @return Returns the compName.
	 */
	public String getCompName() {
		return compName;
	}
	/**
	 * @param compName The compName to set.
	 */
	public void setCompName(String compName) {
		this.compName = compName;
	}
	/**
	 * @return Returns the matchedRecName.
	 */
	public String getMatchedRecName() {
		return matchedRecName;
	}
	/**
	 * @param matchedRecName The matchedRecName to set.
	 */
	public void setMatchedRecName(String matchedRecName) {
		this.matchedRecName = matchedRecName;
	}
	/**
	 * @return Returns the taxon.
	 */
	public String getTaxon() {
		return taxon;
	}
	/**
	 * @param taxon The taxon to set.
	 */
	public void setTaxon(String taxon) {
		this.taxon = taxon;
	}
	
}
