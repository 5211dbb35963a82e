/*
 * Holds one benchmark as plain serializable state: identity, endpoint, effect and
 * exposure-duration text, a point value with a distribution type and five distribution parameters,
 * units, and links to a Chemical and a Receptor. Each setter stores its argument as given and each
 * getter returns it, with no checks, conversions or links between fields.
 */
package gov.zenleza.trim.risk.eco;

import java.io.Serializable;

/**
 * Default Java serialization writes every field, so a Chemical or Receptor set here must be
 * serializable too, or writing the Benchmark fails with NotSerializableException.
 */
public class Benchmark implements Serializable {

	// attributes
	private int ID;
	private String name;
	private String abbrev;
	private String endpoint;
	private String effect;
	private double value;
	/**
	 * The distribution type and its five parameters are stored as given and never checked against
	 * each other, so which parameters apply depends on the code that reads the type.
	 */
	private String distributionType;
	private double distParam1;
	private double distParam2;
	private double distParam3;
	private double distParam4;
	private double distParam5;
	private String units;
	private Chemical chemical;
	private Receptor receptor;

	// attributes for user specified TRVs
	private String trimUnits;
	/**
	 * Both flags start false; trimUnits is kept apart from units and never derived from it.
	 */
	private boolean userDefined;
	private boolean selected;

	private String expDuration;
	
	public String getAbbrev() {
		return abbrev;
	}

	public void setAbbrev(String val) {
		this.abbrev = val;
	}

	public String getName() {
		return name;
	}

	public void setName(String val) {
		this.name = val;
	}

	public void setEndpoint(String val) {
		this.endpoint = val;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEffect(String val) {
		this.effect = val;
	}

	public String getEffect() {
		return effect;
	}

	public void setValue(double val) {
		this.value = val;
	}

	public double getValue() {
		return value;
	}

	public void setDistributionType(String val) {
		this.distributionType = val;
	}

	public String getDistributionType() {
		return distributionType;
	}

	public void setDistParam1(double val) {
		this.distParam1 = val;
	}

	public double getDistParam1() {
		return distParam1;
	}

	public void setDistParam2(double val) {
		this.distParam2 = val;
	}

	public double getDistParam2() {
		return distParam2;
	}

	public void setDistParam3(double val) {
		this.distParam3 = val;
	}

	public double getDistParam3() {
		return distParam3;
	}

	public void setDistParam4(double val) {
		this.distParam4 = val;
	}

	public double getDistParam4() {
		return distParam4;
	}

	public void setDistParam5(double val) {
		this.distParam5 = val;
	}

	public double getDistParam5() {
		return distParam5;
	}

	public void setUnits(String val) {
		this.units = val;
	}

	public String getUnits() {
		return units;
	}

	public void setID(int val) {
		this.ID = val;
	}

	public int getID() {
		return ID;
	}

	public void setChemical(Chemical aChem) {
		this.chemical = aChem;
	}

	public Chemical getChemical() {
		return chemical;
	}

	public void setReceptor(Receptor aRec) {
		this.receptor = aRec;
	}

	public Receptor getReceptor() {
		return receptor;
	}

	public void setTrimUnits(String val) {
		this.trimUnits = val;
	}

	public String getTrimUnits() {
		return trimUnits;
	}

	public void setUserDefined(boolean val) {
		this.userDefined = val;
	}

	public boolean isUserDefined() {
		return userDefined;
	}

	public void setSelected(boolean val) {
		this.selected = val;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setExpDuration(String val) {
		this.expDuration = val;
	}

	public String getExpDuration() {
		return expDuration;
	}

}
