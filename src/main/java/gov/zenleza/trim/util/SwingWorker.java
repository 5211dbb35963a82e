package gov.zenleza.trim.util;

import javax.swing.SwingUtilities;

/**
 * Runs a long task on its own thread: <tt>start()</tt> runs <tt>construct()</tt> on a new thread,
 * then <tt>finished()</tt> on the event dispatching thread. <tt>interrupt()</tt> interrupts the
 * task's thread, which the task notices through <tt>Thread.interrupted()</tt> or an
 * InterruptedException.
 */
public abstract class SwingWorker {

    private Object value;
    private Thread thread;

    /**
     * The task; its result is kept for the worker.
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
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    value = construct();
                } finally {
                    synchronized (SwingWorker.this) {
                        thread = null;
                    }
                }
                SwingUtilities.invokeLater(doFinished);
            }
        });
    }

    public void start() {
        Thread t;
        synchronized (this) {
            t = thread;
        }
        if (t != null)
            t.start();
    }

    public void interrupt() {
        Thread t;
        synchronized (this) {
            t = thread;
        }
        if (t != null)
            t.interrupt();
    }
}
