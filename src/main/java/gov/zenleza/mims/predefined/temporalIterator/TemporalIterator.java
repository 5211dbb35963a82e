package gov.zenleza.mims.predefined.temporalIterator;

import java.util.Date;

/**
 * <code>TemporalIterator</code> defines controls for repetitive processes
 * (i.e. processes executed more than once with some intermittent delay).
 *
 */
public interface TemporalIterator {

  /**
   * Both durations are in milliseconds, and the first run is at start. Example: a 1 h step and a 9
   * h total give 10 runs, the last at start + 9 h, which getEndDate returns.
   */
  public void setTimeParameters(Date start, 
      long step_size_in_milliseconds, 
      long total_time_in_milliseconds);

  // controls

  /**
   * Gets time at start of the first step.
   */
  public Date getStartDate();

  /**
   * Gets time at start of last time step. This is the time at the end of
   * the last requested interval.
   * @return a <code>Date</code> value
   */
  public Date getEndDate();

  /**
   * Gets the number of times the child MObject will be run, assuming a
   * pass now and after each delay of step_size occurs. This is equal to 1 +
   * the quotient of the total duration and step size. Note that times
   * are scheduled so that the first execution is at the start time ane the
   * last is at the end time, inclusive.
   * @return an <code>int</code> value
   */
  public int getNumberOfSteps();
 
  /**
   * Gets <i>nominal</i> step size. Note that the actual duration between
   * steps may be slightly different. 
   */
  public long getStepDuration();

  /**
   * Gets the current time at which the iterator is operating
   * @return a <code>Date</code> value
   */
  public Date getCurrentTime();
}
