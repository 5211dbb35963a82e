/*
 * Holds one date and time in several independent forms: a java.util.Date, a java.sql.Time, a
 * millisecond count, separate date and time strings, and a combined string. Each setter stores
 * only its own field. No form is derived from another, so callers must keep them consistent.
 */
package gov.zenleza.trim.risk.eco;

import java.io.Serializable;
import java.sql.Time;
import java.util.Date;

/**
 *    Data structure for storage/retrieval of date and time
 * information.
 *
 */
public class DateAndTime implements Serializable {

	private Date guiDate;
	private Time guiTime;
	/**
	 * Defaults to 0 and dateTimeString defaults to the empty string. The other fields stay null
	 * until set.
	 */
	private long time_ms = 0; // a time represented as milliseconds
	private String dateString;
	private String timeString;
	private String dateTimeString = "";

	public void setGuiTime(Time aTime){
		guiTime = aTime;
	}
	public Time getGuiTime(){
		return guiTime;
	}

	public void setGuiDate(Date aDate){guiDate = aDate;}
	public Date getGuiDate(){
		return guiDate;
	}

	public void setTime_ms(long atime_ms) {
		time_ms = atime_ms;
	}

	public long getTime_ms() {
		return time_ms;
	}

	public void setDateString(String aDateString) {
		dateString = aDateString;
	}
	public String getDateString() {
		return dateString;
	}

	public void setTimeString(String aTimeString) {
		timeString = aTimeString;
	}

	public String getTimeString() {
		return timeString;
	}

	public void setDateTimeString(String aDateTimeString) {
		dateTimeString = aDateTimeString;
	}
	public String getDateTimeString() {
		return dateTimeString;
	}

}
