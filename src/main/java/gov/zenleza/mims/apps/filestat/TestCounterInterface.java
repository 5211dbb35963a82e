package gov.zenleza.mims.apps.filestat;

// simple test input for the line counter
public interface TestCounterInterface
{
  /**
   * Each abstract method ends in a semicolon, so it counts as one code line and has no brace body.
   */
  public int method1(int j);
  public void method2(String s);
}
