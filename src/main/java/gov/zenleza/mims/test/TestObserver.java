package gov.zenleza.mims.test;

import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserver;

/**
 * An observer for tests: registers with an observable and keeps the last update it got.
 */
public class TestObserver implements GUIObserver
{
  private int lastUpdateCode;

  public TestObserver(GUIObservable observable)
  {
    observable.addObserver(this);
  }

  public void update(GUIObservable s, int updateCode, Object arg)
  {
    lastUpdateCode = updateCode;
  }

  public int getLastUpdateCode()
  {
    return lastUpdateCode;
  }
}
