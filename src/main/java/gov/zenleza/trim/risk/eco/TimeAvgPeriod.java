package gov.zenleza.trim.risk.eco;

/**
 * One averaging period: its interval name, description and length in hours.
 */
public class TimeAvgPeriod{
	private String avgIntervalFaTE; 
	private String avgPeriodDesc; 
	private long avgPeriodDurationHours;
	
	/**
	 * @return Returns the avgIntervalFaTE.
	 */
	public String getAvgIntervalFaTE() {
		return avgIntervalFaTE;
	}
	/**
	 * @param avgIntervalFaTE The avgIntervalFaTE of this averaging period.
	 */
	public void setAvgIntervalFaTE(String avgIntervalFaTE) {
		this.avgIntervalFaTE = avgIntervalFaTE;
	}
	/**
	 * @return Returns the avgPeriodDesc.
	 */
	public String getAvgPeriodDesc() {
		return avgPeriodDesc;
	}
	/**
	 * @param avgPeriodDesc The avgPeriodDesc to set.
	 */
	public void setAvgPeriodDesc(String avgPeriodDesc) {
		this.avgPeriodDesc = avgPeriodDesc;
	}
	/**
	 * @return Returns the avgPeriodDurationHours.
	 */
	public long getAvgPeriodDurationHours() {
		return avgPeriodDurationHours;
	}
	/**
	 * @param avgPeriodDurationHours The avgPeriodDurationHours to set.
	 */
	public void setAvgPeriodDurationHours(long avgPeriodDurationHours) {
		this.avgPeriodDurationHours = avgPeriodDurationHours;
	}
	
	/**
	 * The description is the display text, so lists show it. It is null until set.
	 */
	public String toString(){
		return this.avgPeriodDesc;
	}
}
