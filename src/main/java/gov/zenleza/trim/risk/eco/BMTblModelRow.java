package gov.zenleza.trim.risk.eco;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * One row of the benchmark table. Every field is written with default serialization, so BMValObj
 * and the contents of recIDs must be Serializable at runtime. Otherwise writing the row throws
 * NotSerializableException.
 */
public class BMTblModelRow implements Serializable{

	private String recName;
	private String chemName;
	private String BMName;
	private String endpoint;
	private String effect;
	private String expDur;
	/**
	 * BMValue and BMValObj are set separately, and nothing here keeps the number in step with the
	 * benchmark object.
	 */
	private double BMValue;
	private BenchmarkValue BMValObj;
	private String units;
	/**
	 * The five selection flags are independent; setting one never changes another.
	 */
	private boolean selected;
	private boolean chemSelected;
	private boolean trvSelected;
	private boolean endPtSelected;
	private boolean effectSelected;

	private Vector recIDs;

	/**
	 * @return the chemSelected
	 */
	public boolean isChemSelected() {
		return chemSelected;
	}

	/**
	 * @param chemSelected the chemSelected to set
	 */
	public void setChemSelected(boolean chemSelected) {
		this.chemSelected = chemSelected;
	}

	/**
	 * @return the effectSelected
	 */
	public boolean isEffectSelected() {
		return effectSelected;
	}

	/**
	 * @param effectSelected the effectSelected to set
	 */
	public void setEffectSelected(boolean effectSelected) {
		this.effectSelected = effectSelected;
	}

	/**
	 * @return the endPtSelected
	 */
	public boolean isEndPtSelected() {
		return endPtSelected;
	}

	/**
	 * @param endPtSelected the endPtSelected to set
	 */
	public void setEndPtSelected(boolean endPtSelected) {
		this.endPtSelected = endPtSelected;
	}

	/**
	 * @return the trvSelected
	 */
	public boolean isTrvSelected() {
		return trvSelected;
	}

	/**
	 * @param trvSelected the trvSelected to set
	 */
	public void setTrvSelected(boolean trvSelected) {
		this.trvSelected = trvSelected;
	}

	/**
	 * Reads fields in the default order; any change here must stay in step with writeObject.
	 */
	private void readObject(ObjectInputStream ois)
	throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
	}

	/**
	 * Writes fields in the default order; any change here must stay in step with readObject.
	 */
	private void writeObject(ObjectOutputStream oos)
	throws IOException {
		oos.defaultWriteObject();
	}

	/**
	 * @param val	The recName to set.
	 */
	public void setRecName(String val) {
		this.recName = val;
	}

	/**
	 * @return Returns the recName.
	 */
	public String getRecName() {
		return recName;
	}

	/**
	 * @param val	The chemName to set.
	 */
	public void setChemName(String val) {
		this.chemName = val;
	}

	/**
	 * @return Returns the chemName.
	 */
	public String getChemName() {
		return chemName;
	}

	public void setBMName(String aBMName) {
		this.BMName = aBMName;
	}

	public String getBMName() {
		return BMName;
	}


	/**
	 * @param val	The endpoint to set.
	 */
	public void setEndpoint(String val) {
		this.endpoint = val;
	}

	/**
	 * @return Returns the endpoint.
	 */
	public String getEndpoint() {
		return endpoint;
	}

	/**
	 * @param val	The effect to set.
	 */
	public void setEffect(String val) {
		this.effect = val;
	}

	/**
	 * @return Returns the effect.
	 */
	public String getEffect() {
		return effect;
	}

	/**
	 * @param val	The expDur to set.
	 */
	public void setExpDur(String val) {
		this.expDur = val;
	}

	/**
	 * @return Returns the expDur.
	 */
	public String getExpDur() {
		return expDur;
	}

	/**
	 * @param val	The BMValue to set.
	 */
	public void setBMValue(double val) {
		this.BMValue = val;
	}

	/**
	 * @return Returns the BM Value.
	 */
	public double getBMValue() {
		return BMValue;
	}

	/**
	 * @param val	The units to set.
	 */
	public void setUnits(String val) {
		this.units = val;
	}

	/**
	 * @return Returns the Units.
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * @param val	The selected to set.
	 */
	public void setSelected(boolean val) {
		this.selected = val;
	}

	/**
	 * @return Returns the Benchmark Selected.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Stores the given Vector itself, so later changes made through the caller's reference show up
	 * in this row.
	 */
	public void setRecIDs(Vector aVec) {
		this.recIDs = aVec;
	}

	public Vector getRecIDs() {
		return recIDs;
	}


	public BenchmarkValue getBM() {
		return BMValObj;
	}

	public void setBM(BenchmarkValue bm) {
		BMValObj = bm;
	}

}
