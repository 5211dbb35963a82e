package gov.zenleza.mims.cse.parameter.distribution;

public class Uniform extends Distribution {
  static final long serialVersionUID = 1L;

  public static final String LIBRARY_CATEGORY = "Uniform Distribution";

  private double maximum = 1;

  private double minimum = 0;

  public Uniform(String name) {
    super(name);
    // The range must be set here too, since getNext uses it before any setParameters call; the
    // defaults give range 1.
    computeRange();
  }

  public String getLibraryCategory() {
    return LIBRARY_CATEGORY;
  }

  /**
   * Set the parameters of the distribution, which for a uniform
   * distribution are the minimum and maximum.
   * 
   * @pre the length of the parameters matches the number of parameters for this distibution.
   * @throws IllegalArgumentException if the minimum is not less than the maximum.
   */
  public void setParameters(double[] parameters) {
    // Equal bounds are rejected as well. The check runs before any assignment, so a rejected call
    // changes nothing.
    if(parameters[0] >= parameters[1])
    	throw new IllegalArgumentException("The minimum value must be less than the maximum." );
    this.minimum = parameters[0];
    this.maximum = parameters[1];
    // Range must be recomputed whenever minimum or maximum changes, or getNext keeps using the old
    // width.
    computeRange();
  }

  public double[] getParameters() {
    double[] parameters = new double[2];
    parameters[0] = this.minimum;
    parameters[1] = this.maximum;
    return parameters;
  }

  static private String[] parameterNames = { "Inclusive Minimum", "Exclusive Maximum" };

  public String[] getParameterNames() {
    return parameterNames;
  }

  /**
   * Get the next random value according to the distribution rules.
   */
  public double getNext() {
    // nextDouble is in [0, 1), so results fall in [minimum, maximum). With minimum 2, maximum 5
    // and a draw of 0.5 the result is 3.5.
    return minimum + getRandomNumberGenerator().nextDouble() * range;
  }

  // optimize by keeping range around.
  private double range;

  private void computeRange() {
    range = maximum - minimum;
  }
}
