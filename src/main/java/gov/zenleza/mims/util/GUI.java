package gov.zenleza.mims.util;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JComponent;

/**
 * This class contains utility methods relating to GUI interfaces.
 */
public class GUI {

    /**
     * Paint the componet immediately.
     *
     * @param component Component to paint.
     */
    public static void paintImmediately(JComponent component) {
        component.paintImmediately(0, 0, component.getWidth(), component
                .getHeight());
    }

    /**
     * Center the component on the screen (preserving size).
     *
     * @param window Window to center on the screen.
     */
    public static void center(Window window) {
        // The screen rectangle starts at (0, 0).
        center(window, new Rectangle(Toolkit.getDefaultToolkit()
                .getScreenSize()));
    }

    /**
     * Center the window within the given bounds (preserving size).
     *
     * @param window Window to center.
     * @param bounds the bounds to center on.
     */
    public static void center(Window window, Rectangle bounds) {
        Dimension size = window.getSize();

        // Uses integer division. Example: a 400x300 window in 1024x768 bounds at (0, 0) goes to
        // (312, 234). A window larger than the bounds gets a negative offset and overhangs both
        // sides equally.
        window.setLocation( (bounds.getSize().width - size.getSize().width) / 2 +
                           bounds.getLocation().x,
                           (bounds.getSize().height -
                                  size.getSize().height) / 2 +
                           bounds.getLocation().y);
    }

}
