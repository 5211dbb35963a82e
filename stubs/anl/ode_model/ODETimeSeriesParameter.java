// Stand-in for the ODE model package anl.ode_model: a parameter given by points (time,
// value), read "Linear" (interpolated between the points around t) or "LastValue" (the value of
// the last point at or before t). Before the first point it has the first value, after the last
// the last value. The Actual* members only record what range of a source the points came from.
package anl.ode_model;

public class ODETimeSeriesParameter extends ODEParameter
{
  private String interpolation;
  private double[] times = new double[0];
  private double[] values = new double[0];
  private long actualFirstTime;
  private long actualLastTime;
  private int actualValueCount;

  public ODETimeSeriesParameter(String name, String units, String interpolation)
  {
    super(name, units);
    this.interpolation = interpolation;
  }

  public ODETimeSeriesParameter(String name, String units, String interpolation, double[] times,
      double[] values)
  {
    this(name, units, interpolation);
    setValues(times, values);
  }

  public void setValues(double[] times, double[] values)
  {
    this.times = times;
    this.values = values;
  }

  public int size()
  {
    return times.length;
  }

  public double getValue(double t)
  {
    int n = times.length;
    if (n == 0)
      throw new IllegalArgumentException("Time series parameter " + getName() + " has no values");
    if (t <= times[0])
      return values[0];
    if (t >= times[n - 1])
      return values[n - 1];
    int i = 0;
    while (times[i + 1] <= t)
      i++;
    // now times[i] <= t < times[i + 1], and times[i + 1] > times[i]
    if ("LastValue".equalsIgnoreCase(interpolation))
      return values[i];
    return values[i] + (values[i + 1] - values[i]) * (t - times[i]) / (times[i + 1] - times[i]);
  }

  public long getActualFirstTime()
  {
    return actualFirstTime;
  }

  public void setActualFirstTime(long time)
  {
    actualFirstTime = time;
  }

  public long getActualLastTime()
  {
    return actualLastTime;
  }

  public void setActualLastTime(long time)
  {
    actualLastTime = time;
  }

  public int getActualValueCount()
  {
    return actualValueCount;
  }

  public void setActualValueCount(int count)
  {
    actualValueCount = count;
  }
}
