package gov.zenleza.mims.util;

import gov.zenleza.mims.session.Main;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFrame;

/**
 * The ancestor of all frames in the application.  
 */
public abstract class Frame extends JFrame {

    /**
     * Margins from screen edge for frames windows
     */
    private static int MARGIN = 50;

    /**
     * Offset for new window position
     */
    private static int OFFSET = 30;

    /**
     * Starting position.
     */
    private static Point lastLocation = new Point(MARGIN - OFFSET,
            MARGIN - OFFSET);

    /**
     * List of all currently open frames
     */
    protected static LinkedList openFrames = new LinkedList();

    /**
     * UserInteractor Used to interact with the user.
     */
    protected UserInteractor interactor = DefaultUserInteractor.get();

    /**
     * Constructor:<br>
     * creates a frame and position itself
     *
     * @param title String
     */
    public Frame(String title) {
        // The frame joins openFrames before any subclass constructor code runs. It stays there
        // until noteClosed removes it.
        super(title);
        openFrames.add(this);
        // Placement waits for windowOpened because the frame's final size is known only then.
        // setOffsetLocation needs that size for its edge checks.
        this.addWindowListener(new FrameListener() {
            public void windowOpened(WindowEvent evt) {
                setOffsetLocation();
            }
        });

        // The close button only fires windowClosing, so handleCloseRequest decides whether the
        // frame is really disposed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /**
     * called when a frame is actually being closed, by the event handlers.<br>
     * since there is no guarantee events will be fired at all, results are
     * undefined if this method is never called.<br>
     * removes frame from openFrames
     */
    protected void noteClosed() {

        // Exit is tied to the count of open frames. Removing the last one calls Main.exit, and any
        // failure there is reported, not thrown.
        openFrames.remove(this);
        if (openFrames.isEmpty()) {
            try {
                Main.exit();
            }
            catch (Exception e) {
                interactor.notifyOfException("Error While Exiting", e, UserInteractor.ERROR);
            }
        }
    }

    /**
     * override this to handle the user trying to close the window
     */
    protected abstract void handleCloseRequest();

    /**
     * act as if the user clicked close by dispatching a window closing event.
     */
    public void tryClosing() {
        // Goes through the same windowClosing path as the close button, so handleCloseRequest can
        // still abort.
        this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * try closing all the frames.<br>
     * note that unless they do not fire the appropriate events, calling this
     * when any frame has unsaved data does the same as clicking close on each
     * frame in an unspecified order and if any or all of the user does anything
     * other than explicitly close the window.
     */
    public static void tryClosingAll() {
        // Iterates a copy, because a frame that closes removes itself from openFrames during the
        // loop.
        Iterator iter = (new LinkedList(openFrames)).iterator();
        while (iter.hasNext()) {
            ((Frame) iter.next()).tryClosing();
        }
    }

    /**
     * calls repaint on every open frame
     *
     */
    public static void repaintAll() {
        Iterator iter = (new LinkedList(openFrames)).iterator();
        while (iter.hasNext()) {
            ((Frame) iter.next()).repaint();
        }
    }

    /**
     * set the frame to the default location, or move it if it is currently
     * there.
     */
    public void setOffsetLocation() {
        // lastLocation is shared by all frames, so each new frame cascades from the previous one.
        // It starts at MARGIN - OFFSET, so the first frame lands at (50, 50).
        lastLocation.translate(OFFSET, OFFSET);
        Dimension objSize = getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        //reset if off of right edge of screen
        if ((objSize.width + (2 * MARGIN)) < screenSize.width) {
            // Example on a 1024-wide screen with a 600-wide frame: 600 + 100 < 1024, and x = 470
            // gives 470 + 600 > 1024, so x wraps back to 50.
            if ((lastLocation.x + objSize.width) > screenSize.width) {
                lastLocation.x = MARGIN;
            }
        }
        else {
            // A frame too wide to fit inside the margins keeps its current x, and the cascade
            // continues from there.
            lastLocation.x = getLocation().x;
        }

        //reset if off of bottom edge of screen
        if ((objSize.height + (2 * MARGIN)) < screenSize.height) {
            if (lastLocation.y + objSize.height > screenSize.height) {
                lastLocation.y = MARGIN;
            }
        }
        else {
            lastLocation.y = getLocation().y;

        }
        setLocation(lastLocation);
    }

}
