/*
 * Registers itself with an observable when constructed and reads that observable's last update
 * code back. Because notifyObservers records the code before any reposted notification reaches the
 * event dispatch thread, a test sees the code immediately. update itself does nothing.
 */
package gov.zenleza.mims.test;

import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserver;

/**
 * An observer for tests: registers with an observable and reports the code of the last
 * update the observable sent, also when the notification itself is still on its way to
 * the event dispatch thread.
 */
public class TestObserver implements GUIObserver
{
  private final GUIObservable observable;

  public TestObserver(GUIObservable observable)
  {
    this.observable = observable;
    observable.addObserver(this);
  }

  /**
   * Nothing is kept here; getLastUpdateCode reads the code from the observable.
   */
  public void update(GUIObservable s, int updateCode, Object arg)
  {
  }

  public int getLastUpdateCode()
  {
    return observable.getLastUpdateCode();
  }
}
