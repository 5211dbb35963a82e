// Stand-in for the DIAS framework class anl.dias.core.ModelState: the state a model keeps
// for one process over a run.
package anl.dias.core;

public class ModelState
{
  private Model model;

  public ModelState(Model model)
  {
    this.model = model;
  }
}
