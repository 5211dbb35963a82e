/*
 * Serializable record of a computer that runs modules. The name is fixed at construction; the
 * operating system starts as UNIX and the processor count as 1, and both can be changed later.
 */
package gov.zenleza.mims.session.admin;

import java.io.Serializable;

/**
 * A computer that runs modules: its name, operating system (Windows, UNIX or
 * LINUX) and number of processors. Kept in the AdminInfo.
 */
public class Computer implements Serializable
{
  static final long serialVersionUID = 1L;

  String name;

  String os = "UNIX";

  /**
   * The setter stores any int, including zero or a negative count.
   */
  int numberOfprocessors = 1;

  public Computer(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public String getOS()
  {
    return os;
  }

  public void setOS(String os)
  {
    this.os = os;
  }

  public int getNumberOfProcessors()
  {
    return numberOfprocessors;
  }

  public void setNumberOfProcessors(int n)
  {
    numberOfprocessors = n;
  }
}
