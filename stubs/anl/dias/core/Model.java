// Stand-in for the DIAS framework class anl.dias.core.Model: the model that carries out a
// process; it makes one model state per process.
package anl.dias.core;

public abstract class Model
{
  public Model()
  {
  }

  public abstract String getName();

  protected abstract ModelState newModelState(Process p);
}
