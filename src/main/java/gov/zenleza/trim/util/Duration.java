package gov.zenleza.trim.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Represents a time duration (in days, hours, minutes, seconds, and
 * milliseconds) between two java.util.Date objects. Though internally a
 * Duration object is represented as a long integer representing the number of
 * milliseconds, it is possible to use the get methods to return the duration
 * equivalent number of days, hours, etc.
 */

public class Duration implements Serializable {
	/**
	 * Fixed so serialized Durations keep reading after the class changes.
	 */
	static final long serialVersionUID = 1;
	/**
	 * Construct a Duration representing the period of <B>day</B> days,
	 * <B>hr</B> hours, <B>min</B> minutes, <B>sec</B> seconds, and
	 * <B>milsec</B> milliseconds.
	 * 
	 * @param day
	 *            Number of days to be represented by the Duration
	 * @param hr
	 *            Number of hours to be represented by the Duration
	 * @param min
	 *            Number of minutes to be represented by the Duration
	 * @param sec
	 *            Number of seconds to be represented by the Duration
	 * @param milsec
	 *            Number of milliseconds to be represented by the Duration
	 */

	public Duration(int day, int hr, int min, int sec, int milsec) {
		// The long literals keep the whole sum in long arithmetic. 30 days is 2,592,000,000 ms,
		// which is past the int maximum of 2,147,483,647. (1, 2, 3, 4, 5) gives 93,784,005 ms.
		milliseconds_ = milsec + 1000L * (sec + 60L * (min + 60L * (hr + 24L * day)));
	}

	/**
	 * Return the number of days represented by the Duration object.
	 * 
	 * @return The number of days in the interval represented by this Duration
	 *         object
	 */
	private final long msPerDay = 1000 * 60 * 60 * 24;

	public final long getDays() {
		// Integer division truncates: 176,461,000 ms gives 2 days. Negative durations, possible
		// through the long constructor, round toward zero.
		return milliseconds_ / msPerDay;
	}

	/**
	 * Return the number of hours represented by the Duration object.
	 * 
	 * @return The number of hours in the interval represented by this Duration
	 *         object
	 */
	private final long msPerHour = 1000 * 60 * 60;

	public final long getHours() {
		// 176,461,000 / 3,600,000 = 49 hours.
		return milliseconds_ / msPerHour;
	}

	/**
	 * Return the number of minutes represented by the Duration object.
	 * 
	 * @return The number of minutes in the interval represented by this Duration
	 *         object
	 */
	private final long msPerMinute = 1000 * 60;
	/**
	 * Non-negative only when built from two Dates; the other constructors accept negative parts.
	 */
	protected long milliseconds_;

	public final long getMinutes() {
		// 176,461,000 / 60,000 = 2941 minutes.
		return milliseconds_ / msPerMinute;
	}

	/**
	 * Return the number of seconds represented by the Duration object.
	 * 
	 * @return The number of seconds in the interval represented by this Duration
	 *         object
	 */
	public final long getSeconds() {
		return milliseconds_ / 1000;
	}

	/**
	 * Return the number of milliseconds represented by the Duration object.
	 * 
	 * @return The number of milliseconds in the interval represented by this
	 *         Duration object
	 */
	public final long getMilliseconds() {
		return milliseconds_;
	}

	/**
	 * Construct a Duration representing the period starting <B>begin</B>
	 * and ending <B>end</B>.
	 * 
	 * @param begin
	 *            First point in time
	 * @param end
	 *            Second (later) point in time
	 * @exception IllegalArgumentException
	 *                If the interval described by the <B>begin</B> and
	 *                <B>end</B> parameters is negative
	 */
	public Duration(Date begin, Date end) throws IllegalArgumentException {
		// Equal dates are allowed and give a zero duration.
		if (end.before(begin)) {
			throw new IllegalArgumentException("Ending time (" + end + ") is " + "before beginning time (" + begin
					+ ")");
		}
		milliseconds_ = end.getTime() - begin.getTime();
	}

	/**
	 * Construct a Duration representing the number of milliseconds
	 * represented by <B>milliseconds </B>.
	 * 
	 * @param milliseconds
	 *            Number of milliseconds to be represented by the Duration
	 */
	public Duration(long milliseconds) {
		milliseconds_ = milliseconds;
	}

	/**
	 * Default constructor
	 */
	private Duration() {
	}

	/**
	 * Shows only raw milliseconds, not days or hours.
	 */
	public String toString() {
		return (milliseconds_ + " ms");
	}

	public static void main(String[] argv) throws IllegalArgumentException {
		Duration dur1 = new Duration(1, 2, 3, 4, 5);
		System.out.println("Duration = " + dur1 + "  (should be 93784005).");

		Calendar cal = Calendar.getInstance();

		// set() keeps the millisecond field from getInstance(), but both dates share it, so the
		// difference is unaffected.
		cal.set(1998, Calendar.JULY, 30, 1, 1, 1);

		Date begin = cal.getTime();

		cal.set(1998, Calendar.AUGUST, 1, 2, 2, 2);

		Date end = cal.getTime();

		Duration dur2 = new Duration(begin, end);

		System.out.println("Duration = " + dur2 + "  (should be 176461000).");
		System.out.println("Milliseconds = " + dur2.getMilliseconds() + "  (should be 176461000).");
		System.out.println("Seconds = " + dur2.getSeconds() + "  (should be 176461).");
		System.out.println("Minutes = " + dur2.getMinutes() + "  (should be 2941).");
		System.out.println("Hours = " + dur2.getHours() + "  (should be 49).");
		System.out.println("Days = " + dur2.getDays() + "  (should be 2).");

		System.out.println("Throw exception now.");

		// The reversed order throws IllegalArgumentException and ends main with it.
		dur2 = new Duration(end, begin);
	}
}
