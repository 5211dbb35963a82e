/*
 * Stand-in for the link element of JLoox (com.loox.jloox), a commercial GIS/diagram toolkit
 * that no package registry serves: a line between the elements owning two handles, clipped
 * at their borders when asked, with an optional arrow head at the end (line arrow 6) and a
 * label at its middle.
 */
package com.loox.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class LxLink extends LxElement {
    private final LxHandle from;
    private final LxHandle to;
    private String label;
    private Font labelFont;
    private int lineArrow;
    private boolean startOnBorder;

    public LxLink(LxHandle from, LxHandle to) {
        this.from = from;
        this.to = to;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelFont(Font font) {
        labelFont = font;
    }

    public void setLineArrow(int arrow) {
        lineArrow = arrow;
    }

    public void setStartOnBorder(boolean onBorder) {
        startOnBorder = onBorder;
    }

    void paint(Graphics2D g) {
        Rectangle2D a = from.owner.bounds;
        Rectangle2D b = to.owner.bounds;
        Point2D p1 = new Point2D.Double(a.getCenterX(), a.getCenterY());
        Point2D p2 = new Point2D.Double(b.getCenterX(), b.getCenterY());
        if (startOnBorder) {
            Point2D q1 = border(a, p1, p2);
            Point2D q2 = border(b, p2, p1);
            p1 = q1;
            p2 = q2;
        }
        bounds.setFrameFromDiagonal(p1, p2);
        g.setColor(Color.black);
        g.draw(new Line2D.Double(p1, p2));
        if (lineArrow != 0) {
            double angle = Math.atan2(p2.getY() - p1.getY(), p2.getX() - p1.getX());
            GeneralPath head = new GeneralPath();
            head.moveTo((float) p2.getX(), (float) p2.getY());
            head.lineTo((float) (p2.getX() - 12 * Math.cos(angle - 0.4)), (float) (p2.getY() - 12 * Math.sin(angle - 0.4)));
            head.lineTo((float) (p2.getX() - 12 * Math.cos(angle + 0.4)), (float) (p2.getY() - 12 * Math.sin(angle + 0.4)));
            head.closePath();
            g.fill(head);
        }
        if (label != null) {
            if (labelFont != null) {
                g.setFont(labelFont);
            }
            FontMetrics fm = g.getFontMetrics();
            float x = (float) ((p1.getX() + p2.getX()) / 2 - fm.stringWidth(label) / 2.0);
            float y = (float) ((p1.getY() + p2.getY()) / 2 - 3);
            g.drawString(label, x, y);
        }
    }

    /** Point where the segment from the centre c towards p leaves the rectangle r. */
    private static Point2D border(Rectangle2D r, Point2D c, Point2D p) {
        double dx = p.getX() - c.getX();
        double dy = p.getY() - c.getY();
        if (dx == 0 && dy == 0) {
            return c;
        }
        double sx = dx == 0 ? Double.MAX_VALUE : (r.getWidth() / 2) / Math.abs(dx);
        double sy = dy == 0 ? Double.MAX_VALUE : (r.getHeight() / 2) / Math.abs(dy);
        double s = Math.min(1.0, Math.min(sx, sy));
        return new Point2D.Double(c.getX() + s * dx, c.getY() + s * dy);
    }
}
