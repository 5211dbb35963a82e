/*
 * Pairs a background task with a follow-up step on the event dispatching thread, using one thread
 * that the constructor creates in advance.
 */
package gov.zenleza.trim.util;

import javax.swing.SwingUtilities;

/**
 * Runs a long task on its own thread: <tt>start()</tt> runs <tt>construct()</tt> on a new thread,
 * then <tt>finished()</tt> on the event dispatching thread. <tt>interrupt()</tt> interrupts the
 * task's thread, which the task notices through <tt>Thread.interrupted()</tt> or an
 * InterruptedException.
 */
public abstract class SwingWorker {

    private Thread thread;

    /**
     * The task; its result is not used.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatching thread after construct returns.
     */
    public void finished() {
    }

    public SwingWorker() {
        final Runnable doFinished = new Runnable() {
            public void run() {
                finished();
            }
        };
        // The thread exists from construction but runs only after start(), which, as with any
        // Thread, may be called only once; if construct throws, invokeLater is never reached and
        // finished does not run.
        thread = new Thread(new Runnable() {
            public void run() {
                construct();
                SwingUtilities.invokeLater(doFinished);
            }
        });
    }

    public void start() {
        thread.start();
    }

    public void interrupt() {
        thread.interrupt();
    }
}
