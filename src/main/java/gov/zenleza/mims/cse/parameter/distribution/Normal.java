package gov.zenleza.mims.cse.parameter.distribution;

public class Normal extends Distribution {
  static final long serialVersionUID = 1L;

  public static final String LIBRARY_CATEGORY = "Normal Distribution";

  private double mean = 0;

  private double standardDeviation = 1;

  public Normal(String name) {
    super(name);
  }

  public String getLibraryCategory() {
    return LIBRARY_CATEGORY;
  }

  /**
   * Set the mean and standard deviation of the distribution.
   * 
   * @pre the length of the parameters matches the number of parameters for this distibution.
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
    // The same shared array is returned on every call.
    return parameterNames;
  }

  /**
   * Get the next random value according to the distribution rules.
   */
  public double getNext() {
    // Scales a standard Gaussian draw. With mean 10 and deviation 2, a draw of 1.5 gives 13.
    return getRandomNumberGenerator().nextGaussian() * this.standardDeviation + this.mean;
  }
}
