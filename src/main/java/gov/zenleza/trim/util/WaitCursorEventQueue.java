package gov.zenleza.trim.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * An event queue that shows the wait cursor on a window while one of its events takes longer
 * than the given delay to dispatch. Push it on the system event queue.
 */
public class WaitCursorEventQueue extends EventQueue {

    private int delay;
    private DelayTimer timer = new DelayTimer();

    /**
     * @param delay milliseconds an event may take before the wait cursor shows
     */
    public WaitCursorEventQueue(int delay) {
        this.delay = delay;
        timer.setDaemon(true);
        timer.start();
    }

    protected void dispatchEvent(AWTEvent event) {
        timer.startTimer(event.getSource());
        try {
            super.dispatchEvent(event);
        } finally {
            timer.startTimer(null);
        }
    }

    /**
     * Waits for the delay of the event being dispatched; the cursor is set and reset outside its
     * lock, so the event thread never waits for a cursor change.
     */
    private class DelayTimer extends Thread {
        private Object source;
        private long due;
        private Component waiting;

        /** Starts timing the event of the given source (null: no event) and resets the cursor. */
        void startTimer(Object newSource) {
            Component shown;
            synchronized (this) {
                shown = waiting;
                waiting = null;
                source = newSource;
                due = System.currentTimeMillis() + delay;
                notify();
            }
            if (shown != null)
                shown.setCursor(null);
        }

        public void run() {
            while (true) {
                Component window;
                synchronized (this) {
                    try {
                        while (source == null || System.currentTimeMillis() < due) {
                            if (source == null)
                                wait();
                            else
                                wait(Math.max(1, due - System.currentTimeMillis()));
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                    window = source instanceof Component
                        ? (source instanceof Window ? (Window) source
                           : SwingUtilities.getWindowAncestor((Component) source))
                        : null;
                    source = null;
                    waiting = window;
                }
                if (window != null)
                    window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        }
    }
}
