package gov.zenleza.mims.cse.parameter.distribution;

/**
 * Samples are exp of a normal draw, so mean and standard deviation describe the logarithm of the
 * values, not the values themselves.
 */
public class LogNormal extends Distribution {
  static final long serialVersionUID = 1L;

  public static final String LIBRARY_CATEGORY = "LogNormal Distribution";

  private double mean = 0;

  private double standardDeviation = 1;

  public LogNormal(String name) {
    super(name);
  }

  public String getLibraryCategory() {
    return LIBRARY_CATEGORY;
  }

  /**
   * Set the mean and standard deviation of the distribution.
   * 
   * @pre the length of the parameters matches the number of parameters for this distribution.
   * @throws IllegalArgumentException if the standard deviation is not greater than 0.
   */
  public void setParameters(double[] parameters) {
    // At least two entries are needed. The check runs before any assignment, so a rejected call
    // leaves both fields unchanged.
    if(parameters[1] <= 0) throw new IllegalArgumentException("The standard deviation must be greater than 0.");
    this.mean = parameters[0];
    this.standardDeviation = parameters[1];
  }

  public double[] getParameters() {
    double[] parameters = new double[2];
    parameters[0] = this.mean;
    parameters[1] = this.standardDeviation;
    return parameters;
  }

  static private String[] parameterNames = { "Mean", "Standard Deviation" };

  public String[] getParameterNames() {
    return parameterNames;
  }

  /**
   * Get the next random value according to the distribution rules.
   */
  public double getNext() {
    // Always positive. With mean 0 and deviation 1 a draw of 0 gives exp(0) = 1, the median.
    return Math.exp(getRandomNumberGenerator().nextGaussian() * this.standardDeviation + this.mean);
  }
}
