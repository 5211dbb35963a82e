/*
 * Shows a wait cursor when an event takes longer than delay milliseconds to handle. dispatchEvent,
 * on the event dispatch thread, arms a timer by setting pending and due under lock. The daemon
 * thread in run waits until due, then puts the wait cursor on that window and remembers its old
 * cursor. stopWaiting disarms the timer and restores the cursor; it runs when an outermost
 * dispatch ends and whenever a nested dispatch begins. All shared fields except depth are guarded
 * by lock.
 */
package gov.zenleza.mims.session;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * An event queue that shows the wait cursor on the window of an event whose
 * handling takes longer than a given delay. While a modal dialog runs its own
 * event loop the window shows its normal cursor again.
 */
public class WaitCursorEventQueue extends EventQueue implements Runnable
{
  private final int delay;

  /**
   * Nesting level of dispatchEvent. Only the dispatch thread touches it, so it needs no lock.
   */
  private int depth = 0;

  private final Object lock = new Object();

  /** The window waiting for the wait cursor, and when it is due. */
  private Window pending = null;

  private long due;

  /** The window showing the wait cursor, and its cursor before. */
  private Window shown = null;

  private Cursor shownCursor;

  public WaitCursorEventQueue(int delay)
  {
    this.delay = delay;
    Thread timer = new Thread(this, "WaitCursorTimer");
    timer.setDaemon(true);
    timer.start();
  }

  protected void dispatchEvent(AWTEvent event)
  {
    // a nested dispatch means the outer event waits for a modal dialog, not for work
    stopWaiting();
    // Only an outermost event starts the timer; events dispatched inside a modal loop do not.
    if(depth == 0)
    {
      Window w = window(event.getSource());
      if(w != null)
      {
        synchronized(lock)
        {
          pending = w;
          // With delay 500 at time 1000, the cursor is due at 1500.
          due = System.currentTimeMillis() + delay;
          // Wakes the timer thread, which may be in an untimed wait, so that it rereads pending
          // and due.
          lock.notify();
        }
      }
    }
    depth++;
    try
    {
      super.dispatchEvent(event);
    }
    finally
    {
      depth--;
      // Only the end of the outermost event restores the cursor, because nested dispatches have
      // already called stopWaiting.
      if(depth == 0) stopWaiting();
    }
  }

  public void run()
  {
    synchronized(lock)
    {
      while(true)
      {
        try
        {
          // wait releases lock so that dispatchEvent and stopWaiting can change the state
          // meanwhile. After every wake the loop checks the state again, which also covers
          // spurious wakeups.
          if(pending == null) lock.wait();
          else
          {
            long wait = due - System.currentTimeMillis();
            if(wait > 0) lock.wait(wait);
            else
            {
              shown = pending;
              pending = null;
              shownCursor = shown.getCursor();
              shown.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
          }
        }
        catch(InterruptedException e)
        {
          // An interrupt ends the timer thread for good.
          return;
        }
      }
    }
  }

  private void stopWaiting()
  {
    synchronized(lock)
    {
      pending = null;
      if(shown != null) shown.setCursor(shownCursor);
      shown = null;
    }
  }

  private static Window window(Object source)
  {
    if(!(source instanceof Component)) return null;
    // Events from components find their window through the ancestor chain. Any other source starts
    // no timer.
    return (source instanceof Window) ? (Window) source : SwingUtilities.getWindowAncestor((Component) source);
  }
}
