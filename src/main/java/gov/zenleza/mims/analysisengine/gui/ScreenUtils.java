/*
 * Computes window locations from the default toolkit's screen size and the component's current
 * size, so the component should be sized, for example packed, first.
 */
package gov.zenleza.mims.analysisengine.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * Places windows on the screen.
 */
public class ScreenUtils
{
    /**
     * @return the location that centres the component, at its current size, on the screen
     */
    public static Point getPointToCenter(Component component)
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = component.getSize();
        // A 400 by 300 window on a 1280 by 1024 screen goes to (440, 362); a window larger than
        // the screen is clamped to 0 on that side.
        return new Point(Math.max(0, (screen.width - size.width) / 2),
            Math.max(0, (screen.height - size.height) / 2));
    }

    /**
     * @param last the location of the window placed before, or null
     * @return the location dx right and dy below last; back at the top left (dx, dy) when the
     * component would not fit on the screen there
     */
    public static Point getCascadedLocation(Component component, Point last, int dx, int dy)
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = component.getSize();
        Point next = (last == null) ? new Point(dx, dy) : new Point(last.x + dx, last.y + dy);
        // With last at (100, 100) and dx and dy of 20, the result is (120, 120); if the window's
        // right or bottom edge would pass the screen, placement restarts at (20, 20).
        if (next.x + size.width > screen.width || next.y + size.height > screen.height)
        {
            next = new Point(dx, dy);
        }
        return next;
    }
}
