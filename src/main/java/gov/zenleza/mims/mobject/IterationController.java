package gov.zenleza.mims.mobject;

import gov.zenleza.mims.cse.scenario.Execution;

/**
 * This MObject controls iteration. It enforces that all executions are re-run
 * (i.e. invalidated) upon new iterations.
 */
public class IterationController extends DIASFrameworkObject
{

  static final long serialVersionUID = -4363402074116030519L;

  public IterationController( String name )
  {
    super( name );
  }

  /**
   * The first iteration leaves the status alone, so a completed execution is only forced to run
   * again on later iterations.
   */
  public void noteNewStep( Execution ex, int runIteration )
  {      
    // after the first iteration, reset the completed status so the
    // execution is run again
    if (runIteration > 1)
    {
      gov.zenleza.mims.module.Utilities.resetCompletedStatus( ex );
    }    
  }

  /**
   * Users can never change the modules of this object.
   */
  public boolean userCanChangeModules()
  {
    return false;
  }

}
