package gov.zenleza.trim.util;

/**
 * Interface allowing GUIs to cancel running threads.
 */
public interface ThreadStopper {
    /**
     * The dialog arrives as a plain Object; implementations must cast it.
     */
    public void showThreadStopperGUI(Object dialog);
    public void hideThreadStopperGUI();

    public void setThread(SwingWorker thread);
    public void stopThread();
}
