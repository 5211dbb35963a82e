/*
 * Adds nothing to the session queue it extends; its only code passes the delay on, so any change
 * to cursor behaviour belongs in that superclass.
 */
package gov.zenleza.trim.util;

/**
 * An event queue that shows the wait cursor on a window while one of its events takes longer
 * than the given delay to dispatch. Push it on the system event queue. The mims session's queue
 * does the work.
 */
public class WaitCursorEventQueue extends gov.zenleza.mims.session.WaitCursorEventQueue {

    /**
     * @param delay milliseconds an event may take before the wait cursor shows
     */
    public WaitCursorEventQueue(int delay) {
        super(delay);
    }
}
